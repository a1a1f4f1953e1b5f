/*
 * Builds and submits an appeal form. onCreate reads the type names, type id and order flag from
 * the launching intent, finds the views, prepares the photo strip and prefills the title. The user
 * can attach up to four photos, either from the camera or from PickPhotoActivity, but only after a
 * three-permission request. The user can also pick an order number from recent orders fetched
 * through AppealPresenter. submitAppeal validates the fields, encodes each photo as Base64 JPEG
 * and hands everything to the presenter. Results come back through the AppealView callbacks
 * showRecentOrders and showAppealSubmitted. Shared state includes imageItems, whose index 0 is a
 * placeholder, plus orderId, userType and the pending permissionCallback.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.AppealView;
import com.i7391.i7391App.presenter.AppealPresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ComplaintType;
import com.i7391.i7391App.util.ConfigLoader;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.zxing.CameraUtils;
import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersItem;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealTypeModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the close frame, the order text and the submit button, and as the
 * AppealView that AppealPresenter reports results to.
 */
public class AppealActivity extends BaseActivity implements View.OnClickListener, AppealView {

    /**
     * Directory that receives camera captures; createCameraFile creates it on demand before making
     * each capture file.
     */
    private String imageDirPath = AppStorage.appDirectory;
    /**
     * Request code that onActivityResult uses to tell camera captures apart from gallery picks,
     * which use 200.
     */
    private int cameraRequestCode = 100;



    /**
     * Source of truth for the photo strip. Index 0 is the add-entry placeholder, so real photos
     * start at index 1 and the photo count is size minus one. Every change rebuilds the adapter
     * from this list.
     */
    private List<PhotoItem2> imageItems;
    private RecyclerView imageRecyclerView;
    private RecyclerAdapter<PhotoItem2> imageAdapter;

    /**
     * Root view of the inflated form, used for hiding the keyboard and as the anchor passed to the
     * picker dialog.
     */
    private LinearLayout rootLayout;
    private Button submitButton;
    private EditText titleEdit;
    private TextView orderNoText;
    private ImeOptionShowMoreLineEditText descriptionEdit;
    private TextView wordCountText;
    private TextView mailboxText;
    /**
     * Type names from the intent. Their count, from one to three, decides which of the three label
     * slots showTypeLabels fills.
     */
    private List<String> appealTypeNames;
    private LinearLayout typeLayoutOne;
    private TextView typeTextOne;
    private LinearLayout typeLayoutTwo;
    private TextView typeTextTwo;
    private LinearLayout typeLayoutThree;
    private TextView typeTextThree;
    /**
     * Comma-joined Base64 photos, rebuilt from scratch on every submit attempt.
     */
    private String imageList;
    private String appealTitle;
    private String appealDescription;
    /**
     * Type id from the intent, or -1 when absent. fillTemplates uses it to prefill the title, and
     * it is sent as a string with the submission.
     */
    private int appealType;
    /**
     * Chosen order number. It comes from the intent or the picker, is emptied when the
     * buyer/seller role changes, and is forced to "" when no order is needed.
     */
    private String orderId;
    /**
     * Passed to loadRecentOrders so the server returns orders for this role; the role radio group
     * switches it between the two values.
     */
    private int userType = 1;//1为买家，0为卖家
    private LinearLayout orderLayout;
    /**
     * Intent flag, true by default. It controls the role listener, the order row's visibility,
     * order validation and whether order-load failures are shown.
     */
    private boolean needOrderNo;
    /**
     * Last order list from the presenter. While it is non-empty and orderPicker exists, tapping
     * the order text reopens the picker without a reload.
     */
    private List<AppealRecentOrdersItem> recentOrders = new ArrayList<>();
    /**
     * Receives load and submit requests; its answers arrive through the AppealView callbacks
     * below.
     */
    private AppealPresenter presenter;
    private RadioGroup buyerRadioGroup;
    /**
     * Default title templates from ConfigLoader, searched once for an entry whose id matches
     * appealType.
     */
    private List<ComplaintType> templates;
    // 请求权限的回调
    private SelectionListener permissionCallback;
    /**
     * Most recently created capture file. The camera writes into it through a FileProvider uri,
     * and onActivityResult appends it only if it still exists.
     */
    private File cameraFile;
    /**
     * Built once orders arrive. It is reset to null on a role change so the next tap fetches
     * orders for the new role.
     */
    private OptionsPickerView orderPicker;
    private ImageManager imageFolderManager = null;
    /**
     * Album list loaded after permissions are granted; the gallery option only checks it for
     * emptiness before opening PickPhotoActivity.
     */
    private List<PhotoItem> imageFolders = null;

    /**
     * The adapter shows the fixed add image at position 0, with no delete button and with the
     * caption. Every other position shows a decoded, EXIF-rotated thumbnail with a delete button.
     */
    private void initImageAdapter() {
        imageAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.sub_image_list_image_item) {
            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 item) {
                if (holder.getPosition() == 0) {
                    holder.setImageResource(R.id.image_view, R.drawable.defective_product_picture);
                    holder.setVisible(R.id.image_delete, false);
                } else {
                    holder.setVisible(R.id.image_delete, true);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at one eighth of each side, so a 4000x3000 photo becomes a 500x375
                    // thumbnail using a sixty-fourth of the memory.
                    options.inSampleSize = 8;
                    if (item.getPath() != null && !"".equals(item.getPath())) {
                        // The orientation is read from the file itself because
                        // BitmapFactory.decodeFile ignores the EXIF orientation tag.
                        int angle = readExifRotation(item.getPath());
                        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
                        if (bitmap != null) {
                            bitmap = rotateBitmap(angle, bitmap);
                            holder.setImageBitmap(R.id.image_view, bitmap);
                        }
                    } else {
                        // A non-placeholder item without a path is dropped from imageItems, and
                        // the adapter is refilled from the list.
                        int pos = holder.getPosition();
                        imageItems.remove(pos);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageItems);
                    }
                }
                // The caption under the image belongs only to the add entry.
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);

                holder.setOnClickListener(R.id.image_view, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Returns early when AppUtils.isFastClick reports a repeated tap, so one
                        // tap cannot open two dialogs.
                        if (AppUtils.isFastClick()) return;
                        if (CameraUtils.hasCameraPermission(AppealActivity.this)) {
                            if (holder.getPosition() == 0) {
                                // A size of 5 means the placeholder plus four photos, so the limit
                                // is reached and an error shows instead of the picker.
                                if (imageItems.size() == 5) {
                                    showTimedDialog(getResources().getString(R.string.errcode_5018), 2000, false);
                                } else {
                                    // On success the permission flow loads the albums and opens
                                    // the source dialog; see onGranted below.
                                    requestCameraPermission();
                                }
                            }
                        } else {
                            // Without camera permission an explanation dialog appears. Its confirm
                            // button only closes it, while its cancel button opens the app
                            // settings and then closes it.
                            AppUtils.showMessageDialog(AppealActivity.this, "", getResources().getString(R.string.appeal_camera_permission_setting_tip), "", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_confirm:
                                            AppUtils.dismissDialog();
                                            break;
                                        case R.id.dialog_cancel:
                                            openAppSettings();
                                            AppUtils.dismissDialog();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });

                        }

                    }


                });

                holder.setOnClickListener(R.id.image_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;

                        // The position is read when the tap happens, not when the view was bound,
                        // so it still matches after earlier removals shifted the items.
                        int pos = holder.getPosition();
                        imageItems.remove(pos);
                        imageAdapter.clear();
                        imageAdapter.addAll(imageItems);
                        // The adapter is cleared and refilled from imageItems, so the list and the
                        // strip stay identical after a removal.
                        notifyDataSetChanged();
                    }

                });
            }
        };
        // The first fill shows only the placeholder, because ensureDefaultImage has already run.
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.addAll(imageItems);

    }

    // 第一项是添加图片的入口
    private void ensureDefaultImage() {
        // Only the first call creates the list. The placeholder's name "-1" and empty paths are
        // never tested; the adapter recognises it by position 0.
        if (null == imageItems) {
            imageItems = new ArrayList<PhotoItem2>();
            PhotoItem2 photoItem = new PhotoItem2();
            photoItem.setName("-1");
            photoItem.setPath("");
            photoItem.setThumbnailPath("");
            imageItems.add(photoItem);
        }
    }

    private void loadImageFolders() {
        // 获取图片文件夹
        imageFolderManager = ImageManager.getInstance(this);
        // The result is kept only so the gallery option can refuse to open when no albums exist.
        imageFolders = imageFolderManager.getAlbumList(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.order_no_text:
                if (AppUtils.isFastClick()) return;
                // Already loaded orders are reused. Otherwise orders are fetched and the order
                // text is disabled until showRecentOrders re-enables it, which blocks repeat
                // requests.
                if ((null != recentOrders) && (recentOrders.size() > 0) && (null != orderPicker)) {
                    selectRecentOrder();
                } else {
                    if (checkNetworkAvailable() && !isFinishing()) {
                        presenter.loadRecentOrders(userType);
                        orderNoText.setEnabled(false);
                    }
                }
                break;
            case R.id.btn_submit:
                if (AppUtils.isFastClick()) return;
                submitAppeal();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the album list held since permission was granted.
        if (null != imageFolders) {
            imageFolders.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen under the name "appeal content", the same name used by the submit
        // events.
        sendScreenView("appeal content", "", "");
    }

    /**
     * All three permissions are requested together. onGranted() runs only when every one is granted.
     * If any is denied, only the first denied permission decides which explanation is shown.
     */
    private void requestCameraPermission() {
        // requestPermissionsWithCallback stores this listener. The request then either calls
        // onGranted at once or waits for onRequestPermissionsResult to route the outcome here.
        requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new SelectionListener() {
            @Override
            public void onGranted() {
                // Albums are loaded before the dialog opens so its gallery option can check
                // whether any exist.
                loadImageFolders();
                showImagePickerDialog(rootLayout);
            }

            @Override
            public void onDeniedForever(List<String> deniedList) {
                String permStr = "";
                // Both storage permissions share the storage explanation.
                if (deniedList.get(0).equals(Manifest.permission.CAMERA)) {
                    permStr = getResources().getString(R.string.appeal_camera_permission_tip);
                } else if (deniedList.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || deniedList.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permStr = getResources().getString(R.string.appeal_storage_permission_tip);
                }
                // The positive button opens the app settings; the negative button and cancelling
                // only close the dialog.
                new AlertDialog.Builder(AppealActivity.this).setMessage(permStr).setPositiveButton(getResources().getString(R.string.go_to_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton(getResources().getString(R.string.refuse_requirements), new DialogInterface.OnClickListener() {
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
            public void onDenied(List<String> deniedList) {
                String permStr = "";
                if (deniedList.get(0).equals(Manifest.permission.CAMERA)) {
                    permStr = getResources().getString(R.string.appeal_camera_permission_tip);
                } else if (deniedList.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || deniedList.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permStr = getResources().getString(R.string.appeal_storage_permission_tip);
                }
                new AlertDialog.Builder(AppealActivity.this).setMessage(permStr).setPositiveButton(getResources().getString(R.string.go_to_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton(getResources().getString(R.string.refuse_requirements), new DialogInterface.OnClickListener() {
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

    /**
     * Returns "" on any failure, including a failed compression or decode. The caller then stops
     * the submission.
     */
    private String getBase64Image(String pathName) {
        // Chains compressImage, a decode of the compressed file and bitmapToBase64. A null from
        // compressImage, or a failed decode, throws a NullPointerException inside the try and
        // lands in the catch.
        String result = "";
        try {
            Bitmap bmp = BitmapFactory.decodeFile(compressImage(pathName).getAbsolutePath());
            result = bitmapToBase64(bmp);
            if (null == result || "".equals(result)) {
                result = "";
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /*
     * 授予权限成功
     */
    private void onPermissionGranted() {
        // Forwards to whatever listener requestPermissionsWithCallback stored; without one,
        // nothing happens.
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }

    }

    /**
     * 权限被拒绝
     *
     * @param deniedList
     */
    private void onPermissionDenied(List<String> deniedList) {
        // Called from onRequestPermissionsResult when at least one permission was refused and none
        // of them is blocked permanently.
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedList);
        }
    }

    /**
     * A permanent denial is routed to onDeniedForever(). An ordinary denial is routed to
     * onDenied().
     */
    private void onPermissionPermanentlyDenied(List<String> permanentDeniedList) {
        // The whole denied list is passed on, even if only one of its entries was blocked
        // permanently.
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(permanentDeniedList);
        }
    }

    /**
     * Decodes the original at full size, scales it with ImageUtils.compressBitmap and saves it as
     * JPEG. OutOfMemoryError is caught too, since a full-size decode of a large photo can exhaust
     * the heap. Any failure returns null.
     */
    private File compressImage(String oldImagePath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(oldImagePath);
            return ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(bitmap, this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Names the file after the current time in milliseconds so each capture gets a new file. It
     * deletes any file with that name and creates an empty one before the camera writes to it.
     */
    private void createCameraFile() {
        File dir = new File(imageDirPath);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        cameraFile = new File(imageDirPath, fileName);

        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        if (!cameraFile.exists()) {
            // If creation fails, the dialog shows but cameraFile stays assigned, and the caller
            // goes on to launch the camera.
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.create_camera_file), 2000, false);
            }
        }

    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle. Only the three pure rotations map to 90,
     * 180 or 270; a missing tag, the normal value, mirrored values and read errors all give 0.
     */
    private static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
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
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 旋转
     *
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // Rotation about the origin. Bitmap.createBitmap then places the result in a new bitmap
        // whose width and height swap for 90 or 270, and filtering smooths the resample.
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Photos are encoded first, then the title, order and description are checked. A photo that
     * fails to encode stops the submission before any field is validated.
     */
    private void submitAppeal() {
        AppUtils.hideSoftInputForView(AppealActivity.this, rootLayout);
        imageList = "";

        if (imageItems.size() > 1) {
            // Starts at 1 to skip the placeholder; with only the placeholder present, imageList
            // stays "".
            for (int i = 1; i < imageItems.size(); i++) {
                PhotoItem2 enty = imageItems.get(i);
                String imageBase64 = getBase64Image(enty.getPath());
                if ("".equals(imageBase64)) {
                    showTimedDialog(getResources().getString(R.string.right_image_flie), 2000, false);
                    return;
                }
                imageList = imageList + "," + imageBase64;
            }
            // Each part is prefixed with a comma and the leading comma is cut off, so photos A and
            // B give ",A,B" and then "A,B". The Base64 alphabet has no comma, so the separator is
            // unambiguous.
            imageList = imageList.substring(1, imageList.length());
        }
        appealTitle = titleEdit.getText().toString().trim();
        appealDescription = descriptionEdit.getText().toString().trim();

        // The title is trimmed first, so a title of spaces only is rejected as empty.
        if (null == appealTitle || "".equals(appealTitle) || appealTitle.length() < 1) {
            showTimedDialog(getResources().getString(R.string.appeal_title_length), 2000, false);
            return;
        }

        if (needOrderNo) {
            if (null == orderId || "".equals(orderId) || orderId.length() < 1) {
                showTimedDialog(getResources().getString(R.string.appeal_order_length), 2000, false);
                return;
            }
        } else {
            // When no order is needed, any order number left over is cleared so the submission
            // carries "".
            orderId = "";
        }

        if (null == appealDescription || "".equals(appealDescription)) {
            showTimedDialog(getResources().getString(R.string.appeal_description_length), 2000, false);
            return;
        }

        // The trimmed description needs at least two characters; a single character gets its own
        // message.
        if (appealDescription.length() < 2) {
            showTimedDialog(getResources().getString(R.string.appeal_description_min_length), 2000, false);
            return;
        }

        if (checkNetworkAvailable() && !isFinishing()) {
            // The button stays disabled after sending. It is re-enabled when the submit result
            // reports a failure.
            presenter.createComplaint(imageList, appealTitle, appealDescription, "", appealType + "", orderId);

            // Disabled only when the request actually went out; a failed network check leaves the
            // button usable.
            submitButton.setEnabled(false);
        }
    }

    /**
     * Shows a bottom dialog with camera, gallery and cancel options. It is skipped while the
     * activity is finishing, because showing a dialog on a finishing activity can crash.
     */
    private void showImagePickerDialog(View rootLayout) {
        if (isFinishing()) {
            return;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.lib_pop_select_photo_modle3, null);
        TextView takePhotoTV = (TextView) inflate.findViewById(R.id.takePhotoTV);
        TextView allPhotoTV = (TextView) inflate.findViewById(R.id.allPhotoTV);
        Button cancelButton = (Button) inflate.findViewById(R.id.cancelTV);

        final Dialog imageDialog = new Dialog(this, R.style.BottomInDialog);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(inflate);
        imageDialog.setCanceledOnTouchOutside(true);
        imageDialog.setCancelable(true);
        if (!isFinishing()) {
            imageDialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            WindowManager.LayoutParams params = imageDialog.getWindow().getAttributes();
            params.dimAmount = 0.8f;//背景透明度
            // The width is five sixths of the screen: a screen 1080 pixels wide gives 1080 - 180 =
            // 900 pixels.
            params.width = screenWidth - (screenWidth / 6);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            imageDialog.getWindow().setAttributes(params);

            allPhotoTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) return;

                    if (imageFolders == null || imageFolders.size() < 1) {
                        Toast.makeText(AppealActivity.this,
                                getResources().getString(R.string.right_image_flie), Toast.LENGTH_LONG)
                                .show();
                    } else {

                        Intent intent = new Intent(AppealActivity.this, PickPhotoActivity.class);
                        // The placeholder counts toward the 5, so with one photo attached (size 2)
                        // the gallery may return up to 3 more, capping the total at four photos.
                        int limit = 5 - imageItems.size();
                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", limit);
                        startActivityForResult(intent, 200);
                        // The dialog closes only when the gallery actually opens; with no albums,
                        // only a toast appears.
                        if (!isFinishing()) if (null != imageDialog) imageDialog.dismiss();
                    }
                }

            });

            takePhotoTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) return;

                    if (!isFinishing()) {
                        // The dialog closes before the camera checks so any error dialog shows on
                        // its own.
                        if (null != imageDialog) imageDialog.dismiss();
                    }
                    if (isCameraAvailable()) {
                        String storageState = Environment.getExternalStorageState();
                        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                createCameraFile();
                                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The uri is built with the authority formed from the package name
                                // plus ".provider", which must match the FileProvider declared for
                                // the app.
                                Uri uri = FileProvider.getUriForFile(AppealActivity.this, getApplicationContext().getPackageName() + ".provider", cameraFile);
                                List<ResolveInfo> resInfoList = getPackageManager()
                                        .queryIntentActivities(getImageByCamera, PackageManager.MATCH_DEFAULT_ONLY);
                                // No app can handle the capture intent, so nothing is launched.
                                if (resInfoList.size() == 0) {
                                    showTimedDialog(getResources().getString(R.string.camera_unavailable), 2000, false);
                                    return;
                                }
                                // Write access is granted to every app that can handle the intent,
                                // because which one the user picks is not known in advance.
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                // With EXTRA_OUTPUT the camera writes the full image into
                                // cameraFile, which is why onActivityResult reads the file and
                                // ignores the returned intent.
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(getImageByCamera, cameraRequestCode);
                            } catch (ActivityNotFoundException e) {
                                showTimedDialog(getResources().getString(R.string.camera_unavailable), 2000, false);
                                e.printStackTrace();
                            }
                        } else {
                            showTimedDialog(getResources().getString(R.string.sdcard_unavailable), 2000, false);
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.appeal_camera_permission_tip));
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        if (null != imageDialog) imageDialog.dismiss();
                    }
                }
            });
        }
    }

    private void findViews() {
        typeTextOne = (TextView) findViewById(R.id.type_text_one);
        typeLayoutOne = (LinearLayout) findViewById(R.id.type_layout_one);
        typeTextTwo = (TextView) findViewById(R.id.type_text_two);
        typeLayoutTwo = (LinearLayout) findViewById(R.id.type_layout_two);
        typeTextThree = (TextView) findViewById(R.id.type_text_three);
        typeLayoutThree = (LinearLayout) findViewById(R.id.type_layout_three);
        titleEdit = (EditText) findViewById(R.id.appeal_title_edit);
        orderLayout = (LinearLayout) findViewById(R.id.order_layout);

        buyerRadioGroup = (RadioGroup) findViewById(R.id.appeal_role_group);

        orderNoText = (TextView) findViewById(R.id.order_no_text);
        descriptionEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.description_edit);
        wordCountText = (TextView) findViewById(R.id.word_count);
        mailboxText = (TextView) findViewById(R.id.mail_box_text);

        // The mailbox address comes from ShopApplication's config data and is placed between two
        // string resources.
        mailboxText.setText(getResources().getString(R.string.appeal_mail_box_description) + ShopApplication.getConfigData().getAppealMailbox() + getResources().getString(R.string.appeal_mail_box2));

        imageRecyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);
        // Horizontal strip, so the placeholder shows first at the left and photos follow.
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        submitButton = (Button) findViewById(R.id.btn_submit);
        rootLayout = (LinearLayout) findViewById(R.id.activity_root_view);
        // Must run after the views exist; it walks the whole tree under rootLayout.
        setUpUI(rootLayout);
    }

    /**
     * Appends the default titles and puts the name of any template whose id equals appealType into
     * the title. If several match, the last one wins, and with -1 and no match the title stays
     * empty.
     */
    private void fillTemplates() {
        if (null == templates) {
            templates = new ArrayList<ComplaintType>();
        }
        ConfigLoader.getInstance(this);
        templates.addAll(ConfigLoader.getDefaultTitles());

        for (int i = 0; i < templates.size(); i++) {
            ComplaintType template = templates.get(i);
            // appealType is -1 when the intent has no type, so the title is prefilled only if a
            // template uses that id.
            if (appealType == template.getComplaintTypeId()) {
                titleEdit.setText(template.getName());
            }
        }
    }

    private void bindListeners() {
        orderNoText.setOnClickListener(this);
        descriptionEdit.setOnClickListener(this);
        wordCountText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The role listener exists only when an order is needed, since the role only decides which
        // orders loadRecentOrders returns.
        if (needOrderNo) {
            buyerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A role change discards the chosen order, the cached list and the picker, so
                    // the next tap on the order text fetches orders for the new role.
                    orderId = "";
                    orderNoText.setText("");
                    recentOrders.clear();
                    orderPicker = null;
                    switch (checkedId) {
                        case R.id.buyer_appeal:
                            userType = 1;
                            break;
                        case R.id.seller_appeal:
                            userType = 0;
                            break;
                    }
                }
            });
        }
        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 5000, for example "120/5000"; no length
                // limit is applied here.
                int sum = descriptionEdit.getText().toString().length();
                wordCountText.setText(sum + "/" + 5000);
            }
        });

        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // These actions hide the keyboard and clear focus, and return true to consume the
                // event; any other action falls through to default handling.
                switch (actionId) {
                    case R.id.edit_done:
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:
                        AppUtils.hideSoftInputForView(AppealActivity.this, rootLayout);
                        descriptionEdit.clearFocus();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Fills the three label slots from the bottom up: one name uses the third slot, and two names
     * use the second and third. A null list, or a count outside one to three, returns before the
     * order row is touched, leaving its layout default.
     */
    private void showTypeLabels() {
        if (null == appealTypeNames) return;

        switch (appealTypeNames.size()) {
            case 1:
                typeLayoutThree.setVisibility(View.VISIBLE);
                typeTextThree.setText(appealTypeNames.get(0));
                break;
            case 2:
                typeLayoutTwo.setVisibility(View.VISIBLE);
                typeTextTwo.setText(appealTypeNames.get(0));
                typeLayoutThree.setVisibility(View.VISIBLE);
                typeTextThree.setText(appealTypeNames.get(1));
                break;
            case 3:
                typeLayoutOne.setVisibility(View.VISIBLE);
                typeTextOne.setText(appealTypeNames.get(0));
                typeLayoutTwo.setVisibility(View.VISIBLE);
                typeTextTwo.setText(appealTypeNames.get(1));
                typeLayoutThree.setVisibility(View.VISIBLE);
                typeTextThree.setText(appealTypeNames.get(2));
                break;
            default:
                return;
        }

        // The order row is shown only when an order is needed; otherwise it is hidden and any
        // order number is dropped.
        if (needOrderNo) {
            orderLayout.setVisibility(View.VISIBLE);
        } else {
            orderLayout.setVisibility(View.GONE);
            orderId = "";
        }
    }

    // 把选择器显示出来
    private void selectRecentOrder() {
        // Preselects the row of the current orderId, for example index 2 when it equals the third
        // order's number. An empty or unmatched orderId preselects row 0. The caller must ensure
        // orderPicker is built and recentOrders is non-empty.
        if ((null == orderId) || "".equals(orderId)) {
            orderPicker.setSelectOptions(0);
            orderPicker.show();
        } else {
            for (int i = 0; i < recentOrders.size(); i++) {
                AppealRecentOrdersItem item = recentOrders.get(i);
                if (orderId.equals(item.getVcOrderNo())) {
                    orderPicker.setSelectOptions(i);
                    orderPicker.show();
                    return;
                }
            }
            orderPicker.setSelectOptions(0);
            orderPicker.show();
        }

    }

    /**
     * 创建最近订单选择器。
     */
    private void buildOrderPicker() {
        // Rows come from recentOrders. Selecting row options1 copies that order's number into both
        // orderId and the visible text.
        OptionsPickerView.OptionsPickerBuilder builder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String orderNo = recentOrders.get(options1).getVcOrderNo();
                orderId = recentOrders.get(options1).getVcOrderNo();
                orderNoText.setText(orderNo);
            }
        });
        // 设置自定义布局
        builder.setLayoutRes(R.layout.pickerview_picker_custom_content, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout's submit view confirms: returnData delivers the highlighted
                // row to onOptionsSelect before the picker closes.
                final TextView tvConfirm = (TextView) v.findViewById(R.id.btn_submit);
                TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                tvFinish.setText(getResources().getString(R.string.session_txt_ok));
                tvFinish.setVisibility(View.VISIBLE);

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        orderPicker.returnData();
                        orderPicker.dismiss();
                    }
                });
                // The finish view closes the picker without selecting anything and shows the
                // order-number explanation instead.
                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        showErrorDialog(getResources().getString(R.string.appeal_order_no_desc));
                        orderPicker.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(13, false);
        builder.setLineSpacingMultiplier(2.0F);
        builder.setDividerColor(Color.DKGRAY);
        builder.setTextColorCenter(Color.WHITE);

        builder.setCyclic(false);

        // 设置外部遮罩颜色
        builder.setBgColor(0x66000000);
        orderPicker = builder.build();

        // recentOrders has just been replaced by showRecentOrders, so the picker lists the freshly
        // loaded orders.
        orderPicker.setPicker(recentOrders);
    }

    @Override
    public void onApiResult(String resultStr, int which, Object redirectData) {

    }

    /**
     * 最近使用订单
     */
    @Override
    public void showRecentOrders(AppealRecentOrdersModel objectModel) {
        // Success with data stores the list, builds the picker and opens it at once. Success with
        // an empty list only shows a message, and the row is shown on success even when no order
        // is required.
        if (objectModel.isSuccess()) {
            orderLayout.setVisibility(View.VISIBLE);
            if (null != objectModel.getData() && objectModel.getData().size() > 0) {
                recentOrders = objectModel.getData();
                buildOrderPicker();
                selectRecentOrder();
            } else {
                showTimedDialog(getResources().getString(R.string.appeal_recent_order_not_found), 2000, true);
            }
        } else {
            // Failures are reported only when an order is required. Session or login errors send
            // the user to login and return before the re-enable at the end.
            if (needOrderNo) {
                orderLayout.setVisibility(View.VISIBLE);
                if (handleSessionMessage(objectModel.getMsg())) {
                    gotoLogin(false);
                    return;
                }

                if (handleLoginCode(objectModel.getErrCode())) {
                    gotoLogin(false);
                    return;
                }
                showTimedDialog(objectModel.getMsg(), 2000, true);
            }
        }

        // Re-enables the order text that onClick disabled before the load.
        orderNoText.setEnabled(true);
    }

    @Override
    public void showAppealReplySent(String object, boolean isSuccess) {

    }

    /**
     * 申诉详情
     */
    @Override
    public void showAppealReply(AppealReplyModel objectModel) {

    }

    /**
     * 申诉列表
     */
    @Override
    public void showAppealList(AppealListModel objectModel) {

    }

    /**
     * 申诉类型
     */
    @Override
    public void showAppealTypes(AppealTypeModel objectModel) {

    }

    /**
     * 提交申诉信息的结果
     **/
    @Override
    public void showAppealSubmitted(String object, boolean isSuccess) {
        // isSuccess true means a body arrived, which is then parsed as JSON. Its "status" field
        // decides between success and a server-side refusal, and every failure path re-enables the
        // submit button.
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(object);
                if (jsonObject.getBoolean("status")) {
                    sendEvent("appeal content", "success", "");
                    showTimedDialog(jsonObject.getString("info"), 1000, true);
                    if (checkNetworkAvailable() && !isFinishing()) {
                        // The 1100 ms delay is just longer than the 1000 ms message, so the list
                        // opens and this screen finishes after the message has shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent complaintsListIntent = new Intent(AppealActivity.this, AppealListActivity.class);
                                startActivity(complaintsListIntent);
                                finish();
                            }
                        }, 1100);
                    }
                } else {
                    submitButton.setEnabled(true);
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                    // The failure event joins the error code from getErrCode and the server's info
                    // text with an underscore.
                    sendEvent("appeal content", "fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                }
            } catch (JSONException e) {
                submitButton.setEnabled(true);
                sendEvent("appeal content", "fail", "json解析异常");
                showTimedDialog("json解析异常", 3000, false);
                e.printStackTrace();
            }
        } else {
            submitButton.setEnabled(true);
            sendEvent("appeal content", "fail", "json解析异常");
            showTimedDialog(object, 3000, false);
        }
    }

    /**
     * 检测权限如果权限被拒绝，则直接申请
     *
     * @param permissionsList 需要检查的权限
     */
    public void requestPermissionsIfNeeded(@NonNull String[] permissionsList) {
        // 存储本次还需要申请的权限
        List<String> requestPermissions = new ArrayList<>();
        // Only permissions not yet held are requested. For example, if the camera is already
        // granted, only the two storage permissions go to the system, and the result arrays cover
        // just those two.
        for (String permission : permissionsList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.isEmpty()) {
            onPermissionGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is the only one onRequestPermissionsResult handles.
            requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), 1);
        }
    }

    /**
     * 申请权限
     *
     * @param permissions 所请求的权限权限集合
     * @param callback    权限结果回调
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        // The callback is stored before the request because, when everything is already granted,
        // onPermissionGranted runs synchronously inside requestPermissionsIfNeeded.
        setPermissionCallback(callback);
        requestPermissionsIfNeeded(permissions);
    }

    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as happens when the request is interrupted, triggers no callback
        // at all.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    onPermissionGranted();
                } else {
                    boolean alwaysDenied = false;
                    for (String permission : deniedPermissions) {
                        // After a denial, shouldShowRequestPermissionRationale returns false when
                        // the user chose not to be asked again. One such permission makes the
                        // whole denied list count as permanent.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            alwaysDenied = true;
                            break;
                        }
                    }
                    // 权限勾选了不再提示
                    if (alwaysDenied) {
                        onPermissionPermanentlyDenied(deniedPermissions);
                    } else {
                        onPermissionDenied(deniedPermissions);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks run on every result; the camera branch appends cameraFile only if the
        // capture was confirmed and the file exists.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            if (cameraFile != null && cameraFile.exists()) {

                PhotoItem2 photoItem = new PhotoItem2();
                // The name is the index the item is about to take: with only the placeholder, size
                // is 1, so the first capture is named "1".
                photoItem.setName("" + imageItems.size());
                photoItem.setPath(cameraFile.getAbsolutePath());
                photoItem.setThumbnailPath(cameraFile.getAbsolutePath());
                imageItems.add(photoItem);
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
            }
        }

        AppLog.logError("相册");
        if (requestCode == 200 && resultCode == RESULT_OK && null != data) {

            // The selection comes back as a serializable list of PhotoItem2. No cap is applied
            // here, because PickPhotoActivity was given the remaining count when it was launched.
            List<PhotoItem2> selectImagelist = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (null != selectImagelist && selectImagelist.size() > 0) {
                imageItems.addAll(selectImagelist);
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, onCreate stops before any view setup, so no field
        // below is initialised.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // The form is inflated into the base class's rootView, and the close icon in the notice
        // frame finishes the screen through onClick.
        LayoutInflater.from(this).inflate(R.layout.activity_appeal2, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.appeal_header_title));
        title = getResources().getString(R.string.appeal_header_title);

        showNoticeImage(R.drawable.pop_close);
        noticeFrame.setOnClickListener(this);

        appealTypeNames = (List<String>) getIntent().getSerializableExtra("KEY_APPEAL_TYPE_CHOOSE_NAME");
        appealType = getIntent().getIntExtra("KEY_APPEAL_TYPE", -1);
        // Defaults to true, so an intent without the flag requires an order.
        needOrderNo = getIntent().getBooleanExtra("KEY_APPEAL_NEED_ORDERNO", true);

        presenter = new AppealPresenter(this, this);

        // The placeholder must exist before initImageAdapter(), which fills the adapter from
        // imageItems. showTypeLabels() and fillTemplates() need the views from findViews().
        ensureDefaultImage();
        findViews();
        if (needOrderNo) {
            orderId = getIntent().getStringExtra("KEY_ORDER_ID");
            userType = getIntent().getIntExtra("KEY_IS_BUYER", 1);
            // This check runs before bindListeners registers the role listener, so it does not
            // clear the orderId read just above.
            buyerRadioGroup.check(userType == 1 ? R.id.buyer_appeal : R.id.seller_appeal);
            if (null == orderId || "".equals(orderId)) {
            } else {
                orderNoText.setText(orderId);
                // A preset order locks both role buttons so the role cannot change away from the
                // order it belongs to; with no preset order, both stay enabled.
                buyerRadioGroup.getChildAt(0).setEnabled(false);
                buyerRadioGroup.getChildAt(1).setEnabled(false);
            }
        }
        // showTypeLabels needs orderId already read, since it may clear it; initImageAdapter needs
        // imageItems; fillTemplates needs titleEdit.
        showTypeLabels();
        initImageAdapter();
        fillTemplates();
        bindListeners();
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 40. Base64.DEFAULT wraps the output with line breaks, and those line
        // breaks become part of each comma-separated entry.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Recursively gives every view that is not an EditText a touch listener that hides the
     * keyboard. The listener returns false so the touch still reaches the view's normal handling,
     * and it replaces any touch listener the view already had.
     */
    public void setUpUI(final View v) {
        //设置非 EditText 的touch监听
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {

                    AppUtils.hideSoftInputForView(AppealActivity.this,
                            v);
                    return false;
                }

            });
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                //递归
                setUpUI(innerView);
            }
        }
    }


}
