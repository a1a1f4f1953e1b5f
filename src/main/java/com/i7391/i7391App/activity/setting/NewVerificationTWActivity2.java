/*
 * Collects three identity-document photos and a real name for Taiwan verification, then sends them
 * to IdCardVerificationPresenter as Base64 JPEG strings and reacts to the server reply. onCreate
 * reads the intent extras, which set isAdult and the extra request fields, and then builds the
 * views and listeners. Tapping a photo view stores its number in photoSlot and asks for camera and
 * storage permission through requestPermissionsWithCallback. On grant, a bottom dialog offers the
 * camera (request code 100, writing to tempPhotoFile) or the album (request code 200).
 * onActivityResult reads photoSlot to send the result to showPhoto, which records that slot's path
 * for submitVerification. The reply arrives in showTwIdCardVerification or
 * showTwChildIdCardVerification.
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
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.presenter.IdCardVerificationPresenter;
import com.i7391.i7391App.callback.VerificationView;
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
 * 台湾证件认证
 */
public class NewVerificationTWActivity2 extends BaseActivity implements VerificationView, View.OnClickListener {
    //台湾认证
    private TextView tipText;
    private ImageView firstPhoto;
    private TextView firstLabel;

    private ImageView secondPhoto;
    private TextView secondLabel;

    private ImageView thirdPhoto;
    private TextView thirdLabel;
    private TextView hintText;

    private EditText nameInput;

    private Button submitButton;

    private IdCardVerificationPresenter presenter;
    private LinearLayout contentLayout;
    private InputFilterHelper textLimiter;

    /**
     * True when the intent extra Key_isChild is 0 or missing, since the read defaults to 0. It
     * picks the labels, icons, empty-photo messages and which presenter call submitVerification
     * makes.
     */
    private boolean isAdult;
    /**
     * idNo is read from the intent in every case. year, month, day, siteId and applyReason are
     * read only when isAdult is false and otherwise stay null.
     */
    private String idNo, year, month, day, siteId, applyReason;

    //用户信息
    private UserInfor userInfo;

    /**
     * Holds one callback at a time. Each requestPermissionsWithCallback replaces it, so a
     * permission result always goes to the most recently set listener.
     */
    private SelectionListener permissionCallback;
    /**
     * Both are filled by loadSelectedImages on every permission grant. The album option is allowed
     * only when selectedImages has at least one entry.
     */
    private ImageManager imageManager = null;
    private List<PhotoItem> selectedImages = null;
    /**
     * Stays 0 until a photo view is clicked, then holds 1, 2 or 3 for the first, second or third
     * slot. A result that arrives while it is 0 matches no switch case, so it is appended to
     * photoList but neither shown nor recorded.
     */
    private int photoSlot = 0;
    /**
     * Set by createTempPhotoFile just before the camera launches, and checked for existence when
     * the camera result returns.
     */
    private File tempPhotoFile;
    /**
     * Read once, when the activity is constructed. Every camera capture is written into this
     * directory.
     */
    private String photoDir = AppStorage.appDirectory;
    /**
     * Request code for camera results. Album results use 200, and onActivityResult tells the two
     * apart by this value.
     */
    private int cameraRequestCode = 100;

    /**
     * Every camera or album result is appended here. Its current size becomes the name of the next
     * camera item, and showPhoto removes an item whose path is empty.
     */
    private List<PhotoItem2> photoList;

    /**
     * These three paths are what gets submitted. Only showPhoto sets them, and only for a
     * non-empty path; submitVerification refuses to continue while any of them is null or empty.
     */
    private String firstPhotoPath;
    private String secondPhotoPath;
    private String thirdPhotoPath;

    /**
     * 软键盘模式未设置时，将其设为隐藏
     */
    public static void resetSoftInputMode(Activity activity) {
        // SOFT_INPUT_STATE_UNSPECIFIED is itself 0, so writing it back into the attributes object
        // makes this check pass again on the next touch. Each touch therefore re-applies the
        // hidden state.
        if (activity.getWindow().getAttributes().softInputMode == 0) {//0默认并未设置窗口调整和软键盘显示模式
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }


    /**
     * Called from onCreate before any result can arrive, so onActivityResult can append to
     * photoList without a null check.
     */
    private void initPhotoList() {
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
    }

    /**
     * 加载本地图片列表，每次都获取一次
     */
    private void loadSelectedImages() {
        // Reloaded on every permission grant, so the album check in the picker dialog sees the
        // images present at that moment, not those present at launch.
        imageManager = ImageManager.getInstance(this);
        selectedImages = imageManager.getAlbumList(false);
    }

    @Override
    public void showTwIdCardVerification(VerificationModel model) {
        // A null model or a type other than 1 counts as a server failure. Type 1 belongs to this
        // callback, and showTwChildIdCardVerification uses type 2.
        if (model == null || model.getType() != 1) {
            sendEvent("identity authentication", "tw fail", "-1");
            showTimedDialog("伺服器不給力", 3000, false);
            return;
        }
        // Parses the response body as a JSON object. A missing or non-boolean "status" key, or a
        // missing "info" key on failure, throws JSONException, and the catch below handles it.
        try {
            JSONObject jsonObject = new JSONObject(model.getData());
            boolean connSuccess = jsonObject.getBoolean("status");
            if (connSuccess) {

                sendEvent("identity authentication", "tw success", "");

                showTimedDialog(getResources().getString(R.string.verification_success), 1000, true);
                // The navigation is posted 1100 ms after the 1000 ms success dialog appears, so
                // the dialog's display time has passed before gotoMain(4) runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain(4);

                    }
                }, 1100);
            } else {

                String info = jsonObject.getString("info");
                // The event label is the error code, an underscore and the server message. For
                // example, code 5 with info "x" logs "5_x".
                sendEvent("identity authentication", "tw fail", getErrCode(jsonObject) + "_" + info);
                // An expired session, found either from the message text or from the error code,
                // opens the login-expired dialog instead of showing the message. Because of ||,
                // handleLoginCode runs only when handleSessionMessage returns false.
                if (handleSessionMessage(info) || handleLoginCode(getErrCode(jsonObject))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            sendEvent("identity authentication", "tw fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    /**
     * Left empty because this screen only issues the two Taiwan requests, so a Hong Kong reply has
     * nothing to update here.
     */
    @Override
    public void showHkIdCardVerification(VerificationModel model) {

    }

    @Override
    public void showTwChildIdCardVerification(VerificationModel model) {
        // Same handling as showTwIdCardVerification, but for type 2 responses.
        if (model == null || model.getType() != 2) {
            sendEvent("identity authentication", "tw fail", "-1");
            showTimedDialog("伺服器不給力", 3000, false);
            return;
        }
        try {
            // Parsing, the success delay and session handling are the same as in the type 1
            // callback, so both reply types lead to the same dialogs and the same events.
            JSONObject jsonObject = new JSONObject(model.getData());
            boolean connSuccess = jsonObject.getBoolean("status");
            if (connSuccess) {


                sendEvent("identity authentication", "tw success", "");
                showTimedDialog(getResources().getString(R.string.verification_success), 1000, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain(4);
                    }
                }, 1100);
            } else {

                String info = jsonObject.getString("info");
                sendEvent("identity authentication", "tw fail", getErrCode(jsonObject) + "_" + info);
                if (handleSessionMessage(info) || handleLoginCode(getErrCode(jsonObject))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {

            sendEvent("identity authentication", "tw fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }

    }

    /**
     * Empty: this screen never sends the overseas request.
     */
    @Override
    public void showOsIdCardVerification(VerificationModel model) {

    }

    /**
     * Empty: this screen never sends the Macau request.
     */
    @Override
    public void showMacauIdCardVerification(VerificationModel model) {

    }

    /**
     * Empty: this screen does not use the verification-code flow.
     */
    @Override
    public void showIdCardCode(String message, boolean success) {

    }

    /**
     * Every generic API result from the presenter becomes a 3-second dialog of its message. The
     * code and tag are not examined.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        showTimedDialog(message, 3000, false);
    }

    /**
     * Collects only the permissions not yet granted. If none remain, onGranted runs at once.
     * Otherwise the system prompt opens and its answer arrives in onRequestPermissionsResult.
     * Below API 23 a non-empty list makes no request and fires no callback.
     */
    public void checkPermissions(@NonNull String[] permissions) {
        // 创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        List<String> requestPermissions = new ArrayList<String>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //权限没有授权
                requestPermissions.add(permission);
            }
        }

        // 如果没有授予该权限，就去提示用户请求
        if (requestPermissions.isEmpty()) {
            // When everything is already granted, the callback runs at once without a system
            // prompt. onGranted therefore runs on both the immediate path and the post-prompt path.
            onPermissionsGranted();
        } else {
            // Request code 1 must match the check in onRequestPermissionsResult, or the answer is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(requestPermissions.toArray(new String[ requestPermissions.size() ]), 1);
        }
    }

    /**
     * The callback is stored before checking, because checkPermissions can call onGranted
     * synchronously when everything is already granted.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        setPermissionCallback(callback);
        checkPermissions(permissions);
    }

    public void setPermissionCallback(SelectionListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * With no callback set, a grant is dropped silently. The same holds for the two denial helpers
     * below.
     */
    private void onPermissionsGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * A denial that can still be asked again goes to the listener's onDenied.
     */
    private void onPermissionsRationale(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(permissions);
        }
    }

    /**
     * A denial the user chose not to be asked about again goes to the listener's onDeniedForever.
     */
    private void onPermissionsDenied(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(permissions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the camera, the album and the system
        // settings, so one visit can log several screen views.
        sendScreenView("identity authentication tw", "", "");
    }

    private void findViews() {

        // Sets up the shared banner, then binds the photo slots. The isAdult branch decides which
        // label and placeholder icon each slot shows, and only the adult layout shows the top
        // hint.
        showBannerText(getResources().getString(R.string.taiwan_verification_tip));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_header_01);
        // setCompoundDrawables draws with the bounds already set on the drawable. Without these
        // bounds the icon would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bannerText.setCompoundDrawables(drawable, null, null, null);

        bannerText.setTextSize(12);
        bannerText.setOnClickListener(this);
        firstPhoto = (ImageView) findViewById(R.id.photo1);
        firstLabel = (TextView) findViewById(R.id.photo_label1);

        secondPhoto = (ImageView) findViewById(R.id.photo2);
        secondLabel = (TextView) findViewById(R.id.photo_label2);

        thirdPhoto = (ImageView) findViewById(R.id.photo3);
        thirdLabel = (TextView) findViewById(R.id.photo_label3);

        tipText = (TextView) findViewById(R.id.top_hint);

        hintText = (TextView) findViewById(R.id.item_photo_hint);
        hintText.setText(Html.fromHtml("拍攝時確保證件<font color=\"#ff5f4a\">邊框完整，字體清晰，亮度均勻；</font>"));

        nameInput = (EditText) findViewById(R.id.item_name_input);

        submitButton = (Button) findViewById(R.id.btIdent);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Attaches keyboard-hiding touch listeners to the whole content tree, so tapping outside
        // the name field closes the keyboard.
        setUpUI(contentLayout);

        if (isAdult) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(Html.fromHtml("健保卡、戶口名簿需<font color=\"#ff5f4a\">平放在一起拍一張照片</font>"));
            firstLabel.setText(getResources().getString(R.string.tw_auth_take_birth_photo_label));
            firstPhoto.setImageResource(R.drawable.ic_camera_01);
            secondLabel.setText(getResources().getString(R.string.tw_auth_take_id_photo_label));
            secondPhoto.setImageResource(R.drawable.ic_camera_02);
            thirdLabel.setText(getResources().getString(R.string.tw_auth_take_ad_photo_label));
            thirdPhoto.setImageResource(R.drawable.ic_camera_03);
        } else {
            firstLabel.setText(getResources().getString(R.string.tw_auth_take_photo_label));
            firstPhoto.setImageResource(R.drawable.ic_camera_04);
            secondLabel.setText(getResources().getString(R.string.tw_auth_take_back_photo_label));
            secondPhoto.setImageResource(R.drawable.ic_camera_05);
            thirdLabel.setText(getResources().getString(R.string.tw_auth_take_front_photo_label));
            thirdPhoto.setImageResource(R.drawable.ic_camera_06);
        }
    }

    private void initListeners() {

        if (textLimiter == null) {
            textLimiter = InputFilterHelper.getInstance();
        }
        // The 16-character limit matches the upper bound that submitVerification checks.
        textLimiter.limitInput(nameInput, 16);
        firstPhoto.setOnClickListener(this);
        secondPhoto.setOnClickListener(this);
        thirdPhoto.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void showPhotoChooser() {
        // All three permissions are requested together. Only a full grant reloads the local image
        // list and opens the camera-or-album dialog.
        requestPermissionsWithCallback(new String[]{ Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new SelectionListener() {
                    @Override
                    public void onGranted() {
                        loadSelectedImages();
                        showPhotoPickerDialog(firstPhoto);
                    }

                    @Override
                    public void onDeniedForever(List<String> permissions) {
                        // Only the first denied permission chooses the message. Both storage
                        // permissions share the storage message.
                        String str = "";
                        // Only the first denied permission picks the message. For example, if
                        // CAMERA and WRITE_EXTERNAL_STORAGE are both refused, only the camera
                        // message is shown.
                        if (permissions.get(0).equals(Manifest.permission.CAMERA))
                            str = getResources().getString(R.string.permission_deny_camera);
                        else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || permissions.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            str = getResources().getString(R.string.permission_deny_storage_tip_for_add_photo);
                        // The positive button sends the user to the app settings, since a
                        // permanently denied permission can only be restored there. Cancel and
                        // back just close the dialog.
                        new AlertDialog.Builder(NewVerificationTWActivity2.this)
                                .setMessage(str)
                                .setPositiveButton(getResources().getString(R.string.permission_deny_storage_gotoset_tip), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                })
                                .show();

                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        String str = "";
                        if (permissions.get(0).equals(Manifest.permission.CAMERA))
                            str = getResources().getString(R.string.permission_deny_camera);
                        else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            str = getResources().getString(R.string.permission_deny_storage_tip_for_add_photo);


                        // Same two-button dialog as the permanent-denial case, and the positive
                        // button also opens the app settings.
                        new AlertDialog.Builder(NewVerificationTWActivity2.this)
                                .setMessage(str)
                                .setPositiveButton(getResources().getString(R.string.permission_deny_storage_gotoset_tip), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                })
                                .show();
                    }
                });
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // The answer handled here comes from checkPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // An empty grantResults array, which the system returns when the request is
            // interrupted, calls no callback at all.
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays, so index i of each describes
                // the same permission.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[ i ] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[ i ]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    onPermissionsGranted();
                } else {
                    // If any denied permission no longer shows a rationale, the user chose "don't
                    // ask again". The denied path (onDeniedForever) is then used and only settings can
                    // restore the permission. Otherwise every denial can still be asked again, and
                    // the rationale path (onDenied) is used.
                    for (String permission : deniedPermissions) {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            onPermissionsDenied(deniedPermissions);
                            return;
                        }
                    }
                    onPermissionsRationale(deniedPermissions);
                }
            }
        }
    }

    /**
     * Shows a small preview and records the full-size path for later submission. The preview and
     * the submitted file are decoded separately.
     */
    private void showPhoto(PhotoItem2 item2, ImageView iv) {


        BitmapFactory.Options bfOptions = new BitmapFactory.Options();

        // Decodes at 1/8 of the width and height. For example, a 4000x3000 photo becomes 500x375,
        // which is 1/64 of the pixels, enough for a thumbnail.
        bfOptions.inSampleSize = 8;

        if (!"".equals(item2.getPath()) && item2.getPath() != null) {
            // The EXIF orientation is read from the original file, so the preview is drawn upright
            // even though decodeFile ignores EXIF.
            int angle2 = readExifRotation(item2.getPath());

            Bitmap bfBitmap = BitmapFactory.decodeFile(item2.getPath(), bfOptions);
            // If decoding fails, the view keeps its old image, yet the path below is still
            // recorded for submission.
            if (null != bfBitmap) {

                iv.setImageBitmap(rotateBitmap(angle2, bfBitmap));

            }
            // photoSlot, set by the click that opened the chooser, decides which path field
            // receives this photo.
            switch (photoSlot) {
                case 1:

                    firstPhotoPath = item2.getPath();

                    break;
                case 2:

                    secondPhotoPath = item2.getPath();

                    break;
                case 3:

                    thirdPhotoPath = item2.getPath();

                    break;
            }
        } else {
            // An empty or null path means the item just appended to photoList is unusable, so it
            // is dropped again. The item itself is removed, whatever its position in the list.
            photoList.remove(item2);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera writes into tempPhotoFile through EXTRA_OUTPUT, so the returned data intent
        // is not read. Only the file's existence proves a capture happened.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {

            if (tempPhotoFile != null && tempPhotoFile.exists()) {

                PhotoItem2 item2 = new PhotoItem2();
                // The name is the list size before appending. For example, with two items already
                // present, the new item is named "2".
                item2.setName(photoList.size() + "");
                item2.setPath(tempPhotoFile.getAbsolutePath());
                item2.setThumbnailPath(tempPhotoFile.getAbsolutePath());
                photoList.add(item2);

                switch (photoSlot) {
                    case 1:

                        showPhoto(item2, firstPhoto);
                        // Hiding the label lets the preview fill the slot, and the same happens
                        // for the other two slots.
                        firstLabel.setVisibility(View.GONE);
                        break;
                    case 2:

                        showPhoto(item2, secondPhoto);
                        secondLabel.setVisibility(View.GONE);
                        break;
                    case 3:

                        showPhoto(item2, thirdPhoto);
                        thirdLabel.setVisibility(View.GONE);
                        break;
                }
            }
        }

        AppLog.logError("相册");
        // Album results arrive under "EXTRA_IMAGE_LIST_SELECT". Only the first entry is used,
        // which matches the limit of 1 passed to PickPhotoActivity.
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            List<PhotoItem2> fileList = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (fileList != null && fileList.size() > 0) {

                photoList.add(fileList.get(0));
                switch (photoSlot) {
                    case 1:

                        showPhoto(fileList.get(0), firstPhoto);
                        firstLabel.setVisibility(View.GONE);
                        break;
                    case 2:

                        showPhoto(fileList.get(0), secondPhoto);
                        secondLabel.setVisibility(View.GONE);
                        break;
                    case 3:

                        showPhoto(fileList.get(0), thirdPhoto);
                        thirdLabel.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    private void showPhotoPickerDialog(final View boundView) {
        if (isFinishing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_take_photo, null);
        final TextView TVOpenCamera = (TextView) contentView.findViewById(R.id.tvOpenCamera);
        final TextView TVOpenAlbum = (TextView) contentView.findViewById(R.id.tvOpenAlbum);
        final Button CancelButton = (Button) contentView.findViewById(R.id.btCancel);

        // A bottom-anchored dialog with Camera, Album and Cancel. Tapping outside it or pressing
        // back also closes it.
        final Dialog photoDialog = new Dialog(this, R.style.BottomDialogTheme);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        photoDialog.setContentView(contentView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        photoDialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog takes five sixths of the screen width. For example, 1080 px gives 1080 - 180
        // = 900 px. The attributes are set after show(), once the dialog's window exists.
        int width = dm.widthPixels;
        Window dialogWindow = photoDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.dimAmount = 0.8f;
        params.width = width - width / 6;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        photoDialog.getWindow().setAttributes(params);

        TVOpenAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fast clicks are ignored here, just as in every other handler in this dialog.
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The album opens only if the local image list has at least one photo. Otherwise a
                // toast appears and the dialog stays open.
                if (null != selectedImages && selectedImages.size() >= 1) {
                    Intent intent = new Intent(NewVerificationTWActivity2.this, PickPhotoActivity.class);
                    intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                    startActivityForResult(intent, 200);
                    if (!isFinishing() && photoDialog != null) {
                        photoDialog.dismiss();
                    }
                } else {
                    Toast.makeText(NewVerificationTWActivity2.this, getResources().getString(R.string.select_at_least_one_photo), Toast.LENGTH_LONG).show();
                }
            }
        });

        TVOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isFastClick()) {
                    return;
                }

                // The dialog closes first, so it is gone whether or not the camera manages to
                // start.
                if (!isFinishing() && photoDialog != null) {
                    photoDialog.dismiss();
                }

                if (BaseActivity.isCameraAvailable()) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        try {
                            // The target file must exist before its URI is built. The ".provider"
                            // authority must match a FileProvider declared with that name, or
                            // getUriForFile throws.
                            createTempPhotoFile();
                            Intent takePictureFromCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri outUri = FileProvider.getUriForFile(
                                    NewVerificationTWActivity2.this,
                                    getApplicationContext().getPackageName() + ".provider",
                                    tempPhotoFile);
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureFromCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            // With no app able to handle ACTION_IMAGE_CAPTURE, a message is shown
                            // and the camera is not launched.
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.error_open_camera_more_error), 2000, false);
                                return;
                            }

                            // Each app that can handle the capture intent gets write access to the
                            // content URI, so whichever camera app opens can save into
                            // tempPhotoFile.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, outUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                            startActivityForResult(takePictureFromCameraIntent, cameraRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.error_open_camera_more_error), 2000, false);
                            e.printStackTrace();
                        }
                    } else {
                        showTimedDialog(getResources().getString(R.string.error_open_camera_tip), 2000, false);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.permission_deny_camera));
                }
            }
        });

        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing() && photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });

    }

    /**
     * Decodes the full-size file, shrinks it with ImageUtils and saves it as a new JPEG. Any
     * exception returns null.
     */
    private File compressPhotoFile(String originPath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(originPath);
            return ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(bitmap, this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "" whenever decoding, compressing or encoding fails. The caller then stops before
     * submitting.
     */
    private String encodeImageBase64(String originPath) {
        Bitmap bitmap;
        String partPicBase64 = "";
        try {
            // A null from compressPhotoFile makes getAbsolutePath throw. The catch below turns
            // that into "", just as it does for decoding failures and OutOfMemoryError.
            bitmap = BitmapFactory.decodeFile(compressPhotoFile(originPath).getAbsolutePath());
            partPicBase64 = bitmapToBase64(bitmap);
            if (partPicBase64 == null || "".equals(partPicBase64)) {
                partPicBase64 = "";
            }
        } catch (Exception | OutOfMemoryError e) {

            partPicBase64 = "";
        }

        return partPicBase64;
    }

    /**
     * Creates an empty file named with the current millisecond time, for example
     * 1700000000000.jpg. The directory is created first if needed.
     */
    private void createTempPhotoFile() {
        File destDir = new File(photoDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        tempPhotoFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
        // Deleting first ensures the createNewFile below starts from an empty file. On IOException
        // a dialog is shown, but tempPhotoFile still points at the intended path.
        tempPhotoFile.delete();

        if (!tempPhotoFile.exists()) {
            try {
                tempPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.open_ec_function_error), 2000, false);
            }
        }
    }

    /**
     * Turns the EXIF orientation tag into degrees. Only the three pure rotations map to 90, 180 or
     * 270. Flips, a missing tag and unreadable files all give 0.
     */
    private static int readExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Always creates a new bitmap, even for angle 0. Rotating a 500x375 preview by 90 degrees
     * gives 375x500, since createBitmap applies the matrix to the whole source.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return resizedBitmap;
    }

    /**
     * Validation runs in a fixed order: first, second and third photo, then the name, then image
     * encoding, then the network. It stops at the first failure and shows a message chosen by
     * isAdult.
     */
    private void submitVerification() {

        if (firstPhotoPath == null || "".equals(firstPhotoPath)) {
            if (isAdult) {
                showTimedDialog(getResources().getString(R.string.upload_empty_adults_bir_photo_error), 2000, false);
            } else {
                showTimedDialog(getResources().getString(R.string.upload_empty_minor_bir_photo_error), 2000, false);
            }
            return;
        }
        if (secondPhotoPath == null || "".equals(secondPhotoPath)) {
            if (isAdult) {
                showTimedDialog(getResources().getString(R.string.upload_empty_adults_people_photo_error), 2000, false);
            } else {
                showTimedDialog(getResources().getString(R.string.upload_empty_minor_people_photo_error), 2000, false);
            }
            return;
        }
        if (thirdPhotoPath == null || "".equals(thirdPhotoPath)) {
            if (isAdult) {
                showTimedDialog(getResources().getString(R.string.upload_empty_adults_ad_photo_error), 2000, false);
            } else {
                showTimedDialog(getResources().getString(R.string.upload_empty_minor_ad_photo_error), 2000, false);
            }
            return;
        }

        String name = nameInput.getText().toString();
        if (name == null || "".equals(name)) {
            showTimedDialog(getResources().getString(R.string.tw_auth_take_name_empty_error), 2000, false);
            return;
        }
        // Once the empty check above has passed, only the 16-character upper bound can fail here.
        // The input filter applies the same limit while typing.
        if (name.length() < 1 || name.length() > 16) {
            showTimedDialog(getResources().getString(R.string.tw_auth_take_name_error), 2000, false);
            return;
        }
        // Each photo is decoded and compressed in full from its original file, not taken from the
        // 1/8 preview. Any "" result stops the submission.
        String photo1 = encodeImageBase64(firstPhotoPath);
        String photo2 = encodeImageBase64(secondPhotoPath);
        String photo3 = encodeImageBase64(thirdPhotoPath);
        if ("".equals(photo1) || "".equals(photo2) || "".equals(photo3)) {
            showTimedDialog("圖片處理失敗，請重新選擇照片", 2000, false);
            return;
        }

        //先判断网络
        if (checkNetworkAvailable()) {
            // isAdult picks the presenter call. The first sends only the name, idNo and three
            // photos. The second also sends the birth date parts, siteId and applyReason read in
            // onCreate.
            if (isAdult) {
                presenter.verifyTwChildIdCardWithImg(name, idNo, photo1, photo2, photo3);
            } else {
                presenter.verifyTwIdCardWithImg(name, year, month, day, siteId, photo1, photo2, photo3, applyReason, idNo);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Every case first drops fast repeated clicks through AppUtils.isFastClick.
        switch (v.getId()) {
            case R.id.banner_text:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }

                // When this is the only activity in the stack, going to the main screen avoids
                // finishing into an empty task. Otherwise the screen just closes.
                if (ActivityStack.isSingleActivity()) {
                    gotoMain(4);
                } else {

                    NewVerificationTWActivity2.this.finish();
                }

                break;

            case R.id.notice_frame:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Opens the customer-service web page only when the network check passes and the
                // activity is not finishing.
                if (checkNetworkAvailable()) {
                    if (!NewVerificationTWActivity2.this.isFinishing()) {
                        Intent intent = new Intent(this, CustomerServiceActivity.class);
                        intent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_CID&arg=YOUR_ARG&u_cust_id=11111&u_cust_name=11111");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btIdent:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }

                submitVerification();
                break;
            case R.id.ivNameTip:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Warns that a name differing from the ID card blocks withdrawals, and tells the
                // user to contact customer service.
                showErrorDialog("如果您填寫的姓名與身份證不符，將無法進行提款，請聯絡客服申訴修改");
                break;

            case R.id.photo1:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }

                // photoSlot must be set before the chooser opens, because the camera or album
                // result is routed by its value when it returns.
                photoSlot = 1;
                showPhotoChooser();
                break;
            case R.id.photo2:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }

                photoSlot = 2;
                showPhotoChooser();
                break;
            case R.id.photo3:
                // 快速点击过滤
                if (AppUtils.isFastClick()) {
                    return;
                }

                photoSlot = 3;
                showPhotoChooser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, setup stops before any view is inflated, so none of
        // the view fields are bound.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // The screen's layout is inflated into the rootView container provided by BaseActivity.
        LayoutInflater.from(this).inflate(R.layout.activity_new_verification_tw2, rootView, true);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.new_verification_tw_title));
        showNoticeImage(R.drawable.newicon_head);
        noticeFrame.setOnClickListener(this);

        presenter = new IdCardVerificationPresenter(this, this);
        userInfo = ShopApplication.loadUserInfor();
        // Without saved user info, the screen sends the user to the main screen instead of
        // building the form.
        if (userInfo != null && !"".equals(userInfo)) {

            //页面数据
            isAdult = getIntent().getIntExtra("Key_isChild", 0) == 0;

            getIntent().getStringExtra("Key_ncMarkedRealName");
            idNo = getIntent().getStringExtra("Key_idno");
            if (!isAdult) {
                year = getIntent().getStringExtra("Key_year");
                month = getIntent().getStringExtra("Key_month");
                day = getIntent().getStringExtra("Key_day");
                siteId = getIntent().getStringExtra("Key_siteid");
                applyReason = getIntent().getStringExtra("Key_applyreason");

            }
            // photoList must exist before any result arrives, and findViews must bind the views
            // before initListeners attaches to them.
            initPhotoList();
            findViews();
            initListeners();
        } else {
            gotoMain(4);
        }

    }

    @Override
    protected void onDestroy() {
        // Empties the album list loaded by loadSelectedImages when the screen is destroyed.
        if (selectedImages != null) {
            selectedImages.clear();
        }
        super.onDestroy();
    }

    /**
     * Compresses at JPEG quality 40. Base64.DEFAULT inserts line breaks in the output, and these
     * stay in the string sent to the presenter.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Walks the view tree depth first, giving every view except EditText a touch listener that
     * hides the keyboard. It covers only the views present when it runs from findViews, and it
     * replaces any touch listener those views already had.
     */
    public void setUpUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //隐藏软键盘
                    resetSoftInputMode(NewVerificationTWActivity2.this);

                    AppUtils.hideSoftInputForView(NewVerificationTWActivity2.this, view);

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
