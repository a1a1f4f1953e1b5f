/*
 * Lets a logged-in seller list a game leveling offer. The goods name, goods ID, server ID and
 * category code come from the launching Intent, and the form adapts its price input to the user's
 * tier. Each onResume asks the presenters for the exchange rate, the price bounds and the listing
 * count and limit. The callbacks that parse those replies store priceRate, minCurrency/maxCurrency
 * and releaseCount/limitCount on fields. Two text watchers keep the price and converted fields in
 * step through priceRate. The submit click checks the inputs against those stored values and sends
 * one submitRelease call; showSellReleased opens the success screen with the returned order
 * number.
 */
package com.i7391.i7391App.activity.sell;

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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏-游戏代练
 */
public class ReleaseSellActivity_Game_GameLeveling extends BaseActivity implements ReleaseSellView, GoodsFlagView, View.OnClickListener {
    //用户类型，1：普通；2：金牌；3：超级；4：钻石
    private int userType;

    //已上架的订单数量
    private int releaseCount;
    //最大的订单数量
    private int limitCount;

    //转化汇率
    private PriceRate priceRate;
    //金额格式
    private DecimalFormat priceFormat;

    //标题
    private String goodsName;
    //商品ID
    private int goodsId;
    //区ID
    private int serverId;
    //分类代码
    private String goodsCates;

    //-----------------页面组件-----------------
    private LinearLayout rootLayout;
    private TextView goodsNameText;
    private ImeOptionShowMoreLineEditText remarkEdit;
    private EditText quantityEdit;
    private EditText priceEdit;
    /**
     * Holds the price converted with priceRate. Edits in this field or in priceEdit recompute the
     * other, but only for user types other than 1.
     */
    private EditText convertedEdit;
    private EditText discountEdit;
    private TextView tipText;
    /**
     * When checked, the submit click skips the listing-limit check, discountEdit is enabled and
     * its text becomes discountAmount.
     */
    private CheckBox discountCheck;
    private LinearLayout discountLayout;
    private TextView priceLabel;
    /**
     * Shown only for user types 2 to 4, whose price may carry two decimals.
     */
    private LinearLayout decimalLayout;
    private TextView countText;
    private ImeOptionShowMoreLineEditText descriptionEdit;
    private RadioGroup optionGroup;
    private EditText optionEdit;
    private Button submitButton;

    //-----------------参数-----------------
    //最低、最高价格
    private String minCurrency;
    private String maxCurrency;
    //自定义的备注名称
    private String remark;
    //描述信息
    private String description;
    //游戏分类
    private String sellCategory;
    /**
     * Set to 0 in applyTypeDefaults and passed unchanged to submitRelease.
     */
    private int sellMode;
    //数量
    private int quantity;
    private String unitName;
    //单价
    private String unitPrice;
    //销售数量单位
    private String sellUnit;
    //价格
    private String price;
    //固定价格
    private String fixedPrice;
    //显示的价格
    private String displayPrice;
    //销售者给的价格（=用户填写的零售价）
    private String sellPrice;
    //交货方式
    private int deliveryMode;
    //折扣金额
    private int discountAmount;
    //option类型（1：不填写；0：填写文字）
    private int optionType;
    //选中的option对应数值
    private int optionCode;
    //填写的option对应文字
    private String optionText;
    /**
     * The extra fields get fixed values in applyTypeDefaults; no control on this screen changes
     * them before they go to submitRelease.
     */
    private String extraInfoA;
    private String extraInfoB;
    private String extraInfoC;
    private int extraFlagA;
    private int extraNumA;
    private int extraNumB;
    private int extraNumC;
    private int extraNumD;
    private int extraNumE;
    private int extraCountA;
    private int extraCountB;
    private String extraText;
    private int extraLevel;

    //------------------------业务-----------------------
    //出货
    private ReleaseSellPresenter releasePresenter;
    //货币转化比率
    private RateChargePresenter ratePresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, nothing else in this method runs.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        //加载框架布局文件
        LayoutInflater inflater = LayoutInflater.from(this);
        // The form is inflated into rootView first, because findViews looks up all of its views
        // by ID.
        inflater.inflate(R.layout.activity_release_sell_game_gameleveling, rootView);

        //应用全局导航栏颜色
        applyDefaultStatusBarColor();

        //初始化子标题栏
        showSubtitle(getResources().getString(R.string.release_sell_releaseinfor));

        //显示通知图标
        showNoticeImage(R.mipmap.icon_notice_release_sell);

        //金币格式
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        //传递过来的游戏名称、类型代码、ID以及所在服
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        // A missing int extra reads as 0, which the check below treats as absent.
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        // Any missing or empty extra closes the screen before views or presenters are created, so
        // applyTypeDefaults never parses a null category code.
        if (goodsName == null || "".equals(goodsName) || goodsId == 0 || serverId == 0 || goodsCates == null || "".equals(goodsCates)) {
            //退出界面
            finish();
            return;
        }

        //初始组件
        findViews();
        if (isFinishing()) {
            return;
        }

        //默认配置
        applyTypeDefaults(goodsCates);

        //初始化业务
        releasePresenter = new ReleaseSellPresenter(this, this);
        // The presenters are built after the views and before onResume, which calls them on every
        // resume.
        ratePresenter = new RateChargePresenter(this,this);

        //事件绑定
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the rate, bounds and counts always reflect the
        // latest server replies.
        sendScreenView("sale product information", "", "");
        // When offline nothing is loaded and the fields keep earlier values. A never-loaded
        // limitCount stays 0, which blocks a non-discount submit.
        if (checkNetworkAvailable()) {
            //加载实时比率
            ratePresenter.loadRate();
            //加载最低及最高零售价
            releasePresenter.loadMaxPrice();

            //获取已上架数量及上限，以检查是否能继续上架商品
            releasePresenter.loadReleaseLimit(goodsId, serverId, goodsCates);
        }
    }

    /**
     * 隐藏键盘
     */
    public void setUpUI(final View view) {
        // Every non-EditText view gets a touch listener that hides the keyboard. Returning false
        // lets the touch still reach the view's normal handling.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_Game_GameLeveling.this, view);
                    return false;
                }
            });
        }
        //隐藏虚拟键盘
        if (view instanceof ViewGroup) {
            // Recurses through the whole view tree. EditText views get no listener, so tapping one
            // still opens the keyboard.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    /**
     * 组件定义
     */
    private void findViews() {
        //隐藏键盘
        rootLayout = (LinearLayout) findViewById(R.id.layout_content_release_sell_gameleveling);
        // Covers every view under the content layout.
        setUpUI(rootLayout);

        goodsNameText = (TextView) findViewById(R.id.tv_title_release_sell_gameleveling);
        goodsNameText.setText(goodsName);

        descriptionEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_description_release_sell_gameleveling);
        quantityEdit = (EditText) findViewById(R.id.et_quantity_release_sell_gameleveling);
        priceEdit = (EditText) findViewById(R.id.et_price_release_sell_gameleveling);
        discountEdit = (EditText) findViewById(R.id.et_discount_release_sell_gameleveling);
        // The discount field stays disabled until discountCheck is checked.
        AppUtils.setEditTextEnabled(discountEdit, false);
        tipText = (TextView) findViewById(R.id.tv_tip_release_sell_gameleveling);
        // Starts with the "30" tip to match the unchecked box; the checkbox listener switches
        // between the "3" and "30" texts.
        tipText.setText(getResources().getString(R.string.discountprice) + "30" + getResources().getString(R.string.discountprice_tip_message));

        discountCheck = (CheckBox) findViewById(R.id.cb_discount_release_sell_gameleveling);
        discountLayout = (LinearLayout) findViewById(R.id.layout_discount_release_sell_gameleveling);
        priceLabel = (TextView) findViewById(R.id.tv_pricelabel_release_sell_gameleveling);
        decimalLayout = (LinearLayout) findViewById(R.id.layout_decimal_release_sell_gameleveling);

        //对应用户类型,显示名称以及价格输入模式
        UserInfor userInfor = ShopApplication.loadUserInfor();
        // Without stored user info the activity is finished and the remaining views here are not
        // looked up.
        if (userInfor == null) {
            finish();
            return;
        }

        //用户类型（1：普通；2：金牌；3：超级；4：钻石）
        userType = userInfor.getTiUserType();
        // Type 1 and any unknown type get an integer-only keyboard and no decimal row. Types 2 to
        // 4 allow a decimal point and a sign; the price watcher strips the sign characters.
        switch (userType) {
            case 1:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                decimalLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.normalcustomer_price));
                break;
            case 2:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                decimalLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.goldenmembercustomer_price));
                break;
            case 3:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                decimalLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.supermembercustomer_price));
                break;
            case 4:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                decimalLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.diamondcustomer_price));
                break;
            default:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                decimalLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.normalcustomer_price));
                break;
        }
        convertedEdit = (EditText) findViewById(R.id.et_convert_release_sell_gameleveling);

        countText = (TextView) findViewById(R.id.tv_count_release_sell_gameleveling);

        remarkEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_ramrk_release_sell_gameleveling);
        //页面底部选项
        optionGroup = (RadioGroup) findViewById(R.id.rg_option_release_sell_gameleveling);
        optionEdit = (EditText) findViewById(R.id.et_option_release_sell_gameleveling);

        submitButton = (Button) findViewById(R.id.btn_submit_release_sell);
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        //设置点击处理
        submitButton.setOnClickListener(this);
        //设置导航选项
        noticeFrame.setOnClickListener(this);
        //设置option点击
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The text is cleared on every change, so text typed for one option never carries
                // over to another.
                optionEdit.setText("");
                switch (checkedId) {
                    // "None" sets optionType 1 and code 0 and hides the field. Time (code 2) and
                    // carriers (code 3) set optionType 0, meaning text is expected, and onClick
                    // uses the code to choose default text.
                    case R.id.rb_none_release_sell_gameleveling:
                        optionType = 1;
                        optionCode = 0;
                        optionEdit.setVisibility(View.GONE);
                        break;
                    case R.id.rb_time_release_sell_gameleveling:
                        optionType = 0;
                        optionCode = 2;
                        optionEdit.setVisibility(View.VISIBLE);
                        optionEdit.setHint(getResources().getString(R.string.time_tip_message));
                        break;
                    case R.id.rb_carriers_release_sell_gameleveling:
                        optionType = 0;
                        optionCode = 3;
                        optionEdit.setVisibility(View.VISIBLE);
                        optionEdit.setHint(getResources().getString(R.string.carriers_tip_message));
                        break;
                }
            }
        });
        discountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The discount field follows the checkbox. Unchecking also resets discountAmount
                // to 0 and shows discountLayout again.
                AppUtils.setEditTextEnabled(discountEdit, isChecked);
                if (isChecked) {
                    discountEdit.setHint(getResources().getString(R.string.discountprice_tip_message2));
                    tipText.setText(getResources().getString(R.string.discountprice) + "3" + getResources().getString(R.string.discountprice_tip_message));
                    discountLayout.setVisibility(View.GONE);
                } else {
                    discountEdit.setHint("");
                    tipText.setText(getResources().getString(R.string.discountprice) + "30" + getResources().getString(R.string.discountprice_tip_message));
                    discountAmount = 0;
                    discountLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For types other than 1, more than two decimals are cut back. For "12.345", "."
                // is at 2 and 6-1-2=3>2, so the text becomes "12.34". The rewritten text passes
                // this check, so the re-fired watcher stops here.
                if (userType != 1) {//普通会员价格不可添加小数
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            priceEdit.setText(s);
                            priceEdit.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after it.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        priceEdit.setText(s);
                        priceEdit.setSelection(2);
                    }
                    // A leading zero followed by a digit is reset, e.g. "05" becomes "0", so only
                    // "0." can follow a zero.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            priceEdit.setText(s.subSequence(0, 1));
                            priceEdit.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any '-' or '+' is removed and the method returns. setText fires this watcher
                // again with the cleaned text, and that pass does the conversion.
                String price = priceEdit.getText().toString().trim();
                if(price != null && !"".equals(price)){
                    if(price.contains("-")){
                        priceEdit.setText(price.replace("-",""));
                        return;
                    }else if(price.contains("+")){
                        priceEdit.setText(price.replace("+",""));
                        return;
                    }
                }

                // Converts only while priceEdit has focus. When the converted watcher writes
                // priceEdit, the focus is elsewhere, so the two watchers do not loop.
                if (priceEdit.hasFocus() && userType != 1) {
                    if (price != null && !"".equals(price)) {
                        if (priceRate != null) {
                            // The result is always rounded up to a whole number. With price 10.5
                            // and rate 3.2 the product is 33.6; the cast gives 33, which is less,
                            // so 34 is shown.
                            double moneyPrice = MathUtils.multiply(Double.valueOf(price), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                            int moneyData = (int) moneyPrice;
                            if (moneyData < moneyPrice) {
                                moneyData += 1;
                            }
                            convertedEdit.setText(moneyData + "");
                        } else {
                            // With no matching rate loaded yet, the converted field is left blank.
                            convertedEdit.setText("");
                        }
                    } else {
                        convertedEdit.setText("");
                    }
                }
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int availableCount = descriptionEdit.getText().toString().length();
                // Shows the trimmed description's current length against 3000, e.g. "12/3000".
                countText.setText(availableCount + "/3000");
            }
        });
        convertedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips sign characters the same way as the price watcher, and the cleaned text
                // re-fires this method.
                String convert = convertedEdit.getText().toString().trim();
                if(convert != null && !"".equals(convert)){
                    if(convert.contains("-")){
                        convertedEdit.setText(convert.replace("-",""));
                        return;
                    }else if(convert.contains("+")){
                        convertedEdit.setText(convert.replace("+",""));
                        return;
                    }
                }

                // The reverse of the price watcher, run only while this field has focus. Writing
                // priceEdit here still runs its decimal checks, but not its conversion, because
                // priceEdit lacks focus.
                if (convertedEdit.hasFocus() && userType != 1) {
                    if (convert != null && !"".equals(convert)) {
                        if (priceRate != null) {
                            // Rounds down to two decimals. With 34 and rate 3.2 the quotient is
                            // 10.625; rounding gives 10.63, which is larger, so 10.62 is shown as
                            // "10.62".
                            double convertPrice = MathUtils.divide(Double.valueOf(convert), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                            double moneyPrice = MathUtils.round(convertPrice, 2);
                            //四舍五入后偏大时减去0.01，即向下保留两位小数
                            if (moneyPrice > convertPrice) {
                                moneyPrice = MathUtils.subtract(moneyPrice, 0.01);
                            }
                            priceEdit.setText(priceFormat.format(moneyPrice));
                        } else {
                            priceEdit.setText("");
                        }
                    } else {
                        priceEdit.setText("");
                    }
                }
            }
        });
    }

    //刷新输入框小提示
    private void refreshPriceHint() {
        // Defaults fill only empty bounds, so server values always win. For type 2 with no server
        // data the hint ends in "6-50890".
        String priceHint = getResources().getString(R.string.price_tip_message);
        //未获取到价格上下限时按用户类型使用默认值
        if (minCurrency == null || "".equals(minCurrency)) {
            switch (userType) {
                case 1:
                    minCurrency = "20";
                    break;
                case 2:
                    minCurrency = "6";
                    break;
                case 3:
                    minCurrency = "4";
                    break;
                case 4:
                    minCurrency = "20";
                    break;
                default:
                    minCurrency = "20";
                    break;
            }
        }
        if (maxCurrency == null || "".equals(maxCurrency)) {
            switch (userType) {
                case 1:
                    maxCurrency = "200000";
                    break;
                case 2:
                    maxCurrency = "50890";
                    break;
                case 3:
                    maxCurrency = "39920";
                    break;
                case 4:
                    maxCurrency = "40000";
                    break;
                default:
                    maxCurrency = "200000";
                    break;
            }
        }
        priceHint = priceHint + minCurrency + "-" + maxCurrency;
        priceEdit.setHint(priceHint);
    }

    /**
     * 应用一些默认的配置
     */
    private void applyTypeDefaults(String cateCode) {
        //分类代码转化成整数
        int cateInt = Integer.parseInt(cateCode);
        switch (cateInt) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                //游戏分类
                sellCategory = "0";
                sellMode = 0;
                unitName = "";
                //销售数量单位
                sellUnit = "S";
                //价格
                price = "0";
                //固定价格
                fixedPrice = "0";
                //显示的价格
                displayPrice = "0";
                //销售者给的价格
                sellPrice = "0";
                //交货方式
                deliveryMode = 1;
                //默认不填写option
                optionType = 1;
                // Fixed values sent as they stand with every submit from this screen.
                extraInfoA = "";
                extraInfoB = "";
                extraInfoC = "";
                extraFlagA = 0;
                extraNumA = 1;
                extraNumB = 1;
                extraNumC = 1;
                extraNumD = 1;
                extraNumE = 1;
                extraCountA = 0;
                extraCountB = 0;
                extraText = "";
                extraLevel = 1;
                break;
        }
    }

    /**********************刷新回调**********************/
    @Override
    public void showLatelySell(ReleaseSellLatelyModel latelyModel) {
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel searchModel) {

    }

    /**
     * Stores the listed count and the limit from the first data element. A false status that
     * matches a session or login error shows the login-expired dialog.
     */
    @Override
    public void showSellReleaseLimit(String value, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(value);
                if (object.getBoolean("status")) {
                    //状态
                    JSONArray array = object.getJSONArray("data");
                    // An empty data array throws JSONException here, and the counts keep their
                    // previous values.
                    JSONObject obj = array.getJSONObject(0);
                    //已上架数量
                    releaseCount = obj.optInt("ReleaseNums");
                    //最大订单数量
                    limitCount = obj.optInt("LimitCount");

                } else {
                    if (handleSessionMessage(object.getString("info")) || handleLoginCode(getErrCode(object))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                // On a parse failure the counts keep earlier values; if nothing was ever stored,
                // limitCount is 0 and a non-discount submit is refused.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel sellModel) {
    }

    @Override
    public void showSellReleaseCheck(String value, boolean isSuccess) {
    }

    /**
     * Handles a submit result whose data is the new order number.
     */
    @Override
    public void showSellReleased(String value, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(value);
                if (object.getBoolean("status")) {
                    sendEvent("sale product information", "confirm success", "");
                    //订单号
                    String gameOrder = object.getString("data");
                    // On success the order number goes to the success screen under KEY_GOODS_NO.
                    Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", gameOrder);
                    startActivity(intent);
                } else {
                    sendEvent("sale product information", "confirm fail", "");
                    //error message
                    String message = object.getString("info");
                    // Session or login errors show the login-expired dialog; any other server
                    // message is shown for 3 seconds.
                    if (handleSessionMessage(message) || handleLoginCode(getErrCode(object))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(object.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("sale product information", "confirm fail", "");
                // An unparseable reply shows a fixed message and is counted as a failed confirm.
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            // When the request itself failed, value holds the message to show.
            sendEvent("sale product information", "confirm fail", "");
            //error message
            showTimedDialog(value, 3000, false);
        }
    }

    /**
     * Stores the bounds only when the status is true and the data array is not empty.
     */
    @Override
    public void showSellMaxPrice(String value, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(value);
                if (object.getBoolean("status")) {
                    //状态
                    JSONArray array = object.getJSONArray("data");
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        maxCurrency = obj.getString("maxcurrency");
                        minCurrency = obj.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the reply succeeded, so the hint always shows either the server
        // bounds or the tier defaults.
        refreshPriceHint();
    }

    @Override
    public void showSellCategories(String value, boolean isSuccess) {
    }

    @Override
    public void onApiResult(String value, int code, Object data) {
    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel unitModel) {
    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel serverModel) {
    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel valueModel) {
    }

    /**
     * Keeps the rate whose currency type equals userType. If several match, the last one wins; if
     * none match, priceRate keeps its earlier value, null at first, and the converted field stays
     * blank.
     */
    @Override
    public void showGoodsFlag(String value, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(value);
                if (object.getBoolean("status")) {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        PriceRate priceRate = new PriceRate(array.getJSONObject(i));
                        int tiCurrencyType = Integer.parseInt(priceRate.getTiCurrencyType());
                        if (userType == tiCurrencyType) {
                            this.priceRate = priceRate;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(value, 3000, true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_release_sell:
                // When AppUtils.isFastClick returns true, the tap is ignored, so rapid repeat taps
                // do not send repeat requests.
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("sale product information", "confirm button", "");
                if (checkNetworkAvailable()) {
                    //数量判断
                    if (!discountCheck.isChecked()) {
                        if (limitCount == 0) {
                            showErrorDialog(getResources().getString(R.string.limit_order_tip_message));
                            return;
                        }
                        if (releaseCount >= limitCount) {
                            showErrorDialog(getResources().getString(R.string.limit_order_tip_message));
                            return;
                        }
                    }
                    //自定义的备注名称
                    remark = remarkEdit.getText().toString().trim();
                    // The custom remark name is required.
                    if (remark == null || "".equals(remark)) {
                        showTimedDialog(getResources().getString(R.string.declarenumber_hint_message), 2000, false);
                        return;
                    }
                    //价格验证
                    price = priceEdit.getText().toString().trim();
                    if (price == null || "".equals(price)) {
                        showTimedDialog(getResources().getString(R.string.pricenumber_empty_hint_message), 2000, false);
                        return;
                    }
                    // The price is compared as a double against the stored bounds. With the type 2
                    // default minimum of 6, 5.99 is refused.
                    refreshPriceHint();
                    double userPrice = Double.valueOf(price);
                    if (userPrice < Double.valueOf(minCurrency)) {
                        showTimedDialog(getResources().getString(R.string.pricenumber_hint_message) + minCurrency, 2000, false);
                        return;
                    }
                    if (userPrice > Double.valueOf(maxCurrency)) {
                        showTimedDialog(getResources().getString(R.string.max_pricenumber_tip_message) + maxCurrency, 2000, false);
                        return;
                    }
                    // Types 2 to 4 are sent with two decimals, so "12.5" becomes "12.50". Type 1
                    // keeps its integer text as typed.
                    switch (userType) {
                        case 1:
                            break;
                        case 2:
                            price = priceFormat.format(userPrice);
                            break;
                        case 3:
                            price = priceFormat.format(userPrice);
                            break;
                        case 4:
                            price = priceFormat.format(userPrice);
                            break;
                    }
                    // The same price string goes into every price field of the request.
                    sellPrice = price;
                    displayPrice = price;
                    unitPrice = price;
                    fixedPrice = price;

                    //数量
                    String tempQuantity = quantityEdit.getText().toString().trim();
                    if (tempQuantity == null || "".equals(tempQuantity)) {
                        showTimedDialog(getResources().getString(R.string.goodsnumber_empty_hint_message), 2000, false);
                        return;
                    }
                    // The quantity field comes from the layout; zero, a negative value or text
                    // that is no whole number is refused below.
                    try {
                        quantity = Integer.parseInt(tempQuantity);
                    } catch (NumberFormatException e) {
                        quantity = 0;
                    }
                    if (quantity <= 0) {
                        showTimedDialog(getResources().getString(R.string.goodsnumber_hint_message), 2000, false);
                        return;
                    }
                    unitName = "";

                    //描述信息（下单必须）
                    description = descriptionEdit.getText().toString().trim();
                    // A description is required before submitting.
                    if (description == null || "".equals(description)) {
                        showTimedDialog(getResources().getString(R.string.description_hint_message), 2000, false);
                        return;
                    }

                    //折扣
                    if (discountCheck.isChecked()) {
                        String discountPrice = discountEdit.getText().toString().trim();
                        if (discountPrice == null || "".equals(discountPrice)) {
                            discountAmount = 0;
                        } else {
                            discountAmount = Integer.parseInt(discountPrice);
                        }
                    } else {
                        discountAmount = 0;
                    }
                    //option选项处理
                    if (optionType == 0) {
                        optionText = optionEdit.getText().toString().trim();
                        if (optionText == null || "".equals(optionText)) {
                            switch (optionCode) {
                                case 2:
                                    optionText = getResources().getString(R.string.time_tip_message);
                                    break;
                                case 3:
                                    optionText = getResources().getString(R.string.carriers_tip_message);
                                    break;
                            }
                        }
                    } else {
                        optionText = "";
                    }
                    //用户输入完成，提交用户数据
                    releasePresenter.submitRelease(remark, description, goodsId, serverId, sellCategory, sellMode, quantity, unitName, goodsCates, sellUnit, unitPrice, price, fixedPrice, displayPrice, sellPrice, deliveryMode, discountAmount, optionType, optionCode, optionText, extraInfoA, extraInfoB, extraInfoC, extraFlagA, extraNumA, extraNumB, extraNumC, extraNumD, extraNumE, extraCountA, extraCountB, extraText, extraLevel);
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Tapping the notice frame closes the screen, with the same fast-click guard as
                // submit.
                finish();
                break;
        }
    }
}
