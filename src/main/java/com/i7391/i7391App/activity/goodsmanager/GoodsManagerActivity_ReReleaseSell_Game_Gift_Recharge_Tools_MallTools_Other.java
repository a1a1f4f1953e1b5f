/*
 * Lets a seller put an existing goods listing up for sale again, prefilled from the server.
 * onCreate checks the intent extras, builds the views and image adapter, wires the listeners and
 * asks for the goods detail by number. showManagerGoodsDetail stores the reply, and
 * fillGoodsDetail fills the form, resets the submission fields and asks for the release limit,
 * which showReleaseLimit records. onResume asks for the exchange rate and maximum price: showGoodsFlag
 * keeps the PriceRate for the user's currency, and showMaxPrice keeps the price bounds. On submit,
 * onClick checks every input in a fixed order and passes the fields to createGoods.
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
import android.view.View.OnClickListener;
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
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.SelectionListener;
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
 * Implements three presenter callback interfaces, but only the goods detail, release limit, price
 * bound, rate and submit replies do anything here; every other callback is left empty.
 */
public class GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other extends BaseActivity implements
        SwitchView,
        GoodsManagerView,
        GoodsFlagView,
        OnClickListener
{
    /**
     * Stays null until showManagerGoodsDetail gets a non-null detail, and fillGoodsDetail returns
     * at once while it is null.
     */
    private GoodsManagerGoodsDetail goodsDetail;
    private TextView statusView;
    /**
     * Built as "0.00" in onCreate before any view work, because fillGoodsDetail, calcPriceFromRmb
     * and submit all format two-decimal prices with it.
     */
    private DecimalFormat decimalFormat;
    /**
     * Holds the converted amount. Its watcher and the price watcher each recalculate the other box
     * only while their own box has focus, which stops the two from updating each other forever.
     */
    private EditText rmbInput;
    /** 汇率计算框 */
    private LinearLayout rateLayout;
    /**
     * The rate entry whose currency type equals userType. Until showGoodsFlag finds one it stays
     * null, and both conversions then clear the other box instead of computing.
     */
    private PriceRate priceRate;
    /** 单价提示Text */
    private TextView priceTipView;

    /** 用户身份 */
    private int userType;
    /** 限购貨數量checkbox */
    private CheckBox limitCheckBox;
    /** 限購數量輸入框 */
    private EditText maxBuyInput;
    /** 商品標題文字描述 */
    private TextView goodsNameView;
    /** 限购貨數量輸入框佈局 */
    private LinearLayout limitLayout;
    /** 限購數量提示文字 */
    private TextView tipView;
    /**
     * The touch-to-hide-keyboard listeners are installed from this root down, and it is handed to
     * the photo picker dialog.
     */
    private LinearLayout rootLayout;
    /** 库存输入框 */
    private EditText stockInput;
    /** 单价输入框 */
    private EditText priceInput;

    /**
     * Parallel lists taken from the goods detail: entry i of originUrls becomes the thumbnail path
     * of the item built from entry i of imageUrls, so originUrls is read at each index of
     * imageUrls.
     */
    private List<String> imageUrls  = null;
    private List<String> originUrls = null;
    /**
     * Passed as the createGoods argument just before deliverType.
     */
    private String emptyString      = "";

    /** 图片列表 */
    private RecyclerView imageRecycler;
    /** 图片适配器 */
    private RecyclerAdapter<PhotoItem2> imageAdapter;

    /** 图片数据列表 */
    private List<PhotoItem2> imageItems;

    /** 图片获取类 */
    private ImageManager imageHelper      = null;
    /**
     * Photos found by ImageManager once permissions are granted; the gallery button only opens the
     * picker when this holds at least one photo, and onDestroy clears it.
     */
    private List<PhotoItem> pickedImages  = null;

    /** 相机拍照请求码 */
    private int cameraRequestCode         = 0x64;

    /** 相机拍照保存路径 */
    private String imageSavePath          = AppStorage.appDirectory;
    /** 相机拍照缓存 */
    private File cameraTempFile;

    /** 商品描述输入框 */
    private ImeOptionShowMoreLineEditText descInput;
    /** 商品描述字数计数器 */
    private TextView descCounterView;
    /** 商品名稱輸入框 */
    private ImeOptionShowMoreLineEditText goodsNameInput;
    /** 交易方式选项 */
    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioThird;
    private RadioGroup typeGroup;
    /**
     * 1 for the first trade option and 0 for the second and third; when it is 0, submit sends a
     * delivery text, either typed or taken from the option's hint.
     */
    private int deliveryType;
    private EditText typeInput;
    /** 提交按钮 */
    private Button submitButton;

    /** 拍賣次数剩余数量 */
    private int limitCount;

    /** 每天新建商品数量 */
    private int releaseNums;

    /**
     * cardCatesId, cardPointsId and deliverType are copied from the goods detail and sent to
     * createGoods unchanged; deliverType is separate from the deliveryType chosen with the radio
     * buttons.
     */
    private int cardCatesId;
    private int cardPointsId;
    private int deliverType;

    /** 商品名称 */
    private String goodsName;

    /** 商品描述 */
    private String goodsDescription;
    /**
     * Read from the name input at submit time, while goodsName is the intent extra shown in
     * goodsNameView.
     */
    private String goodsTitle;

    /** 商品编号 */
    private String goodsNo;
    /**
     * gameId and serverId come from the goods detail and are sent both to the release limit check
     * and to createGoods.
     */
    private int gameId;
    /**
     * 游戏区
     */
    private int serverId;
    private String tradeType;

    /**
     * priceType, tradeType, quantity and the extra fields below are reset to fixed defaults by
     * fillGoodsDetail; submit then fills quantity and the price strings from the form.
     */
    private int priceType;
    /**
     * 数量
     */
    private int quantity;
    /**
     * 新增图片base64编码拼接字串
     */
    private String imageData;

    /** 已有图片原图地址拼接字串 */
    private String originUrlData;

    /** 商品分类 */
    private String goodsCates;
    private String sellType;
    /**
     * Kept as strings and parsed with Double.valueOf at submit. They come from showMaxPrice, or
     * from per-user-type defaults that updateHint writes back when the server gives none.
     */
    private String minPrice;
    private String maxPrice;
    private String priceValue;
    private String priceText;
    private String unitPrice;
    private String salePrice;
    private String rmbPrice;
    private int deliveryMode;
    private int limitNumber;
    private int deliveryExtraType;
    private String deliveryExtraText;
    private String accountName;
    private String roleName;
    private String profession;
    private int rank;
    private int gender;
    private int isReally;
    private int isResetPwd;
    private int isBindSafeCard;
    private int isHavingAffidavit;

    /**
     * Created in onCreate before bindListeners and before the first loadGoodsInfo call;
     * listPresenter also loads server images for the adapter.
     */
    private GoodsPresenter listPresenter;
    private CreateGoodsPresenter goodsPresenter;
    private RateChargePresenter ratePresenter;

    /**
     * Builds the horizontal image adapter. Position 0 is always the add button, entries named "-1"
     * are server images loaded by URL, and any other entry is a local file decoded and turned
     * upright. Tapping position 0 starts the add-photo flow, and each delete icon removes its own
     * entry.
     */
    private void initAdapter()
    {
        imageAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.activity_appeal_image_item)
        {
            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 item)
            {
                // Position 0 holds the placeholder from initImageList, so it always shows the add
                // icon with no delete icon, whatever its fields contain.
                if (holder.getPosition() == 0)
                {
                    holder.setImageResource(R.id.image_rlt, R.drawable.ic_add_photo);
                    holder.setVisible(R.id.image_delete, false);
                }
                else
                {
                    // "-1" marks an image already on the server, whose path is a URL, so it is
                    // loaded through the presenter instead of decoded from disk.
                    if ("-1".equals(item.getName()))
                    {
                        listPresenter.loadImage(item.getPath(), holder.getView(R.id.image_rlt), R.drawable.img_loading_default);
                        holder.setVisible(R.id.image_delete, true);
                    }
                    else
                    {
                        holder.setVisible(R.id.image_delete, true);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 8 decodes at one eighth of each side, so a 4000x3000
                        // photo becomes a 500x375 thumbnail, which keeps several previews cheap in
                        // memory.
                        options.inSampleSize = 8;
                        if (item.getPath() != null && !"".equals(item.getPath()))
                        {
                            //-------------设置图片，按拍摄方向旋转------------------
                            int angle = readExifRotation(item.getPath());
                            Bitmap srcBtm = BitmapFactory.decodeFile(item.getPath(), options);
                            if (srcBtm != null)
                            {
                                Bitmap newBitmap = rotateBitmap(angle, srcBtm);
                                holder.setImageBitmap(R.id.image_rlt, newBitmap);
                            }
                        }
                        else
                        {
                            imageItems.remove(holder.getPosition());
                            imageAdapter.clear();
                            imageAdapter.setData(imageItems);
                        }
                    }
                }

                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);
                holder.setOnClickListener(R.id.image_rlt, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (AppUtils.isFastClick())
                            return;
                        // Going ahead needs camera permission already granted; without it, a
                        // two-button dialog lets the user dismiss it or open the app settings.
                        if (CameraUtils.hasCameraPermission(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this))
                        {
                            if (holder.getPosition() == 0)
                            {
                                // The limit of 5 includes the placeholder, so at most four photos
                                // can be attached: the placeholder plus four photos gives size 5
                                // and shows the limit dialog.
                                if (imageItems.size() >= 5)
                                {
                                    showTimedDialog(getResources().getString(R.string.upload_image_max), 3000, false);
                                }
                                else
                                {
                                    // Despite the camera check above, this still asks for the
                                    // storage permissions together with the camera one, and only
                                    // then opens the picker.
                                    requestCameraPermission();
                                }
                            }
                        }
                        else
                        {
                            AppUtils.showMessageDialog(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this,
                                    "",
                                    getResources().getString(R.string.permission_camera_go_setting),
                                    "",
                                    "",
                                    new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            switch (v.getId())
                                            {
                                                case R.id.dialog_cancel:
                                                    AppUtils.dismissDialog();
                                                    break;
                                                case R.id.dialog_confirm:
                                                    openAppSettings();
                                                    AppUtils.dismissDialog();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                });
                holder.setOnClickListener(R.id.image_delete, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (AppUtils.isFastClick())
                            return;
                        // The holder position is also the index in imageItems. The placeholder's
                        // delete icon is hidden, so index 0 is never removed this way. The adapter
                        // is refilled from the list afterwards.
                        imageItems.remove(holder.getPosition());
                        imageAdapter.clear();
                        imageAdapter.setData(imageItems);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setData(imageItems);
    }

    /**
     * Adds the placeholder only when the list does not exist yet, so it is created once and always
     * sits at index 0. Submit's image loop starts at 1 to skip it.
     */
    private void initImageList()
    {
        if (imageItems == null)
        {
            imageItems = new ArrayList<>();
            PhotoItem2 item = new PhotoItem2();
            item.setName("-1");
            item.setPath("");
            item.setThumbnailPath("");
            imageItems.add(item);
        }
    }


    /** 获取路径下文件 */
    private void loadImageHelper()
    {
        imageHelper = ImageManager.getInstance(this);
        pickedImages = imageHelper.getAlbumList(false);
    }

    /** 初始化控件 */
    private void findViews()
    {
        rootLayout = (LinearLayout) findViewById(R.id.rl_list_r_b);
        imageRecycler = (RecyclerView) findViewById(R.id.recyclerview2);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        setUpUI(rootLayout);

        goodsNameView = (TextView) findViewById(R.id.goodsmanager_r_goods_name);
        tipView = (TextView) findViewById(R.id.goodsmanager_r_b_maxbuy_tip);
        // The tip wraps the number "30" between two strings; the limit checkbox switches it to "3"
        // and back.
        tipView.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "30" + getResources().getString(R.string.goods_upload_hint_suffix));
        goodsNameView.setText(goodsName);

        descInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.release_goods_desc_input);
        stockInput = (EditText) findViewById(R.id.goodsmanager_r_stock_input);
        priceInput = (EditText) findViewById(R.id.goodsmanager_r_goods_price);
        maxBuyInput = (EditText) findViewById(R.id.goodsmanager_r_maxbuy_input);
        // The max-buy field starts disabled and is only enabled while the limit checkbox is
        // checked.
        AppUtils.setEditTextEnabled(maxBuyInput, false);
        limitCheckBox = (CheckBox) findViewById(R.id.goodsmanager_r_maxbuy_switch);
        limitLayout = (LinearLayout) findViewById(R.id.goodsmanager_r_maxbuy_layout);
        priceTipView = (TextView) findViewById(R.id.goodsmanager_r_goods_price_tip);
        statusView = (TextView) findViewById(R.id.goodsmanager_r_b_status);
        //----区分渠道类型的UI处理-----
        rateLayout = (LinearLayout) findViewById(R.id.goodsmanager_r_b_clearing);

        UserInfor infor = ShopApplication.loadUserInfor();
        if (infor == null)
        {
            finish();
            return;
        }
        userType = infor.getTiUserType();

        //渠道UI适配
        switch (userType)
        {
            case 1:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                rateLayout.setVisibility(View.GONE);
                priceTipView.setText(getResources().getString(R.string.currency_twd));
                break;
            case 2:
                // The decimal and signed flags let the keyboard offer "." and "-". The price
                // watcher strips any "-" or "+" that gets typed, and trims the text to two
                // decimals.
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                rateLayout.setVisibility(View.VISIBLE);
                priceTipView.setText(getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                rateLayout.setVisibility(View.VISIBLE);
                priceTipView.setText(getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                rateLayout.setVisibility(View.VISIBLE);
                priceTipView.setText(getResources().getString(R.string.currency_myr));
                break;
            default:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                rateLayout.setVisibility(View.GONE);
                priceTipView.setText(getResources().getString(R.string.currency_twd));
                break;
        }

        //人民币换算数量输入框
        rmbInput = (EditText) findViewById(R.id.goodsmanager_rmb_price);
        descCounterView = (TextView) findViewById(R.id.release_goods_desc_counter);
        goodsNameInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.release_goods_name_input);

        radioFirst = (RadioButton) findViewById(R.id.release_goods_type_1st);
        radioSecond = (RadioButton) findViewById(R.id.release_goods_type_2nd);
        radioThird = (RadioButton) findViewById(R.id.release_goods_type_3rd);

        typeGroup = (RadioGroup) findViewById(R.id.trade_type_group);
        typeInput = (EditText) findViewById(R.id.release_goods_type_input);

        submitButton = (Button) findViewById(R.id.goodsmanager_rl_bottomBtn);
    }

    /** 填充商品详情 */
    private void fillGoodsDetail()
    {
        if (goodsDetail == null)
            return;

        // Decimal users see two decimals, so 12.5 shows as "12.50"; other users get the value cast
        // to int, so 12.9 shows as "12".
        if (userType == 2 || userType == 3 || userType == 4)
        {
            priceInput.setText(decimalFormat.format(goodsDetail.getDcPrice()));
            // The RMB box is recalculated here because the price watcher only converts while the
            // price field has focus, which it does not have during this setText.
            calcRmbFromPrice();
        }
        else
        {
            priceInput.setText((int) goodsDetail.getDcPrice() + "");
        }

        // 商品名称
        goodsNameInput.setText(goodsDetail.getNcGoodsName());
        // 商品描述
        descInput.setText(goodsDetail.getNcGoodsDesc());

        // The counter starts from the loaded description length, matching the "/3000" format the
        // description watcher keeps up.
        descCounterView.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
        tipView.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "30" + getResources().getString(R.string.goods_upload_hint_suffix));

        // The same placeholder guard as initImageList, so index 0 stays the add button even if
        // this runs with no list.
        if (imageItems == null)
        {
            imageItems = new ArrayList<>();
            PhotoItem2 item = new PhotoItem2();
            item.setName("-1");
            item.setPath("");
            item.setThumbnailPath("");
            imageItems.add(item);
        }
        // Each server image is added as a "-1" item: the display URL goes in path, and the origin
        // URL goes in thumbnailPath, which submit later sends back as originUrlData.
        if (goodsDetail.getImgurl() != null && goodsDetail.getImgurl().size() > 0)
        {
            imageUrls = goodsDetail.getImgurl();
            originUrls = goodsDetail.getOriginUrl();
            for (int i = 0; i < imageUrls.size(); i++)
            {
                PhotoItem2 item = new PhotoItem2();
                item.setName("-1");
                item.setPath(imageUrls.get(i));
                item.setThumbnailPath(originUrls.get(i));
                imageItems.add(item);
            }
        }
        if (imageUrls == null || imageUrls.size() == 0)
        {
            if (goodsDetail.getImgurl() != null && goodsDetail.getImgurl().size() > 0)
            {
                imageUrls = goodsDetail.getImgurl();
                originUrls = goodsDetail.getOriginUrl();
                for (int i = 0; i < imageUrls.size(); i++)
                {
                    PhotoItem2 item = new PhotoItem2();
                    item.setName("-1");
                    item.setPath(imageUrls.get(i));
                    item.setThumbnailPath(originUrls.get(i));
                    imageItems.add(item);
                }
            }
        }
        // Falls back to the small image URLs when the detail had no full image list, again pairing
        // each one with the origin URL at the same index.
        if (imageUrls == null || imageUrls.size() == 0)
        {
            if (goodsDetail.getSmallimgurl() != null && goodsDetail.getSmallimgurl().size() > 0)
            {
                imageUrls = goodsDetail.getSmallimgurl();
                originUrls = goodsDetail.getOriginUrl();
                for (int i = 0; i < imageUrls.size(); i++)
                {
                    PhotoItem2 item = new PhotoItem2();
                    item.setName("-1");
                    item.setPath(imageUrls.get(i));
                    item.setThumbnailPath(originUrls.get(i));
                    imageItems.add(item);
                }
            }
        }
        imageAdapter.clear();
        imageAdapter.setData(imageItems);
        imageAdapter.notifyDataSetChanged();

        // From here on, only the game, server and card ids come from the detail; everything else
        // is a fixed default or a "0" placeholder, and submit replaces the price placeholders from
        // the form.
        gameId = goodsDetail.getiGameId();
        serverId = goodsDetail.getiServerId();
        tradeType = "0";
        priceType = 0;
        quantity = 0;
        originUrlData = "";
        imageData = "";
        sellType = "S";
        priceText = "0";
        unitPrice = "0";
        salePrice = "0";
        rmbPrice = "0";
        deliveryMode = 1;
        limitNumber = 0;
        deliveryType = 1;
        accountName = "";
        roleName = "";
        profession = "";
        rank = 0;
        gender = 1;
        isReally = 1;
        isResetPwd = 1;
        isBindSafeCard = 1;
        isHavingAffidavit = 1;
        cardCatesId = goodsDetail.getiCardCatesId();
        cardPointsId = goodsDetail.getiCardPointsId();
        deliverType = goodsDetail.getTiDeliverType();
        // Uses gameId and serverId from the detail and the category from the intent; showReleaseLimit
        // records the reply as releaseNums and limitCount.
        if (checkNetworkAvailable())
        {
            goodsPresenter.checkReleaseLimit(gameId, serverId, goodsCates);
        }
    }

    /** 绑定监听方法 */
    private void bindListeners()
    {
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        // 交易方式的 RadioGroup 选项改变监听
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The extra text is cleared on every change so text typed for one option is not
                // sent with another.
                typeInput.setText("");
                switch (checkedId)
                {
                    case R.id.release_goods_type_1st:
                        deliveryType = 1;
                        deliveryExtraType = 0;
                        typeInput.setVisibility(View.GONE);
                        break;
                    case R.id.release_goods_type_2nd:
                        deliveryType = 0;
                        deliveryExtraType = 2;
                        typeInput.setVisibility(View.VISIBLE);
                        typeInput.setHint(getResources().getString(R.string.record_hint_option_2));
                        break;
                    case R.id.release_goods_type_3rd:
                        deliveryType = 0;
                        deliveryExtraType = 3;
                        typeInput.setVisibility(View.VISIBLE);
                        typeInput.setHint(getResources().getString(R.string.record_hint_option_3));
                        break;
                }

            }
        });
        // 限购数量
        limitCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check)
            {
                // Checking the box enables the limit field and shows "3" in the tip. Unchecking
                // disables it, sets limitNumber back to 0 and shows limitLayout again.
                AppUtils.setEditTextEnabled(maxBuyInput, check);
                if (check)
                {
                    maxBuyInput.setHint(getResources().getString(R.string.bulk_count_hint));
                    tipView.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "3" + getResources().getString(R.string.goods_upload_hint_suffix));
                    limitLayout.setVisibility(View.GONE);
                }
                else
                {
                    maxBuyInput.setHint("");
                    tipView.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "30" + getResources().getString(R.string.goods_upload_hint_suffix));
                    limitNumber = 0;
                    limitLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //商品单价
        priceInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only decimal users are cleaned here. Each setText below runs the watchers again,
                // and that stops once the text passes every check.
                if (userType != 1)
                {
                    if (s.toString().contains("."))
                    {
                        // Keeps at most two decimals: for "12.345" the dot is at index 2, and 6 -
                        // 1 - 2 = 3 > 2, so the text becomes the first 5 characters, "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2)
                        {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            priceInput.setText(s);
                            priceInput.setSelection(s.length());
                        }
                    }
                    // substring(0) is the whole trimmed text, so this only matches a lone ".",
                    // which becomes "0." with the cursor after it.
                    if (".".equals(s.toString().trim().substring(0)))
                    {
                        s = "0" + s;
                        priceInput.setText(s);
                        priceInput.setSelection(2);
                    }
                    // A leading zero not followed by a dot collapses to "0", so "05" becomes "0";
                    // "0.5" is left alone.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1)
                    {
                        if (!".".equals(s.toString().substring(1, 2)))
                        {
                            priceInput.setText(s.subSequence(0, 1));
                            priceInput.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // A "-" or "+" is removed and the method returns. The setText runs this watcher
                // again with the clean text, and that run does the conversion.
                String priceStr = priceInput.getText().toString().trim();
                if (priceStr != null && !"".equals(priceStr))
                {
                    if (priceStr.contains("-"))
                    {
                        priceStr = priceStr.replace("-", "");
                        priceInput.setText(priceStr);
                        return;
                    }
                    else if (priceStr.contains("+"))
                    {
                        priceStr = priceStr.replace("+", "");
                        priceInput.setText(priceStr);
                        return;
                    }
                }
                // The focus check means only user typing converts. When calcPriceFromRmb writes
                // this field, it lacks focus, so the RMB box is not rewritten in return.
                if (priceInput.hasFocus())
                {
                    calcRmbFromPrice();
                }
            }
        });
        descInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Counts the untrimmed text, so trailing spaces count toward the 3000 shown.
                int len = descInput.getText().toString().length();
                descCounterView.setText(len + "/3000");
            }
        });

        rmbInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Mirrors the price watcher's sign stripping, then converts the RMB amount into a
                // price only while this box has focus.
                String priceStr = rmbInput.getText().toString().trim();
                if (priceStr != null && !"".equals(priceStr))
                {
                    if (priceStr.contains("-"))
                    {
                        priceStr = priceStr.replace("-", "");
                        rmbInput.setText(priceStr);
                        return;
                    }
                    else if (priceStr.contains("+"))
                    {
                        priceStr = priceStr.replace("+", "");
                        rmbInput.setText(priceStr);
                        return;
                    }
                }
                if (rmbInput.hasFocus())
                {
                    calcPriceFromRmb();
                }
            }
        });
    }

    /** 申请相机和存储权限 */
    private void requestCameraPermission()
    {
        requestPermissionsWithCallback(new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, new SelectionListener()
        {
            @Override
            public void onGranted()
            {
                loadImageHelper();
                showPhotoPickerDialog(rootLayout);
            }

            @Override
            public void onDeniedForever(List<String> permissions)
            {
                // The message stays empty when the first denied permission is the storage write
                // permission, since only the camera and storage read cases set one.
                String msg = "";
                if (permissions.get(0).equals(Manifest.permission.CAMERA))
                {
                    msg = getResources().getString(R.string.permission_camera_denied);
                }
                else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    msg = getResources().getString(R.string.permission_storage_denied);
                }

                new AlertDialog.Builder(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this)
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                openAppSettings();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                            }
                        })
                        .show();
            }

            // Both denial branches build the same dialog; onDeniedForever receives the permanently
            // refused case and onDenied the case where asking again is still possible.
            @Override
            public void onDenied(List<String> permissions)
            {
                String msg = "";
                if (permissions.get(0).equals(Manifest.permission.CAMERA))
                {
                    msg = getResources().getString(R.string.permission_camera_denied);
                }
                else if (permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    msg = getResources().getString(R.string.permission_storage_denied);
                }
                new AlertDialog.Builder(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this)
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                openAppSettings();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                            }
                        })
                        .show();

            }
        });
    }

    /** 处理输出提示语 */
    private void updateHint()
    {
        String hint = getResources().getString(R.string.price_range_prefix); //价格提示
        String tmpMin = minPrice;
        if (tmpMin == null || "".equals(tmpMin))
        {
            switch (this.userType)
            {
                case 1:
                    minPrice = "20";
                    break;
                case 2:
                    minPrice = "6";
                    break;
                case 3:
                    minPrice = "4";
                    break;
                case 4:
                    minPrice = "20";
                    break;
                default:
                    minPrice = "20";
                    break;
            }

        }

        String tmpMax = maxPrice;
        if (tmpMax == null || "".equals(tmpMax))
        {
            switch (this.userType)
            {
                case 1:
                    maxPrice = "200000";
                    break;
                case 2:
                    maxPrice = "50890";
                    break;
                case 3:
                    maxPrice = "39920";
                    break;
                case 4:
                    maxPrice = "40000";
                    break;
                default:
                    maxPrice = "200000";
                    break;
            }

        }
        hint = hint + minPrice + "-" + maxPrice;
        priceInput.setHint(hint);
    }


    //转态提示
    private void showStatusByType(String type)
    {
        int state = Integer.parseInt(type);
        switch (state)
        {
            case 2:
                showSubtitle(getResources().getString(R.string.goods_category_2));
                statusView.setText(getResources().getString(R.string.goods_category_2_tip));
                break;
            case 6:
                showSubtitle(getResources().getString(R.string.goods_category_6));
                statusView.setText(getResources().getString(R.string.goods_category_6_tip));
                break;
            case 7:
                showSubtitle(getResources().getString(R.string.goods_category_7));
                statusView.setText(getResources().getString(R.string.goods_category_7_tip));
                break;
            case 8:
                showSubtitle(getResources().getString(R.string.goods_category_8));
                statusView.setText(getResources().getString(R.string.goods_category_8_tip));
                break;
            case 11:
                showSubtitle(getResources().getString(R.string.goods_category_11));
                statusView.setText(getResources().getString(R.string.goods_category_11_tip));
                break;
        }
    }

    /**
     * Compresses the file, decodes the result and returns it as Base64 JPEG text. Any failure,
     * including a null file from compressToFile, gives an empty string, which makes submit show a
     * message and stop.
     */
    private String encodeImageBase64(String filePath)
    {
        String result = "";
        try
        {
            File compressedFile = compressToFile(filePath);
            String filepath = compressedFile.getAbsolutePath();
            Bitmap bm = BitmapFactory.decodeFile(filepath);
            result = encodeBitmapBase64(bm);
            if (result != null && !"".equals(result))
                return result;
            else
                return "";
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * A single slot: each requestPermissionsWithCallback call replaces it, and
     * onRequestPermissionsResult reports to whichever callback was stored last.
     */
    private SelectionListener permissionCallback;

    private void notifyPermissionGranted()
    {
        if (permissionCallback != null)
        {
            permissionCallback.onGranted();
        }
    }

    /**
     * A refusal that can still be asked again reaches onDenied, while
     * notifyPermissionDeniedForever below reports to onDeniedForever.
     */
    private void notifyPermissionDenied(List<String> deniedPermissions)
    {
        if (permissionCallback != null)
        {
            permissionCallback.onDenied(deniedPermissions);
        }
    }

    private void notifyPermissionDeniedForever(List<String> alwaysDeniedPermissions)
    {
        if (permissionCallback != null)
        {
            permissionCallback.onDeniedForever(alwaysDeniedPermissions);
        }
    }

    //----------------图片路径转化和自适应大小--------------------------------
    private File compressToFile(String srcFilePath)
    {
        try
        {
            Bitmap bm = BitmapFactory.decodeFile(srcFilePath);
            bm = ImageUtils.compressBitmap(bm, this, true);
            return ImageUtils.saveBitmapToFile(bm, Bitmap.CompressFormat.JPEG);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** 创建相机保存路径 */
    private void createCameraFile()
    {
        File fileDir = new File(imageSavePath);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        cameraTempFile = new File(imageSavePath, (System.currentTimeMillis() + ".jpg"));
        cameraTempFile.delete();
        if (!cameraTempFile.exists())
        {
            try
            {
                cameraTempFile.createNewFile();
            }
            catch (IOException e)
            {
                // The file reference is still stored when creation fails, so onActivityResult only
                // adds it if the camera actually produced the file.
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 3000, false);
            }
        }
    }

    /**旋转图片解码
     * @param path 图片
     * @return degree 方向
     * */
    private static int readExifRotation(String path)
    {
        int angle = 0;
        int orientation;
        ExifInterface exifInterface;
        try
        {
            exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * Builds a new bitmap rotated around the origin with filtering; 90 or 270 swaps the sides, so
     * a 500x375 thumbnail becomes 375x500.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bit)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logError("angle2=" + angle);
        return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
    }

    /** 底部选择图片视图
     * */
    private void showPhotoPickerDialog(View view)
    {
        if (isFinishing())
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.layout_login_choose_photo, null);
        TextView cameraBtn = (TextView) v.findViewById(R.id.dialog_photopicker_camera);
        TextView photoBtn = (TextView) v.findViewById(R.id.dialog_photopicker_photo);
        Button cancelBtn = (Button) v.findViewById(R.id.dialog_photopicker_cancel);
        //照片
        final Dialog photoDialog = new Dialog(this, R.style.ChoosePhotoDialog);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(v);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setCancelable(true);
        if (!isFinishing())
        {
            photoDialog.show();

            //设置宽度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
            lp.dimAmount = 0.8f;
            lp.width = width - (width / 6);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            photoDialog.getWindow().setAttributes(lp);
            photoBtn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (AppUtils.isFastClick())
                        return;
                    if (pickedImages != null && pickedImages.size() >= 1)
                    {
                        Intent intent = new Intent(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this, PickPhotoActivity.class);
                        // The gallery may return as many images as the list has room for: the
                        // placeholder plus two photos is size 3, so 5 - 3 = 2 more may be picked.
                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 5 - imageItems.size());
                        startActivityForResult(intent, 0xc8);
                        if (!isFinishing() && photoDialog != null)
                        {
                            photoDialog.dismiss();
                        }
                    }
                    else
                    {
                        Toast.makeText(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this, getResources().getString(R.string.album_no_photo), Toast.LENGTH_LONG).show();
                    }

                }
            });

            cameraBtn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (AppUtils.isFastClick())
                        return;
                    // The sheet is closed before any checks, so each failure below shows its own
                    // dialog over the plain form.
                    if (!isFinishing() && photoDialog != null)
                    {
                        photoDialog.dismiss();
                    }
                    if (BaseActivity.isCameraAvailable())
                    {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                        {
                            try
                            {
                                createCameraFile();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The photo is shared through a FileProvider URI with the
                                // authority package name plus ".provider", so the camera app can
                                // write the file without direct file access.
                                Uri uri = FileProvider.getUriForFile(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this, getApplicationContext().getPackageName() + ".provider", cameraTempFile);
                                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resInfoList.size() == 0)
                                {
                                    showTimedDialog(getResources().getString(R.string.camera_not_available), 3000, false);
                                    return;
                                }
                                else
                                {
                                    // Write access to the URI is granted to every app that can
                                    // handle the capture intent, because the system may pick any
                                    // of them.
                                    for (ResolveInfo resolveInfo : resInfoList)
                                    {
                                        String packageName = resolveInfo.activityInfo.packageName;
                                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }
                                }
                                // EXTRA_OUTPUT makes the camera write the full-size photo into
                                // cameraTempFile; onActivityResult reads that file, not the
                                // returned intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, cameraRequestCode);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                showTimedDialog(getResources().getString(R.string.camera_not_available), 3000, false);
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            showTimedDialog(getResources().getString(R.string.sdcard_not_available), 3000, false);
                        }
                    }
                    else
                    {
                        showErrorDialog(getResources().getString(R.string.permission_camera_denied));
                    }
                }
            });

            cancelBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!isFinishing() && photoDialog != null)
                    {
                        photoDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Takes the bounds from the first data element's maxcurrency and mincurrency. updateHint
     * always runs, even after a failed or empty reply, so defaults fill any bound still missing.
     */
    @Override
    public void showMaxPrice(String response, boolean isSuccess)
    {
        if (isSuccess)
        {
            try
            {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("status"))
                {
                    JSONArray array = json.getJSONArray("data");
                    if (array.length() > 0)
                    {
                        JSONObject obj = array.getJSONObject(0);
                        maxPrice = obj.getString("maxcurrency");
                        minPrice = obj.getString("mincurrency");
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        updateHint();
    }

    /**
     * Records how many goods were released and the allowed limit. optInt gives 0 for a missing
     * key, which blocks submit. A refused reply sets both to -1, which skips the check, and may
     * show the login-expired dialog.
     */
    @Override
    public void showReleaseLimit(String response, boolean isSuccess)
    {
        if (isSuccess)
        {
            try
            {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("status"))
                {
                    JSONObject obj = json.getJSONArray("data").getJSONObject(0);
                    //查询当天新建和总计拍卖的商品数量
                    releaseNums = obj.optInt("ReleaseNums");
                    limitCount = obj.optInt("LimitCount");
                }
                else
                {
                    releaseNums = -1;
                    limitCount = -1;
                    if (handleSessionMessage(json.getString("info"))
                            || handleLoginCode(getErrCode(json)))
                    {
                        showLoginExpiredDialog(false);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel data)
    {

    }

    /**
     * A null detail is ignored, so the form keeps whatever it showed before.
     */
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail)
    {
        if (goodsDetail != null)
        {
            this.goodsDetail = goodsDetail;
            fillGoodsDetail();
        }
    }

    @Override
    public void showShelfStatusResult(int mark, String result, boolean success)
    {

    }

    @Override
    public void showAdvertising(AdvertisingListModel data)
    {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel data)
    {

    }


    @Override
    public void onApiResult(String json, int mark, Object extra)
    {

    }

    /**
     * Scans the returned rates for the one whose currency type equals userType, stores it and
     * converts from the box the user is editing. If several match, the last one wins. A failed
     * call shows the response text.
     */
    @Override
    public void showGoodsFlag(String response, boolean isSuccess)
    {
        if (isSuccess)
        {
            try
            {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("status"))
                {
                    JSONArray array;
                    array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++)
                    {
                        PriceRate rate = new PriceRate(array.getJSONObject(i));
                        int currency = Integer.parseInt(rate.getTiCurrencyType());
                        if (userType == currency)
                        {
                            priceRate = rate;
                            if (rmbInput.hasFocus())
                            {
                                calcPriceFromRmb();
                            }
                            else
                            {
                                calcRmbFromPrice();
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            showTimedDialog(response, 3000, true);
        }
    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel data)
    {

    }

    @Override
    public void showCancelBidResult(String response, boolean succ)
    {

    }

    @Override
    public void showTryBidResult(String response, boolean succ)
    {

    }

    @Override
    public void showCreateAssignGoodsResult(String response, boolean succ)
    {

    }

    @Override
    public void showPlaceAdBidResult(String response, boolean succ)
    {

    }

    @Override
    public void showCheckReleaseResult(String response, boolean succ)
    {

    }

    /**
     * A successful reply's data is the new goods number, which opens the success screen; this
     * screen is not finished. A refused reply shows either the login-expired dialog or the
     * server's info text.
     */
    @Override
    public void showCreateGoodsResult(String response, boolean isSuccess)
    {
        if (isSuccess)
        {
            JSONObject json;
            try
            {
                json = new JSONObject(response);
                if (json.getBoolean("status"))
                {
                    String goodsNo = json.getString("data");
                    Intent intent = new Intent(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    startActivity(intent);

                }
                else
                {
                    if (handleSessionMessage(json.getString("info"))
                            || handleLoginCode(getErrCode(json)))
                    {
                        // 处理SESSION过期登录信息
                        showLoginExpiredDialog(false);
                    }
                    else
                    {
                        showTimedDialog(json.getString("info"), 3000, false);
                    }
                }
            }
            catch (JSONException e)
            {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
        else
        {
            showTimedDialog(response, 3000, false);
        }
    }

    @Override
    public void showEditGoodsResult(String response, boolean succ)
    {

    }

    @Override
    public void showDeleteGoodsResult(String response, boolean succ)
    {

    }

    @Override
    public void showReduceAdBidResult(String response, boolean succ)
    {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel models)
    {

    }


    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel data)
    {

    }

    /** 按汇率由人民币计算单价 */
    protected void calcPriceFromRmb()
    {
        if (userType == 1)
        {
            return;
        }
        String priceStr = rmbInput.getText().toString().trim();
        if (priceStr == null || "".equals(priceStr) || this.priceRate == null)
        {
            priceInput.setText("");
            return;
        }
        //价格四舍五入问题
        double exactPrice = Double.valueOf(priceStr);
        exactPrice = MathUtils.multiply(exactPrice, Double.valueOf(priceRate.getDcCurrencyFetchRate()));
        double roundedPrice = MathUtils.round(exactPrice, 2);
        if (roundedPrice > exactPrice)
        {
            roundedPrice = MathUtils.subtract(roundedPrice, 0.01);
        }
        priceInput.setText(decimalFormat.format(roundedPrice));
    }

    /** 按汇率由单价计算人民币，向上取整 */
    protected void calcRmbFromPrice()
    {
        if (userType == 1)
        {
            return;
        }
        String priceStr = priceInput.getText().toString().trim();
        if (priceStr == null || "".equals(priceStr) || this.priceRate == null)
        {
            rmbInput.setText("");
            return;
        }
        double price = Double.valueOf(priceStr);
        price = MathUtils.divide(price, Double.valueOf(priceRate.getDcCurrencyFetchRate()));
        int val = (int) price;
        if (val < price)
        {
            val = val + 1;
        }
        rmbInput.setText(val + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera photo is named by the current list size, never "-1", so submit treats it as a
        // new image and Base64-encodes it from the temporary file.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK)
        {
            if (cameraTempFile != null && cameraTempFile.exists())
            {
                PhotoItem2 item = new PhotoItem2();
                item.setName("" + imageItems.size());
                item.setPath(cameraTempFile.getAbsolutePath());
                item.setThumbnailPath(cameraTempFile.getAbsolutePath());

                imageItems.add(item);
                imageAdapter.clear();
                imageAdapter.setData(imageItems);
            }
        }
        AppLog.logError("相册");
        // Gallery picks come back as a serialized PhotoItem2 list and are appended after the
        // current images; the adapter is refilled, not told about single inserts.
        if (requestCode == 0xc8 && resultCode == RESULT_OK && data != null)
        {
            List<PhotoItem2> items = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (items != null && items.size() > 0)
            {
                imageItems.addAll(items);
                imageAdapter.clear();
                imageAdapter.setData(imageItems);
            }
        }
    }

    /**
     * Handles the back frame and the submit button. Submit checks, in order: network, release
     * limit, title, price and its bounds, stock, images, description, purchase limit and delivery
     * text. It stops at the first failure with a timed dialog.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.notice_frame:
                if (AppUtils.isFastClick())
                    return;
                finish();
                break;
            case R.id.goodsmanager_rl_bottomBtn:
            {
                if (AppUtils.isFastClick())
                    return;
                if (checkNetworkAvailable())
                {
                    //检查发布数量限制
                    if (!limitCheckBox.isChecked())
                    {
                        // The release limit only applies without a purchase limit: with a limit of
                        // 5, a count of 5 blocks. A limit of 0 always blocks, and -1 from a
                        // refused reply skips the check.
                        if (limitCount > 0)
                        {
                            if (releaseNums >= limitCount)
                            {
                                showErrorDialog(getResources().getString(R.string.release_limit_reached));
                                return;
                            }
                        }
                        else if (limitCount == 0)
                        {
                            showErrorDialog(getResources().getString(R.string.release_limit_reached));
                            return;
                        }
                    }

                    goodsTitle = goodsNameInput.getText().toString().trim();
                    if (goodsTitle == null || "".equals(goodsTitle))
                    {
                        showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
                    }
                    else
                    {
                        priceText = priceInput.getText().toString().trim();
                        if (priceText == null || "".equals(priceText))
                        {
                            showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
                        }
                        else
                        {
                            updateHint();
                            double price = Double.valueOf(priceText);
                            if (price < Double.valueOf(minPrice))
                            {
                                showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
                                return;
                            }
                            else if (price > Double.valueOf(maxPrice))
                            {
                                showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
                                return;
                            }
                            // Decimal users are normalised to two decimals, so "12.5" is sent as
                            // "12.50"; whole-number users send the text as typed.
                            if (userType == 2 || userType == 3 || userType == 4)
                            {
                                priceText = decimalFormat.format(price);
                            }
                            // All four price fields get the same checked price text; rmbPrice is
                            // also this price, not the RMB box.
                            rmbPrice = priceValue = unitPrice = salePrice = priceText;
                            String stockStr = stockInput.getText().toString().trim();
                            if (stockStr == null || "".equals(stockStr))
                            {
                                showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
                            }
                            else
                            {
                                try
                                {
                                    quantity = Integer.parseInt(stockStr);
                                } catch (NumberFormatException e)
                                {
                                    quantity = 0;
                                }
                                if (quantity <= 0)
                                {
                                    showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000, false);
                                }
                                else
                                {
                                    imageData = "";
                                    originUrlData = "";
                                    if (imageItems.size() > 1)
                                    {
                                        // Starts at 1 to skip the placeholder. New images are
                                        // encoded, and existing "-1" images send their origin URL
                                        // from thumbnailPath.
                                        for (int i = 1; i < imageItems.size(); i++)
                                        {
                                            PhotoItem2 item = imageItems.get(i);
                                            if (!"-1".equals(item.getName()))
                                            {
                                                String base64 = encodeImageBase64(item.getPath());
                                                if ("".equals(base64))
                                                {
                                                    showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
                                                    return;
                                                }
                                                imageData = imageData + "," + base64;
                                            }
                                            else
                                            { //已有图片拼接原图地址
                                                originUrlData = originUrlData + "," + item.getThumbnailPath();
                                            }
                                        }
                                        // Each entry was added with a leading comma, so dropping
                                        // the first character turns ",a,b" into "a,b".
                                        if (imageData.length() > 1)
                                        {
                                            imageData = imageData.substring(1, imageData.length());
                                        }
                                        else
                                        {
                                            imageData = "";
                                        }
                                        if (originUrlData.length() > 1)
                                        {
                                            originUrlData = originUrlData.substring(1, originUrlData.length());
                                        }
                                        else
                                        {
                                            originUrlData = "";
                                        }
                                    }
                                    goodsDescription = descInput.getText().toString().trim();
                                    if (goodsDescription == null || "".equals(goodsDescription))
                                    {
                                        showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
                                    }
                                    else
                                    {
                                        if (limitCheckBox.isChecked())
                                        {
                                            String limitStr = maxBuyInput.getText().toString().trim();
                                            if (limitStr == null || "".equals(limitStr))
                                            {
                                                limitNumber = 0;
                                            }
                                            else
                                            {
                                                limitNumber = Integer.parseInt(limitStr);
                                            }
                                        }
                                        else
                                        {
                                            limitNumber = 0;
                                        }

                                        // For the second and third options, a blank text is
                                        // replaced by that option's hint string, so the server
                                        // always gets a delivery text with them.
                                        if (deliveryType == 0)
                                        {
                                            deliveryExtraText = typeInput.getText().toString().trim();
                                            if (deliveryExtraText == null || "".equals(deliveryExtraText))
                                            {
                                                switch (deliveryExtraType)
                                                {
                                                    case 2:
                                                        deliveryExtraText = getResources().getString(R.string.record_hint_option_2);
                                                        break;
                                                    case 3:
                                                        deliveryExtraText = getResources().getString(R.string.record_hint_option_3);
                                                        break;
                                                    default:
                                                        break;
                                                }

                                            }
                                        }
                                        else
                                        {
                                            deliveryExtraText = "";
                                        }
                                        // The arguments are positional and must follow the
                                        // presenter's parameter order; most of them are the
                                        // defaults set in fillGoodsDetail.
                                        listPresenter.createGoods(goodsTitle,
                                                goodsDescription,
                                                gameId, serverId,
                                                tradeType,
                                                priceType,
                                                quantity,
                                                imageData,
                                                originUrlData,
                                                goodsCates,
                                                sellType,
                                                priceValue,
                                                priceText,
                                                unitPrice,
                                                salePrice,
                                                rmbPrice,
                                                deliveryMode,
                                                limitNumber,
                                                deliveryType,
                                                deliveryExtraType,
                                                deliveryExtraText,
                                                accountName,
                                                roleName,
                                                profession,
                                                rank,
                                                gender,
                                                isReally,
                                                isResetPwd,
                                                isBindSafeCard,
                                                isHavingAffidavit,
                                                cardCatesId,
                                                cardPointsId,
                                                emptyString,
                                                deliverType);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * The order matters: decimalFormat and the placeholder list must exist before the views,
     * adapter and detail loading use them. Missing name, number or category extras close the
     * screen before anything is built.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_game_gift_recharge_tools_malltools_other, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_header_back);

        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        // The title extra is read and discarded; the detail request below passes the inherited
        // title field.
        getIntent().getStringExtra("KEY_GOODS_TITLE");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");

        if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo) || goodsCates == null || "".equals(goodsCates))
        {
            finish();
            return;
        }
        initImageList();
        findViews();
        if (isFinishing())
            return;
        showStatusByType(goodsCates);
        initAdapter();

        goodsPresenter = new CreateGoodsPresenter(this, this);
        listPresenter = new GoodsPresenter(this, this);
        ratePresenter = new RateChargePresenter(this, this);

        bindListeners();

        if (checkNetworkAvailable())
        {
            listPresenter.loadGoodsInfo(goodsNo, title);
        }
    }

    /**
     * Clears the scanned photo list before the activity is torn down.
     */
    @Override
    protected void onDestroy()
    {
        if (pickedImages != null)
            pickedImages.clear();
        super.onDestroy();
    }

    /**
     * Handles only request code 1 from requestPermissionsIfNeeded. If any denied permission gets
     * no rationale (refused for good), the whole denied list goes to the "forever" path; otherwise
     * to the plain denial path.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0)
        {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty())
            {
                notifyPermissionGranted();
            }
            else
            {
                for (String deniedPermission : deniedPermissions)
                {
                    if (!shouldShowRequestPermissionRationale(deniedPermission))
                    {
                        notifyPermissionDeniedForever(deniedPermissions);
                        return;
                    }
                }
                notifyPermissionDenied(deniedPermissions);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (checkNetworkAvailable())
        {
            ratePresenter.loadRate();
            goodsPresenter.loadMaxPrice();
        }
    }

    /**
     * JPEG quality 40 keeps uploads small. Base64.DEFAULT wraps lines, so the encoded text
     * contains newlines.
     */
    public String encodeBitmapBase64(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);//质量压缩方法，这里40表示百分之四十的质量
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Requests only the permissions not yet granted. If none are missing, the stored callback is
     * told at once; on API 23 and up the rest are requested with code 1, and below that no request
     * or callback happens.
     */
    public void requestPermissionsIfNeeded(@NonNull String[] permissions)
    {
        List<String> neededPermissions = new ArrayList<>();

        // Check for permissions
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                neededPermissions.add(permission);
            }
        }

        // Request permissions if needed
        if (neededPermissions.isEmpty())
        {
            notifyPermissionGranted();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 1);
        }
    }

    /**
     * The callback is stored first, because requestPermissionsIfNeeded may report synchronously
     * when everything is already granted.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback)
    {
        setPermissionCallback(callback);
        requestPermissionsIfNeeded(permissions);
    }

    //隐藏软键盘
    public void setUpUI(final View view)
    {
        if (!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.this, view);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }


    public void setPermissionCallback(SelectionListener callback)
    {
        this.permissionCallback = callback;
    }
}
