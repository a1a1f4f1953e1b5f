/*
 * Lets the user report a finished transfer for one payment method. onCreate reads a method-list
 * JSON and a chosen id from the intent, parseRechargeType picks the matching entry, and findViews
 * fills the account labels from it, or the activity finishes when nothing matches. The user types
 * an amount and remark, picks a transfer time in a TimePickerView and may attach one image from
 * the album (request code 200) or the camera (captureRequestCode); both go through a runtime
 * permission flow that keeps a SelectionListener in permissionCallback. On submit, onClick
 * validates the input, Base64-encodes the image at photoPath and calls
 * RechargeHKDPresenter.submitRecharge, whose outcome comes back through showRechargeHKD or
 * onApiResult.
 */
package com.i7391.i7391App.activity.rechargeorpay;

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
import android.graphics.Color;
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
import android.text.InputType;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RechargeHKDView;
import com.i7391.i7391App.model.RechargeHKDModel;
import com.i7391.i7391App.model.RechargeTypeHKD;
import com.i7391.i7391App.presenter.RechargeHKDPresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.uilibrary.picker.TimePickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.SelectionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKDRechargeActivity extends BaseActivity implements View.OnClickListener, RechargeHKDView{

    /**
     * Root of the inflated layout; setUpUI walks it so that touching any non-text view hides the
     * keyboard.
     */
    private LinearLayout rootLayout;
    /**
     * Shown only for methods whose tiType is 0; findViews hides it for every other type.
     */
    private TextView tipView;
    /**
     * amountInput accepts digits and a decimal point, as set in findViews. Its trimmed text, not
     * the parsed number, is what gets submitted.
     */
    private EditText amountInput, remarkInput;
    private IMBaseImageView photoView;
    private ImageView photoButton;
    /**
     * Holds the picked transfer time as "yyyy-MM-dd HH:mm" text. onClick splits it on the space,
     * so it must contain both parts.
     */
    private TextView dateView;

    /**
     * The label and value views below serve two layouts: bank name, account and remark when tiType
     * is 0, and payee and payee account otherwise.
     */
    private TextView accountTypeLabel;
    private TextView accountNameView;
    private LinearLayout accountRow;
    private TextView accountLabel;
    private TextView accountValueView;
    private LinearLayout remarkRow;
    private TextView remarkLabel;
    private TextView remarkValueView;
    /**
     * Toggles remarkDetailView between GONE and VISIBLE in onClick.
     */
    private CheckBox remarkCheckBox;
    private TextView remarkDetailView;
    private Button submitButton;

    /**
     * The payment method matched from the intent's JSON; when it is null the activity finishes.
     */
    private RechargeTypeHKD rechargeType;
    private RechargeHKDPresenter payPresenter;
    private TimePickerView datePicker;
    /**
     * Id from the HKD_RECHARGE_TYPE_CHECK_ID extra, -1 when the extra is absent; parseRechargeType
     * compares it with each entry's getiID().
     */
    private int rechargeTypeCheckId = -1;

    /**
     * Absolute path of the last image put into photoView. When it is non-empty, onClick encodes
     * that file and attaches it.
     */
    private String photoPath;
    /**
     * Target file handed to the camera app. It is recreated for each camera launch under a
     * millisecond timestamp name.
     */
    private File captureFile;
    /**
     * Request code for the camera intent, checked in onActivityResult; the album uses the literal
     * 200.
     */
    private int captureRequestCode = 100;

    /**
     * Album source, filled only after permissions are granted, through loadImagePicker.
     */
    private ImageManager imageManager = null;
    /**
     * Album entries. The album button refuses to open the picker while this is null or empty.
     */
    private List<PhotoItem> selectedImages = null;
    /**
     * Every image picked so far, from camera or album. initPhotoList creates it in onCreate before
     * any result can arrive, and its size names new camera items.
     */
    private List<PhotoItem2> photoList;
    /**
     * Listener for the pending permission request. Each requestPermissionsWithCallback call
     * replaces it, so only the latest caller hears the results.
     */
    private SelectionListener permissionCallback;
    /**
     * Directory for camera captures; createCaptureFile creates it when missing.
     */
    private String saveDir = AppStorage.appDirectory;

    /**
     * Formats in the device's default locale as year-month-day, one space, then 24-hour hour and
     * minute; onClick relies on that single space. A fresh formatter per call means no
     * SimpleDateFormat instance is shared.
     */
    private String formatDate(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Creates the list only once, so a second call keeps earlier picks.
     */
    private void initPhotoList(){
        if(photoList == null){
            photoList = new ArrayList<>();
        }
    }

    /**
     * Runs when permission is granted and must come before showPhotoChooser, so that the album
     * button checks the current album list.
     */
    private void loadImagePicker(){
        imageManager = ImageManager.getInstance(HKDRechargeActivity.this);
        selectedImages = imageManager.getAlbumList(false);
    }

    /**
     * Builds the transfer-time picker once. The initial selection is the current time, and
     * endDate, also the current time, is the upper end passed to setRangeDate.
     */
    private void initDatePicker(){
        final Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the month argument 1 means the second month of the
        // year.
        startDate.set(2000, 1, 23, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.getTime().getYear();
        endDate.getTime().getMonth();
        endDate.getTime().getDate();
        TimePickerView.Builder build = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Strips leading zeros from the whole string. Years in the picker's range have
                // four digits that do not start with zero, so the text keeps the shape onClick
                // splits.
                String selectedDate = formatDate(date).replaceFirst("^0+", "");
                dateView.setText(selectedDate);
            }
        });
        build.setCyclic(false);
        build.setDate(selectedDate);
        build.setLineSpacingMultiplier(1.6f);
        build.setRangeDate(startDate, endDate);
        // The cancel listener reads datePicker only when clicked. By then build() at the end of
        // this method has assigned the field, even though it is still null while the listener is
        // created.
        build.setLayoutRes(R.layout.pickerview_hk_recharge_time, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final Button ivCancel = (Button) v.findViewById(R.id.btn_cancel);
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.returnData();
                        datePicker.dismiss();
                    }
                });
            }
        })
        .setType(new boolean[]{true, true, true, true, true, false})
        .setOutSideCancelable(false)
        .setDividerColor(Color.DKGRAY);
        // onClick calls show() on this for the date field, so initDatePicker must run in onCreate
        // before any click can happen.
        datePicker = build.build();
    }

    /**
     * Asks for camera and storage-read access. A grant loads the album list and opens the chooser
     * dialog. Both denial callbacks show the same dialog offering the app settings screen.
     */
    private void requestPhotoPermission(){
        requestPermissionsWithCallback(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, new SelectionListener() {

            @Override
            public void onGranted() {
                // Loading the album first lets the chooser's album button see whether any photos
                // exist.
                loadImagePicker();
                showPhotoChooser(photoView);
            }

            @Override
            public void onDeniedForever(List<String> values) {
                // The text follows only the first denied permission. The denied list keeps the
                // request order, so when both are denied the camera text wins.
                String msg = "";
                if (values.get(0).equals(Manifest.permission.CAMERA)) {
                    msg = getResources().getString(R.string.permission_camera_denied);
                } else if (values.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    msg = getResources().getString(R.string.permission_storage_denied);
                }
                new AlertDialog.Builder(HKDRechargeActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                            // Cancelling, by the button or by the back key, only closes the
                            // dialog.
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
            public void onDenied(List<String> values) {
                // Message choice is the same as in onDeniedForever; for example, camera and
                // storage both denied gives the camera text.
                String msg = "";
                if (values.get(0).equals(Manifest.permission.CAMERA)) {
                    msg = getResources().getString(R.string.permission_camera_denied);
                } else if (values.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    msg = getResources().getString(R.string.permission_storage_denied);
                }
                new AlertDialog.Builder(HKDRechargeActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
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
    }

    /**
     * Expects {"status": true, "data": [...]}. An entry with tiType 0 (optInt also yields 0 when
     * the key is missing) is a group whose "chileNode" array holds the candidates; any other entry
     * is a candidate itself. The first candidate in array order whose getiID() equals checkId is
     * returned. Example: checkId 7 with data [{tiType 0, chileNode [iID 3, iID 7]}] returns the
     * second child. Null or empty json, no match, a false status or a parse error all give null;
     * the last two also show a 3-second dialog.
     */
    private RechargeTypeHKD parseRechargeType(String json, int checkId) {
        if (json == null || "".equals(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean status = jsonObject.getBoolean("status");
            if (status) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject tmp = dataArray.getJSONObject(i);
                    if(tmp.optInt("tiType") == 0){
                        // A group without "chileNode" throws JSONException, which ends the whole
                        // search with the parse-failure dialog.
                        JSONArray subArray = tmp.getJSONArray("chileNode");
                        for(int j =0; j<subArray.length(); j++){
                            tmp = subArray.getJSONObject(j);
                            // tmp is reused for the child object. The outer loop fetches its own
                            // entry again on each turn, so this does not disturb it.
                            RechargeTypeHKD rechargeType = new RechargeTypeHKD(tmp);
                            if(rechargeType.getiID() == checkId) {
                                return rechargeType;
                            }
                        }
                    }else{
                        RechargeTypeHKD rechargeType = new RechargeTypeHKD(tmp);
                        if(rechargeType.getiID() == checkId) {
                            return rechargeType;
                        }
                    }
                }
            }else{
                showTimedDialog("獲取香港繳款方式失敗", 3000, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showTimedDialog("獲取香港繳款方式json解析失敗", 3000, false);
        }
        return null;
    }

    /**
     * Compresses the file at path into a new JPEG, decodes that back and re-encodes it at quality
     * 40 in toBase64. Any exception, including the one caused by the null File that compressPhoto
     * returns on failure, ends in "", and onClick then refuses to submit.
     */
    private String encodePhotoPath(String path){
        try {
            File saveFile = compressPhoto(path);
            String path2 = saveFile.getAbsolutePath();
            Bitmap bMap = BitmapFactory.decodeFile(path2);
            String content = toBase64(bMap);
            if(content != null && !"".equals(content)){
                return content;
            }else {
                return "";
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Runs the stored permission callback's onGranted when every requested permission is granted.
     */
    private void onPermissionGranted() {
        // Does nothing when no callback has been set.
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * Sends permissions that were denied but can still be asked for again to the callback's
     * onDenied.
     */
    private void onPermissionDenied(List<String> deniedPermission) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedPermission);
        }
    }

    /**
     * Sends permissions denied with no rationale to show to the callback's onDeniedForever.
     */
    private void onPermissionDeniedForever(List<String> deniedPermission) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(deniedPermission);
        }
    }

    /**
     * Decodes the image at full size, scales it with ImageUtils.compressBitmap and saves it as
     * JPEG. Returns the saved file, or null if any step throws.
     */
    private File compressPhoto(String path) {
        try {
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
            //压缩
            bitmap = ImageUtils.compressBitmap(bitmap, HKDRechargeActivity.this, true);
            return ImageUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes sure saveDir exists, then names the capture file by the current time in milliseconds
     * plus ".jpg". Deleting before creating leaves an empty new file for the camera app to fill
     * through the content URI. A creation failure shows a 2-second dialog.
     */
    private void createCaptureFile(){
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        captureFile = new File(saveDir, System.currentTimeMillis() + ".jpg");
        captureFile.delete();
        if (!captureFile.exists()) {
            try {
                captureFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: rotate-90, rotate-180 and rotate-270 give 90, 180
     * and 270. Normal, missing or mirrored values, and an unreadable file, give 0.
     */
    private static int readExifRotation(String absolutePath) {
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(absolutePath);
            int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            //旋转角度
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * 旋转图片
     */
    private static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // createBitmap applies this matrix with filtering. A 90 or 270 degree turn swaps width and
        // height, so a 500x375 bitmap becomes 375x500.
        matrix.postRotate(orientation);
        AppLog.logError("angle2=" + orientation);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Shows a preview decoded with inSampleSize 8, which divides each side by eight: a 4000x3000
     * photo decodes to 500x375 and is then turned by its EXIF angle. photoPath gets the full path,
     * so submission later encodes the original file, not this preview.
     */
    private void loadPhotoIntoView(PhotoItem2 photoItem, ImageView imageView){
        BitmapFactory.Options options = new BitmapFactory.Options();
        int radio = 8;
        options.inSampleSize = radio;
        // An item without a path removes the first list entry instead and leaves photoPath
        // unchanged.
        if(photoItem.getPath() == null || "".equals(photoItem.getPath())){
            photoList.remove(0);
        }else{
            int orientation = readExifRotation(photoItem.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(photoItem.getPath(), options);
            // If decoding returns null the view keeps its old image, but photoPath still moves to
            // the new path.
            if (bitmap != null) {
                bitmap = rotateBitmap(orientation, bitmap);
                imageView.setImageBitmap(bitmap);
            }

            photoPath = photoItem.getPath();
        }
    }

    /**
     * Bottom dialog with album, camera and cancel choices. Returns without showing anything when
     * the activity is finishing.
     */
    private void showPhotoChooser(View view){
        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.layout_login_choose_photo, null);
        final TextView btn_photo = (TextView) mView.findViewById(R.id.photo);
        final TextView btn_camera = (TextView) mView.findViewById(R.id.camera);
        final Button btn_cancel = (Button) mView.findViewById(R.id.cancel);
        final Dialog photoDialog = new Dialog(this, R.style.ChoosePhotoDialog);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(mView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        photoDialog.show();
        // 屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        // Width is the screen width minus a sixth of it: on a 1080-pixel screen, 1080 / 6 = 180,
        // so the dialog is 900 pixels wide. It is anchored to the bottom with the background
        // dimmed to 0.8.
        int dd = screenWidth / 6;
        lp.width = screenWidth - dd;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        photoDialog.getWindow().setAttributes(lp);

        //相册
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()){
                    return;
                }
                if(selectedImages == null || selectedImages == null || selectedImages.size()<1){
                    Toast.makeText(HKDRechargeActivity.this, getResources().getString(R.string.album_no_photo), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(HKDRechargeActivity.this, PickPhotoActivity.class);
                // Limits the album picker to one image; its result returns to onActivityResult
                // under request code 200.
                intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
                startActivityForResult(intent, 200);
                if (photoDialog != null && !HKDRechargeActivity.this.isFinishing()) {
                    photoDialog.dismiss();
                }
            }
        });

        //拍照
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()){
                    return;
                }
                if (!isFinishing()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                }
                if (isCameraAvailable()) {
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        // 系统相机
                        try {
                            // The capture file must exist before FileProvider builds its content
                            // URI. The authority is the package name plus ".provider", which has
                            // to match the provider the app declares.
                            createCaptureFile();
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            Uri photoUri = FileProvider.getUriForFile(HKDRechargeActivity.this,
                                    getApplicationContext().getPackageName() + ".provider", captureFile);
                            // Write access to the URI goes to every app that can handle the
                            // capture intent. When there is none, a dialog shows and nothing is
                            // launched.
                            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if(resolveInfos.size() == 0){
                                showTimedDialog(getResources().getString(R.string.camera_not_available), 2000, false);
                                return;
                            }
                            for (ResolveInfo resolveInfo : resolveInfos) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                HKDRechargeActivity.this.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // The camera writes into captureFile through EXTRA_OUTPUT.
                            // onActivityResult then reads that file path, not the returned intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, captureRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.camera_not_available), 2000, false);
                            e.printStackTrace();
                        }
                    }else{
                        showTimedDialog(getResources().getString(R.string.sdcard_not_available), 2000, false);
                    }
                }else{
                    // When isCameraAvailable() is false, the camera-permission text is shown and
                    // no camera is launched.
                    showErrorDialog(getResources().getString(R.string.permission_camera_denied));
                }
            }
        });
        //取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()){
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
     * Every listener is this activity; onClick dispatches on the view id.
     */
    private void bindClickListeners() {
        noticeFrame.setOnClickListener(this);
        dateView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        remarkCheckBox.setOnClickListener(this);
        photoButton.setOnClickListener(this);
    }

    /**
     * Looks up the views, then picks one of two label sets by tiType. When rechargeType is null,
     * finish() is called but the method carries on, so the null checks below keep the rest from
     * using it.
     */
    private void findViews(){
        rootLayout = findViewById(R.id.ll_root);
        setUpUI(rootLayout);

        tipView = findViewById(R.id.tip);
        amountInput = findViewById(R.id.pay_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        remarkInput = findViewById(R.id.pay_remark);
        photoView = findViewById(R.id.image);
        photoButton = findViewById(R.id.choose_photo);
        dateView = findViewById(R.id.transfer_date);

        accountTypeLabel = findViewById(R.id.label_transfer_info);

        accountNameView = findViewById(R.id.account_name);
        accountRow = findViewById(R.id.account_row);

        accountLabel = findViewById(R.id.label_pay_no);

        accountValueView = findViewById(R.id.pay_no);

        remarkRow = findViewById(R.id.remark_row);

        remarkLabel = findViewById(R.id.label_pay_remark);

        remarkValueView = findViewById(R.id.pay_remark_view);

        remarkCheckBox = findViewById(R.id.checkbox);
        remarkDetailView = findViewById(R.id.info);
        submitButton = findViewById(R.id.btn_submit);

        // The remark row and its detail start hidden. The tiType 0 branch shows the row, and the
        // checkbox reveals the detail.
        remarkRow.setVisibility(View.GONE);
        remarkDetailView.setVisibility(View.GONE);

        if(rechargeType != null){
            showSubtitle(rechargeType.getVcBankName());
        }else{
            finish();
        }
        tipView.setVisibility(View.GONE);
        if(rechargeType != null){
            // tiType 0 shows bank name, account and the in-account remark, with a fixed
            // explanation as detail. Other types show payee labels and put the remark text itself
            // into the detail view.
            if(rechargeType.getTiType() == 0){
                tipView.setVisibility(View.VISIBLE);
                accountTypeLabel.setText(getResources().getString(R.string.hkd_recharge_bank_name_label));
                accountNameView.setText(rechargeType.getNcAccountName());
                accountLabel.setText(getResources().getString(R.string.hkd_recharge_account_label));
                accountValueView.setText(rechargeType.getVcAccount());
                remarkRow.setVisibility(View.VISIBLE);
                remarkLabel.setText(getResources().getString(R.string.hkd_recharge_remark_label));
                remarkValueView.setText(rechargeType.getVcInAccountRemark());
                remarkDetailView.setText(getResources().getString(R.string.hkd_recharge_remark_detail));
            }else{
                accountTypeLabel.setText(getResources().getString(R.string.hkd_recharge_payee_label));
                accountNameView.setText(rechargeType.getNcAccountName());
                accountLabel.setText(getResources().getString(R.string.hkd_recharge_payee_account_label));
                accountValueView.setText(rechargeType.getVcAccount());
                remarkRow.setVisibility(View.GONE);
                remarkDetailView.setText(rechargeType.getVcInAccountRemark());
            }
        }
        bindClickListeners();
    }

    /**
     * Failure reported by the presenter. Logs a failure event tagged with the bank name and
     * "code_message" (code 500 with "timeout" gives "500_timeout"), then shows the message for 3
     * seconds.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        if (rechargeType != null) {
            sendEvent(rechargeType.getVcBankName(), "hongkong pay in fail", code + "_" + message);
        }
        showTimedDialog(message, 3000, false);
    }

    /**
     * Requests only the permissions not yet granted, under request code 1, which
     * onRequestPermissionsResult checks. If all are already granted, the callback's onGranted runs
     * at once. Below API 23 nothing is requested and no callback runs.
     */
    public void requestPermissionsIfNeeded(@NonNull String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            onPermissionGranted();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] array = new String[deniedPermissions.size()];
                requestPermissions(deniedPermissions.toArray(array), 1);
            }
        }
    }

    /**
     * The callback is stored first because a fully granted set calls onGranted synchronously
     * inside requestPermissionsIfNeeded.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        setPermissionCallback(callback);
        requestPermissionsIfNeeded(permissions);
    }

    public void setPermissionCallback(SelectionListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Handles the camera (captureRequestCode) and album (200) results. Any other code, or a result
     * that is not OK, leads only to the log line.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断请求码是否为 拍照 并回调
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            if(captureFile != null && captureFile.exists()){
                PhotoItem2 photoItem = new PhotoItem2();
                // The item is named by the list size before it is added, so the first photo is "0"
                // and the second "1".
                photoItem.setName(photoList.size()+"");
                photoItem.setPath(captureFile.getAbsolutePath());
                photoItem.setThumbnailPath(captureFile.getAbsolutePath());
                photoList.add(photoItem);
                loadPhotoIntoView(photoItem, photoView);
            }
        }
        AppLog.logError("相册");
        //判断请求码是否为 相册 并回调
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The picker returns its choice as a serializable list. Only the first item is used,
            // matching the limit of 1 set when the picker was launched.
            List<PhotoItem2> photoList2 = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if(photoList2 == null || photoList2.size() <= 0){
                return;
            }
            ((List)photoList).add(photoList2.get(0));
            loadPhotoIntoView(photoList2.get(0), photoView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, the rest of setup is skipped entirely.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The screen layout is inflated into the base activity's rootView rather than set as the
        // content view.
        LayoutInflater.from(this).inflate(R.layout.activity_recharge_hkd, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_header_back);
        try {
            Intent intent = getIntent();
            rechargeTypeCheckId = intent.getIntExtra("HKD_RECHARGE_TYPE_CHECK_ID", -1);
            String jsonStr = intent.getStringExtra("HKD_RECHARGE_TYPE_JSONSTR");
            rechargeType = parseRechargeType(jsonStr, rechargeTypeCheckId);
            // Calling finish() does not end onCreate. The remaining setup still runs, which is why
            // findViews checks rechargeType for null again.
            if (rechargeType == null) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Order matters: the method is parsed before findViews reads it, photoList exists before a
        // result can be added to it, and datePicker is built before the date field can be clicked.
        payPresenter = new RechargeHKDPresenter(this, this);
        initPhotoList();
        initDatePicker();
        findViews();
    }

    @Override
    protected void onDestroy() {
        // Clears the album list taken from ImageManager before the activity is destroyed.
        if(selectedImages !=null){
            selectedImages.clear();
        }
        super.onDestroy();
    }

    /**
     * For request code 1, collects the permissions whose result is not granted. If any of them has
     * no rationale to show, the whole denied list goes to onDeniedForever, otherwise to onDenied.
     * Example: camera granted and storage denied with no rationale gives
     * onDeniedForever([storage]). An empty grantResults, as when the request is interrupted, is
     * ignored.
     */
    @SuppressLint("NewApi")
    @Override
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
                onPermissionGranted();
            } else {
                for (String deniedPermission : deniedPermissions) {
                    if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                        onPermissionDeniedForever(deniedPermissions);
                        return;
                    }
                }
                onPermissionDenied(deniedPermissions);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time the activity comes back to the foreground.
        sendScreenView("hongkong pay in", "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submission is throttled by isFastClick and needs network. It then checks the amount,
            // its limits and the picked time before sending.
            case R.id.btn_submit:
                if(AppUtils.isFastClick()){
                    return;
                }
                boolean networkAvailable = checkNetworkAvailable();
                if(!networkAvailable){
                    break;
                }
                String strAmount = amountInput.getText().toString().trim();
                if(strAmount == null || "".equals(strAmount)){
                    showTimedDialog("請輸入正確的過數金額",2000,false);
                    return;
                }
                double amount;
                try {
                    // Text that is not a number, such as "." alone, shows the same invalid-amount
                    // dialog as an empty field.
                    amount = Double.valueOf(strAmount);
                } catch (NumberFormatException e) {
                    showTimedDialog("請輸入正確的過數金額",2000,false);
                    return;
                }
                // Method id 7 accepts 50 to 5000 inclusive; all other ids are only capped at
                // 100000, with no minimum. Example: 6000 for id 7 fails the upper check, while 20
                // for another id passes.
                if(rechargeType.getiID() == 7){
                    if(amount > 5000){
                        showTimedDialog("單筆最高金額為" + 5000 + getResources().getString(R.string.currency_hkd), 2000, false);
                        return;
                    }
                    if(amount < 50){
                        showTimedDialog("單筆最低金額為" + 50 + getResources().getString(R.string.currency_hkd), 2000, false);
                        return;
                    }
                }else {
                    if(amount > 100000){
                        showTimedDialog("單筆最高金額為" + 100000 + getResources().getString(R.string.currency_hkd), 2000, false);
                        return;
                    }
                }

                String dateStr = dateView.getText().toString().trim();
                String rechargeDate = "";
                String rechargeTime = "";
                if(dateStr == null || "".equals(dateStr)){
                    showTimedDialog("請選擇過數時間", 2000, false);
                    return;
                }
                // The picker text has one space between date and time, so index 0 is the
                // yyyy-MM-dd part and index 1 the HH:mm part.
                String[] dateArray = dateStr.split(" ");
                rechargeDate = dateArray[0];
                rechargeTime = dateArray[1];
                // The remark sent is the trimmed remark text, empty when nothing was typed.
                String remark = "";
                if(remarkInput.getText().toString().trim() == null || "".equals(remarkInput)){
                }else {
                    remark = remarkInput.getText().toString().trim();
                }
                if(photoPath != null && !"".equals(photoPath)){
                    // The photo is compressed and Base64-encoded first. encodePhotoPath returns ""
                    // on any failure, and then the submission is not sent.
                    String imgStr = encodePhotoPath(photoPath);
                    if ("".equals(imgStr)) {
                        showTimedDialog("支付截圖處理失敗，請重新選擇", 2000, false);
                        return;
                    }
                    // The amount goes out as the trimmed text, not the parsed double, so "100.50"
                    // is sent exactly as typed.
                    payPresenter.submitRecharge(rechargeType.getTiType(), rechargeDate, rechargeTime, strAmount, rechargeType.getiID(), remark,  imgStr);
                }else{
                    // Without a picked image, the image argument is an empty string.
                    payPresenter.submitRecharge(rechargeType.getTiType(), rechargeDate, rechargeTime, strAmount, rechargeType.getiID(), remark, "");
                }
                break;
            case R.id.checkbox:
                if(AppUtils.isFastClick()){
                    return;
                }
                // Toggles the detail text; a view left INVISIBLE would not change here.
                if(remarkDetailView.getVisibility() == View.GONE){
                    remarkDetailView.setVisibility(View.VISIBLE);
                }else {
                    if(remarkDetailView.getVisibility() == View.VISIBLE){
                        remarkDetailView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.transfer_date:
                //展开时间选择器
                if(AppUtils.isFastClick()){
                    return;
                }
                // Shows the picker built in initDatePicker; its selection callback writes the
                // formatted time into dateView.
                datePicker.show();
                break;
            case R.id.choose_photo:
                if(AppUtils.isFastClick()){
                    return;
                }
                requestPhotoPermission();
                break;
            case R.id.notice_frame:
                if(AppUtils.isFastClick()){
                    return;
                }
                // Closes the activity without submitting.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Compresses to JPEG at quality 40 and encodes with Base64.DEFAULT, which inserts a line break
     * every 76 characters.
     */
    public String toBase64(Bitmap bMap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 40;
        bMap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Recursively attaches a touch listener to the view and to every descendant except EditText
     * fields, so tapping elsewhere hides the keyboard. The listener returns false, so the touch
     * still reaches the view's usual handling and buttons still click.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(HKDRechargeActivity.this, view);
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

    /**
     * Parses the presenter's response data. On success it logs an event, shows a confirmation and
     * calls gotoMain(4) 1100 ms later, 100 ms after the 1000 passed to the dialog. On failure the
     * error code and the server's "info" are logged and shown. A malformed response logs a parse
     * failure and shows a generic error.
     */
    @Override
    public void showRechargeHKD(RechargeHKDModel result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getData());
            boolean status = jsonObject.getBoolean("status");
            if (status) {
                if (rechargeType != null) {
                    sendEvent(rechargeType.getVcBankName(), "hongkong pay in success", "");
                }
                showTimedDialog("提交成功，請等待客服審核", 1000, true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain(4);
                    }
                }, 1100);
            } else {
                if (rechargeType != null) {
                    sendEvent(rechargeType.getVcBankName(), "hongkong pay in fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                }
                // Either the message text or the error code can mark an expired login; in that
                // case the login-expired dialog replaces the plain message.
                if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            if (rechargeType != null) {
                sendEvent(rechargeType.getVcBankName(), "hongkong pay in fail", "json解析异常");
            }
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }
}
