/*
 * The activity collects an ID number, a name and one photo of an identity document, then sends
 * them to IdCardVerificationPresenter for verification. onCreate loads the stored user, fills and
 * locks known fields, and wires the click handlers. Tapping the photo view asks for camera and
 * storage permissions; once they are granted, it loads the album list and opens a bottom dialog
 * offering the camera or the photo picker. onActivityResult adds the returned photo to photoList,
 * displays it and records currentImagePath. Submitting validates the inputs, compresses and
 * Base64-encodes that image and calls the presenter, whose answer arrives in
 * showMacauIdCardVerification.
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
import android.graphics.drawable.Drawable;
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
import android.text.Html;
import android.text.InputFilter;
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
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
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
 * 新的个人信息验证界面
 */
public class NewVerificationMalaysiaActivity extends BaseActivity
        implements VerificationView, View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView statusTextView;
    private TextView failReasonText;
    private LinearLayout failReasonLayout;
    private ImageView photoImageView;
    /**
     * Only displays markedRealName and is locked when that value exists; the name that is
     * submitted is read from nameEdit.
     */
    private EditText markedNameEdit;
    private EditText idNumberEdit;
    private Button submitButton;
    private TextView photoTipText;
    private EditText nameEdit;

    /**
     * Set by createCameraFile before the camera starts, restored from saved state after
     * recreation, and read in onActivityResult to find the picture the camera wrote.
     */
    private File cameraImageFile;

    /**
     * Acts only when the window's soft input state is UNSPECIFIED. It asks the window to hide the
     * keyboard, then writes UNSPECIFIED back into the attributes returned by getAttributes, so a
     * later call meets the same condition and hides the keyboard again.
     */
    public static void fixSoftInputMode(Activity activity) {

        if (activity.getWindow().getAttributes().softInputMode ==
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        {

            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    private void hideKeyboard() {
    }

    /**
     * Tapping this view or sampleNotiView2 shows a help dialog, each with its own text resource,
     * through onClick.
     */
    private ImageView sampleNotiView;

    private ImageView sampleNotiView2;

    private TextView hintTextView;

//  管理照片的数组
    private List<PhotoItem2> photoList;


    /**
     * imageRecords stays null until permissions are granted and loadImageRecords runs, so it is
     * cleared only when it was loaded.
     */
    @Override
    protected void onDestroy() {
        if (imageRecords != null)
            imageRecords.clear();

        super.onDestroy();
    }

    /**
     * 权限监听
     */
    private SelectionListener selectionListener;

    /**
     * Handles only request code 1, which is the code requestPermissionsIfNeeded uses. An empty
     * grantResults array is ignored, so no callback fires. Denied permissions are collected in
     * array order; for example, CAMERA granted with both storage permissions refused gives the
     * list [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE].
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (deniedPermissions.isEmpty()) {
                onPermissionsGranted();
            } else {
                // 当某个权限被彻底禁止时，不再提示
                for (String deniedPermission : deniedPermissions) {
                    // One denied permission that can no longer show a rationale is enough to send
                    // the whole list to onDeniedForever and stop. onDenied runs only when every
                    // denied permission still allows a rationale.
                    if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                        onPermissionsPermanentlyDenied(deniedPermissions);
                        return;
                    }
                }
                onPermissionsRationale(deniedPermissions);
            }
        }
    }

//  检查权限ids是否存在，如果不存在就需要向系统申请
    public void requestPermissionsIfNeeded(@NonNull final String[] ids) {//验证是否许可权限
        // Collects only the permissions not yet held. When none are missing, onGranted runs at
        // once without any system dialog.
        List<String> permissionList = new ArrayList<>();
        for (String id : ids) {
            if (ContextCompat.checkSelfPermission(this, id) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(id);
            }
        }
        if (permissionList.isEmpty()) { //说明所需的权限都在，就不用申请权限了

            onPermissionsGranted();
        } else {
            // Below API 23 a non-empty list leads to neither a request nor a callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //如果当前安卓版本不低于6.0则执行申请权限
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                // Request code 1 must match the check in onRequestPermissionsResult, or the result
                // is never dispatched.
                requestPermissions(permissions, 1);
            }
        }
    }

    // 当所有权限都被授权时
    private void onPermissionsGranted() {
        // Each of the three dispatch methods does nothing when no listener has been set.
        if (null != selectionListener) {
            selectionListener.onGranted();
        }
    }

    // 当权限被再次请求用户拒绝时
    private void onPermissionsRationale(List<String> deniedPermissions) {
        if (null != selectionListener) {
            selectionListener.onDenied(deniedPermissions);

        }
    }

    // 当权限被彻底禁止时
    private void onPermissionsPermanentlyDenied(List<String> deniedPermissions) {
        if (null != selectionListener) {
            selectionListener.onDeniedForever(deniedPermissions);
        }
    }

//    设置需要申请权限的数组，设置监听
    public void checkPermissions(String[] permissions, SelectionListener listener) {
        // The listener has to be stored before the request, because requestPermissionsIfNeeded can
        // call onGranted synchronously when nothing is missing.
        setPermissionListener(listener);
        requestPermissionsIfNeeded(permissions);
    }

//  设置权限监听
    public void setPermissionListener(SelectionListener listener) {
        selectionListener = listener;
    }


/**压缩图片*/
private File compressPhotoFile(String imgPath) {
    // Decodes the full-size file, compresses it through ImageUtils and saves the result as a new
    // JPEG file. Any exception makes the method return null.
    try {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        Bitmap bitmapNew = ImageUtils.compressBitmap(bitmap, this, true);
        return ImageUtils.saveBitmapToFile(bitmapNew, Bitmap.CompressFormat.JPEG);//JPG方式
    } catch (Exception e) {
    }

    return null;
}
    /**
     * Path of the last photo passed to showPhoto with a non-empty path. submitVerification checks
     * and encodes this value, so a new pick replaces the photo that will be sent.
     */
    private String currentImagePath;

    /**
     * There are two independent branches. Request code 100 (this.requestCode) is the camera, and
     * its photo is read from cameraImageFile. Request code 200 is PickPhotoActivity, whose
     * selection arrives as a serializable extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {

            // RESULT_OK alone is not enough; the file must still exist, because the camera wrote
            // its output into it rather than into the intent.
            if (cameraImageFile != null && cameraImageFile.exists()) {
                PhotoItem2 photoItem = new PhotoItem2();
                // The name is the list size before adding, so the first photo in an empty list is
                // named "0".
                photoItem.setName("" + photoList.size());
                photoItem.setPath(cameraImageFile.getAbsolutePath());
                photoItem.setThumbnailPath(cameraImageFile.getAbsolutePath());
                photoList.add(photoItem);
                showPhoto(photoItem, photoImageView);
            }
        }

        AppLog.logError("相册");

        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null) {
                // Only the first selected item is used, which matches the limit of 1 passed in
                // EXTRA_IMAGE_NUM_LIMIT.
                List<PhotoItem2> dataList = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
                if (dataList != null && dataList.size() > 0) {
                    photoList.add(dataList.get(0));
                    showPhoto(dataList.get(0), photoImageView);
                }
            }
        }
    }

    /**
     * Decodes at inSampleSize 8, so each side is about one eighth; for example, a 4000x3000 photo
     * loads as about 500x375. It then rotates the bitmap to the EXIF angle. currentImagePath is
     * set even when decoding fails and the view keeps its old image.
     */
    private void showPhoto(PhotoItem2 photoItem, ImageView photoImageView) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 8;
        if (photoItem.getPath() != null && !"".equals(photoItem.getPath())) {
            // The orientation is read from the original file, because the decoded bitmap carries
            // no EXIF data.
            int angle = readExifRotation(photoItem.getPath());
            bitmap = BitmapFactory.decodeFile(photoItem.getPath(), opts);

            if (bitmap != null) {
                photoImageView.setImageBitmap(rotateBitmap(angle, bitmap));
            }

            currentImagePath = photoItem.getPath();
        } else {
            // An item with an empty path is removed itself, whatever its position in the list.
            photoList.remove(photoItem);
        }
    }

    /**
     * Bitmap 转 Base64
     */
    public String bitmapToBase64(Bitmap bitmap) {
        // JPEG quality 40 shrinks the upload further. With Base64.DEFAULT the encoded text
        // contains line breaks, since NO_WRAP is not set.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 得到压缩后的图片base64代码
     *
     * @param filePath
     * @return
     */
    private String encodePhotoBase64(String filePath) {
        // Compresses to a new file, decodes it again and encodes the result. If compressPhotoFile
        // returns null, the following dereference throws, and the catch turns that into an empty
        // string; submitVerification treats an empty string as having no photo.
        String bmpBase64 = "";
        try {
            File file = compressPhotoFile(filePath);
            Bitmap photoBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            bmpBase64 = bitmapToBase64(photoBmp);
            if (null != bmpBase64 && !"".equals(bmpBase64)) {
                return bmpBase64;
            }
        } catch (Exception exception) {
        }
        return "";
    }

    /**
     * The matrix rotates about the origin, and createBitmap sizes the output to the rotated
     * bounds, so 90 or 270 degrees swap the sides; for example, 500x375 becomes 375x500. The true
     * flag filters pixels while transforming.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Only the three pure rotation tags map to an angle. Normal, flipped or transposed
     * orientations and unreadable files all give 0, so the image is shown as decoded.
     */
    private static int readExifRotation(String filePath) {
        int rotationAngle = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationAngle;
    }

    /**
     * Obtained in loadImageRecords after permissions are granted. imageRecords then decides
     * whether the picker option in the dialog may open.
     */
    private ImageManager imagePicker = null;
    private List<PhotoItem> imageRecords = null;

    /**
     * Directory for camera output files; createCameraFile creates it when it is missing.
     */
    private String imageDirectory = AppStorage.appDirectory;

    /**
     * Request code for the camera intent. onActivityResult compares against this field, so the two
     * must stay in step.
     */
    private int requestCode = 100;

    /**
     * Builds a new dialog on each call and returns early if the activity is finishing. Attributes
     * are applied after show(): width is the screen width minus one sixth, so 1080 px gives 900
     * px; the dialog sits at the bottom with dim 0.8. Each button ignores fast repeat clicks.
     */
    private void showPhotoPickerDialog(View contentView) {
        if (isFinishing()) {
            return;
        }


        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_photo, null);
        TextView tvCamera = (TextView) view.findViewById(R.id.choose_photo_t);
        TextView tvPhoto = (TextView) view.findViewById(R.id.choose_photo_l);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel);
        final Dialog dialog = new Dialog(this, R.style.ChoosePhotoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        DisplayMetrics outMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.8f;
        lp.width = width-width/6;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);


        tvPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // With no album records a toast appears and the dialog stays open. Otherwise the
                // picker is started with code 200 and the dialog is dismissed.
                if(imageRecords == null || imageRecords.size()<1) {
                    Toast.makeText(NewVerificationMalaysiaActivity.this, getResources().getString(R.string.title19), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(NewVerificationMalaysiaActivity.this, PickPhotoActivity.class);
                    intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                    startActivityForResult(intent, 200);
                    if (!isFinishing()) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                }

            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Unlike the picker option, the camera option dismisses the dialog before any
                // check, so a failure message appears without it.
                if (!isFinishing()) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }

                if(NewVerificationMalaysiaActivity.isCameraAvailable()) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            // The file must exist before getUriForFile, which maps the file
                            // through the provider authority formed from the package name plus
                            // ".provider".
                            createCameraFile();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri uri = FileProvider.getUriForFile(NewVerificationMalaysiaActivity.this, getApplicationContext().getPackageName()+".provider", cameraImageFile);
                            List<ResolveInfo> callCameraApps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            // When no app handles the capture intent, a message is shown and
                            // nothing starts; the empty file created above remains on disk.
                            if (callCameraApps.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.picture_upload_alert_camera_not_prepared), 2000, false);
                                return;
                            }
                            // Each app that can handle the intent gets write permission on the
                            // URI, so whichever camera the user picks can write the photo into it.
                            for (ResolveInfo info : callCameraApps) {
                                String packageName = info.activityInfo.packageName;
                                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // With EXTRA_OUTPUT the camera writes the full image to the URI
                            // instead of returning a thumbnail, which is why onActivityResult
                            // reads cameraImageFile and not the intent data.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.picture_upload_alert_camera_not_prepared), 2000, false);
                            e.printStackTrace();
                        }
                    } else {
                        showTimedDialog(getResources().getString(R.string.picture_upload_alert_no_sdcard), 2000, false);
                    }
                }else{
                    showErrorDialog(getResources().getString(R.string.app_permission20));
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing()) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Names the file after the current time in milliseconds. It deletes any file of that name and
     * then creates an empty one. If creation fails, a message is shown but cameraImageFile still
     * points at the new path.
     */
    private void createCameraFile() {
        File cameraDir = new File(imageDirectory);

        if (!(cameraDir.exists())) {
            cameraDir.mkdirs();
        }
        cameraImageFile = new File(imageDirectory, System.currentTimeMillis() + ".jpg");
        cameraImageFile.delete();
        if (!cameraImageFile.exists()) {
            try {
                cameraImageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.uploadImage3), 2000,false);
            }
        }
    }

    /**
     * Every branch first drops fast repeat clicks through AppUtils.isFastClick, so a double tap
     * cannot submit twice or open two dialogs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.complete_btn:
                if (AppUtils.isFastClick()) {
                    return;
                }

                submitVerification();
                break;
            case R.id.banner_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The customer service page opens only when the network check passes and the
                // activity is not finishing.
                if (checkNetworkAvailable() && !isFinishing()) {
                    Intent intent = new Intent(this, CustomerServiceActivity.class);
                    intent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_53KF_CID&arg=YOUR_53KF_ARG&u_cust_id=11111&u_cust_name=11111");
                    startActivity(intent);
                }
                break;
            case R.id.icon_view:
                if (AppUtils.isFastClick()) {
                    return;
                }

                hideKeyboard();
                // 申请相机和存储权限
                String[] mPermissionList = new String[]{
                        Manifest.permission.CAMERA,

                        Manifest.permission.READ_EXTERNAL_STORAGE,

                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // The listener is stored before the request starts. On grant, the album list is
                // loaded before the dialog opens, because the dialog's picker option reads
                // imageRecords.
                checkPermissions(mPermissionList, new SelectionListener() {
                    @Override
                    public void onDeniedForever(List<String> permissions) {
                        // 权限彻底拒绝
                        String str = "";
                        // Only the first denied permission chooses the message. Both storage
                        // permissions share the storage message.
                        if(permissions.get(0).equals(Manifest.permission.CAMERA)){
                            str = getResources().getString(R.string.app_permission20);
                        }else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || permissions.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            str = getResources().getString(R.string.app_permission21);
                        }
                        // The positive button opens the app settings so the permission can be
                        // enabled there; the negative button and cancel only close the dialog.
                        new android.support.v7.app.AlertDialog.Builder(NewVerificationMalaysiaActivity.this)
                                .setMessage(str)
                                .setPositiveButton(NewVerificationMalaysiaActivity.this.getResources().getString(R.string.common_dialog_positive_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(NewVerificationMalaysiaActivity.this.getResources().getString(R.string.choice_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                }).show();
                    }

                    @Override
                    public void onGranted() {
                        loadImageRecords();
                        showPhotoPickerDialog(photoImageView);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // 权限被拒绝
                        String str = "";
                        // Unlike onDeniedForever, only CAMERA and READ_EXTERNAL_STORAGE choose a
                        // message here. A list that starts with WRITE_EXTERNAL_STORAGE keeps the
                        // empty string.
                        if(permissions.get(0).equals(Manifest.permission.CAMERA)){
                            str = getResources().getString(R.string.app_permission20);
                        }else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            str = getResources().getString(R.string.app_permission21);
                        }
                        new android.support.v7.app.AlertDialog.Builder(NewVerificationMalaysiaActivity.this)
                                .setMessage(str)
                                .setPositiveButton(NewVerificationMalaysiaActivity.this.getResources().getString(R.string.common_dialog_positive_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(NewVerificationMalaysiaActivity.this.getResources().getString(R.string.choice_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                }).show();
                    }
                });

                break;
            case R.id.sample_noti_view:
                if (AppUtils.isFastClick()) {
                    return;
                }
                showErrorDialog(getResources().getString(R.string.window_verification_hi18));
                break;
            case R.id.sample_noti_view2:
                if (AppUtils.isFastClick()) {
                    return;
                }
                showErrorDialog(getResources().getString(R.string.window_verification_hi17));
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Hides the keyboard first. When this is the only activity in the stack, it goes
                // to main tab 4 instead of finishing, so closing it does not leave an empty task.
                fixSoftInputMode(NewVerificationMalaysiaActivity.this);
                AppUtils.hideSoftInputForView(this, view);
                if(ActivityStack.isSingleActivity()){
                    gotoMain(4);
                }else{
                    finish();
                }
                break;
            default:
        }
    }


    private UserInfor userInfo;


    private IdCardVerificationPresenter presenter;

//  校验身份证号、证件照片和姓名，通过后提交验证
    private void submitVerification() {
        hideKeyboard();
        // Checks run in order: ID number, photo path, encoded image, name, then name length, and
        // the first failure shows its message and returns. For example, an empty ID with a photo
        // chosen shows picture_upload_info2 and nothing is encoded.
        String idNumber = idNumberEdit.getText().toString().trim();
        if(idNumber == null || "".equals(idNumber)){
            showTimedDialog(getResources().getString(R.string.picture_upload_info2), 2000, false);
            return;
        }
        String tempimg = currentImagePath;
        if(tempimg == null || "".equals(tempimg)){
            showTimedDialog(getResources().getString(R.string.picture_upload_info1), 2000, false);
            return;
        }
//  图片转BASE64
        String   idImage = encodePhotoBase64(currentImagePath);
        // Encoding runs before the name is checked, so the image is compressed even when the name
        // check then fails.
        if ("".equals(idImage)) {
            showTimedDialog(getResources().getString(R.string.picture_upload_info1), 2000, false);
            return;
        }
        // The name is not trimmed, unlike the ID number, so surrounding spaces count toward the
        // length and are sent.
        String realName = nameEdit.getText().toString();

        if( realName == null || "".equals(realName)){
            showTimedDialog(getResources().getString(R.string.picture_upload_info3), 2000, false);
            return;
        }
        if( realName!= null && !"".equals(realName)){
            // Accepts 1 to 16 characters, the same upper bound that bindListeners applies to
            // nameEdit; for example, a length of 17 shows picture_upload_info4.
            int len = realName.length();
            if (len < 1 || len > 16) {
                //名称长度不对
                showTimedDialog(getResources().getString(R.string.picture_upload_info4), 2000, false);
            } else {
                // The request is sent only when the network check passes. The presenter reports
                // back through showMacauIdCardVerification.
                if (checkNetworkAvailable()) {
                    // Sends the Base64 image, the name and the ID number.
                    presenter.verifyMacauIdCardV2(idImage, realName, idNumber);
                }
            }
        }
    }

    /**
     * Holds -1 until onCreate copies the stored user's value. findViews shows the fail reason
     * block only for 2.
     */
    private int validateStatus = -1;

    /**
     * When non-empty, findViews puts it into markedNameEdit and disables editing.
     */
    private String markedRealName;

    /**
     * When non-empty, findViews puts it into the ID field and locks that field.
     */
    private String idNumber;

    /**
     * Fetched lazily in bindListeners and reused afterwards.
     */
    private InputFilterHelper inputLimiter;

    /**
     * Creates the list only once, and onCreate calls it before any result can arrive, so
     * onActivityResult can add to it.
     */
    private void initPhotoList() {
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
    }

    /**
     * Must run before showPhotoPickerDialog, because the picker option is enabled only when
     * imageRecords holds entries.
     */
    private void loadImageRecords() {
        imagePicker = ImageManager.getInstance(this);
        imageRecords = imagePicker.getAlbumList(false);
    }

    private void findViews(){

//      调用父类 BaseActivity 的showBannerText方法
        showBannerText(getResources().getString(R.string.info_do_learn_to));
//      设置图片
        Drawable picture = ContextCompat.getDrawable(this, R.drawable.icon_idcard_hint);
        picture.setBounds(0, 0, picture.getMinimumWidth(), picture.getMinimumHeight());//必须设置图片大小，否则不显示
//      把图片显示在文字的左侧
        bannerText.setCompoundDrawables(picture, null, null, null);//设置上下左右图片
        bannerText.setTextSize(12);
        bannerText.setOnClickListener(this);
        // setUpUI is applied to this root layout, so touching any non-input view inside it hides
        // the keyboard.
        rootLayout = (LinearLayout) findViewById(R.id.container_layout);
//  添加键盘隐藏展示状态监听*************************************************
        setUpUI(rootLayout);
        failReasonText = (TextView) findViewById(R.id.fail_reason);
        failReasonLayout = (LinearLayout) findViewById(R.id.fail_reason_layout);
        statusTitleText = (TextView) findViewById(R.id.status_hint_title);

        sampleNotiView = (ImageView) findViewById(R.id.sample_noti_view);

        idNumberEdit = (EditText) findViewById(R.id.id_card_editor);
        markedNameEdit = (EditText) findViewById(R.id.real_name_editor);
        hintTextView = (TextView) findViewById(R.id.ifc_text);

        sampleNotiView2 = (ImageView) findViewById(R.id.sample_noti_view2);
        photoImageView = (ImageView) findViewById(R.id.icon_view);
        photoTipText = (TextView) findViewById(R.id.tip_message);
        statusTextView = (TextView) findViewById(R.id.status_text);
        // fromHtml renders the font tag, so part of the tip appears in the given colour.
        photoTipText.setText(Html.fromHtml("\u62cd\u651d\u6642\u78ba\u4fdd\u8b49\u4ef6<font color=\"#ff5f4a\">\u908a\u6846\u5b8c\u6574\uff0c\u5b57\u9ad4\u6e05\u6670\uff0c\u4eae\u5ea6\u5747\u52fb\uff1b</font>"));

        nameEdit = (EditText) findViewById(R.id.name_editor);

        submitButton = (Button) findViewById(R.id.complete_btn);

//      身份证只能输入18位
        idNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        // A name already on record is shown read-only in markedNameEdit, separate from the
        // editable nameEdit.
        if (null != markedRealName && !"".equals(markedRealName)) {
            markedNameEdit.setText(markedRealName);
            AppUtils.setEditTextEnabled(markedNameEdit, false);
        }

        if (null != idNumber && !"".equals(idNumber)) {
            idNumberEdit.setText(idNumber);
            AppUtils.setEditTextEnabled(idNumberEdit, false);
        }

        // failReason is built in onCreate only for status 2, so this branch always has text to
        // show.
        if (validateStatus == 2) {
            failReasonText.setText(failReason);
            failReasonLayout.setVisibility(View.VISIBLE);
        } else {
            failReasonLayout.setVisibility(View.GONE);
        }

        // When the ID field loses focus, hideKeyboard runs.
        idNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
    }
    /**
     * Uses the same 16 limit that submitVerification checks. The banner click is wired in
     * findViews and the notice frame click in onCreate, so this method covers only the remaining
     * views.
     */
    private void bindListeners() {
        if (inputLimiter == null) {
            inputLimiter = InputFilterHelper.getInstance();
        }
        inputLimiter.limitInput(nameEdit, 16);

        sampleNotiView.setOnClickListener(this);
        sampleNotiView2.setOnClickListener(this);

        photoImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private String failReason;

    /**
     * Saved in onSaveInstanceState. On restore it takes the saved value only while it is still 0.
     */
    private int cameraOrPhotoMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the rest of the setup is skipped.
        if (this.redirectToSplash(savedInstanceState))
            return;

        // The page layout is inflated into rootView from BaseActivity. The presenter is created
        // before the user check, so it exists in both branches.
        LayoutInflater.from(this).inflate(R.layout.activity_new_verification2, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.demo_3));
        showNoticeImage(R.drawable.msg_top_icon);
        noticeFrame.setOnClickListener(this);
        presenter = new IdCardVerificationPresenter(this, this);

        userInfo = ShopApplication.loadUserInfor();
        // With no stored user the page goes back to main tab 4 and skips view setup, so fields
        // that findViews assigns stay null.
        if(userInfo == null || "".equals(userInfo)) {
            gotoMain(4);
        } else {
            // Copies the stored validation state and marked name before findViews, which reads
            // them to lock fields and show the fail reason.
            validateStatus = userInfo.getbIsValidateIDCard();

            markedRealName = userInfo.getNcMarkedRealName();

            // Status 2 is the rejected state; only then is a fail reason built and shown in
            // findViews.
            if (validateStatus == 2)
                failReason = "失敗原因：" + userInfo.getNcIDRejectReason();

            // The photo list is created before findViews and bindListeners make the photo view
            // clickable.
            initPhotoList();

            findViews();

            bindListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("identity authentication mas", "", "");
    }

    //  保存页面状态 id，便于页面回收时保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app can run while this activity is destroyed, so the file path is saved;
        // onActivityResult needs it after recreation to find the picture.
        super.onSaveInstanceState(outState);
        outState.putInt("camera_or_photo", cameraOrPhotoMode);
        if (cameraImageFile != null) {
            outState.putString("camera_image_file", cameraImageFile.getAbsolutePath());
        }
        AppLog.logError("当前界面被回收了 VerificationTWActivity  onSaveInstanceState");
    }

//  恢复页面状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved mode is taken only while the field is still 0, so a value already set is kept.
        if (cameraOrPhotoMode == 0) {
            cameraOrPhotoMode = savedInstanceState.getInt("camera_or_photo");
        }
        String cameraPath = savedInstanceState.getString("camera_image_file");
        // A file already set is kept, and a missing key leaves the field null.
        if (cameraImageFile == null && cameraPath != null) {
            cameraImageFile = new File(cameraPath);
        }
        AppLog.logError("当前界面被重新创建了VerificationTWActivity  onRestoreInstanceState");
    }

    /**
     * Shows the presenter's message for 3000 ms, with false as the last argument.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        showTimedDialog(message, 3000, false);
    }

    /**
     * This callback, like the other region callbacks below, is left empty; this screen sends only
     * the verifyMacauIdCardV2 request.
     */
    @Override
    public void showHkIdCardVerification(VerificationModel data) {

    }

    @Override
    public void showTwChildIdCardVerification(VerificationModel data) {

    }

    @Override
    public void showOsIdCardVerification(VerificationModel data) {

    }

    /**
     * Accepts only type 5 data. The data string is parsed as JSON and its boolean "status" field
     * picks success or failure. A missing model or another type is logged as fail -1 and shown as
     * a server message. Any JSON error, including a missing key, is logged and shown as a parse
     * error.
     */
    @Override
    public void showMacauIdCardVerification(VerificationModel data) {
        if(data != null && data.getType() == 5) {
            try {
                JSONObject resJSON = new JSONObject(data.getData());
                boolean isSuccess = resJSON.getBoolean("status");
                if(isSuccess) {
                    sendEvent("identity authentication", "mas success", "");
                    // The success dialog is shown for 1000 ms and the move to main tab 4 is posted
                    // for 1100 ms, so the dialog time has passed before the page changes.
                    showTimedDialog(getResources().getString(R.string.info_do_validation_success), 1000, true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100);
                } else {
                    sendEvent("identity authentication", "mas fail", getErrCode(resJSON) +"_" +resJSON.getString("info"));

                    // The server's info text is shown only when neither the session check nor the
                    // login code check matches; if either matches, the login expired dialog is
                    // shown instead.
                    if(!handleSessionMessage(resJSON.getString("info")) && !handleLoginCode(getErrCode(resJSON))) {
                        showTimedDialog(resJSON.getString("info"), 3000, false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("identity authentication", "mas fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("identity authentication", "mas fail", "-1");
            showTimedDialog("伺服器不給力", 3000, false);
        }
    }

    @Override
    public void showTwIdCardVerification(VerificationModel data) {

    }

    @Override
    public void showIdCardCode(String message, boolean success) {
    }

    // 点击非输入框区域时收起软键盘
    public void setUpUI(final View view) {
        // Views are handled recursively. Each view that is not an EditText, ViewGroups included,
        // gets a touch listener that hides the keyboard. Returning false leaves the touch
        // unconsumed, so clicks still reach their own listeners. EditTexts are skipped, so tapping
        // an input keeps the keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(NewVerificationMalaysiaActivity.this);
                    AppUtils.hideSoftInputForView(NewVerificationMalaysiaActivity.this, view);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so nested layouts are covered as well.
            for (int i = 0; i < group.getChildCount(); i++) {
                setUpUI(group.getChildAt(i));
            }
        }
    }


    /**
     * Assigned in findViews from status_hint_title.
     */
    private TextView statusTitleText;
}
