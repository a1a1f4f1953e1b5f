/*
 * Collects an ID number, a name and three ID photos (front, back and one held in hand) and submits
 * them through IdCardVerificationPresenter.verifyOsIdCardV2. The result comes back in
 * showOsIdCardVerification. Tapping a photo slot sets photoType, asks for camera and storage
 * permissions, and opens a bottom picker dialog. The picker starts either the camera (request 100)
 * or PickPhotoActivity (request 200). onActivityResult passes the chosen file to showPhoto, which
 * previews it and stores its path in the slot that photoType names. submitVerification checks
 * those three paths, then downscales, JPEG-compresses and Base64-encodes each file before calling
 * the presenter. The activity keeps its own permission callback, which onRequestPermissionsResult
 * resolves.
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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.util.ImageUtils;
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
 * Acts as its own click listener and as the VerificationView the presenter reports to. Among the
 * view callbacks, only showOsIdCardVerification and onApiResult do anything; the other show
 * methods are empty.
 */
public class NewVerificationRMBActivity extends BaseActivity implements VerificationView, View.OnClickListener{
    private TextView tvTips;
    private ImageView ivFrontPhoto, ivBackPhoto, ivHandPhoto ;
    private EditText realNameEdit, idNumberEdit, nameEdit;
    private TextView tvRealNameLabel, tvIdHint, tvSubtitle;
    private TextView tvFrontTip, tvBackTip, tvHandTip;
    private Button submitButton;
    private ImageView ivHintBack, ivHintFront;

    private TextView tvRejectReason;
    private LinearLayout rejectLayout, formLayout;

    private String realName;
    private String idNumber;
    private UserInfor userInfor;
    /**
     * Stays -1 until onCreate copies the stored validation flag. Only the value 2 changes the
     * layout, by revealing rejectLayout.
     */
    private int verifyStatus = -1;
    private String rejectReason;
    private InputFilterHelper inputLimiter;
    private IdCardVerificationPresenter verificationPresenter;
    private SelectionListener permissionCallback;
    private ImageManager imageManager = null;
    private List<PhotoItem> imageBuckets = null;
    private List<PhotoItem2> photoList;
    /**
     * Selects the target slot: 0 means none yet, 1 front, 2 back, 3 hand-held. onClick sets it
     * before the permission request, and it is read again when the camera or album result returns,
     * so it must not change in between.
     */
    private int photoType = 0;

    /**
     * Each path stays null until showPhoto stores it. submitVerification refuses to send while any
     * of the three is null.
     */
    private String frontPhotoPath, backPhotoPath, handPhotoPath;
    /**
     * Output file for the camera intent. createPhotoFile replaces it on each camera tap, and
     * onActivityResult reads it back when request 100 returns.
     */
    private File photoFile;
    private String photoDir = AppStorage.appDirectory;

    /**
     * Paired with the literal 200 used for the album picker, so onActivityResult can tell the two
     * results apart.
     */
    private int cameraRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, onCreate stops before inflating the layout, and no
        // field below is set.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_new_verification, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.verification_title));
        showNoticeImage(R.mipmap.icon_notice);
        noticeFrame.setOnClickListener(this);
        verificationPresenter = new IdCardVerificationPresenter(this, this);
        userInfor = ShopApplication.loadUserInfor();
        // Without stored user info the screen hands off through gotoMain(4) before any view
        // lookup. findViews and initListeners then never run.
        if (userInfor == null || "".equals(userInfor)) {
            gotoMain(4);
            return;
        }
        realName = userInfor.getNcMarkedRealName();
        verifyStatus = userInfor.getbIsValidateIDCard();
        realName = userInfor.getNcMarkedRealName();
        // Status 2 is the rejected state; the reason is shown in rejectLayout by findViews.
        if (verifyStatus == 2) {
            rejectReason = "失敗原因：" + userInfor.getNcIDRejectReason();
        }
        // Order matters: initListeners attaches listeners to views that findViews looks up, so
        // reversing them would dereference null views.
        initPhotoList();
        findViews();
        initListeners();
    }

    private void initPhotoList() {
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
    }
    private void findViews() {
        showBannerText( getResources().getString(R.string.verification_comment));
        // setCompoundDrawables does not size the drawable itself, so its bounds are set from its
        // intrinsic minimum size first; without that the icon would draw with empty bounds.
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_refresh);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bannerText.setCompoundDrawables(drawable, null, null, null);
        bannerText.setTextSize(12);
        bannerText.setOnClickListener(this);
        tvRejectReason = findViewById(R.id.tv_verification_empty);
        rejectLayout = findViewById(R.id.ll_verification_rejection);
        tvRealNameLabel = findViewById(R.id.tv_verification_name_1);
        ivHintBack = findViewById(R.id.iv_verification_hint2_1);
        realNameEdit = findViewById(R.id.edit_verification_name);
        // realNameEdit only shows the stored name. The name actually submitted is read from
        // nameEdit.
        realNameEdit.setText(realName);
        idNumberEdit = findViewById(R.id.edit_verification_id);
        tvIdHint = findViewById(R.id.tv_verification_name_2);
        ivHintFront = findViewById(R.id.iv_verification_hint1_1);
        ivFrontPhoto = findViewById(R.id.iv_verification_photo1);
        ivBackPhoto = findViewById(R.id.iv_verification_photo2);
        ivHandPhoto = findViewById(R.id.iv_verification_photo3);
        tvFrontTip = findViewById(R.id.tv_verification_tip1);
        tvBackTip = findViewById(R.id.tv_verification_tip2);
        tvHandTip = findViewById(R.id.tv_verification_tip3);
        tvTips = findViewById(R.id.tv_verification_hint);
        tvSubtitle = findViewById(R.id.tv_verification_subtitle);

        // The length filter truncates typed or pasted input at 18 characters, so longer ID strings
        // never reach submitVerification.
        idNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        // Html.fromHtml turns the font tag into a colored span, so only the second half of the tip
        // is drawn in the accent color.
        tvTips.setText(Html.fromHtml("拍攝時確保證件<font color=\"#ff5f4a\">邊框完整，字體清晰，亮度均勻；</font>"));
        nameEdit = findViewById(R.id.edit_verification_name_1);
        submitButton = findViewById(R.id.button_verification_submit);
        formLayout = findViewById(R.id.ll_verification);

        // A non-empty stored name is shown and locked, so the user cannot edit it.
        if (realName != null && !"".equals(realName)) {
            realNameEdit.setText(realName);
            AppUtils.setEditTextEnabled(realNameEdit, false);
        }
        if (idNumber != null && !"".equals(idNumber)) {
            idNumberEdit.setText(idNumber);
            AppUtils.setEditTextEnabled(idNumberEdit, false);
        }

        // Walks the whole form so that touching any non-text area hides the soft keyboard; see
        // setUpUI.
        setUpUI(formLayout);
        // Status 2 shows the prepared rejectReason text; any other status hides the rejection
        // block.
        if (verifyStatus == 2) {
            tvRejectReason.setText(rejectReason);
            rejectLayout.setVisibility(View.VISIBLE);
        } else {
            rejectLayout.setVisibility(View.GONE);
        }
        idNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
    }
    private void initListeners() {
        // The limiter is fetched once as a shared instance and reused on later calls.
        if (inputLimiter == null) inputLimiter = InputFilterHelper.getInstance();
        ivFrontPhoto.setOnClickListener(this);
        ivBackPhoto.setOnClickListener(this);
        ivHandPhoto.setOnClickListener(this);
        ivHintBack.setOnClickListener(this);
        ivHintFront.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The 16-character cap matches the upper bound that submitVerification checks on the same
        // field.
        inputLimiter.limitInput(nameEdit, 16);
    }

    @Override
    public void onClick(View v) {
        // Every branch first checks AppUtils.isFastClick and ignores rapid repeat taps, so a
        // double tap cannot open two screens or dialogs.
        switch (v.getId()) {
            case R.id.banner_text:
                if (AppUtils.isFastClick()) return;
                // Customer service opens only with a network connection, and never while the
                // activity is already finishing.
                if (checkNetworkAvailable() && !isFinishing()) {
                    Intent intent1 = new Intent(this, CustomerServiceActivity.class);
                    intent1.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_53KF_CID&arg=YOUR_53KF_ARG&u_cust_id=11111&u_cust_name=11111");
                    startActivity(intent1);
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                // The back-style notice button resets the soft input mode and hides the keyboard
                // for the tapped view before finishing.
                restoreSoftInputMode(this);
                AppUtils.hideSoftInputForView(this,v);
                finish(); break;
            case R.id.iv_verification_hint1_1:
                if (AppUtils.isFastClick()) return;
                showErrorDialog(getResources().getString(R.string.verification_id_hint));
                break;
            case R.id.iv_verification_hint2_1:
                if (AppUtils.isFastClick()) return;
                showErrorDialog(getResources().getString(R.string.verification_card_hint));
                break;
            case R.id.iv_verification_photo1:
                if (AppUtils.isFastClick()) return;
                // The slot is chosen here; it takes effect only after permissions are granted and
                // a photo is returned.
                photoType = 1;
                requestPhotoPermissions();
                break;
            case R.id.iv_verification_photo2:
                if (AppUtils.isFastClick()) return;
                photoType = 2;
                requestPhotoPermissions();
                break;
            case R.id.iv_verification_photo3:
                if (AppUtils.isFastClick()) return;
                photoType = 3;
                requestPhotoPermissions();
                break;
            case R.id.button_verification_submit:
                if (AppUtils.isFastClick()) return;
                submitVerification();
                break;
        }

    }
    private void submitVerification() {
        hideKeyboard();
        // This local shadows the idNumber field, so the field stays null and findViews never
        // locks idNumberEdit.
        String idNumber = idNumberEdit.getText().toString().trim();
        if (idNumber == null || "".equals(idNumber)) {
            showTimedDialog(getResources().getString(R.string.verification_id_empty), 2000, false);
            return;
        }
        // Checks run in a fixed order: ID, front, back, hand-held, then name. Only the first
        // failure is reported, in a dialog shown for 2000 ms.
        if (frontPhotoPath == null) {
            showTimedDialog(getResources().getString(R.string.verification_frontpic_empty), 2000, false);
            return;
        }
        if (backPhotoPath == null) {
            showTimedDialog(getResources().getString(R.string.verification_backpic_empty), 2000, false);
            return;
        }
        if (handPhotoPath == null) {
            showTimedDialog(getResources().getString(R.string.verification_holdpic_empty), 2000, false);
            return;
        }
        // The name is not trimmed, so spaces count toward its length. For example, 17 characters
        // fail the upper bound, while exactly 16 pass.
        String realName1 = nameEdit.getText().toString();
        if (realName1 == null || "".equals(realName1)) {
            showTimedDialog(getResources().getString(R.string.verification_name_empty), 2000, false);
            return;
        } else if (realName1.length() < 1 || realName1.length() > 16) {
            showTimedDialog(getResources().getString(R.string.verification_name_length_limit), 2000, false);
            return;
        }
        // Each image is downscaled and re-encoded before upload. A failure at any step yields an
        // empty string instead of an exception, and the user is asked for that photo again.
        String frontCode = encodeImageFile(frontPhotoPath);
        String backCode = encodeImageFile(backPhotoPath);
        String handCode = encodeImageFile(handPhotoPath);
        if ("".equals(frontCode)) {
            showTimedDialog(getResources().getString(R.string.verification_frontpic_empty), 2000, false);
            return;
        }
        if ("".equals(backCode)) {
            showTimedDialog(getResources().getString(R.string.verification_backpic_empty), 2000, false);
            return;
        }
        if ("".equals(handCode)) {
            showTimedDialog(getResources().getString(R.string.verification_holdpic_empty), 2000, false);
            return;
        }
        // Nothing is sent while offline; all three images are already encoded at that point.
        if (checkNetworkAvailable()) {
            // The argument order is name, front, back, hand, id, and it must match the presenter's
            // parameter order.
            verificationPresenter.verifyOsIdCardV2(realName1, frontCode, backCode, handCode, idNumber);
        }
    }

    @Override
    public void showHkIdCardVerification(VerificationModel model) {

    }
    @Override
    public void showTwChildIdCardVerification(VerificationModel model) {

    }
    @Override
    public void showOsIdCardVerification(VerificationModel model) {
        // The model is handled only when its type is 4. A null model or any other type falls
        // through to the generic failure, which is tracked with code "-1".
        if (model != null && model.getType() == 4) {
            try {
                // The payload must parse as JSON with a boolean "status". A missing key or
                // malformed text throws JSONException and ends in the parse-error dialog.
                JSONObject object = new JSONObject(model.getData());
                if (object.getBoolean("status")) {
                    sendEvent("identity authentication", "cn success", "");
                    // The success dialog lasts 1000 ms, and navigation runs at 1100 ms, so the
                    // dialog has closed before gotoMain(4) leaves the screen.
                    showTimedDialog(getResources().getString(R.string.verification_submit_success),1000, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100L);
                } else {
                    // The failure is tracked with a label of the form errorCode_info.
                    sendEvent("identity authentication", "cn fail", getErrCode(object)+"_"+object.getString("info"));
                    // An expired session, detected from either the info text or the error code,
                    // shows the login dialog instead of the server message.
                    if (handleSessionMessage(object.getString("info")) || handleLoginCode(getErrCode(object))) {
                        showLoginExpiredDialog(false);
                        return;
                    }
                    showTimedDialog(object.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                sendEvent("identity authentication", "cn fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
            return;

        }
        sendEvent("identity authentication", "cn fail", "-1");
        showTimedDialog("伺服器不給力", 3000, false);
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

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Every generic API message is shown for 3000 ms, whatever the code or tag.
        showTimedDialog(message, 3000, false);
    }


    /**
     * Acts only when the window's soft input mode is unspecified. It applies the hidden state,
     * then writes unspecified back into the same attributes object without calling setAttributes,
     * so later calls pass the check again.
     */
    public static void restoreSoftInputMode(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (attributes.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }
    /**
     * Loads the album list that the picker's album option checks; with an empty list, that option
     * shows a toast instead of opening PickPhotoActivity.
     */
    private void loadImageBuckets() {
        imageManager = ImageManager.getInstance(this);
        imageBuckets = imageManager.getAlbumList(false);
    }
    private void requestPhotoPermissions() {
        hideKeyboard();
        // The callback methods: onGranted means granted, onDeniedForever means permanently
        // denied, and onDenied means denied but still askable. See notifyPermission*.
        requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new SelectionListener() {
            @Override
            public void onGranted() {
                // Buckets are loaded before the dialog opens, because the album button reads
                // imageBuckets when tapped.
                loadImageBuckets();
                showPhotoPickerDialog(ivFrontPhoto);
            }

            @Override
            public void onDeniedForever(List<String> badPermissions) {
                String quanxNam = "";
                // Only the first denied permission picks the message. Both storage
                // permissions share the storage message.
                if (badPermissions.get(0).equals(Manifest.permission.CAMERA)) {
                    quanxNam = getResources().getString(R.string.quanxian_camera);
                } else if (badPermissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || badPermissions.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    quanxNam = getResources().getString(R.string.quanxian_storage);
                }
                // The positive button opens the app's system settings; the negative button and
                // cancelling only close the dialog.
                new AlertDialog.Builder(NewVerificationRMBActivity.this).setMessage(quanxNam).setPositiveButton(getResources().getString(R.string.quanxian_sheding), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton(getResources().getString(R.string.quanxian_quxiao), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // Builds the same settings dialog as the permanent-denial case. The message is
                // chosen from the first entry of the denied list.
                String quanxNam = "";
                if (deniedPermissions.get(0).equals(Manifest.permission.CAMERA)) {
                    quanxNam = getResources().getString(R.string.quanxian_camera);
                } else if (deniedPermissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    quanxNam = getResources().getString(R.string.quanxian_storage);
                }
                new AlertDialog.Builder(NewVerificationRMBActivity.this).setMessage(quanxNam).setPositiveButton(getResources().getString(R.string.quanxian_sheding), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton(getResources().getString(R.string.quanxian_quxiao), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();
            }

        });
    }
    private void showPhoto(PhotoItem2 item, ImageView view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of the width and height for the preview only; a 4000x3000 photo
        // becomes 500x375, or 1/64 of the pixels. The upload later re-reads the full file from its
        // path.
        options.inSampleSize = 8;
        if (item.getPath() == null || "".equals(item.getPath())) {
            // An empty path drops the item itself, whatever its position in the list.
            photoList.remove(item);
            return;
        }
        // BitmapFactory ignores EXIF orientation, so the angle is read from the file and applied
        // to the preview.
        int angle = readExifRotation(item.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        // If decoding fails, the preview keeps its previous image, but the path below is still
        // stored for the slot.
        if (bitmap != null)
            view.setImageBitmap(rotateBitmap(angle, bitmap));
        // Stores the path only for slots 1 to 3; with photoType 0 the photo is previewed but no
        // slot is filled.
        if (photoType == 1) {
            frontPhotoPath = item.getPath();
        } else if (photoType == 2) {
            backPhotoPath = item.getPath();
        } else if (photoType == 3) {
            handPhotoPath = item.getPath();
        }
    }
    /**
     * Goes through compressPhotoFile, decodes the result and Base64-encodes it. If
     * compressPhotoFile returns null, the getAbsolutePath call throws; if decoding returns null,
     * encodeBitmap throws. Both are caught and yield "".
     */
    private String encodeImageFile(String path) {
        String imageCode = "";
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(compressPhotoFile(path).getAbsolutePath());
            imageCode = encodeBitmap(bitmap);
            if (imageCode == null || "".equals(imageCode)) {
                imageCode = "";
            }
        } catch (Exception e) {
            imageCode = "";
        }
        return imageCode;
    }
    /**
     * Each notify helper does nothing when no callback has been set.
     */
    private void notifyPermissionGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }
    private void notifyPermissionDenied(List<String> list) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(list);
        }
    }
    private void notifyPermissionDeniedPermanently(List<String> list) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(list);
        }
    }
    /**
     * Decodes the full image, shrinks it with ImageUtils.compressBitmap, and writes it to a JPEG
     * file. Any exception along the way returns null.
     */
    private File compressPhotoFile(String path) {
        try {
            return ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(BitmapFactory.decodeFile(path), this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Ensures the app directory exists, then prepares an empty file named after the current
     * millisecond timestamp. Failure to create it shows a dialog but still leaves photoFile
     * assigned.
     */
    private void createPhotoFile() {
        File dir = new File(photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        photoFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
        // Removes any file already at that name, so the camera app always writes into a freshly
        // created file.
        photoFile.delete();
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.error_takephoto_filecreate), 2000, false);
            }
        }

    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. A missing tag, any value other than 90,
     * 180 or 270 (such as mirrored orientations), or an IOException leaves the angle at 0.
     */
    private static int readExifRotation(String filepath) {
        ExifInterface exif;
        int angle = 0;
        try {
            exif = new ExifInterface(filepath);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }
    /**
     * Creates a rotated copy with filtering on; for 90 or 270 degrees the width and height swap,
     * so a 500x375 preview becomes 375x500.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
    /**
     * Shows a bottom sheet with camera, album and cancel options. Each option closes the dialog
     * and ignores fast repeat taps.
     */
    private void showPhotoPickerDialog(View buttonView) {
        if (this.isFinishing()) return;
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_pphoto, null);
        TextView cameraText = popupView.findViewById(R.id.tv_dialog_camera);
        TextView albumText = popupView.findViewById(R.id.tv_dialog_album);
        Button quxButton = popupView.findViewById(R.id.btn_dialog_quxiao);
        final Dialog photoDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(popupView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        photoDialog.show();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        Window mywindow = photoDialog.getWindow();
        WindowManager.LayoutParams lp = mywindow.getAttributes();
        lp.dimAmount = 0.8f;
        // The dialog takes five sixths of the screen width; for example, 1080 px becomes 1080 -
        // 180 = 900 px.
        lp.width = (width - (width / 6));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        photoDialog.getWindow().setAttributes(lp);

        albumText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                // An empty or unloaded album list blocks the album picker and shows a toast
                // instead.
                if (imageBuckets == null || imageBuckets.size() < 1) {
                    Toast.makeText(NewVerificationRMBActivity.this, getResources().getString(R.string.quanxian_photoxe), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent4 = new Intent(NewVerificationRMBActivity.this, PickPhotoActivity.class);
                // Limits the picker to a single image. Its result returns with request code 200.
                intent4.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                startActivityForResult(intent4, 200);
                if (!NewVerificationRMBActivity.this.isFinishing()) {
                    if (photoDialog != null)
                        photoDialog.dismiss();
                }
            }
        });
        cameraText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (!NewVerificationRMBActivity.this.isFinishing()) {
                    if (photoDialog != null)
                        photoDialog.dismiss();
                }
                // With no camera available, the camera permission message is shown instead of
                // launching anything.
                if (BaseActivity.isCameraAvailable()) {
                    String sdState = Environment.getExternalStorageState();
                    // The photo file lives in external storage, so an unmounted card stops the
                    // capture before any file is created.
                    if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            createPhotoFile();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority string must match the FileProvider declared for this
                            // package; otherwise getUriForFile throws.
                            Uri uriForFile = FileProvider.getUriForFile(NewVerificationRMBActivity.this, NewVerificationRMBActivity.this.getApplicationContext().getPackageName() + ".provider", photoFile);
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // When no installed app handles image capture, the user sees a message
                            // and the intent is never started.
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.camera_nolivecamera_exist), 2000, false);
                                return;
                            }
                            // Write access to the content URI is granted to every matching camera
                            // app, so whichever one the user picks can save into photoFile.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                            startActivityForResult(intent, cameraRequestCode);
                        } catch (ActivityNotFoundException e1) {
                            showTimedDialog(getResources().getString(R.string.camera_nolivecamera_exist), 2000, false);
                            e1.printStackTrace();
                        }
                    } else {
                        showTimedDialog(getResources().getString(R.string.error_takephoto_sdcard), 2000, false);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.quanxian_camera));
                }
            }
        });
        quxButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (!NewVerificationRMBActivity.this.isFinishing()) {
                    if (photoDialog != null)
                        photoDialog.dismiss();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the file was created empty beforehand, so the check only confirms it
        // still exists before it is previewed.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            if (photoFile != null && photoFile.exists()) {
                PhotoItem2 item = new PhotoItem2();
                // The item name is the list size before adding; for example, the first photo is
                // named "0".
                item.setName("" + photoList.size());
                item.setPath(photoFile.getAbsolutePath());
                item.setThumbnailPath(photoFile.getAbsolutePath());
                photoList.add(item);
                if (photoType == 1) {
                    showPhoto(item, ivFrontPhoto);
                    tvFrontTip.setVisibility(View.GONE);
                } else if (photoType == 2) {
                    showPhoto(item, ivBackPhoto);
                    tvBackTip.setVisibility(View.GONE);
                } else if (photoType == 3) {
                    showPhoto(item, ivHandPhoto);
                    tvHandTip.setVisibility(View.GONE);
                }
            }

        }
        AppLog.logError("相册");
        // Album result: only the first selected item is used, which matches the single-image limit
        // set on the picker.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            List<PhotoItem2> items = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (items != null && items.size() > 0) {
                // Each returned photo is appended, including replacements for a slot already
                // filled; showPhoto later removes an item whose path is empty.
                photoList.add(items.get(0));
                if (photoType == 1) {
                    showPhoto(items.get(0), ivFrontPhoto);
                    tvFrontTip.setVisibility(View.GONE);
                } else if (photoType == 2) {
                    showPhoto(items.get(0), ivBackPhoto);
                    tvBackTip.setVisibility(View.GONE);
                } else if (photoType == 3) {
                    showPhoto(items.get(0), ivHandPhoto);
                    tvHandTip.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // imageBuckets is still null if permissions were never granted, hence the null check.
        if (imageBuckets != null)
            imageBuckets .clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("identity authentication cn", "", "");
    }

    /**
     * Re-compresses as JPEG at quality 40 and Base64-encodes the bytes; every 3 bytes become 4
     * characters. Base64.DEFAULT inserts line breaks in the output.
     */
    public String encodeBitmap(Bitmap bit) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 40, os);
        byte[] bytes = os.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
    /**
     * Collects only the permissions not yet granted. If none are missing, onGranted runs
     * immediately and no system dialog appears.
     */
    public void requestPermissionsIfNeeded(@NonNull String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            notifyPermissionGranted();
            return;
        }

        // Requests run only on API 23 and above, using request code 1, which
        // onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
        }
    }

    /**
     * The callback is stored before the request, so a synchronous grant or a later result reaches
     * it. A new request replaces the previous callback.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        setPermissionCallback(callback);
        requestPermissionsIfNeeded(permissions);
    }

    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, and empty results (as when a request is interrupted),
        // are ignored.
        if (requestCode != 1 || grantResults.length <= 0) {
            return;
        }

        List<String> deniedPermissions = new ArrayList<>();
        // permissions and grantResults are parallel arrays; index i of one describes index i of
        // the other.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.isEmpty()) {
            notifyPermissionGranted();
            return;
        }

        // If any denied permission returns false from shouldShowRequestPermissionRationale, the
        // whole list goes to the permanent-denial handler (onDeniedForever); otherwise it goes to
        // onDenied.
        for (String permission : deniedPermissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                notifyPermissionDeniedPermanently(deniedPermissions);
                return;
            }
        }

        notifyPermissionDenied(deniedPermissions);
    }
    /**
     * Recursively attaches a keyboard-hiding touch listener to every view that is not an EditText,
     * including the containers themselves. This replaces any touch listener those views already
     * had.
     */
    public void setUpUI(View view) {

        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    restoreSoftInputMode(NewVerificationRMBActivity.this);
                    AppUtils.hideSoftInputForView(NewVerificationRMBActivity.this,view);
                    // Returning false leaves the touch unconsumed, so normal clicks and scrolling
                    // still work after the keyboard is hidden.
                    return false;
                }

            });

        }

        // Container views are walked child by child, so nested layouts get the same treatment.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
    private void hideKeyboard() {
    }

}
