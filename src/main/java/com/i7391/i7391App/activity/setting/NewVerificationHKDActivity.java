/*
 * Runs an identity-verification form that collects an ID number, a name and one photo, then sends
 * them through the presenter's Hong Kong ID call. Tapping the preview image starts a chain of
 * steps: a permission request with a stored callback, then a chooser dialog, then a camera capture
 * (request code 100) or an album pick (200). Both capture and pick end in onActivityResult, which
 * calls showImage; showImage sets picturePath, and submitForm later compresses and Base64-encodes
 * that file. The presenter reports back through showHkIdCardVerification, which either returns to
 * the main screen or shows the server's message. cameraFile is kept across instance-state save and
 * restore, so a capture result can still be read after the activity is recreated.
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
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.callback.VerificationView;
import com.i7391.i7391App.presenter.IdCardVerificationPresenter;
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
 * Acts as the presenter's VerificationView. Of the callbacks, only the Hong Kong result and
 * onApiResult show anything to the user.
 */
public class NewVerificationHKDActivity extends BaseActivity implements View.OnClickListener, VerificationView {

    private IdCardVerificationPresenter presenter;
    private TextView failReasonView;
    private LinearLayout failReasonLayout, rootLayout;
    private TextView nameTipView, hintText, hintHtmlText, reasonView;
    private EditText realNameInput, idNumberInput, nameInput;
    private Button submitButton;
    private String markedIdCard, markedRealName, failReason;
    private ImageView frontPhotoView, backPhotoView, photoPreview;
    /**
     * Stays -1 until onCreate copies it from the stored user info. findViews checks it for the
     * value 2, which is the only status that shows the rejection panel.
     */
    private int validateStatus = -1;
    private UserInfor userInfo;

    /**
     * Written only by showImage and read only by submitForm. While it is null or empty, submitting
     * stops with the missing-photo message.
     */
    private String picturePath;
    //摄像头拍照路径
    private File cameraFile;
    private int cameraOrPhoto;
    /**
     * Collects every photo taken or picked, in order. Camera items are named by the list size just
     * before they are added, so the first capture is named "0" and the third is named "2".
     */
    private List<PhotoItem2> imageList;
    private ImageManager imageHelper = null;
    /**
     * Loaded only after the permissions are granted. The album button needs at least one entry
     * here before it opens the picker.
     */
    private List<PhotoItem> selectedImages = null;
    private String photoDir = AppStorage.appDirectory;
    /**
     * onActivityResult matches this code for camera captures. Album picks use the literal 200.
     */
    private int cameraRequestCode = 100;
    private InputFilterHelper inputFilter;


    /**
     * Checks the fields in a fixed order: ID number, photo path, photo encoding, name presence,
     * then name length. The first failure shows a 2-second dialog and returns, so the request goes
     * out only when every check passes and the network check also passes.
     */
    private void submitForm() {
        hideKeyboard();

        // The ID is trimmed, so an ID made only of spaces counts as empty. The name read further
        // down is not trimmed, so its spaces count toward the length limit.
        String id = idNumberInput.getText().toString().trim();
        if (id == null || "".equals(id)) {
            showTimedDialog(getResources().getString(R.string.verify_id_empty), 2000, false);
            return;
        }

        if (picturePath == null || "".equals(picturePath)) {
            showTimedDialog(getResources().getString(R.string.verify_photo_empty), 2000, false);
            return;
        }

        // The photo is compressed and encoded before the name is checked, so a missing name still
        // costs one compression. If encoding fails, this yields an empty string and the submit
        // stops.
        String imageStr = encodeImageBase64(picturePath);
        if ("".equals(imageStr)) {
            showTimedDialog(getResources().getString(R.string.verify_photo_empty), 2000, false);
            return;
        }

        String name = nameInput.getText().toString();
        if (name == null || "".equals(name)) {
            showTimedDialog(getResources().getString(R.string.verify_name_empty), 2000, false);
            return;
        }

        // Allows 1 to 16 characters. The empty check above already rejects length 0, so only the
        // upper bound can fail here; a 17-character name, for example, gets the length message.
        // initListeners caps typing at the same 16.
        if (name.length() < 1 || name.length() > 16) {
            showTimedDialog(getResources().getString(R.string.verify_name_length), 2000, false);
            return;
        }

        if (checkNetworkAvailable()) {
            presenter.verifyHkIdCardV2(imageStr, name, id);
        }
    }

    /**
     * Acts only while the window's soft input mode is 0. It sets the hidden state and then writes
     * 0 back into the attributes object, so the same condition still holds on every later call.
     */
    public static void fixSoftInputMode(Activity activity) {
        if (activity.getWindow().getAttributes().softInputMode == 0) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
            activity.getWindow().getAttributes().softInputMode = 0;
        }
    }

    /**
     * Creates the list once. onActivityResult adds to it without a null check, so onCreate must
     * run this before any result can arrive.
     */
    private void initImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
    }

    /**
     * Called only from the permission-granted callback, so the album is read while the storage
     * permissions are held. Its result decides whether the album button opens the picker or shows
     * the no-photo toast.
     */
    private void initImageHelper() {
        imageHelper = ImageManager.getInstance(this);
        selectedImages = imageHelper.getAlbumList(false);
    }

    /**
     * Sets up the help banner, the keyboard-hiding touch handlers, the HTML hint, the prefilled
     * name and ID fields, and the rejection panel. It must run before initListeners, which uses
     * the views found here.
     */
    private void findViews() {
        showBannerText(getResources().getString(R.string.verify_hk_help));
        Drawable img = ContextCompat.getDrawable(this, R.drawable.ic_question_small);
        // setCompoundDrawables draws the drawable with the bounds it is given, so without these
        // bounds the question icon would have zero size and stay invisible.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        bannerText.setCompoundDrawables(img, null, null, null);
        bannerText.setTextSize(12);
        bannerText.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.ll_form_root);
        // Walks the whole form tree, so a touch on any non-text view hides the soft keyboard.
        setUpUI(rootLayout);
        failReasonView = (TextView) findViewById(R.id.tv_fail_reason);
        failReasonLayout = (LinearLayout) findViewById(R.id.ll_fail_reason);
        nameTipView = (TextView) findViewById(R.id.tv_name_tip);
        
        frontPhotoView = (ImageView) findViewById(R.id.iv_id_card_front);
        idNumberInput = (EditText) findViewById(R.id.et_id_number);
        realNameInput = (EditText) findViewById(R.id.et_hk_real_name);
        hintText = (TextView) findViewById(R.id.tv_hint);

        backPhotoView = (ImageView) findViewById(R.id.iv_id_card_back);
        photoPreview = (ImageView) findViewById(R.id.iv_photo_preview);
        hintHtmlText = (TextView) findViewById(R.id.tv_hint_html);
        reasonView = (TextView) findViewById(R.id.tv_reason);


        String txt = "拍攝時確保證件<font color=\"#ff5f4a\">邊框完整，字體清晰，亮度均勻；</font>";
        // Html.fromHtml turns the font tag into a colored span, so only the text inside the tag
        // shows in the tag's color.
        hintHtmlText.setText(Html.fromHtml(txt));

        nameInput = (EditText) findViewById(R.id.et_name);
       
        submitButton = (Button) findViewById(R.id.btn_submit_form);
        // A stored real name is copied into the field, and the field is locked so the user cannot
        // change it.
        if (markedRealName != null && !"".equals(markedRealName)) {
            realNameInput.setText(markedRealName);
            AppUtils.setEditTextEnabled(realNameInput, false);
        }
        if (markedIdCard != null && !"".equals(markedIdCard)) {
            idNumberInput.setText(markedIdCard);
            AppUtils.setEditTextEnabled(idNumberInput, false);
        }
        idNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
        // Only status 2 shows the panel, and the text is the reason onCreate built. Every other
        // status hides the panel.
        if (validateStatus == 2) {
            failReasonView.setText(failReason);
            failReasonLayout.setVisibility(View.VISIBLE);
        } else {
            failReasonLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after findViews, because every view used here is looked up there.
     */
    private void initListeners() {
        if (inputFilter == null) {
            inputFilter = InputFilterHelper.getInstance();
        }
        // Caps the name field at 16 characters, matching the upper bound that submitForm checks.
        inputFilter.limitInput(nameInput, 16);
        photoPreview.setOnClickListener(this);
        frontPhotoView.setOnClickListener(this);
        backPhotoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Shows a picked or captured photo as an upright, downsampled preview and records its path for
     * submission.
     */
    private void showImage(PhotoItem2 item, ImageView view) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // A sample size of 8 decodes one pixel in eight along each side. A 4000x3000 photo becomes
        // 500x375 (64 times fewer pixels), which is small enough for a preview. The full-size file
        // is read again at submit time.
        options.inSampleSize = 8;

        // An item with no path is dropped from the list and picturePath is left as it was, so any
        // earlier selection still counts.
        if (item.getPath() == null || "".equals(item.getPath())) {
            imageList.remove(item);
            return;
        }

        // BitmapFactory ignores the EXIF orientation, so the angle is read from the file and
        // applied after decoding.
        int angle = readExifRotation(item.getPath());

        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        if (bitmap != null) {
            view.setImageBitmap(rotateBitmap(angle, bitmap));
        }
        // The path is recorded even when decoding returned null, so submitForm can still try the
        // same file.
        picturePath = item.getPath();
    }

    /**
     * Chains compressImage, a fresh decode of the compressed file, and bitmapToBase64. Any
     * exception along the way, including one caused by a null file from compressImage, ends in the
     * catch and returns the empty string that submitForm checks for.
     */
    private String encodeImageBase64(String filepath) {
        try {

            File compressedFile = compressImage(filepath);
            Bitmap bitmap = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
            String base64 = bitmapToBase64(bitmap);
            if (base64 != null && !"".equals(base64)) {
                return base64;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Holds the most recent callback passed to setPermissionCallback. Results for request code 1
     * go to whichever callback is stored at that time.
     */
    private SelectionListener permissionCallback;


    /**
     * 权限校验通过时调用
     */
    private void onPermissionsGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * 权限校验失败但可再次请求时调用
     *
     * @param deniedList 被拒绝的权限列表
     */
    private void notifyPermissionDenied(List<String> deniedList) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedList);
        }
    }

    /**
     * 权限校验失败且不可再请求时调用
     *
     * @param permanentlyDeniedList 永久拒绝的权限列表
     */
    private void notifyPermissionPermanentlyDenied(List<String> permanentlyDeniedList) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(permanentlyDeniedList);
        }
    }

    /**
     * Decodes the full-size image, shrinks it with compressBitmap and saves it as a JPEG file. Any
     * exception returns null.
     */
    private File compressImage(String path) {
        try {
            return ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(BitmapFactory.decodeFile(path), this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Makes the photo directory if needed and creates an empty file named after the current time
     * in milliseconds with a .jpg suffix. FileProvider then needs that file for the capture URI.
     * If creating the file fails, a dialog is shown but cameraFile still points at the path.
     */
    private void createCameraFile() {
        File file = new File(photoDir);
        if (!file.exists()) file.mkdirs();
        cameraFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
        cameraFile.delete();
        if (!cameraFile.exists()) {
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
            }
        }
    }

    /**
     * Maps the EXIF orientation to a clockwise angle. Only the three plain rotations give 90, 180
     * or 270; a missing tag, the normal or mirrored orientations, and an unreadable file all give
     * 0.
     */
    private static int readExifRotation(String cameraPath) {
        ExifInterface exif = null;
        int rotation = 0;
        int orientation;
        try {
            exif = new ExifInterface(cameraPath);
            // 读取图片中相机方向信息
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns a new bitmap rotated by the given angle, with filtering on. At 90 or 270 degrees the
     * width and height swap, so a 500x375 preview becomes 375x500.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // rotate image
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logDebug("angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Builds a bottom-aligned chooser with camera, album and cancel actions. Each button ignores
     * fast repeat taps.
     */
    private void showPhotoDialog(View v) {
        if (isFinishing()) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_login_choose_photo, null);
        TextView camera = (TextView) view.findViewById(R.id.btn_choose_photo_camera);
        TextView gallery = (TextView) view.findViewById(R.id.btn_choose_photo_album);
        Button cancel = (Button) view.findViewById(R.id.btn_choose_photo_cancel);

        final Dialog photoDialog = new Dialog(this, R.style.ChoosePhotoDialog);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(view);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        photoDialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        // The dialog takes five-sixths of the screen width; a 1080-pixel screen gives 1080 - 180 =
        // 900 pixels. The height wraps its content and the background is dimmed at 0.8.
        lp.width = screenWidth - screenWidth / 6;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        photoDialog.getWindow().setAttributes(lp);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Opens the picker with a limit of one image, and only when the album list has at
                // least one photo. Otherwise a long toast is shown and the dialog stays open.
                if (selectedImages != null && selectedImages.size() >= 1) {
                    Intent intent2 = new Intent(NewVerificationHKDActivity.this, PickPhotoActivity.class);
                    intent2.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                    startActivityForResult(intent2, 200);
                    if (!isFinishing() && photoDialog != null) photoDialog.dismiss();
                } else {
                    Toast.makeText(NewVerificationHKDActivity.this, NewVerificationHKDActivity.this.getResources().getString(R.string.album_no_photo),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Dismissing first means the chooser is closed on every later path, including the
                // error paths.
                if (!isFinishing() && photoDialog != null) photoDialog.dismiss();

                if (!BaseActivity.isCameraAvailable()) {
                    showErrorDialog(getResources().getString(R.string.permission_camera_denied));
                    return;
                }

                // The capture file is created, and the camera started, only while external storage
                // is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        createCameraFile();

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // The authority is the package name plus ".provider"; a content URI is
                        // used instead of a file path for the capture target.
                        Uri data = FileProvider.getUriForFile(NewVerificationHKDActivity.this, getApplicationContext().getPackageName() + ".provider", cameraFile);
                        // If no app can handle the capture intent, a message is shown and no
                        // activity is started. Otherwise each matching app gets write access to
                        // the URI, so whichever one the user picks can save into cameraFile.
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() == 0) {
                            showTimedDialog(getResources().getString(R.string.camera_not_available), 2000, false);
                            return;
                        }
                        for (ResolveInfo resolveInfo : list) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, data, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        // With EXTRA_OUTPUT the camera writes the full image into cameraFile.
                        // onActivityResult reads that file rather than the returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, data);
                        startActivityForResult(intent, cameraRequestCode);
                    } catch (ActivityNotFoundException e) {
                        showTimedDialog(getResources().getString(R.string.camera_not_available), 2000,false);
                        e.printStackTrace();
                    }
                } else {
                    showTimedDialog(getResources().getString(R.string.sdcard_not_available),2000, false);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing() && photoDialog != null) photoDialog.dismiss();
            }
        });
    }

    /**
     * Handles only request code 1, and ignores an empty result array. Denied permissions are
     * collected, then sent to the "forever" callback if any one of them has no rationale to show,
     * or to the plain denied callback otherwise. Example: CAMERA granted, and both storage
     * permissions denied with rationale available, gives onDenied with those two storage
     * permissions.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    onPermissionsGranted();
                } else {
                    for (String permission : deniedPermissions) {
                        // Returns false once the user has chosen not to be asked again. One such
                        // permission is enough to report the whole denied list as permanent.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            notifyPermissionPermanentlyDenied(deniedPermissions);
                            return;
                        }
                    }
                    notifyPermissionDenied(deniedPermissions);
                }
            }
        }
    }

    /**
     * Requests only the permissions not yet held. If all are already granted, the callback fires
     * at once and no system dialog appears.
     */
    public void checkAndRequestPermissions(@NonNull String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (permissionsToRequest.isEmpty()) {
            // 全部权限已授予
            onPermissionsGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 请求授权
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    1);
        }
    }

    /**
     * The callback is stored before the check, so an immediate grant inside
     * checkAndRequestPermissions reaches it.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        setPermissionCallback(callback);
        checkAndRequestPermissions(permissions);
    }

    /**
     * 设置权限校验回调监听器
     */
    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    /**
     * The two branches use different request codes, so at most one runs for each result. Cancelled
     * captures and cancelled picks fall through without changing the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // The file exists from the moment it is created, so this guards against a lost or
            // missing reference. After the activity is recreated, the reference comes from
            // onRestoreInstanceState.
            if (cameraFile != null && cameraFile.exists()) {
                PhotoItem2 item = new PhotoItem2();
                item.setName("" + imageList.size());
                item.setPath(cameraFile.getAbsolutePath());
                item.setThumbnailPath(cameraFile.getAbsolutePath());
                imageList.add(item);
                showImage(item, photoPreview);
            }
        }
        
        AppLog.logDebug("相册");
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns a serializable list. Only its first item is used, which fits the
            // limit of one image set when it was started.
            List<PhotoItem2> items = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (items != null && items.size() > 0) {
                imageList.add(items.get(0));
                showImage(items.get(0), photoPreview);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch first ignores fast repeat taps, so double taps do not open two dialogs or
        // send two requests.
        switch (v.getId()) {
            case R.id.iv_id_card_front:
                if (AppUtils.isFastClick()) {
                    return;
                }
                showErrorDialog(getResources().getString(R.string.verify_hk_front_tip));
                break;
            case R.id.iv_id_card_back:
                if (AppUtils.isFastClick()) {
                    return;
                }
                showErrorDialog(getResources().getString(R.string.verify_hk_back_tip));
                break;
            case R.id.iv_photo_preview:
                if (AppUtils.isFastClick()) {
                    return;
                }
                hideKeyboard();
                // Camera and both storage permissions are requested together. Only when all are
                // held are the album list loaded and the chooser shown.
                requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new SelectionListener() {
                    @Override
                    public void onGranted() {
                        initImageHelper();
                        showPhotoDialog(photoPreview);
                    }

                    @Override
                    public void onDeniedForever(List<String> list) {
                        String msg = "";
                        // The message depends only on the first denied permission. Both storage
                        // permissions share the album message.
                        if (list.get(0).equals(Manifest.permission.CAMERA)) {
                            msg = getResources().getString(R.string.permission_camera_denied);
                        } else if (list.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || list.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            msg = getResources().getString(R.string.permission_storage_denied);
                        }
                        new AlertDialog.Builder(NewVerificationHKDActivity.this)
                                .setMessage(msg)
                                .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        // As in the forever case, the message depends on the first denied
                        // permission. Both dialogs offer a button that opens the app settings
                        // screen.
                        String msg = "";
                        if (list.get(0).equals(Manifest.permission.CAMERA)) {
                            msg = getResources().getString(R.string.permission_camera_denied);
                        } else if (list.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            msg = getResources().getString(R.string.permission_storage_denied);
                        }
                        new AlertDialog.Builder(NewVerificationHKDActivity.this)
                                .setMessage(msg)
                                .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                })
                                .show();
                    }
                });
                break;

            // The header back button hides the keyboard. It goes to the main screen when this is
            // the only activity on the stack, and otherwise just finishes.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                fixSoftInputMode(this);
                AppUtils.hideSoftInputForView(this,v);
                if (ActivityStack.isSingleActivity()) {
                    gotoMain(4);
                } else {
                    finish();
                }
                break;

            case R.id.btn_submit_form:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitForm();
                break;
            // Opens the customer-service page only when the network check passes and the activity
            // is not finishing.
            case R.id.banner_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable() && !isFinishing()) {
                    Intent serviceIntent = new Intent(this, CustomerServiceActivity.class);
                    serviceIntent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_CID&arg=YOUR_ARG&u_cust_id=11111&u_cust_name=11111");
                    startActivity(serviceIntent);
                }
                break;
        }
    }

    /**
     * Returns early if redirectToSplash handles the start. Otherwise it inflates the form, sets up
     * the header and presenter, and loads the stored user. Without a user it goes to the main
     * screen and skips the view setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_authentication_hkd_new, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.verify_hk_title));
        showNoticeImage(R.drawable.ic_header_back);
        noticeFrame.setOnClickListener(this);

        presenter = new IdCardVerificationPresenter(this, this);
        userInfo = ShopApplication.loadUserInfor();

        if (userInfo != null && !"".equals(userInfo)) {
            validateStatus = userInfo.getbIsValidateIDCard();
            markedRealName = userInfo.getNcMarkedRealName();
            // A validate status of 2 is the only case that builds a fail reason, and findViews
            // shows the reason panel only in that case.
            if (validateStatus == 2) {
                failReason = "失敗原因：" + userInfo.getNcIDRejectReason();
            }
            // This order is required: the list must exist before any result arrives, and
            // initListeners uses the views that findViews looks up.
            initImageList();
            findViews();
            initListeners();
        } else {
            gotoMain(4);
        }
    }


    /**
     * Clears the album list loaded by initImageHelper.
     */
    @Override
    protected void onDestroy() {
        if (selectedImages != null)
            selectedImages.clear();
        super.onDestroy();
    }

    /**
     * Restores the capture path only when cameraFile is still null. This lets a camera result that
     * arrives after the activity was recreated find its file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (cameraOrPhoto == 0) {
            cameraOrPhoto = savedInstanceState.getInt("camera_or_photo");
        }
        String savedCameraPath = savedInstanceState.getString("camera_file_path");
        if (cameraFile == null && savedCameraPath != null) {
            cameraFile = new File(savedCameraPath);
        }
        AppLog.logDebug("当前界面被重新创建了VerificationTWActivity  onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("identity authentication hk", "", "");

    }

    /**
     * Saves the capture path so it survives the activity being recreated while the camera app is
     * open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("camera_or_photo", cameraOrPhoto);
        if (cameraFile != null) {
            outState.putString("camera_file_path", cameraFile.getAbsolutePath());
        }
        AppLog.logDebug("当前界面被回收了 VerificationTWActivity  onSaveInstanceState");
    }

    /**
     * Encodes the bitmap as a JPEG at quality 40. Base64.DEFAULT wraps the output with line breaks
     * every 76 characters.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Recursively gives every view except EditText a touch listener that hides the keyboard. The
     * listener returns false, so the touch still reaches the view's own click handling.
     */
    public void setUpUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(NewVerificationHKDActivity.this);
                    
                    AppUtils.hideSoftInputForView(NewVerificationHKDActivity.this,view);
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

    /**
     * Acts only on a model of type 3, whose data must be a JSON object with a boolean "status". On
     * success it shows a 1-second dialog and goes to the main screen after 1100 ms, so navigation
     * follows the dialog. On failure, a session or login error shows the login-expired dialog, and
     * any other error shows the server's "info" text for 3 seconds.
     */
    @Override
    public void showHkIdCardVerification(VerificationModel model) {
        if (model != null && model.getType() == 3) {
            try {
                JSONObject result = new JSONObject(model.getData());
                boolean status = result.getBoolean("status");
                if (status) {
                    sendEvent("identity authentication", "hk success", "");
                    
                    showTimedDialog(getResources().getString(R.string.verify_submit_success), 1000,true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {                            
                            gotoMain(4);
                        }
                    }, 1100);
                } else {
                    // The event label joins the error code and the message with an underscore.
                    sendEvent("identity authentication", "hk fail", getErrCode(result) + "_" + result.getString("info"));

                    if (!handleSessionMessage(result.getString("info")) && !handleLoginCode(getErrCode(result))) {
                        showTimedDialog(result.getString("info"), 3000, false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("identity authentication", "hk fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("identity authentication", "hk fail", "-1");
            showTimedDialog("伺服器不給力", 3000, false);
        }
    }

    @Override
    public void showTwChildIdCardVerification(VerificationModel model) {

    }

    @Override
    public void showOsIdCardVerification(VerificationModel model) {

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
     * Shows any message the presenter reports for 3 seconds, whatever the code or tag.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        showTimedDialog(message, 3000, false);
    }

    private void hideKeyboard() {
    }
}
