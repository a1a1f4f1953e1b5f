/*
 * Lets a seller review and resubmit an existing game goods listing, with a unit price that can be
 * converted to and from an exchange-rated amount. onCreate reads the goods number from the intent
 * and asks GoodsPresenter for the details, which come back through showManagerGoodsDetail and
 * fill the form. Each onResume asks for the exchange rate (answered in showGoodsFlag) and the
 * allowed price range (answered in showMaxPrice). The user type from the stored user info decides
 * the price keyboard, label, range defaults and whether conversion runs at all. Submitting
 * validates the form and sends it through editGoods; the result returns in showEditGoodsResult.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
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
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//刷新商品,遊戲點卡/遊戲代練
public class GoodsManagerActivity_Refresh_Game_GameLeveling extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener{
    private String goodsNameDisplay;//商品名称
    private ImeOptionShowMoreLineEditText goodsNameInput;//显示商品名称，使用者输入商品标题
    private TextView goodsNameLabel;//显示传入的商品名称

    private String goodsNo;//商品编号
    private String goodsCates;//商品类别

    /**
     * Read once in initViews and used everywhere afterwards: type 1 and unknown types enter
     * whole-number prices with the converted-amount row hidden, while types 2, 3 and 4 enter
     * two-decimal prices and get automatic conversion. It is also compared with each rate's
     * currency type to pick priceRate.
     */
    private int userType;//使用者身份类型，用于判断输入框金额种类

    //显示在对输入单价右侧的信息
    private TextView priceLabel;//输入金额默认值显示，会依照不同使用者身份种类显示不同的金额种类信息
    private TextView rankSetText;//限排排位种类字段显示
    private TextView rankDescText;//自订限排排位类型字段显示
    private EditText priceInput;//输入的单价金额字段
    private LinearLayout contentLayout;
    private EditText convertedPriceInput;//按汇率换算单价后的金额字段
    private EditText stockInput;//输入数量字段

    private ImeOptionShowMoreLineEditText descInput;//商品描述
    private TextView descLengthText;// 商品描述长度显示
    private LinearLayout priceLayout;
    private TextView ruleText;
    private Button submitButton;//提交编辑好的商品
    private String goodsNameValue;
    private String goodsDescValue;
    private String saleQuantity;
    private int remainNums;//剩余数量
    /**
     * Both bounds stay null until showMaxPrice stores the server values or showPriceHint fills in
     * per-type defaults; submit compares the typed price against them.
     */
    private String maxPrice;//输入的商品单价最高值
    private String minPrice;//输入的商品单价最低值

    /**
     * Holds the trimmed price text at submit; for types 2 to 4 it is replaced by its two-decimal
     * form before being copied into the four price fields below.
     */
    private String priceText;//输入的单价
    /**
     * sellPrice, displayPrice, priceValue and rawPrice always receive the same string on submit,
     * whatever the user type.
     */
    private String sellPrice;
    private String displayPrice;
    private String priceValue;
    private String rawPrice;

    /**
     * The four extra values are always sent as empty strings on submit.
     */
    private String cardInfos;
    private String delCardId;
    private String payPwd;
    private String goodsImg;

    /**
     * Stays null until showGoodsFlag finds a rate whose currency type equals userType; while it is
     * null both conversion methods clear the opposite field instead of converting.
     */
    private PriceRate priceRate;//从后台获取的登入使用者所拥有的对应类型称呼及费率
    /**
     * Pattern "0.00" always prints exactly two decimals, so 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat priceFormat;//设置转换后价格的小数位数显示

    private GoodsPresenter goodsRequester;//获取及提交商品信息
    private GoodsManagerGoodsDetail goodsDetail;//商品详情
    private CreateGoodsPresenter priceRangeRequester;//获取单价范围
    private RateChargePresenter rateLoader;//获取对应汇率

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // When redirectToSplash returns true nothing else here runs, so no views, presenters or
        // listeners exist for this instance.
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.activity_goods_manage_refresh));
        showNoticeImage(R.drawable.notice);

        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//小数点后2位数表示

        // Goods name, number and category are required; any of them null or empty closes the page
        // before views are built. The title and icardsalepower extras are read but their values
        // are not kept.
        goodsNameDisplay = getIntent().getStringExtra("KEY_GOODS_NAME");
        getIntent().getStringExtra("KEY_GOODS_TITLE");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        getIntent().getIntExtra("KEY_icardsalepower", 0);

        if(goodsNameDisplay == null || "".equals(goodsNameDisplay) ||
                goodsNo == null || "".equals(goodsNo) ||
                goodsCates == null || "".equals(goodsCates)){
            finish();
            return;
        }

        // Views must exist before the presenters are created and before the detail request,
        // because the detail callback writes straight into these views.
        findViews();
        if (isFinishing()) {
            return;
        }
        goodsRequester = new GoodsPresenter(this, this);
        priceRangeRequester = new CreateGoodsPresenter(this, this);
        rateLoader = new RateChargePresenter(this, this);

        // Without a network connection the details are never requested, so the form stays empty
        // and goodsDetail stays null.
        if (checkNetworkAvailable()) {
            goodsRequester.loadGoodsInfo(goodsNo, title);//获取输入商品基本信息
        }

        // Listeners are attached after the details request is only sent, so filling the form from
        // the response also runs the text watchers.
        bindListeners();//执行事件按钮监听
    }

    //设置点击空白处隐藏键盘功能
    public void setUpUI(final View view) {

        // Every view except an EditText gets a touch listener that hides the keyboard, so tapping
        // a label or empty area dismisses it while tapping an input does not. ViewGroups get the
        // listener too, then are walked recursively.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Refresh_Game_GameLeveling.this, view);
                    // Returning false leaves the touch unconsumed, so buttons and other children
                    // still receive their normal clicks.
                    return false;
                }
            });
        }
        //如果是一个ViewGroup，就用递归的方式进行设置
        if (view instanceof ViewGroup) {
            // Recursion reaches every descendant, so the whole content_layout tree is covered by a
            // single call from initViews.
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
                View innerView = ((ViewGroup)view).getChildAt(i);
                setUpUI(innerView);
            }
        }

    }

    //设置初始值
    private void findViews(){
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Applied to content_layout only; views outside that layout keep the keyboard open when
        // touched.
        setUpUI(contentLayout);

        goodsNameLabel = (TextView) findViewById(R.id.activity_goods_manager_refresh_goods_name_label);
        goodsNameLabel.setText(goodsNameDisplay);

        descInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.activity_goods_manager_refresh_desc_input);
        stockInput = (EditText) findViewById(R.id.activity_goods_manager_refresh_qty_input);
        priceInput =(EditText) findViewById(R.id.activity_goods_manager_refresh_price_input);

        priceLabel = (TextView) findViewById(R.id.activity_goods_manager_refresh_price_label);
        priceLayout = (LinearLayout) findViewById(R.id.activity_goods_manager_refresh_price_unit);

        // Without stored user info the page is closed, because the price input cannot be
        // configured without a user type.
        UserInfor userInfor = ShopApplication.loadUserInfor();
        if(userInfor == null){
            finish();
            return;
        }
        userType = userInfor.getTiUserType();
        switch(userType){
            case 1:
                // Plain number input offers no decimal point, which matches the whole-number price
                // shown and sent for this type.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceLayout.setVisibility(View.GONE);//此身份时价格输入没有小数点输入功能
                priceLabel.setText(getResources().getString(R.string.input_price));
                break;
            case 2:
                // The signed flag lets the keyboard offer a minus sign; the price watcher's
                // afterTextChanged strips '-' and '+' again.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.input_rmb));
                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.input_hkd));
                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.input_usd));
                break;
            default:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.input_price));
                break;
        }

        convertedPriceInput = (EditText) findViewById(R.id.activity_goods_manager_refresh_rmb_input);
        descLengthText = (TextView) findViewById(R.id.activity_goods_manager_refresh_desc_count);

        goodsNameInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.activity_goods_manager_refresh_goods_name_input);

        ruleText = (TextView) findViewById(R.id.activity_goods_manager_refresh_rank_tip);
        rankSetText = (TextView) findViewById(R.id.activity_goods_manager_refresh_rank_txt);
        rankDescText = (TextView) findViewById(R.id.activity_goods_manager_refresh_rank_desc);
        submitButton = (Button) findViewById(R.id.activity_goods_manager_refresh_submit);
    }

    //显示使用者输入的商品详情
    private void showGoodsDetail(){
        // Only runs after showManagerGoodsDetail has stored a non-null detail.
        if(goodsDetail == null){
            return;
        }

        goodsNameInput.setText(goodsDetail.getNcGoodsName());

        switch(userType){
            case 1:
                // The cast truncates rather than rounds, so a stored price of 25.9 is shown as
                // "25".
                priceInput.setText((int) goodsDetail.getDcPrice() + "");
                break;
            case 2:
                // Because the details arrive while the price field normally lacks focus, the
                // watcher does not convert, so the amount is recomputed here explicitly; if no
                // rate has arrived yet the converted field is simply cleared.
                priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));//将输入的金额单价转换为指定小数点显示
                updateAmountFromPrice();
                break;
            case 3:
                priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));//将输入的金额单价转换为指定小数点显示
                updateAmountFromPrice();
                break;
            case 4:
                priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));//将输入的金额单价转换为指定小数点显示
                updateAmountFromPrice();
                break;
            default:
                priceInput.setText((int) goodsDetail.getDcPrice() + "");
                break;
        }

        stockInput.setText(goodsDetail.getiRemainNums() + "");
        descInput.setText(goodsDetail.getNcGoodsDesc());
        // Uses the same "length/3000" counter format that the description watcher keeps up to date
        // while typing.
        descLengthText.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
        String ruleHint = getResources().getString(R.string.user_rank_tip_1) +
                "30" + getResources().getString(R.string.user_rank_tip_2);
        ruleText.setText(ruleHint);
        // Rank setting 2 and 3 show the stored rank description under a matching label; any other
        // value shows the not-set label and hides the description.
        switch(goodsDetail.getiRankSet()){
            case 2:
                String rankSet = getResources().getString(R.string.rank_show);
                rankDescText.setText(goodsDetail.getNcRankSetDesc());
                rankDescText.setVisibility(View.VISIBLE);
                rankSetText.setText(rankSet);
                break;
            case 3:
                String ranCustomSelf = getResources().getString(R.string.user_rank_type_user);
                rankDescText.setText(goodsDetail.getNcRankSetDesc());
                rankDescText.setVisibility(View.VISIBLE);
                rankSetText.setText(ranCustomSelf);
                break;
            default:
                String rankSetDefault = getResources().getString(R.string.rank_type_not_set);
                rankSetText.setText(rankSetDefault);
                rankDescText.setVisibility(View.GONE);
                break;
        }
    }

    //设置事件按钮监听函数
    private void bindListeners() {
        // One handler, onClick, serves both the submit button and the notice frame and tells them
        // apart by view id.
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        //当价格输入一个或多个0时不让其通过执行
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decimal clean-up runs only for types that allow decimals; type 1 input cannot
                // contain a point anyway.
                if(userType != 1){
                    //判断小数点后只能输入两位
                    if (s.toString().contains(".")) {
                        // Cuts the text to two digits after the point: for "12.345" the point is
                        // at index 2 and 6-1-2 = 3 exceeds 2, so it becomes "12.34" and the cursor
                        // moves to the end.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            priceInput.setText(s);
                            priceInput.setSelection(s.length());
                        }
                    }
                    //只输入点时，在前面补0
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        priceInput.setText(s);
                        priceInput.setSelection(2);
                    }
                    //如果第一个数字为0，第二个不为点，就不允许输入
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            priceInput.setText(s.subSequence(0, 1));
                            priceInput.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than the Editable because the calls to setText above may
                // already have replaced the text.
                String value = priceInput.getText().toString().trim();
                if (value == null || "".equals(value)) {

                } else {
                    // Removing a sign and returning ends this pass; setText fires the watcher
                    // again with the cleaned text, and that pass does the conversion.
                    if (value.contains("-")) {
                        String temp = value.replace("-", "");
                        priceInput.setText(temp);
                        return;
                    } else if (value.contains("+")) {
                        String temp = value.replace("+", "");
                        priceInput.setText(temp);
                        return;
                    }
                }
                // Conversion runs only while the user is typing in this field. When
                // updatePriceFromAmount writes here the focus is on the other field, so the two
                // watchers do not keep triggering each other.
                if (priceInput.hasFocus()) {
                    updateAmountFromPrice();
                }
            }
        });

        //在描述输入框旁标示当前的字数
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters of the untrimmed text, so leading and trailing spaces are
                // included in the number shown.
                int length = descInput.getText().toString().length();
                descLengthText.setText(length + "/3000");//设置新的字数描述
            }
        });

        // Mirrors the price watcher for the converted amount: strip signs, then convert back to a
        // unit price only while this field has focus.
        convertedPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = convertedPriceInput.getText().toString().trim();
                if (value == null || "".equals(value)) {

                } else {
                    if (value.contains("-")) {
                        String temp = value.replace("-", "");
                        convertedPriceInput.setText(temp);
                        return;
                    } else if (value.contains("+")) {
                        String temp = value.replace("+", "");
                        convertedPriceInput.setText(temp);
                        return;
                    }
                }
                if (convertedPriceInput.hasFocus()) {
                    updatePriceFromAmount();
                }
            }
        });
    }

    //显示商品单价范围提示
    private void showPriceHint() {
        String prefix = getResources().getString(R.string.price_range);

        // Defaults are used only when the server gave no bound, for example on a failed request,
        // because showMaxPrice always calls this method afterwards. Once set, a bound is never
        // reset to null here, so a later failed request keeps the earlier value.
        if(minPrice == null || "".equals(minPrice)){
            switch(userType){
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
        if(maxPrice == null || "".equals(maxPrice)){
            switch(userType){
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

        // With the type 1 defaults the hint reads the range prefix followed by "20-200000".
        String hint = prefix + minPrice + "-" + maxPrice;
        priceInput.setHint(hint);
    }

    //按汇率将输入的单价换算成金额，结果向上取整
    protected void updateAmountFromPrice() {
        // Type 1 hides the converted-amount row, so no conversion is done for it.
        if(userType == 1){//此身份时不执行自动转换金额函数
            return;
        }
        String price = priceInput.getText().toString().trim();
        // An empty price or a missing rate clears the converted amount rather than leaving a stale
        // value.
        if(price== null || "".equals(price) || priceRate == null){
            convertedPriceInput.setText("");
            return;
        }
        // The rate string from the server is parsed with Double.valueOf, so a non-numeric rate
        // throws a NumberFormatException here.
        double amountTemp = MathUtils.multiply(Double.valueOf(price), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

        //向上取整
        int amountTempInt = (int)amountTemp;
        if(amountTempInt < amountTemp){//有小数部分
            amountTempInt += 1;//进一位数
        }
        convertedPriceInput.setText(amountTempInt + "");
    }

    //按汇率将输入的金额换算回单价，保留两位小数
    protected void updatePriceFromAmount() {
        // Same guard as updateAmountFromPrice, so type 1 never has its price rewritten from an
        // amount.
        if(userType == 1){//此身份时不执行自动转换金额函数
            return;
        }
        String amount = convertedPriceInput.getText().toString().trim();
        if(amount == null || "".equals(amount) || priceRate == null){
            priceInput.setText("");
            return;
        }

        // Divides by the matched rate, which is the reverse of the multiplication in
        // updateAmountFromPrice.
        double priceTemp = MathUtils.divide(Double.valueOf(amount), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

        //保留两位小数
        double priceRound = MathUtils.round(priceTemp, 2);

        if(priceRound > priceTemp){//取舍后比原值大时减去0.01
            priceRound = MathUtils.subtract(priceRound, 0.01);
        }
        priceInput.setText(priceFormat.format(priceRound));						//设置输入的金额单价转换为指定小数点的显示状态
    }

    //获取设定使用者输入的金额最高值及最低值
    @Override
    public void showMaxPrice(String result, boolean isSuccess) {
        // Only the first element of "data" is read. On a failed request or a parse error the
        // bounds keep their previous values, and showPriceHint supplies defaults for any that are
        // still empty.
        if(isSuccess){
            try {
                JSONObject json = new JSONObject(result);
                if(json.getBoolean("status")){
                    JSONArray array = json.getJSONArray("data");
                    if(array.length() > 0){
                        JSONObject object = array.getJSONObject(0);
                        maxPrice = object.getString("maxcurrency");
                        minPrice = object.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs even after a failure so the price hint always shows some range and minPrice and
        // maxPrice are set before the user can submit.
        showPriceHint();
    }

    // 获取与使用者身份对应的汇率
    @Override
    public void showGoodsFlag(String result, boolean isSuccess) {
        // The server returns rates for several currency types; only the one whose numeric type
        // equals userType is kept, and if several match the last one wins.
        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("status")) {
                    JSONArray array = json.getJSONArray("data");
                    // Integer.parseInt throws on a non-numeric type, and that exception is not a
                    // JSONException, so it is not caught by the block below.
                    for(int i = 0; i < array.length(); i++){
                        PriceRate tempRate = new PriceRate(array.getJSONObject(i));
                        int currencyType = Integer.parseInt(tempRate.getTiCurrencyType());
                        if(userType == currencyType){//从后台获取的货币种类与使用者身份匹配一致时
                            priceRate = tempRate;
                            // Converts in the direction the user is working in, so text typed in
                            // the focused field is never overwritten by the other field's value.
                            if (convertedPriceInput.hasFocus()) {//换算后金额输入框获得焦点时
                                updatePriceFromAmount();//将金额换算回单价显示
                            } else {
                                updateAmountFromPrice();//将单价换算成金额显示
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a failed request shows a dialog; a response with a false status is ignored and
            // priceRate stays as it was.
            showTimedDialog(result, 3000, true);
        }
    }

    @Override
    public void showReleaseLimit(String result, boolean isSuccess) {

    }

    //显示商品刷新是否成功
    @Override
    public void showEditGoodsResult(String json, boolean success) {
        // Handles the reply to editGoods from onClick; success opens the result screen, while any
        // other outcome shows a message and leaves the form as it is.
        if (success) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.getBoolean("status")) {
                    // The goods number and type 1 are passed to the success screen; this activity
                    // is not finished, so it stays on the back stack.
                    Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    intent.putExtra("KEY_TYPE", 1);
                    startActivity(intent);
                } else {
                    String temp = object.getString("info");//错误信息提示

                    // A session message or a login error code shows the login-expired dialog
                    // instead of the server's text.
                    if(handleSessionMessage(temp) || handleLoginCode(getErrCode(object))) {
                        showLoginExpiredDialog(false);
                    } else
                        showTimedDialog(temp, 3000, false);
                }
            } catch (JSONException e) {
                // A body that cannot be parsed shows a fixed message rather than the raw response.
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(json, 3000, false);
        }
    }

    @Override
    public void showTryBidResult(String json, boolean success) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel response) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel response) {

    }

    @Override
    public void showCreateAssignGoodsResult(String json, boolean success) {

    }

    //显示商品详情数据
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetailBack) {
        // A null detail is ignored, which leaves the form empty and goodsDetail null.
        if(goodsDetailBack == null){
            return;
        }

        goodsDetail = goodsDetailBack;
        showGoodsDetail();//设置商品详情展示
    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel response) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel response) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel response) {

    }

    @Override
    public void showPlaceAdBidResult(String json, boolean success) {

    }

    @Override
    public void showCheckReleaseResult(String json, boolean success) {
    }

    @Override
    public void showShelfStatusResult(int code, String message, boolean success) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel response) {

    }

    @Override
    public void showCreateGoodsResult(String json, boolean success) {

    }

    @Override
    public void showDeleteGoodsResult(String json, boolean success) {

    }

    @Override
    public void showReduceAdBidResult(String json, boolean success) {

    }

    @Override
    public void showCancelBidResult(String json, boolean success) {

    }

    //页面恢复前台状态时获取当前汇率及单价范围
    @Override
    protected void onResume() {
        // Rate and range are fetched again on every resume, so returning to the page picks up
        // changes on the server and runs the conversion again in showGoodsFlag.
        super.onResume();
        if (checkNetworkAvailable()) {
            rateLoader.loadRate();//请求获取对应币值汇率
            priceRangeRequester.loadMaxPrice();//请求获取单价范围
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches ignore rapid repeated taps through AppUtils.isFastClick, so one tap cannot
        // send the edit twice.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.activity_goods_manager_refresh_submit://提交修改内容
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    goodsNameValue = goodsNameInput.getText().toString().trim();//商品名称
                    // Checks run in form order and stop at the first failure, each with a
                    // two-second dialog: name, price present, price in range, stock, then
                    // description.
                    if(goodsNameValue == null || "".equals(goodsNameValue)){
                        String message = getResources().getString(R.string.goods_name_empty);
                        showTimedDialog(message, 2000, false);
                        return;
                    }

                    priceText = priceInput.getText().toString().trim();//单价
                    if(priceText == null || "".equals(priceText)){
                        showTimedDialog(getResources().getString(R.string.price_error_empty), 2000, false);
                        return;
                    }

                    //判断单价范围
                    showPriceHint();
                    double priceDecimal = Double.valueOf(priceText);
                    if (priceDecimal < Double.valueOf(minPrice)) {//数据验证
                        String priceShow = getResources().getString(R.string.price_error_min) + minPrice;
                        showTimedDialog(priceShow, 2000, false);
                        return;
                    }
                    if (priceDecimal > Double.valueOf(maxPrice)) {//数据验证
                        String priceShow = getResources().getString(R.string.price_error_max) + maxPrice;
                        showTimedDialog(priceShow, 2000, false);
                        return;
                    }

                    String priceShow = "";

                    // Types 2 to 4 send the price as two-decimal text, so "12.5" is sent as
                    // "12.50", while type 1 and unknown types send the trimmed text unchanged.
                    switch (userType) {
                        case 1:
                            rawPrice = priceText;
                            displayPrice = priceText;
                            priceValue = priceText;
                            sellPrice = priceText;
                            break;
                        case 2:
                            priceShow = priceFormat.format(priceDecimal);//显示单价金额小数点
                            priceText = priceShow;//单价
                            rawPrice = priceText;
                            displayPrice = priceText;
                            priceValue = priceText;
                            sellPrice = priceText;
                            break;
                        case 3:
                            priceShow = priceFormat.format(priceDecimal);
                            priceText = priceShow;//单价
                            rawPrice = priceText;
                            displayPrice = priceText;
                            priceValue = priceText;
                            sellPrice = priceText;
                            break;
                        case 4:
                            priceShow = priceFormat.format(priceDecimal);
                            priceText = priceShow;//单价
                            rawPrice = priceText;
                            displayPrice = priceText;
                            priceValue = priceText;
                            sellPrice = priceText;
                            break;
                        default:
                            rawPrice = priceText;
                            displayPrice = priceText;
                            priceValue = priceText;
                            sellPrice = priceText;
                            break;
                    }
                    String stockShow = stockInput.getText().toString().trim();//库存数量
                    if(stockShow == null || "".equals(stockShow)){
                        showTimedDialog(getResources().getString(R.string.stockInput_error), 2000, false);
                        return;
                    }
                    // The typed stock must be a positive integer; zero or a negative value shows
                    // the sale-quantity error.
                    try {
                        remainNums = Integer.parseInt(stockShow);
                    } catch (NumberFormatException e) {
                        remainNums = 0;
                    }
                    if(remainNums <= 0){
                        showTimedDialog(getResources().getString(R.string.stockInputSale_error), 2000, false);
                        return;
                    }
                    goodsImg = "";

                    goodsDescValue = descInput.getText().toString().trim();//商品描述信息
                    if(goodsDescValue == null || "".equals(goodsDescValue)){
                        showTimedDialog(getResources().getString(R.string.goods_desc_enter), 2000, false);
                        return;
                    }
                    // The typed stock is sent as remainNums; the sale quantity is taken from the
                    // loaded details.
                    if (goodsDetail == null) {
                        goodsRequester.loadGoodsInfo(goodsNo, title);
                        return;
                    }
                    saleQuantity = goodsDetail.getmSaleQuantity();
                    cardInfos = "";
                    delCardId = "";
                    payPwd = "";
                    goodsImg = "";//刷新商品时都为空

                    goodsDescValue = descInput.getText().toString().trim();//商品描述信息
                    if(goodsDescValue == null || "".equals(goodsDescValue)){
                        showTimedDialog(getResources().getString(R.string.goods_desc_enter), 2000, false);
                        return;
                    }
                    // Sends the edit with the goods number from the intent; the reply arrives in
                    // showEditGoodsResult.
                    goodsRequester.editGoods(goodsNo, goodsNameValue, goodsDescValue, saleQuantity, remainNums, priceValue, priceText, sellPrice, rawPrice, displayPrice, cardInfos, delCardId, payPwd, goodsImg);
                }
                break;
        }
    }

    @Override
    public void onApiResult(String api, int type, Object objectString) {
    }

}
