/*
 * Loads an existing game-leveling listing by its goods number, fills an edit form with its name,
 * price and description, and submits the edited values as a new release. onCreate checks the
 * intent extras, wires the views and three presenters, then requests the goods detail. The detail
 * callback binds the form and starts the release-limit query, while every onResume fetches the
 * currency rate and the allowed price range. The price field and the converted-coin field keep
 * each other in step through text watchers, and only the field that has focus drives the
 * conversion. onClick validates the limit, name, price range, quantity and description, then sends
 * everything, including fixed defaults set while binding, in one createGoods call.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏代练-商品编辑：修改后重新发布
 */

public class GoodsManagerActivity_ReReleaseSell_Game_GameLeveling extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView titleView;

    private ImeOptionShowMoreLineEditText goodsNameInput;
    private ImeOptionShowMoreLineEditText descriptionInput;
    private EditText priceInput;
    private EditText coinInput;
    private EditText discountInput;
    private EditText customUnitInput;
    private TextView descriptionCounter;
    private TextView discountHint;
    private CheckBox discountCheckBox;
    private RadioGroup unitGroup;
    private Button submitButton;
    private LinearLayout pricePanel;

    private CreateGoodsPresenter goodsRequest;
    private GoodsPresenter unitRequest;
    private RateChargePresenter rateRequest;

    private TextView priceTypeLabel;
    private LinearLayout discountLayout;
    private EditText quantityInput;
    /**
     * User type read from the stored user info: 1 or an unknown value means an integer-only price
     * with the coin panel hidden; 2, 3 and 4 mean a decimal price, a visible conversion panel and
     * a label for that type.
     */
    private int userType;

    /**
     * The rate entry whose currency type equals userType; it stays null until showGoodsFlag finds
     * a match, and while it is null both conversions clear the other field instead of computing.
     */
    private PriceRate priceRate;

    /**
     * Bounds kept as strings: they come from the server range response or from per-type defaults
     * filled in by refreshPriceHint, and onClick parses them with Double.valueOf.
     */
    private String minPrice;
    private String maxPrice;
    /**
     * Two-decimal pattern used to show and submit prices for user types 2 to 4, e.g. 12.5 becomes
     * "12.50".
     */
    private DecimalFormat priceFormat;

    //商品主信息
    private GoodsManagerGoodsDetail goodsDetail;
    private int gameId;                //游戏id
    private int serverId;              //区服id
    /**
     * sellFlag through unitExtra and the other fixed-value fields below are reset in
     * bindGoodsDetail and passed unchanged or refilled to createGoods on submit.
     */
    private String sellFlag;
    private int unitFlag;
    private int quantity;              //出售商品数量
    private String unitDesc;
    private String unitExtra;
    private String goodsCates;         //商品类型
    private String sellMode;
    private int unitStatus;
    private int deliverType;           //发货方式
    private int cardCatesId;           //卡密种类ID：
    private int cardPointsId;          //卡密ID：
    private String remark = "";
    /**
     * Filled from the release-limit response, or -1 when the server reports failure; before any
     * response limitCount is 0, which onClick treats as no releases allowed while the discount box
     * is unchecked.
     */
    private int releaseNums;           //已发布数量
    private int limitCount;            //允许最大发布数量
    private String submitGoodsName;    //商品名称
    private String submitGoodsDesc;    //商品描述
    private String priceText;          //出售价
    /**
     * priceCopy, finalPrice, priceAlt and priceAltTwo all receive the same validated price in
     * onClick.
     */
    private String priceCopy;
    private String finalPrice;
    private String priceAlt;
    private String priceAltTwo;
    /**
     * Parsed from the discount field only while the checkbox is checked; it is 0 otherwise.
     */
    private int discountAmount;
    private int useDefaultUnit;         //是否使用默认单位（0否；1：是）
    /**
     * 0 for id_radio_default, 2 for id_radio_wan, 3 for id_radio_ge, as set by the radio group
     * listener.
     */
    private int customUnitType;         //自定义单位的序号
    private String customUnitValue;     //自定义单位的值，在保存数据库的时候，用于保存自定义的值
    private String accountName;
    private String roleName;
    private String profession;
    private int rank;
    private int gender;
    private int isReally;
    private int isResetPwd;
    private int isBindSafeCard;
    private int isHavingAffidavit;
    private String goodsName;                //商品名称
    private String goodsNo;                //商品编号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops here and none of the extras, views or
        // requests below are touched.
        if (redirectToSplash(savedInstanceState)){
            return;
        }
        // The screen layout is inflated into rootView, which is supplied by BaseActivity.
        LayoutInflater.from(this).inflate(R.layout.activity_goodsmanager_rereleasesell_game_gamelevelling, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.goodsmanager_edit_title) );
        showNoticeImage(R.drawable.id_titlebar_question);

        // Created before any network callback can arrive, because bindGoodsDetail formats the
        // price with it.
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        Intent intent = getIntent();
        goodsName = intent.getStringExtra("KEY_GOODS_NAME");
        intent.getStringExtra("KEY_GOODS_TITLE");
        goodsNo = intent.getStringExtra("KEY_GOODS_NO");
        goodsCates = intent.getStringExtra("KEY_GOODS_CATES");
        // Goods name, number and category are all required: a missing or empty value closes the
        // screen before any view lookup or request.
        if (goodsName == null || "".equals(goodsName)){
            finish();
            return;
        }
        if (goodsNo == null || "".equals(goodsNo)){
            finish();
            return;
        }

        if (goodsCates == null || "".equals(goodsCates)){
            finish();
            return;
        }
        //初始化所有控件
        findViews();
        if (isFinishing()) {
            return;
        }

        // Each presenter gets this activity both as context and as its view callback, so every
        // response comes back through the show... methods below.
        goodsRequest = new CreateGoodsPresenter(this, this);
        unitRequest = new GoodsPresenter(this, this);
        rateRequest = new RateChargePresenter(this,this);

        // Listeners are attached only after initViews, since they reference the looked-up views;
        // noticeFrame comes from BaseActivity.
        setupListeners();

        // Only the goods detail is requested here; its callback continues the chain with the
        // release-limit query once game and server ids are known.
        if (checkNetworkAvailable()){
            unitRequest.loadGoodsInfo(goodsNo, title);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rate and price range are requested again on every resume; the results arrive in
        // showGoodsFlag and showMaxPrice.
        if (checkNetworkAvailable()){
            rateRequest.loadRate();
            goodsRequest.loadMaxPrice();
        }
    }

    private void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.id_root);
        // Touch-to-hide-keyboard listeners are attached to the whole tree under the root before
        // the other views are looked up.
        setUpUI(rootLayout);
        titleView = (TextView) findViewById(R.id.id_goods_name);
        titleView.setText(goodsName);
        descriptionInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.id_description_inputs);
        quantityInput = (EditText) findViewById(R.id.id_sell_count_input);
        priceInput = (EditText) findViewById(R.id.id_price_input_digit);
        discountInput = (EditText) findViewById(R.id.id_discount_input);
        // The discount field starts disabled and is enabled only while the discount checkbox is
        // checked.
        AppUtils.setEditTextEnabled(discountInput,false);
        discountHint = (TextView) findViewById(R.id.id_txt_tip_plat_discount);
        //默认：
        discountHint.setText(getResources().getString(R.string.txt_tip_discount) + "30"+ getResources().getString(R.string.txt_tip_discote_unit));
        discountCheckBox = (CheckBox) findViewById(R.id.id_chk_changdiscount);
        discountLayout = (LinearLayout) findViewById(R.id.id_discount_contaniner);
        priceTypeLabel = (TextView) findViewById(R.id.id_price_input_type_label);
        pricePanel = (LinearLayout) findViewById(R.id.id_set_price_panel);

        UserInfor infor = ShopApplication.loadUserInfor();
        // Without stored user info the screen is finished.
        if (infor == null){
            finish();
            return;
        }
        userType = infor.getTiUserType();
        // The price input type, panel visibility and label depend on the user type; only types 2
        // to 4 accept decimal and sign characters, and the signs are stripped later by the
        // watcher.
        switch (userType){
            case 1:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                pricePanel.setVisibility(View.GONE);
                priceTypeLabel.setText(getResources().getString(R.string.release_input_price_label_digit));
                break;
            case 2:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
                pricePanel.setVisibility(View.VISIBLE);
                priceTypeLabel.setText(getResources().getString(R.string.release_input_price_label));
                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
                pricePanel.setVisibility(View.VISIBLE);
                priceTypeLabel.setText(getResources().getString(R.string.release_input_price_label_yuanbao));
                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
                pricePanel.setVisibility(View.VISIBLE);
                priceTypeLabel.setText(getResources().getString(R.string.release_input_price_label_jinbi));
                break;
            default:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                pricePanel.setVisibility(View.GONE);
                priceTypeLabel.setText(getResources().getString(R.string.release_input_price_label_digit));
                break;
        }

        coinInput = (EditText) findViewById(R.id.id_coin_input_digit);
        descriptionCounter = (TextView) findViewById(R.id.id_input_words_count_value);
        goodsNameInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.id_goods_title_inputs);
        unitGroup = (RadioGroup) findViewById(R.id.id_radioGroup);
        customUnitInput = (EditText) findViewById(R.id.id_units_input);
        submitButton = (Button) findViewById(R.id.id_next_btn);
    }
    /*
    * 将商品数据绑定到界面上
    * */
    private void bindGoodsDetail(){
        // Nothing is bound until a detail has arrived.
        if (goodsDetail == null){
            return;
        }
        goodsNameInput.setText(goodsDetail.getNcGoodsName());
        // Decimal user types get a two-decimal price and an immediate coin conversion; if the rate
        // has not arrived yet, that conversion just clears the coin field.
        if (userType == 2 || userType == 3 || userType == 4) {
            priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));
            updateCoinFromPrice();
        }else {
            // Other types show the price truncated to an integer, e.g. 25.9 is shown as "25".
            priceInput.setText(""+(int)goodsDetail.getDcPrice());
        }
        descriptionInput.setText(goodsDetail.getNcGoodsDesc());
        // The counter shows the loaded description length against the 3000 limit, e.g. a
        // 120-character text shows "120/3000".
        descriptionCounter.setText(goodsDetail.getNcGoodsDesc().length()+ "/3000");
        discountHint.setText(getResources().getString(R.string.txt_tip_discount) + "30"+ getResources().getString(R.string.txt_tip_discote_unit));

        //商品主信息
        gameId    = goodsDetail.getiGameId();
        serverId = goodsDetail.getiServerId();
        sellFlag = "0";
        unitFlag = 0;
        quantity = 1;
        unitExtra = "";
        unitDesc = "";
        sellMode = "S";
        priceText = "0";
        priceCopy = "0";
        priceAlt = "0";
        priceAltTwo = "0";
        unitStatus = 1;
        discountAmount = 0;
        useDefaultUnit = 1;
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

        //发货方式
        deliverType = goodsDetail.getTiDeliverType();
        // The release-limit query needs gameId and serverId, so it can only run after the detail
        // is bound; its answer lands in showReleaseLimit.
        if (checkNetworkAvailable()){
            goodsRequest.checkReleaseLimit(gameId,serverId,goodsCates);
        }

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel result) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail detail) {
        // A null detail is ignored and the form stays empty.
        if (detail != null){
            goodsDetail = detail;
            bindGoodsDetail();
        }
    }

    @Override
    public void showEditGoodsResult(String message, boolean success) {

    }

    @Override
    public void showDeleteGoodsResult(String message, boolean success) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel result) {

    }

    @Override
    public void showReduceAdBidResult(String message, boolean success) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel result) {

    }

    @Override
    public void onApiResult(String message, int tag, Object obj) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel advertising) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel buyGoods) {

    }

    //售价范围
    @Override
    public void showMaxPrice(String message, boolean success) {
        // Only the first element of data is read for maxcurrency and mincurrency; a JSON error is
        // logged and leaves the previous bounds in place.
        if (success){
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getBoolean("status")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length()>0){
                        JSONObject goodsJsonObject = jsonArray.getJSONObject(0);
                        //获取售价范围
                        maxPrice = goodsJsonObject.getString("maxcurrency");
                        minPrice = goodsJsonObject.getString("mincurrency");

                    }
                }

            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The hint is refreshed even when the request failed, so missing bounds fall back to the
        // per-type defaults.
        refreshPriceHint();
    }

    //发布次数限制
    @Override
    public void showReleaseLimit(String message, boolean success) {
        if (success){
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getBoolean("status")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The first data element supplies both counts; optInt yields 0 for a missing
                    // key.
                    JSONObject goodsJsonObject = jsonArray.getJSONObject(0);
                    releaseNums = goodsJsonObject.optInt("ReleaseNums");
                    limitCount = goodsJsonObject.optInt("LimitCount");

                }else {
                    // On a failure status both counts become -1, and onClick's limit check then
                    // lets the release through, since -1 is neither above nor equal to 0.
                    releaseNums = -1;
                    limitCount = -1;
                    // When the info text or error code is recognised as a session or login
                    // problem, the login-expired dialog is shown.
                    if (!handleSessionMessage(jsonObject.getString("info")) && !handleLoginCode(getErrCode(jsonObject))) {

                    }else {
                        showLoginExpiredDialog(false);
                    }
                }

            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showShelfStatusResult(int i, String s, boolean b) {

    }

    @Override
    public void showGoodsFlag(String message, boolean success) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Every rate entry is checked, and the one whose currency type equals userType
                    // is kept; a later match replaces an earlier one.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PriceRate priceRate = new PriceRate(jsonArray.getJSONObject(i));
                        int type = Integer.parseInt(priceRate.getTiCurrencyType());
                        if (userType == type) {
                            this.priceRate = priceRate;
                            // The rate change is applied from whichever field the user is editing,
                            // so the value being typed is not overwritten.
                            if (coinInput.hasFocus()) {
                                updatePriceFromCoin();
                            } else {
                                updateCoinFromPrice();
                            }
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On a failed request the message is shown for 3000 ms.
            showTimedDialog(message, 3000, true);
        }


    }

    @Override
    public void showCancelBidResult(String message, boolean success) {

    }

    @Override
    public void showTryBidResult(String message, boolean success) {

    }

    @Override
    public void showCreateAssignGoodsResult(String message, boolean success) {

    }

    @Override
    public void showPlaceAdBidResult(String message, boolean success) {

    }

    @Override
    public void showCheckReleaseResult(String message, boolean success) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel result) {

    }

    //商品发布结果
    @Override
    public void showCreateGoodsResult(String message, boolean success) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getBoolean("status")) {
                    // data holds the number of the newly released goods, which is passed to the
                    // success screen; this screen is not finished here.
                    String goodsNo = jsonObject.getString("data");
                    Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    startActivity(intent);

                }else {
                    // A failure status shows the server's info text unless it is a session or
                    // login problem, in which case the login-expired dialog appears instead.
                    if (!handleSessionMessage(jsonObject.getString("info")) && !handleLoginCode(getErrCode(jsonObject))) {
                        showTimedDialog(jsonObject.getString("info"), 3000, false);
                    }else {
                        showLoginExpiredDialog(false);
                    }
                }

            } catch (JSONException e) {
                // A response that cannot be parsed shows a fixed error message for 3000 ms.
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000,false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(message, 3000, false);
        }

    }

    private void setupListeners() {
        submitButton.setOnClickListener(this);

        //titlebar->问号
        noticeFrame.setOnClickListener(this);

        // Each radio change clears the custom unit text, then records whether the default unit is
        // used and which custom type was chosen; only the two custom options show the input, with
        // a matching hint.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                customUnitInput.setText("");
                switch (checkedId){
                    case R.id.id_radio_default:
                        useDefaultUnit = 1;
                        customUnitType = 0;
                        customUnitInput.setVisibility(View.GONE);
                        break;
                    case R.id.id_radio_wan:
                        useDefaultUnit = 0;
                        customUnitType = 2;
                        customUnitInput.setVisibility(View.VISIBLE);
                        customUnitInput.setHint(getResources().getString(R.string.release_input_unit_wan));
                        break;
                    case R.id.id_radio_ge:
                        useDefaultUnit = 0;
                        customUnitType = 3;
                        customUnitInput.setVisibility(View.VISIBLE);
                        customUnitInput.setHint(getResources().getString(R.string.release_input_unit_ge));
                        break;
                    default:
                        break;
                }
            }
        });
        //折扣点编辑框
        discountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppUtils.setEditTextEnabled(discountInput,isChecked);
                if (isChecked){
                    //勾选状态，不显示默认：
                    discountInput.setHint(getResources().getString(R.string.release_discount_hint));
                    discountHint.setText(getResources().getString(R.string.txt_tip_discount) + "3"+ getResources().getString(R.string.txt_tip_discote_unit));
                    discountLayout.setVisibility(View.GONE);
                }else{
                    discountInput.setHint("");
                    discountHint.setText(getResources().getString(R.string.txt_tip_discount) + "30"+ getResources().getString(R.string.txt_tip_discote_unit));
                    discountAmount = 0;
                    discountLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decimal cleanup applies only to user types other than 1, whose field accepts
                // digits only.
                if (userType != 1) {
                    if (s.toString().contains(".")) {
                        // More than two digits after the point are cut off, e.g. "12.345" has 3
                        // digits after index 2, so it becomes "12.34" with the cursor at the end.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 2 + 1);
                            priceInput.setText(s);
                            priceInput.setSelection(s.length());
                        }
                    }
                    // A lone "." is turned into "0." with the cursor placed after the point.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        priceInput.setText(s);
                        priceInput.setSelection(2);
                    }

                    // A leading zero followed by a digit collapses to "0", e.g. "05" becomes "0",
                    // while "0.5" is kept because its second character is the point.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1 && !".".equals(s.toString().substring(1, 2))) {
                        priceInput.setText(s.subSequence(0, 1));
                        priceInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any '-' or '+' is removed and the method returns; setText fires this watcher
                // again, and that second pass on the cleaned text does the conversion.
                String pcs = priceInput.getText().toString().trim();
                if (pcs != null&& !"".equals(pcs)) {
                    if (pcs.contains("-")) {
                        pcs = pcs.replace("-", "");
                        priceInput.setText(pcs);
                        return;
                    }
                    if (pcs.contains("+")) {
                        pcs = pcs.replace("+", "");
                        priceInput.setText(pcs);
                        return;
                    }
                }

                // Converting only while the price field has focus stops updatePriceFromCoin's own
                // setText from bouncing back into another coin update.
                if (priceInput.hasFocus()) {
                    updateCoinFromPrice();
                }
            }
        });


        //描述
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter tracks the live description length out of 3000.
                int length = descriptionInput.getText().toString().length();
                descriptionCounter.setText(length + "/3000");
            }
        });

        coinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sign characters are stripped the same way as in the price watcher, and the
                // setText call re-runs this watcher on the cleaned text.
                String pcs = coinInput.getText().toString().trim();
                if (pcs != null&& !"".equals(pcs)) {
                    if (pcs.contains("-")) {
                        pcs = pcs.replace("-", "");
                        coinInput.setText(pcs);
                        return;
                    }
                    if (pcs.contains("+")) {
                        pcs = pcs.replace("+", "");
                        coinInput.setText(pcs);
                        return;
                    }
                }
                // The mirror of the price watcher: only a focused coin field recomputes the price.
                if (coinInput.hasFocus()) {
                    updatePriceFromCoin();
                }
            }
        });

    }

    private void refreshPriceHint() {
        String priceHintAll = getResources().getString(R.string.release_input_price_hint);
        // Defaults only fill bounds that are still empty, so a bound received from the server is
        // never replaced; for type 1 the defaults are 20 and 200000.
        if (minPrice == null || "".equals(minPrice)) {
            switch (userType) {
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

        if (maxPrice == null || "".equals(maxPrice)) {
            switch (userType) {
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
        // The hint is the base text followed by "min-max", e.g. "20-200000" with type 1 defaults.
        priceHintAll = priceHintAll + minPrice + "-" + maxPrice;

        priceInput.setHint(priceHintAll); // 设置提示性语言
    }

    /*
     *更新标价输入框金额
     */
    protected void updatePriceFromCoin() {
        // User type 1 has no coin conversion, so the price is left as typed.
        if (userType != 1) {
            String cs = coinInput.getText().toString().trim();
            if (cs != null && !"".equals(cs) && priceRate != null) {

                // The coin amount and the rate's fetch rate are both parsed from strings and
                // converted through MathUtils.
                double result = MathUtils.multiply(
                        Double.valueOf(cs), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

                // When rounding to two decimals gave a larger value than the raw result, a 0.01
                // step is applied through subtractStep before the value is shown.
                double result2 = MathUtils.round(result, 2);
                if (result2 > result){
                    result2 = MathUtils.subtract(result2,0.01);
                }

                priceInput.setText(priceFormat.format(result2));

            } else {
                // An empty coin field or a missing rate clears the price field.
                priceInput.setText("");
            }
        }
    }

    /*
   *根据标价更新换算数量输入框
   */
    protected void updateCoinFromPrice() {
        if (userType != 1) {
            String cs = priceInput.getText().toString().trim();
            if (cs != null && !"".equals(cs) && priceRate != null) {

                double result = MathUtils.divide(Double.valueOf(cs), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

                // The converted amount is rounded up to a whole coin: 12.3 becomes 13, while 12.0
                // stays 12.
                int result2 = (int) result;
                if (result2 < result){
                    result2++;

                }
                coinInput.setText("" + result2);

            } else {
                // An empty price or a missing rate clears the coin field.
                coinInput.setText("");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_next_btn:
                // Rapid repeat taps are ignored, so one tap sends at most one release request.
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!checkNetworkAvailable()){
                    return;
                }
                //          1折扣折扣输入框未勾选，则检测是否超出发布次数
                if (!discountCheckBox.isChecked()) {
                    if (limitCount > 0) {
                        if (releaseNums >= limitCount) {
                            showErrorDialog(getResources().getString(R.string.goodsmanger_error_detail));
                            return;
                        }
                    } else if (limitCount == 0) {
                        showErrorDialog(getResources().getString(R.string.goodsmanger_error_detail));
                        return;
                    }
                }
                //          2检测商品名称是否为空
                //商品名称
                submitGoodsName = goodsNameInput.getText().toString().trim();
                if (submitGoodsName == null || "".equals(submitGoodsName)) {
                    showTimedDialog(getResources().getString(R.string.release_input_sell_name_hint), 2000,false);
                    return;
                }

                //          3检测是否输入最终出售价
                priceText = priceInput.getText().toString().trim();
                if (priceText == null || "".equals(priceText)) {
                    showTimedDialog(getResources().getString(R.string.release_input_price_hint1), 2000,false);
                    return;
                }

//          4,出售价是否在范围内
                refreshPriceHint();
                double price = Double.valueOf(priceText);
                if (price < Double.valueOf(minPrice)) {
                    showTimedDialog(getResources().getString(R.string.release_input_price_hint2) + minPrice, 2000,false);
                    return;
                }
                if (price > Double.valueOf(maxPrice)){
                    showTimedDialog(getResources().getString(R.string.release_input_price_hint3) + maxPrice, 2000,false);
                    return;
                }
                // Decimal user types submit the price in two-decimal form, e.g. "12.5" becomes
                // "12.50".
                if (userType == 2 || userType == 3 || userType == 4){
                    priceText = priceFormat.format(price);
                }
                // All price fields sent to the server carry the same validated value.
                finalPrice = priceText;
                priceAlt = priceText;
                priceAltTwo = priceText;
                priceCopy = priceText;
                //          5,出售件数是否输入
                String tempCount = quantityInput.getText().toString().trim();
                if (tempCount == null || "".equals(tempCount)) {
                    showTimedDialog(getResources().getString(R.string.release_fav_count_label_hint1), 2000,false);
                    return;
                }
                //          6,出售件数是否合法
                try {
                    quantity = Integer.parseInt(tempCount);
                } catch (NumberFormatException e) {
                    quantity = 0;
                }
                if (quantity <= 0) {
                    showTimedDialog(getResources().getString(R.string.release_fav_count_label_hint2), 2000,false);
                    return;
                }
                // Unit description and extra are always sent empty from this screen.
                unitDesc = "";
                unitExtra = "";
                //描述信息
                submitGoodsDesc = descriptionInput.getText().toString().trim();
                if (submitGoodsDesc == null || "".equals(submitGoodsDesc)) {
                    showTimedDialog(getResources().getString(R.string.release_input_description_hint), 2000,false);
                    return;
                }
                // Only a checked box with non-empty text gives a non-zero discount; every other
                // case sends 0.
                if (discountCheckBox.isChecked()) {
                    String discountText = discountInput.getText().toString().trim();
                    if (discountText != null && !"".equals(discountText)) {
                        discountAmount = Integer.parseInt(discountText);
                    }else{
                        discountAmount = 0;
                    }
                } else {
                    discountAmount = 0;
                }
                //使用自定义单位
                if (useDefaultUnit == 0) {
                    customUnitValue = customUnitInput.getText().toString().trim();
                    if (customUnitValue == null || "".equals(customUnitValue)) {
                        if (customUnitType == 2) {
                            customUnitValue = getResources().getString(R.string.release_input_unit_wan);
                        } else if (customUnitType == 3) {
                            customUnitValue = getResources().getString(R.string.release_input_unit_ge);
                        }
                    }
                } else {
                    customUnitValue = "";
                }
                // Every validated and fixed value goes out in one request, including the card and
                // delivery fields copied from the loaded goods.
                unitRequest.createGoods(submitGoodsName, submitGoodsDesc, gameId, serverId, sellFlag, unitFlag, quantity,
                        unitDesc, unitExtra, goodsCates, sellMode, finalPrice, priceText,
                        priceCopy, priceAlt, priceAltTwo, unitStatus, discountAmount, useDefaultUnit,
                        customUnitType, customUnitValue, accountName, roleName, profession, rank,
                        gender, isReally, isResetPwd, isBindSafeCard, isHavingAffidavit, cardCatesId, cardPointsId,
                        remark, deliverType);
                break;
            // A click on the notice frame finishes the screen, with the same fast-click
            // guard.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the soft keyboard; returning false leaves the touch for the view's normal handling.
     */
    public void setUpUI(final View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_ReReleaseSell_Game_GameLeveling.this, view);
                    return false;
                }

            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Containers pass each child back into setUpUI, so nested layouts get the same
            // listener down to the leaves.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

}
