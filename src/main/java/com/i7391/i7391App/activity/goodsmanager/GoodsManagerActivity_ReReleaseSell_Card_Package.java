/*
 * Puts an existing card-package or top-up listing (category "04" or "09") back on sale, prefilled
 * from the server's copy of the goods. onCreate reads the goods extras, builds the views and asks
 * sellApi for the detail. showManagerGoodsDetail then fills the form, resets the fixed request
 * parameters and asks cardPackageApi for the release limit. Rate and price-bound results arrive
 * through showGoodsFlag and showMaxPrice and keep the paired price fields and the price hint
 * current. Cards live in cardItems, are edited through one dialog and are mirrored into a list
 * adapter. submitSell checks all of this state in order and sends a single createGoods request,
 * whose reply showCreateGoodsResult turns into the success screen.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.i7391.i7391App.model.sell.ReleaseSellCardOrPackageItem;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新上架-點數卡(儲值卡)
 */
public class GoodsManagerActivity_ReReleaseSell_Card_Package extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {

    private TextView goodsNameLabel;
    private ImeOptionShowMoreLineEditText goodsNameInput;
    private TextView goodsTitleLabel;
    private LinearLayout deliveryLayout;
    private TextView typeLabel;
    private EditText priceInput;
    private EditText otherPriceInput;
    private LinearLayout priceRowLayout;
    private TextView priceTypeLabel;
    private LinearLayout wholesaleLayout;
    /**
     * Overseas and wholesale price inputs with their unit labels; they are shown only for category
     * "04" with sale type 8, and only then does submitSell read them.
     */
    private EditText overseasPriceInput;
    private TextView overseasPriceLabel;
    private EditText wholesaleTwInput;
    private TextView wholesaleTwLabel;
    private EditText wholesaleOsInput;
    private TextView wholesaleOsLabel;
    private EditText cardCountInput;
    private ImeOptionShowMoreLineEditText descInput;
    private TextView descCounterLabel;

    private LinearLayout rootLayout;
    private CreateGoodsPresenter cardPackageApi;
    private GoodsPresenter sellApi;

    private RateChargePresenter ratePresenter;
    /**
     * Rate record whose currency type matches userType. It stays null until showGoodsFlag finds
     * one, and while it is null neither price field is converted into the other.
     */
    private PriceRate priceRate;

    /**
     * Limit radios drive sellParamY and sellParamZ through the group listener set in addListeners.
     */
    private RadioGroup limitRadioGroup;
    private RadioButton radioNoLimit;
    private RadioButton radioCountLimit;
    private RadioButton radioPlatformLimit;

    private String goodsName;
    private String goodsTitle;
    private String goodsNo;
    private String goodsCate;
    private String goodsNameParam;
    private String descParam;
    private int gameId;
    private int serverId;
    private String cardTypeParam;
    private int sellParamL;
    private String priceText;

    /**
     * Card entries in display order. setCardItem creates the list on the first confirmed card, so
     * it is null until then; every change copies its size into cardCount and into the read-only
     * count field.
     */
    private List<ReleaseSellCardOrPackageItem> cardItems;
    private ListView cardListView;
    /**
     * Card count sent with the request. It follows cardItems.size(), except for category "09" with
     * deliver type 2, where submitSell parses it from the count field instead.
     */
    private int cardCount;
    /**
     * All cards joined into one text block by buildCardText, or empty when only a count is sent.
     */
    private String cardListText;
    private BaseListAdapter<ReleaseSellCardOrPackageItem> cardAdapter;
    private TextView emptyCardHint;
    private TextView addCardLabel;

    /**
     * Request parameters that fillGoodsDetail sets to fixed values and submitSell passes to
     * createGoods unchanged.
     */
    private String sellParamN;
    private String sellParamO;
    private String sellMode;
    private int sellParamW;
    /**
     * Validity days sent with the request; it is 0 unless the checkbox is ticked and a number is
     * typed.
     */
    private int validityDays;
    /**
     * 1 when the first limit radio (no limit) is chosen and 0 for the other two; submitSell reads
     * limitExtraInput only when this is 0.
     */
    private int sellParamY;
    private String accountName;
    private String roleName;
    private String profession;
    private int rank;
    private int gender;
    private int isReally;
    private int isResetPwd;
    private int isBindSafeCard;
    private int isHavingAffidavit;
    private int cardCatesId;
    private int cardPointsId;
    private int deliverType;

    /**
     * Values sent as prices. priceParam is the local price, otherPriceParam the overseas price,
     * otherPriceText the local wholesale price and wholesaleOsText the overseas wholesale price;
     * without sale type 8 all four carry the local price.
     */
    private String priceParam;
    private String otherPriceParam;
    private String otherPriceText;
    private String wholesaleOsText;
    /**
     * Selected limit kind: 0 for none, or 2 or 3 for the two kinds that take extra text.
     */
    private int sellParamZ;
    private String limitInputText;
    private EditText limitExtraInput;
    private EditText validityDaysInput;
    private CheckBox unlimitedValidityCheck;
    /**
     * Server copy of the listing being re-released. It is null until showManagerGoodsDetail runs, and
     * submitSell reads its deliver type for category "09".
     */
    private GoodsManagerGoodsDetail goodsDetail;
    private LinearLayout validityLayout;
    /**
     * Member type from the stored user info. Types 2, 3 and 4 get decimal prices with two-place
     * formatting; any other type gets whole-number input.
     */
    private int userType;
    /**
     * Sale permission from the KEY_icardsalepower extra, 0 when absent; the value 8 shows and
     * requires the overseas and wholesale prices.
     */
    private int saleType;
    /**
     * Price bounds as text, from showMaxPrice or from the per-type fallbacks in
     * updatePriceHint; every bound check in submitSell parses them with Double.valueOf.
     */
    private String minPriceText;
    private String maxPriceText;
    private TextView validityLabel;
    private Button submitButton;

    /**
     * Releases already made and the allowed maximum, from showReleaseLimit. Both are -1 after a
     * failed query, and limitCount stays 0 until a result arrives.
     */
    private int releaseCount;
    private int limitCount;

    /**
     * Two-decimal pattern for decimal-price members, e.g. 12.5 is written as "12.50".
     */
    private DecimalFormat decimalFormat;

    /**
     * Acts only when the window has no explicit soft-input state. It applies the hidden state,
     * then writes unspecified back into the attribute object without reapplying it, so the check
     * matches again on the next touch and the hide request repeats.
     */
    public static void fixSoftInputMode(Activity activity) {
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_card_package, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.img_goods_notice);

        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsTitle = getIntent().getStringExtra("KEY_GOODS_TITLE");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCate = getIntent().getStringExtra("KEY_GOODS_CATES");
        // Missing sale permission reads as 0, which keeps the wholesale section hidden and skipped
        // in submitSell.
        saleType = getIntent().getIntExtra("KEY_icardsalepower", 0);
        // Name, number and category are all required; if any is missing or empty the screen closes
        // before a view is touched.
        if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo) || goodsCate == null || "".equals(goodsCate)) {
            finish();
            return;
        }

        // The views must exist first, because applyGoodsType and setupCardAdapter both write into
        // them.
        findViews();

        // Runs after initViews and sets the same titles and labels again through the numeric
        // category.
        applyGoodsType(goodsCate);

        setupCardAdapter();

        // Each presenter is given this activity as its callback target, which is why the class
        // implements the three view interfaces.
        cardPackageApi = new CreateGoodsPresenter(this, this);
        sellApi = new GoodsPresenter(this, this);
        ratePresenter = new RateChargePresenter(this, this);

        addListeners();

        // The goods detail drives the rest of the form, so without a network the fields stay empty
        // and no release limit is requested.
        if (checkNetworkAvailable()) {
            sellApi.loadGoodsInfo(goodsNo, this.title);
        }
    }

    @Override
    protected void onResume() {
        // Rate and price bounds are requested again every time the screen comes to the front, so
        // values changed elsewhere are in place before the next edit or submit.
        super.onResume();
        if (checkNetworkAvailable()) {
            ratePresenter.loadRate();
            cardPackageApi.loadMaxPrice();
        }
    }

    private void setupCardAdapter() {
        // Rows show masked card data; the full values stay in cardItems and are used for the
        // request.
        cardAdapter = new BaseListAdapter<ReleaseSellCardOrPackageItem>(GoodsManagerActivity_ReReleaseSell_Card_Package.this, R.layout.item_card) {
            @Override
            protected void convert(ViewHolder holder, final ReleaseSellCardOrPackageItem item) {
                // Only the first row shows the top spacer.
                holder.setVisible(R.id.item_card_topSpace, holder.getPosition() == 0);

                // Row labels are 1-based, e.g. position 0 is shown as "1." followed by the masked
                // number.
                holder.setText(R.id.item_card_name, (holder.getPosition() + 1) + "." + maskCardName(item.getNcName()));
                holder.setText(R.id.item_card_pwd, maskCardPassword(item.getNcPwd()));
                holder.setOnClickListener(R.id.item_card_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position becomes the index that the dialog replaces or deletes.
                        if (AppUtils.isFastClick()) return;
                        showCardDialog(false, item, holder.getPosition());
                    }
                });
            }
        };
        cardListView.setAdapter(cardAdapter);
    }

    private void applyGoodsType(String cate) {
        // The category text is parsed as a number, so "04" gives 4 and "09" gives 9; non-numeric
        // text throws NumberFormatException.
        int type = Integer.parseInt(cate);
        if (type == 4) {
            showSubtitle(getResources().getString(R.string.str_sell_cardpackage_title));
            typeLabel.setText(getResources().getString(R.string.str_sell_cardpackage_type1));
            addCardLabel.setText(getResources().getString(R.string.str_sell_cardpackage_add));
            goodsTitleLabel.setVisibility(View.VISIBLE);
            goodsNameInput.setHint(getResources().getString(R.string.strJsonGoodsName02));
            // Goods names for card packages are capped at 50 characters.
            goodsNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else if (type == 9) {
            showSubtitle(getResources().getString(R.string.str_sell_charge_title));
            typeLabel.setText(getResources().getString(R.string.str_sell_charge_type1));
            addCardLabel.setText(getResources().getString(R.string.str_sell_charge_add));
            goodsTitleLabel.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        // Touch listeners go onto the whole tree under the root, so tapping outside an input hides
        // the keyboard.
        rootLayout = findViewById(R.id.activity_card_package_root);
        setUpUI(rootLayout);
        cardListView = findViewById(R.id.activity_cardpackage_card_listview);
        goodsNameLabel = findViewById(R.id.activity_cardpackage_name_label);
        goodsNameLabel.setText(goodsName);
        goodsNameInput = findViewById(R.id.activity_cardpackage_goodsname_input);
        addCardLabel = findViewById(R.id.activity_cardpackage_add_goods);
        emptyCardHint = findViewById(R.id.activity_cardpackage_card_nullInfo);
        goodsTitleLabel = findViewById(R.id.activity_cardpackage_name_label2);
        goodsTitleLabel.setText(goodsTitle);
        deliveryLayout = findViewById(R.id.activity_cardpackage_delivery_layout);
        typeLabel = findViewById(R.id.activity_cardpackage_type_label);
        priceInput = findViewById(R.id.activity_cardpackage_price_input);
        priceTypeLabel = findViewById(R.id.activity_cardpackage_type_price);
        otherPriceInput = findViewById(R.id.activity_cardpackage_otherprice_input);
        priceRowLayout = findViewById(R.id.activity_cardpackage_price_layout);

        wholesaleLayout = findViewById(R.id.activity_cardpackage_show_layout);
        overseasPriceInput = findViewById(R.id.activity_cardpackage_overseas_price);
        overseasPriceLabel = findViewById(R.id.activity_cardpackage_overseas_price_type_label);
        wholesaleTwInput = findViewById(R.id.activity_cardpackage_wholesale_tw_price);
        wholesaleTwLabel = findViewById(R.id.activity_cardpackage_wholesale_tw_price_type_label);
        wholesaleOsInput = findViewById(R.id.activity_cardpackage_wholesale_os_price);
        wholesaleOsLabel = findViewById(R.id.activity_cardpackage_wholesale_os_price_type_label);
        wholesaleLayout.setVisibility(View.GONE);

        cardCountInput = findViewById(R.id.activity_cardpackage_cardcount_input);
        // The card count starts read-only, because the count normally comes from the card list;
        // fillGoodsDetail unlocks it only for category "09" with deliver type 2.
        AppUtils.setEditTextEnabled(cardCountInput,false);
        descCounterLabel = findViewById(R.id.activity_cardpackage_desc_input_counter_label);
        descInput = findViewById(R.id.activity_cardpackage_desc_input);

        validityLabel = findViewById(R.id.activity_cardpackage_validity_label);
        // The label starts in its unticked-checkbox form, matching the checkbox's initial state.
        validityLabel.setText(getResources().getString(R.string.str_sell_add_goods_validityDays) + "365" + getResources().getString(R.string.str_sell_add_goods_validityDays2));
        unlimitedValidityCheck = findViewById(R.id.activity_cardpackage_validity_checkbox);
        validityDaysInput = findViewById(R.id.activity_cardpackage_validity_dayinput);
        // Validity days stay disabled until the checkbox listener enables them.
        AppUtils.setEditTextEnabled(validityDaysInput, false);

        radioNoLimit = findViewById(R.id.activity_cardpackage_limit_radio1);
        radioCountLimit = findViewById(R.id.activity_cardpackage_limit_radio2);
        radioPlatformLimit = findViewById(R.id.activity_cardpackage_limit_radio3);
        limitRadioGroup = findViewById(R.id.activity_cardpackage_limitgroup);
        limitExtraInput = findViewById(R.id.activity_cardpackage_limit_extra_input);

        validityLayout = findViewById(R.id.activity_cardpackage_validity_layout);

        submitButton = findViewById(R.id.activity_cardpackage_submitbtn);

        // No stored user means no member type for the price setup, so the screen closes.
        UserInfor userInfor = ShopApplication.loadUserInfor();
        if (userInfor == null) {
            finish();
            return;
        }
        userType = userInfor.getTiUserType();
        // price unit label and input type depend on the member type
        switch(userType){
            case 2:
                // Decimal and signed input is allowed; the watchers in addListeners strip the sign
                // and limit the decimals.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceRowLayout.setVisibility(View.VISIBLE);
                priceTypeLabel.setText(getResources().getString(R.string.str_base_crown));
                overseasPriceLabel.setText(getResources().getString(R.string.str_base_crown));
                wholesaleTwLabel.setText(getResources().getString(R.string.str_base_crown));
                wholesaleOsLabel.setText(getResources().getString(R.string.str_base_crown));

                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceRowLayout.setVisibility(View.VISIBLE);
                priceTypeLabel.setText(getResources().getString(R.string.str_base_diamond));
                overseasPriceLabel.setText(getResources().getString(R.string.str_base_diamond));
                wholesaleTwLabel.setText(getResources().getString(R.string.str_base_diamond));
                wholesaleOsLabel.setText(getResources().getString(R.string.str_base_diamond));

                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                priceRowLayout.setVisibility(View.VISIBLE);
                priceTypeLabel.setText(getResources().getString(R.string.str_base_dollar));
                overseasPriceLabel.setText(getResources().getString(R.string.str_base_dollar));
                wholesaleTwLabel.setText(getResources().getString(R.string.str_base_dollar));
                wholesaleOsLabel.setText(getResources().getString(R.string.str_base_dollar));

                break;
            default:
                // Other member types type whole numbers only, and the converted-price row is
                // hidden.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceRowLayout.setVisibility(View.GONE);
                priceTypeLabel.setText(getResources().getString(R.string.str_p_sell_label1_1));
                overseasPriceLabel.setText(getResources().getString(R.string.str_p_sell_label1_1));
                wholesaleTwLabel.setText(getResources().getString(R.string.str_p_sell_label1_1));
                wholesaleOsLabel.setText(getResources().getString(R.string.str_p_sell_label1_1));

                break;
        }

        // Category "04" with sale type 8 is the only case that shows the overseas and wholesale
        // fields.
        if("04".equals(goodsCate)){
            showSubtitle(getResources().getString(R.string.str_sell_cardpackage_title));
            typeLabel.setText(getResources().getString(R.string.str_sell_cardpackage_type1));
            goodsTitleLabel.setVisibility(View.VISIBLE);
            goodsTitleLabel.setText(goodsTitle);
            goodsNameInput.setHint(getResources().getString(R.string.strJsonGoodsName02));
            goodsNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

            if(saleType==8){
                wholesaleLayout.setVisibility(View.VISIBLE);
            }

        }else if("09".equals(goodsCate)){
            showSubtitle(getResources().getString(R.string.str_sell_charge_title));
            typeLabel.setText(getResources().getString(R.string.str_sell_charge_type1));

            goodsTitleLabel.setVisibility(View.GONE);

        }else {
            finish();
        }
    }

    @Override
    public void onApiResult(String info, int code, Object data) {
    }

    //檢查卡號是否重複
    private boolean checkDuplicateCards() {
        // With no cards there is nothing to compare, so the user is asked to add one and the
        // submit stops.
        if (cardItems == null || cardItems.size() == 0) {
            showTimedDialog("請添加卡密", 2000, false);
            return false;
        }

        // Each card is compared with every later one, with j running down from the end to i+1. A
        // match needs both the number and the password to be equal, and the message names both
        // rows 1-based, e.g. indexes 0 and 3 are reported as rows 1 and 4.
        for (int i = 0; i < cardItems.size(); i++) {
            ReleaseSellCardOrPackageItem item1 = cardItems.get(i);
            for (int j = cardItems.size() - 1; j > i; j--) {
                ReleaseSellCardOrPackageItem item2 = cardItems.get(j);
                if (item1.getNcName().equals(item2.getNcName()) && item1.getNcPwd().equals(item2.getNcPwd())) {
                    showTimedDialog("第" + (i + 1) + "行卡密與第" + (j + 1) + "行重複", 2000, false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A number longer than 6 characters keeps its first 3 and last 3 characters around "***", e.g.
     * "ABCD1234" becomes "ABC***234"; 6 characters or fewer come back unchanged.
     */
    private String maskCardName(String cardName) {
        if (cardName.length() > 6) {
            return cardName.substring(0, 3) + "***" + cardName.substring(cardName.length() - 3, cardName.length());
        }
        return cardName;
    }

    /**
     * Same rule as maskCardName, applied to the password: "9876543210" is shown as "987***210".
     */
    private String maskCardPassword(String cardPassword) {
        if (cardPassword.length() > 6) {
            return cardPassword.substring(0, 3) + "***" + cardPassword.substring(cardPassword.length() - 3, cardPassword.length());
        }
        return cardPassword;
    }

    /**
     * An index at or past the end appends, and a smaller one replaces in place; adds pass the
     * current size, so they always append.
     */
    private void setCardItem(int index, ReleaseSellCardOrPackageItem cardItem) {
        if (cardItems == null) {
            cardItems = new ArrayList<>();
        }
        if (index >= cardItems.size()) {
            cardItems.add(cardItem);
        } else {
            cardItems.set(index, cardItem);
        }
        cardCount = cardItems.size();
        // The read-only count field mirrors the list size, which submitSell later parses for
        // category "09" deliver type 2.
        cardCountInput.setText(cardItems.size() > 0 ? "" + cardItems.size() : "0");
    }

    /**
     * Each card becomes "\r\n" plus its number, plus " " and the password when it has one. The
     * leading "\r\n" is cut afterwards, so cards A1/p1 and B2 with no password give "A1 p1\r\nB2".
     */
    private String buildCardText() {
        String result = "";
        if (cardItems != null || cardItems.size() > 0) {
            for (int i = 0; i < cardItems.size(); i++) {
                ReleaseSellCardOrPackageItem item = cardItems.get(i);
                result += "\r\n" + item.getNcName();
                if (item.getNcPwd() != null && !"".equals(item.getNcPwd())) {
                    result += " " + item.getNcPwd();
                }
            }
        }
        // The leading "\r\n" is trimmed whenever present, so "\r\nA", a one-character number with
        // no password, becomes "A".
        if (result != null && !"".equals(result) && result.startsWith("\r\n")) {
            result = result.substring(2, result.length());
        }
        return result;
    }

    private void addListeners() {
        addCardLabel.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        limitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change clears the extra text, so a value typed for one limit kind is not
                // carried to the other.
                limitExtraInput.setText("");

                switch (checkedId) {
                    case R.id.activity_cardpackage_limit_radio1:
                        // No limit: the extra input is hidden and submitSell sends empty limit
                        // text.
                        sellParamY = 1;
                        sellParamZ = 0;
                        limitExtraInput.setVisibility(View.GONE);

                        break;
                    case R.id.activity_cardpackage_limit_radio2:
                        sellParamY = 0;
                        // Both limit kinds show the extra input with their own hint, and that hint
                        // text is also sent when the input is left empty.
                        sellParamZ = 2;
                        limitExtraInput.setVisibility(View.VISIBLE);
                        limitExtraInput.setHint(getResources().getString(R.string.str_p_sell_fullservice_hint1));

                        break;
                    case R.id.activity_cardpackage_limit_radio3:
                        sellParamY = 0;
                        sellParamZ = 3;
                        limitExtraInput.setVisibility(View.VISIBLE);
                        limitExtraInput.setHint(getResources().getString(R.string.str_p_sell_fullservice_hint2));

                        break;
                }
            }
        });

        // Ticking enables the days input, switches the label and hides validityLayout; unticking
        // clears validityDays and restores the default label. While the box is ticked, submitSell
        // also skips the release-limit check.
        unlimitedValidityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setEditTextEnabled(validityDaysInput, isChecked);
                if (isChecked) {
                    validityDaysInput.setHint(getResources().getString(R.string.str_sell_add_goods_validitDayHint));
                    validityLabel.setText(getResources().getString(R.string.str_sell_add_goods_validityDays) + "3" + getResources().getString(R.string.str_sell_add_goods_validityDays2));
                    validityLayout.setVisibility(View.GONE);
                } else {
                    validityDaysInput.setHint("");
                    validityLabel.setText(getResources().getString(R.string.str_sell_add_goods_validityDays) + "365" + getResources().getString(R.string.str_sell_add_goods_validityDays2));
                    validityDays = 0;
                    validityLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decimal cleanup runs for every member type except 1.
                if (userType != 1) {
                    //小数点后只能输入两个数
                    if (s.toString().contains(".")) {
                        // More than two digits after the point are cut, e.g. "12.345" becomes
                        // "12.34"; setText re-enters this watcher with the shorter text.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            priceInput.setText(s);
                            priceInput.setSelection(s.length());
                        }
                    }
                    //第一个数是点
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        priceInput.setText(s);
                        priceInput.setSelection(2);
                    }
                    //第一个数不是点，且第一个数为0且第二个数不为点
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            priceInput.setText(s.subSequence(0, 1));
                            priceInput.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceParamTemp = priceInput.getText().toString().trim();
                if (priceParamTemp != null && !"".equals(priceParamTemp)) {
                    // The input type permits signs, so they are removed here. Returning after
                    // setText lets the re-triggered watcher run the conversion once, on the
                    // cleaned text.
                    if (priceParamTemp.contains("-")) {
                        priceParamTemp = priceParamTemp.replace("-", "");
                        priceInput.setText(priceParamTemp);
                        return;
                    }
                    if (priceParamTemp.contains("+")) {
                        priceParamTemp = priceParamTemp.replace("+", "");
                        priceInput.setText(priceParamTemp);
                        return;
                    }
                }

                // Only the focused field converts. The setText inside updateOtherPrice therefore
                // does not bounce back through the other field's watcher.
                if (priceInput.hasFocus()) {
                    updateOtherPrice();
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
                // The counter shows the current length against the 3000-character limit.
                int count = descInput.getText().toString().length();
                descCounterLabel.setText(count + "/3000");
            }
        });

        otherPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceParamTemp = otherPriceInput.getText().toString().trim();
                // Signs are stripped the same way as in the local-price watcher.
                if (priceParamTemp != null && !"".equals(priceParamTemp)) {
                    if (priceParamTemp.contains("-")) {
                        priceParamTemp = priceParamTemp.replace("-", "");
                        otherPriceInput.setText(priceParamTemp);
                        return;
                    }
                    if (priceParamTemp.contains("+")) {
                        priceParamTemp = priceParamTemp.replace("+", "");
                        otherPriceInput.setText(priceParamTemp);
                        return;
                    }
                }

                // Mirror of the local-price watcher: typing here rewrites the local price through
                // updateLocalPrice.
                if (otherPriceInput.hasFocus()) {
                    updateLocalPrice();
                }
            }
        });

        overseasPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same two-decimal and leading-zero cleanup as the local price; this field
                // triggers no conversion.
                if (userType != 1) {
                    //小数点后只能输入两个数
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            overseasPriceInput.setText(s);
                            overseasPriceInput.setSelection(s.length());
                        }
                    }
                    //第一个数是点
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        overseasPriceInput.setText(s);
                        overseasPriceInput.setSelection(2);
                    }
                    //第一个数不是点，且第一个数为0且第二个数不为点
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            overseasPriceInput.setText(s.subSequence(0, 1));
                            overseasPriceInput.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        wholesaleTwInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same cleanup for the local wholesale price.
                if (userType != 1) {
                    //小数点后只能输入两个数
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            wholesaleTwInput.setText(s);
                            wholesaleTwInput.setSelection(s.length());
                        }
                    }
                    //第一个数是点
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        wholesaleTwInput.setText(s);
                        wholesaleTwInput.setSelection(2);
                    }
                    //第一个数不是点，且第一个数为0且第二个数不为点
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            wholesaleTwInput.setText(s.subSequence(0, 1));
                            wholesaleTwInput.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        wholesaleOsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same cleanup for the overseas wholesale price.
                if (userType != 1) {
                    //小数点后只能输入两个数
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            wholesaleOsInput.setText(s);
                            wholesaleOsInput.setSelection(s.length());
                        }
                    }
                    //第一个数是点
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        wholesaleOsInput.setText(s);
                        wholesaleOsInput.setSelection(2);
                    }
                    //第一个数不是点，且第一个数为0且第二个数不为点
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            wholesaleOsInput.setText(s.subSequence(0, 1));
                            wholesaleOsInput.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a short dialog: release
     * limit, name, prices, cards, description, then validity and limit text. createGoods is sent
     * only when every check passes, and all price bounds are parsed from minPriceText and
     * maxPriceText.
     */
    private void submitSell() {
        updatePriceHint();
        if (!unlimitedValidityCheck.isChecked()) {
            // The release limit applies only while the validity box is unticked. A positive limit
            // blocks once releaseCount reaches it, e.g. 5 of 5; a limit of 0 always blocks; -1
            // from a failed query lets the sale through.
            if (limitCount > 0) {
                if (releaseCount >= limitCount) {
                    showErrorDialog(getResources().getString(R.string.strReleaseSellLimitComplete));
                    return;
                }
            } else if (limitCount == 0) {
                showErrorDialog(getResources().getString(R.string.strReleaseSellLimitComplete));
                return;
            } else {
                //其他代表查询失败不做操作
            }
        }

        goodsNameParam = goodsNameInput.getText().toString().trim();
        if (goodsNameParam == null || "".equals(goodsNameParam)) {
            showTimedDialog(getResources().getString(R.string.strJsonGoodsName01), 2000, false);
            return;
        }
        // With category "04" and sale type 8, all four prices must lie within the bounds, and each
        // wholesale price may not exceed its retail counterpart.
        if(saleType==8 && "04".equals(goodsCate)){
            priceText = priceInput.getText().toString().trim();
            if (priceText == null || "".equals(priceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice02), 2000, false);
                return;
            }
            double price = Double.valueOf(priceText);
            if (price < Double.valueOf(minPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice03) + minPriceText, 2000, false);
                return;
            }
            if (price > Double.valueOf(maxPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice04) + maxPriceText, 2000, false);
                return;
            }
            // Decimal members send two-decimal text, e.g. "12.5" goes out as "12.50"; other
            // members send the text as typed.
            if (userType == 2 || userType == 3 || userType == 4) {
                priceText = decimalFormat.format(price);
            }
            priceParam = priceText;

            otherPriceParam = overseasPriceInput.getText().toString().trim();
            if (otherPriceParam == null || "".equals(otherPriceParam)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice12), 2000, false);
                return;
            }
            double overseasPrice = Double.valueOf(otherPriceParam);
            if (overseasPrice < Double.valueOf(minPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice03) + minPriceText, 2000, false);
                return;
            }
            if (overseasPrice > Double.valueOf(maxPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice04) + maxPriceText, 2000, false);
                return;
            }
            if (userType == 2 || userType == 3 || userType == 4) {
                otherPriceParam = decimalFormat.format(overseasPrice);
            }

            otherPriceText = wholesaleTwInput.getText().toString().trim();
            if (otherPriceText == null || "".equals(otherPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice13), 2000, false);
                return;
            }
            double wholesaleTwPrice = Double.valueOf(otherPriceText);
            // The local wholesale price may not exceed the local price: 90 against 100 passes and
            // 110 fails. Only the lower bound is checked separately.
            if (wholesaleTwPrice > price) {
                showTimedDialog(getResources().getString(R.string.strSellPrice14), 2000, false);
                return;
            }
            if (wholesaleTwPrice < Double.valueOf(minPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice19) + minPriceText, 2000, false);
                return;
            }
            if (userType == 2 || userType == 3 || userType == 4) {
                otherPriceText = decimalFormat.format(wholesaleTwPrice);
            }

            wholesaleOsText = wholesaleOsInput.getText().toString().trim();
            if (wholesaleOsText == null || "".equals(wholesaleOsText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice15), 2000, false);
                return;
            }
            double wholesaleOsPrice = Double.valueOf(wholesaleOsText);
            // The overseas wholesale price may not exceed the overseas price, checked the same
            // way.
            if (wholesaleOsPrice > overseasPrice) {
                showTimedDialog(getResources().getString(R.string.strSellPrice16), 2000, false);
                return;
            }
            if (wholesaleOsPrice < Double.valueOf(minPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice19) + minPriceText, 2000, false);
                return;
            }
            if (userType == 2 || userType == 3 || userType == 4) {
                wholesaleOsText = decimalFormat.format(wholesaleOsPrice);
            }

        }else {
            // Without sale type 8 only the local price is entered, and its final text is reused
            // for the overseas price and both wholesale prices.
            priceText = priceInput.getText().toString().trim();
            if (priceText == null || "".equals(priceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice02), 2000, false);
                return;
            }
            double price = Double.valueOf(priceText);
            if (price < Double.valueOf(minPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice03) + minPriceText, 2000, false);
                return;
            }
            if (price > Double.valueOf(maxPriceText)) {
                showTimedDialog(getResources().getString(R.string.strSellPrice04) + maxPriceText, 2000, false);
                return;
            }
            if (userType == 2 || userType == 3 || userType == 4) {
                priceText = decimalFormat.format(price);
            }
            priceParam = priceText;

            otherPriceText = priceText;
            wholesaleOsText = priceText;
            otherPriceParam = priceText;
        }

        // Category "09" with deliver type 2 sends a typed count and an empty card list. Every
        // other case needs at least one card, no duplicates and a non-empty card text. goodsDetail
        // must already be loaded for this check.
        if("09".equals(goodsCate)){
            if (goodsDetail == null) return;
            if(goodsDetail.getTiDeliverType()==2){
                // no card numbers needed, only the count
                String cardCountInputText = cardCountInput.getText().toString().trim();
                if(cardCountInputText==null||"".equals(cardCountInputText)){
                    showTimedDialog(getResources().getString(R.string.str_sell_charge_cardCount01), 2000, false);
                    return;
                }else{
                    try {
                        cardCount = Integer.parseInt(cardCountInputText);
                    } catch (NumberFormatException e) {
                        cardCount = 0;
                    }
                }
                cardListText = "";
                // A count of zero or less is rejected even when the field parsed.
                if(cardCount<=0){
                    showTimedDialog(getResources().getString(R.string.str_sell_charge_cardCount02), 2000, false);
                    return;
                }
            }else{
                if (cardCount <= 0) {
                    showTimedDialog("請編輯卡號卡密", 2000, false);
                    return;
                } else {
                    if (!checkDuplicateCards())
                        return;
                }

                cardListText = buildCardText();
                if (cardListText == null || "".equals(cardListText)) {
                    showTimedDialog("請編輯卡號卡密", 2000, false);
                    return;
                }
            }
        }else{
            if (cardCount <= 0) {
                showTimedDialog("請編輯卡號卡密", 2000, false);
                return;
            } else {
                if (!checkDuplicateCards())
                    return;
            }

            cardListText = buildCardText();
            if (cardListText == null || "".equals(cardListText)) {
                showTimedDialog("請編輯卡號卡密", 2000, false);
                return;
            }
        }

        descParam = descInput.getText().toString().trim();
        if (descParam == null || "".equals(descParam)) {
            showTimedDialog(getResources().getString(R.string.str_sell_charge_desc), 2000, false);
            return;
        }

        // Days are read only while the box is ticked; an empty input sends 0.
        if (unlimitedValidityCheck.isChecked()) {
            String validityDaysText = validityDaysInput.getText().toString().trim();
            if (validityDaysText == null || "".equals(validityDaysText)) {
                validityDays = 0;
            } else {
                validityDays = Integer.parseInt(validityDaysText);
            }
        } else {
            validityDays = 0;
        }

        // For the two limit kinds, an empty extra input sends that radio's hint text as the limit
        // text.
        if (sellParamY == 0) {
            limitInputText = limitExtraInput.getText().toString().trim();
            if (limitInputText == null || "".equals(limitInputText)) {
                if (sellParamZ == 2) {
                    limitInputText = getResources().getString(R.string.str_p_sell_fullservice_hint1);
                } else if (sellParamZ == 3) {
                    limitInputText = getResources().getString(R.string.str_p_sell_fullservice_hint2);
                }
            }
        } else {
            limitInputText = "";
        }

        // All remaining arguments come from fields set earlier in this method or in
        // fillGoodsDetail.
        sellApi.createGoods(goodsNameParam, descParam, gameId, serverId, cardTypeParam, sellParamL, cardCount, sellParamN, sellParamO, goodsCate, sellMode,
                priceParam, priceText, otherPriceParam, otherPriceText, wholesaleOsText, sellParamW, validityDays, sellParamY, sellParamZ, limitInputText, accountName,
                roleName, profession, rank, gender, isReally, isResetPwd, isBindSafeCard, isHavingAffidavit, cardCatesId, cardPointsId, cardListText, deliverType);
    }

    /**
     * Converts the foreign amount into the local price: the amount is multiplied by the rate,
     * rounded to two places, and lowered by 0.01 if rounding went up, so the result never exceeds
     * the exact product. For example 10 × 1.2347 = 12.347 rounds to 12.35, which is higher, so
     * 12.34 is shown. Member type 1 is skipped, and empty input or a missing rate clears the
     * field.
     */
    protected void updateLocalPrice() {
        if (userType == 1) {
            return;
        }

        String text = otherPriceInput.getText().toString().trim();
        if (text != null && !"".equals(text) && priceRate != null) {
            double localPrice = MathUtils.multiply(Double.valueOf(text), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
            double newLP = MathUtils.round(localPrice, 2);
            double newPrice = newLP > localPrice ? MathUtils.subtract(newLP, 0.01) : newLP;
            priceInput.setText(decimalFormat.format(newPrice));
        } else {
            priceInput.setText("");
        }

    }

    /**
     * Converts the local price into the foreign amount by dividing by the rate and rounding up to
     * a whole number. For example 100 ÷ 4.2 = 23.8…, which becomes 24. Member type 1 is skipped,
     * and empty input or a missing rate clears the field.
     */
    protected void updateOtherPrice() {
        if (userType == 1) {
            return;
        }

        String text = priceInput.getText().toString().trim();
        if (text != null && !"".equals(text) && priceRate != null) {
            double otherPrice = MathUtils.divide(Double.valueOf(text), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
            // The int cast drops the fraction, and adding 1 when it fell short turns it into a
            // ceiling for positive amounts.
            int newOP = (int) otherPrice;
            newOP = newOP < otherPrice ? newOP + 1 : newOP;

            otherPriceInput.setText("" + newOP);
        } else {
            otherPriceInput.setText("");
        }
    }

    /**
     * Rebuilds the adapter from cardItems and switches between the empty hint and the list.
     * cardItems is non-null here, because this runs only after setCardItem or a removal.
     */
    protected void refreshCardList() {
        if (cardAdapter.getCount() > 0) {
            cardAdapter.clear();
        }
        cardAdapter.addAll(cardItems);
        cardAdapter.notifyDataSetChanged();
        if (cardItems.size() == 0) {
            emptyCardHint.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.GONE);
        } else {
            emptyCardHint.setVisibility(View.GONE);
            cardListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One dialog serves both add and edit. For an add, index is the list size and the left button
     * only cancels. For an edit, the fields start with the card's values, the left button deletes
     * the card at index and confirm replaces it. Back and outside touches are disabled, so the
     * dialog closes only through its two buttons.
     */
    protected void showCardDialog(final boolean isAdd, final ReleaseSellCardOrPackageItem cardPackageItem, final int index) {
        if (isFinishing()) return;

        View layout = getLayoutInflater().inflate(R.layout.dialog_card_or_package, null);
        final Dialog dialog = new Dialog(GoodsManagerActivity_ReReleaseSell_Card_Package.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        dialog.getWindow().setWindowAnimations(R.style.animFadeInFadeOut);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景透明
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (isFinishing()) return;  //activity finishing, cannot show dialog
        dialog.show();

        //调整大小 
        DisplayMetrics dm = new DisplayMetrics();
        GoodsManagerActivity_ReReleaseSell_Card_Package.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sizing happens after show(): the width is five-sixths of the screen, e.g. 1080 px gives
        // 900 px, with the height wrapping the content.
        params.width = w - (w / 6);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);

        final EditText pwdEdit = (EditText) layout.findViewById(R.id.dialog_carddelete_mcode_input);
        final EditText nameEdit = (EditText) layout.findViewById(R.id.dialog_carddelete_name_input);
        final TextView errorHint = (TextView) layout.findViewById(R.id.dialog_carddelete_info);
        final TextView deleteBtn = (TextView) layout.findViewById(R.id.dialog_carddelete_cancel);
        TextView confirmBtn = (TextView) layout.findViewById(R.id.dialog_carddelete_confirm);
        errorHint.setVisibility(View.GONE);

        if (isAdd) {
            deleteBtn.setText(getResources().getString(R.string.str_cancel));
            nameEdit.setText("");
            pwdEdit.setText("");
        } else {
            if (cardPackageItem != null) {
                nameEdit.setText(cardPackageItem.getNcName());
                pwdEdit.setText(cardPackageItem.getNcPwd());
            }
            deleteBtn.setText("刪除");
        }

        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (!isAdd) {
                    // Removing by position shifts the later cards up, and refreshCardList rebinds
                    // the rows so their labels renumber.
                    cardItems.remove(index);
                    cardCount = cardItems.size();
                    cardCountInput.setText("" + cardItems.size());
                    refreshCardList();
                }
                if (dialog != null) {
                    if (!isFinishing())
                        dialog.dismiss();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                String nickname = nameEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();

                // A card number is required. The password may be empty, in which case
                // buildCardText sends the number alone.
                if (nickname == null || "".equals(nickname)) {
                    errorHint.setText("請輸入卡號");
                    errorHint.setVisibility(View.VISIBLE);
                    return;
                }

                if (isAdd) {
                    // Both branches go through setCardItem: adds pass the list size so they
                    // append, and edits replace the card at index.
                    setCardItem(index, new ReleaseSellCardOrPackageItem(cardItems != null ? cardItems.size() : 0, nickname, password));
                } else {
                    setCardItem(index, new ReleaseSellCardOrPackageItem(index, nickname, password));
                }
                refreshCardList();

                if (dialog != null) {
                    if (!isFinishing())
                        dialog.dismiss();
                }
            }
        });

    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the keyboard. Returning false leaves the touch to the view's own handling, so buttons
     * and lists still respond.
     */
    public void setUpUI(View view) {
        // 设置界面监听，隐藏软键盘
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(GoodsManagerActivity_ReReleaseSell_Card_Package.this);
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_ReReleaseSell_Card_Package.this, view);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    @Override
    public void showReleaseLimit(String json, boolean isSuccess) {
        // When isSuccess is false the stored counts stay as they were, so limitCount keeps its initial 0.
        if (isSuccess) {
            try {
                JSONObject jsonObjectResult = new JSONObject(json);
                if (jsonObjectResult.getBoolean("status")) {
                    JSONArray jArray = jsonObjectResult.getJSONArray("data");
                    // Only the first data record is read; optInt gives 0 for a missing key.
                    JSONObject jObject = jArray.getJSONObject(0);
                    releaseCount = jObject.optInt("ReleaseNums");
                    limitCount = jObject.optInt("LimitCount");

                } else {
                    // A false status marks both counts -1, which submitSell treats as unknown and
                    // does not block on; an expired session also shows the login dialog.
                    releaseCount = -1;
                    limitCount = -1;
                    if (handleSessionMessage(jsonObjectResult.getString("info")) || handleLoginCode(this.getErrCode(jsonObjectResult))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel cardPackageDetail) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail) {
        // A null detail is ignored, leaving the form unfilled and no release limit requested.
        if (goodsDetail != null) {
            this.goodsDetail = goodsDetail;
            fillGoodsDetail();
        }
    }

    /**
     * Copies the loaded detail into the form, resets the request parameters to fixed defaults, and
     * only then asks for the release limit with the detail's card category and points ids. The
     * limit query therefore always follows a loaded detail.
     */
    private void fillGoodsDetail() {

        if (goodsDetail == null) return;

        AppUtils.setEditTextEnabled(cardCountInput,false);

        deliveryLayout.setVisibility(View.VISIBLE);

        // For category "09", deliver type 2 means a typed count: the delivery section is hidden
        // and the count field is unlocked.
        if("09".equals(goodsCate)){
            if(goodsDetail.getTiDeliverType()==2){
                deliveryLayout.setVisibility(View.GONE);
                AppUtils.setEditTextEnabled(cardCountInput,true);
            }else{
                deliveryLayout.setVisibility(View.VISIBLE);
                AppUtils.setEditTextEnabled(cardCountInput,false);
            }
        }

        goodsNameInput.setText(goodsDetail.getNcGoodsName());

        // Decimal members see two-decimal prices, e.g. 150 as "150.00", and the foreign amount is
        // recomputed here because the watcher converts only while the field has focus. Other
        // members see each price cut to an int.
        switch (userType) {
            case 2:
                priceInput.setText(decimalFormat.format(goodsDetail.getDcPrice()));
                if(saleType==8){
                    overseasPriceInput.setText(decimalFormat.format(goodsDetail.getDcOSPrice()));
                    wholesaleTwInput.setText(decimalFormat.format(goodsDetail.getDcWholeSaleTW()));
                    wholesaleOsInput.setText(decimalFormat.format(goodsDetail.getDcWholeSaleOS()));
                }
                updateOtherPrice();
                break;
            case 3:
                priceInput.setText(decimalFormat.format(goodsDetail.getDcPrice()));
                if(saleType==8){
                    overseasPriceInput.setText(decimalFormat.format(goodsDetail.getDcOSPrice()));
                    wholesaleTwInput.setText(decimalFormat.format(goodsDetail.getDcWholeSaleTW()));
                    wholesaleOsInput.setText(decimalFormat.format(goodsDetail.getDcWholeSaleOS()));
                }
                updateOtherPrice();
                break;
            case 4:
                priceInput.setText(decimalFormat.format(goodsDetail.getDcPrice()));
                if(saleType==8){
                    overseasPriceInput.setText(decimalFormat.format(goodsDetail.getDcOSPrice()));
                    wholesaleTwInput.setText(decimalFormat.format(goodsDetail.getDcWholeSaleTW()));
                    wholesaleOsInput.setText(decimalFormat.format(goodsDetail.getDcWholeSaleOS()));
                }
                updateOtherPrice();
                break;
            default:
                priceInput.setText("" + (int) goodsDetail.getDcPrice());
                if(saleType==8){
                    overseasPriceInput.setText("" + (int) goodsDetail.getDcOSPrice());
                    wholesaleTwInput.setText(""+(int) goodsDetail.getDcWholeSaleTW());
                    wholesaleOsInput.setText(""+(int) goodsDetail.getDcWholeSaleOS());
                }
                break;
        }

        descInput.setText(goodsDetail.getNcGoodsDesc());
        // The counter is set directly, starting at the loaded description's length.
        descCounterLabel.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");

        validityLabel.setText(getResources().getString(R.string.str_sell_add_goods_validityDays) + 365 + getResources().getString(R.string.str_sell_add_goods_validityDays2));

        gameId = goodsDetail.getiGameId();
        serverId = goodsDetail.getiServerId();
        // Fixed defaults that createGoods sends as they are. cardCount and validityDays restart at
        // 0 and sellParamY at 1, the no-limit value.
        cardTypeParam = "0";
        sellParamL = 0;
        cardCount = 0;
        sellParamO = "";
        sellParamN = "";
        sellMode = "S";
        sellParamW = 1;
        validityDays = 0;
        sellParamY = 1;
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

        if (checkNetworkAvailable()) {
            // The limit query uses the ids just copied from the detail, so it cannot run before
            // the detail arrives.
            cardPackageApi.checkReleaseLimit(cardCatesId, cardPointsId, goodsCate);
        }
    }

    /**
     * Stores the maximum and minimum price text from the first data record. updatePriceHint runs
     * in every case, so a failed or empty reply still gets fallback bounds and a hint.
     */
    @Override
    public void showMaxPrice(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(json);

                boolean state = object.getBoolean("status");
                if (state) {
                    JSONArray dataArray = object.getJSONArray("data");
                    if (dataArray.length() > 0) {
                        object = dataArray.getJSONObject(0);

                        maxPriceText = object.getString("maxcurrency");
                        minPriceText = object.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updatePriceHint();
    }

    /**
     * Fills any missing bound with a per-type fallback, then shows both in the price hint as the
     * label followed by "min-max". These bounds are the ones submitSell checks against.
     */
    private void updatePriceHint() {
        String hint = getResources().getString(R.string.strSellPrice11);

        if (minPriceText == null || "".equals(minPriceText)) {
            switch(userType){
                case 2:
                    minPriceText = "6";
                    break;
                case 3:
                    minPriceText = "4";
                    break;
                case 4:
                    minPriceText = "20";
                    break;
                default:
                    minPriceText = "20";
                    break;
            }
        }

        if (maxPriceText == null || "".equals(maxPriceText)) {
            switch(userType){
                case 2:
                    maxPriceText = "50890";
                    break;
                case 3:
                    maxPriceText = "39920";
                    break;
                case 4:
                    maxPriceText = "40000";
                    break;
                default:
                    maxPriceText = "200000";
                    break;
            }
        }

        hint = hint + minPriceText + "-" + maxPriceText;
        priceInput.setHint(hint);

    }

    /**
     * Scans the rate records and keeps the one whose currency type equals userType; if several
     * match, the last one wins. Each match recomputes the field that is not being edited, so both
     * prices agree with the new rate. A failed request shows its message for three seconds.
     */
    @Override
    public void showGoodsFlag(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(json);

                boolean state = object.getBoolean("status");
                if (state) {
                    JSONArray dataArray = object.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject rateObject = dataArray.getJSONObject(i);

                        PriceRate priceRate = new PriceRate(rateObject);
                        // The currency type is parsed to an int so it can be compared with
                        // userType.
                        int type = Integer.parseInt(priceRate.getTiCurrencyType());

                        if (userType == type) {
                            this.priceRate = priceRate;
                            //更新当前价格
                            if (otherPriceInput.hasFocus()) {
                                updateLocalPrice();
                            } else {
                                updateOtherPrice();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(json, 3000, true);
        }
    }

    /**
     * On success, the new goods number from data opens the success screen, and this activity stays
     * open underneath. A false status shows either the login-expired dialog or the server's info
     * text, and unparsable JSON shows a fixed error message.
     */
    @Override
    public void showCreateGoodsResult(String json, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.getBoolean("status")) {
                    String goodsNo = jo.getString("data");

                    Intent intent = new Intent(GoodsManagerActivity_ReReleaseSell_Card_Package.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    startActivity(intent);
                } else {
                    if (handleSessionMessage(jo.getString("info")) || handleLoginCode(this.getErrCode(jo))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(jo.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(json, 3000, false);
        }
    }

    @Override
    public void showShelfStatusResult(int tag, String json, boolean success) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel cardPackageListModel) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel advertisingListModel) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel goodsListModel) {

    }

    @Override
    public void showCancelBidResult(String json, boolean success) {

    }

    @Override
    public void showTryBidResult(String json, boolean success) {

    }

    @Override
    public void showCreateAssignGoodsResult(String json, boolean success) {

    }

    @Override
    public void showPlaceAdBidResult(String json, boolean success) {

    }

    @Override
    public void showCheckReleaseResult(String json, boolean success) {

    }

    @Override
    public void showReduceAdBidResult(String json, boolean success) {

    }

    @Override
    public void showEditGoodsResult(String json, boolean success) {

    }

    @Override
    public void showDeleteGoodsResult(String json, boolean success) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel gameUnitModel) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel advertisingBuyGoodsListModel) {

    }

    /**
     * All three buttons ignore rapid repeat clicks. Adding stops at 20 cards with a notice, and
     * submitting needs a network.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cardpackage_add_goods:
                if (AppUtils.isFastClick()) return;
                int max = 20;
                if (cardItems != null && cardItems.size() >= max) {
                    showTimedDialog("限" + max + "組（若資料龐大，建議使用電腦版）", 2000, false);
                    return;
                }
                // The current size is passed as the index, so the new card is appended.
                showCardDialog(true, null, cardItems != null ? cardItems.size() : 0);
                break;
            case R.id.activity_cardpackage_submitbtn:
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    submitSell();
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
        }
    }

}
