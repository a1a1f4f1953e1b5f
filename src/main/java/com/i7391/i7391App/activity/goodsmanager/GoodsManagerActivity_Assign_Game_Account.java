/*
 * Lets a seller list an existing game account for sale: it loads the goods detail for the goods
 * number passed in the intent, shows the account's read-only attributes, and lets the seller edit
 * the name, price, description, quantity and photos before submitting them through the presenter.
 * The price and a second RMB field stay in step through the currency rate that matches the user's
 * type. Each field's watcher converts only while that field has focus, so the two fields never
 * rewrite each other in a loop. The photo strip always starts with an add tile at index 0. Photos
 * named "-1" come from the server and are only displayed, while local camera or gallery photos are
 * compressed, Base64-encoded and uploaded. Camera and gallery access go through a
 * runtime-permission flow that reports back through one stored SelectionListener.
 */
package com.i7391.i7391App.activity.goodsmanager;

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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.zxing.CameraUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerActivity_Assign_Game_Account extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {

    /**
     * Currency rate whose type equals userType, set by showGoodsFlag; while it is null, both
     * converters clear the other price field instead of computing.
     */
    private PriceRate priceRate;

    /**
     * Formats prices with exactly two decimals, e.g. 12.5 becomes "12.50"; it is created in
     * onCreate before any watcher or callback can use it.
     */
    private DecimalFormat decimalFormat;

    private TextView titleView;

    /**
     * Seller price: whole numbers for user type 1 and unknown types, decimals with at most two
     * places for types 2 to 4, as enforced by the watcher in bindTextWatchers.
     */
    private EditText priceEdit;
    /**
     * Whole-number counterpart of priceEdit, derived through priceRate; typing here while it has
     * focus rewrites priceEdit instead.
     */
    private EditText rmbPriceEdit;
    private EditText quantityEdit;

    private ImeOptionShowMoreLineEditText descriptionEdit;

    private TextView accountNameView;
    private TextView roleNameView;
    private TextView rankView;
    private TextView professionView;
    private TextView genderView;
    private TextView realNameView;
    private TextView resetPwdView;
    private TextView safeCardView;
    private TextView affidavitView;

    private Button submitButton;

    private LinearLayout rootLayout;

    private RecyclerView photoList;
    private RecyclerAdapter<PhotoItem2> imageAdapter;
    /**
     * Backing list of the photo strip; index 0 is always the add tile, so real photos start at 1
     * and five entries means four photos.
     */
    private List<PhotoItem2> photoItems;

    /**
     * Detail delivered by showManagerGoodsDetail; stays null until a non-null detail arrives, and
     * fillGoodsDetail does nothing before then.
     */
    private GoodsManagerGoodsDetail goodsDetail;

    private CreateGoodsPresenter goodsPresenter;
    private GoodsPresenter accountPresenter;
    private RateChargePresenter ratePresenter;
    private ImeOptionShowMoreLineEditText goodsNameEdit;
    private TextView userTypeTip;
    private TextView descCountView;
    private TextView photoLimitView;

    private LinearLayout securityLayout;

    private String goodsNo;

    private String goodsName;

    private String goodsDescription;

    private int quantity;

    /**
     * These three prices all receive the same validated price text in submitGoods and are passed
     * to createAssignGoods as separate arguments.
     */
    private String originalPrice;

    private String displayPrice;

    private String submitPrice;

    /**
     * Comma-joined Base64 JPEGs of the locally added photos only; rebuilt from scratch on every
     * submit and empty when there are none.
     */
    private String imageBase64List;

    private String goodsCategories;

    /**
     * Kept as strings; filled from showMaxPrice or from per-user-type defaults in updatePriceHint,
     * and parsed with Double.valueOf when submitting.
     */
    private String minPrice;

    private String maxPrice;

    /**
     * User type from the stored user info; it selects the price input type, the tip text, the
     * default price limits and whether RMB conversion runs (never for type 1).
     */
    private int userType;

    private String priceText;

    private String remark = "";

    /**
     * Sent unchanged with every submit; nothing in this activity changes it.
     */
    private int transactionType = 1;

    /**
     * Server image URLs shown in the strip, taken from the goods detail with full-size URLs
     * preferred over small ones.
     */
    private List<String> imageUrls = null;


    /* For Image Selector Support */
    private ImageManager photoPicker = null;

    /**
     * Device photos loaded by initImagePicker; the gallery option opens the picker only when this
     * list has at least one entry, and onDestroy clears it.
     */
    private List<PhotoItem> selectedPhotos = null;

    /**
     * Request code for camera capture; PickPhotoActivity uses 200, and onActivityResult tells the
     * two results apart by these values.
     */
    private int cameraRequestCode = 100;

    /**
     * Target file of the latest camera capture, created by createPhotoFile just before the camera
     * launches and read back in onActivityResult.
     */
    private File photoFile;

    private String photoDir = AppStorage.appDirectory;

    /**
     * Set by requestPermissionsWithCallback and called from the granted, rationale and denied paths; a later
     * request replaces it, so only one request is tracked at a time.
     */
    private SelectionListener permissionCallback;

    /**
     * Runs only after permissions are granted, through the onGranted callback, so the device photo
     * list is read only once access has been given.
     */
    private void initImagePicker(){
        photoPicker = ImageManager.getInstance(this);
        selectedPhotos = photoPicker.getAlbumList(false);
    }

    // Process and display basic account and goods information
    private void fillGoodsDetail(){
        if (goodsDetail==null){
            return;
        }

        // Sell status 4: show a notice that closes the page on confirm
        if(goodsDetail.getTiSellStatus() ==4) {
            // The dialog opens, but filling continues below, so the form is complete behind it;
            // confirming closes the activity, and isFastClick drops repeated taps.
            showConfirmDialog(getResources().getString(R.string.release_resell_point_out), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()){
                                return;
                            }
                            finish();
                        }
            });
        }


        // Game
        titleView.setVisibility(View.VISIBLE);
        // The title is game name, server name and the account label joined by slashes.
        titleView.setText(goodsDetail.getVcGameName()+"/"+goodsDetail.getVcServerName()+"/帳號");

        goodsNameEdit.setText(goodsDetail.getNcGoodsName());

        // Price
        if (userType == 1) {
           // Type 1 shows the stored price truncated toward zero, e.g. 123.9 displays as "123",
           // matching its whole-number input type.
           priceEdit.setText((int)(goodsDetail.getDcPrice()) + "");
        } else {
            if (userType == 2 || userType == 3 || userType == 4) {
                // Types 2 to 4 show two decimals and then derive the RMB field; if priceRate has
                // not arrived yet, the RMB field is cleared until showGoodsFlag recomputes it.
                priceEdit.setText(decimalFormat.format(goodsDetail.getDcPrice()));
                convertPriceToRmb();
            } else {
                // Unknown user types fall back to the same whole-number display as type 1.
                priceEdit.setText((int)(goodsDetail.getDcPrice()) + "");
            }   // end if
        } // end if

        accountNameView.setText(goodsDetail.getAccountAttribute().getVcAccountName());

        roleNameView.setText(goodsDetail.getAccountAttribute().getNcRoleName());
        rankView.setText(goodsDetail.getAccountAttribute().getSiRank() + "");
        professionView.setText(goodsDetail.getAccountAttribute().getNcProfession());
        // Only tiGender 1 shows as male; every other value shows as female.
        genderView.setText(goodsDetail.getAccountAttribute().getTiGender() == 1 ? getResources().getString(R.string.gender_male) : getResources().getString(R.string.gender_female));

        realNameView.setText(goodsDetail.getAccountAttribute().isbIsReally() ? getResources().getString(R.string.real_name_yes) : getResources().getString(R.string.real_name_no));
        resetPwdView.setText(goodsDetail.getAccountAttribute().isbIsResetPwd() ? getResources().getString(R.string.reset_pwd_yes) : getResources().getString(R.string.reset_pwd_no));
        safeCardView.setText(goodsDetail.getAccountAttribute().isbIsBindSafeCard() ? getResources().getString(R.string.safe_card_yes) : getResources().getString(R.string.safe_card_no));
        affidavitView.setText(goodsDetail.getAccountAttribute().isbIsHavingAffidavit() ? getResources().getString(R.string.affidavit_yes) : getResources().getString(R.string.affidavit_no));

        descriptionEdit.setText(goodsDetail.getNcGoodsDesc());
        // The counter shows the current length against the 3000 limit, e.g. a 120-character
        // description gives "120/3000"; afterwards the description watcher keeps it current.
        descCountView.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");

        photoLimitView.setText(getResources().getString(R.string.sell_goods_image_limit_text_tip) + 3 + getResources().getString(R.string.sell_goods_image_limit_text_tip2));

        // Configuration of the picture.
        if (photoItems == null) {
            // Rebuilds the add tile if the list is missing; normally initPhotoItems has already
            // created it in onCreate.
            photoItems = new ArrayList<>();
            PhotoItem2 photoItem = new PhotoItem2();
            photoItem.setName("-1");
            photoItem.setPath("");
            photoItem.setThumbnailPath("");
            photoItems.add(photoItem);
        }

        // Server photos are appended after the add tile and named "-1", which marks them as
        // display-only: the adapter loads them by URL, hides their delete icon, and submitGoods
        // skips them.
        if (goodsDetail.getImgurl() != null && goodsDetail.getImgurl().size() > 0) {
            imageUrls = goodsDetail.getImgurl();
            for (int i = 0; i < imageUrls.size(); i++) {
                PhotoItem2 photoItem = new PhotoItem2();
                photoItem.setName("-1");
                photoItem.setPath(imageUrls.get(i));
                photoItem.setThumbnailPath("");
                photoItems.add(photoItem);
            }
        }

        if (imageUrls == null || imageUrls.size() == 0) {
            if (goodsDetail.getImgurl() != null && goodsDetail.getImgurl().size() > 0) {
                imageUrls = goodsDetail.getImgurl();
                for (int i = 0; i < imageUrls.size(); i++) {
                    PhotoItem2 photoItem = new PhotoItem2();
                    photoItem.setName("-1");
                    photoItem.setPath(imageUrls.get(i));
                    photoItem.setThumbnailPath("");
                    photoItems.add(photoItem);
                }
            }
        }

        // Small-image URLs are used only when no full-size URL list was found.
        if (imageUrls == null || imageUrls.size() == 0) {
            if (goodsDetail.getSmallimgurl() != null && goodsDetail.getSmallimgurl().size() > 0) {
                imageUrls = goodsDetail.getSmallimgurl();
                for (int i = 0; i < imageUrls.size(); i++) {
                    PhotoItem2 photoItem = new PhotoItem2();
                    photoItem.setName("-1");
                    photoItem.setPath(imageUrls.get(i));
                    photoItem.setThumbnailPath("");
                    photoItems.add(photoItem);
                }
            }
        }

        // Refills the adapter from photoItems so the strip shows the appended server photos.
        imageAdapter.clear();
        imageAdapter.addAll(photoItems);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Called at the end of onCreate, once every view is bound; it routes the submit and notice
     * clicks to onClick and installs the three text watchers.
     */
    private void bindTextWatchers() {
        // Click on the Submit Button
        submitButton.setOnClickListener(this);

        // Click on the notice icon, which closes the page
        noticeFrame.setOnClickListener(this);

        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The decimal rules apply only to user types other than 1. Each setText below
                // fires this watcher again with the corrected text.
                if(userType != 1) {
                    // Cuts input to two decimals, e.g. "12.345" has three digits after the dot and
                    // becomes "12.34", with the cursor moved to the end.
                    if (s.toString().contains(".") && s.length()-1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        priceEdit.setText(s);
                        priceEdit.setSelection(s.length());
                    }
                    // A lone "." becomes "0.", and the cursor is placed after it at index 2.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = ("0" + s);
                        priceEdit.setText(s);
                        priceEdit.setSelection(2);
                    }
                    // A leading zero followed by another digit collapses to "0", e.g. "05" becomes
                    // "0"; "0.5" is kept because its second character is the dot.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !(".".equals(s.toString().substring(1, 2)))) {
                        priceEdit.setText(s.subSequence(0, 1));
                        priceEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String p = priceEdit.getText().toString().trim();
                // Strips a minus or plus sign, which the signed input type of types 2 to 4 allows.
                // It returns after setText because that call re-enters this watcher with the
                // cleaned text, and that pass does the conversion.
                if(p != null && !"".equals(p)){
                    if(p.contains("-")){
                        p = p.replace("-","");
                        priceEdit.setText(p);
                        return;
                    }else if(p.contains("+")){
                        p = p.replace("+","");
                        priceEdit.setText(p);
                        return;
                    }
                }
                // Converts only while the user is editing this field, so the programmatic update
                // of rmbPriceEdit does not convert back and overwrite the price.
                if (priceEdit.hasFocus()) {
                    convertPriceToRmb();
                }
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, including leading and trailing spaces, whereas
                // submitGoods trims before checking for an empty description.
                int textLength = descriptionEdit.getText().toString().length();
                descCountView.setText(textLength + "/3000");
            }
        });

        rmbPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable edit) {
                String rmb = rmbPriceEdit.getText().toString().trim();
                // Same sign stripping as the price field; the return leaves the conversion to the
                // re-entered watcher call.
                if(rmb != null && !"".equals(rmb)){
                    if(rmb.contains("-")){
                        rmb = rmb.replace("-","");
                        rmbPriceEdit.setText(rmb);
                        return;
                    }else if(rmb.contains("+")){
                        rmb = rmb.replace("+","");
                        rmbPriceEdit.setText(rmb);
                        return;
                    }
                }
                // Only a focused RMB field drives the price, mirroring the price watcher so the
                // two fields cannot update each other in a loop.
                if (rmbPriceEdit.hasFocus()) {
                    convertRmbToPrice();
                }
            }
        });
    }

    /**
     * Requests camera and both storage permissions. Once all are granted, onGranted loads the device
     * photos and opens the source dialog on rootLayout.
     */
    private void requestPhotoPermissions() {
        requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new SelectionListener() {
            @Override
            public void onGranted() {
                initImagePicker();
                showPhotoPickerDialog(rootLayout);
            }

            // Reached through notifyPermissionsDenied, when at least one denied permission will no
            // longer show a rationale.
            @Override
            public void onDeniedForever(final List<String> dangerousPermissions) {
                // The message depends only on the first denied permission; when that is the
                // write-storage permission, neither branch matches and the message stays empty.
                String message="";
                if (dangerousPermissions.get(0).equals(Manifest.permission.CAMERA)){
                    message=getResources().getString(R.string.permission_camera_message);
                }else if (dangerousPermissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    message=getResources().getString(R.string.permission_sdcard_message);
                }
                // OK opens the app settings; cancel and back only close the dialog.
                new AlertDialog.Builder(GoodsManagerActivity_Assign_Game_Account.this).setMessage(message).setPositiveButton(
                        getResources().getString(R.string.ok_text),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel_text), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {}
                        })
                        .show();
            }

            // Reached through notifyPermissionsRationale, when every denied permission can still
            // show a rationale; it shows the same settings dialog as onDeniedForever.
            @Override
            public void onDenied(final List<String> dangerousPermissions) {
                String message="";
                if (dangerousPermissions.get(0).equals(Manifest.permission.CAMERA)){
                    message=getResources().getString(R.string.permission_camera_message);
                }else if (dangerousPermissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    message=getResources().getString(R.string.permission_sdcard_message);
                }
                new AlertDialog.Builder(GoodsManagerActivity_Assign_Game_Account.this).setMessage(message).setPositiveButton(
                        getResources().getString(R.string.ok_text),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel_text), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {}
                        })
                        .show();
            }
        });
    }

    /**
     * Builds the hint from the resource prefix plus "min-max". showMaxPrice calls it whether or not
     * the server response was usable.
     */
    private void updatePriceHint() {
        String hint = getResources().getString(R.string.shop_310_price_range_text);

        // A missing limit falls back to a per-type default, e.g. type 2 gets 6 to 50890 and a hint
        // ending in "6-50890"; limits already set by the server are kept.
        if (minPrice == null || "".equals(minPrice)) {
            switch (userType) {
                case 1:
                    minPrice="20";
                    break;
                case 2:
                    minPrice="6";
                    break;
                case 3:
                    minPrice="4";
                    break;
                case 4:
                    minPrice="20";
                    break;
                default:
                    minPrice="20";
            }
        }

        if (maxPrice == null || "".equals(maxPrice)) {
            switch (userType) {
                case 1:
                    maxPrice="200000";
                    break;
                case 2:
                    maxPrice="50890";
                    break;
                case 3:
                    maxPrice="39920";
                    break;
                case 4:
                    maxPrice="40000";
                    break;
                default:
                    maxPrice="200000";
            }
        }


        hint = hint + minPrice + "-" + maxPrice;

        priceEdit.setHint(hint);
    }

    /**
     * Handles the result of the create call made in submitGoods. When status is true it opens the
     * success page with the new goods number from "data" and KEY_TYPE 0. Otherwise an expired
     * session opens the login dialog, and any other server message is shown for three seconds.
     */
    @Override
    public void showCreateAssignGoodsResult(String response, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject res = new JSONObject(response);
                if (res.getBoolean("status")) {
                    Intent intent = new Intent(GoodsManagerActivity_Assign_Game_Account.this,ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", res.getString("data"));
                    intent.putExtra("KEY_TYPE", 0);
                    startActivity(intent);
                } else {
                    if (handleSessionMessage(res.getString("info")) || handleLoginCode(getErrCode(res))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(res.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException je) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                je.printStackTrace();
            }
        } else {
            // On a failed request the response string itself is shown as the message.
            showTimedDialog(response, 3000, false);
        }
    }

    @Override
    public void showAdvertising(AdvertisingListModel advertisingListModel) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel adBuyGoodsModel) {

    }

    @Override
    public void showCancelBidResult(String response, boolean isSuccess) {

    }

    @Override
    public void showTryBidResult(String response, boolean isSuccess) {
    }

    @Override
    public void showPlaceAdBidResult(String response, boolean isSuccess) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel goodsListModel) {

    }

    /**
     * Reads the price limits from the first entry of "data" only, using "maxcurrency" and
     * "mincurrency". After a failure or parse error the earlier values stay, and updatePriceHint
     * fills any that are still empty with the user type's defaults.
     */
    @Override
    public void showMaxPrice(String response, boolean isSuccess) {
        JSONObject res;
        if (isSuccess) {
            try {
                res = new JSONObject(response);
                if (res.getBoolean("status")) {
                    JSONArray jsonArray = res.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        JSONObject obj = jsonArray.getJSONObject(0);
                        maxPrice = obj.getString("maxcurrency");
                        minPrice = obj.getString("mincurrency");
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        updatePriceHint();
    }

    @Override
    public void showReleaseLimit(String response, boolean isSuccess) {

    }

    @Override
    public void showCheckReleaseResult(String response, boolean isSuccess) {
    }

    @Override
    public void onApiResult(String response, int result, Object tag) {}

    @Override
    public void showEditGoodsResult(String response, boolean isSuccess) {

    }

    @Override
    public void showDeleteGoodsResult(String response, boolean isSuccess) {

    }

    @Override
    public void showReduceAdBidResult(String response, boolean isSuccess) {

    }

    @Override
    public void showShelfStatusResult(int flag, String response, boolean isSuccess) {

    }

    @Override
    public void showCreateGoodsResult(String response, boolean isSuccess) {
    }

    /**
     * 商品充值比例
     */
    @Override
    public void showGoodsFlag(String response, boolean isSuccess) {
        // Scans every rate in "data" and keeps the one whose currency type equals userType. It
        // then recomputes in the direction the user is editing: from RMB when rmbPriceEdit has
        // focus, otherwise from the price.
        JSONObject res;
        if (isSuccess) {
            try {
                res = new JSONObject(response);
                if (res.getBoolean("status")) {
                    JSONArray rates = res.getJSONArray("data");
                    for (int i = 0; i < rates.length(); i++) {
                        PriceRate rate = new PriceRate(rates.getJSONObject(i));
                        int type = Integer.parseInt(rate.getTiCurrencyType());
                        if(userType == type) {
                            priceRate = rate;
                            if (rmbPriceEdit.hasFocus()) {
                                convertRmbToPrice();
                            } else {
                                convertPriceToRmb();
                            }
                        }
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else {
            // A failed request shows its message in a timed dialog.
            showTimedDialog(response, 3000, true);
        }
    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail) {
        // A null detail is ignored and the form stays empty; otherwise it is stored and shown at
        // once.
        if (goodsDetail != null) {
            this.goodsDetail = goodsDetail;

            fillGoodsDetail();
        }
    }

    /**
     * 卡包商品掛賣詳情
     */
    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel cardPackageDetailModel) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel goodsGameModel) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel cardPackageModel) {

    }

    @Override
    protected void onDestroy() {
        // Clears the cached device photo list before the activity is torn down.
        if(selectedPhotos!=null) {
            selectedPhotos.clear();
        }
        super.onDestroy();
    }

    /**
     * Price = RMB × rate, cut down to two decimals: the result is rounded to two places, and 0.01
     * is subtracted if rounding went up. E.g. RMB 10 at rate 0.4567 gives 4.567, which rounds to
     * 4.57; that exceeds 4.567, so 4.56 is shown. An empty RMB field or a missing rate clears the
     * price. Type 1 never converts.
     */
    protected void convertRmbToPrice() {
        if (userType != 1) {
            String rmb = rmbPriceEdit.getText().toString().trim();
            if (rmb != null && !"".equals(rmb) && priceRate != null) {
                double temp = MathUtils.multiply(Double.valueOf(rmb), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                double tempPrice = MathUtils.round(temp, 2);

                if (tempPrice > temp) {
                    tempPrice = MathUtils.subtract(tempPrice, 0.01);
                }

                priceEdit.setText(decimalFormat.format(tempPrice));
            } else {
                priceEdit.setText("");
            }
        }
    }

    /**
     * RMB = price ÷ rate, rounded up to a whole number: price 100 at rate 0.3 gives 333.33…, so
     * 334 is shown, while 100 at 0.5 stays 200. An empty price or a missing rate clears the RMB
     * field. Type 1 never converts.
     */
    protected void convertPriceToRmb() {
        if (userType != 1) {
            String price = priceEdit.getText().toString().trim();
            if (price != null && !"".equals(price) && priceRate != null) {
                double rmbValue = MathUtils.divide(Double.valueOf(price),Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                int rmb = (int) rmbValue;
                // Round up to a whole number
                if (rmb < rmbValue) {
                    rmb = rmb + 1;
                }
                rmbPriceEdit.setText(rmb + "");
            } else {
                rmbPriceEdit.setText("");
            }
        }
    }

    /**
     * Collects the permissions not yet granted. If none are missing, the granted path runs at
     * once; otherwise the missing ones are requested with code 1, which onRequestPermissionsResult
     * checks. Below API 23 with missing permissions, nothing is requested and no callback fires.
     */
    public void checkPermissions(@NonNull String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            onPermissionsGranted();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
        }
    }

    /**
     * Stores the listener before checking, because checkPermissions may report a grant immediately
     * through onGranted.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener listener) {
        setPermissionCallback(listener);
        checkPermissions(permissions);
    }

    public void setPermissionCallback(SelectionListener listener) {
        this.permissionCallback = listener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, none of the setup below runs.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        /* Configure UI */
        LayoutInflater.from(this).inflate(R.layout.activity_goods_on_sale_game_account, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.shop_80_title_text));

        showNoticeImage(R.drawable.mn_setting_icon);

        // Created early so the detail and rate callbacks can format prices.
        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCategories = getIntent().getStringExtra("KEY_GOODS_CATES");

        // Both the goods number and the categories extras are required; without either one, the
        // page closes before any view is bound.
        if (goodsNo == null || "".equals(goodsNo) || goodsCategories == null || "".equals(goodsCategories)) {
            finish();
            return;
        }

        // Order matters here. The add tile must exist before initPhotoGrid hands photoItems to the
        // adapter, and bindViews must run before initPhotoGrid so that photoList and userType are
        // set.
        initPhotoItems();

        bindViews();

        initPhotoGrid();

        goodsPresenter = new CreateGoodsPresenter(this, this);
        accountPresenter = new GoodsPresenter(this, this);

        ratePresenter = new RateChargePresenter(this, this);
        if (checkNetworkAvailable()) {
            // The detail arrives through showManagerGoodsDetail, which fills the form; with no
            // network the form stays empty.
            accountPresenter.loadGoodsInfo(goodsNo, title);
        }

        /* Init Text Watchers */
        bindTextWatchers();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 1 from checkPermissions; each grant result is matched to its
        // permission by index.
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
                // The rationale path is taken only when every denied permission can still show a
                // rationale; a single permanently denied permission switches to the denied path.
                boolean showRationale = true;
                for (String s : deniedPermissions) {
                    if (!shouldShowRequestPermissionRationale(s)) {
                        showRationale = false;
                        break;
                    }
                }
                if (showRationale) {
                    notifyPermissionsRationale(deniedPermissions);
                } else {
                    notifyPermissionsDenied(deniedPermissions);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rate and price limits reload on every resume, not just the first, and their results
        // arrive through the view callbacks.
        if (checkNetworkAvailable()) {
            ratePresenter.loadRate();
            goodsPresenter.loadMaxPrice();
        }
    }

    @Override
    public void onClick(View view) {
        // Both actions ignore taps that isFastClick reports as too quick, so a double tap cannot
        // close the page twice or submit twice.
        int id = view.getId();
        if (id == R.id.notice_frame) {
            if (AppUtils.isFastClick()){
                return;
            }
            finish();
        } else if (id == R.id.accountSubGoodsOnSaleBtn) {
            if (AppUtils.isFastClick()){
                return;
            }
            submitGoods();
        }
    }

    /**
     * Encodes at JPEG quality 40; Base64.DEFAULT inserts line breaks into long output.
     */
    public String encodeBitmapToBase64(Bitmap img) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b,Base64.DEFAULT);
    }

    // Hide the soft keyboard when a view other than an EditText is touched
    public void setUpUI(View view) {
        // Recurses through every descendant of the view passed in. Returning false from onTouch
        // leaves the touch to the view's own handling after the keyboard is hidden.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Assign_Game_Account.this, view);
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
     * Checks in order: network, name, price, price range, then encodes the photos, then checks
     * description and quantity. The first failure shows a two-second message and stops the submit.
     */
    private void submitGoods() {
        if (!checkNetworkAvailable()) {
            return;
        }
        goodsName = goodsNameEdit.getText().toString().trim();
        if (goodsName == null || "".equals(goodsName)) {
            showTimedDialog(getResources().getString(R.string.shop_30_name_none_tip), 2000, false);
            return;
        }

        priceText = priceEdit.getText().toString().trim();
        if (priceText == null || "".equals(priceText)) {
            showTimedDialog(getResources().getString(R.string.shop_80_original_price_none_tip), 2000, false);
            return;
        }

        updatePriceHint();
        double price = Double.valueOf(priceText);
        // Limits are compared numerically, e.g. with min "6" a price of 5.5 is rejected and the
        // message ends in 6.
        if (price < Double.valueOf(minPrice)) {
            showTimedDialog(getResources().getString(R.string.shop_80_price_range_tip_before_text) + minPrice, 2000, false);
            return;
        }

        if (price > Double.valueOf(maxPrice)) {
            showTimedDialog(getResources().getString(R.string.shop_80_price_max_tip_text) + maxPrice, 2000, false);
            return;
        }

        // Types 2 to 4 submit two decimals, e.g. "12.5" is sent as "12.50"; other types send the
        // text as typed.
        if (userType == 2 || userType == 3 || userType == 4) {
            priceText = decimalFormat.format(price);
        }

        originalPrice = priceText;
        displayPrice = priceText;
        submitPrice = priceText;

        imageBase64List = "";
        // 资源文件不为空

        if (photoItems.size() > 1) {
            // Starts at 1 to skip the add tile and skips entries named "-1", so only locally added
            // photos are uploaded. E.g. two photos encoded as A and B build ",A,B", which is
            // trimmed to "A,B".
            for (int i = 1; i < photoItems.size(); i++) {
                PhotoItem2  option = photoItems.get(i);
                if("-1".equals(option.getName()))
                    continue;

                String base64 = compressToBase64(option.getPath());
                if ("".equals(base64)) {
                    showTimedDialog(getResources().getString(R.string.no_picture_text), 2000, false);
                    return;
                }
                imageBase64List += "," + base64;
            }

            if (imageBase64List.length() > 1) {
                imageBase64List = imageBase64List.substring(1, imageBase64List.length());
            } else {
                imageBase64List = "";
            }
        }

        goodsDescription = descriptionEdit.getText().toString().trim();

        if (goodsDescription == null || "".equals(goodsDescription)) {
            showTimedDialog(getResources().getString(R.string.shop_80_desc_none_tip), 2000, false);
            return;
        }

        String quantityText = quantityEdit.getText().toString().trim();
        if (quantityText == null || "".equals(quantityText)) {
            showTimedDialog(getResources().getString(R.string.shop_80_quantity_none_tip), 2000, false);
            return;
        } else {
            // Quantity must parse as an integer greater than zero.
            try {
                quantity = Integer.parseInt(quantityText);
            } catch (NumberFormatException e) {
                quantity = 0;
            }

            if (quantity <= 0) {
                showTimedDialog(getResources().getString(R.string.shop_80_quantity_invalid_tip), 2000, false);
                return;
            }
        }

        // The server's answer comes back through showCreateAssignGoodsResult.
        accountPresenter.createAssignGoods(goodsName, goodsDescription, goodsNo, transactionType, quantity, priceText, originalPrice, displayPrice, submitPrice, imageBase64List, remark);
    }



    private void initPhotoGrid() {
        // The adapter reads photoItems through its own copy, so every change to the list is
        // followed by clear and addAll to keep the two in step.
        imageAdapter=new RecyclerAdapter<PhotoItem2>(this, R.layout.item_add_image_grid2) {
            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 option) {
                // Position 0 always shows the add icon, without a delete button.
                if(holder.getPosition() == 0) {
                    holder.setImageResource(R.id.item_grid_image, R.drawable.add_image);
                    holder.setVisible(R.id.item_delete_image_icon, false);
                } else {
                    if ("-1".equals(option.getName())) {
                        // Server photos load by URL, with a placeholder drawable, and cannot be
                        // deleted here.
                        accountPresenter.loadImage(option.getPath(), holder.getView(R.id.item_grid_image), R.drawable.zhanweitu);
                        holder.setVisible(R.id.item_delete_image_icon,false);
                    } else {
                        holder.setVisible(R.id.item_delete_image_icon,true);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Local photos decode at one eighth of each dimension and are then rotated
                        // by their EXIF angle so the thumbnail shows upright.
                        options.inSampleSize = 8;


                        if (option.getPath() != null && !"".equals(option.getPath())) {

                            int angle = readExifRotation(option.getPath());
                            Bitmap src = BitmapFactory.decodeFile(option.getPath(), options);

                            if (src != null) {
                                holder.setImageBitmap(R.id.item_grid_image, rotateBitmap(angle, src));

                            }
                        } else {
                            // A local entry with no path is dropped from the list during binding,
                            // and the adapter is refilled.
                            photoItems.remove(holder.getPosition());
                            imageAdapter.clear();
                            imageAdapter.addAll(photoItems);
                        }
                    }
                }
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);
                holder.setOnClickListener(R.id.item_grid_image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()){
                            return;
                        }

                        // Only the add tile reacts. With five entries (the tile plus four photos)
                        // the user sees the too-many message, otherwise the permission flow
                        // starts. Without camera permission, a dialog offers to open the app
                        // settings instead.
                        if (CameraUtils.hasCameraPermission(GoodsManagerActivity_Assign_Game_Account.this)) {
                            if(holder.getPosition() == 0) {
                                if(photoItems.size() >= 5){
                                    showTimedDialog(getResources().getString(R.string.sell_goods_too_much_photos), 2000, false);
                                }else {
                                    requestPhotoPermissions();
                                }
                            }
                        } else {
                            AppUtils.showMessageDialog(GoodsManagerActivity_Assign_Game_Account.this, "", getResources().getString(R.string.permission_sdcard_no_camera), "", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int id = v.getId();
                                    if (id == R.id.dialog_confirm) {
                                        openAppSettings();
                                        AppUtils.dismissDialog();
                                    } else if (id == R.id.dialog_cancel) {
                                        AppUtils.dismissDialog();
                                    }
                                }
                            });
                        }
                    }
                });

                holder.setOnClickListener(R.id.item_delete_image_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()){
                            return;
                        }

                        // Removes the tapped photo by its adapter position and refreshes the
                        // strip; only local photos show this icon.
                        photoItems.remove(holder.getPosition());
                        imageAdapter.clear();
                        imageAdapter.addAll(photoItems);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // The adapter is attached first and then filled with the starting list, which holds at
        // least the add tile.
        photoList.setAdapter(imageAdapter);
        imageAdapter.addAll(photoItems);
    }

    /**
     * Creates the list with the add tile at index 0 (name "-1", empty paths); an existing list is
     * left untouched.
     */
    private void initPhotoItems() {
        if (photoItems == null) {
            photoItems = new ArrayList<>();
            PhotoItem2 photoItem = new PhotoItem2();
            photoItem.setName("-1");
            photoItem.setPath("");
            photoItem.setThumbnailPath("");
            photoItems.add(photoItem);
        }
    }

    private void bindViews() {
        // Binds every form view, then sets the price input type, the security section and the tip
        // text from the stored user type.
        titleView = (TextView) findViewById(R.id.gameTitle);

        descCountView = (TextView) findViewById(R.id.description_count_num_textView);
        goodsNameEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.accountSubGoodsOnSaleName);

        priceEdit = (EditText) findViewById(R.id.accountSubGoodsOnSalePrice);

        userTypeTip = (TextView) findViewById(R.id.rmb_tip);
        rmbPriceEdit = (EditText) findViewById(R.id.accountSubGoodsOnSalePriceRMB);

        securityLayout = (LinearLayout) findViewById(R.id.securityLayout);

        accountNameView = (TextView) findViewById(R.id.accountSubGoodsOnSaleAccount);
        roleNameView = (TextView) findViewById(R.id.accountSubGoodsOnSaleRole);
        rankView = (TextView) findViewById(R.id.accountSubGoodsOnSaleLevel);
        professionView = (TextView) findViewById(R.id.accountSubGoodsOnSaleProfession);
        genderView = (TextView) findViewById(R.id.accountSubGoodsOnSaleGender);

        realNameView = (TextView) findViewById(R.id.accountOnSaleRealCertify);
        resetPwdView = (TextView) findViewById(R.id.accountOnSaleRevisedPassword);
        safeCardView = (TextView) findViewById(R.id.accountOnSaleSettingSafeCard);
        affidavitView = (TextView) findViewById(R.id.accountOnSaleAffidavit);

        descriptionEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.accountSubGoodsOnSaleDescription);

        photoLimitView = (TextView) findViewById(R.id.image_limit_textView);
        quantityEdit = (EditText) findViewById(R.id.accountSubGoodsOnSaleQuantity);

        submitButton = (Button) findViewById(R.id.accountSubGoodsOnSaleBtn);

        rootLayout= (LinearLayout) findViewById(R.id.accountSubGoodsOnSaleRootLayout);
        photoList= (RecyclerView) findViewById(R.id.accountSubGoodsOnSaleAddImageGrid);
        photoList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        // Installs the keyboard-hiding touch handling across the whole form.
        setUpUI(rootLayout);

        UserInfor userInfor = ShopApplication.loadUserInfor();
        // Without stored user info the page closes, since the price rules depend on the user type.
        if (userInfor == null) {
            finish();
            return;
        }

        userType = userInfor.getTiUserType();
        // Type 1 and unknown types get whole-number prices and a hidden security section. Types 2
        // to 4 get decimal prices, a visible security section and their own tip text.
        switch (userType) {
            case 1:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                securityLayout.setVisibility(View.GONE);

                userTypeTip.setText(getResources().getString(R.string.goods_set_price_tip));
                break;
            case 2:
                priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                securityLayout.setVisibility(View.VISIBLE);

                userTypeTip.setText(getResources().getString(R.string.goods_set_price_tip_vip));
                break;
            case 3:
                priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                securityLayout.setVisibility(View.VISIBLE);

                userTypeTip.setText(getResources().getString(R.string.goods_set_price_tip_business));
                break;
            case 4:
                priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                securityLayout.setVisibility(View.VISIBLE);

                userTypeTip.setText(getResources().getString(R.string.goods_set_price_tip_official));
                break;
            default:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                securityLayout.setVisibility(View.GONE);

                userTypeTip.setText(getResources().getString(R.string.goods_set_price_tip));
        }
    }
    /**
     * Compresses the file at path and encodes it. Any failure, including a null file from
     * compressImageFile, returns "", which makes submitGoods show a message and stop the
     * submit.
     */
    private String compressToBase64(String path) {
        String result = "";
        try {
            Bitmap bm = BitmapFactory.decodeFile(compressImageFile(path).getAbsolutePath());
            result = encodeBitmapToBase64(bm);
            if (result != null && !"".equals(result)) {

            } else {
                result = "";
            }
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    /**
     * Granted path: calls the stored listener's onGranted; nothing happens when no listener is set.
     */
    private void onPermissionsGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }
    /**
     * Rationale path: calls onDenied with the denied permissions.
     */
    private void notifyPermissionsRationale(List<String> deniedPermissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedPermissions);
        }
    }
    /**
     * Denied-for-good path: calls onDeniedForever with the denied permissions.
     */
    private void notifyPermissionsDenied(List<String> deniedPermissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(deniedPermissions);
        }
    }

    /**
     * Decodes the image, scales it through ImageUtils.compressBitmap and saves it as a JPEG; any
     * exception returns null.
     */
    private File compressImageFile(String path) {
        File photo = null;
        try {
            photo = ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(BitmapFactory.decodeFile(path), this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception ex) {
            photo=null;
        }
        return photo;
    }
    /**
     * Creates the photo directory if needed, then an empty file named after the current time in
     * milliseconds with a .jpg suffix. If creation fails, a message is shown but photoFile still
     * points to that path.
     */
    private void createPhotoFile() {
        File photoDirFile=new File(photoDir);
        if (!photoDirFile.exists()) {
            photoDirFile.mkdirs();
        }
        long timeInMillis = System.currentTimeMillis();
        photoFile = new File(photoDir, timeInMillis + ".jpg");
        photoFile.delete();
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                showTimedDialog(getResources().getString(R.string.no_picture_text), 2000, false);
            }
        }
    }

    /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    private static int readExifRotation(String path) {
        // Only the 90, 180 and 270 rotations are mapped; normal, flipped, unknown or unreadable
        // files give 0.
        ExifInterface exifInterface;
        int degree = 0;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION , ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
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

    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Builds a new bitmap of the same size with the rotation applied; filtering is on, for
        // smoother scaling.
        matrix.postRotate(angle);
        AppLog.logError(("angle2=" + angle));
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * 选择图片来源（相机或相册）的弹出dialog
     *
     * @param superView
     */
    private void showPhotoPickerDialog(final View superView) {
        // Does nothing if the activity is finishing, and checks again before showing the dialog.
        if (isFinishing()) {
            return;
        }
        final View v = LayoutInflater.from(GoodsManagerActivity_Assign_Game_Account.this).inflate(R.layout.dialog_photo_picker, null);
        final TextView txtCamera = (TextView) v.findViewById(R.id.photo_choosed_camera);
        final TextView txtFile = (TextView) v.findViewById(R.id.photo_choosed_file);
        final Button btnCancel = (Button) v.findViewById(R.id.photo_choose_cancel);
        final Dialog alertDialog = new Dialog(GoodsManagerActivity_Assign_Game_Account.this, R.style.popDiaog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(v);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        if (!isFinishing()) {
            alertDialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int winW = dm.widthPixels;
            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.8f;
            // Width is five sixths of the screen, e.g. 1080 px becomes 900; the dialog sits at the
            // bottom over a 0.8 dim.
            lp.width = winW - winW / 6;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);

            txtFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isFastClick()){
                        return;
                    }
                    // The gallery needs at least one device photo. The picker's limit is 5 minus
                    // the current entries, e.g. the add tile plus one photo leaves room for 3.
                    if (selectedPhotos != null && selectedPhotos.size() >= 1) {
                        Intent intent = new Intent(GoodsManagerActivity_Assign_Game_Account.this, PickPhotoActivity.class);
                        int num=5-photoItems.size();
                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", num);
                        startActivityForResult(intent, 200);
                        if (!isFinishing()) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(GoodsManagerActivity_Assign_Game_Account.this, getResources().getString(R.string.sell_goods_no_photos), Toast.LENGTH_LONG).show();
                    }
                }
            });

            txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppUtils.isFastClick()){
                    return;
                }
                // Closes the dialog first, so it never stays open behind the camera or an error
                // message.
                if (!isFinishing()) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }

                if (BaseActivity.isCameraAvailable()) {
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        showTimedDialog(getResources().getString(R.string.no_sdcard_text), 2000, false);
                    } else {

                        try {
                            createPhotoFile();
                            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Shares the capture file through the FileProvider authority made of
                            // the package name plus ".provider". Write access is granted to every
                            // app that can handle the capture intent; if there is none, a message
                            // is shown and nothing launches.
                            Uri uri = FileProvider.getUriForFile(GoodsManagerActivity_Assign_Game_Account.this
                                    , GoodsManagerActivity_Assign_Game_Account.this.getApplicationContext().getPackageName() + ".provider"
                                    , photoFile);
                            List<ResolveInfo> resInfoList =
                                    GoodsManagerActivity_Assign_Game_Account.this.getPackageManager()
                                            .queryIntentActivities(intentCamera, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.no_camera_app_text), 2000, false);
                                return;
                            }
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                GoodsManagerActivity_Assign_Game_Account.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // The captured image is picked up in onActivityResult under
                            // cameraRequestCode.
                            startActivityForResult(intentCamera, cameraRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.no_camera_app_text), 2000, false);
                            e.printStackTrace();
                        }
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.permission_camera_message));
                }
            }
        });
            btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isFinishing()) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the captured file is appended with its name set to the current list size,
        // never "-1", so it counts as a local photo that can be deleted and is uploaded.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            if (photoFile != null && photoFile.exists()) {
                PhotoItem2 photoItem = new PhotoItem2();
                photoItem.setName(photoItems.size()+"");
                photoItem.setPath(photoFile.getAbsolutePath());
                photoItem.setThumbnailPath(photoFile.getAbsolutePath());
                photoItems.add(photoItem);

                imageAdapter.clear();
                imageAdapter.addAll(photoItems);
            }
        }
        AppLog.logError("相册");
        // Gallery result: the items returned by PickPhotoActivity are appended as they are and the
        // strip is refilled.
        if (requestCode == 200 && resultCode == RESULT_OK && null != data) {
            List<PhotoItem2> fileIdList = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (fileIdList != null && fileIdList.size() > 0) {
                photoItems.addAll(fileIdList);
                imageAdapter.clear();
                imageAdapter.addAll(photoItems);
            }
        }
    }
}
