/*
 * Collects an appeal text and up to two photos, then sends them through AppealPresenter2 and
 * reacts to the reply in showAppealDetail. onCreate reads the take number from the intent and
 * builds a photo strip whose first entry is always an "add" placeholder. Tapping the placeholder
 * runs a runtime-permission check, then a bottom dialog that starts either the camera or
 * PickPhotoActivity. onActivityResult appends the returned photos to imageItems and rebuilds the
 * adapter from that list. On submit, each photo is compressed, JPEG-encoded at quality 40 and
 * Base64-joined with commas before the presenter call.
 */
package com.i7391.i7391App.activity.appeal;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.AppealTwlView;
import com.i7391.i7391App.model.appealtwl.AppealListModel_TWL;
import com.i7391.i7391App.model.appealtwl.AppealModel_TWL;
import com.i7391.i7391App.presenter.AppealPresenter2;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.SelectionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申訴提交畫面类
 *
 */
public class AppealTWLActivity extends BaseActivity implements AppealTwlView, View.OnClickListener {

    /**
     * Anchor view passed to the pick dialog, and the root that setUpUI walks to attach
     * keyboard-hiding touch listeners.
     */
    private LinearLayout rootLayout;
    private EditText contentEdit;
    private Button submitButton;
    /**
     * Created in onCreate only after the take number passes its check, so submitAppeal can rely on
     * it once the screen is built.
     */
    private AppealPresenter2 presenter;
    /**
     * Read from the intent extra "KEY_Appeal_VcTakeNum"; a null or empty value makes onCreate
     * leave for the main screen.
     */
    private String takeNum;
    private String takeNumTitle;

    private RecyclerView imageRecycler;
    /**
     * Source of truth for the photo strip. Index 0 is always the placeholder from initImageData
     * (name "-1", empty path), so real photos start at index 1. A size of 1 means no photo is
     * attached, and a size of 3 is the cap.
     */
    private List<PhotoItem2> imageItems;
    private RecyclerAdapter<PhotoItem2> imageAdapter;
    /**
     * Shared instance, fetched in initImageData and fetched again in loadAlbumList after
     * permissions are granted.
     */
    private ImageManager imageManager = null;

    /**
     * Only checked for emptiness before the gallery picker opens, and cleared in onDestroy.
     */
    private List<PhotoItem> albumList = null;

    /**
     * Request code for the camera intent. The gallery picker uses the literal 200 and the
     * permission request uses 1, so these three values must stay distinct.
     */
    private int cameraRequestCode = 100;
    /**
     * Target of the next capture, replaced on every createCameraFile call. onActivityResult reads
     * it back on success.
     */
    private File cameraFile;
    private String photoDir = AppStorage.appDirectory;

    /**
     * A successful reply whose JSON "status" is true shows the confirmation for 1000 ms, then
     * finishes at 1100 ms. Any other JSON reply shows its "info" text for 3000 ms, unless the
     * base-class login checks redirect. A JSONException or a non-success model shows a generic or
     * raw message instead.
     */
    @Override
    public void showAppealDetail(AppealModel_TWL appealModel) {
        // 是否成功?
        if (appealModel.isSuccess()) {
            try {
                JSONObject json = new JSONObject(appealModel.getData());
                // 成功
                if (json.getBoolean("status")) {
                    sendEvent("not pay in appeal", "success", "");

                    showTimedDialog(getResources().getString(R.string.note_appeal_submit), 1000, true);
                    // Scheduled 100 ms after the 1000 ms confirmation, so the dialog has its full
                    // time before the screen closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1100);

                } else {
                    // The event label joins the error code and the info text with an underscore,
                    // for example "E1_message".
                    sendEvent("not pay in appeal", "fail", getErrCode(json) + "_" + json.getString("info"));

                    // When either base-class check returns true, the user goes to login and the
                    // info dialog is skipped.
                    if (handleLoginCode(getErrCode(json)) || handleSessionMessage(json.getString("info"))) {
                        gotoLogin(false);
                        return;
                    }

                    showTimedDialog(json.getString("info"), 3000, true);
                }
            } catch (JSONException e) {

                sendEvent("not pay in appeal", "fail", "json解析异常");

                showTimedDialog(getResources().getString(R.string.error_message_general), 3000, true);
                e.printStackTrace();
            }
        } else {
            sendEvent("not pay in appeal", "fail", "json解析异常");

            // For a non-success model the data string itself is shown as the message.
            showTimedDialog(appealModel.getData(), 3000, true);
        }


    }

    /**
     * Interface callback with no work to do; this screen only uses showAppealDetail.
     */
    @Override
    public void onApiResult(String tag, int statusCode, Object resultObject) {

    }

    @Override
    public void showAppealList(AppealListModel_TWL appealListModel) {

    }

    /**
     * Checks for at least one photo, builds the comma-joined Base64 string, checks for non-empty
     * text, and calls the presenter only when the network check passes. Example: with two photos,
     * the loop visits indices 1 and 2 to build ",A,B", and substring(1) turns that into "A,B".
     */
    private void submitAppeal() {
        // Only the placeholder is present, so no photo was added and submission stops with a
        // dialog.
        if (imageItems.size() == 1) {
            showTimedDialog(getResources().getString(R.string.error_dialog_appeal_pic), 2000, false);
            return;
        }

        String pic = "";

        if (imageItems.size() > 1) {

            // Starts at 1 to skip the placeholder at index 0.
            for (int i = 1; i < imageItems.size(); i++) {
                String encoded = getImageBase64FromPath(imageItems.get(i).getPath());
                if ("".equals(encoded)) {
                    showTimedDialog(getResources().getString(R.string.error_message_general), 2000, false);
                    return;
                }
                pic += "," + encoded;
            }

            // Drops the leading comma added before the first image.
            pic = pic.substring(1, pic.length());
        }

        String content;

        if (contentEdit.getText().toString() == null) {
            content = "";
        } else {
            content = contentEdit.getText().toString();
        }

        // An empty text blocks submission. There is no trim, so text made only of spaces still
        // passes.
        if ("".equals(content)) {
            showTimedDialog(getResources().getString(R.string.error_dialog_appeal_content), 2000, false);
            return;
        }

        // When checkNetworkAvailable returns false, this method sends no request.
        if (checkNetworkAvailable())
            presenter.appealOpenPay(pic, takeNumTitle, content, takeNum);
    }

    /**
     * Binds each strip cell. Position 0 shows the upload icon with no delete button. Other
     * positions decode a downsampled, EXIF-rotated thumbnail and show delete. Both click handlers
     * read holder.getPosition() when tapped, not when bound, so they act on the cell's current
     * index.
     */
    private void setupImageAdapter() {
        imageAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.recycle_item_upload_photo) {

            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 item) {
                if (holder.getPosition() == 0) {
                    holder.setImageResource(R.id.ivPhoto, R.drawable.uploadpic);

                    holder.setVisible(R.id.ivDelete, false);
                } else {

                    holder.setVisible(R.id.ivDelete, true);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 8 decodes at one eighth of each side. For example, a 4000x3000
                    // photo becomes a 500x375 bitmap, which keeps thumbnail memory small.
                    options.inSampleSize = 8;
                    if (item.getPath() != null && !"".equals(item.getPath())) {
                        // Orientation is read from the file's EXIF data because
                        // BitmapFactory.decodeFile does not apply it.
                        int angle = readImageRotation(item.getPath());

                        //根据路径读取图片
                        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
                        // A file that fails to decode leaves the cell's previous image in place.
                        if (bitmap != null) {
                            holder.setImageBitmap(R.id.ivPhoto, rotateBitmap(angle, bitmap));
                        }
                    } else {
                        // An entry with no path is removed from the list, and the adapter is
                        // rebuilt from the list so the two stay in step.
                        int pos = holder.getPosition();
                        imageItems.remove(pos);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageItems);
                    }
                }
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);

                holder.setOnClickListener(R.id.ivPhoto, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AppUtils.isFastClick guards against repeated taps; every click handler
                        // on this screen uses the same check.
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        if (holder.getPosition() == 0) {

                            // A size of 3 means the placeholder plus two photos, which is the cap.
                            if (imageItems.size() == 3) {
                                showTimedDialog(getResources().getString(R.string.error_dialog_appeal_3pic), 2000, false);
                                return;
                            }

                            // Leads to the permission flow, and then to the pick dialog once every
                            // permission is granted.
                            checkPermissionsThenPick();
                        }
                    }
                });

                holder.setOnClickListener(R.id.ivDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // Removes the tapped photo from imageItems first, then refills the adapter
                        // from it, so the list stays the source of truth.
                        int pos = holder.getPosition();
                        imageItems.remove(pos);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageItems);

                        notifyDataSetChanged();
                    }
                });
            }
        };

        imageRecycler.setAdapter(imageAdapter);
        // Fills the adapter from imageItems, which initImageData must already have created.
        imageAdapter.addAll(imageItems);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * The list is created only when it is still null, so the placeholder is added once even if
     * this runs again.
     */
    private void initImageData() {
        imageManager = ImageManager.getInstance(this);

        albumList = imageManager.getAlbumList(false);

        if (imageItems == null) {
            imageItems = new ArrayList<PhotoItem2>();
            PhotoItem2 item = new PhotoItem2();
            item.setName("-1");
            item.setPath("");
            item.setThumbnailPath("");
            imageItems.add(item);
        }
    }

    private void loadAlbumList() {
        imageManager = ImageManager.getInstance(this);
        albumList = imageManager.getAlbumList(false);
    }

    /**
     * Compresses the photo to a new file, decodes it, and re-encodes it as Base64 JPEG. Any
     * exception returns "", including the NullPointerException raised when compressImageToFile
     * returns null.
     */
    private String getImageBase64FromPath(String path) {
        try {

            File file = compressImageToFile(path);

            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());


            String encoded = bitmapToBase64(bitmap);

            if (encoded != null && !"".equals(encoded)) {
                return encoded;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 权限回调接口
     */
    private SelectionListener permissionCallback;

    /**
     * 请求权限回调
     */
    private void notifyPermissionGranted() {
        // An all-granted result maps to onGranted. Below, a denial that can still be asked again
        // maps to onDenied, and a permanent denial maps to onDeniedForever. The handlers in
        // checkPermissionsThenPick rely on this mapping.
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    private void notifyPermissionRationale(List<String> perms) {

        if (permissionCallback != null) {
            permissionCallback.onDenied(perms);
        }
    }

    private void notifyPermissionDenied(List<String> perms) {

        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(perms);
        }
    }


    /**
     * Collects the permissions not yet granted. If none are missing, the callback fires at once.
     * Otherwise they are requested with code 1, and onRequestPermissionsResult answers that
     * request.
     */
    public void requestPermissionsIfNeeded(@NonNull String[] permissions) {
        List<String> missingPermissions = new ArrayList<String>();

        // For each permission check if the user granted/denied them
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(perm);
            }
        }

        if (missingPermissions. isEmpty()) {
            // Nothing left to request
            notifyPermissionGranted();
        } else {
            // Request permissions
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            }
        }
    }


    /**
     * 请求指定的权限.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        // The callback is stored before the request, because an all-granted check calls it
        // straight away.
        setPermissionCallback(callback);
        requestPermissionsIfNeeded(permissions);
    }

    /**
     * 设置权限回调.
     */
    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    /**
     * Asks for camera and storage access. Only a full grant reaches the pick dialog; any denial
     * shows a dialog that points to the app settings.
     */
    private void checkPermissionsThenPick() {

        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissionsWithCallback(perms, new SelectionListener() {
            @Override
            public void onGranted() {
                // 权限已全部授予,加载图片并显示选择框
                loadAlbumList();
                // The album list is refreshed first, so the gallery option sees current
                // data.
                showPhotoPickDialog(rootLayout);
            }

            @Override
            public void onDeniedForever(final List<String> deselectedPermissions) {
                // 用户拒绝了权限且不再显示申请说明,引导用户去设置中开启

                String messageStr="";

                // The message follows the first denied permission only.
                if (deselectedPermissions.get(0).equals(Manifest.permission.CAMERA)) {
                    messageStr=getResources().getString(R.string.read_camera);
                } else if (deselectedPermissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    messageStr=getResources().getString(R.string.read_storage);
                }

               // Permanently denied: "allow" opens the app settings, while cancel and back do
               // nothing.
               new AlertDialog.Builder(AppealTWLActivity.this)
                        .setMessage(messageStr)
                        .setPositiveButton(getResources().getString(R.string.allow),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openAppSettings();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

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
            public void onDenied(final List<String> deselectedPermissions) {

                // 用户拒绝了权限,但仍可再次申请

                String messageStr="";

                if (deselectedPermissions.get(0).equals(Manifest.permission.CAMERA)) {
                    messageStr=getResources().getString(R.string.read_camera);
                } else if (deselectedPermissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    messageStr=getResources().getString(R.string.read_storage);
                }

               // Denied but still askable: this dialog has the same choices as the one above.
               new AlertDialog.Builder(AppealTWLActivity.this)
                        .setMessage(messageStr)
                        .setPositiveButton(getResources().getString(R.string.allow),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openAppSettings();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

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

    /**
     * Handles two result sources. A camera result (request code 100) adds cameraFile if it exists.
     * A gallery result (request code 200) appends the list returned under
     * "EXTRA_IMAGE_LIST_SELECT". Both rebuild the adapter from imageItems.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理拍照返回的结果
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {

            // The name is the current list size, which is the index the photo takes once added.
            // For example, with the placeholder and one photo present, the name is "2".
            if (cameraFile != null && cameraFile.exists()) {
                PhotoItem2 photo = new PhotoItem2();
                photo.setName(imageItems.size() + "");
                photo.setPath(cameraFile.getAbsolutePath());
                photo.setThumbnailPath(cameraFile.getAbsolutePath());

                imageItems.add(photo);
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
            }
        }

        AppLog.logError("相册");
        //从相册返回的数据
        if (requestCode == 200) {
            if (data != null) {
                //根据返回码RESULT_OK确认是否从相册成功返回
                if (resultCode == RESULT_OK) {


                    List<PhotoItem2> newImages = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
                    if (newImages != null && newImages.size() > 0) {
                        // PickPhotoActivity was limited to 3 minus the list size in the dialog, so
                        // appending should keep the total within the cap.
                        imageItems.addAll(newImages);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageItems);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the submit button and the back frame; both ignore fast repeated taps.
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitAppeal();
                break;

            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when the base class sends the user to the splash screen.
        if (redirectToSplash(savedInstanceState)) return;

        // Inflates the appeal layout into the base class's rootView, so the findViewById calls
        // below can find its views.
        LayoutInflater.from(this).inflate(R.layout.activity_appeal, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.appeal_text));
        showNoticeImage(R.drawable.appeal_question);
        noticeFrame.setOnClickListener(this);

        takeNum = getIntent().getStringExtra("KEY_Appeal_VcTakeNum");
        takeNumTitle = getIntent().getStringExtra("KEY_Appeal_VcTakeNum_title");

        // Without a take number the screen leaves for the main screen before the presenter or any
        // views are set up.
        if (takeNum == null || "".equals(takeNum)) {
            gotoMain(4);
            return;
        }

        presenter = new AppealPresenter2(this, this);

        rootLayout = findViewById(R.id.loCenter);
        imageRecycler = findViewById(R.id.rvPhotoList);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        contentEdit = findViewById(R.id.etContent);
        submitButton = findViewById(R.id.btnSubmit);

        // Order matters: imageItems must exist before setupImageAdapter fills the adapter, and
        // setUpUI needs the inflated layout.
        initImageData();
        setupImageAdapter();
        setClickListeners();
        setUpUI(rootLayout);

    }

    @Override
    protected void onDestroy() {
        // Empties the list obtained from ImageManager when the screen is destroyed.
        if (albumList != null)
            albumList.clear();
        super.onDestroy();
    }

    /**
     * Handles only request code 1. If every permission was granted, the granted callback fires. If
     * any denied permission returns false from shouldShowRequestPermissionRationale, the
     * permanent-denial callback fires once with all denied permissions. Otherwise the rationale
     * callback fires. Example: camera granted and storage denied with rationale true leads to
     * onDenied([storage]).
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 && grantResults.length > 0) {

            List<String> missingPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permissions[i]);
                }
            }


            if (missingPermissions.isEmpty()) {
                notifyPermissionGranted();
            } else {

                for (String permission : missingPermissions) {
                    // After a denial, a false value means the system will no longer show the
                    // request dialog.
                    boolean flag = shouldShowRequestPermissionRationale(permission);
                    if (!flag) {
                        notifyPermissionDenied(missingPermissions);
                        return;
                    }
                }
                notifyPermissionRationale(missingPermissions);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time the screen returns to the foreground.
        sendScreenView("not pay in appeal", "", "");
    }

    // 將bitmap轉換成base64字串
    public String bitmapToBase64(Bitmap bitmap) {
        // JPEG quality is 40. Base64.DEFAULT wraps its output with line breaks, and these stay
        // inside each comma-joined segment.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    /**
     * 压缩图片并保存为文件
     *
     * @param path 图片路径
     */
    private File compressImageToFile(String path) {
        // Any failure, such as decodeFile returning null, gives null, and the caller catches the
        // resulting exception.
        try {
            Bitmap source = BitmapFactory.decodeFile(path);
            Bitmap bmp = ImageUtils.compressBitmap(source, this, true);
            return ImageUtils.saveBitmapToFile(bmp, Bitmap.CompressFormat.JPEG);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 创建拍照的文件
     */
    private void createCameraFile() {
        // 创建图片文件
        File dirFile = new File(photoDir);
        // Creates the app directory if needed, then an empty file named by the current millisecond
        // timestamp. If createNewFile fails, a dialog shows, but cameraFile still points at that
        // path.
        if (!dirFile.exists()) {
            // 创建App对应的文件夹
            dirFile.mkdirs();
        }
        cameraFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
        // 删除已存在的
        cameraFile.delete();
        if (!cameraFile.exists()) {
            try {
                // 创建已删除的图片
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

                showTimedDialog(getResources().getString(R.string.camera_file_error), 2000, false);
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270. Flipped orientations, a missing
     * tag or an IOException give 0.
     */
    private static int readImageRotation(String path) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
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
        }
        return degree;
    }


    /**
     * bitmap旋转
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Rotates about the origin. createBitmap with filter true smooths the result and sizes the
        // new bitmap to fit the rotated image.
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 显示拍照选择Dialog
     */
    private void showPhotoPickDialog(View view) {
        // Shows a bottom dialog with camera, gallery and cancel choices. Its window attributes are
        // set after show, and it is skipped when the activity is finishing.
        if (isFinishing()) {
            return;
        }
        //获取Dialog布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
        TextView tvCamera = dialogView.findViewById(R.id.tvCamera);
        TextView tvChoosePhoto = dialogView.findViewById(R.id.tvChoose);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        //创建Dialog
        final Dialog photoDialog = new Dialog(this, R.style.BottomDialogAnimStyle);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(dialogView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);

        if (!isFinishing()) {
            photoDialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams layoutParams = photoDialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.8f;
            // The dialog is five sixths of the screen width. For example, 1080 px gives 1080 - 180
            // = 900 px.
            layoutParams.width = width - width / 6;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            photoDialog.getWindow().setAttributes(layoutParams);

            //选择相册的点击事件监听
            tvChoosePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }

                    // The gallery picker opens only when ImageManager reported at least one photo.
                    if (albumList == null || albumList.size() < 1) {
                        //没有检测到图片,提示用户
                        Toast.makeText(AppealTWLActivity.this, getResources().getString(R.string.selection_not_detected), Toast.LENGTH_LONG).show();

                    } else {
                        // The remaining slots: with the placeholder and one photo present, 3 - 2 =
                        // 1 more can be picked.
                        int count = 3 - imageItems.size();
                        //跳转到定制的相册
                        Intent intent = new Intent(AppealTWLActivity.this, PickPhotoActivity.class);

                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", count);

                        startActivityForResult(intent, 200);
                        if (photoDialog != null && !isFinishing())
                            photoDialog.dismiss();
                    }
                }
            });
            //选择拍照的点击事件监听
            tvCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }

                    // 关闭弹出框
                    if (!isFinishing()) {
                        if (photoDialog != null)
                            photoDialog.dismiss();
                    }
                    // Before launching the camera, the file must be creatable and external storage
                    // mounted; otherwise a dialog explains why.
                    if (isCameraAvailable()) {
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // SD卡未准备好

                            showTimedDialog(getResources().getString(R.string.error_dialog_storage), 2000, false);
                            return;
                        }

                        try {
                            // 创建照片,用来存储相机拍摄的照片
                            createCameraFile();

                            // 开始拍照
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // The authority is the package name plus ".provider", and it must
                            // match the FileProvider declared for this app.
                            Uri uri = FileProvider.getUriForFile(AppealTWLActivity.this, getApplicationContext().getPackageName() + ".provider", cameraFile);

                            List<ResolveInfo> resInfoList = getPackageManager()
                                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            // No installed app handles the capture intent, so the user sees the
                            // camera error dialog instead.
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.camera_error), 2000, false);
                                return;
                            }

                            // Every matching camera app gets write access to the content URI so it
                            // can store the photo in cameraFile.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri,
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }


                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                            startActivityForResult(intent, cameraRequestCode);
                        } catch (ActivityNotFoundException e) {

                            showTimedDialog(getResources().getString(R.string.camera_error), 2000, false);
                            e.printStackTrace();
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.read_camera));
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }

                    //关闭弹窗
                    if (!isFinishing()) {
                        if (photoDialog != null)
                            photoDialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Recursively attaches, to every view except EditText, a touch listener that hides the
     * keyboard. It returns false, so the touch still reaches the view's normal handling.
     */
    public void setUpUI(final View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(AppealTWLActivity.this, view);
                    return false;
                }
            });
        }

        //如果是一个ViewGroup循环递归调用本身然后需求所有的直接和间接的孩子
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
