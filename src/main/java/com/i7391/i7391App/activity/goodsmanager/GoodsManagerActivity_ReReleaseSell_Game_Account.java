/*
 * Lets a seller edit and resubmit an existing game-account listing: onCreate checks the launch
 * extras, builds the views, photo adapter and presenters, then asks for the goods detail.
 * showManagerGoodsDetail fills the form, sets the fixed submission fields and asks for the release
 * limit. onResume loads the price rates and the price range. The seller edits the price (two
 * linked fields for user types 2, 3 and 4), the photo strip (camera or gallery through activity
 * results) and the record options. submitGoods validates everything and calls createGoods, and
 * showCreateGoodsResult opens the success screen with the returned goods number.
 */
package com.i7391.i7391App.activity.goodsmanager;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.PermissionListener;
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

/**
 * Acts as its own callback for three presenter interfaces and as the click listener for the submit
 * button and one other view. Most form state lives in fields that are filled by showGoodsDetail
 * and the input listeners, then read in one pass by submitGoods.
 */
public class GoodsManagerActivity_ReReleaseSell_Game_Account extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {
    private TextView titleTextView;
    private ImeOptionShowMoreLineEditText goodsNameEdit;
    private EditText priceEdit;
    private TextView priceUnitText;
    private EditText convertedPriceEdit;
    private LinearLayout convertedPriceLayout;
    private TextView accountNameText;
    private TextView roleNameText;
    private TextView rankText;
    private TextView professionText;
    private TextView sexTextView;
    private TextView isRealNameTextView;
    private TextView historyPwdTextView;
    private TextView isBindCardTextView;
    private TextView affidavitTextView;
    private TextView descCountText;
    private ImeOptionShowMoreLineEditText accountGameGoodsDesEdit;
    private TextView uploadHintText;
    private CheckBox bulkCheckbox;
    private EditText accountNumberEdit;
    private RadioButton recordDeedRatio;
    private RadioButton recordNDeedRatio;
    private RadioButton recordOtherRatio;
    private RadioGroup recordRadioGroup;
    private EditText recordDescEdit;
    private LinearLayout recordOptionsLayout;
    private Button createSellOrder;
    private LinearLayout rootLayout;

    /**
     * Values from here down to deliverType are the arguments of createGoods. Only the name,
     * description, prices, images, stock and record fields come from user input; showGoodsDetail
     * copies or fixes the rest.
     */
    private String nameValue;
    private String acountDes;
    private int gameId;
    private int serverId;
    private String bigAreaId;
    private int goodsType;
    private int goodsStock;
    private String imageData;
    private String imageOriginUrls;
    private String goodsCates;
    private String sellType;
    private String sellPrice;
    private String upPrice;
    private String unitPrice;
    private String marketPrice;
    private String settlePrice;
    /**
     * Set to 1 in showGoodsDetail and sent unchanged.
     */
    private int sellState;
    /**
     * Parsed from accountNumberEdit only when the bulk checkbox is ticked; otherwise it is reset
     * to 0.
     */
    private int stockNum;
    /**
     * 1 while the first record radio button is chosen, 0 for the other two; when it is 0,
     * submitGoods sends recordDesc.
     */
    private int girmHave;
    /**
     * Paired with girmHave by the radio listener: 0, 2 or 3 for the three record options.
     */
    private int writeOffCardType;
    private String recordDesc;
    private String accountName;
    private String roleName;
    private String profession;
    private int rank;
    private int gender;
    private int isReally;
    private int isResetPwd;
    private int isBindSafeCard;
    private int isHavingAffidavit;
    private int cardCatesId;
    private int cardPointsId;
    /**
     * Never reassigned, so every submission sends an empty string here.
     */
    private String extraInfo = "";
    private int deliverType;
    /**
     * Release count and limit from showReleaseLimit; both are -1 when that response reports a failure,
     * and both stay 0 if it never arrives.
     */
    private int releaseNums;
    /**
     * submitGoods reads this only for non-bulk listings: 0 blocks submission, a positive value
     * blocks once releaseNums reaches it, and a negative value blocks nothing.
     */
    private int limitCount;
    private String goodsNo;
    private String goodsName;
    /**
     * Price bounds as strings; they come from showMaxPrice, or from per-user-type defaults in
     * showPriceRangeHint when the server gives none. submitGoods parses both with Double.valueOf.
     */
    private String maxCurrency;
    private String minCurrency;
    /**
     * Copied from the logged-in user in findViews; 1 uses whole-number prices only, while 2, 3 and
     * 4 get decimal prices and the converted-price field.
     */
    private int userType;
    /**
     * The rate whose currency type matches userType, picked in showGoodsFlag; until it arrives,
     * both price conversions leave the other field blank.
     */
    private PriceRate priceRate;
    /**
     * Created in onCreate with pattern "0.00", so 12.5 is shown and sent as "12.50".
     */
    private DecimalFormat df;
    private GoodsManagerGoodsDetail goodsManagerGoodsDetail;
    /**
     * Set by requestPermissionList and called back from onRequestPermissionsResult or
     * checkPermissions; only one request can be pending, because a new request replaces the
     * previous listener.
     */
    private PermissionListener permissionListener;

    private CreateGoodsPresenter createGoodsPresenter;
    private GoodsPresenter goodsManagerApi;
    private RateChargePresenter rateChargePresenter;
    private RecyclerView recyclerView;
    /**
     * Backs the photo strip; index 0 is always the add tile. Items named "-1" are remote images
     * whose thumbnail path is sent back as an origin URL, and any other name marks a local file
     * that is re-encoded on submit.
     */
    private List<PhotoItem2> imageList;
    private RecyclerAdapter<PhotoItem2> photoAdapter;
    /**
     * Both lists point at the lists held by the goods detail and are read index by index together,
     * so originUrlList must be at least as long as imageUrlList.
     */
    private List<String> imageUrlList = null;
    private List<String> originUrlList = null;
    private ImageManager imageManager = null;
    /**
     * Filled from ImageManager once permissions are granted; the gallery option is offered only
     * when this list has at least one item.
     */
    private List<PhotoItem> photoItems = null;
    /**
     * The file the camera app writes into; it is created just before the capture intent and read
     * back in onActivityResult.
     */
    private File cameraFile;
    /**
     * Request code for the camera capture; the gallery picker uses 200, and onActivityResult tells
     * the two apart by these codes.
     */
    private int cameraRequestCode = 100;
    private String photoDir = AppStorage.appDirectory;

    /**
     * Builds the photo strip adapter. convert chooses the look of each cell by position and name,
     * and the click handlers change imageList and then re-bind the whole adapter from it, so
     * imageList stays the single source of what is shown.
     */
    private void initAdapter() {
        this.photoAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.activity_appeal_image_item) {
            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 data) {
                // Position 0 is the add tile: it shows a fixed image and hides the delete control,
                // whatever its data holds.
                if (holder.getPosition() == 0) {
                    holder.setImageResource(R.id.iv_photo_cell, R.drawable.ic_add_photo);
                    holder.setVisible(R.id.iv_delete, false);
                } else if ("-1".equals(data.getName())) {
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.goodsManagerApi.loadImage(data.getPath(), holder.getView(R.id.iv_photo_cell), R.drawable.img_loading_default);
                    holder.setVisible(R.id.iv_delete, true);
                } else {
                    holder.setVisible(R.id.iv_delete, true);
                    // Decoding at 1/8 scale keeps thumbnails small; a 4000x3000 photo decodes to
                    // about 500x375.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    if (data.getPath() != null && !"".equals(data.getPath())) {
                        // The EXIF rotation is read from the file itself, because decodeFile
                        // ignores orientation; without this, portrait camera shots show up
                        // sideways.
                        int rotation = GoodsManagerActivity_ReReleaseSell_Game_Account.readExifRotation(data.getPath());
                        Bitmap bitmap = BitmapFactory.decodeFile(data.getPath(), options);
                        if (bitmap != null) {
                            holder.setImageBitmap(R.id.iv_photo_cell, GoodsManagerActivity_ReReleaseSell_Game_Account.rotateBitmap(rotation, bitmap));
                        }
                    } else {
                        // A local item with an empty path cannot be drawn, so it is dropped from
                        // imageList and the adapter is re-bound without it.
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.imageList.remove(holder.getPosition());
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.photoAdapter.clear();
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.photoAdapter.setData(GoodsManagerActivity_ReReleaseSell_Game_Account.this.imageList);
                    }
                }
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);
                // Clicking an image opens the photo source dialog only for the add tile at
                // position 0; clicks on other cells do nothing except the permission prompt below.
                holder.setOnClickListener(R.id.iv_photo_cell, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Checks only the camera permission here; if it is missing, the seller is
                        // offered a way to the app settings instead of the runtime request.
                        if (CameraUtils.hasCameraPermission(GoodsManagerActivity_ReReleaseSell_Game_Account.this)) {
                            if (holder.getPosition() == 0) {
                                // Five entries including the add tile means four photos, the most
                                // this strip takes.
                                if (GoodsManagerActivity_ReReleaseSell_Game_Account.this.imageList.size() >= 5) {
                                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.showTimedDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.upload_image_max), 2000, false);
                                    return;
                                }
                                // Goes through requestPermissionList, whose granted callback loads
                                // the gallery items and then opens the photo source dialog.
                                GoodsManagerActivity_ReReleaseSell_Game_Account.this.requestCameraPermissions();
                            }
                            return;
                        }
                        // Only the OK button leads to the app settings; both buttons close the
                        // dialog.
                        AppUtils.showMessageDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this, "", GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_camera_go_setting), "", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                if (id != R.id.dialog_cancel) {
                                    if (id == R.id.dialog_confirm) {
                                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.openAppSettings();
                                        AppUtils.dismissDialog();
                                    }
                                } else {
                                    AppUtils.dismissDialog();
                                }
                            }
                        });
                    }
                });
                // Delete removes the item at the holder's current position, re-binds from
                // imageList and refreshes, so later positions shift down by one.
                holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.imageList.remove(holder.getPosition());
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.photoAdapter.clear();
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.photoAdapter.setData(GoodsManagerActivity_ReReleaseSell_Game_Account.this.imageList);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // The adapter is attached before any items are set; imageList must already exist, which
        // checkImageList in onCreate ensures.
        this.recyclerView.setAdapter(this.photoAdapter);
        this.photoAdapter.setData(this.imageList);
    }

    /**
     * Creates imageList with only the add tile at index 0 if it does not exist yet;
     * showGoodsDetail and the photo code rely on that first entry.
     */
    private void checkImageList() {
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
            PhotoItem2 photoItem = new PhotoItem2();
            photoItem.setName("-1");
            photoItem.setPath("");
            photoItem.setThumbnailPath("");
            this.imageList.add(photoItem);
        }
    }

    /**
     * Loads the device gallery items used to decide whether the album option can open.
     */
    private void loadPhotoItems() {
        this.imageManager = ImageManager.getInstance(this);
        this.photoItems = this.imageManager.getAlbumList(false);
    }

    /**
     * Fills the form from goodsManagerGoodsDetail, rebuilds the photo strip from its image URLs,
     * fixes the submission fields that the seller cannot change, and finally asks for the release
     * limit. Nothing happens when no detail has been stored.
     */
    private void showGoodsDetail() {
        GoodsManagerGoodsDetail detail = goodsManagerGoodsDetail;
        if (detail == null) {
            return;
        }
        goodsNameEdit.setText(detail.getNcGoodsName());
        // Type 1 sees the stored price cut to a whole number (12.9 shows as "12"); types 2 to 4
        // see two decimals, and their converted price is recomputed from it.
        if (userType != 2 && userType != 3 && userType != 4) {
            this.priceEdit.setText("" + ((int) goodsManagerGoodsDetail.getDcPrice()));
        } else {
            this.priceEdit.setText(this.df.format(goodsManagerGoodsDetail.getDcPrice()));
            multiplyPrice();
        }
        this.accountNameText.setText(goodsManagerGoodsDetail.getAccountAttribute().getVcAccountName());
        this.roleNameText.setText(goodsManagerGoodsDetail.getAccountAttribute().getNcRoleName());
        this.rankText.setText("" + goodsManagerGoodsDetail.getAccountAttribute().getSiRank());
        this.professionText.setText(goodsManagerGoodsDetail.getAccountAttribute().getNcProfession());
        // Each flag of the account is shown as one of two fixed strings, picked by the boolean or,
        // for gender, by whether the value is 1.
        this.sexTextView.setText(goodsManagerGoodsDetail.getAccountAttribute().getTiGender() == 1 ? getResources().getString(R.string.account_attr_male) : getResources().getString(R.string.account_attr_female));
        this.isRealNameTextView.setText(goodsManagerGoodsDetail.getAccountAttribute().isbIsReally() ? getResources().getString(R.string.account_attr_real_name_yes) : getResources().getString(R.string.account_attr_real_name_no));
        this.historyPwdTextView.setText(goodsManagerGoodsDetail.getAccountAttribute().isbIsResetPwd() ? getResources().getString(R.string.account_attr_pwd_reset_yes) : getResources().getString(R.string.account_attr_pwd_reset_no));
        this.isBindCardTextView.setText(goodsManagerGoodsDetail.getAccountAttribute().isbIsBindSafeCard() ? getResources().getString(R.string.account_attr_safe_card_yes) : getResources().getString(R.string.account_attr_safe_card_no));
        this.affidavitTextView.setText(goodsManagerGoodsDetail.getAccountAttribute().isbIsHavingAffidavit() ? getResources().getString(R.string.account_attr_affidavit_yes) : getResources().getString(R.string.account_attr_no_affidavit));
        this.accountGameGoodsDesEdit.setText(goodsManagerGoodsDetail.getNcGoodsDesc());
        // Starts the character counter at the loaded description length; the description watcher
        // in initEvent keeps it up to date afterwards.
        this.descCountText.setText(goodsManagerGoodsDetail.getNcGoodsDesc().length() + "/3000");
        // Matches the text the bulk checkbox shows when unticked; ticking it switches the middle
        // number to "3".
        this.uploadHintText.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "30" + getResources().getString(R.string.goods_upload_hint_suffix));
        // Same setup as checkImageList, kept here so the add tile exists even if this runs before
        // onCreate's setup.
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
            PhotoItem2 photoItem = new PhotoItem2();
            photoItem.setName("-1");
            photoItem.setPath("");
            photoItem.setThumbnailPath("");
            this.imageList.add(photoItem);
        }

        // Every existing image is appended as a remote item (name "-1"), with its path taken from
        // imgurl and its thumbnail path from originUrl at the same index.
        if (goodsManagerGoodsDetail.getImgurl() != null && goodsManagerGoodsDetail.getImgurl().size() > 0) {
            imageUrlList = goodsManagerGoodsDetail.getImgurl();
            originUrlList = goodsManagerGoodsDetail.getOriginUrl();
            for (int i = 0; i < imageUrlList.size(); i++) {
                PhotoItem2 photoItem = new PhotoItem2();
                photoItem.setName("-1");
                photoItem.setPath(imageUrlList.get(i));
                photoItem.setThumbnailPath(originUrlList.get(i));
                this.imageList.add(photoItem);
            }
        }

        if ((imageUrlList == null || imageUrlList.size() == 0) && goodsManagerGoodsDetail.getImgurl() != null && goodsManagerGoodsDetail.getImgurl().size() > 0) {
            imageUrlList = goodsManagerGoodsDetail.getImgurl();
            originUrlList = goodsManagerGoodsDetail.getOriginUrl();
            for (int i = 0; i < imageUrlList.size(); i++) {
                PhotoItem2 photoItem = new PhotoItem2();
                photoItem.setName("-1");
                photoItem.setPath(imageUrlList.get(i));
                photoItem.setThumbnailPath(originUrlList.get(i));
                this.imageList.add(photoItem);
            }
        }
        // The small-image list is used only when no full-size image list was loaded, paired with
        // the same origin URLs by index.
        if ((imageUrlList == null || imageUrlList.size() == 0) && goodsManagerGoodsDetail.getSmallimgurl() != null && goodsManagerGoodsDetail.getSmallimgurl().size() > 0) {
            imageUrlList = goodsManagerGoodsDetail.getSmallimgurl();
            originUrlList = goodsManagerGoodsDetail.getOriginUrl();
            for (int i = 0; i < imageUrlList.size(); i++) {
                PhotoItem2 photoItem = new PhotoItem2();
                photoItem.setName("-1");
                photoItem.setPath(imageUrlList.get(i));
                photoItem.setThumbnailPath(originUrlList.get(i));
                this.imageList.add(photoItem);
            }
        }
        // Re-binds the adapter so that the add tile and every loaded image appear at once.
        this.photoAdapter.clear();
        this.photoAdapter.setData(this.imageList);
        this.photoAdapter.notifyDataSetChanged();
        // These fields are not editable on this screen: the game and server come from the detail,
        // and the rest are fixed values sent with every resubmission.
        gameId = goodsManagerGoodsDetail.getiGameId();
        serverId = goodsManagerGoodsDetail.getiServerId();
        bigAreaId = "0";
        goodsType = 0;
        goodsStock = 1;
        imageOriginUrls = "";
        imageData = "";
        sellType = "S";
        upPrice = "0";
        unitPrice = "0";
        marketPrice = "0";
        settlePrice = "0";
        sellState = 1;
        stockNum = 0;
        girmHave = 1;
        // Account attributes are copied as loaded; the booleans become 1 or 0 for the request.
        accountName = goodsManagerGoodsDetail.getAccountAttribute().getVcAccountName();
        roleName = goodsManagerGoodsDetail.getAccountAttribute().getNcRoleName();
        profession = goodsManagerGoodsDetail.getAccountAttribute().getNcProfession();
        rank = goodsManagerGoodsDetail.getAccountAttribute().getSiRank();
        gender = goodsManagerGoodsDetail.getAccountAttribute().getTiGender();
        isReally = goodsManagerGoodsDetail.getAccountAttribute().isbIsReally() ? 1 : 0;
        isResetPwd = goodsManagerGoodsDetail.getAccountAttribute().isbIsResetPwd() ? 1 : 0;
        isBindSafeCard = goodsManagerGoodsDetail.getAccountAttribute().isbIsBindSafeCard() ? 1 : 0;
        isHavingAffidavit = goodsManagerGoodsDetail.getAccountAttribute().isbIsHavingAffidavit() ? 1 : 0;
        cardCatesId = goodsManagerGoodsDetail.getiCardCatesId();
        cardPointsId = goodsManagerGoodsDetail.getiCardPointsId();
        deliverType = goodsManagerGoodsDetail.getTiDeliverType();
        // The release limit is queried with the goods category from the launch intent; its result
        // fills releaseNums and limitCount, which submitGoods checks.
        if (checkNetworkAvailable()) {
            this.createGoodsPresenter.checkReleaseLimit(gameId, serverId, goodsCates);
        }
    }

    /**
     * Wires the submit button, the record options, the bulk checkbox and the text watchers that
     * keep the two price fields in step and the description counter current.
     */
    private void initEvent() {
        this.createSellOrder.setOnClickListener(this);
        this.noticeFrame.setOnClickListener(this);
        // Choosing a record option clears recordDescEdit first, so text typed for one option never
        // carries over to another.
        this.recordRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordDescEdit.setText("");
                switch (checkedId) {
                    // First option: girmHave 1 and writeOffCardType 0, with no description field.
                    case R.id.recordDeedRatio:
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.girmHave = 1;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.writeOffCardType = 0;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordDescEdit.setVisibility(View.GONE);
                        break;
                    // Second option: girmHave 0 and writeOffCardType 2; its hint string is also
                    // the text submitGoods falls back to when the field is left empty.
                    case R.id.recordNDeedRatio:
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.girmHave = 0;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.writeOffCardType = 2;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordDescEdit.setVisibility(View.VISIBLE);
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordDescEdit.setHint(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.record_hint_option_2));
                        break;
                    // Third option, matched by its raw id: girmHave 0 and writeOffCardType 3, with
                    // its own hint that also serves as its fallback text.
                    case R.id.rb_record_other:
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.girmHave = 0;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.writeOffCardType = 3;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordDescEdit.setVisibility(View.VISIBLE);
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordDescEdit.setHint(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.record_hint_option_3));
                        break;
                    default:
                        break;
                }
            }
        });
        // Ticking enables the account count field and hides recordOptionsLayout; unticking clears the
        // hint, resets stockNum to 0 and shows the layout again.
        bulkCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setEditTextEnabled(GoodsManagerActivity_ReReleaseSell_Game_Account.this.accountNumberEdit, isChecked);
                if (isChecked) {
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.accountNumberEdit.setHint(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.bulk_count_hint));
                    // The middle number of the hint is "3" when bulk listing is ticked and "30"
                    // when it is not.
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.uploadHintText.setText(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.goods_upload_hint_prefix) + "3" + GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.goods_upload_hint_suffix));
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordOptionsLayout.setVisibility(View.GONE);
                } else {
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.accountNumberEdit.setHint("");
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.uploadHintText.setText(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.goods_upload_hint_prefix) + "30" + GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.goods_upload_hint_suffix));
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.stockNum = 0;
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.recordOptionsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Keeps the entered price free of signs and, while priceEdit has focus, pushes the
        // converted value into convertedPriceEdit.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String token = GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.getText().toString().trim();
                if (token != null && !"".equals(token)) {
                    // setText re-enters this watcher with the cleaned text, so the method returns
                    // here and lets that second pass do the conversion; "-12" becomes "12".
                    if (token.contains("-")) {
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setText(token.replace("-", ""));
                        return;
                    }
                    if (token.contains("+")) {
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setText(token.replace("+", ""));
                        return;
                    }
                }
                // The focus check breaks the loop between the two price fields: when multiplyPrice
                // sets convertedPriceEdit, that field's watcher does not run devisionPrcie,
                // because the converted field has no focus.
                if (GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.hasFocus()) {
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.multiplyPrice();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 accepts whole numbers only, so these decimal clean-ups apply only to the
                // other user types.
                if (GoodsManagerActivity_ReReleaseSell_Game_Account.this.userType != 1) {
                    // at most two decimal places
                    if (s.toString().contains(".") && (s.length() - 1) - s.toString().indexOf(".") > 2) {
                        // Example: "12.345" has 6 characters with the point at index 2, and 6-1-2
                        // = 3 digits after it, so the text is cut to index 5, giving "12.34".
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setText(s);
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setSelection(s.length());
                    }
                    // A lone "." becomes "0." with the cursor after the point.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setText(s);
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setSelection(2);
                    }
                    // A leading zero not followed by a point is cut back to "0", so "05" becomes
                    // "0"; "0.5" is left alone.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !".".equals(s.toString().substring(1, 2))) {
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setText(s.subSequence(0, 1));
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.priceEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        this.accountGameGoodsDesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // The counter shows the current length over 3000 as text only; this watcher does
                // not enforce that limit.
                int textLength = GoodsManagerActivity_ReReleaseSell_Game_Account.this.accountGameGoodsDesEdit.getText().toString().length();
                GoodsManagerActivity_ReReleaseSell_Game_Account.this.descCountText.setText(textLength + "/3000");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        // Mirror of the price watcher: strips signs and, only while this field has focus,
        // recomputes the price through devisionPrcie.
        this.convertedPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String token = GoodsManagerActivity_ReReleaseSell_Game_Account.this.convertedPriceEdit.getText().toString().trim();
                if (token != null && !"".equals(token)) {
                    if (token.contains("-")) {
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.convertedPriceEdit.setText(token.replace("-", ""));
                        return;
                    }
                    if (token.contains("+")) {
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.convertedPriceEdit.setText(token.replace("+", ""));
                        return;
                    }
                }
                if (GoodsManagerActivity_ReReleaseSell_Game_Account.this.convertedPriceEdit.hasFocus()) {
                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.devisionPrcie();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * Asks for camera and storage permissions together; when granted it loads the gallery items
     * and opens the photo source dialog, and on denial it offers a way to the app settings.
     */
    private void requestCameraPermissions() {
        requestPermissionList(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
            @Override
            public void onGranted() {
                GoodsManagerActivity_ReReleaseSell_Game_Account.this.loadPhotoItems();
                GoodsManagerActivity_ReReleaseSell_Game_Account.this.showPhotoDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this.rootLayout);
            }

            @Override
            public void onDeniedForever(List<String> list) {
                // The message depends only on the first denied permission; if that is the
                // write-storage permission, the dialog is shown with an empty message.
                String message = list.get(0).equals("android.permission.CAMERA")
                        ? GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_camera_denied)
                        : list.get(0).equals("android.permission.READ_EXTERNAL_STORAGE")
                        ? GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_storage_denied) : "";
                // The positive button opens the app settings; the negative button and a cancel
                // just close the dialog.
                new AlertDialog.Builder(GoodsManagerActivity_ReReleaseSell_Game_Account.this).setMessage(message)
                        .setPositiveButton(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoodsManagerActivity_ReReleaseSell_Game_Account.this.openAppSettings();
                            }
                        }).setNegativeButton(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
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
            public void onDenied(List<String> list) {
                String message = list.get(0).equals("android.permission.CAMERA")
                        ? GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_camera_denied)
                        : list.get(0).equals("android.permission.READ_EXTERNAL_STORAGE")
                        ? GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_storage_denied) : "";
                new AlertDialog.Builder(GoodsManagerActivity_ReReleaseSell_Game_Account.this).setMessage(message)
                        .setPositiveButton(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoodsManagerActivity_ReReleaseSell_Game_Account.this.openAppSettings();
                            }
                        }).setNegativeButton(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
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
     * Sets the price hint to the allowed range, filling in missing bounds by user type.
     * submitGoods parses minCurrency and maxCurrency later, so both must be set by here or by
     * showMaxPrice.
     */
    private void showPriceRangeHint() {
        String prefix = getResources().getString(R.string.price_range_prefix);
        // Default minimums: 20 for type 1, 6 for type 2, 4 for type 3, and 20 for every other
        // type, including 4.
        if (minCurrency == null || "".equals(minCurrency)) {
            if (userType == 1) {
                minCurrency = "20";
            } else if (userType == 2) {
                minCurrency = "6";
            } else if (userType == 3) {
                minCurrency = "4";
            } else {
                minCurrency = "20";
            }
        }
        // Default maximums: 200000 for type 1, 50890 for type 2, 39920 for type 3, 40000 for type
        // 4, and 200000 otherwise.
        if (maxCurrency == null || "".equals(maxCurrency)) {
            if (userType == 1) {
                maxCurrency = "200000";
            } else if (userType == 2) {
                maxCurrency = "50890";
            } else if (userType == 3) {
                maxCurrency = "39920";
            } else if (userType == 4) {
                maxCurrency = "40000";
            } else {
                maxCurrency = "200000";
            }
        }
        this.priceEdit.setHint(prefix + minCurrency + "-" + maxCurrency);
    }

    /**
     * Looks up every view and then sets up the price input for the current user type. The user
     * type is stored here, so this must run before anything that reads userType.
     */
    private void findViews() {
        this.titleTextView = (TextView) findViewById(R.id.tv_form_title);
        this.titleTextView.setText(this.goodsName);
        this.goodsNameEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_goods_name);
        this.priceEdit = (EditText) findViewById(R.id.et_price);
        this.priceUnitText = (TextView) findViewById(R.id.tv_form_price_unit);
        this.convertedPriceEdit = (EditText) findViewById(R.id.et_price_converted);
        this.convertedPriceLayout = (LinearLayout) findViewById(R.id.ll_price_converted);
        this.accountNameText = (TextView) findViewById(R.id.et_account_name);
        this.roleNameText = (TextView) findViewById(R.id.et_role_name);
        this.rankText = (TextView) findViewById(R.id.et_rank);
        this.professionText = (TextView) findViewById(R.id.et_profession);
        this.sexTextView = (TextView) findViewById(R.id.tv_account_gender);
        this.isRealNameTextView = (TextView) findViewById(R.id.tv_account_real_name);
        this.historyPwdTextView = (TextView) findViewById(R.id.tv_account_pwd_changed);
        this.isBindCardTextView = (TextView) findViewById(R.id.tv_account_bind_card);
        this.affidavitTextView = (TextView) findViewById(R.id.tv_account_affidavit);
        this.descCountText = (TextView) findViewById(R.id.tv_desc_count);
        this.accountGameGoodsDesEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_goods_desc);
        this.uploadHintText = (TextView) findViewById(R.id.tv_upload_hint);
        this.bulkCheckbox = (CheckBox) findViewById(R.id.cb_bulk_release);
        this.accountNumberEdit = (EditText) findViewById(R.id.et_assign_user);
        // The account count field starts disabled; only ticking the bulk checkbox enables it.
        AppUtils.setEditTextEnabled(this.accountNumberEdit, false);
        this.recordDeedRatio = (RadioButton) findViewById(R.id.recordDeedRatio);
        this.recordNDeedRatio = (RadioButton) findViewById(R.id.recordNDeedRatio);
        this.recordOtherRatio = (RadioButton) findViewById(R.id.rb_record_other);
        this.recordRadioGroup = (RadioGroup) findViewById(R.id.rg_record);
        this.recordDescEdit = (EditText) findViewById(R.id.et_record_desc);
        this.recordOptionsLayout = (LinearLayout) findViewById(R.id.ll_record_options);
        this.createSellOrder = (Button) findViewById(R.id.btn_submit_form);
        this.rootLayout = (LinearLayout) findViewById(R.id.ll_form_root);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A horizontal list, so the photo cells run side by side.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Walks the whole layout so that touching anywhere outside a text field hides the
        // keyboard.
        setUpUI(this.rootLayout);
        UserInfor userInfor = ShopApplication.getUserInfo();
        // Without a logged-in user the screen closes; userType is then never set.
        if (userInfor == null) {
            finish();
            return;
        }
        int tiUserType = userInfor.getTiUserType();
        this.userType = tiUserType;
        // Types 2, 3 and 4 get a decimal input type, a visible converted-price field and their own
        // unit label.
        if (tiUserType == 2) {
            this.priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            this.convertedPriceLayout.setVisibility(View.VISIBLE);
            this.priceUnitText.setText(getResources().getString(R.string.currency_hkd));
        } else if (tiUserType == 3) {
            this.priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            this.convertedPriceLayout.setVisibility(View.VISIBLE);
            this.priceUnitText.setText(getResources().getString(R.string.currency_rmb));
        } else if (tiUserType == 4) {
            this.priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            this.convertedPriceLayout.setVisibility(View.VISIBLE);
            this.priceUnitText.setText(getResources().getString(R.string.currency_myr));
        } else {
            this.priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.convertedPriceLayout.setVisibility(View.GONE);
            this.priceUnitText.setText(getResources().getString(R.string.currency_twd));
        }
    }

    /**
     * Compresses the image at the path to a JPEG file, decodes it again and returns it
     * Base64-encoded; any exception along the way, or an empty result, yields "".
     */
    private String imageToBase64(String path) {
        try {
            String base64 = bitmapToBase64(BitmapFactory.decodeFile(compressImage(path).getAbsolutePath()));
            if (base64 != null && !"".equals(base64)) {
                return base64;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Forwards the result to the listener set by requestPermissionList, if any; the two methods
     * below do the same for the denied cases.
     */
    private void onPermissionGranted() {
        PermissionListener listener = this.permissionListener;
        if (listener != null) {
            listener.onGranted();
        }
    }

    private void onPermissionDenied(List<String> list) {
        PermissionListener listener = this.permissionListener;
        if (listener != null) {
            listener.onDenied(list);
        }
    }

    private void onPermissionDeniedForever(List<String> list) {
        PermissionListener listener = this.permissionListener;
        if (listener != null) {
            listener.onDeniedForever(list);
        }
    }

    /**
     * Decodes the file, scales it through ImageUtils and saves it as JPEG, returning the saved
     * file, or null on any exception.
     */
    private File compressImage(String path) {
        try {
            return ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(BitmapFactory.decodeFile(path), this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes sure the photo folder exists, then names a new file after the current time in
     * milliseconds, so each capture gets its own file.
     */
    private void createCameraFile() {
        File dir = new File(this.photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Example name: a capture at time 1700000000000 becomes "1700000000000.jpg".
        this.cameraFile = new File(this.photoDir, System.currentTimeMillis() + ".jpg");
        // Deletes any file that has the same name before creating an empty one, so the camera app
        // always writes into a fresh file.
        this.cameraFile.delete();
        if (!this.cameraFile.exists()) {
            try {
                this.cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees; any other value, a missing tag or a read error
     * gives 0.
     */
    private static int readExifRotation(String path) {
        int rotation = 0;
        try {
            // Per the EXIF standard, 3 means upside down, while 6 and 8 mean turned a quarter
            // either way.
            switch (new ExifInterface(path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns a rotated copy of the bitmap; for an angle of 0 the matrix is the identity and the
     * copy just has the same pixels.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        // The filter flag smooths pixels in the rotated copy; for 90 or 270 degrees the width and
        // height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Shows a bottom dialog that offers camera, album or cancel. The capture or pick then comes
     * back through onActivityResult under request code 100 or 200.
     */
    private void showPhotoDialog(View anchor) {
        if (isFinishing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_login_choose_photo, null);
        TextView cameraTextView = (TextView) contentView.findViewById(R.id.btn_choose_photo_camera);
        TextView albumTextView = (TextView) contentView.findViewById(R.id.btn_choose_photo_album);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_choose_photo_cancel);
        final Dialog photoDialog = new Dialog(this, R.style.ChoosePhotoDialog);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(contentView);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        // Checks again after building the dialog, because showing a dialog for a finishing
        // activity would throw.
        if (!isFinishing()) {
            photoDialog.show();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            WindowManager.LayoutParams attributes = photoDialog.getWindow().getAttributes();
            attributes.dimAmount = 0.8F;
            // The dialog takes five sixths of the screen width: 1080 pixels wide gives 1080 - 180
            // = 900.
            attributes.width = widthPixels - widthPixels / 6;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            photoDialog.getWindow().setAttributes(attributes);
            albumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    // The picker opens only if the device gallery has at least one photo;
                    // otherwise a toast is shown and the dialog stays open.
                    if (GoodsManagerActivity_ReReleaseSell_Game_Account.this.photoItems != null && GoodsManagerActivity_ReReleaseSell_Game_Account.this.photoItems.size() >= 1) {
                        Intent intent = new Intent(GoodsManagerActivity_ReReleaseSell_Game_Account.this, PickPhotoActivity.class);
                        // Tells the picker how many photos still fit: with the add tile and two
                        // photos (size 3), 5 - 3 = 2 more.
                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 5 - GoodsManagerActivity_ReReleaseSell_Game_Account.this.imageList.size());
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.startActivityForResult(intent, 200);
                        if (!GoodsManagerActivity_ReReleaseSell_Game_Account.this.isFinishing()) {
                            Dialog dialog = photoDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        return;
                    }
                    Toast.makeText(GoodsManagerActivity_ReReleaseSell_Game_Account.this, GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.album_no_photo), Toast.LENGTH_LONG).show();
                }
            });
            cameraTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    // The dialog closes first, so even the error paths below leave it dismissed.
                    if (!GoodsManagerActivity_ReReleaseSell_Game_Account.this.isFinishing()) {
                        Dialog dialog = photoDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    // Capture needs a camera and mounted external storage, because the photo is
                    // written to a file in the photo folder.
                    if (isCameraAvailable()) {
                        if (Environment.getExternalStorageState().equals("mounted")) {
                            try {
                                GoodsManagerActivity_ReReleaseSell_Game_Account.this.createCameraFile();
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The file is shared through the app's FileProvider, under an
                                // authority built from the package name plus ".provider", instead
                                // of a raw file path.
                                Uri uri = FileProvider.getUriForFile(GoodsManagerActivity_ReReleaseSell_Game_Account.this,
                                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.getApplicationContext().getPackageName() + ".provider",
                                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.cameraFile);
                                // With no app able to capture, the seller is told so and no intent
                                // is sent.
                                List<ResolveInfo> resInfoList = GoodsManagerActivity_ReReleaseSell_Game_Account.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resInfoList.size() == 0) {
                                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.showTimedDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.camera_not_available), 2000, false);
                                    return;
                                }
                                // Each app that can capture is granted write access to the URI, so
                                // the chosen camera app can save into cameraFile.
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    GoodsManagerActivity_ReReleaseSell_Game_Account.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                // Passing the output URI makes the camera app write the full image
                                // to cameraFile; onActivityResult then checks that this file
                                // exists.
                                intent.putExtra("output", uri);
                                GoodsManagerActivity_ReReleaseSell_Game_Account.this.startActivityForResult(intent, GoodsManagerActivity_ReReleaseSell_Game_Account.this.cameraRequestCode);
                            } catch (ActivityNotFoundException e) {
                                GoodsManagerActivity_ReReleaseSell_Game_Account.this.showTimedDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.camera_not_available), 2000, false);
                                e.printStackTrace();
                            }
                        } else {
                            GoodsManagerActivity_ReReleaseSell_Game_Account.this.showTimedDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.sdcard_not_available), 2000, false);
                        }
                    } else {
                        GoodsManagerActivity_ReReleaseSell_Game_Account.this.showErrorDialog(GoodsManagerActivity_ReReleaseSell_Game_Account.this.getResources().getString(R.string.permission_camera_denied));
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GoodsManagerActivity_ReReleaseSell_Game_Account.this.isFinishing()) {
                        Dialog dialog = photoDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks the listing against the release limit and the form rules in order, shows the first
     * problem found and stops, or builds the request fields and calls createGoods. Nothing is
     * checked or sent without a network.
     */
    private void submitGoods() {
        if (checkNetworkAvailable()) {
            // The release limit only applies to single-account listings; bulk listings skip it.
            if (!this.bulkCheckbox.isChecked()) {
                int limit = this.limitCount;
                if (limit > 0) {
                    // Example: with limitCount 5 and releaseNums 5 the seller is blocked, while
                    // releaseNums 4 passes.
                    if (this.releaseNums >= limit) {
                        showErrorDialog(getResources().getString(R.string.release_limit_reached));
                        return;
                    }
                } else if (limit == 0) {
                    showErrorDialog(getResources().getString(R.string.release_limit_reached));
                    return;
                }
            }
            // An empty name stops the submission, with the message shown in the else branch at the
            // end of this method.
            String name = this.goodsNameEdit.getText().toString().trim();
            this.nameValue = name;
            if (name != null && !"".equals(name)) {
                String priceStr = this.priceEdit.getText().toString().trim();
                this.upPrice = priceStr;
                if (priceStr == null || "".equals(priceStr)) {
                    showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
                    return;
                }
                // The range check parses the price and both bounds as doubles; a text that is not
                // a number, such as "0." trimmed to something odd, would throw here.
                showPriceRangeHint();
                double price = Double.valueOf(this.upPrice);
                if (price < Double.valueOf(this.minCurrency)) {
                    showTimedDialog(getResources().getString(R.string.goods_price_too_low) + this.minCurrency, 2000, false);
                    return;
                }
                if (price > Double.valueOf(this.maxCurrency)) {
                    showTimedDialog(getResources().getString(R.string.goods_price_too_high) + this.maxCurrency, 2000, false);
                    return;
                }
                // For types 2 to 4 the sent price is normalised to two decimals, so "15" is sent
                // as "15.00"; type 1 sends the text as typed.
                if (this.userType == 2 || this.userType == 3 || this.userType == 4) {
                    this.upPrice = this.df.format(price);
                }
                // All four price fields of the request carry the same value.
                String formattedPrice = this.upPrice;
                this.settlePrice = formattedPrice;
                this.marketPrice = formattedPrice;
                this.sellPrice = formattedPrice;
                this.unitPrice = formattedPrice;
                // Both image strings are rebuilt from scratch on each submit, so a failed earlier
                // attempt leaves nothing behind.
                this.imageData = "";
                this.imageOriginUrls = "";
                if (this.imageList.size() > 1) {
                    // index 0 is the camera placeholder
                    for (int i = 1; i < this.imageList.size(); i++) {
                        PhotoItem2 item = this.imageList.get(i);
                        // Local photos are sent as Base64 data and existing remote photos as their
                        // origin URLs, each joined with a leading comma.
                        if (!"-1".equals(item.getName())) {
                            String base64 = imageToBase64(item.getPath());
                            if ("".equals(base64)) {
                                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
                                return;
                            }
                            this.imageData = this.imageData + "," + base64;
                        } else {
                            this.imageOriginUrls = this.imageOriginUrls + "," + item.getThumbnailPath();
                        }
                    }
                    // Removes the leading comma: ",a,b" becomes "a,b". A string of length 1 or
                    // less is treated as empty.
                    if (this.imageData.length() > 1) {
                        this.imageData = this.imageData.substring(1, this.imageData.length());
                    } else {
                        this.imageData = "";
                    }
                    if (this.imageOriginUrls.length() > 1) {
                        this.imageOriginUrls = this.imageOriginUrls.substring(1, this.imageOriginUrls.length());
                    } else {
                        this.imageOriginUrls = "";
                    }
                }
                String desc = this.accountGameGoodsDesEdit.getText().toString().trim();
                this.acountDes = desc;
                if (desc == null || "".equals(desc)) {
                    showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
                    return;
                }
                // A ticked bulk box with an empty count sends 0; Integer.parseInt throws on text
                // that is not a whole number.
                if (this.bulkCheckbox.isChecked()) {
                    String numStr = this.accountNumberEdit.getText().toString().trim();
                    if (numStr != null && !"".equals(numStr)) {
                        this.stockNum = Integer.parseInt(numStr);
                    } else {
                        this.stockNum = 0;
                    }
                } else {
                    this.stockNum = 0;
                }
                // For the two options that have girmHave 0, an empty description is replaced by
                // that option's hint text, so the request always carries a description for them.
                if (this.girmHave == 0) {
                    String descStr = this.recordDescEdit.getText().toString().trim();
                    this.recordDesc = descStr;
                    if (descStr == null || "".equals(descStr)) {
                        if (this.writeOffCardType == 2) {
                            this.recordDesc = getResources().getString(R.string.record_hint_option_2);
                        } else if (this.writeOffCardType == 3) {
                            this.recordDesc = getResources().getString(R.string.record_hint_option_3);
                        }
                    }
                } else {
                    this.recordDesc = "";
                }
                // Sends every collected field in one call; the result comes back through
                // showCreateGoodsResult.
                this.goodsManagerApi.createGoods(this.nameValue, this.acountDes, this.gameId, this.serverId, this.bigAreaId, this.goodsType, this.goodsStock, this.imageData, this.imageOriginUrls, this.goodsCates, this.sellType, this.sellPrice, this.upPrice, this.unitPrice, this.marketPrice, this.settlePrice, this.sellState, this.stockNum, this.girmHave, this.writeOffCardType,
                        this.recordDesc, this.accountName, this.roleName, this.profession, this.rank, this.gender, this.isReally, this.isResetPwd, this.isBindSafeCard, this.isHavingAffidavit, this.cardCatesId, this.cardPointsId, this.extraInfo, this.deliverType);
            } else {
                showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
            }
        }
    }

    /**
     * Reads the price bounds from the first data entry of a successful response, then always
     * refreshes the price hint, which fills in default bounds for anything still missing.
     */
    @Override
    public void showMaxPrice(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("status")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray.length() > 0) {
                        JSONObject value = dataArray.getJSONObject(0);
                        this.maxCurrency = value.getString("maxcurrency");
                        this.minCurrency = value.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even after a failed or unparsable response, so the hint and the bounds used by
        // submitGoods are always set.
        showPriceRangeHint();
    }

    /**
     * Stores the release count and limit from the first data entry. A false status sets both to -1
     * and shows the login-expired dialog when the message or error code calls for it.
     */
    @Override
    public void showReleaseLimit(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.getBoolean("status")) {
                    JSONObject dataObject = object.getJSONArray("data").getJSONObject(0);
                    releaseNums = dataObject.optInt("ReleaseNums");
                    limitCount = dataObject.optInt("LimitCount");
                } else {
                    // With -1 as the limit, the limit check in submitGoods lets single-account
                    // listings through.
                    releaseNums = -1;
                    limitCount = -1;
                    if (handleSessionMessage(object.getString("info")) || handleLoginCode(getErrCode(object))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * A null detail is ignored, so the form keeps whatever it showed before.
     */
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail result) {
        if (result != null) {
            goodsManagerGoodsDetail = result;
            showGoodsDetail();
        }
    }

    /**
     * Scans the rate list for the entry whose currency type equals userType and stores it, then
     * recomputes from whichever price field the seller is editing.
     */
    @Override
    public void showGoodsFlag(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("status")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Integer.parseInt throws on a currency type that is not a number, and
                        // that exception is not caught here.
                        PriceRate rate = new PriceRate(dataArray.getJSONObject(i));
                        int currencyType = Integer.parseInt(rate.getTiCurrencyType());
                        if (this.userType == currencyType) {
                            this.priceRate = rate;
                            // Converts in the direction of the focused field, so the value the
                            // seller is typing is never overwritten.
                            if (this.convertedPriceEdit.hasFocus()) {
                                devisionPrcie();
                            } else {
                                multiplyPrice();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the raw response text is shown as the message.
            showTimedDialog(json, 3000, true);
        }
    }

    /**
     * Opens the success screen with the new goods number when the status is true. Otherwise it
     * shows the login-expired dialog for session or login errors, or the server message for
     * anything else.
     */
    @Override
    public void showCreateGoodsResult(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("status")) {
                    String goodsNumber = jsonObject.getString("data");
                    Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNumber);
                    startActivity(intent);
                } else if (!handleSessionMessage(jsonObject.getString("info")) && !handleLoginCode(getErrCode(jsonObject))) {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                } else {
                    showLoginExpiredDialog(false);
                }
            } catch (JSONException e) {
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(json, 3000, false);
        }
    }

    /**
     * Turns the converted amount back into a price by dividing by the fetch rate, giving two
     * decimals that are never above the exact quotient. Type 1 is skipped, and without a rate or
     * input the price is cleared.
     */
    protected void devisionPrcie() {
        if (this.userType != 1) {
            String priceStr = this.convertedPriceEdit.getText().toString().trim();
            if (priceStr != null && !"".equals(priceStr) && this.priceRate != null) {
                double price = MathUtils.divide(Double.valueOf(priceStr), Double.valueOf(this.priceRate.getDcCurrencyFetchRate()));
                double rounded = MathUtils.round(price, 2);
                // If rounding went up, one cent is taken off: 200 / 3 = 66.666..., which rounds to
                // 66.67, so 66.66 is shown; 100 / 3 rounds to 33.33 and is kept.
                double roundedDown = rounded > price ? MathUtils.subtract(rounded, 0.01) : rounded;
                this.priceEdit.setText(this.df.format(roundedDown));
            } else {
                this.priceEdit.setText("");
            }
        }
    }

    /**
     * Multiplies the price by the fetch rate and shows the result rounded up to a whole number.
     * Type 1 is skipped, and without a rate or input the converted field is cleared.
     */
    protected void multiplyPrice() {
        if (this.userType != 1) {
            String priceStr = this.priceEdit.getText().toString().trim();
            if (priceStr != null && !"".equals(priceStr) && this.priceRate != null) {
                double price = MathUtils.multiply(Double.valueOf(priceStr), Double.valueOf(this.priceRate.getDcCurrencyFetchRate()));
                int whole = (int) price;
                // Any fraction rounds up: 10.50 at rate 4.3 gives 45.15, which is shown as 46,
                // while exactly 45.0 stays 45.
                int roundedUp = whole < price ? whole + 1 : whole;
                this.convertedPriceEdit.setText("" + roundedUp);
            } else {
                this.convertedPriceEdit.setText("");
            }
        }
    }

    /**
     * Appends the captured photo (request code 100) or the picked photos (request code 200) to
     * imageList and re-binds the adapter. Other request codes or results add nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.cameraRequestCode && resultCode == RESULT_OK) {
            File file = this.cameraFile;
            if (file != null && file.exists()) {
                PhotoItem2 photoItem = new PhotoItem2();
                // The name is the current list size as a string, never "-1", so the new photo
                // counts as a local file and is Base64-encoded on submit.
                photoItem.setName("" + this.imageList.size());
                photoItem.setPath(this.cameraFile.getAbsolutePath());
                photoItem.setThumbnailPath(this.cameraFile.getAbsolutePath());
                this.imageList.add(photoItem);
                this.photoAdapter.clear();
                this.photoAdapter.setData(this.imageList);
            }
        }
        AppLog.logError("\u76f8\u518c");
        // Picked items are added exactly as the picker returns them, so their names decide whether
        // they are treated as local or remote on submit.
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            List<PhotoItem2> selected = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (selected != null && selected.size() > 0) {
                this.imageList.addAll(selected);
                this.photoAdapter.clear();
                this.photoAdapter.setData(this.imageList);
            }
        }
    }

    /**
     * The submit button runs submitGoods and the other handled view closes the screen; both ignore
     * rapid repeat clicks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.btn_submit_form) {
            if (id == R.id.notice_frame) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
        } else {
            if (AppUtils.isFastClick()) {
                return;
            }
            submitGoods();
        }
    }

    /**
     * Sets up the screen only when the goods name, number and category extras are all present and
     * non-empty, and otherwise finishes at once. The goods detail request starts the chain that
     * fills the form.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity handles a recreated state, setup stops here.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_rereleasesell_game_account, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.rerelease_title));
        showNoticeImage(R.drawable.ic_header_back);
        this.df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        this.goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        // The title extra is read but not kept.
        getIntent().getStringExtra("KEY_GOODS_TITLE");
        this.goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        this.goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        if (this.goodsName != null && !"".equals(this.goodsName)
                && this.goodsNo != null && !"".equals(this.goodsNo)
                && this.goodsCates != null && !"".equals(this.goodsCates)) {
            // The order matters: imageList must exist before initAdapter, findViews must supply
            // recyclerView and userType, and initEvent needs the views.
            checkImageList();
            findViews();
            initAdapter();
            this.createGoodsPresenter = new CreateGoodsPresenter(this, this);
            this.goodsManagerApi = new GoodsPresenter(this, this);
            this.rateChargePresenter = new RateChargePresenter(this, this);
            initEvent();
            // Without a network no detail is requested, so the form stays empty.
            if (checkNetworkAvailable()) {
                this.goodsManagerApi.loadGoodsInfo(this.goodsNo, title);
            }
            return;
        }
        finish();
    }

    /**
     * Empties the gallery list before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        List<PhotoItem> list = this.photoItems;
        if (list != null) {
            list.clear();
        }
        super.onDestroy();
    }

    /**
     * Handles only request code 1, the code used by checkPermissions. Any non-zero grant result
     * counts as denied, and if any denied permission no longer shows a rationale, the whole denied
     * list is reported as denied forever.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                onPermissionGranted();
            } else {
                for (String permission : denied) {
                    // Returns after the first permanently denied permission, so onPermissionDenied
                    // and onPermissionDeniedForever are never both called.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        onPermissionDeniedForever(denied);
                        return;
                    }
                }
                onPermissionDenied(denied);
            }
        }
    }

    /**
     * Reloads the rates and the price range each time the screen comes to the front, so returning
     * from settings or another screen refreshes both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetworkAvailable()) {
            this.rateChargePresenter.loadRate();
            this.createGoodsPresenter.loadMaxPrice();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 40 and returns it as Base64 text.
     */
    public String bitmapToBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Calls the listener directly when every permission is already held. Otherwise it requests
     * only the missing ones on SDK 23 and above; on older levels no callback runs at all.
     */
    public void checkPermissions(@NonNull String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(missing.toArray(new String[missing.size()]), 1);
        }
    }

    /**
     * Stores the listener first, because checkPermissions may answer straight away through it.
     */
    public void requestPermissionList(String[] permissions, PermissionListener listener) {
        setPermissionListener(listener);
        checkPermissions(permissions);
    }

    /**
     * Walks the view tree recursively; every view that is not a text field hides the keyboard when
     * touched.
     */
    public void setUpUI(final View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_ReReleaseSell_Game_Account.this, view);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setUpUI(group.getChildAt(i));
            }
        }
    }

    /**
     * Replaces any earlier listener, so only the latest request gets the callbacks.
     */
    public void setPermissionListener(PermissionListener listener) {
        this.permissionListener = listener;
    }

    /**
     * This and the callbacks below are left empty: this screen takes no action on them.
     */
    @Override
    public void showAdvertising(AdvertisingListModel pListModel) {

    }

    @Override
    public void showCancelBidResult(String json, boolean isSuccess) {

    }

    @Override
    public void showTryBidResult(String json, boolean isSuccess) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel pGoodsListModel) {

    }

    @Override
    public void onApiResult(String json, int pageType, Object data) {

    }

    @Override
    public void showCreateAssignGoodsResult(String json, boolean isSuccess) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {

    }

    @Override
    public void showPlaceAdBidResult(String json, boolean isSuccess) {

    }

    @Override
    public void showCheckReleaseResult(String json, boolean isSuccess) {

    }

    @Override
    public void showShelfStatusResult(int pType, String json, boolean isSuccess) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showEditGoodsResult(String json, boolean isSuccess) {

    }

    @Override
    public void showDeleteGoodsResult(String json, boolean isSuccess) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel pCardPackageDetailListModel) {

    }

    @Override
    public void showReduceAdBidResult(String json, boolean isSuccess) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel pCardPackageListModel) {

    }
}
