/*
 * Collects three identity photos (front, back and held in hand) plus a real name, checks them,
 * recompresses and Base64-encodes each image, and sends them through the presenter, whose reply
 * arrives in showOsIdCardVerification. A photo button first sets photoType, then asks for camera
 * and storage permissions through requestPermissionsWithCallback, which stores one
 * SelectionListener that onRequestPermissionsResult later routes to. On grant the album is loaded
 * and a bottom picker dialog offers camera (request 100) or album (request 200). Both results come
 * back in onActivityResult, which appends to photoList and calls showPhoto, and showPhoto writes
 * the path into the front, back or hand field chosen by photoType. photoType and cameraFile are
 * shared across these calls, so each must be set before the picker launches and is read again when
 * the result returns.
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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.callback.VerificationView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.VerificationModel;
import com.i7391.i7391App.presenter.IdCardVerificationPresenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives presenter callbacks through VerificationView, but only showOsIdCardVerification and
 * onApiResult do work; the other five verification callbacks are empty. One onClick handles the
 * back arrow, the three photo buttons and submit.
 */
public class VerificationRMBActivity extends BaseActivity implements VerificationView,
        View.OnClickListener {

    /**
     * Created in onCreate; submitVerification is the only place that calls it.
     */
    private IdCardVerificationPresenter verificationPresenter;
    private UserInfor userInfo;
    private LinearLayout rootLayout;

    private LinearLayout statusLayout;
    private TextView statusText;

    private Button frontButton;
    private ImageView frontImage;
    private Button backButton;
    private ImageView backImage;
    private Button handButton;
    private ImageView handImage;

    private EditText nameEdit;
    private Button submitButton;

    /**
     * Set only when validateStatus is 2, and shown by findViews in the status area.
     */
    private String failReason;
    private InputFilterHelper nameInputFilter;
    private int validateStatus = -1;   //-1:初始化状态，2：认证失败
    //相册
    private ImageManager photoAlbumManager = null;
    /**
     * Filled by loadAlbum after permission is granted; the album option refuses to open the picker
     * while this is null or empty, and onDestroy clears it.
     */
    private List<PhotoItem> albumImages = null;
    /**
     * Set by onClick before permissions are requested and read again when the camera or album
     * result returns, so it decides which preview and which path field receive the new photo.
     */
    private int photoType = 0; //0  无, 1正面照片，2背面照片，3手持照片
    /**
     * Every camera or album result is appended here; a camera item is named after the list size
     * before the add, so the third photo taken is named "2".
     */
    private List<PhotoItem2> photoList;
    /**
     * The three paths stay null until showPhoto stores a photo for that slot, and
     * submitVerification refuses to send while any of them is null.
     */
    private String frontPhotoPath;
    private String backPhotoPath;
    private String handPhotoPath;
    //拍照
    private File cameraFile;
    /**
     * Directory in which createCameraFile places each new camera output file, creating it first if
     * needed.
     */
    private String photoDir = AppStorage.appDirectory;
    /**
     * Distinguishes a camera result from an album result, which uses 200, in onActivityResult.
     */
    private int cameraRequestCode = 100;
    /**
     * Holds one listener at a time; every requestPermissionsWithCallback call replaces it, so only
     * the most recent request's callbacks run.
     */
    private SelectionListener permissionCallback;

    /**
     * Checks run in a fixed order: front, back and hand photo, then empty name, then name length,
     * and the first failure shows its message for 2 seconds and returns without sending.
     */
    private void submitVerification() {
        if (frontPhotoPath == null) {
            String msg =getResources().getString(R.string.virification_front_img_null);
            showTimedDialog(msg, 2000, false);
            return;
        }else if (backPhotoPath == null) {
            String msg =getResources().getString(R.string.virification_back_img_null);
            showTimedDialog(msg, 2000, false);
            return;
        }else if (handPhotoPath == null) {
            String msg =getResources().getString(R.string.virification_hand_img_null);
            showTimedDialog(msg, 2000, false);
            return;
        }
        String name = nameEdit.getText().toString();
        if (name == null || "".equals(name)) {
            String msg =getResources().getString(R.string.please_enter_real_name);
            showTimedDialog(msg, 2000, false);
            return;
        }
        // An empty name has already returned above, so only a name longer than 16 characters
        // reaches this message, for example one with 17 characters.
        if(name!=null && (name.length()<1 ||name.length()>16)){
            String msg =getResources().getString(R.string.the_real_name_not_iillegal);
            showTimedDialog(msg, 2000, false);
            return;
        }
        // Each image is recompressed and Base64-encoded here. A failed image comes back as an
        // empty string, not an exception, and the request is not sent.
        String encodeFrontImage = encodeImageFile(frontPhotoPath);
        String encodeBackImage = encodeImageFile(backPhotoPath);
        String encodeHandImage = encodeImageFile(handPhotoPath);
        if ("".equals(encodeFrontImage) || "".equals(encodeBackImage) || "".equals(encodeHandImage)) {
            // The message names the first image that failed, in the same front, back, hand order
            // as the checks above.
            String msg = getResources().getString("".equals(encodeFrontImage) ? R.string.virification_front_img_null
                    : "".equals(encodeBackImage) ? R.string.virification_back_img_null : R.string.virification_hand_img_null);
            showTimedDialog(msg, 2000, false);
            return;
        }
        // When the network check fails nothing is sent, and the encoded strings are discarded.
        if (checkNetworkAvailable()) {
            // The presenter takes its arguments as name, front, back, hand, the order the images
            // are encoded above.
            verificationPresenter.verifyOsIdCard(name, encodeFrontImage, encodeBackImage, encodeHandImage);
        }
    }

    /**
     * Must run before any activity result arrives, because onActivityResult calls size and add on
     * photoList without a null check.
     */
    private void initPhotoList() {
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
    }

    /**
     * Runs only in the grant callback, so the album is read once storage permission is held and
     * the picker dialog's album check sees current data.
     */
    private void loadAlbum() {
        photoAlbumManager = ImageManager.getInstance(this);
        albumImages = photoAlbumManager.getAlbumList(false);
    }

    /**
     * setUpUI on the root attaches keyboard-hiding touch listeners to the whole view tree. The
     * status area is shown only for validateStatus 2, with failReason as its text.
     */
    private void findViews() {
        setUpUI(rootLayout = (LinearLayout) findViewById(R.id.verification_parent));
        statusLayout = (LinearLayout) findViewById(R.id.verification_info_lay);
        statusText = (TextView) findViewById(R.id.status_text);
        frontButton = (Button) findViewById(R.id.front_button);
        frontImage = (ImageView) findViewById(R.id.front_image);

        backButton = (Button) findViewById(R.id.back_button);
        backImage = (ImageView) findViewById(R.id.back_image);

        handButton = (Button) findViewById(R.id.hand_button);
        handImage = (ImageView) findViewById(R.id.hand_image);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        submitButton = (Button) findViewById(R.id.submit_button);

        if (validateStatus == 2) {
            statusText.setText(failReason);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * limitInput caps the name field at 16, the same maximum that submitVerification enforces.
     */
    private void initListeners() {
        if (nameInputFilter == null) {
            nameInputFilter = InputFilterHelper.getInstance();
        }
        frontButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        handButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nameInputFilter.limitInput(nameEdit, 16);
    }
    //权限
    private void requestPhotoAccess() {
        // The callback methods map as follows: onGranted means everything was granted, onDenied
        // means denied but can be asked again, and onDeniedForever means denied with no rationale
        // shown. That last case is treated as permanent and leads to the settings screen.
        requestPermissionsWithCallback(
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new SelectionListener() {
                    // Receives the whole denied list, not just the permissions that lack a
                    // rationale.
                    @Override
                    public void onDeniedForever(List<String> list) {
                        // 開啟Setting
                        String msg = "";
                        // The message depends only on the first denied permission. Both storage
                        // permissions share the album message.
                        if (list.get(0).equals(Manifest.permission.CAMERA)) {
                            msg = getResources().getString(R.string.permission_camera_summary_verification);
                        } else if (list.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || list.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            msg = getResources().getString(R.string.permission_album_summary);
                        }
                        // Cancel and dismissal do nothing, so the photo slot is left unchanged and
                        // the user has to tap the photo button again to retry.
                        AlertDialog dialog = new AlertDialog.Builder(VerificationRMBActivity.this)
                                .setMessage(msg)
                                .setPositiveButton(
                                        getResources().getString(R.string.digital_how_to_open),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openAppSettings();
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        getResources().getString(R.string.dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                )
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                })
                                .show();
                    }

                    // Reached when every denied permission can still show a rationale, for example
                    // the first refusal of the camera permission.
                    @Override
                    public void onDenied(List<String> list) {
                        // 提醒請求權限
                        String msg = "";
                        if (list.get(0).equals(Manifest.permission.CAMERA)) {
                            msg = getResources().getString(R.string.permission_camera_summary_verification);
                        } else if (list.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            msg = getResources().getString(R.string.permission_album_summary);
                        }
                        // Builds the same dialog as the permanent case, so both denial paths offer
                        // the app settings screen.
                        AlertDialog dialog = new AlertDialog.Builder(VerificationRMBActivity.this)
                                .setMessage(msg)
                                .setPositiveButton(
                                        getResources().getString(R.string.digital_how_to_open),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openAppSettings();
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        getResources().getString(R.string.dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                )
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                })
                                .show();
                    }

                    // The album is loaded before the dialog opens, so the album option can check
                    // albumImages right away.
                    @Override
                    public void onGranted() {
                        loadAlbum();
                        showPhotoPickerDialog(frontImage);
                    }
                });
    }




    //展示照片
    private void showPhoto(PhotoItem2 item, ImageView imageView) {
        // Stays -1 only when the path is empty, and that branch never uses it.
        int angle = -1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes at one eighth of each side, so a 4000x3000 photo becomes a
        // 500x375 preview, while the full-size file path is kept for upload.
        options.inSampleSize = 8;
        if (item.getPath() != null && !"".equals(item.getPath())) {
            angle = readExifRotation(item.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
            // If decoding fails the preview stays as it was, but the path below is still recorded
            // for the slot.
            if (bitmap != null) {
                imageView.setImageBitmap(rotateBitmap(angle, bitmap));
            }
            // The same photoType that chose the preview also picks the path field, so the preview
            // and the uploaded file match.
            switch (photoType) {
                case 1:
                    frontPhotoPath = item.getPath();
                    break;
                case 2:
                    backPhotoPath = item.getPath();
                    break;
                case 3:
                    handPhotoPath = item.getPath();
                    break;
                default:
                    break;
            }
        } else {
            // An item with an empty path is dropped from photoList itself, whatever its position.
            photoList.remove(item);
        }
    }

    /**
     * Any exception here is caught, including a null file from compressImage, whose
     * getAbsolutePath then throws, and also a null bitmap passed to bitmapToBase64.
     */
    private String encodeImageFile(String filePath) {
        try {
            File smallImageFile = compressImage(filePath);
            Bitmap smallImageBitmap = BitmapFactory.decodeFile(smallImageFile.getAbsolutePath());
            String encodeImage = bitmapToBase64(smallImageBitmap);
            if (encodeImage != null && !"".equals(encodeImage)) {
                return encodeImage;
            }
        } catch (Exception e) {

        }
        // 压缩或编码失败时返回空字符串
        return "";
    }

    /**
     * Granted path: routed to onGranted on the stored callback.
     */
    private void notifyPermissionGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * Denied but still askable: routed to onDenied.
     */
    private void notifyPermissionDenied(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(permissions);
        }
    }

    /**
     * Denied with no rationale: routed to onDeniedForever.
     */
    private void notifyPermissionDeniedForever(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(permissions);
        }
    }

    /**
     * Decodes the full-size file, shrinks it with ImageUtils and saves it as JPEG; an exception is
     * swallowed and null is returned, which encodeImageFile turns into an empty string.
     */
    private File compressImage(String filePath) {
        Bitmap bitmap;
        File targetFile = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
            bitmap = ImageUtils.compressBitmap(bitmap, this, true);
            targetFile = ImageUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {

        }
        return targetFile;
    }

    /**
     * The file is named after the current time in milliseconds, for example 1700000000000.jpg,
     * then deleted and recreated empty so it exists before the camera app writes into it; on
     * IOException a message is shown.
     */
    private void createCameraFile() {
        File base = new File(photoDir);
        if (!base.exists()) {
            base.mkdirs();
        }
        cameraFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
        cameraFile.delete();
        if (!cameraFile.exists()) {
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                String msg = getResources().getString(R.string.camera_near_error);
                showTimedDialog(msg, 2000, false);
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees, so ROTATE_90 gives 90; mirrored
     * orientations, a missing tag and an unreadable file all give 0.
     */
    private static int readExifRotation(String filePath) {
        int exifOrientation;
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * postRotate turns the whole bitmap, so 90 or 270 swaps the sides, for example 500x375 becomes
     * 375x500, and 0 keeps the size.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Returns at once when the activity is finishing, since a dialog cannot be shown for a
     * finishing window.
     */
    private void showPhotoPickerDialog(View view) {
        if (isFinishing()) {
            return;
        }
        View container = LayoutInflater.from(this).inflate(R.layout.dialog_sheet_list, null);
        final TextView cameraTv = (TextView) container.findViewById(R.id.first_menu_tv);
        final TextView albumTv = (TextView) container.findViewById(R.id.second_menu_tv);
        Button cancelBtn = (Button) container.findViewById(R.id.cancel_btn);

        final Dialog dialog = new Dialog(this, R.style.AppTheme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The window attributes are applied after show, making a bottom sheet five sixths of the
        // screen width, for example 1080 - 180 = 900 pixels, over an 80 percent dim.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        layoutParams.width = width - (width / 6);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);
        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops a repeated tap so one choice cannot launch the picker twice.
                if (AppUtils.isFastClick()) {
                    return;
                }
                // When the album is empty the dialog stays open and only a toast is shown.
                if (albumImages == null || albumImages.size() < 1) {
                    String msg = getResources().getString(R.string.album_not_available);
                    Toast.makeText(VerificationRMBActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    // The picker is limited to one image, and its result returns with request code
                    // 200.
                    Intent intent2 = new Intent(VerificationRMBActivity.this, PickPhotoActivity.class);
                    intent2.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                    startActivityForResult(intent2, 200);

                    if (!VerificationRMBActivity.this.isFinishing() && dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        cameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The camera option dismisses the dialog before any checks, unlike the album
                // option, which closes it only after launching.
                if (!VerificationRMBActivity.this.isFinishing() && dialog != null) {
                    dialog.dismiss();
                }

                if (!isCameraAvailable()) {
                    showErrorDialog(getResources().getString(R.string.permission_camera_summary_verification));
                } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        createCameraFile();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The authority is the package name plus ".provider", so it has to match a
                        // FileProvider declared for this app, otherwise getUriForFile throws.
                        Uri imageUri = FileProvider.getUriForFile(VerificationRMBActivity.this,
                                getApplicationContext().getPackageName() + ".provider",
                                cameraFile);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resInfoList.size() == 0) {
                            String msg = getResources().getString(R.string.camera_not_available);
                            showTimedDialog(msg, 2000, false);
                            return;
                        }
                        // Every activity that can handle the capture intent is granted write
                        // access, so whichever camera app the user picks can write to the URI.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, imageUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // With EXTRA_OUTPUT set, the photo is written to cameraFile rather than
                        // returned in the result intent, which is why onActivityResult reads
                        // cameraFile.
                        startActivityForResult(intent, cameraRequestCode);
                    } catch (ActivityNotFoundException e) {
                        String msg = getResources().getString(R.string.camera_not_available);
                        showTimedDialog(msg, 2000, false);
                        e.printStackTrace();
                    }
                } else {
                    String msg = getResources().getString(R.string.SDcard_not_available);
                    showTimedDialog(msg, 2000, false);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!VerificationRMBActivity.this.isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Shows the message for 3 seconds, whatever the code or tag.
        showTimedDialog(message, 3000, false);
    }

    @Override
    public void showHkIdCardVerification(VerificationModel model) {

    }

    @Override
    public void showTwChildIdCardVerification(VerificationModel model) {

    }

    @Override
    public void showOsIdCardVerification(VerificationModel model) {
        // Only a reply of type 4 is parsed; a null model or any other type counts as a server
        // failure and is logged as "-1".
        if (model != null && model.getType() == 4) {
            try {
                JSONObject jsonData = new JSONObject(model.getData());
                boolean status = jsonData.getBoolean("status");
                // On success the 1000 ms dialog closes before gotoMain(4) runs after 1100 ms, so
                // the user sees the message before leaving.
                if (status) {
                    sendEvent("identity authentication", "cn success", "");
                    String msg = getResources().getString(R.string.verification_cn_success);
                    showTimedDialog(msg, 1000, true);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100L);
                } else {
                    String message = jsonData.getString("info");
                    int errorCode = getErrCode(jsonData);
                    sendEvent("identity authentication", "cn fail", errorCode + "_" + message);
                    // The plain message appears only when neither the session text nor the error
                    // code is recognized; if either one matches, the login-expired dialog is shown
                    // instead.
                    if (!handleSessionMessage(message) && !handleLoginCode(errorCode)) {
                        showTimedDialog(message, 3000, false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("identity authentication", "cn fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("identity authentication", "cn fail", "-1");
            showTimedDialog("伺服器不給力", 3000, false);
        }
    }

    @Override
    public void showMacauIdCardVerification(VerificationModel model) {

    }

    @Override
    public void showTwIdCardVerification(VerificationModel model) {
    }

    @Override
    public void showIdCardCode(String message, boolean success) {

    }

    /**
     * Acts only while the soft input mode is unspecified: it hides the keyboard, then puts
     * unspecified back into the stored attributes so later calls pass the same check again.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity.getWindow().getAttributes().softInputMode
                == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode
                    = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照返回
        if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraFile != null && cameraFile.exists()) {
                    PhotoItem2 item = new PhotoItem2();
                    item.setName("" + photoList.size());
                    item.setPath(cameraFile.getAbsolutePath());
                    item.setThumbnailPath(cameraFile.getAbsolutePath());
                    photoList.add(item);
                    switch (photoType) {
                        case 1:
                            showPhoto(item, frontImage);
                            break;
                        case 2:
                            showPhoto(item, backImage);
                            break;
                        case 3:
                            showPhoto(item, handImage);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Both request-code checks run one after another for every result, and this log line runs
        // each time.
        AppLog.logError("相册");
        //相册返回
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker was limited to one image, so only the first element is used; the cast
                // is unchecked, so a list of another type would fail when an element is read.
                List<PhotoItem2> dataList = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
                if (dataList != null && dataList.size() > 0) {
                    photoList.add(dataList.get(0));
                    switch (photoType) {
                        case 1:
                            showPhoto(dataList.get(0), frontImage);
                            break;
                        case 2:
                            showPhoto(dataList.get(0), backImage);
                            break;
                        case 3:
                            showPhoto(dataList.get(0), handImage);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every case returns early on a fast repeated tap before acting.
        switch (v.getId()) {
            case R.id.back_arrow_img: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The keyboard is hidden by both helpers before finishing.
                hideKeyboard(this);
                AppUtils.hideSoftInputForView(this, v);
                finish();
                break;
            }
            case R.id.front_button: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // photoType must be set before the permission request, because the permission
                // callbacks and the activity result read it later.
                photoType = 1;
                requestPhotoAccess();
                break;
            }
            case R.id.back_button: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                photoType = 2;
                requestPhotoAccess();
                break;
            }
            case R.id.hand_button: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                photoType = 3;
                requestPhotoAccess();
                break;
            }
            case R.id.submit_button: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitVerification();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true nothing else is set up, so no field below is
        // initialized for this instance.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated into rootView from BaseActivity, so findViewById below finds the
        // verification views.
        inflater.inflate(R.layout.activity_verification_rmb, rootView);
        applyDefaultStatusBarColor();
        String title = getResources().getString(R.string.verification_cn_title);
        showSubtitle(title);

        int drawId = R.drawable.verification_help_selector;
        showNoticeImage(drawId);

        findViewById(R.id.back_arrow_img).setOnClickListener(this);
        //presenter
        verificationPresenter = new IdCardVerificationPresenter(this, this);
        //check data
        userInfo = ShopApplication.loadUserInfor();
        // Without stored user info the activity leaves for the main screen and no views or
        // listeners are set up.
        if (userInfo == null || "".equals(userInfo)) {
            gotoMain(4);
            return;
        }
        validateStatus = userInfo.getbIsValidateIDCard();
        // The return value is not used.
        userInfo.getNcMarkedRealName();
        if (validateStatus == 2) {
            failReason = "失敗原因："+userInfo.getNcIDRejectReason();
        }
        // The order matters here: the list and views must exist before listeners are attached, and
        // findViews reads validateStatus and failReason.
        initPhotoList();
        findViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Empties the list object that loadAlbum obtained from ImageManager.
        if (albumImages != null) {
            albumImages.clear();
        }
        super.onDestroy();
    }

    /**
     * Only request code 1, the code used by checkAndRequestPermissions, is handled. If any denied
     * permission has no rationale, the whole denied list goes to onDeniedForever; otherwise it
     * goes to onDenied. Example: camera denied with no rationale and storage denied with one gives
     * onDeniedForever with both, and since camera is first the camera message is shown.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                              @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                notifyPermissionGranted();
            } else {
                for (String permission : deniedPermissions) {
                    boolean rationale = shouldShowRequestPermissionRationale(permission);
                    if (!rationale) {
                        notifyPermissionDeniedForever(deniedPermissions);
                        return;
                    }
                }
                notifyPermissionDenied(deniedPermissions);
            }
        }
    }

    /**
     * Only permissions not yet held are requested, and when all are held onGranted runs at once,
     * inside this call. Below API 23 there are no runtime requests, so a missing permission
     * triggers no callback.
     */
    public void checkAndRequestPermissions(@NonNull String[] permissions) {
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.isEmpty()) {
            notifyPermissionGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]),
                    1);
        }
    }

    public void requestPermissionsWithCallback(String[] permission,
                                               SelectionListener callback) {
        // The callback is stored before checking, because checkAndRequestPermissions may call
        // onGranted synchronously.
        setPermissionCallback(callback);
        checkAndRequestPermissions(permission);
    }

    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view event each time the activity comes to the foreground, not just on
        // first creation.
        sendScreenView("identity authentication cn", "", "");
    }

    public String bitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is compressed a second time here, as JPEG at quality 40, after compressImage
        // has already saved a shrunken copy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bitmapBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, so the string sent holds newlines.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }
    /**
     * Walks the tree recursively, so ViewGroups get the listener as well as their children. The
     * listener returns false, so the touch is still handled normally, and EditText is skipped so
     * tapping the name field does not hide the keyboard.
     */
    public  void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(VerificationRMBActivity.this);
                    AppUtils.hideSoftInputForView(VerificationRMBActivity.this,view);
                    return false;
                }

            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
