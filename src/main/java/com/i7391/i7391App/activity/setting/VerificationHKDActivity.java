/*
 * Runs the Hong Kong identity card check screen: the user supplies one card photo and the name on
 * the card, and both are submitted through IdCardVerificationPresenter. The camera button asks for
 * camera and storage permissions through requestPermissionsWithCallback. Once they are granted, a
 * bottom dialog offers the camera (writing to mCurrentPhotoFile) or the album picker. Either
 * result reaches onActivityResult, and showPreview then sets imagePath, which is the only photo
 * state that submitVerify reads. Submission compresses and Base64-encodes that file, and the reply
 * comes back in showHkIdCardVerification; mCurrentPhotoFile is saved across recreation so a camera
 * result is not lost.
 */
package com.i7391.i7391App.activity.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.ActivityStack;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.VerificationView;
import com.i7391.i7391App.presenter.IdCardVerificationPresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.VerificationModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe 用户认证 香港身份认证界面
 */
public class VerificationHKDActivity extends BaseActivity implements VerificationView, View.OnClickListener {
    private Button cameraButton;//拍照按钮
    private ImageView previewImage;//照片预览
    private List<PhotoItem2> imageList;//图片列表
    private InputFilterHelper inputLimiter;//输入框限制器
    private IdCardVerificationPresenter presenter;//身份认证业务逻辑处理器
    private EditText nameInput;//名称输入框
    private Button submitButton;//确认按钮
    /**
     * Root layout from R.id.main_layout; findViews passes it to setUpUI, which hooks keyboard
     * hiding onto it and every descendant.
     */
    private LinearLayout contentLayout;

    private UserInfor userInfo;//用户基本信息
    private int verifyType = -1;//身份证验证状态，-1表示未获取到该状态
    /**
     * Request code for the album picker; onActivityResult compares against it and mRequestCode to
     * tell album results from camera results.
     */
    private static final int PHOTO_REQUEST_GALLERY_ONE = 200;// 单选
    /**
     * Saved in onSaveInstanceState and read back in onRestoreInstanceState, which restores it only
     * while the field is still 0.
     */
    private int cameraOrPhoto = 0;
    //区域显示审核失败原因
    private LinearLayout failReasonLayout;
    private TextView statusText;
    private String failReason;
    /**
     * Filled by initImageManager each time the permission request succeeds.
     */
    private ImageManager imageManager = null;

    /**
     * Album list loaded by initImageManager; while it is null or empty the album option shows a
     * toast instead of opening the picker. onDestroy clears it.
     */
    private List<PhotoItem> photoList = null;
    /**
     * File the camera app writes into; createCameraFile makes it before the capture intent is
     * sent, and onActivityResult reads it back.
     */
    private File mCurrentPhotoFile;
    /**
     * Directory for camera files; createCameraFile creates it if it does not exist.
     */
    private String mDir = AppStorage.appDirectory;
    /**
     * Request code for the camera capture intent, matched in onActivityResult.
     */
    private int mRequestCode = 100;
    /**
     * Receiver of the outcome of the current permission request; each
     * requestPermissionsWithCallback call replaces it, so only the latest caller is told.
     */
    private SelectionListener permissionCallback;

    /**
     * Set only by showPreview with a non-empty path; submitVerify refuses to send while it is null
     * or empty.
     */
    private String imagePath;//照片path


    /**
     * 提交审核身份证信息
     */
    private void submitVerify() {
        // Checks run in a fixed order (photo path, encoded image, name present, name length) and
        // the first failure shows a two-second dialog and stops.
        if (imagePath == null || "".equals(imagePath)) {
            showTimedDialog(getResources().getString(R.string.upload_photo_identity_card), 2000, false);
            return;
        }
        // The image is compressed and encoded before the name is checked, so this work is wasted
        // when the name check fails. If encoding fails, the empty string stops the submit.
        String imageBase64 = encodeImageFile(imagePath);
        if ("".equals(imageBase64)) {
            showTimedDialog(getResources().getString(R.string.upload_photo_identity_card), 2000, false);
            return;
        }
        String hkName = nameInput.getText().toString();
        if (hkName == null || "".equals(hkName)) {
            showTimedDialog(getResources().getString(R.string.input_identity_card_name), 2000, false);
            return;
        }
        // Empty names are already rejected above, so in practice only names over 16 characters
        // reach this dialog; length counts UTF-16 units, so a 17-character name fails.
        if (hkName.length() < 1 || hkName.length() > 16) {
            showTimedDialog(getResources().getString(R.string.input_identity_card_name_length_error), 2000, false);
            return;
        }

        //申请提交审核
        if (checkNetworkAvailable())
            presenter.verifyHkIdCard(imageBase64, hkName);
    }

    //隐藏软键盘
    public static void hideSoftInput(Activity activity) {
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode =
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Created lazily; onCreate calls this before any activity result can add items, so
     * onActivityResult can use imageList without a null check.
     */
    private void initImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
    }

    /**
     * Reloads the album list on every grant, so the dialog's album option reflects photos taken
     * since the last time.
     */
    private void initImageManager() {
        imageManager = ImageManager.getInstance(this);
        // 获取图片列表
        photoList = imageManager.getAlbumList(false);
    }

    private void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.main_layout);
        // Recursively installs keyboard-hiding touch listeners on every non-EditText view under
        // the main layout.
        setUpUI(contentLayout);
        failReasonLayout = (LinearLayout) findViewById(R.id.rl_fail_reason);
        statusText = (TextView) findViewById(R.id.tv_fail_reason_text);
        cameraButton = (Button) findViewById(R.id.btn_verify_camera);
        previewImage = (ImageView) findViewById(R.id.img_verify);
        nameInput = (EditText) findViewById(R.id.input_verify_name);
        submitButton = (Button) findViewById(R.id.btn_verify_submit);
        //如果身份证验证失败，则显示失败原因，否则隐藏
        if (verifyType == 2) {
            statusText.setText(failReason);
            failReasonLayout.setVisibility(View.VISIBLE);
        } else {
            failReasonLayout.setVisibility(View.GONE);
        }

    }

    private void initListeners() {
        if (inputLimiter == null) {
            inputLimiter = InputFilterHelper.getInstance();
        }

        // Caps the name field at 16, the same maximum that submitVerify enforces.
        inputLimiter.limitInput(nameInput, 16);
        cameraButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 照片预览
     *
     * @param photoItem2
     * @param imageView
     */
    private void showPreview(PhotoItem2 photoItem2, ImageView imageView) {
        // Decodes at one eighth of each side for the preview only, e.g. a 4000x3000 photo becomes
        // a 500x375 bitmap; submission decodes the full file again from imagePath.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 8;
        String imgPath = photoItem2.getPath();
        // An empty path drops this item from the list and leaves imagePath unchanged.
        if (imgPath == null || "".equals(imgPath)) {
            imageList.remove(photoItem2);
            return;
        } else {
            // The angle comes from the original file's EXIF data so the preview shows the photo
            // upright.
            int angle = readExifRotation(imgPath);
            Bitmap btp = BitmapFactory.decodeFile(imgPath, opt);
            // When decoding fails the preview keeps its old image, but imagePath below still moves
            // to the new path.
            if (btp != null) {
                btp = rotateBitmap(angle, btp);
                imageView.setImageBitmap(btp);
            }
        }
        // The last shown item wins; imageList keeps earlier items, but submitVerify reads only
        // this path.
        imagePath = imgPath;
    }

    /**
     * 处理照片：
     * <p>
     * 1、将照片压缩；
     * <p>
     * 2、转换成Base64编码
     *
     * @return 照片的Base64编码
     */
    private String encodeImageFile(String imgPath) {
        // Any exception in the chain ends up returning "": a null file from compressImageFile or a
        // null bitmap from decoding raises a NullPointerException that the catch below swallows.
        try {
            // Writes a compressed JPEG copy, which is then decoded in full and JPEG-encoded again
            // at quality 40 by encodeBitmapToBase64.
            File newFile = compressImageFile(imgPath);
            Bitmap bmp = BitmapFactory.decodeFile(newFile.getAbsolutePath());
            String strBase64 = encodeBitmapToBase64(bmp);
            if (strBase64 != null && !"".equals(strBase64))
                return strBase64;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 申请权限成功
     */
    private void onPermissionGranted() {
        // Forwards to permissionCallback when one is set; with none set, the result is dropped.
        if (null != permissionCallback)
            permissionCallback.onGranted();
    }

    /**
     * 申请权限失败收到权限请求结果
     *
     * @param deniedPermissions denied permissions.
     */
    private void onPermissionDenied(List<String> deniedPermissions) {
        // Forwards the denied list to permissionCallback's onDenied when a callback is set.
        if (null != permissionCallback)
            permissionCallback.onDenied(deniedPermissions);
    }

    /**
     * 申请的权限被拒绝
     *
     * @param deniedPermissions denied permissions.
     */
    private void onPermissionPermanentlyDenied(List<String> deniedPermissions) {
        // Forwards to onDeniedForever when a callback is set; onRequestPermissionsResult picks
        // this path when any denied permission has no rationale to show.
        if (null != permissionCallback)
            permissionCallback.onDeniedForever(deniedPermissions);
    }

    /**
     * 压缩图片
     *
     * @param imgPath
     * @return
     */
    private File compressImageFile(String imgPath) {
        // Returns null when decoding, compressing or saving throws; encodeImageFile handles that
        // null by catching the exception that follows.
        File file = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            Bitmap newBitmap = ImageUtils.compressBitmap(bitmap, this, true);
            file = ImageUtils.saveBitmapToFile(newBitmap, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * 创建图片文件夹及新的图片文件，用于保存拍照后的图片
     */
    private void createCameraFile() {
        // Creates the app directory on demand, so the camera always has a folder to write into.
        File file = new File(mDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is named by the current time in milliseconds plus .jpg, so each capture gets a
        // new name.
        mCurrentPhotoFile = new File(mDir, System.currentTimeMillis() + ".jpg");
        //清除照片缓存
        boolean isDeleted = mCurrentPhotoFile.delete();
        if (!mCurrentPhotoFile.exists()) {
            try {
                // An IOException here only shows a dialog; mCurrentPhotoFile keeps the path either
                // way.
                mCurrentPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

                showTimedDialog(getResources().getString(R.string.photo_create_file_fail), 2000, false);
            }
        }
    }


    /**
     * 读取 EXIF 信息中的照片旋转角度
     *
     * @param imgPath
     * @return
     */
    private static int readExifRotation(String imgPath) {
        // Maps the EXIF orientation tag to clockwise degrees, e.g. ORIENTATION_ROTATE_90 gives 90;
        // flips, a missing tag and read errors all give 0.
        int angle = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(imgPath);
            int cameraRotationOri = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (cameraRotationOri) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * 根据EXIF信息进行旋转
     *
     * @param angle
     * @param bitmap
     * @return
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //rotate the Bitmap
        Matrix matrix = new Matrix();
        // Rotates about the origin; createBitmap then fits the result, so a 90-degree turn of a
        // 500x375 bitmap yields 375x500, and filter true smooths the resampling.
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        return rotatedBitmap;
    }

    /**
     * 显示照片选择窗口
     */
    private void showPhotoDialog(View view) {
        // A dialog cannot be shown on a window that is going away, so this returns without doing
        // anything while the activity is finishing.
        if (this.isFinishing()) {
            return;
        }
        final Dialog photoDialog;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_pick, null);
        // takePhoto holds the view with id photo_dlg_album and launches the camera, while
        // pickFromAlbum holds photo_dlg_camera and opens the album picker.
        TextView takePhoto = (TextView) dialogView.findViewById(R.id.photo_dlg_album);
        TextView pickFromAlbum = (TextView) dialogView.findViewById(R.id.photo_dlg_camera);
        Button cancelPhotoDialog = (Button) dialogView.findViewById(R.id.photo_dlg_cancel);

        photoDialog = new Dialog(this, R.style.photo_dialog_theme);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(dialogView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        // The dialog is shown before its window attributes are changed, and setAttributes below
        // applies the new size and position.
        photoDialog.show();
        // 获取屏幕尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = photoDialog.getWindow()
                .getAttributes();
        params.dimAmount = 0.8f;
        // Width is the screen minus one sixth, e.g. 1080 px wide gives 1080 - 180 = 900 px, docked
        // at the bottom with the background dimmed to 0.8.
        params.width = screenWidth
                - (screenWidth / 6);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        photoDialog.getWindow().setAttributes(params);

        pickFromAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;// 连击处理
                }
                // With no album photos the dialog stays open and only a toast is shown.
                if (photoList == null || photoList.size() < 1) {
                    Toast.makeText(VerificationHKDActivity.this, getResources().getString(R.string.no_image), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent photoIntent = new Intent(VerificationHKDActivity.this, PickPhotoActivity.class);
                // The picker is limited to one image; onActivityResult uses only the first
                // returned item.
                photoIntent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                startActivityForResult(photoIntent, PHOTO_REQUEST_GALLERY_ONE);
                if (!VerificationHKDActivity.this.isFinishing() && photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;// 连击处理
                }
                // The dialog is dismissed before any camera checks, so it is closed on every path
                // below, including failures.
                if (!VerificationHKDActivity.this.isFinishing() && photoDialog != null) {
                    photoDialog.dismiss();
                }
                // When isCameraAvailable returns false the user sees the camera-permission error
                // and nothing is launched.
                if (isCameraAvailable()) {
                    // The capture target lives on external storage under mDir, so storage must be
                    // mounted before a file is created.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            createCameraFile();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider declared for the app, or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(VerificationHKDActivity.this
                                    , getApplicationContext().getPackageName() + ".provider"
                                    , mCurrentPhotoFile);
                            // Only activities that can handle ACTION_IMAGE_CAPTURE are listed; an
                            // empty list shows the launch-failure dialog instead of starting
                            // anything.
                            List<ResolveInfo> resInfoList = VerificationHKDActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.photo_start_app_fail), 2000, false);
                                return;
                            }
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                // Each candidate camera app gets write access to the content URI,
                                // so whichever one the system picks can save into
                                // mCurrentPhotoFile.
                                VerificationHKDActivity.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // With EXTRA_OUTPUT set, the photo goes to the file, and
                            // onActivityResult reads mCurrentPhotoFile instead of the returned
                            // intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            VerificationHKDActivity.this.startActivityForResult(intent, mRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.photo_start_app_fail), 2000, false);
                            e.printStackTrace();
                        }
                    } else {
                        showTimedDialog(getResources().getString(R.string.photo_sd_card_not_available), 2000, false);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.photo_no_camera_permission));
                }
            }
        });
        cancelPhotoDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;// 连击处理
                }
                if (!VerificationHKDActivity.this.isFinishing() && photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });
    }

    /**
     * 处理提交身份认证的返回结果
     */
    @Override
    public void showHkIdCardVerification(VerificationModel modelA) {
        // Only a non-null model of type 3 has its data parsed; anything else is reported as a
        // server failure with code -1.
        if (modelA != null && modelA.getType() == 3) {
            try {
                // The data must be JSON with a boolean "status"; a missing key or bad JSON throws
                // JSONException and lands in the parse-error branch.
                JSONObject jsonObject = new JSONObject(modelA.getData());
                if (jsonObject.getBoolean("status")) {
                    sendEvent("identity authentication","hk success","");
                    showTimedDialog(getResources().getString(R.string.upload_identity_card_success), 1000, true);
                    // The 1100 ms delay outlasts the 1000 ms success dialog, so gotoMain(4) runs
                    // just after the dialog has had its time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100);
                } else {
                    // The analytics label joins the error code and server message with an
                    // underscore.
                    sendEvent("identity authentication","hk fail",getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                    // Session or login-code failures show the login-expired dialog instead of the
                    // server's info text.
                    if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject)))
                        showLoginExpiredDialog(false);
                    else {
                        showTimedDialog(jsonObject.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("identity authentication","hk fail","json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("identity authentication","hk fail","-1");
            showTimedDialog("伺服器不給力", 3000, false);
        }
    }

    /**
     * This screen handles only the Hong Kong card, so these VerificationView callbacks for other
     * card types have empty bodies.
     */
    @Override
    public void showTwChildIdCardVerification(VerificationModel modelB) {

    }

    @Override
    public void showOsIdCardVerification(VerificationModel modelC) {

    }

    @Override
    public void showMacauIdCardVerification(VerificationModel modelD) {

    }

    @Override
    public void showTwIdCardVerification(VerificationModel modelE) {

    }

    @Override
    public void showIdCardCode(String message, boolean success) {

    }

    /**
     * 当身份认证业务逻辑出现错误，通过此方法返回错误原因
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Every presenter error is shown the same way, as a three-second dialog; code and tag are
        // ignored.
        showTimedDialog(message, 3000, false);
    }

    public void requestPermissionsIfNeeded(@NonNull String[] permissions) {
        // Collects only the permissions not yet granted, so the system prompt lists just those.
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
                deniedPermissionList.add(permission);

        // With everything already granted, the callback fires at once, before this method returns.
        if (deniedPermissionList.isEmpty())
            onPermissionGranted();
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is the only code onRequestPermissionsResult accepts.
                int REQUEST_PERMISSIONS_CODE = 1;
                requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()])
                        , REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    /**
     * 申请权限
     *
     * @param permissions permissions.
     * @param callback    callback.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        // The callback is stored first because requestPermissionsIfNeeded may report a grant at
        // once, during this call.
        setPermissionCallback(callback);
        requestPermissionsIfNeeded(permissions);
    }

    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result relies on mCurrentPhotoFile, which onSaveInstanceState keeps, so the
        // photo also arrives when the activity is recreated while the camera is open.
        if (requestCode == mRequestCode && resultCode == BaseActivity.RESULT_OK) {
            if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
                PhotoItem2 photoItem2 = new PhotoItem2();
                // Named by its position, e.g. the first photo into an empty list is named "0";
                // path and thumbnail point to the same file.
                photoItem2.setName(imageList.size() + "");
                photoItem2.setPath(mCurrentPhotoFile.getAbsolutePath());
                photoItem2.setThumbnailPath(mCurrentPhotoFile.getAbsolutePath());
                imageList.add(photoItem2);
                showPreview(photoItem2, previewImage);
            }
        }
        AppLog.logError("相册");
        // 相册
        if (requestCode == PHOTO_REQUEST_GALLERY_ONE && resultCode == BaseActivity.RESULT_OK) {
            // A successful album result with no intent is ignored.
            if (data == null) {
                return;
            }
            // The picker returns a serializable list of PhotoItem2; only the first item is
            // previewed, which matches the limit of one.
            List<PhotoItem2> images = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (images != null && images.size() > 0) {
                imageList.add(images.get(0));
                showPreview(images.get(0), previewImage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        switch (btnId) {
            // Back navigation hides the keyboard, then goes to the main screen when this is the
            // only activity on the stack, otherwise just finishes.
            case R.id.notice_center:
                if (AppUtils.isFastClick()) {
                    return;// 连击处理
                }
                hideSoftInput(this);
                AppUtils.hideSoftInputForView(this, v);
                if (ActivityStack.isSingleActivity()) {
                    gotoMain(4);
                } else {
                    finish();
                }
                break;
            case R.id.btn_verify_submit:
                if (AppUtils.isFastClick()) {
                    return;// 连击处理
                }
                submitVerify();
                break;
            case R.id.btn_verify_camera:
                if (AppUtils.isFastClick()) {
                    return;// 连击处理
                }

                // All three permissions are requested together; only a full grant reloads the
                // album list and opens the photo dialog.
                requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new SelectionListener() {
                    @Override
                    public void onGranted() {
                        initImageManager();
                        showPhotoDialog(previewImage);
                    }

                    @Override
                    public void onDeniedForever(List<String> deniedPermission) {
                        String message = "";
                        // Only the first denied permission picks the message. Both storage
                        // permissions share the storage message.
                        if (deniedPermission.get(0).equals(Manifest.permission.CAMERA))
                            message = VerificationHKDActivity.this.getResources().getString(R.string.photo_no_camera_permission);
                        else if (deniedPermission.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || deniedPermission.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            message = VerificationHKDActivity.this.getResources().getString(R.string.photo_no_storage_permission);

                        // The Settings button calls openAppSettings; the cancel button and
                        // cancelling the dialog both just close it.
                        AlertDialog mDialog = new AlertDialog.Builder(VerificationHKDActivity.this)
                                .setMessage(message)
                                .setPositiveButton(VerificationHKDActivity.this.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(VerificationHKDActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        String message = "";
                        // Picks the message from the first denied permission, as onDeniedForever
                        // does, and offers the same Settings dialog.
                        if (deniedPermission.get(0).equals(Manifest.permission.CAMERA))
                            message = VerificationHKDActivity.this.getResources().getString(R.string.photo_no_camera_permission);
                        else if (deniedPermission.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            message = VerificationHKDActivity.this.getResources().getString(R.string.photo_no_storage_permission);

                        AlertDialog mDialog = new AlertDialog.Builder(VerificationHKDActivity.this)
                                .setMessage(message)
                                .setPositiveButton(VerificationHKDActivity.this.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(VerificationHKDActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                })
                                .show();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, setup stops here and no views or presenter are
        // created.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        //布局添加到Activity
        View targetView = LayoutInflater.from(this).inflate(R.layout.activity_user_verification_hk, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.action_bar_user_agent_verification));
        showNoticeImage(R.drawable.action_bar_back);
        noticeFrame.setOnClickListener(this);
        // The presenter reports back through this activity as its VerificationView.
        presenter = new IdCardVerificationPresenter(this, this);

        userInfo = ShopApplication.loadUserInfor();
        // Without saved user info the screen moves to the main page and returns, so findViews and
        // initListeners never run.
        if (userInfo == null || "".equals(userInfo)) {
            gotoMain(4);
            return;
        }
        // The ID check status drives findViews; a value of 2 also builds failReason from the
        // reject reason just below.
        verifyType = userInfo.getbIsValidateIDCard();
        String markedRealName = userInfo.getNcMarkedRealName();
        // Status 2 means a rejected check. The reason is shown by findViews, which must run after
        // this line.
        if (verifyType == 2)
            failReason = "失敗原因：" + userInfo.getNcIDRejectReason();

        //实例化照片列表
        initImageList();
        // initImageList, findViews and initListeners run in this order because listeners need the
        // views that findViews looks up.
        findViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Clears the album list loaded by initImageManager before the activity is torn down.
        if (photoList != null)
            photoList.clear();

        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int REQUEST_PERMISSIONS_CODE = 1;
        // Results for other request codes, or an empty result array, are ignored, so no callback
        // fires.
        if (requestCode != REQUEST_PERMISSIONS_CODE || grantResults.length <= 0)
            return;

        List<String> deniedPermissionList = new ArrayList<>();
        // grantResults lines up with permissions by index, so position i tells whether
        // permissions[i] was granted.
        for (int i = 0; i < grantResults.length; i++)
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                deniedPermissionList.add(permissions[i]);

        if (deniedPermissionList.isEmpty())
            onPermissionGranted();
        else {
            // If any denied permission has no rationale to show (for example after "don't ask
            // again"), the whole denied list goes to the permanently denied path; otherwise it
            // goes to onDenied.
            for (String permission : deniedPermissionList)
                if (!shouldShowRequestPermissionRationale(permission)) {
                    onPermissionPermanentlyDenied(deniedPermissionList);
                    return;
                }
            onPermissionDenied(deniedPermissionList);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved values are restored only when the fields are still unset, so values set since
        // recreation are not overwritten.
        if (cameraOrPhoto == 0) {
            cameraOrPhoto = savedInstanceState.getInt("camera_or_photo");
        }
        String savedCameraPath = savedInstanceState.getString("camera_file_path");
        // Restoring the camera file path lets onActivityResult find the photo even though the
        // activity was recreated while the camera app was open.
        if (mCurrentPhotoFile == null && savedCameraPath != null) {
            mCurrentPhotoFile = new File(savedCameraPath);
        }
        AppLog.logError("当前界面被重新创建了VerificationTWActivity  onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view on every resume, including when returning from the camera, picker
        // or settings.
        sendScreenView("identity authentication hk","","");
    }

    /**
     * 保存拍照的标识
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target path alongside the flag, which onRestoreInstanceState reads
        // back after recreation.
        outState.putInt("camera_or_photo", cameraOrPhoto);
        if (mCurrentPhotoFile != null) {
            outState.putString("camera_file_path", mCurrentPhotoFile.getAbsolutePath());
        }
        AppLog.logError("当前界面被回收了 VerificationTWActivity  onSaveInstanceState");
    }

    /**
     * Encodes as JPEG at quality 40; Base64.DEFAULT wraps the output with line breaks. A null
     * bitmap throws here, and encodeImageFile catches that.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bitmapBytes = baos.toByteArray();
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    /**
     * Walks the view tree recursively; every view except an EditText gets a touch listener that
     * hides the keyboard, replacing any touch listener it had.
     */
    public void setUpUI(final View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftInput(VerificationHKDActivity.this);
                    AppUtils.hideSoftInputForView(VerificationHKDActivity.this, view);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still get their normal clicks.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
