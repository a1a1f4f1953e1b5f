/*
 * Edits and resubmits a game-leveling goods item that is reserved for one assigned user id.
 * onCreate reads the goods number and category from the intent, builds the form and requests the
 * goods detail, which showManagerGoodsDetail then writes into the fields. Every onResume asks for
 * the exchange rate and the price limits; showGoodsFlag handles the rate and showMaxPrice reads
 * the min and max prices. userType comes from the stored user info and decides whether the price
 * field takes whole numbers only, or two decimals plus a second converted-amount field; the two
 * fields convert into each other through priceRate. Submit checks every field, then makes one
 * createAssignGoods call, and showCreateAssignGoodsResult either opens the success screen with the returned
 * goods number or shows the error.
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
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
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
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 指定游戏-代练
 */
public class GoodsManagerActivity_Assign_Game_GameLeveling extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {
    /**
     * Three presenters share this activity as their callback view: goodsManagerApi loads the
     * detail and creates the goods, createGoodsPresenter loads the price limits, and
     * rateChargePresenter loads exchange rates.
     */
    private GoodsPresenter goodsManagerApi;
    private CreateGoodsPresenter createGoodsPresenter;
    private RateChargePresenter rateChargePresenter;

    private LinearLayout rootView;
    private TextView tvGoodsNoAndGameInfo;
    private ImeOptionShowMoreLineEditText etGoodsDesc;
    private EditText etCount, etPriceRmb, etPriceMacauOrTaiWan, etAssignId;
    private LinearLayout lyPrice;
    private TextView tvPriceTip;
    private ImeOptionShowMoreLineEditText etGoodsName;
    private TextView tvGoodsDescCount, tvNoticeTip3;
    private Button btnSubmit;

    /**
     * Values gathered from the form in onClick just before the create request; the four price
     * strings all end up holding the same formatted price.
     */
    private String nc_goods_Name = "" /*商品名称*/, nc_goods_desc = "" /*商品描述*/, nc_goods_no = "" /*商品编号*/, extrainfoone, extrainfotwo, nc_priceMacauOrTaiWan, nc_priceRmb, nc_priceMoney, nc_priceHuashijia;
    /**
     * assignId starts as the intent value (0 when absent) and is replaced by the parsed field
     * value on submit; count is set only on submit.
     */
    private int assignId, count;

    /**
     * Holds 1 for whole-number pricing with the converted field hidden; 2, 3 and 4 allow two
     * decimals, show the converted field and each pick their own unit label; any other value is
     * treated like 1.
     */
    private int userType;
    private GoodsManagerGoodsDetail goodsDetail;
    private String nc_goods_cates;
    /**
     * Holds the rate whose currency type equals userType; it stays null until showGoodsFlag finds
     * a match, and while null both conversions just clear the other field.
     */
    private PriceRate priceRate;// 汇率
    /**
     * Formats prices with exactly two decimals, for example 12.5 becomes "12.50".
     */
    private DecimalFormat df;
    /**
     * Set from the server in showMaxPrice or filled with per-userType defaults in updatePriceHint;
     * onClick compares the entered price against both.
     */
    private String maxprice, minprice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup early when the base class redirects to the splash screen, so none of the
        // views below are touched.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The form layout is inflated into the base class's rootView, so every findViewById
        // in bindViews depends on this step running first.
        LayoutInflater.from(GoodsManagerActivity_Assign_Game_GameLeveling.this).inflate(R.layout.layout_submit, super.rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_releasegoods));
        showNoticeImage(R.mipmap.tipgoods);
        df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        assignId = getIntent().getIntExtra("KEY_Assignuserid", 0);
        nc_goods_no = getIntent().getStringExtra("KEY_GOODS_NO");
        nc_goods_cates = getIntent().getStringExtra("KEY_GOODS_CATES");
        getIntent().getIntExtra("KEY_icardsalepower", 0);
        // A goods number and a category are both required; without either the screen closes at
        // once and nothing is loaded.
        if (nc_goods_no == null || "".equals(nc_goods_no) || nc_goods_cates == null || "".equals(nc_goods_cates)) {
            finish();
            return;
        }
        // Views must exist before the presenters' callbacks can bind data and before bindListeners
        // attaches watchers to them.
        bindViews();
        if (isFinishing()) {
            return;
        }
        goodsManagerApi = new GoodsPresenter(GoodsManagerActivity_Assign_Game_GameLeveling.this, this);
        createGoodsPresenter = new CreateGoodsPresenter(GoodsManagerActivity_Assign_Game_GameLeveling.this, this);
        rateChargePresenter = new RateChargePresenter(GoodsManagerActivity_Assign_Game_GameLeveling.this, this);
        // 商品详情
        if (checkNetworkAvailable()) {
            // With no network the detail is never requested, and the form stays empty apart from
            // the assigned id.
            goodsManagerApi.loadGoodsInfo(nc_goods_no, title);
        }
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the rate and the price limits are fetched
        // again each time.
        if (checkNetworkAvailable()) {
            rateChargePresenter.loadRate();
            createGoodsPresenter.loadMaxPrice();
        }
    }

    private void bindViews() {
        // Every non-EditText view under the root gets a touch handler that hides the keyboard.
        setUpUI(rootView = (LinearLayout) findViewById(R.id.root_view));
        tvGoodsNoAndGameInfo = (TextView) findViewById(R.id.tv_goodsnum_gameinfo);
        etGoodsDesc = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_goodsdesc);
        etCount = (EditText) findViewById(R.id.et_count);
        etPriceRmb = (EditText) findViewById(R.id.et_price_rmb);
        tvPriceTip = (TextView) findViewById(R.id.tv_price_tip);
        lyPrice = (LinearLayout) findViewById(R.id.ly_pricemm);
        // Without stored user info the price mode cannot be chosen, so the activity finishes.
        UserInfor userInfor = ShopApplication.loadUserInfor();
        if (userInfor == null) {
            finish();
            return;
        }
        userType = userInfor.getTiUserType();
        // Type 1 gets a digits-only keyboard and no converted field; types 2 to 4 allow a decimal
        // point and a sign, and bindListeners strips the sign again.
        switch (userType) {
            case 1:
                etPriceRmb.setInputType(InputType.TYPE_CLASS_NUMBER);
                lyPrice.setVisibility(View.GONE);
                tvPriceTip.setText(getResources().getString(R.string.txt_priceyuan));
                break;
            case 2:
                etPriceRmb.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                lyPrice.setVisibility(View.VISIBLE);
                tvPriceTip.setText(getResources().getString(R.string.txt_xianggangbi));
                break;
            case 3:
                etPriceRmb.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                lyPrice.setVisibility(View.VISIBLE);
                tvPriceTip.setText(getResources().getString(R.string.txt_taiwanbi));
                break;
            case 4:
                etPriceRmb.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                lyPrice.setVisibility(View.VISIBLE);
                tvPriceTip.setText(getResources().getString(R.string.txt_aomenbi));
                break;
            default:
                etPriceRmb.setInputType(InputType.TYPE_CLASS_NUMBER);
                lyPrice.setVisibility(View.GONE);
                tvPriceTip.setText(getResources().getString(R.string.txt_priceyuan));
                break;
        }
        etPriceMacauOrTaiWan = (EditText) findViewById(R.id.et_price_mm);
        tvGoodsDescCount = (TextView) findViewById(R.id.tv_goodsnamecount);
        etGoodsName = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_goodsname);// 物品名

        tvNoticeTip3 = (TextView) findViewById(R.id.tv_noticetip4);
        // 指定的id
        etAssignId = (EditText) findViewById(R.id.et_goodshallowuserid);
        // The assigned id field is prefilled only when the intent supplied a nonzero id.
        if (assignId != 0) {
            etAssignId.setText(assignId + "");
        }
        btnSubmit = (Button) findViewById(R.id.btn_setup7);
    }

    // 商品详情
    private void bindGoodsDetail() {
        // Also guards against a call made before any detail has been received.
        if (goodsDetail == null) {
            return;
        }
        // Sell status 4 shows a dialog whose confirm button closes the screen, but the fields
        // below are still filled while it is shown.
        if (goodsDetail.getTiSellStatus() == 4) {
            showConfirmDialog(getResources().getString(R.string.txt_moretransaction), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    finish();
                }
            });
        }
        tvGoodsNoAndGameInfo.setVisibility(View.VISIBLE);
        // Shows game name, server name and a fixed leveling label joined by slashes.
        tvGoodsNoAndGameInfo.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/代練");
        etGoodsName.setText(goodsDetail.getNcGoodsName());
        switch (userType) {
            case 1:
                // Casting to int cuts off the fraction, so a stored price of 25.9 shows as "25".
                etPriceRmb.setText((int) goodsDetail.getDcPrice() + "");
                break;
            case 2:
            case 3:
            case 4:
                etPriceRmb.setText(df.format(goodsDetail.getDcPrice()));
                // Fills the converted field straight away; if the rate has not arrived yet the
                // field is cleared, and showGoodsFlag computes it later.
                calcConvertedAmount();
                break;
            default:
                etPriceRmb.setText((int) goodsDetail.getDcPrice() + "");
                break;
        }
        etGoodsDesc.setText(goodsDetail.getNcGoodsDesc());
        // The counter uses the same 3000 limit as the description watcher in bindListeners.
        tvGoodsDescCount.setText(goodsDetail.getNcGoodsDesc().length() + "/" + 3000);
        tvNoticeTip3.setText(getResources().getString(R.string.txt_promptpre) + 3 + getResources().getString(R.string.txt_promptbhand));
    }

    private void bindListeners() {
        btnSubmit.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        // Keeps the price text in a valid shape and, only while this field has focus, pushes the
        // value into the converted field.
        etPriceRmb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whole-number users get digits only, so the decimal cleanup below is skipped for
                // them.
                if (userType == 1) {
                    return;
                }
                if (s.toString().contains(".")) {
                    // More than two digits after the point are cut off: in "12.345" the point is
                    // at index 2, 6 - 1 - 2 = 3 > 2, so the text becomes "12.34". setText fires
                    // this watcher again with the shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        etPriceRmb.setText(s);
                        etPriceRmb.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point.
                if (".".equals(s.toString().trim().substring(0))) {
                    s = "0" + s;
                    etPriceRmb.setText(s);
                    etPriceRmb.setSelection(2);
                }
                // A leading zero may only be followed by a point; "05" is reset to "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !".".equals(s.toString().substring(1, 2))) {
                    etPriceRmb.setText(s.subSequence(0, 1));
                    etPriceRmb.setSelection(1);
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputprice = etPriceRmb.getText().toString().trim();
                if (inputprice != null && !"".equals(inputprice)) {
                    // Removes any minus or plus sign and returns; setText calls this watcher
                    // again, and that second pass does the conversion.
                    if (inputprice.contains("-")) {
                        inputprice = inputprice.replace("-", "");
                        etPriceRmb.setText(inputprice);
                        return;
                    } else if (inputprice.contains("+")) {
                        inputprice = inputprice.replace("+", "");
                        etPriceRmb.setText(inputprice);
                        return;
                    }
                }
                // The focus check stops a loop: when calcPriceFromConverted writes into this
                // field, this field has no focus, so it does not write back into the converted
                // field.
                if (etPriceRmb.hasFocus()) {
                    calcConvertedAmount();
                }
            }
        });
        etGoodsDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = etGoodsDesc.getText().toString();
                // Updates the live character counter for the description after each edit.
                tvGoodsDescCount.setText(content.length() + "/" + 3000);
            }
        });
        // Mirrors the price watcher: strips signs and, only while focused, converts the amount
        // back into the price field.
        etPriceMacauOrTaiWan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputprice = etPriceMacauOrTaiWan.getText().toString().trim();
                if (inputprice != null && !"".equals(inputprice)) {
                    if (inputprice.contains("-")) {
                        inputprice = inputprice.replace("-", "");
                        etPriceMacauOrTaiWan.setText(inputprice);
                        return;
                    } else if (inputprice.contains("+")) {
                        inputprice = inputprice.replace("+", "");
                        etPriceMacauOrTaiWan.setText(inputprice);
                        return;
                    }
                }
                if (etPriceMacauOrTaiWan.hasFocus()) {
                    calcPriceFromConverted();
                }
            }
        });
    }


    // 处理最高价的单位并显示hint
    private void updatePriceHint() {
        String sHint = getResources().getString(R.string.txt_highlow);
        // The server limits win when present; otherwise each userType gets a fixed default.
        // Because default sits above case 1, unknown types fall through to case 1's values.
        if (minprice == null || "".equals(minprice)) {
            switch (userType) {
                default:
                case 1:
                    minprice = "20";
                    break;
                case 2:
                    minprice = "6";
                    break;
                case 3:
                    minprice = "4";
                    break;
                case 4:
                    minprice = "20";
                    break;
            }
        }
        if (maxprice == null || "".equals(maxprice)) {
            switch (userType) {
                default:
                case 1:
                    maxprice = "200000";
                    break;
                case 2:
                    maxprice = "50890";
                    break;
                case 3:
                    maxprice = "39920";
                    break;
                case 4:
                    maxprice = "40000";
                    break;
            }
        }
        // For example, userType 2 with no server limits appends "6-50890" to the hint text.
        sHint += minprice + "-" + maxprice;
        etPriceRmb.setHint(sHint);
    }


    /*
     * 按汇率将价格换算为当前币种金额（向上取整）
     */
    protected void calcConvertedAmount() {
        if (userType == 1) {
            return;
        }
        String amountRmb = etPriceRmb.getText().toString().trim();
        if (amountRmb != null && !"".equals(amountRmb) && priceRate != null) {
            // The price is multiplied by the fetch rate and rounded up to a whole number: 10.50 at
            // a rate of 4.3 gives 45.15, the cast gives 45, 45 < 45.15, so 46 is shown.
            double convertedAmount = MathUtils.multiply(Double.valueOf(amountRmb), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
            int i = (int) convertedAmount;
            if (i < convertedAmount) {
                i++;
            }
            etPriceMacauOrTaiWan.setText(i + "");
        } else {
            // An empty price or a missing rate clears the converted field rather than leaving a
            // stale value in it.
            etPriceMacauOrTaiWan.setText("");
        }
    }

    /**
     * @desc : 将结果转人民币
     */
    protected void calcPriceFromConverted() {
        if (userType == 1) {
            return;
        }
        String amountConverted = etPriceMacauOrTaiWan.getText().toString().trim();
        if (amountConverted != null && !"".equals(amountConverted) && priceRate != null) {
            // Divides by the same rate and rounds down to whole cents: 46 / 4.3 = 10.6976, round
            // gives 10.70, which is larger, so 0.01 is taken off to give "10.69".
            double exactPrice = MathUtils.divide(Double.valueOf(amountConverted), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
            double res = MathUtils.round(exactPrice, 2);
            if (res > exactPrice) {// 向下取
                res = MathUtils.subtract(res, 0.01d);
            }
            etPriceRmb.setText(df.format(res));
        } else {
            etPriceRmb.setText("");
        }
    }


    @Override
    public void showMaxPrice(String response, boolean isSuccess) {
        // Any failed or unparsable reply leaves minprice and maxprice as they were, but
        // updatePriceHint still runs so the defaults fill any gaps.
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the first element of the data array supplies the limits.
                    if (jsonArray.length() > 0) {
                        jsonObject = jsonArray.getJSONObject(0);
                        maxprice = jsonObject.getString("maxcurrency");
                        minprice = jsonObject.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updatePriceHint();
    }

    @Override
    public void showReleaseLimit(String response, boolean isSuccess) {

    }

    /**
     * 汇率
     */
    @Override
    public void showGoodsFlag(String response, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the entry whose currency type matches userType is kept. The field the
                    // user is typing in stays as typed, and the other field is recalculated from
                    // it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PriceRate rate = new PriceRate(jsonArray.getJSONObject(i));
                        int currencyType = Integer.parseInt(rate.getTiCurrencyType());
                        if (userType == currencyType) {
                            priceRate = rate;
                            if (etPriceMacauOrTaiWan.hasFocus()) {
                                calcPriceFromConverted();
                            } else {
                                calcConvertedAmount();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the response argument is shown as the message for three seconds.
            showTimedDialog(response, 3000, true);
        }
    }

    @Override
    public void showCancelBidResult(String message, boolean success) {

    }

    @Override
    public void showTryBidResult(String message, boolean success) {

    }

    @Override
    public void showCreateAssignGoodsResult(String response, boolean isSuccess) {
        // A successful reply's data is the new goods number, which is passed on to the success
        // screen with type 0.
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("status")) {
                    String createdGoodsNo = jsonObject.getString("data");
                    Intent intent = new Intent(GoodsManagerActivity_Assign_Game_GameLeveling.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", createdGoodsNo);
                    intent.putExtra("KEY_TYPE", 0);
                    startActivity(intent);
                } else {
                    String txterror = jsonObject.getString("info");
                    // A session or login error code opens the login-expired dialog instead of
                    // showing the error text.
                    if (handleSessionMessage(txterror) || handleLoginCode(getErrCode(jsonObject))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(txterror, 3000, false);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply shows a fixed error message rather than failing silently.
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(response, 3000, false);
        }
    }

    @Override
    public void showPlaceAdBidResult(String message, boolean success) {

    }

    @Override
    public void showCheckReleaseResult(String message, boolean success) {

    }

    @Override
    public void showShelfStatusResult(int flag, String message, boolean success) {

    }

    @Override
    public void showCreateGoodsResult(String message, boolean success) {

    }

    @Override
    public void showEditGoodsResult(String message, boolean success) {

    }

    @Override
    public void showDeleteGoodsResult(String message, boolean success) {

    }

    @Override
    public void showReduceAdBidResult(String message, boolean success) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel bean) {

    }

    /**
     * 商品详情
     */
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail bean) {
        // A null bean is ignored, so earlier detail and fields stay as they were.
        if (bean != null) {
            goodsDetail = bean;
            bindGoodsDetail();
        }
    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel bean) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setup7:
                // Fast repeated taps are dropped so that one press sends at most one request.
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    nc_goods_Name = etGoodsName.getText().toString().trim();
                    // Checks run in form order: name, price, limits, count, description and
                    // assigned id; the first failure shows a two-second message and stops.
                    if (nc_goods_Name == null || "".equals(nc_goods_Name)) {
                        showTimedDialog(getResources().getString(R.string.txt_selectgoodname), 2000, false);
                        return;
                    }
                    // 金额
                    nc_priceRmb = etPriceRmb.getText().toString().trim();
                    if (nc_priceRmb == null || "".equals(nc_priceRmb)) {
                        showTimedDialog(getResources().getString(R.string.txt_selectgoodprice), 2000, false);
                        return;
                    }
                    updatePriceHint();
                    double price = Double.valueOf(nc_priceRmb);
                    // The limits are checked against the value in the main price field; with
                    // minprice "6", an entry of 5.5 is rejected and the message ends with "6".
                    if (price < Double.valueOf(minprice)) {
                        showTimedDialog(getResources().getString(R.string.txt_tips) + minprice, 2000, false);
                        return;
                    }
                    if (price > Double.valueOf(maxprice)) {
                        showTimedDialog(getResources().getString(R.string.txt_smallertips) + maxprice, 2000, false);
                        return;
                    }
                    switch (userType) {
                        case 2:
                        case 3:
                        case 4:
                            // Decimal users always send two decimals, for example "12.5" is sent
                            // as "12.50"; type 1 sends the digits exactly as typed.
                            nc_priceRmb = df.format(price);
                            break;
                    }
                    // All four price parameters get the same string, so the request carries one
                    // price in four slots.
                    nc_priceHuashijia = nc_priceRmb;
                    nc_priceMacauOrTaiWan = nc_priceRmb;
                    nc_priceMoney = nc_priceRmb;
                    // 数量
                    String countText = etCount.getText().toString().trim();
                    if (countText == null || "".equals(countText)) {
                        showTimedDialog(getResources().getString(R.string.txt_inputselectgoodscount), 2000, false);
                        return;
                    }
                    try {
                        count = Integer.parseInt(countText);
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                    // Zero or negative quantities are rejected before anything is sent.
                    if (count <= 0) {
                        showTimedDialog(getResources().getString(R.string.txt_smallcount), 2000, false);
                        return;
                    }
                    extrainfotwo = "";
                    // 商品描述
                    nc_goods_desc = etGoodsDesc.getText().toString().trim();
                    if (nc_goods_desc == null || "".equals(nc_goods_desc)) {
                        showTimedDialog(getResources().getString(R.string.txt_goodsdesc), 2000, false);
                        return;
                    }
                    extrainfoone = "";
                    extrainfotwo = "";
                    // 商品描述
                    nc_goods_desc = etGoodsDesc.getText().toString().trim();
                    if (nc_goods_desc == null || "".equals(nc_goods_desc)) {
                        showTimedDialog(getResources().getString(R.string.txt_goodsdesc), 2000, false);
                        return;
                    }
                    // 指定的id
                    String assiginid = etAssignId.getText().toString().trim();
                    if (assiginid == null || "".equals(assiginid)) {
                        showTimedDialog(getResources().getString(R.string.txt_nothaveassignid), 2000, false);
                        return;
                    }
                    // The typed id replaces any id that came from the intent, and it must be
                    // a positive number.
                    try {
                        assignId = Integer.parseInt(assiginid);
                    } catch (NumberFormatException e) {
                        assignId = 0;
                    }
                    if (assignId <= 0) {
                        showTimedDialog(getResources().getString(R.string.txt_issmall), 2000, false);
                        return;
                    }
                    // The reply is handled in showCreateAssignGoodsResult.
                    goodsManagerApi.createAssignGoods(nc_goods_Name, nc_goods_desc, nc_goods_no, count, assignId, nc_priceRmb, nc_priceMoney, nc_priceHuashijia, nc_priceMacauOrTaiWan, extrainfotwo, extrainfoone);
                }
                break;
            // The notice frame registered in bindListeners closes the screen, again behind the
            // fast-click guard.
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
            break;
        }
    }


    /*
     * 点击非输入框区域时隐藏软键盘
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // The view is captured in a final local so the anonymous listener can hide the
            // keyboard for it.
            final View tempView = view;
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Assign_Game_GameLeveling.this, tempView);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }
        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks the whole tree depth-first, so nested containers and their children get the
            // handler too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }


    @Override
    public void showAdvertising(AdvertisingListModel bean) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel bean) {

    }

    @Override
    public void onApiResult(String url, int requestCode, Object object) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel bean) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel bean) {

    }
}
