/*
 * Lets a logged-in seller edit one existing listing's name, price, stock, description and photos,
 * then send the changes. onCreate takes the goods name, number and category from the launching
 * intent, sets up the price inputs by user type and asks the goods presenter for the listing's
 * details. onResume fetches the exchange rate and the price bounds, and their callbacks fill
 * priceRate, minPrice and maxPrice. The price and currency fields convert into each other through
 * priceRate, and each watcher converts only from the field that has focus. Photos come from the
 * camera or an album picker after a permission round trip, and submit validates the form and posts
 * it with local photos encoded as Base64.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnTouchListener;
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
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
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
 * Acts as the view for three presenters at once and receives their results through the interface
 * callbacks below, of which only a few do any work. The image list imageItems is shared by the
 * adapter, the permission flow, onActivityResult and the submit handler, and its slot 0 always
 * holds the add tile.
 */
public class GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, OnClickListener
{

    /**
     * 商品名称显示
     **/
    private TextView goodsNameView;

    /**
     * 礼包名
     **/
    private ImeOptionShowMoreLineEditText goodsNameEdit;

    /**
     * 库存(总数)
     **/
    private EditText stockEdit;

    /**
     * 库存的值
     **/
    private int quantity;

    /**
     * 售价
     **/
    private EditText priceEdit;
    /**
     * 按用户类型显示的价格说明
     **/
    private TextView priceHintView;
    /**
     * 轮回币
     **/
    private EditText currencyPriceEdit;
    /**
     * 销售价格
     **/
    private String sellPrice;
    /**
     * 两位小数的价格格式
     */
    private DecimalFormat priceFormat;


    /**
     * 期限
     **/
    private TextView durationView;
    /**
     * 排名设置
     **/
    private TextView rankView;
    /**
     * 排名描述
     **/
    private TextView rankDescView;

    /**
     * Set at submit from the same normalized price as sellPrice, so all four price values sent to
     * editGoods carry one value.
     */
    private String originalPrice;
    private String displayPrice;
    private String settlementPrice;
    /**
     * 商品名称
     **/
    private String goodsName;
    /**
     * 礼包说明
     **/
    private ImeOptionShowMoreLineEditText descEdit;
    /**
     * 说明文字符数
     **/
    private TextView descCountView;

    /**
     * 商品编号
     **/
    private String goodsNo;

    /**
     * 提交时留空的参数
     **/
    private String cardInfos;
    /**
     * Like cardInfos, reset to an empty string before each submit and sent that way.
     */
    private String delCardId;
    private String payPwd;
    /**
     * 以逗号分隔的图片Base64
     **/
    private String imagePaths;
    /**
     * 提交按钮
     **/
    private Button submitButton;
    /**
     * 商品类别
     **/
    private String goodsCategories;

    /**
     * 登陆用户类型
     */
    private int userType;

    /**
     * Price bounds as decimal strings. They come from the price-range reply or, when that gives
     * none, from the per-user-type defaults in updatePriceHint, and submit reads both with
     * Double.valueOf.
     */
    private String maxPrice;
    private String minPrice;
    /**
     * 提交的商品名称
     **/
    private String goodsNameInput;
    /**
     * 提交的商品描述
     **/
    private String goodsDesc;

    /**
     * Copied from the loaded detail at submit and passed to editGoods unchanged.
     */
    private String saleQuantity;

    /**
     * 拍照文件
     */
    private File photoFile;
    /**
     * Folder for camera captures. createPhotoFile creates it when it is missing, and FileProvider
     * must be able to serve files under it so the camera app can write there.
     */
    private String photoDir = AppStorage.appDirectory;
    /**
     * 商品详情
     **/
    private GoodsManagerGoodsDetail goodsDetail;
    /**
     * 用于请求汇率接口返回创建汇率对象
     */
    private PriceRate priceRate;
    /**
     * Loads the price bounds, and the result arrives in showMaxPrice.
     */
    private CreateGoodsPresenter priceRangePresenter;
    /**
     * Loads the listing detail, draws network thumbnails inside the adapter and sends the edit.
     * Its results arrive in showManagerGoodsDetail and showEditGoodsResult.
     */
    private GoodsPresenter submitPresenter;
    private LinearLayout contentLayout;
    private RecyclerView imageRecycler;
    /**
     * Slot 0 is the add tile. Network images carry the name "-1", camera shots carry the list size
     * at the moment they were added, and album picks are appended as the PhotoItem2 objects the
     * picker returns.
     */
    private List<PhotoItem2> imageItems;
    private RecyclerAdapter<PhotoItem2> imageAdapter;
    /**
     * Holds the detail's large image URLs, or its small ones when there are no large ones.
     */
    private List<String> imageUrls = null;
    /**
     * Price text as validated at submit. For user types 2 to 4 it is reformatted to two decimals
     * before it is copied to the other price values.
     */
    private String formattedPrice;
    private ImageManager imageHelper = null;
    private LinearLayout priceLayout;
    /**
     * Album entries from ImageManager, filled only after permissions are granted. The album button
     * needs at least one entry before it opens the picker.
     */
    private List<PhotoItem> selectedPhotos = null;
    /**
     * Request code for the camera capture. The album picker uses 200 and the permission request
     * uses 1, and the result handlers tell them apart by these numbers.
     */
    private int photoRequestCode = 100;
    private RateChargePresenter ratePresenter;
    /**
     * Receives the outcome of the most recent requestPermissionsWithCallback call, and a new
     * request replaces it.
     */
    private SelectionListener permissionCallback;

    /**
     * Builds the adapter for the horizontal image strip and draws each row by its position and
     * item name. Position 0 is the add tile, "-1" items are loaded from the network by the
     * presenter, and any other item is decoded from a local file. Tapping the add tile starts the
     * photo flow, and the delete badge removes an item.
     */
    private void setupImageAdapter()
    {
        imageAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.rcv_goods_detail_image_item)
        {
            @Override
            protected void convert(final RecyclerViewHolder holder, final PhotoItem2 item)
            {

                // Position 0 is always drawn as the add tile, whatever item it holds, and it never
                // gets a delete badge.
                if (holder.getPosition() == 0)
                {
                    holder.setImageResource(R.id.image, R.mipmap.ic_add_picture);
                    holder.setVisible(R.id.image_delete, false);

                } else if ("-1".equals(item.getName()))
                {
                    //网络图片
                    submitPresenter.loadImage(item.getPath(), holder.getView(R.id.image), R.mipmap.ic_default_image);
                    // Network images have no delete badge, so they can't be removed from the
                    // strip.
                    holder.setVisible(R.id.image_delete, false);
                } else
                {
                    holder.setVisible(R.id.image_delete, true);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at one eighth of each side to keep thumbnails small, so a 4000 by
                    // 3000 photo becomes a 500 by 375 bitmap.
                    options.inSampleSize = 8;
                    // A local item without a path is not drawn. It is dropped from the list and
                    // the adapter is reloaded instead.
                    if (item.getPath() == null || "".equals(item.getPath()))
                    {
                        imageItems.remove(holder.getPosition());
                        imageAdapter.clear();
                        imageAdapter.setData(imageItems);
                    } else
                    {
                        // Camera and album files may carry an EXIF orientation, so the thumbnail
                        // is turned by that angle before it is shown. A failed decode leaves the
                        // slot as it was.
                        int exifRotation = readExifRotation(item.getPath());
                        Bitmap bm = BitmapFactory.decodeFile(item.getPath(), options);
                        if (null != bm)
                        {
                            holder.setImageBitmap(R.id.image, rotateBitmap(exifRotation, bm));
                        }
                    }
                }
                // The add tile's word shows on slot 0 only.
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);

                holder.setOnClickListener(R.id.image, new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Taps inside the fast-click window are ignored, so the picker or the
                        // notice opens only once.
                        if (AppUtils.isFastClick())
                        {
                            return;
                        }
                        // Without camera permission, a dialog explains why it is needed and its
                        // confirm button opens the app settings. With the permission, only the add
                        // tile reacts to taps.
                        if(CameraUtils.hasCameraPermission(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this))
                        {
                            if (holder.getPosition() == 0)
                            {
                                // The list size includes the add tile. At 5 or more entries, a
                                // notice is shown instead of the picker.
                                if (imageItems.size() >= 5)
                                {
                                    showTimedDialog(getResources().getString(R.string.request_permission_five_picture), 2000, false);
                                } else
                                {
                                    // Still goes through the permission request, because storage
                                    // access may be missing even when the camera is allowed. The
                                    // photo dialog opens from its onGranted callback.
                                    requestCameraPermission();
                                }
                            }
                        }
                        else
                        {
                            AppUtils.showMessageDialog(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this,
                                    "", getResources().getString(R.string.camera_privacy),
                                    "", "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.dialog_cancel:
                                                    AppUtils.dismissDialog();
                                                    break;
                                                case R.id.dialog_confirm:
                                                    openAppSettings();// 打开app设置界面
                                                    AppUtils.dismissDialog();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                });
                holder.setOnClickListener(R.id.image_delete, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Removes the item at the adapter position and reloads the whole adapter,
                        // so later photos shift left and positions stay in step with imageItems.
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

    //初始化
    private void ensureDefaultImageItem()
    {
        // 沒有圖資料 → 建立初始加號圖格
        if (imageItems == null)
        {
            // Runs before setupImageAdapter in onCreate so the adapter never receives a null list.
            // An existing list is left untouched.
            imageItems = new ArrayList<>();
            PhotoItem2 addItem = new PhotoItem2();
            // The name "-1" marks the tile as not a local photo, so the submit loop never tries to
            // encode it.
            addItem.setName("-1");
            addItem.setPath("");
            addItem.setThumbnailPath("");
            imageItems.add(addItem);
        }
    }

    private void initImageManager()
    {
        // The album list is read here, after permissions are granted, because the album button in
        // the photo dialog checks it.
        imageHelper = ImageManager.getInstance(this);
        selectedPhotos = imageHelper.getAlbumList(false);
    }

    /**
     * Finds the views and applies the price input rules for the user type. It may finish the
     * activity when no user info is stored, and onCreate checks for that right after calling it.
     */
    private void bindViews(){
        //最外层第一层
        contentLayout = findViewById(R.id.content_layout);
        imageRecycler = findViewById(R.id.image_recycler);
        // Horizontal layout, so the photos scroll sideways in one row.
        imageRecycler.setLayoutManager(new LinearLayoutManager(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, LinearLayoutManager.HORIZONTAL, false));
        //点击空白处隐藏键盘
        setUpUI(contentLayout);
        //判断用户标签，初始化数据
        goodsNameView = (TextView) findViewById(R.id.text_goods_name_view);
        durationView = (TextView) findViewById(R.id.text_duration_view);
        // The duration is fixed text showing 30 days, and bindGoodsDetail writes the same text
        // again later.
        durationView.setText(getResources().getString(R.string.refresh_goods_duration) + "30" + getResources().getString(R.string.refresh_goods_day));
        goodsNameView.setText(goodsName);
        //描述
        descEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.edit_desc);
        //库存
        stockEdit = (EditText) findViewById(R.id.edit_quantity);
        //售价
        priceEdit = (EditText) findViewById(R.id.edit_price);
        priceHintView = (TextView) findViewById(R.id.text_price_hint_view);
        categoryTipView = (TextView) findViewById(R.id.text_category_tip_view);
        priceLayout = findViewById(R.id.ll_input_rol_coins);
        UserInfor userInfor = ShopApplication.loadUserInfor();
        // Without a stored user the user type is unknown, so the screen closes instead of guessing
        // the price rules.
        if (userInfor == null)
        {
            finish();
            return;
        }
        userType = userInfor.getTiUserType();
        // Type 1 and any unknown type take whole numbers only and don't see the currency field.
        // Types 2 to 4 may type decimals and see the currency field. The signed flag lets "-" and
        // "+" be typed, and the price watcher strips them.
        switch (userType)
        {
            case 1:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceLayout.setVisibility(View.GONE);
                priceHintView.setText(getResources().getString(R.string.refresh_goods_personal));
                break;
            case 2:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceLayout.setVisibility(View.VISIBLE);
                priceHintView.setText(getResources().getString(R.string.refresh_goods_small_merchant));
                break;
            case 3:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceLayout.setVisibility(View.VISIBLE);
                priceHintView.setText(getResources().getString(R.string.refresh_goods_medium_merchant));
                break;
            case 4:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceLayout.setVisibility(View.VISIBLE);
                priceHintView.setText(getResources().getString(R.string.refresh_goods_large_merchant));
                break;
            default:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceLayout.setVisibility(View.GONE);
                priceHintView.setText(getResources().getString(R.string.refresh_goods_personal));
                break;
        }
        //轮回币
        currencyPriceEdit = (EditText) findViewById(R.id.edit_rol_coins);
        //物品描述的字数统计
        descCountView = (TextView) findViewById(R.id.text_desc_count_view);
        //商品名称
        goodsNameEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.edit_goods_name);
        //期限
        durationView = (TextView) findViewById(R.id.text_duration_view);
        //排名设置
        rankView = (TextView) findViewById(R.id.text_rank_view);
        //排名描述
        rankDescView = (TextView) findViewById(R.id.edit_rank_desc);
        //提交确认
        submitButton = (Button) findViewById(R.id.update_button);
    }

    //绑定数据
    private void bindGoodsDetail()
    {
        // Fills the form from goodsDetail, which showManagerGoodsDetail stores before calling
        // this.
        if (goodsDetail == null)
        {
            return;
        }
        //礼包名字
        goodsNameEdit.setText(goodsDetail.getNcGoodsName());
        //根据汇率计算人民币
        switch (userType)
        {
            // Types 2 to 4 see two decimals and the matching currency amount. If the rate has not
            // arrived yet, convertPriceToCurrency clears the currency field, and showGoodsFlag
            // fills it later.
            case 2:
            case 3:
            case 4:
                priceEdit.setText(priceFormat.format(goodsDetail.getDcPrice()));
                convertPriceToCurrency();
                break;
            default:
                // Other types see the price cut to a whole number, so 25.8 is shown as 25.
                priceEdit.setText((int) goodsDetail.getDcPrice()  + "");
                break;
        }

        //库存是goodsDetail.getiRemainNums()
        stockEdit.setText(goodsDetail.getiRemainNums() + "");
        //描述
        descEdit.setText(goodsDetail.getNcGoodsDesc());
        //描述字数
        descCountView.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
        durationView.setText(getResources().getString(R.string.refresh_goods_duration) + "30" + getResources().getString(R.string.refresh_goods_day));
        // Rank modes 2 and 3 show the stored rank text under their own label. Any other value
        // shows the no-rank label and hides the text field.
        switch (goodsDetail.getiRankSet())
        {
            case 2:
                rankDescView.setText(goodsDetail.getNcRankSetDesc());
                rankDescView.setVisibility(View.VISIBLE);
                rankView.setText(getResources().getString(R.string.goods_detail_option_rank_provide));
                break;
            case 3:
                rankDescView.setText(goodsDetail.getNcRankSetDesc());
                rankDescView.setVisibility(View.VISIBLE);
                rankView.setText(getResources().getString(R.string.goods_detail_option_rank_agreement));
                break;
            default:
                rankView.setText(getResources().getString(R.string.goods_detail_option_rank_none));
                rankDescView.setVisibility(View.GONE);
                break;
        }
        // The list normally exists already from onCreate, so this builds the add tile only when it
        // does not.
        if (imageItems == null)
        {
            imageItems = new ArrayList<>();
            PhotoItem2 addItem = new PhotoItem2();
            addItem.setName("-1");
            addItem.setPath("");
            addItem.setThumbnailPath("");
            imageItems.add(addItem);
        }

        // Each listing image is appended after the add tile as a network item named "-1". That
        // name makes the adapter load it through the presenter without a delete badge and keeps
        // submit from sending it again.
        if(goodsDetail.getImgurl()!=null&&goodsDetail.getImgurl().size()>0){
            imageUrls = goodsDetail.getImgurl();
            for (int i=0;i<imageUrls.size();i++) {
                PhotoItem2 imageItem = new PhotoItem2();
                imageItem.setName("-1");
                imageItem.setPath(imageUrls.get(i));
                imageItem.setThumbnailPath("");
                imageItems.add(imageItem);
            }
        }
        if((imageUrls==null||imageUrls.size()==0)&&goodsDetail.getImgurl()!=null&&goodsDetail.getImgurl().size()>0){
            imageUrls = goodsDetail.getImgurl();
            for (int i=0;i<imageUrls.size();i++) {
                PhotoItem2 imageItem = new PhotoItem2();
                imageItem.setName("-1");
                imageItem.setPath(imageUrls.get(i));
                imageItem.setThumbnailPath("");
                imageItems.add(imageItem);
            }
        }
        //没有大图时使用小图
        if((imageUrls==null||imageUrls.size()==0)&&goodsDetail.getSmallimgurl()!=null&&goodsDetail.getSmallimgurl().size()>0){
            // Small image URLs are used only when no large ones were added above.
            imageUrls = goodsDetail.getSmallimgurl();
            for (int i=0;i<imageUrls.size();i++) {
                PhotoItem2 imageItem = new PhotoItem2();
                imageItem.setName("-1");
                imageItem.setPath(imageUrls.get(i));
                imageItem.setThumbnailPath("");
                imageItems.add(imageItem);
            }
        }
        // Reloads the adapter with the list, which now holds the add tile followed by the
        // listing's images.
        imageAdapter.clear();
        imageAdapter.setData(imageItems);
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Wires the submit and back clicks and the three text watchers. Text that bindGoodsDetail
     * later writes also passes through these watchers, but they convert only for a focused field.
     */
    private void bindTextWatchers(){
        submitButton.setOnClickListener(this);
        // Its clicks reach the notice_frame case in onClick, which closes the screen.
        noticeFrame.setOnClickListener(this);
        priceEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Type 1 enters whole numbers only, so the decimal rules below apply to the other
                // types.
                if (userType != 1)
                {
                    if (s.toString().contains("."))
                    {
                        int pointPos = s.toString().indexOf(".");
                        // Keeps at most two digits after the point. For "12.345" the point is at
                        // index 2 and 6 - 1 - 2 = 3 digits follow, so the text is cut to "12.34"
                        // and the cursor moves to its end.
                        if (s.length() - 1 - pointPos > 2)
                        {
                            s = s.toString().subSequence(0, pointPos + 2 + 1);
                            priceEdit.setText(s);
                            priceEdit.setSelection(s.length());
                        }
                    }

                    // A lone "." becomes "0." with the cursor placed after the point.
                    if (".".equals(s.toString().trim().substring(0)))
                    {
                        s = "0" + s;
                        priceEdit.setText(s);
                        priceEdit.setSelection(2);
                    }

                    // A leading zero may be followed only by a point, so "05" is cut back to "0"
                    // while "0.5" is kept.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !".".equals(s.toString().substring(1, 2)))
                    {
                        //第一个字符如果为零
                        s = s.subSequence(0, 1);
                        priceEdit.setText(s);
                        priceEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Removes one kind of sign at a time. setText runs this watcher again with the
                // cleaned text, which is why the method returns right after it. For "-12" that
                // second run sees "12" and then converts.
                String priceStr = priceEdit.getText().toString().trim();
                if (priceStr != null && !"".equals(priceStr))
                {
                    if (priceStr.contains("-")) {
                        priceStr = priceStr.replace("-", "");
                        priceEdit.setText(priceStr);
                        return;
                    } else if (priceStr.contains("+")) {
                        priceStr = priceStr.replace("+", "");
                        priceEdit.setText(priceStr);
                        return;
                    }
                }
                // Only edits made while the price field has focus are converted. When
                // convertCurrencyToPrice writes this field, the currency field has focus, so the
                // two watchers don't keep updating each other.
                if (priceEdit.hasFocus() )
                {
                    convertPriceToCurrency();
                }
            }
        });

        descEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The counter shows the current length out of 3000 after every change, including
                // text set by bindGoodsDetail.
                int count = descEdit.getText().toString().length();
                descCountView.setText(count + "/3000");
            }
        });

        currencyPriceEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Strips signs the same way as the price field, with the same return after
                // setText.
                String currencyStr = currencyPriceEdit.getText().toString().trim();
                if (currencyStr != null && !"".equals(currencyStr))
                {
                    if (currencyStr.contains("-")) {
                        currencyStr = currencyStr.replace("-", "");
                        currencyPriceEdit.setText(currencyStr);
                        return;
                    } else if (currencyStr.contains("+")) {
                        currencyStr = currencyStr.replace("+", "");
                        currencyPriceEdit.setText(currencyStr);
                        return;
                    }
                }
                // Converts only while the currency field has focus, the mirror of the focus check
                // in the price watcher.
                if (currencyPriceEdit.hasFocus() )
                {
                    convertCurrencyToPrice();
                }
            }
        });

    }
    //挑选照片，相机权限
    private void requestCameraPermission()
    {
        // These permissions share request code 1 through checkAndRequestPermissions. The outcome
        // arrives through this listener: onGranted means all were granted, onDeniedForever means denied
        // with no more prompts, and onDenied means denied but the system can still ask.
        requestPermissionsWithCallback(new String[]{Manifest.permission.CAMERA,//请求相机权限
                Manifest.permission.READ_EXTERNAL_STORAGE,//请求存储卡权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new SelectionListener()
        {
            @Override
            public void onGranted()
            {
                // Loads the album list first, because the dialog's album button checks it.
                initImageManager();
                showPhotoSourceDialog(contentLayout);
            }
            @Override
            public void onDeniedForever(List<String> denied)
            {
                String showText = "";
                // The message depends only on the first denied permission. When that one is the
                // write permission, the message stays empty.
                if (denied.get(0).equals(Manifest.permission.CAMERA)) {
                    showText = getResources().getString(R.string.camera_permission_open_notice);
                } else if (denied.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showText = getResources().getString(R.string.camera_storage_permission_open_notice);
                }
                new android.support.v7.app.AlertDialog.Builder(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this)//创建提示信息框
                        .setMessage(showText)//提示内容
                        .setPositiveButton(getResources().getString(R.string.dlg_button_enter), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The confirm button opens the app settings page, while cancel and
                                // backing out do nothing more.
                                openAppSettings();// 打开app设置界面
                            }
                        })//添加确定点击事件
                        .setNegativeButton(getResources().getString(R.string.dlg_button_cancel), new DialogInterface.OnClickListener()//添加取消点击事件
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setOnCancelListener(new OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                            }
                        }).show();
            }
            @Override
            public void onDenied(List<String> deniedRace) {
                // Shows the same dialog as the denied-forever case, and its button also leads to
                // the settings page.
                String showText = "";
                if (deniedRace.get(0).equals(Manifest.permission.CAMERA)) {
                    showText = getResources().getString(R.string.camera_permission_open_notice);
                } else if (deniedRace.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showText = getResources().getString(R.string.camera_storage_permission_open_notice);
                }
                new android.support.v7.app.AlertDialog.Builder(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this)//创建提示信息框
                        .setMessage(showText)//提示内容
                        .setPositiveButton(getResources().getString(R.string.dlg_button_enter), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                openAppSettings();// 打开app设置界面
                            }
                        })//添加确定点击事件
                        .setNegativeButton(getResources().getString(R.string.dlg_button_cancel), new DialogInterface.OnClickListener()//添加取消点击事件
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setOnCancelListener(new OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                            }
                        }).show();
            }
        });
    }
    //根据用户类型设置价格范围提示
    private void updatePriceHint()
    {
        // The hint is the notice text followed by "min-max". For type 1 with no server bounds,
        // that ends in "20-200000".
        String priceNoticeContent = getResources().getString(R.string.refresh_goods_price_notice);
        // The built-in limits apply only when the server gave none. A later server reply replaces
        // them, because showMaxPrice sets both before calling this.
        if (minPrice == null || "".equals(minPrice))
        {
            switch (userType)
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
        if (maxPrice == null || "".equals(maxPrice))
        {
            switch (userType)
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
        // The bounds held at this point are also the ones submit checks the price against.
        priceNoticeContent += minPrice + "-" + maxPrice;
        priceEdit.setHint(priceNoticeContent);
    }

    private TextView categoryTipView;

    private void updateTipByCategory()
    {
        // Category numbers 2, 11, 6, 7 and 8 each pick a subtitle and a tip, and any other number
        // leaves both unchanged. goodsCategories has to be numeric, because each branch parses it
        // with Integer.parseInt.
        if (Integer.parseInt(goodsCategories) == 2)
        {
            showSubtitle(getResources().getString(R.string.refresh_goods_desc_large));
            categoryTipView.setText(getResources().getString(R.string.refresh_goods_desc_tip_large));
        } else if (Integer.parseInt(goodsCategories) == 11)
        {
            showSubtitle(getResources().getString(R.string.refresh_goods_desc_medium));
            categoryTipView.setText(getResources().getString(R.string.refresh_goods_desc_tip_medium));
        } else if (Integer.parseInt(goodsCategories) == 6)
        {
            showSubtitle(getResources().getString(R.string.refresh_goods_desc_small));
            categoryTipView.setText(getResources().getString(R.string.refresh_goods_desc_tip_small));
        } else if (Integer.parseInt(goodsCategories) == 7)
        {
            showSubtitle(getResources().getString(R.string.refresh_goods_desc_hongbao));
            categoryTipView.setText(getResources().getString(R.string.refresh_goods_desc_tip_hongbao));
        } else if (Integer.parseInt(goodsCategories) == 8)
        {
            showSubtitle(getResources().getString(R.string.refresh_goods_desc_large_other_tip));
            categoryTipView.setText(getResources().getString(R.string.refresh_goods_desc_tip_large_other_tip));
        }
    }

    //图片文件压缩后转Base64
    private String encodePhotoToBase64(String filePath)
    {
        // Any failure gives "". compressPhotoFile returns null on error, using that null then
        // throws inside this try, and the catch turns it into the empty string that the submit
        // loop checks for.
        try
        {
            // 压缩图片
            File newFile = compressPhotoFile(filePath);
            // The compressed file is decoded again and re-encoded by bitmapToBase64 as a
            // quality-40 JPEG.
            String base64Str = bitmapToBase64(BitmapFactory.decodeFile(newFile.getAbsolutePath()));
            if (base64Str == null || "".equals(base64Str))
            {
                return "";
            } else
            {
                return base64Str;
            }
        } catch (Exception e)
        {
            return "";
        }
    }

    private void onPermissionGranted()
    {
        // Passes the result to the stored callback. With no callback set, the result is dropped.
        if (permissionCallback != null)
        {
            permissionCallback.onGranted();
        }
    }
    //再次请求
    private void onPermissionRationaleNeeded(List<String> deniedPermissions)
    {
        // Runs when permissions were denied but the system can still ask, and routes to onDenied.
        if (permissionCallback != null)
        {
            permissionCallback.onDenied(deniedPermissions);
        }
    }
    //拒绝
    private void onPermissionDenied(List<String> deniedPermissions)
    {
        // Runs when a denied permission can no longer be prompted for, and routes to
        // onDeniedForever.
        if (permissionCallback != null)
        {
            permissionCallback.onDeniedForever(deniedPermissions);
        }
    }

    /**
     * Decodes the full image, shrinks it with ImageUtils and saves it as a JPEG file. Any
     * exception returns null.
     */
    private File compressPhotoFile(String filePath)
    {
        try
        {
            Bitmap bitmapFull = BitmapFactory.decodeFile(filePath);
            Bitmap b = ImageUtils.compressBitmap(bitmapFull, this, true);
            return ImageUtils.saveBitmapToFile(b, Bitmap.CompressFormat.JPEG);
        } catch (Exception e)
        {
            return null;
        }
    }

    private void createPhotoFile()
    {
        File dir = new File(photoDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        // Naming the file after the current time in milliseconds gives each capture a new file.
        photoFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
        // If the file can't be created, a notice is shown but photoFile still holds the path.
        // onActivityResult adds the photo only when the file exists.
        photoFile.delete();
        if (!photoFile.exists())
        {
            try
            {
                photoFile.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
                showTimedDialog(getResources().getString(R.string.save_photo_file_storage_number_error), 2000, false);

            }
        }
    }

    //读取图片Exif旋转角度
    private static int readExifRotation(String filePath)
    {
        // Any orientation other than the three rotations, including flips or a missing tag, gives
        // 0, and so does a read error.
        int degree = 0;
        try
        {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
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
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }
    //按角度旋转图片
    private static Bitmap rotateBitmap(int degree, Bitmap bm)
    {
        // Returns a bitmap of the whole image turned by the given degree. For 90 or 270 the width
        // and height swap, and filtering smooths the turned pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        AppLog.logError("angle2=" + degree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }


    //自定以弹窗  选择照片
    private void showPhotoSourceDialog(View v)
    {
        // A dialog must not be shown on a finishing activity, so this is checked both before
        // building the dialog and before showing it.
        if (isFinishing())
        {
            return;
        }

        View layoutView = LayoutInflater.from(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this).inflate(R.layout.dialog_photo, null);
        TextView m_button_camera = (TextView) layoutView.findViewById(R.id.button_photo);
        TextView m_button_photo_library = (TextView) layoutView.findViewById(R.id.button_photo_library);
        Button m_button_cancel = (Button) layoutView.findViewById(R.id.button_cancel);
        // The dialog has no title and closes on back or on a touch outside it.
        final Dialog dlg = new Dialog(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, R.style.Dialog);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Dialog默认的头
        dlg.setContentView(layoutView);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);

        if (!isFinishing())
        {
            dlg.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            lp.dimAmount = 0.8F;
            // The width is five sixths of the screen, so a 1080-pixel-wide screen gets 1080 - 180
            // = 900 pixels. The dialog sits at the bottom with the background dimmed.
            lp.width = (width - width / 6);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dlg.getWindow().setAttributes(lp);


            //相册
            m_button_photo_library.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (AppUtils.isFastClick())
                    {
                        return;
                    }
                    if (selectedPhotos != null && selectedPhotos.size() >= 1)
                    {
                        //挑选照片数量
                        Intent intent = new Intent(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, PickPhotoActivity.class);
                        // The add tile counts as one of the five slots. With the tile and two
                        // photos, imageItems holds 3, so the picker allows 5 - 3 = 2 more. Its
                        // result comes back to onActivityResult under request code 200.
                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 5 - imageItems.size());
                        startActivityForResult(intent, 200);
                        if (!isFinishing())
                        {
                            if (dlg != null)
                            {
                                dlg.dismiss();
                            }
                        }
                    } else
                    {
                        Toast.makeText(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, getResources().getString(R.string.no_photo_found), Toast.LENGTH_LONG).show();
                    }
                }
            });

            //拍照
            m_button_camera.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (AppUtils.isFastClick())
                    {
                        return;
                    }
                    // The dialog closes before the camera checks, so every outcome below replaces
                    // it.
                    if (!isFinishing()) {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                    }
                    if (isCameraAvailable()) {
                        // The capture file is created on external storage, so that storage must be
                        // mounted, otherwise a notice is shown.
                        String state = Environment.getExternalStorageState();
                        //判断外部存储是否可用
                        if (state.equals(Environment.MEDIA_MOUNTED)) {

                        try {
                            createPhotoFile();//创建文件
                            Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera app writes through a content URI from this app's
                            // FileProvider, whose authority is the package name plus ".provider".
                            Uri uriForFile = FileProvider.getUriForFile(
                                    GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this,
                                    getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                            //授权
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            // No activity handles the capture intent, so a notice is shown and
                            // nothing starts.
                            if (resInfoList.size() == 0) {
                                showTimedDialog(getResources().getString(R.string.cannot_use_phone_camera_app),2000,false);
                                return;
                            }
                            // Each app that can handle the intent gets write access to the URI,
                            // since any of them may be the one that opens.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            }

                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);

                            // The picture is written to photoFile, and onActivityResult adds it
                            // under photoRequestCode.
                            startActivityForResult(cameraIntent, photoRequestCode);
                        } catch (ActivityNotFoundException e) {
                            showTimedDialog(getResources().getString(R.string.cannot_use_phone_camera_app),2000,false);
                            e.printStackTrace();
                        }
                    } else {
                        showTimedDialog(getResources().getString(R.string.sdcard_disable),2000,false);
                    }
                }
                    else
                    {
                        showErrorDialog(getResources().getString(R.string.camera_permission_open_notice));
                    }
            }
            });
            // 取消
            m_button_cancel.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel only closes the dialog.
                    if (!isFinishing())
                    {
                        if (dlg != null)
                        {
                            dlg.dismiss();
                        }
                    }
                }
            });
        }
    }
    //价格上下限接口返回
    @Override
    public void showMaxPrice(String response, boolean isSuccess)
    {
        // A reply with status true and a non-empty data array sets both bounds from its first
        // entry. On any other reply or a parse error, the bounds keep their earlier values.
        // updatePriceHint then fills defaults for any bound still missing and refreshes the hint.
        if (isSuccess)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("status"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0)
                    {
                        jsonObject = jsonArray.getJSONObject(0);
                        maxPrice = jsonObject.getString("maxcurrency");
                        minPrice = jsonObject.getString("mincurrency");
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        updatePriceHint();
    }
    //接口返回我的礼包详情
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail)
    {
        // A null detail is ignored and leaves the form as it was.
        if (goodsDetail != null)
        {
            this.goodsDetail = goodsDetail;
            bindGoodsDetail();
        }
    }

    @Override
    public void showGoodsFlag(String switchContent, boolean isSuccess)
    {
        // Keeps the rate entry whose currency type number equals the user's type, and when several
        // match, the last one wins. After storing it, the field not being edited is recomputed: if
        // the currency field has focus the price is derived, otherwise the currency is derived
        // from the price.
        if (isSuccess)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(switchContent);
                if (jsonObject.getBoolean("status"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        PriceRate priceRate = new PriceRate(jsonArray.getJSONObject(i));
                        if (userType == Integer.parseInt(priceRate.getTiCurrencyType()))
                        {
                            this.priceRate = priceRate;
                            if (currencyPriceEdit.hasFocus())
                            {
                                convertCurrencyToPrice();
                            } else
                            {
                                convertPriceToCurrency();
                            }
                        }
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else
        {
            // On failure the presenter's text itself is shown as the message.
            showTimedDialog(switchContent, 3000, true);
        }
    }
    //轮回币换算售价
    protected void convertCurrencyToPrice()
    {
        // The price is the currency amount times the rate, cut down to whole cents. If
        // MathUtils.round gives a value above the exact product, one cent is taken off. For 7
        // units at a rate of 1.7639 the product is 12.3473, and if that rounds to 12.35 the price
        // becomes 12.34. Empty currency text or a missing rate clears the price.
        if (userType != 1)
        {
            String currencyStr = currencyPriceEdit.getText().toString().trim();
            if (currencyStr != null && !"".equals(currencyStr) && priceRate != null)
            {
                double checkPrice = MathUtils.multiply(Double.valueOf(currencyStr), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                double checkPrice2 = MathUtils.round(checkPrice, 2);
                if (checkPrice2 > checkPrice) {
                    checkPrice = MathUtils.subtract(checkPrice2, 0.01);
                } else {
                    checkPrice = checkPrice2;
                }
                // priceFormat uses US symbols, so the text always has a "." separator and two
                // decimals, which the price watcher and Double.valueOf expect.
                priceEdit.setText(priceFormat.format(checkPrice));
            } else
            {
                priceEdit.setText("");
            }
        }
    }

    /**
     * The currency amount is the price divided by the rate, rounded up to a whole unit. A price of
     * 100 at rate 3 gives 33.33, which is cast to 33 and, being below 33.33, shown as 34, while 99
     * at rate 3 gives exactly 33. An empty price or a missing rate clears the field, and type 1
     * never converts.
     */
    protected void convertPriceToCurrency()
    {
        if (userType != 1)
        {
            String priceStr = priceEdit.getText().toString().trim();
            if (priceStr != null && !"".equals(priceStr) && priceRate != null)
            {
                double checkPrice = MathUtils.divide(Double.valueOf(priceStr), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                int checkPriceInter = (int) checkPrice;
                if (checkPriceInter < checkPrice) {
                    checkPriceInter = checkPriceInter + 1;
                }
                currencyPriceEdit.setText(checkPriceInter + "");
            } else
            {
                currencyPriceEdit.setText("");
            }
        }
    }
    //检查权限，缺少的则请求
    public void checkAndRequestPermissions(@NonNull String[] permissions) {
        // Collects only the permissions not yet granted and asks for those with request code 1. If
        // none are missing, onGranted runs at once without a system prompt. Otherwise the outcome
        // comes back through onRequestPermissionsResult.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            onPermissionGranted();
        } else {
            // Runtime requests exist only from API 23, so below that nothing is requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
            }
        }
    }

    /**
     * The callback must be stored before the check, because the check may call onGranted right
     * away.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener permissionCallback) {
        setPermissionCallback(permissionCallback);
        checkAndRequestPermissions(permissions);
    }

    public void setPermissionCallback( SelectionListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }


    @Override
    //拍照或相册选择后添加图片
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == photoRequestCode)
        {
            if (resultCode == RESULT_OK)
            {
                PhotoItem2 imageItem;
                // The photo is added only when the capture file exists. Its name is the list size
                // before adding, so it is never "-1" and the submit loop encodes it.
                if (photoFile != null && photoFile.exists())
                {
                    imageItem = new PhotoItem2();
                    imageItem.setName(imageItems.size() + "");
                    imageItem.setPath(photoFile.getAbsolutePath());
                    imageItem.setThumbnailPath(photoFile.getAbsolutePath());
                    imageItems.add(imageItem);
                    imageAdapter.clear();
                    imageAdapter.setData(imageItems);
                }
            }
        }
        AppLog.logError("\u76f8\u518c");
        //PickPhotoActivity返回的相册图片
        if (requestCode == 200 && resultCode == RESULT_OK && intent != null)
        {
            // Selected album items are appended in one step after the current items, and the
            // adapter is reloaded.
            List<PhotoItem2> imageList = (List<PhotoItem2>) intent.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (imageList != null && imageList.size() > 0)
            {
                imageItems.addAll(imageList);
                imageAdapter.clear();
                imageAdapter.setData(imageItems);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The submit checks run in a fixed order, and the first failure stops with a timed
            // notice: name, price present and within bounds, quantity a positive int, loaded
            // detail present, every local photo encodable, description present. Only when all pass
            // is editGoods called.
            case R.id.update_button:
                if (AppUtils.isFastClick())
                {
                    return;
                }
                if (!checkNetworkAvailable())
                {
                    return;
                }
                goodsNameInput = goodsNameEdit.getText().toString().trim();
                if (goodsNameInput == null || "".equals(goodsNameInput))
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_no_name), 2000, false);
                    return;
                }
                // Called before the range check so minPrice and maxPrice are never null or empty
                // when parsed below, even if the price-range reply never arrived.
                updatePriceHint();
                formattedPrice = priceEdit.getText().toString().trim();
                // The price is compared as a double. With bounds 20 and 200000, "19.99" fails the
                // low check and "200000" passes.
                if (formattedPrice == null || "".equals(formattedPrice))
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_no_money), 2000, false);
                    return;
                } else if (Double.valueOf(formattedPrice) < Double.valueOf(minPrice))
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_money_small) + minPrice, 2000, false);
                    return;

                } else if (Double.valueOf(formattedPrice) > Double.valueOf(maxPrice))
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_money_big) + maxPrice, 2000, false);
                    return;
                }
                switch (userType)
                {
                    case 2:
                    case 3:
                    case 4:
                        // Types 2 to 4 send two-decimal text, so "12.5" becomes "12.50". Other
                        // types send the text as typed.
                        formattedPrice = priceFormat.format(Double.valueOf(formattedPrice));
                        break;
                }

                // All four price values sent to editGoods share the normalized price.
                settlementPrice = formattedPrice;
                displayPrice = formattedPrice;
                sellPrice = formattedPrice;
                originalPrice = formattedPrice;
                //礼包总数
                String quantityStr = stockEdit.getText().toString().trim();
                if (quantityStr == null || "".equals(quantityStr))
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_no_quantity), 2000, false);
                    return;
                }
                // Values too large for an int count as zero, so they are caught below with zero
                // and negatives.
                try
                {
                    quantity = Integer.parseInt(quantityStr);
                } catch (NumberFormatException e)
                {
                    quantity = 0;
                }
                if (quantity <= 0)
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_wrong_quantity), 2000, false);
                    return;
                }
                // Without the loaded detail there is no sale quantity to send, so submit stops
                // without a notice.
                if (goodsDetail == null)
                {
                    return;
                }
                saleQuantity = goodsDetail.getmSaleQuantity();
                cardInfos = "";
                delCardId = "";
                payPwd = "";
                // Only items after the add tile whose name isn't "-1" are encoded, so images
                // already on the server are not sent again. imagePaths stays empty when the list
                // holds only the add tile or only network images.
                imagePaths = "";
                //从集合里进行取值
                if (imageItems.size() > 1)
                {
                    for (int i = 1; i < imageItems.size(); i++)
                    {
                        PhotoItem2 imageItem = imageItems.get(i);
                        if (!"-1".equals(imageItem.getName()))
                        {
                            // One photo that fails to encode cancels the whole submit with a
                            // notice.
                            String base64 = encodePhotoToBase64(imageItem.getPath());
                            if ("".equals(base64))
                            {
                                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
                                return;
                            }
                            imagePaths += "," + base64;
                        }
                    }
                    // This drops the leading comma. For example, ",A,B" becomes "A,B".
                    if (imagePaths.length() > 1)
                    {
                        imagePaths = imagePaths.substring(1, imagePaths.length());
                    } else
                    {
                        imagePaths = "";
                    }
                }
                //描述
                goodsDesc = descEdit.getText().toString().trim();
                if (goodsDesc == null || "".equals(goodsDesc))
                {
                    showTimedDialog(getResources().getString(R.string.refresh_goods_no_desc), 2000, false);
                    return;
                }
                // The result arrives in showEditGoodsResult.
                submitPresenter.editGoods(goodsNo, goodsNameInput, goodsDesc, saleQuantity, quantity, sellPrice, formattedPrice, originalPrice, displayPrice, settlementPrice, cardInfos, delCardId, payPwd, imagePaths);
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick())
                {
                    return;
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the base class redirects to the splash screen, setup stops here.
        if (redirectToSplash(savedInstanceState))
        {
            return;
        }
        // The screen's layout is inflated into the base class's rootView.
        LayoutInflater.from(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this).inflate(R.layout.activity_goods_manager_refresh_goods_detail, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.mipmap.ic_back);
        // Fixed US symbols keep "." as the decimal separator on any device locale, so formatted
        // prices parse back with Double.valueOf.
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        //接口的上级带入的数据
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCategories = getIntent().getStringExtra("KEY_GOODS_CATES");
        // Name, number and category are all required, and a missing one closes the screen before
        // any view is bound.
        if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo))
        {
            finish();
            return;
        }

        if (goodsCategories == null || "".equals(goodsCategories))
        {
            finish();
            return;
        }


        // The default list must exist before setupImageAdapter hands it to the adapter.
        ensureDefaultImageItem();
        bindViews();
        // bindViews finishes the activity when no user info is stored, so the rest of the setup is
        // skipped.
        if (isFinishing())
        {
            return;
        }
        updateTipByCategory();
        // The presenters are created after the adapter. The adapter uses submitPresenter only for
        // network items, which appear once the detail requested below arrives.
        setupImageAdapter();
        priceRangePresenter = new CreateGoodsPresenter(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, this);
        ratePresenter = new RateChargePresenter(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, this);
        submitPresenter = new GoodsPresenter(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, this);
        if (checkNetworkAvailable())
        {
            // The rate and bounds are not requested here. onResume, which runs after onCreate,
            // requests them.
            submitPresenter.loadGoodsInfo(goodsNo,title);
        }

        // The watchers are attached last, after the views they watch have been found.
        bindTextWatchers();




    }

    @Override
    protected void onDestroy()
    {
        // Clears the album list when the screen is torn down.
        if (selectedPhotos != null)
        {
            selectedPhotos.clear();
        }
        super.onDestroy();
    }
    /**
     * 权限请求后的回调，如果权限被拒绝，请提示用户应该启动权限
     *
     * @param requestCode  请求代码
     * @param permissions  权限
     * @param grantResults 授与结果
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty result array triggers no callback at all.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                // grantResults matches permissions by index, so each denied result names its
                // permission at the same position.
                List<String> deniedPermissions = new ArrayList<>();//经1次请求未授与的権限
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[i];
                        // 未授权的权限名
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    //权限已经被授与
                    onPermissionGranted();
                } else {
                    // A single denied permission whose rationale can no longer be shown is enough
                    // to report the whole set as denied forever.
                    boolean cannotAskAgain = false;
                    for (String permission: deniedPermissions) {
                        // 返回false时系统不再弹出该权限的说明
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            cannotAskAgain = true;
                            break;
                        }
                    }
                    if (cannotAskAgain) {
                        onPermissionDenied(deniedPermissions);
                    } else {
                        onPermissionRationaleNeeded(deniedPermissions);
                    }
                }
            }
        }
    }

    //有网络时加载汇率与价格上下限
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including returns from the camera, the picker and the settings
        // page, so the rate and bounds are refreshed each time. The price fields are recomputed
        // when the rate arrives.
        if (checkNetworkAvailable())
        {
            ratePresenter.loadRate();
            priceRangePresenter.loadMaxPrice();
        }
    }
    //Bitmap 压缩为JPEG后转Base64字符串
    public String bitmapToBase64(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 40 JPEG. Base64.DEFAULT inserts line breaks into the output, and submit joins
        // these strings with commas.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    //点击非输入框区域时隐藏软键盘，view为最外层的父布局
    public void setUpUI(View view) {
        // 设置隐藏键盘布局
        if (!(view instanceof EditText)) {
            // Every view that isn't an EditText hides the keyboard on touch. Returning false lets
            // the touch continue to its normal handling.
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, view);
                    return false;
                }
            });
        }

        //如果是布局是viewgroup，就设置所有的子view的触摸事件
        if (view instanceof ViewGroup) {
            // Recurses into each child so nested views get the same listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }


    }
    /**
     * These callbacks, apart from showEditGoodsResult, have empty bodies, so those presenter
     * results are ignored on this screen.
     */
    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel goodsList)
    {

    }
    @Override
    public void showCancelBidResult(String goodsListInfo, boolean isSuccess)
    {
    }
    @Override
    public void showAdvertising(AdvertisingListModel advertisingList)
    {

    }
    @Override
    public void showTryBidResult(String note, boolean isSuccess)
    {

    }
    @Override
    public void onApiResult(String reaults, int apiCode, Object obj)
    {

    }
    @Override
    public void showCreateAssignGoodsResult(String goodsListInfo, boolean isSuccess)
    {

    }
    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel advertisingBuyGoodsList)
    {

    }
    @Override
    public void showPlaceAdBidResult(String goodsListInfo, boolean isSuccess)
    {

    }
    @Override
    public void showReleaseLimit(String response, boolean isSuccess)
    {

    }
    @Override
    public void showCheckReleaseResult(String goodsListInfo, boolean isSuccess)
    {

    }
    @Override
    public void showShelfStatusResult(int tiCmd, String info, boolean isSuccess)
    {

    }
    @Override
    public void showCreateGoodsResult(String flagInfo, boolean isSuccess)
    {
    }
    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel goodsUnitList)
    {

    }
    @Override
    public void showEditGoodsResult(String flagInfo, boolean isSuccess)
    {
        // Status true opens the success screen with the goods number and type 1, and this screen
        // stays open beneath it. Otherwise the server's info is shown when neither
        // handleSessionMessage nor handleLoginCode takes the error, and the login-expired dialog
        // opens when either one does.
        if (isSuccess) {
            try {
                JSONObject rspJson = new JSONObject(flagInfo);
                if (rspJson.getBoolean("status")) {
                    Intent intent = new Intent(GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO",goodsNo);
                    intent.putExtra("KEY_TYPE",1);
                    startActivity(intent);
                } else if (!handleSessionMessage(rspJson.getString("info")) && !handleLoginCode(getErrCode(rspJson))) {
                    showTimedDialog(rspJson.getString("info"), 3000, false);
                } else {
                    showLoginExpiredDialog(false);
                }
            } catch (JSONException e) {
                // A reply that isn't valid JSON or lacks the expected keys shows this fixed
                // message.
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
                e.printStackTrace();
            }
        } else {
            // When the request itself fails, the presenter's text is shown.
            showTimedDialog(flagInfo, 3000, false);
        }

    }

    @Override
    public void showDeleteGoodsResult(String flagInfo, boolean isSuccess)
    {

    }
    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel cpgDetail)
    {

    }
    @Override
    public void showReduceAdBidResult(String flagInfo, boolean isSuccess)
    {

    }
    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel goodsCpg)
    {

    }
}
