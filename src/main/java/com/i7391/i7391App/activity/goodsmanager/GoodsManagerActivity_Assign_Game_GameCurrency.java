/*
 * Builds an assigned game-currency trade aimed at one buyer id from an existing goods number. The
 * goods number and category extras must be present, or the screen closes. The loaded goods detail
 * fills the form, and the submit click checks every field before one createAssignGoods call.
 * onResume requests the rate and price bounds each time; showGoodsFlag keeps the rate for the
 * user's type and showMaxPrice keeps the min/max bounds. For user types other than 1, the price and
 * coin fields are kept in step by their text watchers. The focused field drives each conversion,
 * so writing the other field does not convert back.
 */
package com.i7391.i7391App.activity.goodsmanager;

import com.i7391.i7391App.R;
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

// 委托交易 = 遊戲 - 遊戲幣
// 对应的 Api 是 GoodsPresenter::createAssignGoods()
public class GoodsManagerActivity_Assign_Game_GameCurrency
        extends BaseActivity
        implements GoodsManagerView, GoodsFlagView, View.OnClickListener,SwitchView {
    private ImeOptionShowMoreLineEditText goodsNameEdit;
    private EditText priceEdit;
    private EditText quantityEdit;
    private TextView unitLabel;
    private EditText countEdit;
    private TextView descCounter;
    private ImeOptionShowMoreLineEditText descEdit;
    private EditText assignUserEdit;
    private Button submitButton;
    private LinearLayout rootLayout;
    /**
     * Prefilled from the KEY_Assignuserid extra, where 0 means none; on submit it is overwritten
     * with the parsed value of assignUserEdit.
     */
    private int assignUserId;
    /**
     * Required: onCreate finishes the screen when this or goodsCategories is null or empty; it
     * also keys the detail request and the create call.
     */
    private String goodsNo;
    private String goodsCategories;
    private TextView hintLabel;
    private TextView summaryText;
    /**
     * Stays null until showManagerGoodsDetail receives a non-null detail.
     */
    private GoodsManagerGoodsDetail goodsDetail;
    private TextView gameTitle;
    private TextView summaryUnitLabel;
    private TextView priceLabel;
    private EditText coinEdit;
    private LinearLayout coinLayout;
    /**
     * Set by showGoodsFlag to the entry matching userType; while it is null, both conversions
     * clear the field they would fill.
     */
    private PriceRate priceRate;
    private DecimalFormat priceFormat;
    private CreateGoodsPresenter goodsListPresenter;
    private GoodsPresenter goodsAssignPresenter;
    private RateChargePresenter currencyRatePresenter;
    /**
     * Chosen by user type in bindViews and appended after the price in the summary text.
     */
    private String currencyUnit;
    /**
     * Kept as strings, either from showMaxPrice or from the per-type defaults in updatePriceHint,
     * and parsed as doubles only when submitting.
     */
    private String maxCurrency;
    private String minCurrency;
    /**
     * Type 1, and any unknown type, use whole-number prices with the coin row hidden and every
     * coin conversion skipped; types 2 to 4 use two-decimal prices and show the coin row.
     */
    private int userType;

    /**
     * 按汇率由价格换算遊戲幣数量，显示在遊戲幣输入框
     */
    protected void convertPriceToCoin() {
        // Type 1 has no coin row, so nothing is derived.
        if (userType != 1) {
            String priceVolumeStr = priceEdit.getText().toString().trim();
            if (priceVolumeStr != null && !"".equals(priceVolumeStr) && priceRate != null) {
                // Coins equal price divided by the rate; for example, price 10 at rate 0.3 gives
                // 33.33….
                double priceVolume = MathUtils.divide(Double.valueOf(priceVolumeStr), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                //向上取整
                int intPriceVolume = (int) priceVolume;
                // Rounds up so the coins always cover the price: 33.33 truncates to 33, which is
                // below, so the result is 34; an exact 33.0 stays 33.
                if (intPriceVolume < priceVolume) {
                    intPriceVolume = intPriceVolume + 1;
                }
                // Writing coinEdit fires its watcher, but that only converts back while coinEdit
                // has focus, and it does not have focus when this runs from the price side.
                coinEdit.setText("" + intPriceVolume);
            } else {
                // An empty price, or no rate received yet, leaves the coin field empty rather than
                // stale.
                coinEdit.setText("");
            }
        }
    }

    /**
     * 按汇率由遊戲幣数量换算价格，显示在价格输入框
     */
    protected void convertCoinToPrice() {
        if (userType != 1) {
            String coinStr = coinEdit.getText().toString().trim();
            if (coinStr != null && !"".equals(coinStr) && priceRate != null) {

                // Price equals coins multiplied by the rate; for example, 7 coins at 0.333 give
                // 2.331.
                double priceVolume =
                        MathUtils.multiply(Double.valueOf(coinStr), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

                // Keeps the price at or below the exact product. 2.331 rounds to 2.33 and is kept,
                // but 1.005, if rounded up to 1.01, is brought back to 1.00.
                double dcPriceVolume = MathUtils.round(priceVolume, 2);

                // 此时无谓的进位，应该退还
                if (dcPriceVolume > priceVolume) {
                    priceVolume = MathUtils.subtract(dcPriceVolume, 0.01);
                } else {
                    priceVolume = dcPriceVolume;
                }
                // Shown with two decimals; priceEdit is not focused here, so its watcher does not
                // recompute coins.
                priceEdit.setText(priceFormat.format(priceVolume));
            } else {
                priceEdit.setText("");
            }
        }
    }

    /**
     * Activity.onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, onCreate stops before inflating the layout or
        // creating any presenter.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_assign_game_gamecurrency, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.goods_assign_currency_title));
        showNoticeImage(R.drawable.ic_header_back);

        // Must exist before the detail binding or a conversion formats a price.
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        assignUserId = getIntent().getIntExtra("KEY_Assignuserid", 0);

        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCategories = getIntent().getStringExtra("KEY_GOODS_CATES");
        getIntent().getIntExtra("KEY_icardsalepower", 0);

        // Both extras are required; if either is missing, control falls through to finish() below.
        if (goodsNo != null && !"".equals(goodsNo)) {
            if (goodsCategories != null && !"".equals(goodsCategories)) {
                // Runs before the presenters and watchers because it binds every view and sets
                // userType, which the conversions read.
                bindViews();
                goodsListPresenter = new CreateGoodsPresenter(this, this);
                goodsAssignPresenter = new GoodsPresenter(this, this);
                currencyRatePresenter = new RateChargePresenter(this, this);
                if (checkNetworkAvailable()) {
                    // Only the goods detail is requested here; the rate and price bounds are
                    // requested in onResume.
                    goodsAssignPresenter.loadGoodsInfo(goodsNo, title);
                }
                // Attached now, so the later setText calls in bindGoodsDetail pass through these
                // watchers and refresh the summary.
                addTextWatchers();
                return;
            }
        }
        finish();
    }

    /**
     * 寄售交易 初始化界面的内容
     */
    private void bindViews() {
        // These lookups depend on the layout inflated in onCreate, so this method must run after
        // that inflate.
        gameTitle = findViewById(R.id.tv_form_title);
        summaryText = findViewById(R.id.tv_summary);
        goodsNameEdit = findViewById(R.id.et_goods_name);
        priceEdit = findViewById(R.id.et_price);
        priceLabel = findViewById(R.id.tv_form_price_unit);

        coinEdit = findViewById(R.id.et_price_converted);
        coinLayout = findViewById(R.id.ll_price_converted);

        quantityEdit = findViewById(R.id.et_currency_quantity);
        unitLabel = findViewById(R.id.tv_coin_unit);
        summaryUnitLabel = findViewById(R.id.tv_summary_unit);
        countEdit = findViewById(R.id.et_goods_count);
        descCounter = findViewById(R.id.tv_desc_count);
        descEdit = findViewById(R.id.et_goods_desc);
        hintLabel = findViewById(R.id.tv_upload_hint);
        assignUserEdit = findViewById(R.id.et_assign_user);
        // The buyer field is filled only when a nonzero id came in; otherwise the user must type
        // one.
        if (assignUserId != 0) {
            assignUserEdit.setText("" + assignUserId);
        }
        submitButton = findViewById(R.id.btn_submit_form);
        rootLayout = findViewById(R.id.ll_form_root);
        // Walks the whole form so that touching any non-text area hides the keyboard.
        setUpUI(rootLayout);

        UserInfor user = ShopApplication.loadUserInfor();

        // With no stored user, the screen closes, because the user type drives the whole form.
        if (user == null) {
            finish();
            return;
        }

        userType = user.getTiUserType();
        // 根据用户类型显示
        switch (userType) {
            // Type 1 and unknown types hide the coin row; type 2 gets its own unit string, and
            // types 3 and 4 share another.
            case 1:
                coinLayout.setVisibility(View.GONE);
                currencyUnit = getResources().getString(R.string.currency_twd);
                break;
            case 2:
                coinLayout.setVisibility(View.VISIBLE);
                currencyUnit = getResources().getString(R.string.currency_hkd);
                break;
            case 3:
                coinLayout.setVisibility(View.VISIBLE);
                currencyUnit = getResources().getString(R.string.currency_rmb);
                break;
            case 4:
                coinLayout.setVisibility(View.VISIBLE);
                currencyUnit = getResources().getString(R.string.currency_rmb);
                break;
            default:
                coinLayout.setVisibility(View.GONE);
                currencyUnit = getResources().getString(R.string.currency_twd);
        }
        priceLabel.setText(currencyUnit);

        // The second pass picks the price keyboard: digits only for type 1 and unknown types, and
        // decimal plus sign for types 2 to 4, whose signs the watcher strips. It repeats the first
        // pass's visibility and label.
        switch (userType) {
            case 1:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                coinLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.currency_twd));
                break;
            case 2:
                priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                coinLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                coinLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                priceEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                coinLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_rmb));
                break;
            default:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                coinLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.currency_twd));
        }
    }

    /**
     * 收到商品详情后保存并显示
     *
     * @param goodsDetail
     */
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail) {
        // A null detail is ignored and the previously bound values stay.
        if (goodsDetail != null) {
            this.goodsDetail = goodsDetail;
            bindGoodsDetail();
        }
    }

    /**
     * 显示商品详情
     */
    private void bindGoodsDetail() {
        if (goodsDetail == null) {
            return;
        }

        // Status 4 raises a dialog whose button closes the screen; the form is still filled below
        // while the dialog shows.
        if (goodsDetail.getTiSellStatus() == 4) {
            showConfirmDialog(getResources().getString(R.string.goods_assign_status_off_shelf), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a rapid repeat tap so finish() is not triggered twice.
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    finish();
                }
            });
        }

        gameTitle.setVisibility(View.VISIBLE);
        gameTitle.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/遊戲幣");
        goodsNameEdit.setText(goodsDetail.getNcGoodsName());

        // Types 2 to 4 show two decimals and then derive coins, which stay empty until a rate
        // arrives. Other types truncate to an int, so 12.9 shows as 12.
        switch (userType) {
            case 2:
            case 3:
            case 4: {
                priceEdit.setText(priceFormat.format(goodsDetail.getDcPrice()));
                convertPriceToCoin();
            }
            break;
            default:
                priceEdit.setText("" + (int) goodsDetail.getDcPrice());
        };

        quantityEdit.setText(goodsDetail.getmSaleQuantity());
        unitLabel.setText(goodsDetail.getUnitName());
        descEdit.setText(goodsDetail.getNcGoodsDesc());
        // Seeds the counter against the 3000 limit; the description watcher keeps it current
        // afterwards.
        descCounter.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
        // The digit 3 is placed between the two resource strings.
        hintLabel.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "3" + getResources().getString(R.string.goods_upload_hint_suffix));
    }

    /**
     * 更新数量与价格的比例说明
     */
    protected void refreshPriceSummary() {
        // Price and quantity must both be non-empty and above zero; any other case clears both
        // summary views.
        String priceStr = priceEdit.getText().toString().trim();
        if (priceStr != null && !"".equals(priceStr)) {
            String quantityStr = quantityEdit.getText().toString().trim();
            if (quantityStr != null && !"".equals(quantityStr)) {
                double fQuantity = Double.valueOf(quantityStr);
                double fPrice = Double.valueOf(priceStr);
                if (fQuantity > 0 && fPrice > 0) {
                    // Quantity per one unit of price, to 4 decimals; for example, 1000 units at
                    // price 25 give 40.
                    String ratioText = "" + MathUtils.divide(fQuantity, fPrice, 4);
                    // The unitName field is cached on first use, from the detail's unit name or a
                    // fallback string, and later calls reuse it.
                    if (unitName == null || "".equals(unitName)) {
                        if (goodsDetail != null && goodsDetail.getUnitName() != null && !"".equals(goodsDetail.getUnitName())) {
                            unitName = goodsDetail.getUnitName();
                        } else {
                            unitName = getResources().getString(R.string.goods_assign_currency_title);
                        }
                    }
                    ratioText = ratioText + unitName;

                    // For example, with 1000 and 25 this reads 【1:40】 followed by the unit name.
                    String bracketedRatio = "【1:" + ratioText + "】";
                    // Full line: quantity and unit, then "=", then price and currency unit, then
                    // the bracketed ratio.
                    String priceSummary =
                            quantityStr + (goodsDetail != null && goodsDetail.getUnitName() != null ? goodsDetail.getUnitName() : unitName) + "=" + priceStr + currencyUnit + bracketedRatio;
                    summaryText.setText(priceSummary);
                    summaryUnitLabel.setText(bracketedRatio);
                    return;
                }
            }
        }
        summaryUnitLabel.setText("");
        summaryText.setText("");
    }

    /**
     * 设置点击监听和各输入框的文本监听
     */
    private void addTextWatchers() {
        // Both views share onClick, which tells them apart by view id.
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        // 描述
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text, so surrounding spaces do not use up the 3000 limit.
                int len = descEdit.getText().toString().trim().length();
                descCounter.setText(len + "/3000");
            }
        });
        // 价格
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 gets an integer keyboard, so the decimal clean-up runs only for types 2
                // to 4.
                if (userType != 1) {
                    // 小数点后最多保留两位
                    if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".")) > 2) {
                        // Cuts the text to the dot index plus three characters, so "12.345"
                        // becomes "12.34". The setText re-enters this watcher with text that now
                        // passes.
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        priceEdit.setText(s);
                        priceEdit.setSelection(s.length());
                    }
                    // substring(0) is the whole trimmed text, so only a lone "." matches; it
                    // becomes "0." with the cursor after the dot.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        priceEdit.setText(s);
                        priceEdit.setSelection(2);
                    }
                    // 不允许以 0 开头的多位整数
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        // "05" becomes "0" while "0.5" is kept. Returning ends this pass, since
                        // the setText has already run the watchers on the new text.
                        if (!".".equals(s.toString().substring(1, 2))) {
                            priceEdit.setText(s.subSequence(0, 1));
                            priceEdit.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself, so changes made by the onTextChanged clean-up are seen
                // here.
                String priceStr = priceEdit.getText().toString().trim();
                if (priceStr != null && !"".equals(priceStr)) {
                    //限制不能输入-符号
                    if (priceStr.contains("-")) {
                        // After a sign is stripped, the method returns because the setText starts
                        // a fresh pass. That pass does the conversion and the summary on the clean
                        // text.
                        priceStr = priceStr.replace("-", "");
                        priceEdit.setText(priceStr);
                        return;
                    }
                    //限制不能输入+符号
                    if (priceStr.contains("+")) {
                        priceStr = priceStr.replace("+", "");
                        priceEdit.setText(priceStr);
                        return;
                    }
                }

                // Only typing in priceEdit derives coins. When the price is written by a coin
                // conversion or the detail binding, this field is not focused, so no loop forms.
                if (priceEdit.hasFocus()) {
                    // 由价格换算遊戲幣
                    convertPriceToCoin();
                }

                // Runs on every change, including clears, so the summary never shows an outdated
                // ratio.
                refreshPriceSummary();
            }
        });
        // 数量
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence quantityText, int start, int before, int count) {
                // 小数点后最多保留两位
                if (quantityText.toString().contains(".") && (quantityText.length() - 1 - quantityText.toString().indexOf(".")) > 2) {
                    // Same two-decimal cut as the price: "1.005" becomes "1.00".
                    quantityText = quantityText.toString().subSequence(0, quantityText.toString().indexOf(".") + 2 + 1);
                    quantityEdit.setText(quantityText);
                    quantityEdit.setSelection(quantityText.length());
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (".".equals(quantityText.toString().trim().substring(0))) {
                    quantityText = "0" + quantityText;
                    quantityEdit.setText(quantityText);
                    quantityEdit.setSelection(2);
                }
                // 不允许以 0 开头的多位整数
                if (quantityText.toString().startsWith("0") && quantityText.toString().trim().length() > 1) {
                    // "05" becomes "0" while "0.5" is kept; unlike the price watcher, there is no
                    // early return here.
                    if (!".".equals(quantityText.toString().substring(1, 2))) {
                        quantityEdit.setText(quantityText.subSequence(0, 1));
                        quantityEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the price from the coin text only while coinEdit holds focus and the
                // type is not 1. It uses the same rule of rounding down to the cent as
                // convertCoinToPrice.
                if (coinEdit.hasFocus() && userType != 1) {
                    String coinStr = coinEdit.getText().toString().trim();
                    if (coinStr != null && !"".equals(coinStr) && priceRate != null) {
                        if (coinStr != null && !"".equals(coinStr)) {
                            //限制不能输入-符号
                            if (coinStr.contains("-")) {
                                coinStr = coinStr.replace("-", "");
                                priceEdit.setText(coinStr);
                                return;
                            }
                            //限制不能输入+符号
                            if (coinStr.contains("+")) {
                                coinStr = coinStr.replace("+", "");
                                priceEdit.setText(coinStr);
                                return;
                            }
                        }

                        Double priceVolume = Double.valueOf(coinStr);
                        Double rate = Double.valueOf(priceRate.getDcCurrencyFetchRate());
                        double exactPrice = MathUtils.multiply(priceVolume, rate);
                        // 保留两位小数，进位时退回 0.01
                        double result = MathUtils.round(exactPrice, 2);
                        // A rounding that went up is stepped back by 0.01, so the price never
                        // exceeds coins times the rate.
                        if (result > exactPrice) {
                            result = MathUtils.subtract(result, 0.01);
                        }
                        priceEdit.setText(priceFormat.format(result));
                    } else {
                        priceEdit.setText("");
                    }
                }

                // Quantity is part of the ratio, so every change refreshes the summary.
                refreshPriceSummary();
            }
        });
        // 遊戲幣
        coinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s, so the latest text after any earlier setText is
                // used.
                String coinStr = coinEdit.getText().toString().trim();
                if (coinStr != null && !"".equals(coinStr)) {
                    //限制不能输入-符号
                    if (coinStr.contains("-")) {
                        // After stripping the sign, the method returns; the setText re-runs this
                        // watcher on the clean text, which then converts.
                        coinStr = coinStr.replace("-", "");
                        coinEdit.setText(coinStr);
                        return;
                    }
                    //限制不能输入+符号
                    if (coinStr.contains("+")) {
                        coinStr = coinStr.replace("+", "");
                        coinEdit.setText(coinStr);
                        return;
                    }
                }

                // The focus guard stops a loop: convertPriceToCoin writes here while priceEdit is
                // focused, and that write must not convert back into the price.
                if (coinEdit.hasFocus()) {
                    convertCoinToPrice();
                }
            }
        });
    }

    /**
     * The three price copies all receive the same formatted price in onClick and are passed as
     * separate arguments to createAssignGoods.
     */
    private String priceTextRaw;
    private String priceValue;
    private String priceTextAlt;
    private String priceText;
    private String quantity;
    private String goodsDesc;
    private int count;
    private String remark;
    /**
     * Cached by refreshPriceSummary on first use and not reset when a new detail arrives.
     */
    private String unitName;
    private String goodsName;

    /**
     * 提交寄售交易
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The submit button.
            case R.id.btn_submit_form: //发布寄售
                //防止点击过快。
                if (AppUtils.isFastClick()) {
                    return;
                }
                // With no network, the click does nothing beyond whatever checkNetworkAvailable
                // itself shows.
                if (checkNetworkAvailable()) {
                    // Checks run in form order and stop at the first failure with a 2-second
                    // dialog; nothing is sent until every check passes.
                    goodsName = goodsNameEdit.getText().toString().trim();
                    if (goodsName == null || "".equals(goodsName)) {
                        showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
                        return;
                    }

                    priceValue = priceEdit.getText().toString().trim();
                    if (priceValue == null || "".equals(priceValue)) {
                        showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
                        return;
                    }

                    // For example, a type-2 user with no server bounds has the defaults 6 to
                    // 50890, so a price of 5 is rejected and 50891 is too.
                    updatePriceHint();
                    double priceValueDbl = Double.valueOf(priceValue);
                    if (priceValueDbl < Double.valueOf(minCurrency)) {
                        showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minCurrency, 2000, false);
                        return;
                    }
                    if (priceValueDbl > Double.valueOf(maxCurrency)) {
                        showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxCurrency, 2000, false);
                        return;
                    }

                    // 根据用户类型格式化价格
                    switch (userType){
                        // Types 2 to 4 normalise to two decimals, so "12.5" is sent as "12.50";
                        // other types send the text as typed.
                        case 2:
                        case 3:
                        case 4:{ priceValue = priceFormat.format(priceValueDbl); } break;
                    }
                    priceText = priceValue;
                    priceTextAlt = priceValue;
                    priceTextRaw = priceValue;

                    // Quantity is kept as the typed string for the request and parsed only for the
                    // range check.
                    quantity = quantityEdit.getText().toString().trim();
                    if (quantity == null || "".equals(quantity)) {
                        showTimedDialog(getResources().getString(R.string.goods_currency_quantity_empty), 2000, false);
                        return;
                    }
                    Double dQuantity = Double.valueOf(quantity);
                    // The range is inclusive, 0.01 to 99999999: 0.01 passes and 0.001 fails.
                    if (dQuantity < 0.01 || dQuantity > 99999999) {
                        showTimedDialog(getResources().getString(R.string.goods_currency_quantity_range), 2000, false);
                        return;
                    }

                    String countStr = countEdit.getText().toString().trim();
                    if (countStr == null || "".equals(countStr)) {
                        showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
                        return;
                    }
                    // Count must parse to an int of at least 1.
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                    if (count <= 0) {
                        showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000, false);
                        return;
                    }

                    // The remark is always sent empty from this screen.
                    remark = "";
                    goodsDesc = descEdit.getText().toString().trim();
                    if (goodsDesc == null || "".equals(goodsDesc)) {
                        showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
                        return;
                    }
                    String assignUserText = assignUserEdit.getText().toString().trim();
                    if (assignUserText == null || "".equals(assignUserText)) {
                        showTimedDialog(getResources().getString(R.string.goods_assign_user_empty), 2000, false);
                        return;
                    }
                    // The typed buyer id replaces the prefilled one and must be a positive
                    // integer.
                    try {
                        assignUserId = Integer.parseInt(assignUserText);
                    } catch (NumberFormatException e) {
                        assignUserId = 0;
                    }
                    if (assignUserId <= 0) {
                        showTimedDialog(getResources().getString(R.string.goods_assign_user_invalid), 2000, false);
                        return;
                    }

                    // Sends all the validated values in one request, with the formatted price
                    // repeated across four price arguments.
                    goodsAssignPresenter.createAssignGoods(goodsName, goodsDesc, goodsNo, count, assignUserId, priceValue, priceTextRaw, priceTextAlt, priceText, remark, quantity);
                }
                break;
            // The second id closes the screen, with the same fast-click guard.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }

    /**
     * 寄售成功后跳转到成功页面
     *
     * @param result
     * @param verified
     */
    @Override
    public void showCreateAssignGoodsResult(String result, boolean success) {
        // When success is false, result is shown directly as the message.
        if (success) {
            try {
                JSONObject obj = new JSONObject(result);
                // On success, the returned data string becomes KEY_GOODS_NO for the success
                // screen, with KEY_TYPE set to 0.
                if (obj.getBoolean("status")) {
                    Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", obj.getString("data"));
                    intent.putExtra("KEY_TYPE", 0);
                    startActivity(intent);
                } else {
                    // 是否需要用户重新登录
                    if (handleSessionMessage(obj.getString("info")) || handleLoginCode(getErrCode(obj))) {
                        showLoginExpiredDialog(false);
                        return;
                    }
                    // 显示错误信息
                    showTimedDialog(obj.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                // Any missing key or malformed body ends here with a fixed message.
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(result, 3000, false);
        }
    }

    /**
     * 读取服务端返回的最大、最小金额，然后更新价格提示
     *
     * @param result
     * @param success
     */
    @Override
    public void showMaxPrice(String result, boolean success) {
        // Only the first element of data is read; a missing key throws and is only logged, leaving
        // the bounds as they were.
        if (success) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    JSONArray arr = obj.getJSONArray("data");
                    if (arr.length() > 0) {
                        JSONObject objData = arr.getJSONObject(0);
                        maxCurrency = objData.getString("maxcurrency");
                        minCurrency = objData.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs on every outcome, so a failed or empty response still gets the per-type defaults
        // and a hint.
        updatePriceHint();
    }

    /**
     * Scans the rate list for entries whose tiCurrencyType parses to userType, and a later match
     * replaces an earlier one. On each match it recomputes the price and coin pair from the
     * focused field, so the value being edited stays as typed. An unverified result is shown as a
     * dialog.
     */
    @Override
    public void showGoodsFlag(String result, boolean verified) {
        if (verified) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    // 取得与用户类型对应的汇率
                    PriceRate rate;
                    JSONArray arr = obj.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject objData = arr.getJSONObject(i);
                        rate = new PriceRate(objData);
                        if (userType == Integer.parseInt(rate.getTiCurrencyType())) {
                            priceRate = rate;
                            // 按焦点所在的输入框重新换算
                            if (coinEdit.hasFocus()) {
                                // The coin field is focused, so the typed coins are kept and the
                                // price is derived from them.
                                convertCoinToPrice();
                            } else {
                                convertPriceToCoin();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(result, 3000, true);
        }
    }

    /**
     * 更新价格输入框的金额范围提示
     */
    private void updatePriceHint() {
        // The hint reads as the prefix string followed by min-max.
        StringBuilder hintBuilder = new StringBuilder();
        hintBuilder.append(getResources().getString(R.string.price_range_prefix));
        // 服务端没有返回时按用户类型使用默认值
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
            }
        }

        if (maxCurrency == null || "".equals(maxCurrency)) {
            switch (userType) {
                case 1: maxCurrency = "200000"; break;
                case 2: maxCurrency = "50890"; break;
                case 3: maxCurrency = "39920"; break;
                case 4: maxCurrency = "40000"; break;
                default:
                    maxCurrency = "200000";
            }
        }

        hintBuilder.append(minCurrency);
        hintBuilder.append("-");
        hintBuilder.append(maxCurrency);

        // The hint is set on priceEdit, so it is visible only while the price field is empty.
        priceEdit.setHint(hintBuilder.toString());
    }

    /**
     * The implemented view interfaces require these callbacks; this screen leaves them empty.
     */
    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel goodsList) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel models) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel models) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel advertising) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel advertisingBuy) {

    }

    @Override
    public void showCancelBidResult(String result, boolean success) {

    }

    @Override
    public void showTryBidResult(String result, boolean success) {

    }

    @Override
    public void showPlaceAdBidResult(String result, boolean success) {

    }

    @Override
    public void showCheckReleaseResult(String result, boolean success) {

    }

    @Override
    public void showCreateGoodsResult(String result, boolean success) {

    }

    @Override
    public void showEditGoodsResult(String result, boolean success) {

    }

    @Override
    public void showDeleteGoodsResult(String result, boolean success) {

    }

    @Override
    public void showReduceAdBidResult(String result, boolean success) {

    }

    @Override
    public void showReleaseLimit(String result, boolean success) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel unitList) {

    }

    @Override
    public void showShelfStatusResult(int tag, String result, boolean success) {

    }

    @Override
    public void onApiResult(String message, int code, Object data) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen fetches the rate and price bounds
        // again.
        if (checkNetworkAvailable()) {
            currencyRatePresenter.loadRate();
            goodsListPresenter.loadMaxPrice();
        }
    }

    /**
     * 点击非输入框区域时收起软键盘
     *
     * @param view
     */
    public void setUpUI(final View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch continue to the view's own handling after the
                    // keyboard is hidden.
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Assign_Game_GameCurrency.this, view);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses into every child, and EditTexts themselves get no listener, so tapping a
            // field keeps the keyboard open.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

}
