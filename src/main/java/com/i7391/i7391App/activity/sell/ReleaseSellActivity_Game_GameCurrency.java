/*
 * Collects a seller's listing for game currency and submits it through ReleaseSellPresenter.
 * onCreate checks the intent extras, builds the views and fills fixed defaults for the submission
 * fields. onResume then asks the presenters for price rates, the seller's release count, the
 * game's currency units and the allowed price range. The callbacks store those results in fields
 * that later drive the hints, the two-way conversion between the price and etUserPrice_TWD fields,
 * the ratio summary and the checks in onClick. onClick validates the form in a fixed order and
 * passes about thirty values to submitRelease; showSellReleased turns a submission response into the
 * success screen or an error dialog.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitItem;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//游戏币
public class ReleaseSellActivity_Game_GameCurrency extends BaseActivity implements ReleaseSellView, GoodsFlagView, View.OnClickListener {

    /**
     * Created in onCreate only after the required extras pass their check; onResume and onClick
     * call it without a null check.
     */
    private ReleaseSellPresenter releasePresenter;
    /**
     * Its loadRate request runs on every resume, so rateCharge can be replaced while the
     * screen is open.
     */
    private RateChargePresenter ratePresenter;
    private String goodsCategory;
    /**
     * The rate entry whose currency type equals userType, chosen in showGoodsFlag. While it is
     * null, both conversion methods clear the field they would otherwise fill.
     */
    private PriceRate rateCharge;

    private String goodsName;
    private int goodsId;
    private int serverId;
    /**
     * Read from UserInfor in findViews. It picks the currency unit, the price input type, the
     * default price range, the price formatting in onClick and which rate entry is kept. Value 1
     * and unknown values share one branch that hides the converted-amount layout.
     */
    private int userType;
    /**
     * Resource string chosen by userType and appended after the price in the summary text.
     */
    private String currencyUnit;

    /**
     * Formats prices with exactly two decimals, so 5 becomes "5.00" and 3.456 becomes "3.46".
     */
    private DecimalFormat df;
    private TextView tvTitle;
    private TextView tvTotal, tvTip, tvUnit;

    private ImeOptionShowMoreLineEditText etTitle;
    private EditText etUserPrice;
    private EditText etUserPrice_TWD;
    private EditText etVolume;

    private TextView tvServer;

    private TextView tvUnitName;
    private int unitId;
    private String unitName;
    /**
     * Holds the units from the latest showSellGameUnit. The picker reads it and is indexed by the
     * selected row.
     */
    private ArrayList<ReleaseSellGameUnitItem> unitItems = new ArrayList<>();
    /**
     * Stays null until the first non-empty unit list arrives. The tv_serverText tap checks this
     * before showing it.
     */
    private OptionsPickerView unitPicker;

    private EditText etStock;
    private TextView tvTextCount;
    private ImeOptionShowMoreLineEditText etRemark;
    private CheckBox ckLimit;
    private EditText etLimit;
    private TextView tvLimitMsg;
    private RadioGroup rgLimit;
    private RadioButton radioAll;
    private RadioButton radioLimitCode;
    private RadioButton radioLimitOther;
    private EditText etLimitOption;
    private Button btnNext;

    private LinearLayout limitLayout;
    private LinearLayout userPriceLayout;
    private LinearLayout layoutRoot;

    /**
     * Kept as strings from the price-range response and parsed with Double.valueOf in onClick.
     * updateHints fills them with per-userType defaults when the response left them empty.
     */
    private String maxCurrency;
    private String minCurrency;

    /**
     * releaseNums and limitCount come from showReleaseCount. When the limit checkbox is unchecked,
     * onClick refuses to submit if limitCount is 0 or releaseNums has reached it.
     */
    private int releaseNums;
    private int limitCount;

    /**
     * From here down, the fields are submission values. Some are set once by resetSaleFields and
     * some are filled by onClick just before submitRelease receives them all in one call.
     */
    private String title;
    private String remark;
    private String quantity;
    private int stockCount;
    private String couponCode;
    private String saleType;
    private String unitPriceText;
    private String priceText;
    private String displayPrice;
    private String sellPrice;
    private String payPrice;
    private int lotType;
    private int limitQty;
    /**
     * limitMode is 1 for the "all" radio and 0 for either restricted radio. When it is 0, onClick
     * reads detailText from etLimitOption.
     */
    private int limitMode;
    /**
     * radioMode is 0, 2 or 3 for the all, code and other radios. When etLimitOption is left empty,
     * onClick uses it to choose a fallback detail text.
     */
    private int radioMode;
    private String detailText;
    private String attrOne;
    private String attrTwo;
    private String attrThree;
    private int attrFour;
    private int deliveryMode;
    private int payMode;
    private int ratioMode;
    private int serviceFee;
    private int insuranceMode;
    private int refundMode;
    private int ticketMode;
    private String extraNote;
    private int sellMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right away when redirectToSplash reports a redirect, so nothing below runs for
        // that instance.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_game_zhixe, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.unit_game_default));
        showNoticeImage(R.drawable.icon_release);
        // The "0.00" pattern always keeps two decimals, as the currency price formatting needs.
        df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);
        goodsCategory = getIntent().getStringExtra("KEY_GOODS_CATES");
        // All four extras must be present and non-zero. If one is missing the activity finishes
        // before the presenters exist, because onResume and the listeners depend on them.
        if (!TextUtils.isEmpty(goodsName) && goodsId != 0 && serverId != 0 && !TextUtils.isEmpty(goodsCategory)) {
            findViews();
            // goodsCategory must be an integer string, because resetSaleFields passes it to
            // Integer.parseInt.
            resetSaleFields(goodsCategory);//必要參數補預設
            releasePresenter = new ReleaseSellPresenter(this, this);
            ratePresenter = new RateChargePresenter(this, this);
            // Listeners are attached last so that the views and presenters they touch already
            // exist.
            bindListeners();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("sale product information", "", "");
        // Every resume reloads rates, release count, units and price range. A reload of units
        // selects the first unit again through showSellGameUnit.
        if (checkNetworkAvailable()) {
            ratePresenter.loadRate();
            releasePresenter.loadReleaseLimit(goodsId, serverId, goodsCategory);

            releasePresenter.loadGameUnits(goodsId);
            releasePresenter.loadMaxPrice();
        }
    }


    /**
     * Binds the views and then configures the price field for the user's currency type. If no user
     * info is available it finishes the activity and leaves the unit, the input type and the
     * converted-amount layout unset.
     */
    private void findViews() {

        tvTitle = findViewById(R.id.tv_goodsName);
        tvTotal = findViewById(R.id.tv_total);
        etTitle = findViewById(R.id.et_Remark1);
        etUserPrice = findViewById(R.id.et_userPrice);
        tvUnit = findViewById(R.id.tv_unit);
        etUserPrice_TWD = findViewById(R.id.et_price_converted);
        userPriceLayout = findViewById(R.id.layout_user_price);
        etVolume = findViewById(R.id.et_Volume);

        tvServer = findViewById(R.id.tv_serverText);

        tvUnitName = findViewById(R.id.tv_unitName);
        tvTip = findViewById(R.id.tv_tip);

        etStock = findViewById(R.id.et_stock);
        tvTextCount = findViewById(R.id.tv_text_count);
        etRemark = findViewById(R.id.et_remark);
        tvLimitMsg = findViewById(R.id.tv_limit_msg);
        ckLimit = findViewById(R.id.cb_checkbox_limit);
        etLimit = findViewById(R.id.et_limit);
        radioAll = findViewById(R.id.radio_limit_all);
        radioLimitCode = findViewById(R.id.radio_limit_code);
        radioLimitOther = findViewById(R.id.radio_limit_other);
        rgLimit = findViewById(R.id.rg_limit);
        etLimitOption = findViewById(R.id.et_limit_alias);

        limitLayout = findViewById(R.id.limit_layout);
        btnNext = findViewById(R.id.btnNext);

        layoutRoot = findViewById(R.id.layout_root);
        // Attaches keyboard-hiding touch listeners to the whole tree under the root layout.
        setUpUI(layoutRoot);
        tvTitle.setText(goodsName);
        // The manual limit field starts disabled. The ckLimit listener enables it only while the
        // box is checked.
        AppUtils.setEditTextEnabled(etLimit, false);

        UserInfor userInfor = ShopApplication.getUserInfo();
        if (userInfor == null) {
            finish();
            return;
        }
        userType = userInfor.getTiUserType();
        // Chooses the unit text and whether the converted-amount layout shows. Every value except
        // 2, 3 and 4 is treated like 1.
        switch (userType) {
            case 1:
                userPriceLayout.setVisibility(View.GONE);
                currencyUnit = getResources().getString(R.string.currency_twd);
                break;
            case 2:
                userPriceLayout.setVisibility(View.VISIBLE);
                currencyUnit = getResources().getString(R.string.currency_hkd);
                break;
            case 3:
                userPriceLayout.setVisibility(View.VISIBLE);
                currencyUnit = getResources().getString(R.string.currency_rmb);
                break;
            case 4:
                userPriceLayout.setVisibility(View.VISIBLE);
                currencyUnit = getResources().getString(R.string.currency_myr);
                break;
            default:
                userPriceLayout.setVisibility(View.GONE);
                currencyUnit = getResources().getString(R.string.currency_twd);
                break;
        }
        tvUnit.setText(currencyUnit);
        // Sets the input type for each currency type. Type 1 accepts digits only, while 2 to 4
        // also allow a sign and a decimal point. The etUserPrice watcher strips the sign and keeps
        // two decimals.
        switch (userType) {
            case 1:
                etUserPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
                userPriceLayout.setVisibility(View.GONE);
                tvUnit.setText(getResources().getString(R.string.currency_twd));
                break;
            case 2:
                etUserPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                userPriceLayout.setVisibility(View.VISIBLE);
                tvUnit.setText(getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                etUserPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                userPriceLayout.setVisibility(View.VISIBLE);
                tvUnit.setText(getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                etUserPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                userPriceLayout.setVisibility(View.VISIBLE);
                tvUnit.setText(getResources().getString(R.string.currency_myr));
                break;
            default:
                etUserPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
                userPriceLayout.setVisibility(View.GONE);
                tvUnit.setText(getResources().getString(R.string.currency_twd));
                break;
        }
    }

    /**
     * Builds the single-column unit picker from unitItems. showSellGameUnit calls it after every
     * non-empty unit load, so the picker always shows the current list.
     */
    private void initUnitPicker() {
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ReleaseSellGameUnitItem item = unitItems.get(options1);
                // Reacts only when a different unit is chosen. Picking the current unit again
                // leaves the name and the summary alone.
                if (unitId != item.getiID()) {
                    unitId = item.getiID();
                    unitName = item.getNcUnitName();
                    tvUnitName.setText(item.getNcUnitName());
                    updateTotalSummary();
                }
            }

        });

        // The custom layout's btnNext confirms the picker. It calls returnData and then dismisses
        // it, so a choice is delivered only through this button.
        builder.setLayoutRes(R.layout.picker_option_view, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.btnNext);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unitPicker.returnData();
                        unitPicker.dismiss();
                    }
                });

            }
        });
        builder.setContentTextSize(15, true);
        builder.setDividerColor(Color.DKGRAY);
        // Opens on the first row, which matches the first unit that showSellGameUnit pre-selects.
        builder.setSelectOptions(0);
        builder.setBgColor(Color.WHITE);
        builder.setLineSpacingMultiplier(1.6f);
        // Tapping outside does not close the picker, so the only way out is the confirm button in
        // the custom layout.
        builder.setOutSideCancelable(false);
        builder.setOutSideColor(0x66000000);
        unitPicker = builder.build();
        unitPicker.setPicker(unitItems);
    }

    /**
     * Wires the click targets and the watchers. The price watchers work as a pair: each one
     * converts into the other field only while it has focus, so a programmatic setText on the
     * unfocused field does not convert back and loop.
     */
    private void bindListeners() {
        btnNext.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        tvServer.setOnClickListener(this);

        rgLimit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Clears any earlier detail text, so text typed for one restriction kind never
                // carries over to another.
                etLimitOption.setText("");
                switch (checkedId) {
                    case R.id.radio_limit_all:
                        limitMode = 1;
                        radioMode = 0;
                        etLimitOption.setVisibility(View.GONE);
                        break;
                    case R.id.radio_limit_code:
                        limitMode = 0;
                        radioMode = 2;
                        etLimitOption.setVisibility(View.VISIBLE);
                        etLimitOption.setHint(getResources().getString(R.string.record_hint_option_2));
                        break;
                    case R.id.radio_limit_other:
                        limitMode = 0;
                        radioMode = 3;
                        etLimitOption.setVisibility(View.VISIBLE);
                        etLimitOption.setHint(getResources().getString(R.string.record_hint_option_3));
                        break;
                    default:
                        break;
                }
            }
        });

        // A checked box means a manual listing limit. The release-count gate in onClick applies
        // only when the box is unchecked.
        ckLimit.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppUtils.setEditTextEnabled(etLimit, isChecked);
                if (isChecked) {
                    etLimit.setHint(getResources().getString(R.string.tip_manual_set));
                    tvLimitMsg.setText(getResources().getString(R.string.tip_limit_message) + "3" + getResources().getString(R.string.tip_limit_message_tip));
                    // Hiding limitLayout while the box is checked keeps the restriction radios out
                    // of view during manual limiting.
                    limitLayout.setVisibility(View.GONE);
                } else {
                    etLimit.setHint("");
                    tvLimitMsg.setText(getResources().getString(R.string.tip_limit_message) + "30" + getResources().getString(R.string.tip_limit_message_tip));
                    // Unchecking resets limitQty to 0, and onClick sets it to 0 again for the
                    // unchecked state.
                    limitQty = 0;
                    limitLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed remark, so leading and trailing spaces do not count toward
                // the shown 3000.
                int len = etRemark.getText().toString().trim().length();
                tvTextCount.setText(len + "/3000");
            }
        });

        // Normalizes the typed price and, when this field has focus, fills the converted amount
        // and refreshes the summary. Each setText below fires this watcher again with the
        // corrected text.
        etUserPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 prices are digits only, so the decimal cleanup runs only for the other
                // types.
                if (userType != 1) {
                    //檢查小數兩位
                    if (s.toString().contains(".")) {
                        // Cuts the price to two decimals. For "12.345" the dot is at 2 and 6 - 1 -
                        // 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 2 + 1);
                            etUserPrice.setText(s);
                            etUserPrice.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." and the cursor goes after it.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        etUserPrice.setText(s);
                        etUserPrice.setSelection(2);
                    }
                    // Drops a leading zero that is not followed by a dot. "05" collapses to "0",
                    // while "0.5" stays as typed.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            etUserPrice.setText(s.subSequence(0, 1));
                            etUserPrice.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read again here, after any onTextChanged correction has been
                // applied.
                String userPrice = etUserPrice.getText().toString().trim();

                if (userPrice == null || "".equals(userPrice)) {

                } else if (userPrice.contains("-")) {
                    // Strips sign characters that the signed input type allows. The return leaves
                    // conversion to the watcher call fired by setText with the stripped text.
                    etUserPrice.setText(userPrice.replace("-", ""));
                    return;
                } else if (userPrice.contains("+")) {
                    etUserPrice.setText(userPrice.replace("+", ""));
                    return;
                }
                // Only typing by the user converts the price. When fillPriceFromAmount writes this
                // field, it lacks focus, so it does not write the amount back.
                if (etUserPrice.hasFocus()) {
                    fillAmountFromPrice();
                    updateTotalSummary();
                }
            }
        });
        // Gives the volume the same cleanup as the price, with two decimals at most and no leading
        // zero before a digit. Because the volume affects neither rate conversion, only the
        // summary is refreshed.
        etVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With "1.239" the dot is at 1 and 5 - 1 - 1 = 3 > 2, so the text becomes "1.23".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        etVolume.setText(s);
                        etVolume.setSelection(s.length());
                    }
                }
                if (".".equals(s.toString().trim().substring(0))) {
                    s = "0" + s;
                    etVolume.setText(s);
                    etVolume.setSelection(2);
                }
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!".".equals(s.toString().substring(1, 2))) {
                        etVolume.setText(s.subSequence(0, 1));
                        etVolume.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check skips summary refreshes for changes made from code.
                if (etVolume.hasFocus()) {
                    updateTotalSummary();
                }
            }
        });
        // The converted-amount field drives the price in the other direction. Signs are stripped
        // the same way, and conversion runs only while this field has focus.
        etUserPrice_TWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String price_TWD = etUserPrice_TWD.getText().toString().trim();
                if (price_TWD == null || "".equals(price_TWD)) {

                } else if (price_TWD.contains("-")) {
                    etUserPrice_TWD.setText(price_TWD.replace("-", ""));
                    return;
                } else if (price_TWD.contains("+")) {
                    etUserPrice_TWD.setText(price_TWD.replace("+", ""));
                    return;
                }
                // Converts into etUserPrice only while the user types here, which keeps the two
                // watchers from feeding each other.
                if (etUserPrice_TWD.hasFocus()) {
                    fillPriceFromAmount();
                    updateTotalSummary();
                }
            }
        });

    }

    /**
     * Builds the price hint as the request text followed by "min-max". When showPriceRange left
     * the range empty, the per-userType defaults fill in, and onClick later checks prices against
     * the same values.
     */
    private void updateHints() {
        String hint = getResources().getString(R.string.tv_request_enter);
        // Each bound is defaulted on its own, so a response that carries only one bound keeps it
        // and defaults the other.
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
        // With the type 2 defaults the hint ends in "6-50890".
        hint += minCurrency + "-" + maxCurrency;
        etUserPrice.setHint(hint);
    }


    /**
     * Sets fixed submission defaults by goods category. Categories 2, 5, 6, 7, 8 and 11 also zero
     * the quantity, unit and price strings and set limitMode to 1. Category 1 leaves those fields
     * alone but sets limitMode 0 and limitQty 0.
     */
    private void resetSaleFields(String cates) {
        // A non-numeric category makes Integer.parseInt throw.
        switch (Integer.parseInt(cates)) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                quantity = "0";
                unitId = 0;
                couponCode = "";
                saleType = "S";
                priceText = "0";
                displayPrice = "0";
                sellPrice = "0";
                payPrice = "0";
                lotType = 1;
                limitMode = 1;
                attrOne = "";
                attrTwo = "";
                attrThree = "";
                attrFour = 0;
                deliveryMode = 1;
                payMode = 1;
                ratioMode = 1;
                serviceFee = 1;
                insuranceMode = 1;
                refundMode = 0;
                ticketMode = 0;
                extraNote = "";
                sellMode = 1;
                break;
            case 1:
                couponCode = "";
                saleType = "S";
                lotType = 1;
                limitQty = 0;
                limitMode = 0;
                attrOne = "";
                attrTwo = "";
                attrThree = "";
                attrFour = 0;
                deliveryMode = 1;
                payMode = 1;
                ratioMode = 1;
                serviceFee = 1;
                insuranceMode = 1;
                refundMode = 0;
                ticketMode = 0;
                extraNote = "";
                sellMode = 1;
                break;
            // Any other category leaves every submission field at its Java default (null or 0)
            // until onClick sets it.
            default:
                break;
        }
    }


    /**
     * This screen does not use these ReleaseSellView callbacks, so they are left empty.
     */
    @Override
    public void showSellCategories(String result, boolean success) {
    }

    @Override
    public void showSellReleaseCheck(String result, boolean success) {
    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {
    }

    /**
     * Replaces the unit list only when the response succeeded and is non-empty. A failed or empty
     * load keeps the earlier units and the earlier picker.
     */
    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {
        if (model.isSuccess() && model.getData().size() > 0) {
            // The list is cleared before refilling so that repeated resumes do not add duplicate
            // units.
            if (unitItems != null && unitItems.size() > 0) {
                unitItems.clear();
            }
            unitItems.addAll(model.getData());
            // Pre-selects the first unit so a unitId exists even if the user never opens the
            // picker, and refreshes the summary with that unit's name.
            if (model.getData().size() >= 1) {
                ReleaseSellGameUnitItem item = model.getData().get(0);
                unitId = item.getiID();
                unitName = item.getNcUnitName();

                tvUnitName.setText(item.getNcUnitName());

                updateTotalSummary();
            }
            // Rebuilt on each load, because setPicker takes unitItems as it is at build time.
            initUnitPicker();

        }
    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {
    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {
    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {
    }

    /**
     * Handles the submission response. A true status carries the listing number in "data", which
     * is sent on to ReleaseSellActivity_Success. Any other outcome records a "confirm fail" event
     * and shows a dialog.
     */
    @Override
    public void showSellReleased(String result, boolean success) {
        if (success) {
            try {
                JSONObject dataJsonObject = new JSONObject(result);
                boolean status = dataJsonObject.getBoolean("status");
                if (status) {
                    sendEvent("sale product information", "confirm success", "");
                    String orderNum = dataJsonObject.getString("data");
                    Intent orderIntent = new Intent(ReleaseSellActivity_Game_GameCurrency.this, ReleaseSellActivity_Success.class);
                    orderIntent.putExtra("KEY_GOODS_NO", orderNum);
                    startActivity(orderIntent);
                } else {
                    sendEvent("sale product information", "confirm fail", "");
                    // If the message is neither a session message nor a login error code, the
                    // server's info text is shown for 3 seconds. Otherwise the login-expired
                    // dialog replaces it.
                    if (!handleSessionMessage(dataJsonObject.getString("info")) && !handleLoginCode(getErrCode(dataJsonObject))) {
                        showTimedDialog(dataJsonObject.getString("info"), 3000, false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                // A body that does not parse as the expected JSON gets a fixed message here
                // instead of the server text.
                sendEvent("sale product information", "confirm fail", "");
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("sale product information", "confirm fail", "");
            showTimedDialog(result, 3000, false);
        }
    }

    @Override
    public void onApiResult(String result, int code, Object data) {
    }

    /**
     * Reads the allowed price range from the first element of "data". updateHints runs after every
     * response, including failures and parse errors, so the hint and the bounds always end up
     * filled, from the server or from the defaults.
     */
    @Override
    public void showSellMaxPrice(String result, boolean success) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        JSONObject priceObject = jsonArray.getJSONObject(0);
                        // The values stay strings. A non-empty value from the server is never
                        // replaced by the defaults in updateHints.
                        maxCurrency = priceObject.getString("maxcurrency");
                        minCurrency = priceObject.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //刷新提醒
        updateHints();
    }

    /**
     * Stores the seller's current listing count and the allowed limit from the first "data"
     * element. A false status only reacts to session or login errors and leaves both counts
     * untouched.
     */
    @Override
    public void showSellReleaseLimit(String result, boolean success) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject obj = jsonArray.getJSONObject(0);

                    // optInt yields 0 for a missing key, so a response without LimitCount blocks
                    // submission when the limit box is unchecked.
                    releaseNums = obj.optInt("ReleaseNums");
                    limitCount = obj.optInt("LimitCount");

                } else if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject))) {
                    showLoginExpiredDialog(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the list of price rates and keeps the entry whose currency type equals userType. If
     * several match, the last one wins. If none match, rateCharge keeps its earlier value.
     */
    @Override
    public void showGoodsFlag(String result, boolean success) {
        if (success) {
            try {
                JSONObject dataJsonObject = new JSONObject(result);
                boolean status = dataJsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = dataJsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PriceRate priceObject = new PriceRate(jsonArray.getJSONObject(i));
                        // Integer.parseInt throws NumberFormatException here, which the
                        // JSONException catch does not handle.
                        int currency = Integer.parseInt(priceObject.getTiCurrencyType());
                        if (userType == currency) {
                            rateCharge = priceObject;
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
     * Shows the trade summary and the ratio tip when both price and volume parse to values above
     * zero. In every other case both views are cleared. The ratio is
     * MathUtils.divide(volume, price, 4) placed in a "【1:ratio unit】" tip.
     */
    protected void updateTotalSummary() {
        String inputStr = etUserPrice.getText().toString().trim();
        if (inputStr != null && !"".equals(inputStr)) {
            String volume = etVolume.getText().toString().trim();
            if (volume != null && !"".equals(volume)) {
                double count = Double.valueOf(volume);
                double price = Double.valueOf(inputStr);
                // A zero or empty field falls through to the clearing at the end, so the previous
                // summary never lingers.
                if (count > 0 && price > 0) {
                    String ratio = "" + MathUtils.divide(count, price, 4);

                    // The tip uses the default unit text when no unit name is known yet. The full
                    // summary line uses unitName as it stands.
                    String rateTip = "【1:" + ratio + ((unitName != null && !"".equals(unitName)) ? unitName : getResources().getString(R.string.unit_game_default)) + "】";
                    tvTotal.setText(volume + unitName + "=" + inputStr + currencyUnit + rateTip);
                    tvTip.setText(rateTip);
                    return;
                }
            }
        }
        // Reached for an empty price, an empty volume, or a value that is not above zero.
        tvTip.setText("");
        tvTotal.setText("");
    }

    /**
     * Fills the price from the converted amount: the amount is multiplied by the rate and rounded
     * to two decimals, never upward. Type 1 users skip this, and an empty amount or a missing rate
     * clears the price.
     */
    protected void fillPriceFromAmount() {
        if (userType != 1) {
            String amount = etUserPrice_TWD.getText().toString().trim();
            if (amount == null || "".equals(amount) || rateCharge == null) {
                etUserPrice.setText("");
            } else {
                double correctPrice = MathUtils.multiply(Double.valueOf(amount), Double.valueOf(rateCharge.getDcCurrencyFetchRate()));
                // If the rate makes 3.456, rounding gives 3.46, which is above 3.456. The step
                // after it then lowers the value to 3.45, so the price never exceeds the exact
                // product.
                double rounded = MathUtils.round(correctPrice, 2);
                //四捨五入後進位時減去0.01
                if (rounded > correctPrice) {
                    rounded = MathUtils.subtract(rounded, 0.01);
                }
                etUserPrice.setText(df.format(rounded));
            }
        }
    }

    /**
     * Fills the converted amount from the price: the price is divided by the rate and rounded up
     * to a whole number. Type 1 users skip this, and an empty price or a missing rate clears the
     * amount.
     */
    protected void fillAmountFromPrice() {
        if (userType != 1) {
            String inputStr = etUserPrice.getText().toString().trim();
            if (inputStr == null || "".equals(inputStr) || rateCharge == null) {
                etUserPrice_TWD.setText("");
            } else {
                // The division goes through MathUtils.divide. A rate that parses to zero leads
                // into this division.
                double correctPrice = MathUtils.divide(Double.valueOf(inputStr), Double.valueOf(rateCharge.getDcCurrencyFetchRate()));

                //無條件進位取整
                int rounded = (int) correctPrice;
                // Ceiling by hand: 12.3 casts to 12, and since 12 < 12.3 the result is 13. An
                // exact 12.0 stays 12.
                if (rounded < correctPrice) {
                    rounded = rounded + 1;
                }
                etUserPrice_TWD.setText(rounded + "");
            }
        }
    }

    /**
     * Handles the toolbar back button, the submit button and the unit trigger. Each one first
     * passes AppUtils.isFastClick so that repeated taps in quick succession are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.btnNext:
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("sale product information", "confirm button", "");
                if (checkNetworkAvailable()) {
                    //未自行設定時檢查上架數量
                    if (!ckLimit.isChecked()) {
                        // When the limit box is unchecked, a limit of 0 or releaseNums at or above
                        // limitCount blocks submission. With a limit of 30 and 30 listings already
                        // out, the error dialog appears.
                        if (limitCount == 0) {
                            showErrorDialog(getResources().getString(R.string.tv_limit_limited));
                            return;
                        }
                        if (releaseNums >= limitCount) {
                            showErrorDialog(getResources().getString(R.string.tv_limit_limited));
                            return;
                        }
                    }

                    title = etTitle.getText().toString().trim();
                    if (title == null || "".equals(title)) {
                        showTimedDialog(getResources().getString(R.string.limit_goods_title), 2000, false);
                        return;

                    }
                    priceText = etUserPrice.getText().toString().trim();
                    if (priceText == null || "".equals(priceText)) {
                        showTimedDialog(getResources().getString(R.string.error_price), 2000, false);
                        return;

                    }
                    // The price is checked against the parsed string bounds. Prices below
                    // minCurrency or above maxCurrency are rejected with the bound in the message.
                    updateHints();
                    double value = Double.valueOf(priceText);
                    if (value < Double.valueOf(minCurrency)) {
                        showTimedDialog(getResources().getString(R.string.error_price_low) + minCurrency, 2000, false);
                        return;
                    } else if (value > Double.valueOf(maxCurrency)) {
                        showTimedDialog(getResources().getString(R.string.error_price_high) + maxCurrency, 2000, false);
                        return;
                    }
                    // Types 2 to 4 submit two decimals, so "5" goes out as "5.00". Type 1 and
                    // others submit the trimmed text as typed.
                    switch (userType) {
                        case 2:
                        case 3:
                        case 4:
                            priceText = df.format(value);
                            break;
                        default:
                            break;
                    }
                    // All four price values are the same validated text.
                    payPrice = priceText;
                    sellPrice = priceText;
                    unitPriceText = priceText;
                    displayPrice = priceText;

                    quantity = etVolume.getText().toString().trim();
                    if (quantity == null || "".equals(quantity)) {
                        showTimedDialog(getResources().getString(R.string.error_stock_count_empty), 2000, false);
                        return;

                    }
                    // The quantity must lie between 0.01 and 99999999 inclusive, and it is sent as
                    // the trimmed string rather than the parsed double.
                    double volumeNumber = Double.valueOf(quantity);
                    if (volumeNumber < 0.01 || volumeNumber > 99999999) {
                        showTimedDialog(getResources().getString(R.string.error_stock_count), 2000, false);
                        return;
                    }
                    // unitId stays 0 until showSellGameUnit or the picker sets one, so a failed
                    // unit load stops submission here.
                    if (unitId == 0) {
                        showTimedDialog("\u8acb\u9078\u64c7\u904a\u6232\u5e63\u55ae\u4f4d", 2000, false);
                        return;
                    }
                    String stockStr = etStock.getText().toString().trim();
                    if (stockStr == null || "".equals(stockStr)) {
                        showTimedDialog(getResources().getString(R.string.error_goods_stock_empty), 2000, false);
                        return;

                    }
                    // The stock must be a positive integer; text that is no whole number (decimal
                    // text, a number beyond the int range) counts as 0.
                    try {
                        stockCount = Integer.parseInt(stockStr);
                    } catch (NumberFormatException e) {
                        stockCount = 0;
                    }
                    if (stockCount <= 0) {
                        showTimedDialog(getResources().getString(R.string.error_goods_stock_low), 2000, false);
                        return;
                    }

                    // The coupon code is always sent empty from this screen.
                    couponCode = "";

                    remark = etRemark.getText().toString().trim();
                    if (remark == null || "".equals(remark)) {
                        showTimedDialog(getResources().getString(R.string.error_note), 2000, false);
                        return;

                    }
                    // A checked box with an empty field sends limitQty 0, the same value as the
                    // unchecked state.
                    if (ckLimit.isChecked()) {
                        String limitNum = etLimit.getText().toString().trim();
                        if (limitNum == null || "".equals(limitNum)) {
                            limitQty = 0;

                        } else {
                            limitQty = Integer.parseInt(limitNum);
                        }
                    } else {
                        limitQty = 0;
                    }
                    // For a restricted mode with no typed detail, the radio's hint text is sent as
                    // the detail. radioMode 0 cannot reach this branch because the "all" radio
                    // sets limitMode 1.
                    if (limitMode == 0) {
                        detailText = etLimitOption.getText().toString().trim();
                        if (detailText == null || "".equals(detailText)) {
                            switch (radioMode) {
                                case 2:
                                    detailText = getResources().getString(R.string.record_hint_option_2);
                                    break;
                                case 3:
                                    detailText = getResources().getString(R.string.record_hint_option_3);
                                    break;
                            }
                        }

                    } else {
                        detailText = "";
                    }
                    // The argument order must match submitRelease's parameter list, because many
                    // neighbouring arguments share the String or int type and the compiler cannot
                    // catch a swap.
                    releasePresenter.submitRelease(
                            title,
                            remark,
                            goodsId,
                            serverId,
                            quantity,
                            unitId, stockCount, couponCode, goodsCategory,
                            saleType, unitPriceText, priceText,
                            displayPrice, sellPrice, payPrice,
                            lotType, limitQty, limitMode, radioMode, detailText,
                            attrOne, attrTwo, attrThree,
                            attrFour, deliveryMode, payMode, ratioMode,
                            serviceFee, insuranceMode,
                            refundMode, ticketMode, extraNote, sellMode
                    );

                }
                break;
            case R.id.tv_serverText:
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The picker exists only after a non-empty unit list has loaded. Before that, the
                // tap shows a message instead.
                if (unitPicker != null && unitItems.size() > 0) {
                    unitPicker.show();
                } else {
                    showTimedDialog("\u6c92\u6709\u7372\u53d6\u5230\u670d\u52d9\u5668\u5217\u8868", 3000, false);

                }
                break;
        }
    }

    /**
     * Walks the view tree recursively. Every view that is not an EditText gets a touch listener
     * that hides the soft keyboard, so tapping outside an input closes it.
     */
    public void setUpUI(final View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_Game_GameCurrency.this, view);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive it.
                    return false;
                }
            });
        }
        // ViewGroups get a listener of their own and also pass it down to each child.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
