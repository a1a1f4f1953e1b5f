/*
 * Collects one ID-card photo and a real name, and submits them through
 * IdCardVerificationPresenter, whose answer comes back in showMacauIdCardVerification. onCreate
 * loads the user, prepares the rejection panel when the status is 2, and wires the views. The
 * photo button goes through checkPermissionsThen, which stores a SelectionListener and later calls
 * one of its methods from the permission result. A granted request opens a bottom dialog that
 * starts either the camera (request 100, writing into cameraImageFile) or the album picker
 * (request 200, one image). onActivityResult previews the chosen image and sets currentImagePath,
 * which submitVerification compresses to Base64 JPEG and sends with the name. The camera file path
 * and cameraOrPhoto are saved across activity recreation.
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

public class VerificationMalaysiaActivity extends BaseActivity implements VerificationView, View.OnClickListener {

    /**
     * Created in onCreate with this activity as both context and view, so the presenter's results
     * arrive in the VerificationView methods below.
     */
    private IdCardVerificationPresenter presenter;
    /**
     * Loaded in onCreate; when it is null the screen goes straight to main tab 4 and the rest of
     * setup is skipped.
     */
    private UserInfor userInfo;
    /**
     * Holds -1 until onCreate reads the user's status, and findViews reads it, so onCreate must
     * set it before calling findViews.
     */
    private int validateStatus = -1;//验证状态，2为失败
    /**
     * Set only when validateStatus is 2; findViews shows it in the fail panel in that same case,
     * so it is never read while null.
     */
    private String failReason;//失败原因

    /**
     * Each camera or album result is appended here; only the most recently shown path, in
     * currentImagePath, is used for submission.
     */
    private List<PhotoItem2> imageList;//照片显示列表
    /**
     * Within this class it is assigned only in onRestoreInstanceState and written out in
     * onSaveInstanceState.
     */
    private int cameraOrPhoto;
    /**
     * Null or empty means no photo has been shown yet, which submitVerification rejects before
     * doing any other work.
     */
    private String currentImagePath;   //当前显示照片的路径

    private LinearLayout rootLayout;
    private LinearLayout failLayout;
    private TextView failTextView;
    private Button photoButton;
    private ImageView photoPreview;
    private EditText nameInput;
    private Button submitButton;

    /**
     * Fetched lazily in initListeners from its getInstance accessor.
     */
    private InputFilterHelper inputLimiter;

    /**
     * This screen drives only the verifyMacauIdCard request, so this and the other region-specific
     * VerificationView callbacks have empty bodies.
     */
    @Override
    public void showHkIdCardVerification(VerificationModel args) {

    }

    @Override
    public void showTwChildIdCardVerification(VerificationModel args) {

    }

    @Override
    public void showOsIdCardVerification(VerificationModel args) {

    }

    /**
     * Result handler for verifyMacauIdCard. The model must have type 5, and its data is a JSON
     * object with a boolean "status" and an "info" message. A true status shows the success text
     * and then returns to main tab 4; a false status shows info or the login-expired dialog.
     */
    @Override
    public void showMacauIdCardVerification(VerificationModel args) {
        // A null model or any type other than 5 is reported as a failure with code "-1" and a
        // generic server message, without reading data.
        if (null == args || args.getType() != 5) {
            sendEvent("identity authentication", "mas fail", "-1");
            showTimedDialog("伺服器不給力", 3000, false);
            return;
        }

        String result = args.getData();
        try {
            JSONObject json = new JSONObject(result);
            // getBoolean throws JSONException when "status" is missing or not boolean, which lands
            // in the parse-error branch below.
            if (json.getBoolean("status")) {
                sendEvent("identity authentication", "mas success", "");
                showTimedDialog(getResources().getString(R.string.verification_realname_sucess),
                        1000, true);
                // The jump to main tab 4 is posted 1100 ms later, just after the 1000 passed to
                // the success dialog; new Handler() binds to the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain(4);
                    }
                }, 1100);
            } else {
                // The event label joins the error code and the info text with an underscore.
                sendEvent("identity authentication", "mas fail", getErrCode(json)+"_"+json.getString("info"));
                // handleLoginCode runs only when handleSessionMessage returns false; either match
                // shows the login-expired dialog instead of the info text.
                if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                    showLoginExpiredDialog(false);
                } else {
                    //提交失败的原因
                    showTimedDialog(json.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            // Any JSONException, including a missing "info" on the failure branch, ends here with
            // a fixed message.
            sendEvent("identity authentication", "mas fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void showTwIdCardVerification(VerificationModel args) {

    }

    @Override
    public void showIdCardCode(String message, boolean success) {

    }

    /**
     * Every other presenter message is shown for 3000 ms; code and tag are ignored.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        showTimedDialog(message, 3000, false);
    }

    /**
     * 各个控件的一些初始化操作
     */
    private void findViews() {

        // The assignment happens inside the call, so rootLayout is set and its whole view tree
        // gets keyboard-hiding touch listeners in one step.
        setUpUI(rootLayout = findViewById(R.id.root_verification_mas));

        failLayout = (LinearLayout) findViewById(R.id.fail_layout);
        failTextView = (TextView) findViewById(R.id.fail_reason_c2);

        photoButton = (Button) findViewById(R.id.btn_verification_photo);
        photoPreview = (ImageView) findViewById(R.id.verification_iv_idcard);

        nameInput = (EditText) findViewById(R.id.et_real_name);

        submitButton = (Button) findViewById(R.id.btn_submit_idcard);

        /**验证失败显示失败原因**/
        if (validateStatus == 2) {//审核失败
            // failReason was built in onCreate in exactly this status-2 case, so it is already
            // prefixed with the reason label.
            failTextView.setText(failReason);
            failLayout.setVisibility(View.VISIBLE);
        } else {
            failLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 各个控件的监听初始化
     */
    private void initListeners() {
        if (inputLimiter == null) {
            inputLimiter = InputFilterHelper.getInstance();
        }
        // The 16-character cap matches the upper bound that submitVerification checks again before
        // sending.
        inputLimiter.limitInput(nameInput, 16);

        photoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Submit, photo and left-nav clicks share this switch; each case first calls
        // AppUtils.isFastClick and returns early on a repeated tap.
        switch (v.getId()) {
            case R.id.btn_submit_idcard://立即实名
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitVerification();
                break;
            case R.id.btn_verification_photo://弹出更换照片按钮
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The listener is stored before the request is made, because onGranted may run
                // synchronously when every permission is already held.
                checkPermissionsThen(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new SelectionListener() {
                            @Override
                            public void onGranted() {
                                initImageManager();
                                // 显示pop
                                showPhotoPicker(photoPreview);
                            }

                            @Override
                            public void onDeniedForever(List<String> list) {
                                String label = "";
                                // Only the first denied permission picks the message; both
                                // storage permissions share the storage message.
                                if (list.get(0).equals(Manifest.permission.CAMERA)) {
                                    label = getResources().getString(R.string.permission_camera);
                                } else if (list.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || list.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    label = getResources().getString(R.string.permission_external_storage);
                                } else {
                                    label = "";
                                }
                                // Offers the app settings screen; the OK button and cancelling
                                // only close the dialog.
                                new AlertDialog.Builder(VerificationMalaysiaActivity.this)
                                        .setMessage(label)
                                        .setPositiveButton(
                                                getResources().getString(R.string.set_way),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        openAppSettings();
                                                    }
                                                }).setNegativeButton(
                                        getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        }).setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        }).show();
                            }

                            @Override
                            public void onDenied(List<String> list) {
                                String label = "";
                                // Unlike the forever-denied branch, only READ_EXTERNAL_STORAGE
                                // maps to the storage text here; any other first entry leaves the
                                // message empty.
                                if (list.get(0).equals(Manifest.permission.CAMERA)) {
                                    label = getResources().getString(R.string.permission_camera);
                                } else if (list.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    label = getResources().getString(R.string.permission_external_storage);
                                } else {
                                    label = "";
                                }
                                // Same two-button dialog as the forever-denied case: settings or
                                // close.
                                new AlertDialog.Builder(VerificationMalaysiaActivity.this)
                                        .setMessage(label)
                                        .setPositiveButton(
                                                getResources().getString(R.string.set_way),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        openAppSettings();
                                                    }
                                                }).setNegativeButton(
                                        getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        }).setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        }).show();

                            }
                        });
                break;

            case R.id.btn_tpl_nav_left:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The keyboard is hidden both by window mode and for the clicked view before
                // leaving the screen.
                hideSoftInput(VerificationMalaysiaActivity.this);
                AppUtils.hideSoftInputForView(VerificationMalaysiaActivity.this, v);

                // When ActivityStack reports a single activity the screen opens main tab 4 instead
                // of finishing.
                if (ActivityStack.isSingleActivity()) {
                    gotoMain(4);
                } else {
                    finish();
                }
                break;
        }

    }

    /**
     * Checks run in this order: photo chosen, compression, name present, name length, compression
     * result, network. Each failed check shows a 2000 ms message and returns, so the presenter is
     * called only when all of them pass.
     */
    private void submitVerification() {
        if (currentImagePath == null || "".equals(currentImagePath)) {
            showTimedDialog(getResources().getString(R.string.please_select_pic), 2000, false);
            return;
        }

        // Compression runs before the name is validated, so it also happens when a name check then
        // returns early; on any failure it yields an empty string, and then nothing is sent.
        String identityCardImg = compressToBase64(currentImagePath);
        String realName = nameInput.getText().toString();
        if (realName == null || "".equals(realName)) {
            showTimedDialog(getResources().getString(R.string.please_write_name), 2000, false);
            return;

        }
        // The bound is 1 to 16 UTF-16 chars; an empty name was already caught above, so in
        // practice this rejects 17 or more, e.g. a 20-character name.
        if (realName.length() < 1 || realName.length() > 16) {
            showTimedDialog(getResources().getString(R.string.name_unlegal), 2000, false);
            return;
        }
        if ("".equals(identityCardImg)) {
            showTimedDialog(getResources().getString(R.string.please_select_pic), 2000, false);
            return;
        }
        // When no network is available nothing is sent and no message is shown from here.
        if (checkNetworkAvailable()) {
            presenter.verifyMacauIdCard(identityCardImg, realName);
        }

    }

    //点击键盘以外的按钮时，收起键盘
    public static void hideSoftInput(Activity activity) {
        // Acts only when the window mode is STATE_UNSPECIFIED. It applies STATE_HIDDEN through
        // setSoftInputMode, then writes UNSPECIFIED back into the attributes field so later calls
        // pass the same check again.
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Recursively attaches keyboard-hiding touch listeners to every non-EditText view under v. The
     * listeners return false, so touches still reach the views' own handling.
     */
    public void setUpUI(View v) {
        // 非输入框设置touch监听
        if (!(v instanceof EditText)) {
            // setOnTouchListener replaces any touch listener the view already had.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftInput(VerificationMalaysiaActivity.this);
                    AppUtils.hideSoftInputForView(VerificationMalaysiaActivity.this, v);
                    return false;
                }
            });
        }

        // 若为子View，循环调用来设置监听
        if (v instanceof ViewGroup) {
            // Depth-first walk: each child is handled fully, including its own children, before
            // the next sibling.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }


    /**
     * Called from onCreate before any activity result can append to the list.
     */
    private void initImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
    }

    /**
     * Shows the image in imageView and records its path as the one to submit. The preview is only
     * a decoded sample; submission later re-reads the full file from currentImagePath.
     */
    private void showImage(PhotoItem2 image, ImageView imageView) {
        //展示图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 8 divides width and height by 8, so a 4000x3000 photo previews as 500x375,
        // one sixty-fourth of the pixels.
        options.inSampleSize = 8;
        if (image.getPath() == null || "".equals(image.getPath())) {
            // An item with no path is removed itself; currentImagePath keeps its old value.
            imageList.remove(image);//删除这张不可用的图片
        } else {
            // The EXIF angle is applied to the preview so camera photos stored sideways display
            // upright.
            int angle = getImageRotation(image.getPath());
            Bitmap bmp = BitmapFactory.decodeFile(image.getPath(), options);
            // When decoding fails the old preview stays, but currentImagePath is still updated
            // below.
            if (bmp != null) {
                imageView.setImageBitmap(rotateBitmap(angle, bmp));
            }

            // Overwrites the previous path, so only the last shown image is submitted.
            currentImagePath = image.getPath();
        }
    }

    /**
     * 输入图像path，返回base64编码格式的图像数据
     */
    private String compressToBase64(String path) {
        // A null file from compressImageFile or a null decoded bitmap throws inside the try, and
        // the catch turns that into the empty-string result.
        try {
            //图像压缩
            File picture = compressImageFile(path);
            String filePath = picture.getAbsolutePath();//压缩后的地址
            //将bitmap转换成base64格式的字符串
            String strBase64 = encodeBitmapToBase64(BitmapFactory.decodeFile(filePath));
            if (strBase64 != null && !"".equals(strBase64)) {
                return strBase64;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Holds the listener from the most recent checkPermissionsThen call; a later call replaces it
     * before any pending result arrives.
     */
    private SelectionListener permissionCallback;

    /**
     * Collects only the permissions not yet granted and requests them with request code 1, which
     * onRequestPermissionsResult matches. Below API 23 with something missing, no request is made
     * and no callback runs.
     */
    public void checkAndRequestPermissions(@NonNull String[] permissions) {
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(permission);
            }
        }
        // When every permission is already granted, onGranted runs at once, with no system dialog.
        if (toRequest.isEmpty()) {
            onPermissionsGranted();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // toArray fills the exactly-sized array, which requestPermissions then receives.
                String[] arr = new String[toRequest.size()];
                requestPermissions(toRequest.toArray(arr), 1);
            }

        }
    }

    private void onPermissionsGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * Routes to onDenied: the case where every denied permission can still be requested again.
     */
    private void onPermissionRationale(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(permissions);
        }
    }

    /**
     * Routes to onDeniedForever: at least one denied permission can no longer show a rationale.
     */
    private void onPermissionDenied(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(permissions);
        }
    }

    /**
     * The order matters: the callback must be stored before checkAndRequestPermissions, which can
     * report a grant at once.
     */
    public void checkPermissionsThen(String[] permissions, SelectionListener selectionListener) {
        setPermissionCallback(selectionListener);
        checkAndRequestPermissions(permissions);
    }

    public void setPermissionCallback(SelectionListener selectionListener) {
        this.permissionCallback = selectionListener;
    }

    /**
     * Camera result code; the album picker uses the literal 200 and the permission request uses 1.
     */
    private int cameraRequestCode = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The camera app writes into cameraImageFile, passed as EXTRA_OUTPUT, so the returned
        // intent is not read here. The existence check covers a missing file and a null field when
        // nothing was restored.
        super.onActivityResult(requestCode, resultCode, intent);
        //判断是否是拍照返回
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            //照片存放在照片地址，点击拍照时已经获得
            if (cameraImageFile != null && cameraImageFile.exists()) {
                PhotoItem2 photoItem = new PhotoItem2();
                // The name is the list size before adding, so the first item is named "0", the
                // second "1".
                photoItem.setName("" + imageList.size());
                photoItem.setPath(cameraImageFile.getAbsolutePath());
                photoItem.setThumbnailPath(cameraImageFile.getAbsolutePath());
                imageList.add(photoItem);
                showImage(photoItem, photoPreview);
            }
        }
        //相册处理
        AppLog.logError("相册");
        // Request 200 is the album picker started with a limit of 1, so only the first returned
        // item is added and shown.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                //返回来的是一个List
                List<PhotoItem2> listItemList = (List<PhotoItem2>) intent.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
                if (listItemList != null && listItemList.size() > 0) {
                    imageList.add(listItemList.get(0));//这个最多只能选一张照片
                    showImage(listItemList.get(0), photoPreview);
                }
            }
        }
    }

    /**
     * Runs on each granted photo request, reloading the album list that the album option requires
     * to be non-empty.
     */
    private void initImageManager() {
        imageManager = ImageManager.getInstance(this);
        selectedImages = imageManager.getAlbumList(false);
    }

    private List<PhotoItem> selectedImages = null;
    private ImageManager imageManager = null;

    @Override
    protected void onDestroy() {
        // Clears the album list from initImageManager; stays null if the photo dialog was never
        // opened.
        if (selectedImages != null) {
            selectedImages.clear();
        }
        super.onDestroy();
    }

    /**
     * Only request code 1 with a non-empty result is handled; an empty grantResults array triggers
     * no callback.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            // permissions[i] pairs with grantResults[i], so the denied list keeps the requested
            // order.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                onPermissionsGranted();
            } else {
                for (String per : deniedPermissions) {
                    // If any denied permission has no rationale left to show (the user chose not
                    // to be asked again), onDeniedForever runs once with the full denied list and the
                    // loop stops; only when every denied permission can still show a rationale
                    // does onDenied run.
                    if (!shouldShowRequestPermissionRationale(per)) {
                        onPermissionDenied(deniedPermissions);
                        return;
                    }
                }
                onPermissionRationale(deniedPermissions);
            }
        }
    }

    /**
     * Read once when the activity instance is constructed, from AppStorage.appDirectory.
     */
    private String imageDir = AppStorage.appDirectory;
    private File cameraImageFile;

    /**
     * Creates the directory if needed and an empty file named by the current millisecond time with
     * a ".jpg" suffix. On IOException a message is shown, but cameraImageFile stays assigned and
     * the caller still launches the camera.
     */
    private void createImageFile() {
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraImageFile = new File(imageDir, System.currentTimeMillis() + ".jpg");
        cameraImageFile.delete();
        if (!cameraImageFile.exists()) {
            try {
                cameraImageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.no_sdcard), 2000, false);
            }
        }
    }

    /**
     * The order matters: the layout is inflated into rootView before findViews; userInfo and
     * validateStatus are read before findViews; initImageList runs before any result can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the whole setup below is skipped.
        if (redirectToSplash(savedInstanceState)) return;

        // The screen layout is inflated into the base activity's rootView container.
        LayoutInflater.from(this).inflate(R.layout.layout_verification_malaysia, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.withdraw_class_0));
        showNoticeImage(R.drawable.btn_customer_service);
        noticeFrame.setOnClickListener(this);

        presenter = new IdCardVerificationPresenter(this, this);
        userInfo = ShopApplication.loadUserInfor();
        // A missing user leaves the presenter created but skips the views, so no other handler on
        // this screen is wired.
        if (userInfo == null || "".equals(userInfo)) {//用户信息不存在的时候
            gotoMain(4);
            return;
        }
        // Status 2 means rejected; only then is a reason built and the fail panel shown in
        // findViews.
        validateStatus = userInfo.getbIsValidateIDCard();
        userInfo.getNcMarkedRealName();
        if (validateStatus == 2) {
            // A rejection reason "X" becomes the label text followed by "X", which findViews shows
            // in the fail panel.
            failReason = "失敗原因：" + userInfo.getNcIDRejectReason();
        }
        initImageList();
        findViews();
        initListeners();

    }

    /**
     * Saves the camera target path so a camera result that arrives after the activity is recreated
     * can still find the photo file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("camera_or_photo", cameraOrPhoto);
        if (cameraImageFile != null) {
            outState.putString("camera_image_file", cameraImageFile.getAbsolutePath());
        }
        AppLog.logError("当前界面被回收了 VerificationTWActivity  onSaveInstanceState");

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored values fill only fields still at their defaults, 0 for cameraOrPhoto and null
        // for cameraImageFile.
        if (cameraOrPhoto == 0) {
            cameraOrPhoto = savedInstanceState.getInt("camera_or_photo");
        }
        String cameraPath = savedInstanceState.getString("camera_image_file");
        if (cameraImageFile == null && cameraPath != null) {
            cameraImageFile = new File(cameraPath);
        }
        AppLog.logError("当前界面被重新创建了VerificationTWActivity  onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view event on every resume, including returns from the camera or picker.
        sendScreenView("identity authentication mas", "", "");
    }

    /**
     * Compresses the bitmap to JPEG at quality 40 and Base64-encodes the bytes; Base64.DEFAULT
     * breaks output into lines. A null bitmap throws, which compressToBase64 catches.
     */
    public String encodeBitmapToBase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void showPhotoPicker(View v) {
        // Returns before inflating when the activity is finishing.
        if (isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_photo_picker, null);

        final TextView cameraText = view.findViewById(R.id.tv_popup_id_take_photo);
        final TextView albumText = view.findViewById(R.id.tv_popup_id_choose_photo);
        final Button cancelBtn = view.findViewById(R.id.btn_popup_id_cancel);
        final Dialog photoDialog = new Dialog(this, R.style.AlertDialogChoosePhoto);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(view);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        // Window attributes are changed after show, then applied with setAttributes below.
        photoDialog.show();
        //获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = photoDialog.getWindow().getAttributes();
        params.dimAmount = 0.8f;
        // Width is the screen minus one sixth, e.g. 1080 px gives 1080 - 180 = 900 px, anchored to
        // the bottom.
        params.width = width - width / 6;// 小于屏幕宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        photoDialog.getWindow().setAttributes(params);
        // Album option: refuses with a toast when initImageManager found no images, otherwise
        // starts the picker with a limit of 1 and request 200, then closes the dialog.
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // 跳转到多选界面
                if (selectedImages == null || selectedImages.size() < 1) {
                    Toast.makeText(VerificationMalaysiaActivity.this, getResources().getString(R.string.photo_album_unavailable), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(VerificationMalaysiaActivity.this, PickPhotoActivity.class);
                intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                startActivityForResult(intent, 200);
                if (!isFinishing()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                }
            }
        });

        // Camera option: closes the dialog, then needs a camera and mounted external storage
        // before creating the target file and starting the capture intent.
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                }
                if (isCameraAvailable()) {
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            createImageFile();
                            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority is the package name plus ".provider", which must match
                            // a FileProvider declared for this app or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(VerificationMalaysiaActivity.this,
                                    VerificationMalaysiaActivity.this.getApplicationContext().getPackageName() + ".provider",
                                    cameraImageFile);

                            //检查兼容性
                            //授权
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            // With no activity able to handle the capture intent, a message is
                            // shown and nothing is launched.
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.no_camera), 2000, false);
                                return;
                            }
                            // Every matching package gets write permission on the content URI so
                            // the camera app can save into cameraImageFile.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri,
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }

                            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // The result comes back to onActivityResult under request code 100.
                            startActivityForResult(takeIntent, cameraRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.no_camera), 2000, false);

                            e.printStackTrace();
                        }
                    } else {
                        showTimedDialog(getResources().getString(R.string.no_sdcard_photo), 2000, false);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.permission_camera));

                }
            }
        });
        // Cancel only closes the dialog, guarded against repeated taps.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * 压缩实名认证上传图片
     */
    private File compressImageFile(String filePath) {
        // Decodes the full-size file, shrinks it with ImageUtils.compressBitmap and saves it as a
        // new JPEG file. Any exception returns null, which compressToBase64 turns into an empty
        // result.
        try {
            Bitmap bitmap = ImageUtils.compressBitmap(BitmapFactory.decodeFile(filePath), this, true);
            return ImageUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Maps EXIF orientation 90, 180 and 270 to those angles; normal, flipped and unknown values,
     * and an unreadable file, give 0.
     */
    private static int getImageRotation(String path) {
        ExifInterface exifInterface = null;
        int angel = 0;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angel = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angel = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angel = 180;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angel;
    }

    /**
     * Builds a rotated copy with filtering; at 90 degrees a 400x300 bitmap becomes 300x400, and at
     * 0 the copy keeps the same size.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


}
