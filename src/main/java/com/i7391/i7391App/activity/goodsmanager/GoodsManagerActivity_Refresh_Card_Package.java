/*
 * An activity that edits an existing goods listing in category "04" or "09" and sends the changed
 * values back. onCreate reads the goods number, name, title, category and sale power from the
 * intent, builds the form and requests the goods details; onResume requests exchange rates and
 * price limits each time the screen returns. Results arrive through view callbacks:
 * showManagerGoodsDetail fills the form, showGoodsFlag picks the rate matching the user type and
 * syncs the two price fields, and showMaxPrice stores the min/max limits and rebuilds the price
 * hint. Text watchers keep price fields to two decimals and convert between currencies as the user
 * types. submitForm checks every field against minPrice, maxPrice and the detail, then calls
 * editGoods; showEditGoodsResult opens the success screen or reports the error.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * Acts as the view for several presenters at once, so it implements their callback interfaces and
 * leaves the ones it does not use empty.
 */
public class GoodsManagerActivity_Refresh_Card_Package extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView goodsNameLabel;
    private TextView goodsTitleLabel;
    private TextView typeLabel;
    private EditText priceInput;
    private TextView priceLabel;
    private EditText foreignPriceInput;
    private LinearLayout foreignPriceLayout;
    private TextView validityLabel;
    private LinearLayout wholesaleLayout;
    private EditText osPriceInput;
    private TextView osPriceLabel;
    private EditText wholesaleTwInput;
    private TextView wholesaleTwLabel;
    private EditText wholesaleOsInput;
    private TextView wholesaleOsLabel;
    private EditText remainNumsInput;
    private LinearLayout remainNumsLayout;
    private TextView descCountLabel;
    private TextView rankLabel;
    private ImeOptionShowMoreLineEditText descInput;
    private ImeOptionShowMoreLineEditText goodsNameInput;
    private TextView rankDescText;
    private Button submitButton;

    /**
     * Read from the intent extra "KEY_icardsalepower", defaulting to 0. The value 8 shows the
     * wholesale block for category "04" and makes submitForm validate the main, OS and two
     * wholesale prices separately. Any other value copies the main price into all four.
     */
    private int salePower;
    /**
     * 商品分类编号
     */
    private String goodsCategory;
    /**
     * 商品名称
     */
    private String goodsName;
    /**
     * 商品标题
     */
    private String goodsTitle;
    /**
     * 编辑后的商品名称
     */
    private String editedGoodsName;
    /**
     * 商品编号
     */
    private String goodsNo;
    /**
     * 商品描述
     */
    private String goodsDesc;
    /**
     * 销售数量
     */
    private String saleQuantity;
    /**
     * 库存
     */
    private int remainNums;
    /**
     * 主货币金额
     */
    private String mainPrice;
    /**
     * 出售价格
     */
    private String price;
    /**
     * OS 出售价格
     */
    private String osPrice;
    /**
     * 批发TW报价商品金额
     */
    private String wholesaleTwPrice;
    /**
     * 批发OS报价商品金额
     */
    private String wholesaleOsPrice;
    /**
     * 预留字段 1
     */
    private String cardInfos;
    /**
     * 预留字段 2
     */
    private String delCardId;
    /**
     * 预留字段 3
     */
    private String payPwd;
    /**
     * 预留字段 4
     */
    private String goodsImg;
    /**
     * 允许编辑的价格范围
     */
    private String minPrice, maxPrice;


    /**
     * Stays null until showGoodsFlag finds a rate whose currency type equals userType. While it is
     * null, both conversion methods clear the field they would otherwise fill.
     */
    private PriceRate priceRate;

    /**
     * 用户类型
     */
    private int userType;

    /**
     * Created in onCreate with pattern "0.00", so every formatted price has exactly two decimals,
     * e.g. 12.5 becomes "12.50". It must exist before fillGoodsDetail or submitForm use it.
     */
    private DecimalFormat priceFormat;

    /**
     * Set only by showManagerGoodsDetail. submitForm reads the deliver type, remaining count and
     * sale quantity from it, so the form is meant to be submitted after the detail has arrived.
     */
    private GoodsManagerGoodsDetail goodsDetail;

    /**
     * Used here only for loadMaxPrice in onResume.
     */
    private CreateGoodsPresenter priceRangePresenter;

    /**
     * Used for loadGoodsInfo in onCreate and for editGoods in submitForm.
     */
    private GoodsPresenter goodsRefreshModel;

    /**
     * Used here only for loadRate in onResume.
     */
    private RateChargePresenter ratePresenter;

    /**
     * Fills minPrice and maxPrice only when they are still null or empty, so limits already stored
     * by showMaxPrice take precedence. Otherwise it uses fixed per-user-type values. The result is
     * appended to the hint text, e.g. userType 2 with no server limits gives a hint ending in
     * "6-50890". These fallback values also become the limits that submitForm checks against.
     */
    private void updatePriceHint() {
        String placeHolder = getResources().getString(R.string.price_range_prefix);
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
        placeHolder = placeHolder + minPrice + "-" + maxPrice;
        priceInput.setHint(placeHolder);
    }

    /**
     * Binds all views, then configures the form by user type and goods category. It needs
     * salePower, goodsCategory, goodsName and goodsTitle already read from the intent.
     */
    private void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.rl_container);
        setUpUI(rootLayout);
        goodsNameLabel = (TextView) findViewById(R.id.txt_sell_goods_name_2);
        goodsNameLabel.setText(goodsName);
        goodsNameInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.inp_sell_goods_name_2);
        remainNumsLayout = (LinearLayout) findViewById(R.id.ll_warehouse);
        goodsTitleLabel = (TextView) findViewById(R.id.txt_sell_goods_title);
        typeLabel = (TextView) findViewById(R.id.txt_sell_goods_type_2);
        priceInput = (EditText) findViewById(R.id.inp_sell_price);
        priceLabel = (TextView) findViewById(R.id.txt_sell_price);
        foreignPriceInput = (EditText) findViewById(R.id.inp_sell_price_2);
        foreignPriceLayout = (LinearLayout) findViewById(R.id.ll_price);
        validityLabel = (TextView) findViewById(R.id.txt_sell_validity);
        wholesaleLayout = (LinearLayout) findViewById(R.id.ll_wholesale);
        // Hidden by default. Only category "04" with salePower 8 makes it visible again, further
        // down.
        wholesaleLayout.setVisibility(View.GONE);
        osPriceInput = (EditText) findViewById(R.id.inp_sell_os_price);
        osPriceLabel = (TextView) findViewById(R.id.txt_sell_os_price);
        wholesaleTwInput = (EditText) findViewById(R.id.inp_sell_wholesale_tw);
        wholesaleTwLabel = (TextView) findViewById(R.id.txt_sell_wholesale_tw);
        wholesaleOsInput = (EditText) findViewById(R.id.inp_remark_wholesale_os);
        wholesaleOsLabel = (TextView) findViewById(R.id.txt_remark_wholesale_os);
        remainNumsInput = (EditText) findViewById(R.id.inp_sell_inventory);
        // The quantity field starts read-only. fillGoodsDetail may re-enable it for category "09"
        // with deliver type 2.
        AppUtils.setEditTextEnabled(remainNumsInput, false);
        remainNumsInput.setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray));
        descCountLabel = (TextView) findViewById(R.id.txt_sell_desc_count);
        descInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.inp_sell_desc);
        rankLabel = (TextView) findViewById(R.id.txt_sell_rank);
        rankDescText = (TextView) findViewById(R.id.inp_sell_rank);
        submitButton = (Button) findViewById(R.id.btn_next);
        // Without stored user info the user type is unknown, so the screen closes before
        // configuring prices.
        UserInfor infor = ShopApplication.loadUserInfor();
        if (infor == null) {
            finish();
            return;
        }
        userType = infor.getTiUserType();
        // User type 1 and unknown types get integer-only price input and no foreign-price row.
        // Types 2 to 4 allow decimals and signs, show the foreign-price row, and each use their
        // own currency label on all four price fields.
        switch (userType) {
            case 1:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                foreignPriceLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.currency_twd));
                osPriceLabel.setText(getResources().getString(R.string.currency_twd));
                wholesaleTwLabel.setText(getResources().getString(R.string.currency_twd));
                wholesaleOsLabel.setText(getResources().getString(R.string.currency_twd));
                break;
            case 2:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                foreignPriceLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_hkd));
                osPriceLabel.setText(getResources().getString(R.string.currency_hkd));
                wholesaleTwLabel.setText(getResources().getString(R.string.currency_hkd));
                wholesaleOsLabel.setText(getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                foreignPriceLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_rmb));
                osPriceLabel.setText(getResources().getString(R.string.currency_rmb));
                wholesaleTwLabel.setText(getResources().getString(R.string.currency_rmb));
                wholesaleOsLabel.setText(getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                foreignPriceLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_myr));
                osPriceLabel.setText(getResources().getString(R.string.currency_myr));
                wholesaleTwLabel.setText(getResources().getString(R.string.currency_myr));
                wholesaleOsLabel.setText(getResources().getString(R.string.currency_myr));
                break;
            default:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                foreignPriceLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.currency_twd));
                osPriceLabel.setText(getResources().getString(R.string.currency_twd));
                wholesaleTwLabel.setText(getResources().getString(R.string.currency_twd));
                wholesaleOsLabel.setText(getResources().getString(R.string.currency_twd));
                break;
        }
        // Category "04" shows the title, limits the editable name to 50 characters, and shows
        // wholesale prices only for salePower 8. "09" hides the title. Any other category closes
        // the screen.
        if ("04".equals(goodsCategory)) {
            showSubtitle(getResources().getString(R.string.card_title_code));
            typeLabel.setText(getResources().getString(R.string.card_sell_type_code));
            goodsTitleLabel.setVisibility(View.VISIBLE);
            goodsTitleLabel.setText(goodsTitle);
            goodsNameInput.setHint(getResources().getString(R.string.goods_card_name_hint));
            goodsNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            if (salePower == 8) {
                wholesaleLayout.setVisibility(View.VISIBLE);
            }
        } else if ("09".equals(goodsCategory)) {
            showSubtitle(getResources().getString(R.string.card_title_recharge));
            typeLabel.setText(getResources().getString(R.string.card_sell_type_recharge));
            goodsTitleLabel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Must run after initViews because it attaches listeners to the views found there. noticeFrame
     * comes from BaseActivity and is handled in onClick.
     */
    private void bindTextWatchers() {
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 uses integer-only input, so the decimal clean-up below is skipped for it.
                if (userType == 1) {
                    return;
                }
                // Cuts input to two digits after the point. For "12.345", length 6 minus 1 minus
                // index 2 gives 3, which is more than 2, so the text becomes subSequence(0, 5),
                // "12.34", with the caret moved to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        priceInput.setText(s);
                        priceInput.setSelection(s.length());
                    }
                }
                // Typing only "." turns it into "0." and puts the caret after the point.
                if (".".equals(s.toString().trim().substring(0))) {
                    s = "0" + s;
                    priceInput.setText(s);
                    priceInput.setSelection(2);
                }

                // A leading zero followed by anything other than a point collapses to "0", so "05"
                // becomes "0" while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!".".equals(s.toString().substring(1, 2))) {
                        priceInput.setText(s.subSequence(0, 1));
                        priceInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Signs are allowed by the signed input type, so they are stripped here. The
                // method returns after setText because setText fires this watcher again, and that
                // second pass does the conversion on the cleaned text.
                String value = priceInput.getText().toString().trim();
                if (value != null && !"".equals(value)) {
                    if (value.contains("-")) {
                        value = value.replace("-", "");
                        priceInput.setText(value);
                        return;
                    }
                    if (value.contains("+")) {
                        value = value.replace("+", "");
                        priceInput.setText(value);
                        return;
                    }
                }
                // 更新外币价格
                if (priceInput.hasFocus()) {
                    updateForeignFromPrice();
                }
            }
        });

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the full untrimmed text, e.g. 12 characters shows "12/3000".
                int characterCount = descInput.getText().toString().length();
                descCountLabel.setText(characterCount + "/3000");
            }
        });

        foreignPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same sign stripping and re-entry as the main price watcher, mirrored for the
                // foreign field.
                String value = foreignPriceInput.getText().toString().trim();
                if (value != null && !"".equals(value)) {
                    if (value.contains("-")) {
                        value = value.replace("-", "");
                        foreignPriceInput.setText(value);
                        return;
                    }
                    if (value.contains("+")) {
                        value = value.replace("+", "");
                        foreignPriceInput.setText(value);
                        return;
                    }
                }
                // 更新主货币价格
                if (foreignPriceInput.hasFocus()) {
                    updatePriceFromForeign();
                }
            }
        });

        // Same decimal clean-up as the main price, but with no currency conversion.
        osPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userType == 1) {
                    return;
                }
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        osPriceInput.setText(s);
                        osPriceInput.setSelection(s.length());
                    }
                }
                if (".".equals(s.toString().trim().substring(0))) {
                    s = "0" + s;
                    osPriceInput.setText(s);
                    osPriceInput.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!".".equals(s.toString().substring(1, 2))) {
                        osPriceInput.setText(s.subSequence(0, 1));
                        osPriceInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same two-decimal and leading-zero rules, applied to the TW wholesale price.
        wholesaleTwInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userType == 1) {
                    return;
                }
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        wholesaleTwInput.setText(s);
                        wholesaleTwInput.setSelection(s.length());
                    }
                }
                if (".".equals(s.toString().trim().substring(0))) {
                    s = "0" + s;
                    wholesaleTwInput.setText(s);
                    wholesaleTwInput.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!".".equals(s.toString().substring(1, 2))) {
                        wholesaleTwInput.setText(s.subSequence(0, 1));
                        wholesaleTwInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rules again, applied to the OS wholesale price.
        wholesaleOsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userType == 1) {
                    return;
                }
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        wholesaleOsInput.setText(s);
                        wholesaleOsInput.setSelection(s.length());
                    }
                }
                if (".".equals(s.toString().trim().substring(0))) {
                    s = "0" + s;
                    wholesaleOsInput.setText(s);
                    wholesaleOsInput.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!".".equals(s.toString().substring(1, 2))) {
                        wholesaleOsInput.setText(s.subSequence(0, 1));
                        wholesaleOsInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a 2-second dialog.
     * Nothing is sent unless every check passes. Prices are parsed with Double.valueOf and
     * compared to minPrice and maxPrice, which updatePriceHint or showMaxPrice must already have
     * set.
     */
    private void submitForm() {
        if (goodsDetail == null) {
            goodsRefreshModel.loadGoodsInfo(goodsNo, title);
            return;
        }
        updatePriceHint();
        editedGoodsName = goodsNameInput.getText().toString().trim();
        if (editedGoodsName == null || "".equals(editedGoodsName)) {
            showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
            return;
        }

        // With salePower 8, four prices are entered and checked separately. Otherwise only the
        // main price is checked.
        if (salePower == 8) {
            price = priceInput.getText().toString().trim();
            if (price == null || "".equals(price)) {
                showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
                return;
            }
            // 主货币价格检测
            double priceNum = Double.valueOf(price);
            // Example: with limits "6" to "50890", an entry of "5.5" is rejected and the message
            // ends with "6".
            if (priceNum < Double.valueOf(minPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
                return;
            } else if (priceNum > Double.valueOf(maxPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
                return;
            }
            // 流程没问题
            switch (userType) {
                case 2:
                    price = priceFormat.format(Double.valueOf(price));
                    break;
                case 3:
                    price = priceFormat.format(Double.valueOf(price));
                    break;
                case 4:
                    price = priceFormat.format(Double.valueOf(price));
                    break;
                default:
                    break;
            }
            // mainPrice takes the formatted main price; in this branch price and mainPrice always
            // match.
            mainPrice = price;

            // 检测出售价格
            osPrice = osPriceInput.getText().toString().trim();
            if (osPrice == null || "".equals(osPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_os_price_empty), 2000, false);
                return;
            }
            // The OS price must fall within the same min/max range as the main price.
            double priceNum2 = Double.valueOf(osPrice);
            if (priceNum2 < Double.valueOf(minPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
                return;
            } else if (priceNum2 > Double.valueOf(maxPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
                return;
            }
            // 流程没问题
            switch (userType) {
                case 2:
                    osPrice = priceFormat.format(Double.valueOf(osPrice));
                    break;
                case 3:
                    osPrice = priceFormat.format(Double.valueOf(osPrice));
                    break;
                case 4:
                    osPrice = priceFormat.format(Double.valueOf(osPrice));
                    break;
                default:
                    break;
            }

            // 批发 TW 金额
            wholesaleTwPrice = wholesaleTwInput.getText().toString().trim();
            if (wholesaleTwPrice == null || "".equals(wholesaleTwPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_wholesale1_empty), 2000, false);
                return;
            }

            double wsTwPriceNum = Double.valueOf(wholesaleTwPrice);
            // The TW wholesale price is compared with the parsed main price priceNum, not the
            // formatted string. It may not exceed it: main 100 with TW 120 is rejected. The
            // minimum check comes second; no separate maximum check is made because it is bounded
            // by priceNum.
            if (wsTwPriceNum > priceNum) {
                showTimedDialog(getResources().getString(R.string.goods_wholesale1_too_high), 2000, false);
                return;
            } else if (wsTwPriceNum < Double.valueOf(minPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_wholesale_too_low) + minPrice, 2000, false);
                return;
            }
            // 流程没问题
            switch (userType) {
                case 2:
                    wholesaleTwPrice = priceFormat.format(Double.valueOf(wholesaleTwPrice));
                    break;
                case 3:
                    wholesaleTwPrice = priceFormat.format(Double.valueOf(wholesaleTwPrice));
                    break;
                case 4:
                    wholesaleTwPrice = priceFormat.format(Double.valueOf(wholesaleTwPrice));
                    break;
                default:
                    break;
            }

            // 批发 OS 金额
            wholesaleOsPrice = wholesaleOsInput.getText().toString().trim();
            if (wholesaleOsPrice == null || "".equals(wholesaleOsPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_wholesale2_empty), 2000, false);
                return;
            }
            double wsOsPriceNum = Double.valueOf(wholesaleOsPrice);
            // OS 批发价不能高于 OS 出售价
            if (wsOsPriceNum > priceNum2) {
                showTimedDialog(getResources().getString(R.string.goods_wholesale2_too_high), 2000, false);
                return;
            } else if (wsOsPriceNum < Double.valueOf(minPrice)) {
                // 未达最小限价
                showTimedDialog(getResources().getString(R.string.goods_wholesale_too_low) + minPrice, 2000, false);
                return;
            }
            // 流程没问题
            switch (userType) {
                case 2:
                    wholesaleOsPrice = priceFormat.format(Double.valueOf(wholesaleOsPrice));
                    break;
                case 3:
                    wholesaleOsPrice = priceFormat.format(Double.valueOf(wholesaleOsPrice));
                    break;
                case 4:
                    wholesaleOsPrice = priceFormat.format(Double.valueOf(wholesaleOsPrice));
                    break;
                default:
                    break;
            }
        } else {
            // Without the wholesale option only the main price field is read and range-checked.
            price = priceInput.getText().toString().trim();
            if (price == null || "".equals(price)) {
                showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
                return;
            }
            // 主货币价格检测
            double priceNum = Double.valueOf(price);
            if (priceNum < Double.valueOf(minPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
                return;
            } else if (priceNum > Double.valueOf(maxPrice)) {
                showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
                return;
            }
            // 流程没问题
            switch (userType) {
                case 2:
                    price = priceFormat.format(Double.valueOf(price));
                    break;
                case 3:
                    price = priceFormat.format(Double.valueOf(price));
                    break;
                case 4:
                    price = priceFormat.format(Double.valueOf(price));
                    break;
                default:
                    break;
            }

            // Sends the one formatted main price as all four price values.
            wholesaleOsPrice = wholesaleTwPrice = mainPrice = osPrice = price;
        }

        // Only category "09" with deliver type 2 takes the remaining count from the input, and it
        // must parse to an integer greater than 0. In all other cases the remaining count from the
        // loaded detail is sent unchanged.
        if ("09".equals(goodsCategory) && goodsDetail.getTiDeliverType() == 2) {
            // 库存数量可编辑
            String remainStr = remainNumsInput.getText().toString().trim();
            if (remainStr == null || "".equals(remainStr)) {
                showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
                return;
            }
            try {
                remainNums = Integer.parseInt(remainStr);
            } catch (NumberFormatException e) {
                remainNums = 0;
            }
            if (remainNums <= 0) {
                showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000, false);
                return;
            }
        } else {
            remainNums = goodsDetail.getiRemainNums();
        }
        // 销售数量不可编辑
        saleQuantity = goodsDetail.getmSaleQuantity();
        // 预留字段，默认空字符串
        cardInfos = "";
        delCardId = "";
        payPwd = "";
        goodsImg = "";
        // 备注为可编辑
        goodsDesc = descInput.getText().toString().trim();
        if (goodsDesc == null || "".equals(goodsDesc)) {
            showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
            return;
        }
        // The arguments follow editGoods's parameter order. mainPrice and price carry the same
        // value in both branches.
        goodsRefreshModel.editGoods(goodsNo, editedGoodsName, goodsDesc, saleQuantity, remainNums, mainPrice, price, osPrice, wholesaleTwPrice, wholesaleOsPrice, cardInfos, delCardId, payPwd, goodsImg);
    }

    /**
     * Acts only when the window's soft input mode is unspecified. It asks the window to hide the
     * keyboard, then sets the stored attribute back to unspecified. Because of that, the same
     * check passes again on the next touch.
     */
    public static void fixSoftInputMode(Activity activity) {
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Copies the loaded detail into the form. It can run again whenever a new detail arrives, so
     * it resets the quantity field to read-only each time before deciding.
     */
    private void fillGoodsDetail() {
        if (goodsDetail == null) {
            return;
        }

        AppUtils.setEditTextEnabled(remainNumsInput, false);
        remainNumsInput.setTextColor(ContextCompat.getColor(this, R.color.text_hint_gray));
        remainNumsLayout.setVisibility(View.VISIBLE);
        // For category "09" with deliver type 2, the quantity row is hidden and the field is made
        // editable with the other text colour. This matches the condition submitForm uses to read
        // the remaining count from the input.
        if ("09".equals(goodsCategory) && goodsDetail.getTiDeliverType() == 2) {
            remainNumsLayout.setVisibility(View.GONE);
            AppUtils.setEditTextEnabled(remainNumsInput, true);
            remainNumsInput.setTextColor(ContextCompat.getColor(this, R.color.tab_text_orange));
        }
        goodsNameInput.setText(goodsDetail.getNcGoodsName());
        // Types 2 to 4 show prices with two decimals and then fill the foreign field explicitly.
        // The setText calls do not convert on their own, because the main price watcher converts
        // only while its field has focus. Other types show the integer part only, e.g. 199.99
        // becomes "199".
        switch (userType) {
            case 2:
                priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));
                if (salePower == 8) {
                    osPriceInput.setText(priceFormat.format(goodsDetail.getDcOSPrice()));
                    wholesaleTwInput.setText(priceFormat.format(goodsDetail.getDcWholeSaleTW()));
                    wholesaleOsInput.setText(priceFormat.format(goodsDetail.getDcWholeSaleOS()));
                }
                updateForeignFromPrice();
                break;
            case 3:
                priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));
                if (salePower == 8) {
                    osPriceInput.setText(priceFormat.format(goodsDetail.getDcOSPrice()));
                    wholesaleTwInput.setText(priceFormat.format(goodsDetail.getDcWholeSaleTW()));
                    wholesaleOsInput.setText(priceFormat.format(goodsDetail.getDcWholeSaleOS()));
                }
                updateForeignFromPrice();
                break;
            case 4:
                priceInput.setText(priceFormat.format(goodsDetail.getDcPrice()));
                if (salePower == 8) {
                    osPriceInput.setText(priceFormat.format(goodsDetail.getDcOSPrice()));
                    wholesaleTwInput.setText(priceFormat.format(goodsDetail.getDcWholeSaleTW()));
                    wholesaleOsInput.setText(priceFormat.format(goodsDetail.getDcWholeSaleOS()));
                }
                updateForeignFromPrice();
                break;
            default:
                priceInput.setText((int) goodsDetail.getDcPrice() + "");
                if (salePower == 8) {
                    osPriceInput.setText((int) goodsDetail.getDcOSPrice() + "");
                    wholesaleTwInput.setText((int) goodsDetail.getDcWholeSaleTW() + "");
                    wholesaleOsInput.setText((int) goodsDetail.getDcWholeSaleOS() + "");
                }
                break;
        }
        remainNumsInput.setText(goodsDetail.getiRemainNums() + "");
        descInput.setText(goodsDetail.getNcGoodsDesc());
        // Sets the counter directly; it should agree with the count the description watcher writes
        // from the same text.
        descCountLabel.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
        validityLabel.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "365" + getResources().getString(R.string.goods_upload_hint_suffix));
        // Rank setting 2 or 3 shows the rank description with a matching label. Any other value
        // shows a default label and hides the description.
        switch (goodsDetail.getiRankSet()) {
            case 2:
                rankDescText.setText(goodsDetail.getNcRankSetDesc());
                rankDescText.setVisibility(View.VISIBLE);
                rankLabel.setText(getResources().getString(R.string.rank_label_2));
                break;
            case 3:
                rankDescText.setText(goodsDetail.getNcRankSetDesc());
                rankDescText.setVisibility(View.VISIBLE);
                rankLabel.setText(getResources().getString(R.string.rank_label_3));
                break;
            default:
                rankLabel.setText(getResources().getString(R.string.rank_label_default));
                rankDescText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Converts the foreign price into the main currency by multiplying by the stored rate and
     * rounding to two places. If rounding went up, 0.01 is subtracted so the result is never above
     * the exact product. Example: a product of 25.678 that rounds to 25.68 is shown as 25.67. User
     * type 1 has no foreign field, so it returns at once.
     */
    protected void updatePriceFromForeign() {
        if (userType == 1) {
            return;
        }
        String foreignPriceStr = foreignPriceInput.getText().toString().trim();
        // An empty foreign field or a missing rate clears the main price instead of leaving a
        // stale value.
        if (foreignPriceStr == null || "".equals(foreignPriceStr)) {
            // 外币价格空
            priceInput.setText("");
            return;
        }
        if (priceRate == null) {
            // 无汇率
            priceInput.setText("");
            return;
        }
        // 依据汇率转换成主货币
        double foreignPriceNum = Double.valueOf(foreignPriceStr);
        double rate = Double.valueOf(priceRate.getDcCurrencyFetchRate());
        double hkPrice = MathUtils.multiply(foreignPriceNum, rate);
        double price = MathUtils.round(hkPrice, 2);
        // 取两位小数后若向上进位，则减去 0.01
        if (price > hkPrice) {
            price = MathUtils.subtract(price, 0.01);
        }
        priceInput.setText(priceFormat.format(price));
    }

    /**
     * Converts the main price into the foreign currency by dividing by the rate and rounding up to
     * a whole unit. Example: 25.67 divided by 0.25678 is about 99.97; the int cast gives 99, which
     * is smaller, so 100 is shown. An exact whole result is kept as it is.
     */
    protected void updateForeignFromPrice() {
        if (userType == 1) {
            return;
        }
        String hkdPriceStr = priceInput.getText().toString().trim();
        // An empty main price or a missing rate clears the foreign field.
        if (hkdPriceStr == null || "".equals(hkdPriceStr)) {
            // 主货币价格空
            foreignPriceInput.setText("");
            return;
        }
        if (priceRate == null) {
            // 无汇率
            foreignPriceInput.setText("");
            return;
        }
        // 依据汇率转换成外币
        double hkdPriceNum = Double.valueOf(hkdPriceStr);
        double rate = Double.valueOf(priceRate.getDcCurrencyFetchRate());
        double foreignPrice = MathUtils.divide(hkdPriceNum, rate);
        int newForeignPrice = (int) foreignPrice;
        if (newForeignPrice < foreignPrice) {
            newForeignPrice += 1;
        }
        foreignPriceInput.setText(newForeignPrice + "");
    }

    /**
     * On a successful response with status true and at least one data entry, takes the limits from
     * the first entry only. updatePriceHint runs in every case, so a failed or unparsable response
     * still leaves default limits in place if none were stored before.
     */
    @Override
    public void showMaxPrice(String message, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(message);
                boolean status = json.getBoolean("status");
                if (status) {
                    JSONArray array = json.getJSONArray("data");
                    if (array.length() > 0) {
                        JSONObject map = array.getJSONObject(0);

                        maxPrice = map.getString("maxcurrency");
                        minPrice = map.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updatePriceHint();
    }

    /**
     * A null detail is ignored, so any detail already shown stays in the form.
     */
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail) {

        if (goodsDetail == null) {
            return;
        }
        this.goodsDetail = goodsDetail;
        fillGoodsDetail();
    }

    /**
     * Scans all returned rates and keeps the one whose currency type equals userType; later
     * matches replace earlier ones. After storing it, the form is recomputed away from the field
     * the user is editing: from the foreign price when that field has focus, otherwise from the
     * main price. A failed request shows the message for 3 seconds.
     */
    @Override
    public void showGoodsFlag(String message, boolean isSuccess) {
        // 返回汇率
        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(message);
                boolean status = json.getBoolean("status");
                if (status) {
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject map = array.getJSONObject(i);
                        PriceRate priceRateModel = new PriceRate(map);
                        int type = Integer.parseInt(priceRateModel.getTiCurrencyType());
                        if (userType == type) {
                            priceRate = priceRateModel;

                            if (foreignPriceInput.hasFocus()) {
                                // 外币焦点在时，计算基准货币
                                updatePriceFromForeign();
                            } else {
                                // 基准货币框焦点在时，计算外币
                                updateForeignFromPrice();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(message, 3000, true);
        }
    }

    /**
     * On status true, opens the success screen with the goods number and type 1. Otherwise it
     * checks the info text as a session message, then the error code as a login code; either one
     * sends the user to login. If neither applies, the info is shown. A JSON parse failure shows a
     * fixed message.
     */
    @Override
    public void showEditGoodsResult(String message, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(message);
                boolean status = json.getBoolean("status");
                if (status) {
                    Intent intent = new Intent(GoodsManagerActivity_Refresh_Card_Package.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    intent.putExtra("KEY_TYPE", 1);
                    startActivity(intent);
                } else {
                    String info = json.getString("info");
                    boolean handled = handleSessionMessage(info);
                    if (handled) {
                        gotoLogin(false);
                        return;
                    }
                    int errCode = getErrCode(json);
                    handled = handleLoginCode(errCode);
                    if (handled) {
                        gotoLogin(false);
                        return;
                    }
                    showTimedDialog(info, 3000, false);
                }
            } catch (JSONException e) {
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(message, 3000, false);
        }
    }

    /**
     * This and the other empty callbacks below only fill in the implemented view interfaces; this
     * screen takes no action on them.
     */
    @Override
    public void showDeleteGoodsResult(String message, boolean isSuccess) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel goodsListModel) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel listModel) {

    }

    @Override
    public void onApiResult(String info, int errCode, Object tag) {

    }

    @Override
    public void showCreateAssignGoodsResult(String message, boolean isSuccess) {

    }

    @Override
    public void showPlaceAdBidResult(String message, boolean isSuccess) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel buyGoodsListModel) {

    }

    @Override
    public void showCheckReleaseResult(String message, boolean isSuccess) {

    }

    @Override
    public void showCreateGoodsResult(String message, boolean isSuccess) {

    }

    @Override
    public void showCancelBidResult(String message, boolean isSuccess) {

    }

    @Override
    public void showTryBidResult(String message, boolean isSuccess) {

    }

    @Override
    public void showShelfStatusResult(int tag, String message, boolean isSuccess) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel gameUnitModel) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel cardPackageDetailListModel) {

    }

    @Override
    public void showReduceAdBidResult(String message, boolean isSuccess) {

    }

    @Override
    public void showReleaseLimit(String message, boolean isSuccess) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel cardPackageListModel) {

    }

    /**
     * Both actions ignore rapid repeated taps. Submitting also needs network, and the notice frame
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!checkNetworkAvailable()) {
                    return;
                }
                submitForm();

                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            default:

                break;
        }
    }

    /**
     * The order of steps matters. The layout is inflated into rootView before initViews looks up
     * views, and priceFormat exists before any callback formats prices. The intent extras are read
     * before initViews, which depends on them. Missing name, number or category closes the screen
     * before any view is touched. Presenters are built before the detail request, and watchers are
     * bound last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_refresh_card_package, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_header_back);
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsTitle = getIntent().getStringExtra("KEY_GOODS_TITLE");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCategory = getIntent().getStringExtra("KEY_GOODS_CATES");
        salePower = getIntent().getIntExtra("KEY_icardsalepower", 0);

        if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo) || goodsCategory == null || "".equals(goodsCategory)) {
            finish();
            return;
        }

        findViews();
        // 加载商品详情
        goodsRefreshModel = new GoodsPresenter(this, this);
        priceRangePresenter = new CreateGoodsPresenter(this, this);
        ratePresenter = new RateChargePresenter(this, this);
        if (checkNetworkAvailable()) {
            // The goods detail is requested only once, here, and only when the network is
            // available at creation.
            goodsRefreshModel.loadGoodsInfo(goodsNo, title);
        }
        bindTextWatchers();
    }

    @Override
    protected void onResume() {
        // Rates and price limits are reloaded on every resume, so they can change while the user
        // returns to this screen.
        super.onResume();
        if (checkNetworkAvailable()) {
            ratePresenter.loadRate();
            priceRangePresenter.loadMaxPrice();
        }
    }

    /**
     * Walks the whole view tree from the root. Every view that is not an EditText, including
     * containers, gets a touch listener that hides the keyboard. The listener returns false, so
     * the touch still reaches the view's normal handling, such as clicks.
     */
    public void setUpUI(final View ui) {
        // 非输入框被触摸时隐藏软键盘
        if (!(ui instanceof EditText)) {
            ui.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(GoodsManagerActivity_Refresh_Card_Package.this);
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Refresh_Card_Package.this, ui);
                    return false;
                }
            });
        }

        // 容器则递归处理子控件
        if (ui instanceof ViewGroup) {
            // Recursion visits each child, so nested layouts are covered down to their leaf views.
            for (int i = 0; i < ((ViewGroup) ui).getChildCount(); i++) {
                View innerUI = ((ViewGroup) ui).getChildAt(i);
                setUpUI(innerUI);
            }
        }
    }
}
