/*
 * Collects a Malaysian recharge report (amount, transfer time, optional remark and an optional
 * payment screenshot) for one payment account and sends it through RechargeMASPresenter. onCreate
 * reads an id and a JSON list of payment types from the Intent and picks the matching account; if
 * none matches, the screen closes before any view is bound. The screenshot comes from the camera
 * or the album after a runtime permission round trip, which reports back through the stored
 * SelectionListener. The chosen file path is kept in imagePath until submit, when it is compressed
 * and Base64 encoded. The presenter answers through showRechargeHKD or onApiResult.
 */
package com.i7391.i7391App.activity.rechargeorpay;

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
import com.i7391.i7391App.presenter.RechargeMASPresenter;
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

/**
 * 馬來西亞充值頁面
 */
public class MalaysiaRechargeActivity extends BaseActivity implements View.OnClickListener, RechargeHKDView {
    //馬來西亞充值
    private int rechargeTypeId = -1;

    /**
     * Account matched in onCreate. findViews, submit and the analytics events all read it, and
     * onCreate finishes the activity while it is null.
     */
    private RechargeTypeHKD rechargeType;


    /**
     * Created in onCreate only after rechargeType is resolved, so submit can rely on both being
     * set.
     */
    private RechargeMASPresenter rechargePresenter;

    private LinearLayout rootLayout;
    private TextView headerText;

    //金額
    private EditText amountEdit;
    //備註
    private EditText remarkEdit;
    //支付截圖
    private IMBaseImageView proofImage;

    /**
     * Filled lazily by initImagePicker, which runs only after the camera and storage permissions
     * are granted.
     */
    private ImageManager imageManager = null;
    /**
     * Album photos from the image manager; the album option refuses to open PickPhotoActivity
     * while this is null or empty.
     */
    private List<PhotoItem> selectedImages = null;
    private String imageDir = AppStorage.appDirectory;
    /**
     * Path of the image most recently previewed; submit encodes this file, so a later pick
     * replaces an earlier one.
     */
    private String imagePath;
    private ImageView pickImageButton;

    //截圖列表
    private List<PhotoItem2> imageList;

    /**
     * Target file handed to the camera app; onActivityResult checks that it still exists before
     * treating a capture as successful.
     */
    private File cameraFile;
    /**
     * Camera request code; the album picker uses 200, so onActivityResult can tell the two apart.
     */
    private int cameraRequestCode = 100;


    //提交指定時間
    private TextView dateText;

    /**
     * Built once in onCreate, before findViews, and shown when the date field is clicked.
     */
    private TimePickerView timePicker;

    private TextView accountTitleText;
    private TextView accountNameText;
    private LinearLayout transferLayout;
    private TextView accountLabelText;
    private TextView accountNumberText;
    private LinearLayout remarkLayout;
    private TextView remarkLabelText;
    private TextView remarkValueText;


    /**
     * Toggles remarkContentText between GONE and VISIBLE; it starts hidden in findViews.
     */
    private CheckBox toggleRemarkCheck;
    private TextView remarkContentText;
    //提交按鈕
    private Button submitButton;


    /**
     * Produces text such as "yyyy-MM-dd HH:mm" with one space between date and time; submit later
     * splits on that space into the day and time sent to the server.
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateformat.format(date);
    }

    /**
     * Keeps an existing list if one is already there, so previously added images are not lost.
     */
    private void initImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
    }

    /**
     * Runs on every permission grant, so the album list is reloaded each time the picker is
     * opened.
     */
    private void initImagePicker() {
        imageManager = ImageManager.getInstance(this);
        //获取文件夹图片
        selectedImages = imageManager.getAlbumList(false);
    }

    /**
     * The selectable range runs from a fixed start to the moment this method runs, and the picker
     * opens on that same moment. The y/m/d values read from endDate are not used below.
     */
    private void initTimePicker() {
        //時間選擇器
        Calendar selectedDate = Calendar.getInstance();//系统当前时间

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the month argument 1 means the second month of the
        // year.
        startDate.set(2000, 1, 23, 0, 0);//开始时间
        Calendar endDate = Calendar.getInstance();
        int year = endDate.getTime().getYear();
        int month = endDate.getTime().getMonth();
        int day = endDate.getTime().getDate();
        //时间选择器 ，自定义布局
        TimePickerView.Builder builder = new TimePickerView.Builder(MalaysiaRechargeActivity.this, new TimePickerView.OnTimeSelectListener() {

            // Writes the chosen time into dateText; submit reads that text back, so the format
            // here must stay in step with the split there.
            @Override
            public void onTimeSelect(Date date, View v) {
                // Strips leading zeros from the start of the whole string only, for example
                // "0999-01-02 03:04" becomes "999-01-02 03:04". Inner zeros are kept.
                String timeDate = formatDate(date).replaceFirst("^0+", "");
                dateText.setText(timeDate);
            }


        });
        builder.setCyclic(false);
        builder.setDate(selectedDate);
        builder.setLineSpacingMultiplier(1.6f);//设置时间字选行间距
        builder.setRangeDate(startDate, endDate);//起止时间
        // The custom layout supplies its own confirm button, which returns the current selection
        // to onTimeSelect and then closes the picker.
        builder.setLayoutRes(R.layout.pickerview_custom_time, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {

                Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });

            }
        });
        // Shows year, month, day, hour and minute columns and hides seconds, matching the minute
        // precision of formatDate.
        builder.setType(new boolean[]{true, true, true, true, true, false});
        // Outside taps do not dismiss the picker, so it closes only through the custom confirm
        // button.
        builder.setOutSideCancelable(false);
        //自定义布局
        builder.setDividerColor(Color.DKGRAY);
        timePicker = builder.build();


    }

    /**
     * Requests camera and storage together; the listener stored here also receives the later
     * result from onRequestPermissionsResult.
     */
    private void checkPermissionsAndPick() {
        requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new SelectionListener() {
            /**
             * 获取权限成功
             */
            @Override
            public void onGranted() {
                // Only after both permissions are held is the album loaded and the camera/album
                // chooser shown.
                initImagePicker();
                showImageSourceDialog(proofImage);

            }

            /**
             * 权限被拒绝并且不再提醒
             *
             * @param permissions 被拒绝的权限
             */
            @Override
            public void onDeniedForever(List<String> permissions) {
                // The message follows the first denied permission. Both the request array and the
                // denied list keep camera before storage, so a denied camera permission takes
                // precedence.
                String msg = "";
                if (permissions.get(0).equals(Manifest.permission.CAMERA)) {
                    msg = getResources().getString(R.string.label_gms_alertdialog_p1);
                } else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    msg = getResources().getString(R.string.label_gms_alertdialog_p2);
                }

                // The positive button sends the user to the app settings screen, where permanently
                // denied permissions can be turned back on.
                new AlertDialog.Builder(MalaysiaRechargeActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.label_gms_alertdialog_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {


                                openAppSettings();


                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.label_gms_cancel),
                                new DialogInterface.OnClickListener() {
                                    // Cancel and back only close the dialog; nothing is retried.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).show();
            }

            /**
             * 权限被拒绝
             *
             * @param permissions 被拒绝的权限
             */
            @Override
            public void onDenied(List<String> permissions) {
                // Same message choice and dialog as the never-ask-again path, so both denial kinds
                // look the same to the user.
                String msg = "";
                if (permissions.get(0).equals(Manifest.permission.CAMERA)) {
                    msg = getResources().getString(R.string.label_gms_alertdialog_p1);
                } else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    msg = getResources().getString(R.string.label_gms_alertdialog_p2);
                }

                new AlertDialog.Builder(MalaysiaRechargeActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.label_gms_alertdialog_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {


                                openAppSettings();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.label_gms_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).show();

            }
        });


    }

    /**
     * Decodes a reduced preview, rotates it by the EXIF angle and shows it, then records the path
     * for submit.
     */
    private void showImagePreview(PhotoItem2 photoItem, ImageView imageView) {


        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/8 of each dimension, so a 4000x3000 photo previews at about 500x375. This
        // applies only to the preview; submit re-reads the full file.
        options.inSampleSize = 8;


        // An item with a null or empty path is not shown; instead the first entry of imageList is
        // dropped.
        if (photoItem.getPath() != null && !"".equals(photoItem.getPath())) {
            // The angle comes from the original file's EXIF tag, because the decoded bitmap
            // ignores orientation.
            int angle = readExifRotation(photoItem.getPath());

            Bitmap bitmap = BitmapFactory.decodeFile(photoItem.getPath(), options);

            if (bitmap != null) {
                imageView.setImageBitmap(rotateBitmap(angle, bitmap));
            }
            // Set even when decoding returned null, so submit may still try to encode this path.
            imagePath = photoItem.getPath();
        } else {

            imageList.remove(0);

        }

    }


    /**
     * Expects {"status":bool,"data":[...]}. An entry with tiType 0 is a group whose "chileNode"
     * children are the candidates; any other entry is a candidate itself. The first candidate
     * whose getiID() equals typeId is returned. For example, with typeId 5 and a tiType 0 group
     * holding children with ids 3 and 5, the second child is returned.
     */
    private RechargeTypeHKD parseRechargeType(String jsonstr, int typeId) {
        RechargeTypeHKD rt = null;

        if (jsonstr == null || "".equals(jsonstr)) {
            return rt;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // getBoolean throws when "status" is missing, which leads to the parse-failure dialog
            // and a null result.
            boolean state = jsonObject.getBoolean("status");
            if (state) {
                JSONArray array = jsonObject.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject typeObj = array.getJSONObject(i);
                    // optInt yields 0 when tiType is absent, so such an entry is treated as a
                    // group and must then contain chileNode.
                    int gbType = typeObj.optInt("tiType");
                    if (gbType == 0) {
                        JSONArray array2 = typeObj.getJSONArray("chileNode");
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject typeObj2 = array2.getJSONObject(j);
                            rt = new RechargeTypeHKD(typeObj2);
                            if (rt.getiID() == typeId) {
                                return rt;

                            }
                        }
                    } else {
                        // Non-group entries are matched directly.
                        rt = new RechargeTypeHKD(typeObj);
                        if (rt.getiID() == typeId) {
                            return rt;

                        }
                    }


                }
            } else {
                // A false status returns null after the dialog, and onCreate then finishes the
                // activity.
                showTimedDialog("獲取馬來西亞繳款方式失敗", 3000, false);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            showTimedDialog("獲取馬來西亞繳款方式json解析失敗", 3000, false);
        }

        // Reached when nothing matches, including an empty data array.
        return null;
    }


    /**
     * Decodes, size-compresses, saves as JPEG, then re-encodes at quality 40 to Base64. Any
     * failure along the way, including a null file from compressImageToFile, yields "" and the
     * submit is not sent.
     */
    private String encodeImageFile(String imgPath) {
        String imgstr = "";
        try {

            Bitmap bitmap = BitmapFactory.decodeFile(compressImageToFile(imgPath).getAbsolutePath());
            imgstr = toBase64(bitmap);
            if (imgstr != null && !"".equals(imgstr)) {
                return imgstr;
            }

        } catch (Exception e) {

        }


        return "";
    }


    /**
     * Single slot for the pending permission request; each call to requestPermissionsWithCallback
     * replaces the previous listener.
     */
    private SelectionListener permissionCallback;

    /**
     * Each notify helper does nothing while no listener has been set.
     */
    private void notifyPermissionGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * The rationale path calls onDenied, and the never-ask-again
     * path calls onDeniedForever.
     */
    private void notifyPermissionRationale(List<String> deniedPermissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedPermissions);
        }
    }

    /**
     * Used when at least one denied permission no longer shows a rationale; see
     * onRequestPermissionsResult.
     */
    private void notifyPermissionDenied(List<String> deniedPermissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(deniedPermissions);
        }
    }


    /**
     * Decodes the original at full size, size-compresses it through ImageUtils and saves it as
     * JPEG. Any exception, including a failed decode, gives null.
     */
    private File compressImageToFile(String originalFilePath) {
        try {

            Bitmap bm = BitmapFactory.decodeFile(originalFilePath);
            // 尺寸壓縮
            Bitmap compressBitmap = ImageUtils.compressBitmap(bm, this, true);
            // The returned file is the compressed copy; encodeImageFile decodes it again before
            // encoding.
            return ImageUtils.saveBitmapToFile(compressBitmap, Bitmap.CompressFormat.JPEG);// 保存壓縮後的圖像
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * Prepares an empty, uniquely named JPEG in the app directory for the camera to write into,
     * creating the directory first if it is missing.
     */
    private void createCameraFile() {
        File file = new File(imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the current time in milliseconds, so each capture gets a new file.
        cameraFile = new File(imageDir, System.currentTimeMillis()
                + ".jpg");

        // 删除上一次的结果
        cameraFile.delete();

        // If creation fails, a dialog is shown but cameraFile stays assigned, and the capture
        // intent is still launched by the caller.
        if (!cameraFile.exists()) {
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.label_image_missing_path), 2000, false);

            }
        }
    }


    /**
     * Converts the EXIF orientation to clockwise degrees. Missing tags, mirrored orientations and
     * read errors all give 0.
     */
    private static int readExifRotation(String imageFile) {
        int angle = 0;
        try {
            ExifInterface ei = new ExifInterface(imageFile);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);


            // For example, ORIENTATION_ROTATE_90 yields 90, and rotateBitmap then turns the
            // preview upright.
            switch (orientation) {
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

                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;

    }


    /**
     * Rotates about the origin; createBitmap with a matrix recomputes the bounds, so a 90 degree
     * turn swaps width and height. The final true turns on bilinear filtering.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    /**
     * Shows the bottom sheet offering camera, album or cancel.
     */
    private void showImageSourceDialog(View view) {


        // Showing a dialog on a finishing activity would fail with a window error, so nothing is
        // shown in that case.
        if (isFinishing()) {
            return;
        }
        View layout = LayoutInflater.from(this).inflate(
                R.layout.dlg_msg_camera_type, null);

        TextView msgTv1 = (TextView) (layout.findViewById(R.id.tv_1));
        TextView msgTv2 = (TextView) (layout.findViewById(R.id.tv_2));
        Button btncancel = (Button) (layout.findViewById(R.id.btncancel));

        // The sheet can be closed by an outside tap, the back key or its cancel button.
        final Dialog imageDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(layout);

        imageDialog.setCanceledOnTouchOutside(true);
        imageDialog.setCancelable(true);
        imageDialog.show();
        //底部彈出
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Window attributes are changed after show(), once the dialog window has been created.
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = imageDialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;

        // Takes five sixths of the screen width, for example 1080 - 180 = 900 pixels.
        lp.width = width - width / 6;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        imageDialog.getWindow().setAttributes(lp);


        msgTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Only one image may be picked; the same limit is passed to PickPhotoActivity.
                int imgcount = 1;

                if (selectedImages == null ||
                        selectedImages == null || selectedImages.size() < imgcount) {
                    Toast.makeText(MalaysiaRechargeActivity.this, getResources().getString(R.string.enough_select_n_images), Toast.LENGTH_LONG).show();
                    return;
                }
                // The picked list comes back in onActivityResult under request code 200.
                Intent i = new Intent(MalaysiaRechargeActivity.this, PickPhotoActivity.class);

                i.putExtra("EXTRA_IMAGE_NUM_LIMIT", imgcount);
                startActivityForResult(i, 200);
                if (imageDialog != null && !isFinishing()) {
                    imageDialog.dismiss();
                }


            }
        });

        //拍照
        msgTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The sheet closes before the camera checks run, so error dialogs are not stacked
                // on top of it.
                if (!isFinishing() && imageDialog != null) {
                    imageDialog.dismiss();
                }
                // Capture requires a camera, mounted external storage and at least one app that
                // can handle ACTION_IMAGE_CAPTURE; each missing condition shows its own message.
                if (isCameraAvailable()) {

                    String status = Environment.getExternalStorageState();
                    // cameraFile lives under the app directory on external storage, so capture
                    // stops here when the storage is not mounted.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡


                        try {
                            createCameraFile();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority must match the provider declared for this package as
                            // package name plus ".provider"; otherwise getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(MalaysiaRechargeActivity.this, getApplicationContext()
                                    .getPackageName() + ".provider", cameraFile);

                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // With no matching camera app, the empty file already created is left
                            // in place and nothing is launched.
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.label_image_missing_camera1), 2000, false);
                                return;
                            }
                            // Each app that can take the picture is given write access to the
                            // content URI, because it writes into this app's file.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // The photo is written to EXTRA_OUTPUT, so onActivityResult reads
                            // cameraFile rather than the returned Intent.
                            startActivityForResult(intent, cameraRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.label_image_missing_camera1), 2000, false);
                            e.printStackTrace();
                        }


                    } else {
                        showTimedDialog(getResources().getString(R.string.label_image_nosdcard), 2000, false);

                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.label_gms_alertdialog_p1));

                }


            }
        });

        //取消
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing() && imageDialog != null) {
                    imageDialog.dismiss();
                }
            }
        });


    }


    /**
     * Called only from findViews after an account is present; noticeFrame comes from BaseActivity.
     */
    private void bindClickListeners() {
        noticeFrame.setOnClickListener(this);
        dateText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        toggleRemarkCheck.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);
    }


    /**
     * Needs rechargeType already parsed. Without it, or without a bank name, the activity finishes
     * and no click listener is bound.
     */
    private void findViews() {

        rootLayout = (LinearLayout) findViewById(R.id.rootview);
        setUpUI(rootLayout);
        headerText = (TextView) findViewById(R.id.header_text);
        amountEdit = (EditText) findViewById(R.id.amount);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        remarkEdit = (EditText) findViewById(R.id.remark);
        proofImage = (IMBaseImageView) findViewById(R.id.image);
        pickImageButton = (ImageView) findViewById(R.id.pick_image_button);

        dateText = (TextView) findViewById(R.id.date);

        accountTitleText = (TextView) findViewById(R.id.tvbt);
        accountNameText = (TextView) findViewById(R.id.name);
        transferLayout = (LinearLayout) findViewById(R.id.lnmidddle);
        accountLabelText = (TextView) findViewById(R.id.tvname);
        accountNumberText = (TextView) findViewById(R.id.account_number);

        remarkLayout = (LinearLayout) findViewById(R.id.remark_layout);
        remarkLabelText = (TextView) findViewById(R.id.remark_label);
        remarkValueText = (TextView) findViewById(R.id.remark_text);
        toggleRemarkCheck = (CheckBox) findViewById(R.id.check_remark);
        remarkContentText = (TextView) findViewById(R.id.remark_content);

        submitButton = (Button) findViewById(R.id.ok);


        // Both remark views start hidden; the branch below shows the remark row only for tiType 0.
        remarkLayout.setVisibility(View.GONE);


        remarkContentText.setVisibility(View.GONE);


        // The bank name becomes the subtitle and is also the label on every analytics event.
        if (rechargeType != null && rechargeType.getVcBankName() != null) {
            showSubtitle(rechargeType.getVcBankName());


            headerText.setVisibility(View.GONE);


            // tiType 0 (a bank deposit) uses the deposit labels, shows the header and remark row,
            // and puts a fixed bank description in the collapsible text.
            if (rechargeType.getTiType() == 0) {
                headerText.setVisibility(View.VISIBLE);

                accountTitleText.setText(getResources().getString(R.string.basic_rechage_head_text));
                accountNameText.setText(rechargeType.getNcAccountName());

                accountLabelText.setText(getResources().getString(R.string.basic_rechage_account_text));
                accountNumberText.setText(rechargeType.getVcAccount());

                remarkLayout.setVisibility(View.VISIBLE);
                remarkLabelText.setText(getResources().getString(R.string.basic_rechage_remark_text));
                remarkValueText.setText(rechargeType.getVcInAccountRemark());

                // Fixed text, not account data; it is shown only when check_remark is toggled on.
                remarkContentText.setText(getResources().getString(R.string.basic_rechage_bank_desc));

            } else {
                accountTitleText.setText(getResources().getString(R.string.basic_transfer_head_text));
                accountNameText.setText(rechargeType.getNcAccountName());

                accountLabelText.setText(getResources().getString(R.string.basic_transfer_account_text));
                accountNumberText.setText(rechargeType.getVcAccount());

                // For other types the account remark moves from the remark row into the
                // collapsible text.
                remarkLayout.setVisibility(View.GONE);
                remarkContentText.setText(rechargeType.getVcInAccountRemark());


            }

            bindClickListeners();


        } else {
            // A recharge type without a bank name leaves the screen unusable, so it closes.
            finish();
        }


    }

    /**
     * Presenter failure callback. It logs an event labelled code_message, for example code 500
     * with "timeout" becomes "500_timeout", and shows the message for 3 seconds.
     */
    @Override
    public void onApiResult(String errorMsg, int code, Object tag) {
        if (rechargeType != null) {
            sendEvent(rechargeType.getVcBankName(), "hongkong pay in fail", code + "_" + errorMsg);
        }

        showTimedDialog(errorMsg, 3000, false);
    }


    /**
     * Only permissions not yet held are requested. When all are held, onGranted fires at once
     * without a system dialog. Below API 23 with some missing, neither a request nor a callback
     * happens.
     */
    public void requestMissingPermissions(@NonNull String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        // An empty permissions array also counts as fully granted.
        if (missingPermissions.isEmpty()) {
            notifyPermissionGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is the only one onRequestPermissionsResult handles.
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1);
        }
    }

    /**
     * The callback is stored before the request, because the answer can arrive at once or later in
     * onRequestPermissionsResult.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener permissionCallback) {
        setPermissionCallback(permissionCallback);
        requestMissingPermissions(permissions);
    }

    public void setPermissionCallback(SelectionListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Handles both the camera capture (cameraRequestCode) and the album pick (200); each appends
     * to imageList and previews the new image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //result code from camera


        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {

            // A cancelled or failed capture returns a result code other than RESULT_OK and adds
            // nothing.
            if (cameraFile != null && cameraFile.exists()) {
                //image selected
                PhotoItem2 temp = new PhotoItem2();

                // The name is the list size before adding, so the first image is named "0" and the
                // second "1".
                temp.setName("" + imageList.size());
                temp.setPath(cameraFile.getAbsolutePath());
                temp.setThumbnailPath(cameraFile.getAbsolutePath());

                imageList.add(temp);
                showImagePreview(temp, proofImage);

            }
        }


        //相冊
        AppLog.logError("相册");
        // PickPhotoActivity returns its choice as a serializable list under
        // EXTRA_IMAGE_LIST_SELECT; only the first entry is used.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null) {
                // Get a list of picked images
                List<PhotoItem2> images = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
                if (images != null && images.size() > 0) {

                    // Images accumulate in imageList, but only the one just previewed is
                    // submitted, through imagePath.
                    imageList.add(images.get(0));
                    showImagePreview(images.get(0), proofImage);


                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Every branch first drops rapid repeat taps through AppUtils.isFastClick.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            //圖片導入
            case R.id.pick_image_button:

                if (AppUtils.isFastClick()) {
                    return;
                }
                checkPermissionsAndPick();

                break;
            case R.id.date:
                if (AppUtils.isFastClick()) {
                    return;
                }
                //時間
                timePicker.show();
                break;
            //查看備註
            case R.id.check_remark:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Each press toggles the collapsible text between hidden and shown.
                if (remarkContentText.getVisibility() == View.GONE) {
                    remarkContentText.setVisibility(View.VISIBLE);
                } else if (remarkContentText.getVisibility() == View.VISIBLE) {
                    remarkContentText.setVisibility(View.GONE);
                }
                break;
            //验证表单，进行提交
            case R.id.ok:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // With no network nothing is validated or sent; any notice is left to
                // checkNetworkAvailable.
                if (checkNetworkAvailable()) {
                    String amount = amountEdit.getText().toString().trim();

                    if (amount == null || "".equals(amount)) {
                        showTimedDialog("請輸入正確的過數金額", 2000, false);
                        return;
                    }

                    String date = dateText.getText().toString().trim();
                    if (date == null || "".equals(date)) {
                        showTimedDialog("請選擇過數時間", 2000, false);
                        return;
                    }

                    // The text comes from formatDate through onTimeSelect, so it holds one space,
                    // for example "1999-01-02 03:04" splits into "1999-01-02" and "03:04".
                    String day = date.split(" ")[0];
                    String time = date.split(" ")[1];

                    String remark = "";

                    // In practice the remark sent is the trimmed remark text, which may be empty.
                    if (remarkEdit.getText().toString().trim() == null || "".equals(remarkEdit)) {
                        remark = "";
                    } else {
                        remark = remarkEdit.getText().toString().trim();
                    }


                    // A screenshot is optional. Without one the request is sent with an empty
                    // image string.
                    if (imagePath == null || "".equals(imagePath)) {
                        rechargePresenter.submitRecharge(rechargeType.getTiType(), day, time, amount, rechargeType.getiID(), remark, "");
                    } else {

                        // Encoding runs on the UI thread, decoding and compressing the full image,
                        // which can pause the screen for large photos.
                        String imgStr = encodeImageFile(imagePath);
                        if ("".equals(imgStr)) {
                            showTimedDialog("支付截圖處理失敗，請重新選擇", 2000, false);
                            return;
                        }
                        rechargePresenter.submitRecharge(rechargeType.getTiType(), day, time, amount, rechargeType.getiID(), remark, imgStr);
                    }
                }
                break;


            default:

        }

    }

    /**
     * The order matters: the account is parsed before the presenter and views are set up, because
     * findViews and submit both read rechargeType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class redirects to the splash screen, setup stops here.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_recharge_ma, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.backbtn_6);

        try {

            // A missing id defaults to -1, which no account is expected to match, so the screen
            // then closes.
            rechargeTypeId = getIntent().getIntExtra("HKD_RECHARGE_TYPE_CHECK_ID", -1);
            String json = getIntent().getStringExtra("HKD_RECHARGE_TYPE_JSONSTR");
            // finish() does not return; parsing still runs, gets null for empty input, and the
            // null check below returns.
            if (json == null || "".equals(json)) {
                finish();
            }
            // Parse errors are caught inside parseRechargeType, so this catch only handles other
            // exceptions from reading the Intent.
            rechargeType = parseRechargeType(json, rechargeTypeId);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // Stops here so no view setup runs against a missing account.
        if (rechargeType == null) {
            finish();
            return;
        }


        // The activity serves as both the context and the RechargeHKDView callback target.
        rechargePresenter = new RechargeMASPresenter(this, this);
        initImageList();
        initTimePicker();

        findViews();
    }

    /**
     * The album list is cleared before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (selectedImages != null) {
            selectedImages.clear();
        }
        super.onDestroy();
    }

    /**
     * SuppressLint covers shouldShowRequestPermissionRationale, which is only reached after a
     * request made on API 23 or later.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, for example from an interrupted request, is ignored, so the stored
        // callback is not called.
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (deniedPermissions.isEmpty()) {
                //全部被授予权限
                notifyPermissionGranted();
            } else {
                // The flag is set when any denied permission no longer offers a rationale, which
                // the code treats as denied for good.
                boolean shouldRationale = false;
                for (String deniedPermission : deniedPermissions) {
                    if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                        shouldRationale = true;
                        break;
                    }
                }

                // One such permission is enough to send the whole denied list to onDeniedForever.
                if (shouldRationale) {
                    //被拒绝的权限里存在拒绝并且不再提醒的权限
                    notifyPermissionDenied(deniedPermissions);

                } else {
                    //权限被拒绝，可再次请求
                    notifyPermissionRationale(deniedPermissions);
                }
            }
        }
    }

    /**
     * Records a screen view on each resume, including returns from the camera and album.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("hongkong pay in", "", "");


    }

    /**
     * Compresses to JPEG at quality 40 and encodes with Base64.DEFAULT, which inserts line breaks;
     * a null bitmap throws, and encodeImageFile catches that.
     */
    public String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This second lossy pass runs on the file already size-compressed in compressImageToFile.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }


    /**
     * Walks the whole tree below the given view, so tapping anywhere outside a text field hides
     * the keyboard.
     */
    public void setUpUI(View view) {


        // Text fields are skipped so that touching one can still bring up the keyboard.
        if (!(view instanceof EditText)) {

            // The listener hides the keyboard with the view it was attached to.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(MalaysiaRechargeActivity.this, view);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recursion reaches every descendant, including nested layouts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);
            }
        }
    }


    /**
     * Server reply to a submit: {"status":bool,"info":...}. Success logs an event and returns to
     * the main screen; failure either asks for a new login or shows the server's message.
     */
    @Override
    public void showRechargeHKD(RechargeHKDModel model) {
        try {
            // A missing "status" or "info" field throws JSONException and ends in the generic
            // parse-error dialog.
            JSONObject jsonObject = new JSONObject(model.getData());
            boolean state = jsonObject.getBoolean("status");
            if (state) {
                if (rechargeType != null) {
                    sendEvent(rechargeType.getVcBankName(), "hongkong pay in success", "");
                }
                // The dialog lasts 1000 ms and navigation is posted at 1100 ms, so the message
                // closes before the screen changes.
                showTimedDialog("提交成功，請等待客服審核", 1000, true);
                // The Handler is created on the UI thread, so gotoMain runs there as well.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                MalaysiaRechargeActivity.this.gotoMain(4);
                            }
                        }, 1100);

            } else {
                if (rechargeType != null) {
                    // The event label joins the error code and the server message with an
                    // underscore, as in onApiResult.
                    sendEvent(rechargeType.getVcBankName(), "hongkong pay in fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                }
                // If either base-class check reports an expired session or a login code, the login
                // dialog replaces the plain message.
                if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject))) {

                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            // The event is logged only when an account is present.
            if (rechargeType != null) {
                sendEvent(rechargeType.getVcBankName(), "hongkong pay in fail", "json解析异常");
            }
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }
}
