/*
 * Lets a logged-in seller publish a package-type listing for one goods and server, taking the
 * goods name, category, goods id and server id from the launching intent and closing if any of
 * them is missing. onCreate builds the views, fixes the per-category constants and wires the
 * listeners. onResume then asks two presenters for the currency rate, the price bounds and the
 * release quota, and their replies arrive in showGoodsFlag, showSellMaxPrice and showSellReleaseLimit,
 * which fill currencyRate, minCurrency/maxCurrency and releaseNums/limitCount. For users whose
 * type is not 1, the price and converted-amount fields are kept in step through currencyRate.
 * Tapping publish runs submitSale, which checks the inputs against that shared state and calls
 * submitRelease; the reply comes back in showSellReleased.
 */
package com.i7391.i7391App.activity.sell;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellActivity_Package_Manual extends BaseActivity implements ReleaseSellView, GoodsFlagView, View.OnClickListener {

    /**根布局*/
    private LinearLayout rootLayout;

    /**商品名稱*/
    private TextView goodsNameText;
    /**標題名字*/
    private TextView titleNameText;
    /**標題輸入*/
    private ImeOptionShowMoreLineEditText titleInput;
    /**價格單位的標籤*/
    private TextView priceUnitText;
    /**價格輸入*/
    private EditText priceInput;
    /**兌換輸入*/
    private EditText convertedInput;
    /**兌換的布局*/
    private LinearLayout priceInputRow;

    /**描述輸入*/
    private ImeOptionShowMoreLineEditText descInput;
    /**描述字數*/
    private TextView descCounter;

    /**天數說明*/
    private TextView userDaysText;
    /**特有屬性多選框*/
    private CheckBox validityCheck;
    /**天數輸入*/
    private EditText daysInput;

    /**發貨方式組合*/
    private RadioButton shipImmediatelyRadio;
    private RadioButton shipImageRadio;
    private RadioButton shipAccountRadio;
    private RadioGroup shipMethodGroup;

    /**發貨說明輸入*/
    private EditText shipMethodInput;
    /**發貨方式布局*/
    private LinearLayout shipMethodLayout;

    /**數量*/
    private EditText quantityInput;
    /**發布*/
    private Button publishButton;

    /**
     * Values passed, in this order, to submitRelease. applyGoodsType sets the fixed ones for
     * category 4 or 9, the ship-method listener sets optionType/optionCode, and submitSale reads
     * the rest from the inputs just before sending.
     */
    private String titleValue;
    private String description;
    private int stockType;
    private int serverType;
    private String tradeMode;
    private int tradeLimit;
    private int quantity;
    private String remark;
    private String goodsCategory;
    private String saleType;
    private String priceText;
    private String priceValue;
    private String unitPriceText;
    private String totalPriceText;
    private String displayPrice;
    private int sellState;
    private int validityDays;
    /**
     * optionType 1 with optionCode 0 means immediate shipping. optionType 0 with optionCode 2 or 3
     * means the screenshot or account method, whose text is sent as optionValue.
     */
    private int optionType;
    private int optionCode;
    private String optionValue;
    private String extraAttr;
    private String extraInfo;
    private String extraDesc;
    private int pickMode;
    private int deliveryMode;
    private int deliveryFlag;
    private int refundFlag;
    private int chargeFlag;
    private int protectFlag;
    private int goodsId;
    private int serverId;
    private String goodsNote;
    private int sellKind;

    /**
     * Read from the launching intent in onCreate and shown in goodsNameText.
     */
    private String goodsName;
    /**
     * Price bounds kept as strings. showSellMaxPrice fills them from the server reply, and
     * refreshPriceHint replaces null or empty values with per-userType defaults. submitSale parses
     * both with Double.valueOf.
     */
    private String maxCurrency;
    private String minCurrency;
    /**
     * Taken from the saved user info. Type 1 and any unknown value mean whole-number prices with
     * no converted row. Types 2, 3 and 4 show the converted row and use two-decimal prices.
     */
    private int userType;
    /**
     * The rate entry whose currency type equals userType, set by showGoodsFlag. While it is null,
     * both conversion watchers clear the opposite field instead of converting.
     */
    private PriceRate currencyRate;
    /**
     * Created in onCreate with pattern "0.00", so it always gives two decimals, e.g. 12.5 becomes
     * "12.50".
     */
    private DecimalFormat priceFormat;
    /**
     * Filled by showSellReleaseLimit. Both start at 0, so an unchecked publish is refused until a
     * quota reply with a non-zero limit arrives.
     */
    private int releaseNums;
    private int limitCount;
    private ReleaseSellPresenter sellPresenter;
    private RateChargePresenter ratePresenter;

    /**
     * Acts only when the window's soft input mode is unspecified. It sets the hidden state through
     * setSoftInputMode, then writes unspecified back into the attributes object, so a later call
     * takes the same branch again.
     */
    public static void resetSoftInputMode(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        if (layoutParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Must run after findViews, because every listener here uses views it finds. noticeFrame is
     * inherited, and its clicks reach onClick under the back-icon id.
     */
    private void bindListeners() {
        publishButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        shipMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the text on every switch keeps text typed for one method from being
                // sent under another.
                shipMethodInput.setText("");
                switch (checkedId) {
                    // For immediate shipping the input is disabled and hidden. Because optionType
                    // becomes 1, submitSale then sends an empty optionValue.
                    case R.id.rb_package_ship_immediately:
                        //發貨方式為立即發貨
                        optionType = 1;
                        optionCode=0;
                        AppUtils.setEditTextEnabled(shipMethodInput,false);
                        shipMethodInput.setVisibility(View.GONE);
                        break;
                    // The hint set here is the same string submitSale sends as optionValue when
                    // this method is chosen and the field is left empty.
                    case R.id.rb_package_ship_image:
                        //發貨方式為截圖
                        optionType = 0;
                        optionCode=2;
                        AppUtils.setEditTextEnabled(shipMethodInput,true);
                        shipMethodInput.setVisibility(View.VISIBLE);
                        shipMethodInput.setHint(getResources().getString(R.string.release_text_package_option_ship_text));
                        break;
                    case R.id.rb_package_ship_account:
                        //發貨方式為帳號
                        optionType = 0;
                        optionCode=3;
                        AppUtils.setEditTextEnabled(shipMethodInput,true);
                        shipMethodInput.setVisibility(View.VISIBLE);
                        shipMethodInput.setHint(getResources().getString(R.string.release_text_package_option_ship_account));
                        break;
                }
            }
        });

        // Checking enables daysInput, shows the 3-day text and hides the ship-method layout.
        // Unchecking resets validityDays to 0 and shows the layout again. While checked,
        // submitSale skips the quota check.
        validityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setEditTextEnabled(daysInput, isChecked);
                if (isChecked) {
                    daysInput.setHint(getResources().getString(R.string.release_cards_day_seven_text_hint));
                    // The day count is built from two string resources around the number 3; the
                    // unchecked branch uses 365 the same way.
                    userDaysText.setText(getResources().getString(R.string.release_user_days_text) + 3 + getResources().getString(R.string.release_user_days_text2));
                    shipMethodLayout.setVisibility(View.GONE);
                } else {
                    daysInput.setHint("");
                    userDaysText.setText(getResources().getString(R.string.release_user_days_text) + 365 + getResources().getString(R.string.release_user_days_text2));
                    validityDays = 0;
                    shipMethodLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        /**設置出售的價格*/
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decimal reshaping applies only to users other than type 1, whose price field
                // accepts whole numbers only.
                if (userType != 1) {
                    if (s.toString().contains(".")) {
                        // Keeps at most two decimals. For "12.345" the dot is at index 2 and 6 - 1
                        // - 2 = 3 > 2, so the text becomes "12.34" with the cursor at the end. The
                        // setText calls the watcher again with the shorter text.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            priceInput.setText(s);
                            priceInput.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor placed after the dot.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        priceInput.setText(s);
                        priceInput.setSelection(2);
                    }
                    // A leading zero followed by a digit is cut back to the zero: "05" becomes
                    // "0". "0.5" passes because its second character is the dot.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            priceInput.setText(s.subSequence(0, 1));
                            priceInput.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any '-' or '+' is stripped and the method returns. The setText fires this
                // watcher again, and that second pass does the conversion.
                String value_price = priceInput.getText().toString().trim();
                if (value_price != null && !"".equals(value_price)) {
                    if (value_price.contains("-")) {
                        value_price = value_price.replace("-", "");
                        priceInput.setText(value_price);
                        return;
                    }
                    if (value_price.contains("+")) {
                        value_price = value_price.replace("+", "");
                        priceInput.setText(value_price);
                        return;
                    }
                }

                // Converts only while the price field has focus. When the converted field's
                // watcher writes a price, the price field is not focused, so nothing is written
                // back to the converted field.
                if (priceInput.hasFocus()) {
                    if (userType != 1) {
                        if (value_price != null && !"".equals(value_price) && currencyRate != null) {
                            // The converted amount is always rounded up to a whole number. Price
                            // 10.5 at rate 4.3 gives 45.15; the int cast gives 45, which is below
                            // 45.15, so 46 is shown.
                            double d = MathUtils.multiply(Double.valueOf(value_price), Double.valueOf(currencyRate.getDcCurrencyFetchRate()));
                            int yuan = (int) d;
                            if (yuan < d) {
                                yuan = yuan + 1;
                            }
                            convertedInput.setText("" + yuan);
                        } else {
                            // The converted field is cleared when the price is empty or no rate
                            // has arrived yet.
                            convertedInput.setText("");
                        }

                    }
                }
            }
        });

        /**描述的數量*/
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 3000. The counter itself does not stop
                // longer text.
                String des = descInput.getText().toString();
                int desCount = des.length();
                descCounter.setText(String.valueOf(desCount) + "/" + "3000");
            }
        });

        /**更改現金幣*/
        convertedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips '-' and '+' the same way as the price watcher; the re-fired watcher then
                // converts.
                String value_kb = convertedInput.getText().toString().trim();
                if (value_kb != null && !"".equals(value_kb)) {
                    if (value_kb.contains("-")) {
                        value_kb = value_kb.replace("-", "");
                        convertedInput.setText(value_kb);
                        return;
                    }
                    if (value_kb.contains("+")) {
                        value_kb = value_kb.replace("+", "");
                        convertedInput.setText(value_kb);
                        return;
                    }
                }

                // Mirrors the price watcher and runs only while the converted field has focus, so
                // the two watchers never feed each other.
                if (convertedInput.hasFocus()) {
                    if (userType != 1) {
                        if (value_kb != null && !"".equals(value_kb) && currencyRate != null) {
                            // The price is rounded down to two decimals. For 46 at rate 4.3 the
                            // quotient is about 10.6977; rounding gives 10.70, which is above it,
                            // so 10.69 is written.
                            double dollar = MathUtils.divide(Double.valueOf(value_kb),Double.valueOf(currencyRate.getDcCurrencyFetchRate()));
                            double rounded = MathUtils.round(dollar, 2);
                            //四捨五入後變大則減去0.01，即向下保留兩位小數
                            if(rounded>dollar){
                                rounded= MathUtils.subtract(rounded, 0.01);
                            }
                            // Written through priceFormat, so the price always has two decimals,
                            // e.g. "10.69".
                            priceInput.setText(priceFormat.format(rounded));
                        } else {
                            priceInput.setText("");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the price hint as the title followed by "min-max", filling any empty bound first.
     * After this call both bounds are set, which submitSale's range check needs. For example,
     * userType 2 with no server values gives the title followed by "6-50890".
     */
    private void refreshPriceHint() {
        StringBuilder builder = new StringBuilder();
        String title = getResources().getString(R.string.release_sellgoods_text_price);
        builder.append(title);

        // Only null or empty bounds are replaced, so values from the server reply always win over
        // these defaults.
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

        builder.append(minCurrency);
        builder.append("-");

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
                    maxCurrency =  "200000";
                    break;
            }
        }

        builder.append(maxCurrency);
        priceInput.setHint(builder.toString());
    }

    /**
     * goodsCates must be a decimal integer string for Integer.parseInt. Categories 4 and 9 set the
     * same constants except the subtitle and title text and sellKind (1 or 2), and 9 also clears
     * goodsNote. Any other number leaves the fields at their Java defaults.
     */
    private void applyGoodsType(String goodsCates) {
        int kind = Integer.parseInt(goodsCates);
        switch (kind) {
            case 4:
                showSubtitle(getResources().getString(R.string.release_dialog_publish_package_text));
                titleNameText.setText(getResources().getString(R.string.release_sellgoods_text_title_package));
                stockType = 0;
                serverType = 0;
                tradeMode = "0";
                tradeLimit = 0;
                quantity = 0;
                remark = "";
                saleType = "S";
                sellState = 1;
                // optionType 1, with optionCode still at 0, stands for immediate shipping until
                // the radio group reports a change.
                optionType = 1;
                extraAttr = "";
                extraInfo = "";
                extraDesc = "";
                pickMode = 0;
                deliveryMode = 1;
                deliveryFlag = 1;
                refundFlag = 1;
                chargeFlag = 1;
                protectFlag = 1;
                sellKind = 1;
                break;
            case 9:
                showSubtitle(getResources().getString(R.string.release_dialog_publish_special_text));
                titleNameText.setText(getResources().getString(R.string.release_sellgoods_text_title_packageother));
                stockType = 0;
                serverType = 0;
                tradeMode = "0";
                tradeLimit = 0;
                quantity = 0;
                remark = "";
                saleType = "S";
                sellState = 1;
                optionType = 1;
                extraAttr = "";
                extraInfo = "";
                extraDesc = "";
                pickMode = 0;
                deliveryMode = 1;
                deliveryFlag = 1;
                refundFlag = 1;
                chargeFlag = 1;
                protectFlag = 1;
                goodsNote = "";
                sellKind = 2;
                break;
        }
    }

    /**
     * Finds the views and applies the per-userType price setup. When no user info is saved it
     * calls finish(), which only schedules closing; onCreate still goes on to applyGoodsType and
     * bindListeners, which use the views already found above.
     */
    private void findViews() {
        goodsNameText = (TextView) findViewById(R.id.tv_pack_info_tagname);
        goodsNameText.setText(goodsName);

        titleInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_pack_sale_titleinfo);
        titleNameText = (TextView) findViewById(R.id.tv_pack_sale_titlename);
        priceInput = (EditText) findViewById(R.id.et_packinfo_sale_priceinfo);
        priceUnitText = (TextView) findViewById(R.id.tv_packinfo_sale_pricename);
        convertedInput = (EditText) findViewById(R.id.et_packinfo_sale_kb);
        priceInputRow = (LinearLayout) findViewById(R.id.liner_publish_pack_sale_price);

        quantityInput = (EditText) findViewById(R.id.et_pack_sale_quantity);
        descCounter = (TextView) findViewById(R.id.tv_sale_goods_number_desc);

        descInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.et_pack_sale_description);

        userDaysText = (TextView) findViewById(R.id.tv_package_user_days);
        validityCheck = (CheckBox) findViewById(R.id.cb_publish_pack);
        daysInput = (EditText) findViewById(R.id.et_package_sale_kucun);

        // The days input starts disabled, matching the unchecked validity box; the checkbox
        // listener enables it.
        AppUtils.setEditTextEnabled(daysInput, false);

        shipImmediatelyRadio = (RadioButton) findViewById(R.id.rb_package_ship_immediately);
        shipImageRadio = (RadioButton) findViewById(R.id.rb_package_ship_image);
        shipAccountRadio = (RadioButton) findViewById(R.id.rb_package_ship_account);
        shipMethodGroup = (RadioGroup) findViewById(R.id.rg_package_ship_method);

        shipMethodInput = (EditText) findViewById(R.id.tv_package_ship_method);
        shipMethodLayout = (LinearLayout) findViewById(R.id.liner_package_ship_method);

        publishButton = (Button) findViewById(R.id.bt_publish_pack_sale);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        // Touching any non-text view under the root hides the keyboard; see setUpUI.
        setUpUI(rootLayout);

        UserInfor userInfor = ShopApplication.loadUserInfor();
        if (userInfor == null) {
            finish();
            return;
        }

        userType = userInfor.getTiUserType();

        // Types 2, 3 and 4 use a decimal-capable input type, show the converted row and label the
        // unit yuan, dollar or won. Type 1 and unknown types get whole-number input, no converted
        // row and the k-currency label.
        switch (userType) {
            case 1:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceInputRow.setVisibility(View.GONE);
                priceUnitText.setText(getResources().getString(R.string.release_things_appraisal_kcurrency));
                break;
            case 2:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInputRow.setVisibility(View.VISIBLE);
                priceUnitText.setText(getResources().getString(R.string.release_things_appraisal_yuan));
                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInputRow.setVisibility(View.VISIBLE);
                priceUnitText.setText(getResources().getString(R.string.release_things_appraisal_dollar));
                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInputRow.setVisibility(View.VISIBLE);
                priceUnitText.setText(getResources().getString(R.string.release_things_appraisal_won));
                break;
            default:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceInputRow.setVisibility(View.GONE);
                priceUnitText.setText(getResources().getString(R.string.release_things_appraisal_kcurrency));
                break;
        }
    }

    /**
     * Checks run in a fixed order: quota (only when validity is unchecked), title, price present,
     * price within the bounds, quantity present and above zero, description present. The first
     * failure shows a dialog and stops, so nothing is sent.
     */
    private void submitSale() {
        boolean isPublish = validityCheck.isChecked();
        if (!isPublish) {
            // A limit of 0 covers both a missing quota reply and a zero allowance. With
            // releaseNums 3 and limitCount 3, the second check refuses too.
            if (limitCount == 0) {
                showErrorDialog(getResources().getString(R.string.release_butes_more_publish));
                return;
            }
            if (releaseNums >= limitCount) {
                showErrorDialog(getResources().getString(R.string.release_butes_more_publish));
                return;
            }
        }

        titleValue = titleInput.getText().toString().trim();
        if (titleValue != null && !"".equals(titleValue)) {

            priceValue = priceInput.getText().toString().trim();
            if (priceValue != null && !"".equals(priceValue)) {

                refreshPriceHint();
                double price = Double.valueOf(priceValue);
                // With minCurrency "6" and maxCurrency "50890", an entry of 5.5 shows the minimum
                // message ending in "6" for two seconds.
                if (price < Double.valueOf(minCurrency)) {
                    showTimedDialog(getResources().getString(R.string.release_things_price_min) + minCurrency, 2000, false);
                    return;
                }

                if (price > Double.valueOf(maxCurrency)) {
                    showTimedDialog(getResources().getString(R.string.release_things_price_max) + maxCurrency, 2000, false);
                    return;
                }

                // Types 2 to 4 send the price reformatted to two decimals ("12.5" becomes
                // "12.50"). Type 1 sends the text as typed.
                switch (userType) {
                    case 2:
                        priceValue = priceFormat.format(price);
                        break;
                    case 3:
                        priceValue = priceFormat.format(price);
                        break;
                    case 4:
                        priceValue = priceFormat.format(price);
                        break;
                }

                // The same price string fills all four price arguments of submitRelease.
                priceText = priceValue;
                unitPriceText = priceValue;
                totalPriceText = priceValue;
                displayPrice = priceValue;

                String quantityText = quantityInput.getText().toString().trim();
                if (quantityText != null && !"".equals(quantityText)) {
                    // "0", negative counts and text that is no whole number are refused with
                    // their own message.
                    try {
                        quantity = Integer.parseInt(quantityText);
                    } catch (NumberFormatException e) {
                        quantity = 0;
                    }
                    if (quantity <= 0) {
                        showTimedDialog(getResources().getString(R.string.release_sale_hint_quantity_zero), 2000, false);
                        return;
                    }

                    String des = descInput.getText().toString().trim();
                    description = des;
                    if (des != null && !"".equals(des)) {

                        // The day count is read only while the box is checked; an empty field
                        // gives 0.
                        if (validityCheck.isChecked()) {
                            String daysText = daysInput.getText().toString().trim();
                            if (daysText != null && !"".equals(daysText)) {
                                validityDays = Integer.parseInt(daysText);
                            } else {
                                validityDays = 0;
                            }
                        } else {
                            validityDays = 0;
                        }


                        // If no text is typed for the screenshot or account method, that method's
                        // hint text is sent instead.
                        if (optionType == 0) {
                            //非立即發貨時
                            optionValue = shipMethodInput.getText().toString().trim();
                            if (optionValue == null || "".equals(optionValue)) {
                                switch (optionCode) {
                                    case 2:
                                        optionValue = getResources().getString(R.string.release_text_package_option_ship_text);
                                        break;
                                    case 3:
                                        optionValue = getResources().getString(R.string.release_text_package_option_ship_account);
                                        break;
                                }
                            }
                        } else {
                            optionValue = "";
                        }

                        // The argument order must match submitRelease's parameter list. The
                        // outcome comes back through showSellReleased.
                        sellPresenter.submitRelease(titleValue, description, stockType, serverType, tradeMode, tradeLimit, quantity, remark,
                                goodsCategory, saleType, priceText, priceValue, unitPriceText, totalPriceText, displayPrice, sellState, validityDays, optionType, optionCode, optionValue, extraAttr, extraInfo, extraDesc, pickMode
                                , deliveryMode, deliveryFlag, refundFlag, chargeFlag, protectFlag, goodsId, serverId, goodsNote, sellKind);
                    } else {
                        showTimedDialog(getResources().getString(R.string.release_sale_hint_count), 2000, false);
                    }
                } else {
                    showTimedDialog(getResources().getString(R.string.release_sale_hint_quantity), 2000, false);
                }
            } else {
                showTimedDialog(getResources().getString(R.string.release_sale_hint_price), 2000, false);
            }
        } else {
            showTimedDialog(getResources().getString(R.string.release_publish_title_enter_hint), 2000, false);
        }
    }

    /**
     *  提交出售數據後的回調
     */
    @Override
    public void showSellReleased(String msg, boolean isSuccess) {
        // isSuccess false means msg is shown as it is. Otherwise msg is JSON: a true status sends
        // the goods number from "data" to the success screen, and this screen stays open
        // underneath. A false status first checks the session message and then the error code,
        // either of which shows the login-expired dialog; otherwise "info" is shown for three
        // seconds.
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    sendEvent("sale product information", "confirm success", "");
                    String goodsNo = jsonObject.getString("data");
                    Intent intent = new Intent(ReleaseSellActivity_Package_Manual.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    startActivity(intent);
                } else {
                    sendEvent("sale product information", "confirm fail", "");
                    String info = jsonObject.getString("info");
                    boolean handleSessionMsg = handleSessionMessage(info);
                    if (handleSessionMsg) {
                        showLoginExpiredDialog(false);
                        return;
                    }

                    boolean handleCode = handleLoginCode(getErrCode(jsonObject));
                    if (handleCode) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(info, 3000, false);
                    }
                }
            } catch (JSONException e) {
                // Unparseable or incomplete JSON is reported as a failure with a fixed message.
                sendEvent("sale product information", "confirm fail", "");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("sale product information", "confirm fail", "");
            showTimedDialog(msg, 3000, false);
        }
    }

    @Override
    public void showSellMaxPrice(String msg, boolean isSuccess) {
        // Takes maxcurrency and mincurrency from the first "data" entry. refreshPriceHint runs
        // after every reply, including failures and parse errors, so the default bounds still get
        // filled in.
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int length = jsonArray.length();
                    if (length > 0) {
                        JSONObject rootData = jsonArray.getJSONObject(0);
                        maxCurrency = rootData.getString("maxcurrency");
                        minCurrency = rootData.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        refreshPriceHint();
    }

    /**
     * Reads the quota from the first "data" entry. optInt returns 0 for a missing key, which keeps
     * unchecked publishing blocked. A false status with no session or login issue is ignored
     * without any message.
     */
    @Override
    public void showSellReleaseLimit(String msg, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject rootData = jsonArray.getJSONObject(0);
                    releaseNums = rootData.optInt("ReleaseNums");
                    limitCount = rootData.optInt("LimitCount");
                } else {
                    String info = jsonObject.getString("info");
                    boolean handleSessionMsg = handleSessionMessage(info);
                    if (handleSessionMsg) {
                        showLoginExpiredDialog(false);
                        return;
                    }
                    boolean handleCode = handleLoginCode(getErrCode(jsonObject));
                    if (handleCode) {
                        showLoginExpiredDialog(false);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showGoodsFlag(String msg, boolean isSuccess) {
        // Scans every rate entry and keeps the last one whose currency type equals userType. If
        // none matches, currencyRate keeps its previous value, which may still be null.
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PriceRate priceEvalInfo = new PriceRate(jsonArray.getJSONObject(i));
                        int tiCurrencyType = Integer.parseInt(priceEvalInfo.getTiCurrencyType());
                        if (userType == tiCurrencyType) {
                            currencyRate = priceEvalInfo;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showTimedDialog(msg,3000,true);
        }
    }

    /**
     * These callbacks are required by the implemented interfaces and have empty bodies on this
     * screen.
     */
    @Override
    public void onApiResult(String msg, int statusCode, Object object) {
    }

    @Override
    public void showSellCategories(String msg, boolean isSuccess) {
    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {
    }

    @Override
    public void showSellReleaseCheck(String msg, boolean isSuccess) {
    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {
    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {
    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {
    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {
    }

    /**
     * Both buttons ignore rapid repeat taps through isFastClick. Publish also logs an event and
     * needs a working network before it calls submitSale.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.bt_publish_pack_sale:
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    sendEvent("sale product information", "confirm button", "");
                    if (!checkNetworkAvailable()) {
                        return;
                    }

                    submitSale();
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * The order matters. priceFormat must exist before the watchers can use it. The required
     * extras are checked before any view work. findViews runs before applyGoodsType, which
     * writes titleNameText. The presenters are created before bindListeners and onResume need
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.sell_back);
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsCategory = getIntent().getStringExtra("KEY_GOODS_CATES");
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);
        // Missing goods name or category, or a goods or server id of 0 (the default when the extra
        // is absent), closes the screen at once.
        if ((goodsName == null || "".equals(goodsName)) || goodsId == 0 || serverId == 0 || (goodsCategory == null || "".equals(goodsCategory))) {
            finish();
            return;
        }

        findViews();

        applyGoodsType(goodsCategory);

        sellPresenter = new ReleaseSellPresenter(this, this);
        ratePresenter = new RateChargePresenter(ReleaseSellActivity_Package_Manual.this, ReleaseSellActivity_Package_Manual.this);
        bindListeners();
    }

    /**
     * All three requests are made again on every resume, so the bounds, rate and quota are fresh
     * after returning from the success screen. With no network, none of them are made.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("sale product information", "", "");

        if (checkNetworkAvailable()) {
            ratePresenter.loadRate();
            sellPresenter.loadMaxPrice();
            sellPresenter.loadReleaseLimit(goodsId, serverId, goodsCategory);
        }
    }

    /**
     * Recursively gives every non-EditText view, including the containers, a touch listener that
     * hides the keyboard. The listener returns false so normal touch handling goes on. EditTexts
     * get no listener, so tapping them still opens the keyboard.
     */
    public void setUpUI(final View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    resetSoftInputMode(ReleaseSellActivity_Package_Manual.this);
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_Package_Manual.this, view);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
