/*
 * Lets the user write a text reply to an existing appeal, attach photos from the camera or an
 * album picker, and send both through AppealPresenter. imageList drives the horizontal photo
 * strip: its first entry is a placeholder add tile, and each later entry is a photo whose file is
 * decoded, rotated by its EXIF data and shown as a thumbnail. Tapping the add tile runs a
 * callback-based permission check, and its onGranted path loads the album list and opens the
 * camera/album picker dialog. Camera and album results come back through onActivityResult and are
 * appended to imageList. On submit, each attached photo is compressed, JPEG-encoded to Base64 and
 * joined with commas, the text is validated, and the presenter's answer arrives in
 * showAppealReplySent.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.i7391.i7391App.presenter.AppealPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.callback.AppealView;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.zxing.CameraUtils;
import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealTypeModel;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//申诉回复界面
public class AppealReplyActivity extends BaseActivity implements View.OnClickListener, AppealView {

    /**
     * Root container of the inflated layout; setUpUI attaches keyboard hiding to the views under
     * it, and it is the view whose keyboard is hidden on submit and on editor actions.
     */
    private LinearLayout rootLayout;
    private String content;
    /**
     * Comma-joined Base64 strings of the attached photos, rebuilt from an empty string on every
     * submit; it stays empty when only the placeholder tile is present.
     */
    private String imagesBase64;
    private ImeOptionShowMoreLineEditText contentEdit;
    private TextView wordCountView;
    private RecyclerAdapter<PhotoItem2> imageAdapter;
    private RecyclerView imageRecyclerView;
    private Button submitButton;
    /**
     * Backing list for the photo strip; index 0 holds the add placeholder from initImageList and
     * photos start at index 1, so its size is one more than the photo count.
     */
    private List<PhotoItem2> imageList;
    private AppealPresenter presenter;
    /**
     * Read from the KEY_APPEAL_ID extra in onCreate and sent as a string with each reply.
     */
    private int appealId;//申诉id
    private ImageManager imageManager = null;
    /**
     * Stays null until camera and storage permissions are granted and initImageManager runs; the
     * album button treats null or empty as having no albums.
     */
    private List<PhotoItem> albumList = null;
    /**
     * Request code for the ACTION_IMAGE_CAPTURE launch; onActivityResult matches it, while album
     * results use 200.
     */
    private int cameraRequestCode = 100;
    /**
     * Target file handed to the camera through a FileProvider URI and read back in
     * onActivityResult once the capture succeeds.
     */
    private File cameraPhotoFile;
    private String imageDir = AppStorage.appDirectory;

    /**
     * Builds the strip adapter and fills it from imageList; it needs imageRecyclerView from
     * initView and a non-null imageList from initImageList, so onCreate calls it after both. Each
     * list change in this class is mirrored by clearing the adapter and adding all of imageList
     * again.
     */
    private void initImageAdapter() {
        imageAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.adt_appeal_reply_image_item) {
            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 model) {
                // Position 0 is the add tile: it shows the add icon and hides the delete button.
                if (holder.getPosition() == 0) {
                    holder.setImageResource(R.id.img_content, R.mipmap.icon_pic_add);
                    holder.setVisible(R.id.img_del, false);
                } else {
                    holder.setVisible(R.id.img_del, true);
                    // inSampleSize 8 decodes at one eighth of each dimension, so a 4000x3000 photo
                    // becomes a 500x375 thumbnail with 1/64 of the pixels.
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    //获取采样率(缩小比例)
                    option.inSampleSize = 8;
                    if (model.getPath() != null && !"".equals(model.getPath())) {
                        // Orientation is read from the file's EXIF data because BitmapFactory does
                        // not apply it; the rotation is used only when decoding returns a bitmap.
                        int angle = getExifRotation(model.getPath());
                        Bitmap backBitmap = BitmapFactory.decodeFile(model.getPath(), option);
                        if (backBitmap != null) {
                            backBitmap = rotateBitmap(angle, backBitmap);
                            holder.setImageBitmap(R.id.img_content, backBitmap);
                        }
                    } else {
                        // A photo entry with no path is dropped from imageList and the adapter is
                        // refilled, which rebinds the remaining items.
                        int position = holder.getPosition();
                        imageList.remove(position);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageList);
                    }
                }
                // The add caption shows only on the placeholder tile.
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);
                holder.setOnClickListener(R.id.img_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that AppUtils.isFastClick reports as too quick are ignored.
                        if (AppUtils.isFastClick())
                            return;
                        // Without camera permission a message dialog appears instead: its confirm
                        // button only dismisses it, and its cancel button opens the app settings
                        // before dismissing.
                        if (!CameraUtils.hasCameraPermission(AppealReplyActivity.this)){
                            AppUtils.showMessageDialog(AppealReplyActivity.this, "",
                                    AppealReplyActivity.this.getResources().getString(R.string.permission_camera_go_setting),
                                    "",
                                    "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.dialog_confirm:
                                                    AppUtils.dismissDialog();
                                                    break;
                                                case R.id.dialog_cancel:
                                                    openAppSettings();
                                                    AppUtils.dismissDialog();
                                                    break;
                                            }
                                        }
                                    });
                        }else {
                            // Only the placeholder tile starts the add flow; tapping a photo
                            // thumbnail does nothing further.
                            if (holder.getPosition() == 0) {
                                // The size check counts the placeholder, so a size of 5 means four
                                // photos are already attached.
                                if (imageList.size() == 5) {
                                    showTimedDialog(getResources().getString(R.string.appeal_five_imgmost_valid), 2000, false);
                                    return;
                                }
                                // The picker dialog opens only after camera and storage
                                // permissions are confirmed, through the onGranted callback.
                                requestCameraAndStoragePermission();
                            }
                        }

                    }
                });
                holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick())
                            return;
                        // The holder position is read at click time, so it reflects shifts made by
                        // earlier deletions.
                        int position = holder.getPosition();
                        imageList.remove(position);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageList);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // The adapter is attached first and then filled, so the placeholder tile is shown as soon
        // as the screen opens.
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.addAll(imageList);
    }

    /**
     * Creates the list only once, seeding it with the placeholder whose name "-1" and empty paths
     * stand for the add tile; a later call keeps existing photos.
     */
    private void initImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
            PhotoItem2 photoItem = new PhotoItem2();
            photoItem.setName("-1");
            photoItem.setPath("");
            photoItem.setThumbnailPath("");
            imageList.add(photoItem);
        }
    }

    private void initImageManager() {
        // Runs only from the permission onGranted path, and the album list it loads decides
        // whether the album button opens the picker.
        imageManager = ImageManager.getInstance(this);
        albumList = imageManager.getAlbumList(false);
    }

    private void initView() {
        contentEdit = findViewById(R.id.img_message);
        wordCountView = findViewById(R.id.word_number);
        imageRecyclerView = findViewById(R.id.pic_select);
        // Horizontal layout so the add tile and the thumbnails sit in one row.
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        submitButton = findViewById(R.id.submit);
        rootLayout = findViewById(R.id.rootLayout);
        // Attaches keyboard hiding to the root and to every non-EditText view beneath it.
        setUpUI(rootLayout);
    }

    //检查权限
    private void requestCameraAndStoragePermission() {

        // Both permissions are checked together, so onGranted fires only when neither is missing.
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        // The listener is stored in permissionCallback and invoked either at once from
        // checkPermissions, when both permissions are already held, or later from
        // onRequestPermissionsResult.
        requestPermissionsWithCallback(perms, new SelectionListener() {
            @Override
            public void onGranted() {
                //需要先初始化
                initImageManager();
                showPhotoPickDialog(rootLayout);
            }

            @Override
            public void onDeniedForever(List<String> deniedList) {
                // Only the first denied permission picks the message; a list whose first entry is
                // neither camera nor storage leaves the hint empty.
                String hint = "";
                // onDeniedForever is called for permissions the user denied permanently, so the dialog
                // can only send the user to the app settings.
                if (deniedList.get(0).equals(Manifest.permission.CAMERA)) {
                    hint = getResources().getString(R.string.dialog_permission_camera);
                } else if (deniedList.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    hint = getResources().getString(R.string.dialog_permission_storage);
                }
                // The positive button opens the app settings; the negative button and cancelling
                // have empty handlers, so imageList is untouched and the user has to tap the add
                // tile again to retry.
                new android.support.v7.app.AlertDialog.Builder(AppealReplyActivity.this)
                        .setMessage(hint)
                        .setPositiveButton(AppealReplyActivity.this.getResources().getString(R.string.setting_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppealReplyActivity.this.openAppSettings();
                            }
                        })
                        .setNegativeButton(AppealReplyActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        }).show();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                //用户拒绝权限
                String hint = "";
                // onDenied is called when a permission is denied but can still be asked for
                // again.
                if (deniedList.get(0).equals(Manifest.permission.CAMERA)) {
                    hint = getResources().getString(R.string.dialog_permission_camera);
                } else if (deniedList.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    hint = getResources().getString(R.string.dialog_permission_storage);
                }
                // Same message selection and buttons as the permanent case, so even a denial that
                // could be asked again is answered with a route to the app settings rather than a
                // new request.
                new android.support.v7.app.AlertDialog.Builder(AppealReplyActivity.this)
                        .setMessage(hint)
                        .setPositiveButton(AppealReplyActivity.this.getResources().getString(R.string.setting_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppealReplyActivity.this.openAppSettings();
                            }
                        })
                        .setNegativeButton(AppealReplyActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        }).show();
            }
        });

    }

    //获取图片params 的base64形式
    private String getBase64Image(String sourceImagePath) {

        // Compresses the photo into a new JPEG file, decodes that file, then re-encodes it at
        // quality 40 as Base64. A null file from compressImageToFile or a null decoded bitmap
        // makes a following call throw, and the catch turns that into the empty string.
        try {
            File compressedImageFile = compressImageToFile(sourceImagePath);
            String imagePath = compressedImageFile.getAbsolutePath();
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);

            // An empty result means the image could not be encoded; submitAppeal then stops the
            // submission.
            String base64 = bitmapToBase64(bmp);
            if (base64 != null && !"".equals(base64)) {
                return base64;
            }
        } catch (Exception e) {
            return "";
        }
        return "";

    }

    //权限授权
    private void onPermissionsGranted() {
        // Each of these forwards to the listener most recently stored by
        // requestPermissionsWithCallback and does nothing when none is stored.
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * Used when at least one permission was denied and every denied one can still be requested
     * again.
     */
    private void onPermissionsDenied(List<String> deniedPermissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedPermissions);
        }
    }

    /**
     * This dispatches to onDeniedForever, which the permission listener treats as the
     * permanently-denied case.
     */
    private void onPermissionsDeniedPermanently(List<String> deniedPermissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(deniedPermissions);
        }
    }

    /**
     * 压缩并保存文件
     */
    private File compressImageToFile(String imagePath) {
        // Decodes the full image, scales it with ImageUtils.compressBitmap and saves it as JPEG;
        // an exception or an OutOfMemoryError from decoding a large photo yields null, which
        // getBase64Image turns into an empty result.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            Bitmap finalBitmap = ImageUtils.compressBitmap(bitmap, this, true);

            return ImageUtils.saveBitmapToFile(finalBitmap, Bitmap.CompressFormat.JPEG);

        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private void createCameraImageFile() {
        // Creates the app directory on first use so the capture file can be created in it.
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current millisecond count plus .jpg, so each capture gets its own file.
        cameraPhotoFile = new File(imageDir, System.currentTimeMillis() + ".jpg");
        // Any existing file with that name is deleted and an empty one is created, which the
        // camera app then writes through EXTRA_OUTPUT.
        cameraPhotoFile.delete();
        if (!cameraPhotoFile.exists()) {
            try {
                cameraPhotoFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
                // On failure only a message is shown; cameraPhotoFile is still set and the caller
                // goes on to launch the camera.
                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);

            }
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the matching tags, and 0 for
     * normal, mirrored or missing values and for files that cannot be read.
     */
    private static int getExifRotation(String filePath) {
        int rotate = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotate;
    }

    /**
     * 将Bitmap对象按指定角度旋转
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {

        Matrix matrix;

        matrix = new Matrix();

        // postRotate turns the image about the origin, and createBitmap sizes the result to the
        // rotated bounds, so a 500x375 thumbnail rotated by 90 becomes 375x500.
        matrix.postRotate(angle);
        AppLog.logDebug("angle2=" + angle);
        // 创建新的图片(Bitmap b,int x,int y,int width,int height,Matrix m,boolean filter)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Steps run in order: hide the keyboard, encode the photos, then check the text, so photos are
     * compressed and encoded even when the text check then rejects the reply.
     */
    private void submitAppeal() {

        //收起键盘
        AppUtils.hideSoftInputForView(this, rootLayout);

        //拼接图片base64
        imagesBase64 = "";
        // Index 0 is the placeholder, so encoding starts at 1; with only the placeholder the
        // string stays empty and no substring is taken.
        if (imageList.size() > 1) {
            for (int i = 1; i < imageList.size(); i++) {
                PhotoItem2 photoItem = imageList.get(i);
                String imageBase64 = getBase64Image(photoItem.getPath());
                // The first photo that cannot be encoded stops the whole submission, so no partial
                // set of images is sent.
                if ("".equals(imageBase64)) {
                    showTimedDialog(getResources().getString(R.string.right_image_flie), 2000, false);
                    return;
                }
                // Each string is prefixed with a comma and the leading comma is cut afterwards:
                // photos A and B give ",A,B" and then "A,B".
                imagesBase64 += "," + imageBase64;
            }
            imagesBase64 = imagesBase64.substring(1, imagesBase64.length());
        }
        // The text is trimmed before validation, so surrounding spaces don't count toward the
        // ten-character minimum: "  hello  " counts as 5 and is rejected.
        content = contentEdit.getText().toString().trim();
        if (content == null || "".equals(content)) {
            showTimedDialog(getResources().getString(R.string.appeal_content_valid), 2000, false);
            return;
        } else {
            // Non-empty replies shorter than ten characters get a separate message from the empty
            // case.
            if (content.length() < 10) {
                showTimedDialog(getResources().getString(R.string.appeal_content_reply_valid), 2000, false);
                return;
            }
            // When checkNetworkAvailable returns false nothing is sent and the button stays
            // enabled.
            if (checkNetworkAvailable()) {
                presenter.replyToComplaint(imagesBase64, content, appealId + "");
                // Disabling the button blocks repeat replies while the request is pending; every
                // failure branch of showAppealReplySent enables it again.
                submitButton.setEnabled(false);
            }
        }
    }

    private void showPhotoPickDialog(View view) {
        // The permission callback can run while the activity is closing, so no dialog is built or
        // shown then.
        if (isFinishing())
            return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.appeal_apply_photoselect_window, null);
        TextView fromCameraTx = contentView.findViewById(R.id.take_camera);
        TextView fromAlbumTx = contentView.findViewById(R.id.select_photo);
        Button cancelBtn = contentView.findViewById(R.id.select_cancel);
        Dialog photoDialog = new Dialog(this, R.style.picker_dialog);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(contentView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        if (!isFinishing()) {
            // Window attributes are set after show(); on a 1080-pixel-wide screen the dialog is
            // 1080 - 180 = 900 pixels wide, five sixths of the screen, and sits at the bottom.
            photoDialog.show();
            // 获取屏幕尺寸等参数
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
            lp.dimAmount = 0.8f;
            lp.width = width - width / 6;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;

            // 设置window属性
            photoDialog.getWindow().setAttributes(lp);

            fromAlbumTx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;
                    //========================== 跳转相册 ==========================
                    if (albumList == null || albumList.size() < 1) {
                        Toast.makeText(AppealReplyActivity.this, AppealReplyActivity.this.getResources().getString(R.string.album_no_acoount), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intentAlbum = new Intent(AppealReplyActivity.this, PickPhotoActivity.class);
                        // The picker may return at most 5 minus imageList.size() photos; with the
                        // placeholder and two photos that is 2.
                        intentAlbum.putExtra("EXTRA_IMAGE_NUM_LIMIT", 5 - imageList.size());
                        // Request code 200 is matched in onActivityResult, which reads the
                        // selection from EXTRA_IMAGE_LIST_SELECT.
                        startActivityForResult(intentAlbum, 200);

                        // The dialog is dismissed only after the picker is launched; when there
                        // are no albums it stays open behind the toast.
                        if (!isFinishing() && photoDialog != null) {
                            photoDialog.dismiss();
                        }
                    }
                }
            });

            fromCameraTx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (AppUtils.isFastClick())
                        return;
                    if (!isFinishing() && photoDialog != null) {
                        photoDialog.dismiss();
                    }
                    // Both a camera check and a mounted external storage state are required before
                    // the capture file is created.
                    if (isCameraAvailable()) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                createCameraImageFile();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file is shared through a FileProvider whose authority is the
                                // package name plus ".provider", and that authority must match the
                                // provider the app declares.
                                Uri imageUri = FileProvider.getUriForFile(AppealReplyActivity.this, getApplicationContext().getPackageName() + ".provider", cameraPhotoFile);

                                // Each activity that handles the capture intent gets write
                                // permission on the URI so it can save into cameraPhotoFile; with
                                // none found a no-camera message is shown instead of launching.
                                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resInfoList.size() == 0) {
                                    showTimedDialog(getResources().getString(R.string.no_camera), 2000, false);
                                    return;
                                } else {
                                    for (ResolveInfo resolveInfo : resInfoList) {
                                        String packageName = resolveInfo.activityInfo.packageName;   //获取包及名字
                                        grantUriPermission(packageName, imageUri,
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);  //授权
                                    }
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                // The result returns to onActivityResult under cameraRequestCode,
                                // and the photo is then read from cameraPhotoFile, not from the
                                // returned intent.
                                startActivityForResult(intent, cameraRequestCode);
                            } catch (ActivityNotFoundException e) {
                                showTimedDialog(getResources().getString(R.string.no_camera), 2000, false);
                                e.printStackTrace();
                            }
                        } else {
                            showTimedDialog(getResources().getString(R.string.no_sdcard), 2000, false);
                        }
                    } else {
                        showErrorDialog(AppealReplyActivity.this.getResources().getString(R.string.dialog_permission_camera));

                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isFinishing() && photoDialog != null) {
                        photoDialog.dismiss();
                    }
                }
            });
        }
    }

    private void setListeners() {
        contentEdit.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length including spaces, so 15 typed characters give
                // "15/2000".
                int len = contentEdit.getText().toString().length();

                wordCountView.setText(len + "/" + "2000");
            }
        });
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The custom reply action, IME_NULL (also reported for an Enter key), GO and NEXT
                // all hide the keyboard and drop focus; returning true marks them handled, while
                // any other action returns false for default handling.
                switch (actionId) {
                    case R.id.ime_action_reply:
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:
                        AppUtils.hideSoftInputForView(AppealReplyActivity.this, rootLayout);
                        contentEdit.clearFocus();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * This screen acts only on showAppealReplySent; this and the other AppealView callbacks below
     * have empty bodies.
     */
    @Override
    public void showAppealTypes(AppealTypeModel appealTypeModel) {

    }

    @Override
    public void showRecentOrders(AppealRecentOrdersModel appealRecentOrdersModel) {

    }

    @Override
    public void showAppealList(AppealListModel appealListModel) {

    }

    /**
     * With flag true, jsonStr is parsed as a response carrying status and info; with flag false,
     * jsonStr is shown directly as the message.
     */
    @Override
    public void showAppealReplySent(String jsonStr, boolean flag) {
        if (flag) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                boolean status = json.getBoolean("status");
                if (status) {
                    sendEvent("appeal feedback reply", "success", "");
                    showTimedDialog(json.getString("info"), 1000, true);
                    // finish runs 1100 ms later, just after the 1000 ms success dialog has had
                    // time to close.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1100);

                } else {
                    // On a false status the button is enabled again, so this screen can submit
                    // again.
                    sendEvent("appeal feedback reply", "fail", getErrCode(json) + "_" + json.getString("info"));
                    showTimedDialog(json.getString("info"), 3000, false);
                    submitButton.setEnabled(true);
                }
            } catch (JSONException e) {
                // A response lacking a boolean status or a string info also lands here, since
                // getBoolean and getString throw JSONException for missing keys.
                sendEvent("appeal feedback reply", "fail", "json解析异常");
                showTimedDialog("json解析异常", 3000, false);
                submitButton.setEnabled(true);
                e.printStackTrace();
            }
        } else {
            sendEvent("appeal feedback reply", "fail", "json解析异常");
            showTimedDialog(jsonStr, 3000, false);
            submitButton.setEnabled(true);
        }

    }

    @Override
    public void showAppealSubmitted(String jsonStr, boolean flag) {

    }

    @Override
    public void showAppealReply(AppealReplyModel appealReplyModel) {

    }

    /**
     * Listener for the current permission request; each requestPermissionsWithCallback call
     * replaces it.
     */
    private SelectionListener permissionCallback;

    //检查权限
    public void checkPermissions(@NonNull String[] permissions) {

        // Collects only the permissions not yet granted, so the system dialog asks just for those.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            onPermissionsGranted();
        } else {
            // Runtime requests exist from API 23; below that nothing is requested and no callback
            // fires for the missing permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //权限申请界面
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
            }
        }
    }

    /**
     * The callback must be stored before checking, because checkPermissions may invoke it at once.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener permissionCallback) {
        setPermissionCallback(permissionCallback);
        checkPermissions(permissions);
    }

    //申请权限响应
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one checkPermissions uses, is handled, and an empty result
        // array, as when the request is interrupted, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {

            List<String> denyList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denyList.add(permissions[i]);
                }
            }

            if (denyList.isEmpty()) {
                onPermissionsGranted();
            } else {

                // If any denied permission returns false from
                // shouldShowRequestPermissionRationale, the whole deny list goes to the permanent
                // path; onDenied runs only when every one can still be asked. For example, camera
                // denied with don't-ask-again plus storage denied normally gives onDeniedForever
                // with both.
                for (String denyPermission : denyList) {
                    //检测不再提醒（同意时该方法返回值为false）
                    if (!shouldShowRequestPermissionRationale(denyPermission)) {
                        onPermissionsDeniedPermanently(denyList);
                        return;
                    }
                }
                onPermissionsDenied(denyList);
            }
        }
    }

    public void setPermissionCallback(SelectionListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    //拍照及相册选图返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            // If the capture file is missing, nothing is added to the strip.
            if (cameraPhotoFile == null || !cameraPhotoFile.exists()) {

            } else {
                PhotoItem2 photoItem = new PhotoItem2();
                // The new entry is named by the list size before adding, so the placeholder plus
                // one photo gives the name "2".
                photoItem.setName(imageList.size() + "");
                photoItem.setPath(cameraPhotoFile.getAbsolutePath());
                photoItem.setThumbnailPath(cameraPhotoFile.getAbsolutePath());
                imageList.add(photoItem);
                imageAdapter.clear();
                imageAdapter.addAll(imageList);
            }
        }
        AppLog.logDebug("相册");
        // Album selections are appended as given; the count limit is passed to the picker at
        // launch and not checked again here.
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            List<PhotoItem2> list = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");

            if (list != null && list.size() > 0) {
                imageList.addAll(list);

                imageAdapter.clear();
                imageAdapter.addAll(imageList);
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Handles both the back frame registered in onCreate and the submit button, each throttled
        // by the fast-click check.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick())
                    return;
                finish();
                break;
            case R.id.submit:
                if (AppUtils.isFastClick())
                    return;
                submitAppeal();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports a redirect, setup stops before any view or presenter
        // exists.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The screen layout is inflated into rootView rather than set as the whole content view.
        LayoutInflater.from(this).inflate(R.layout.activity_appeal_reply, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.appeal_reply_title));
        title = getResources().getString(R.string.appeal_reply_title);
        showNoticeImage(R.mipmap.ic_back);
        noticeFrame.setOnClickListener(this);
        // A missing extra gives 0, which is then sent as the appeal id "0".
        appealId = getIntent().getIntExtra("KEY_APPEAL_ID", 0);
        //绑定Presenter
        presenter = new AppealPresenter(this, this);
        //初始化imageList
        initImageList();
        //初始化控件
        initView();
        //初始化imageAdapter
        initImageAdapter();

        // Listeners come last because they use contentEdit, submitButton and wordCountView found
        // in initView.
        setListeners();

    }

    @Override
    protected void onDestroy() {
        // albumList exists only if the permission path ran, hence the null check.
        if (albumList != null) {
            albumList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onApiResult(String page, int flag, Object object) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported on every resume, not only on first display.
        sendScreenView("appeal feedback reply", "", "");
    }

    //bitmap 转 base64
    public String bitmapToBase64(Bitmap bitmap) {
        // JPEG quality 40 trades detail for a smaller upload; Base64.DEFAULT wraps its output with
        // line breaks, which therefore appear inside imagesBase64.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    //收键盘

    //Set up touch listener for non-text box views to hide keyboard.

    public void setUpUI(final View view) {

        // EditText views are skipped so tapping the text box still brings up the keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // Returning false leaves the touch unconsumed, so buttons and the photo strip
                    // still receive it.
                    AppUtils.hideSoftInputForView(AppealReplyActivity.this, view);

                    return false;
                }

            });

        }

        //If a layout container, iterate over children and seed recursion.

        if (view instanceof ViewGroup) {

            // Recursion covers children at any depth; views added to the tree after this call
            // don't get the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);

            }

        }

    }

}
