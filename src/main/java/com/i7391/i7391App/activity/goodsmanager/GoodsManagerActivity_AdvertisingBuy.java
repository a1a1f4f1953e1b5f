/*
 * Runs the screen where a user places an advertising bid on one of their goods. The user types or
 * picks a goods number from a list that is reloaded on every resume, enters an amount of at least
 * 3, and confirms it. Confirming locks the amount field, shows the count (and a converted price
 * for non-type-1 users), and sends a preview bid request. Submitting checks the account, amount,
 * invoice details (type-1 users only), remark and agreement, then calls placeAdBid; a successful
 * result opens the shared success screen. The fields goodsNo, editing and the invoice values are
 * shared between the picker callback, the click handler and the server callbacks.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.InvoicePresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.InvoiceView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListItem;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the view for three presenters, so goods-list, ranking, bid, rate and
 * invoice responses all arrive through the callbacks below.
 */
public class GoodsManagerActivity_AdvertisingBuy extends BaseActivity implements GoodsFlagView, InvoiceView, GoodsManagerView, View.OnClickListener{

    /**
     * Static but assigned in onCreate, so the static formatPrice relies on onCreate having run
     * first.
     */
    private static DecimalFormat priceFormat;

    private OptionsPickerView goodsPicker;

    /**
     * True while the amount field can be edited; only confirmAmount sets it to false, and submit
     * refuses to proceed while it is true.
     */
    private boolean editing;
    /**
     * Rate whose currency type matches userType, chosen in showGoodsFlag; while it is null,
     * confirmAmount shows the count but leaves the price text unchanged.
     */
    private PriceRate priceRate;

    /**
     * Backing data for goodsPicker; its entries are replaced on each successful load, and the
     * picker index maps directly to a position in it.
     */
    private ArrayList<AdvertisingBuyGoodsListItem> goodsList = new ArrayList<>();

    /**
     * The two ranks are filled from the ranking response, userType comes from the stored user, and
     * anonymousFlag is 1 or 0 from the anonymous checkbox at submit.
     */
    private int serverRank, gameRank, userType, anonymousFlag;
    /**
     * Refreshed from the edit texts before each validation, so they hold the last values the user
     * entered rather than live field contents.
     */
    private String accountValue, goodsNo, amountValue, remarkValue;

    /**
     * Invoice values start as empty strings so the form filling and the submit request never see
     * null before the last invoice is loaded.
     */
    private String addressValue = "", nameValue = "", typeCode = "", receiptValue = "", mobileBarcode = "";

    /**
     * Created in onCreate with this activity as the callback target for every response.
     */
    private GoodsPresenter buyPresenter;
    private RateChargePresenter rankingPresenter;
    private InvoicePresenter invoicePresenter;

    private EditText accountEdit, goodsNoEdit, amountEdit, remarkEdit;
    private Button confirmButton;
    private TextView priceText, typeText, actionText, countText, serverRankText, gameRankText, agreementText;
    private CheckBox anonymousCheck, agreeCheck;
    private LinearLayout amountLayout, typeLayout, rootLayout;
    private ImageView goodsPickerButton;

    //发票栏
    private LinearLayout ticketLayout, detailLayout,  selectLayout, typeNormalLayout,  typeFourLayout,  fourDetailLayout,
            typeThreeLayout,  threeDetailLayout;
    private TextView ticketTitle, ticketCancelText,  detailText;//发票布局内容
    private EditText codeEdit, codeConfirmEdit, receiptEdit, nameEdit,  addressEdit;
    private RadioButton normalRadioA, normalRadioB, fourRadioA, fourRadioB, threeRadioA, threeRadioB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any layout is inflated, so no view field is set on this path.
        if(redirectToSplash(savedInstanceState)) {
            return;
        }
        // The layout is inflated into rootView supplied by BaseActivity, so findViewById below
        // resolves into that container.
        LayoutInflater.from(this).inflate(R.layout.ad_buy_view, this.rootView);
        applyDefaultStatusBarColor();
        super.showSubtitle(getResources().getString(R.string.goods_manager_ad_buy_title));
        super.showNoticeImage(R.drawable.notice_icon_3);
        // The goods number from the Intent may be null or empty; initViews prefills the field only
        // when it has a value.
        final UserInfor user = ShopApplication.loadUserInfor();
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // Finishing here happens before the presenters and views are created, so nothing else in
        // onCreate runs.
        if(user == null) {
            finish();
            return;
        }
        userType = user.getTiUserType();
        // Two fixed decimals, for example 1.5 is shown as "1.50".
        priceFormat = new DecimalFormat("0.00");
        buyPresenter = new GoodsPresenter(this, this);
        rankingPresenter = new RateChargePresenter(this, this);
        invoicePresenter = new InvoicePresenter(this, this);
        findViews();
        // Only type-1 users have an invoice section; it is filled from their last invoice, while
        // every other type has the section hidden. Without a network nothing is changed here.
        if(super.checkNetworkAvailable()) {
            if(userType == 1) {
                invoicePresenter.loadInvoiceInfo();
            } else {
                ticketLayout.setVisibility(View.GONE);
            }
        }
        // Listeners are attached last because every view they reference must already be found by
        // initViews.
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.sendScreenView("bidding application", "", "");
        if(super.checkNetworkAvailable()) {
            // The rate is only needed for the converted price that non-type-1 users see, so type-1
            // users skip this request.
            if(userType != 1) {
                rankingPresenter.loadRate();
            }
            // Reloaded on every resume, and showAdBuyGoods rebuilds the picker each time, so the
            // list stays current after returning from other screens.
            buyPresenter.loadBiddableGoodsList();
        }
    }

    private void findViews() {
        accountEdit = (EditText) findViewById(R.id.ad_buy_account_edit);
        goodsNoEdit = (EditText) findViewById(R.id.ad_buy_goods_no_edit);
        // A goods number passed in by the caller is prefilled so the user does not need to pick
        // it.
        if(goodsNo != null && !"".equals(goodsNo)) {
            goodsNoEdit.setText(goodsNo);
        }
        goodsPickerButton = (ImageView) findViewById(R.id.ad_buy_goods_no_button);
        amountEdit = (EditText) findViewById(R.id.ad_buy_amount_edit);
        amountLayout = (LinearLayout) findViewById(R.id.ad_buy_amount_layout);
        priceText = (TextView) findViewById(R.id.ad_buy_count_price_view);
        typeText = (TextView) findViewById(R.id.ad_buy_type_view);
        typeLayout = (LinearLayout) findViewById(R.id.ad_buy_type_layout);
        actionText = (TextView) findViewById(R.id.ad_buy_change_button);
        countText = (TextView) findViewById(R.id.ad_buy_count_view);
        serverRankText = (TextView) findViewById(R.id.ad_buy_server_rank_view);
        gameRankText = (TextView) findViewById(R.id.ad_buy_game_rank_view);
        remarkEdit = (EditText) findViewById(R.id.ad_buy_remark_edit);
        anonymousCheck = (CheckBox) findViewById(R.id.ad_buy_anonymous_check);
        agreeCheck = (CheckBox) findViewById(R.id.ad_buy_agreement_check);
        confirmButton = (Button) findViewById(R.id.ad_buy_submit_button);
        agreementText = (TextView) findViewById(R.id.ad_buy_agreement);
        rootLayout = (LinearLayout) findViewById(R.id.ad_buy_main);
        // Every non-EditText view under the root hides the keyboard when touched.
        setUpUI(rootLayout);
        // The screen starts with the amount editable and the action button labelled as change,
        // matching the unlocked branch of the click handler.
        editing = true;
        AppUtils.setEditTextEnabled(amountEdit, true);
        amountLayout.setBackgroundResource(R.drawable.blue_strong_rectangle);
        actionText.setText(getResources().getString(R.string.change));
        // Type 1 hides the type row, types 2 to 4 show their own title, and any other value hides
        // the row without changing its text.
        switch (userType) {
            case 1:
                typeLayout.setVisibility(View.GONE);
                typeText.setText("");
                break;
            case 2:
                typeText.setText(getResources().getString(R.string.title_for_net_cafe));
                typeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                typeText.setText(getResources().getString(R.string.title_for_game_company));
                typeLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                typeText.setText(getResources().getString(R.string.title_for_contract_store));
                typeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                typeLayout.setVisibility(View.GONE);
                break;
        }
        // Invoice views must be found here because onCreate may hide ticketLayout right after
        // initViews returns.
        initInvoiceViews();
    }

    private void initInvoiceViews() {
        ticketLayout = (LinearLayout) findViewById(R.id.ad_buy_ticket_layout);
        ticketTitle = (TextView) findViewById(R.id.ad_buy_ticket_title);
        ticketCancelText = (TextView) findViewById(R.id.ad_buy_ticket_cancel);
        detailLayout = (LinearLayout) findViewById(R.id.ad_buy_ticket_detail_layout);
        detailText = (TextView) findViewById(R.id.ad_buy_ticket_detail);
        selectLayout = (LinearLayout) findViewById(R.id.ad_buy_ticket_select_layout);
        typeNormalLayout = (LinearLayout) findViewById(R.id.ad_buy_type_normal_layout);
        normalRadioA = (RadioButton) findViewById(R.id.ad_buy_type_normal_radio);
        normalRadioB = (RadioButton) findViewById(R.id.ad_buy_type_normal_radio2);
        typeFourLayout = (LinearLayout) findViewById(R.id.ad_buy_type_four_layout);
        fourRadioA = (RadioButton) findViewById(R.id.ad_buy_type_four_radio);
        fourRadioB = (RadioButton) findViewById(R.id.ad_buy_type_four_radio2);
        fourDetailLayout = (LinearLayout) findViewById(R.id.ad_buy_ticket_four_layout);
        codeEdit = (EditText) findViewById(R.id.ad_buy_ticket_code);
        codeConfirmEdit = (EditText) findViewById(R.id.ad_buy_ticket_code_confirm);
        typeThreeLayout = (LinearLayout) findViewById(R.id.ad_buy_type_three_layout);
        threeRadioA = (RadioButton) findViewById(R.id.ad_buy_type_three_radio);
        threeRadioB = (RadioButton) findViewById(R.id.ad_buy_type_three_radio2);
        threeDetailLayout = (LinearLayout) findViewById(R.id.ad_buy_ticket_three_layout);
        receiptEdit = (EditText) findViewById(R.id.ad_buy_ticket_receipt_code);
        nameEdit = (EditText) findViewById(R.id.ad_buy_ticket_receipt_name);
        addressEdit = (EditText) findViewById(R.id.ad_buy_ticket_receipt_address);
    }

    private void setListeners() {
        // noticeFrame comes from BaseActivity; its clicks reach onClick but match no case there,
        // so they do nothing on this screen.
        noticeFrame.setOnClickListener(this);
        ticketCancelText.setOnClickListener(this);
        goodsPickerButton.setOnClickListener(this);
        typeNormalLayout.setOnClickListener(this);
        typeFourLayout.setOnClickListener(this);
        typeThreeLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        actionText.setOnClickListener(this);
        // Checking the box only shows an information dialog; it does not block the check, and the
        // flag is read again at submit.
        anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    showErrorDialog(getResources().getString(R.string.goods_manager_ad_buy_agate_file));
                }
            }
        });
    }

    /**
     * Walks the whole view tree recursively, so views added after this call do not get the
     * keyboard-hiding listener.
     */
    public void setUpUI(final View view) {
        // EditTexts are skipped so that tapping them still gives them focus and input.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInput(GoodsManagerActivity_AdvertisingBuy.this);
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_AdvertisingBuy.this, rootLayout);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their own clicks.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel record) {
        // Only a successful, non-empty list updates the picker; otherwise the old list and picker
        // stay, and a session-expiry message triggers the login dialog.
        if(record.isSuccess() && record.getData().size() > 0) {
            // Cleared before adding so that repeated resumes do not pile up duplicate entries.
            if(goodsList != null && goodsList.size() > 0) {
                goodsList.clear();
            }
            goodsList.addAll(record.getData());
            // A new picker is built for every load, replacing the previous goodsPicker.
            showGoodsPicker();
        } else {
            if(super.handleSessionMessage(record.getErrorStr())) {
                showLoginExpiredDialog(false);
            }
        }
    }

    /**
     * Builds the goods picker over goodsList; its selection callback updates goodsNo and, when the
     * amount is already confirmed, repeats the preview bid request for the newly chosen goods.
     */
    private void showGoodsPicker() {
        OptionsPickerView.OptionsPickerBuilder pvOptions = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the selected row, which is a direct index into goodsList.
                AdvertisingBuyGoodsListItem item = goodsList.get(options1);
                // When no goods number is set yet, the pick is always taken. Example: the amount
                // "5" is confirmed and the user picks goods B, so tryBid(B, "5") is sent; with "2"
                // no request goes out because of the minimum of 3.
                if(goodsNo == null || "".equals(goodsNo)) {
                    goodsNo = item.getVcGoodsNo();
                    goodsNoEdit.setText(goodsNo);
                    if(!editing) {
                        amountValue = amountEdit.getText().toString().trim();
                        if(amountValue != null && !"".equals(amountValue)) {
                            int intAmount = Integer.parseInt(amountValue);
                            if(intAmount >= 3) {
                                if(checkNetworkAvailable()) {
                                    buyPresenter.tryBid(goodsNo, amountValue);
                                }
                            }
                        }
                    }
                } else {
                    // Picking the goods already shown changes nothing and sends no request.
                    if(!goodsNo.equals(item.getVcGoodsNo())) {
                        goodsNo = item.getVcGoodsNo();
                        goodsNoEdit.setText(goodsNo);
                        if(!editing) {
                            amountValue = amountEdit.getText().toString().trim();
                            if(amountValue != null && !"".equals(amountValue)) {
                                int intAmount = Integer.parseInt(amountValue);
                                if(intAmount >= 3) {
                                    if(checkNetworkAvailable()) {
                                        buyPresenter.tryBid(goodsNo, amountValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // The custom layout supplies its own confirm button, so selection is delivered only when
        // the user taps it.
        pvOptions.setLayoutRes(R.layout.picker_view_custom_option, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView submit = (TextView) v.findViewById(R.id.ad_buy_submit_button);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current selection to onOptionsSelect above, and
                        // dismiss closes the picker afterwards.
                        goodsPicker.returnData();
                        goodsPicker.dismiss();
                    }
                });
            }
        });
        pvOptions.setContentTextSize(15, true);
        pvOptions.setDividerColor(0xFF444444);
        // The default is the first row; the click handler moves the selection to the typed goods
        // number before showing the picker.
        pvOptions.setSelectOptions(0);
        pvOptions.setBgColor(0xFFFFFFFF);
        pvOptions.setLineSpacingMultiplier(1.6f);
        pvOptions.isDialog(false);
        pvOptions.setOutSideColor(0x66000000);
        // goodsPicker stays null until the first successful list load, which the goods button
        // checks before opening it.
        goodsPicker = pvOptions.build();
        goodsPicker.setPicker(goodsList);
    }

    /**
     * Empty: of the goods-manager callbacks this screen acts only on the goods list, ranking and
     * bid results.
     */
    @Override
    public void showCancelBidResult(String record, boolean success) {

    }

    @Override
    public void showTryBidResult(String record, boolean success) {
        // Only the first element of data is read; an empty array returns early and keeps the ranks
        // already shown.
        if(success) {
            try {
                JSONObject result = new JSONObject(record);
                if(result.getBoolean("status")) {
                    JSONArray array = result.getJSONArray("data");
                    if(array.length() <= 0) return;
                    JSONObject dataJson = array.getJSONObject(0);
                    // optInt gives 0 when a key is missing, so a missing rank appears as "0".
                    serverRank = dataJson.optInt("ServerRanking");
                    gameRank = dataJson.optInt("GameRanking");
                    serverRankText.setText("" + serverRank);
                    gameRankText.setText("" + gameRank);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void showCreateAssignGoodsResult(String record, boolean success) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel record) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel record) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail record) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel record) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel record) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel record) {

    }

    @Override
    public void showCheckReleaseResult(String record, boolean success) {

    }

    @Override
    public void showPlaceAdBidResult(String record, boolean success) {
        // Each outcome sends one analytics event: success, server refusal, unparsable reply and
        // request failure are all recorded.
        if(success) {
            try {
                JSONObject result = new JSONObject(record);
                if(result.getBoolean("status")) {
                    super.sendEvent("bidding application", "confirm success", "");
                    // The success screen receives the goods number and type 2; this activity is
                    // not finished and stays underneath.
                    Intent intent = new Intent(GoodsManagerActivity_AdvertisingBuy.this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    intent.putExtra("KEY_TYPE", 2);
                    startActivity(intent);
                } else {
                    super.sendEvent("bidding application", "confirm fail", "");
                    String errorMsg = result.getString("info");
                    // A session message or a login error code shows the login-expired dialog
                    // instead of the server's text.
                    if(super.handleSessionMessage(errorMsg) || super.handleLoginCode(super.getErrCode(result))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(result.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException ex) {
                // An unparsable reply is only recorded and logged; no dialog is shown to the user.
                super.sendEvent("bidding application", "confirm fail", "");
                ex.printStackTrace();
            }
        } else {
            super.sendEvent("bidding application", "confirm fail", "");
            // On request failure the record string itself is shown as the message.
            showTimedDialog(record, 3000, false);
        }
    }

    @Override
    public void showShelfStatusResult(int requestId, String record, boolean success) {

    }

    @Override
    public void showCreateGoodsResult(String record, boolean success) {

    }

    @Override
    public void showEditGoodsResult(String record, boolean success) {

    }

    @Override
    public void showGoodsFlag(String record, boolean success) {
        // Scans every rate in data and keeps the one whose currency type equals userType; if
        // several match, the last one wins, and if none match priceRate keeps its previous value.
        if(success) {
            try {
                JSONObject result = new JSONObject(record);
                if(result.getBoolean("status")) {
                    JSONArray rateArray = result.getJSONArray("data");
                    for(int i = 0;i < rateArray.length();i++) {
                        PriceRate rate = new PriceRate(rateArray.getJSONObject(i));
                        int currencyId = Integer.parseInt(rate.getTiCurrencyType());
                        if(userType == currencyId) {
                            this.priceRate= rate;
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            showTimedDialog(record, 3000, true);
        }
    }

    @Override
    public void showDeleteGoodsResult(String record, boolean success) {

    }

    @Override
    public void showReduceAdBidResult(String record, boolean success) {

    }

    /**
     * Restores the invoice section from the last invoice: type 1 plain, 4 barcode, 3 receipt
     * number with name and address; any other type is treated as type 1. The section is shown
     * collapsed with a summary line and a cancel link.
     */
    protected void fillInvoiceForm(int type) {
        codeEdit.setText(mobileBarcode);
        codeConfirmEdit.setText(mobileBarcode);
        // The receipt fields are cleared only when both name and address are empty. Example: name
        // "" with address "X" still fills all three fields from the cached values.
        if(nameValue == null || "".equals(nameValue)) {
            if(addressValue == null || "".equals(addressValue)) {
                receiptEdit.setText("");
                nameEdit.setText("");
                addressEdit.setText("");
            } else {
                receiptEdit.setText(receiptValue);
                nameEdit.setText(nameValue);
                addressEdit.setText(addressValue);
            }
        } else {
            receiptEdit.setText(receiptValue);
            nameEdit.setText(nameValue);
            addressEdit.setText(addressValue);
        }
        // Hiding selectLayout and showing ticketCancelText shows the chosen invoice as a summary;
        // the cancel link reopens the choices.
        ticketLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        ticketCancelText.setVisibility(View.VISIBLE);
        switch (type) {
            case 1:
                ticketTitle.setText(getResources().getString(R.string.goods_manager_due_status_5_invoice) + getResources().getString(R.string.goods_manager_due_status_5_invoice_type_normal));
                detailLayout.setVisibility(View.GONE);
                detailText.setText("");
                fourDetailLayout.setVisibility(View.GONE);
                threeDetailLayout.setVisibility(View.GONE);
                // Each type has two radio buttons that are always set together, and exactly one
                // pair is checked.
                normalRadioA.setChecked(true);
                normalRadioB.setChecked(true);
                fourRadioA.setChecked(false);
                fourRadioB.setChecked(false);
                threeRadioA.setChecked(false);
                threeRadioB.setChecked(false);
                // typeCode decides which fields submit validates and sends, so it must match the
                // checked pair.
                typeCode = "1";
                break;
            case 4:
                ticketTitle.setText(getResources().getString(R.string.goods_manager_due_status_5_invoice) + getResources().getString(R.string.goods_manager_due_status_5_invoice_type_four));
                detailLayout.setVisibility(View.VISIBLE);
                detailText.setText(mobileBarcode);
                fourDetailLayout.setVisibility(View.VISIBLE);
                threeDetailLayout.setVisibility(View.GONE);
                normalRadioA.setChecked(false);
                normalRadioB.setChecked(false);
                fourRadioA.setChecked(true);
                fourRadioB.setChecked(true);
                threeRadioA.setChecked(false);
                threeRadioB.setChecked(false);
                typeCode = "4";
                break;
            case 3:
                ticketTitle.setText(getResources().getString(R.string.goods_manager_due_status_5_invoice) + getResources().getString(R.string.goods_manager_due_status_5_invoice_type_three));
                detailLayout.setVisibility(View.VISIBLE);
                detailText.setText(receiptValue + " " + nameValue + " " + addressValue);
                fourDetailLayout.setVisibility(View.GONE);
                threeDetailLayout.setVisibility(View.VISIBLE);
                normalRadioA.setChecked(false);
                normalRadioB.setChecked(false);
                fourRadioA.setChecked(false);
                fourRadioB.setChecked(false);
                threeRadioA.setChecked(true);
                threeRadioB.setChecked(true);
                typeCode = "3";
                break;
            default:
                ticketTitle.setText(getResources().getString(R.string.goods_manager_due_status_5_invoice) + getResources().getString(R.string.goods_manager_due_status_5_invoice_type_normal));
                detailLayout.setVisibility(View.GONE);
                detailText.setText("");
                fourDetailLayout.setVisibility(View.GONE);
                threeDetailLayout.setVisibility(View.GONE);
                normalRadioA.setChecked(true);
                normalRadioB.setChecked(true);
                fourRadioA.setChecked(false);
                fourRadioB.setChecked(false);
                threeRadioA.setChecked(false);
                threeRadioB.setChecked(false);
                typeCode = "1";
                break;
        }
    }

    /**
     * Shows the invoice choice open with plain type selected. The cached name, address, receipt
     * and barcode fields are left as they are, and submit reads or clears them according to
     * typeCode.
     */
    protected void resetInvoiceForm() {
        ticketLayout.setVisibility(View.VISIBLE);
        codeEdit.setText("");
        codeConfirmEdit.setText("");
        receiptEdit.setText("");
        nameEdit.setText("");
        addressEdit.setText("");
        ticketTitle.setText(getResources().getString(R.string.goods_manager_due_status_5_invoice_view_title_choose));
        ticketCancelText.setVisibility(View.GONE);
        selectLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        detailText.setText("");
        fourDetailLayout.setVisibility(View.GONE);
        threeDetailLayout.setVisibility(View.GONE);
        normalRadioA.setChecked(true);
        normalRadioB.setChecked(true);
        fourRadioA.setChecked(false);
        fourRadioB.setChecked(false);
        threeRadioA.setChecked(false);
        threeRadioB.setChecked(false);
        typeCode = "1";
    }

    @Override
    public void onApiResult(String jsonStr, int requestType, Object triggerData) {

    }

    @Override
    public void onLastInvoiceLoaded(String result, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject record = new JSONObject(result);
                if (record.getBoolean("status")) {
                    JSONObject data = record.getJSONObject("data");
                    // The presence of iUserID marks that a previous invoice exists; without it the
                    // form starts empty.
                    if (data.has("iUserID")) {
                        // An invoice belonging to a different user than the stored one ends the
                        // screen with the login-expired dialog.
                        if (ShopApplication.loadUserInfor().getiUserID() != data.optInt("iUserID")) {
                            showLoginExpiredDialog(false);
                            finish();
                            return;
                        }
                        nameValue = data.getString("ncRealName");
                        addressValue = data.getString("ncAddress");
                        // The receipt number is read as an int, so a missing value becomes "0".
                        receiptValue = data.optInt("iCropNo") + "";
                        int postId = data.optInt("tiPostTypeId");
                        mobileBarcode = data.getString("vcMobileBarCode");
                        // tiPostTypeId chooses the invoice type; a missing value gives 0, which
                        // fillInvoiceForm treats as plain.
                        fillInvoiceForm(postId);
                    } else {
                        resetInvoiceForm();
                    }
                } else {
                    resetInvoiceForm();
                    AppLog.logError("獲取上次發票信息失敗");
                }
            } catch (JSONException ex) {
                resetInvoiceForm();
                ex.printStackTrace();
            }
        } else {
            resetInvoiceForm();
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except the default first checks isFastClick and ignores rapid repeated taps.
        switch (v.getId()) {
            case R.id.notice_frame:
                if(AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.ad_buy_change_button:
                if(AppUtils.isFastClick()) return;
                // In editing mode the button confirms; confirmAmount leaves editing true when
                // validation fails, so the field stays open. Otherwise it unlocks the field again.
                if(editing) {
                    confirmAmount();
                } else {
                    // editing is false in this branch, so this enables the field.
                    AppUtils.setEditTextEnabled(amountEdit, !editing);
                    amountLayout.setBackgroundResource(R.drawable.blue_strong_rectangle);
                    actionText.setText(getResources().getString(R.string.change));
                    editing = true;
                }
                break;
            case R.id.ad_buy_goods_no_button:
                if(AppUtils.isFastClick()) return;
                // Covers both a list that has not loaded yet and one that loaded empty.
                if(goodsPicker == null || goodsList.size() <= 0) {
                    showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_no_pickable_goods), 2000, false);
                    return;
                }
                // Read from the field so that a number typed by hand is the one preselected in the
                // picker.
                goodsNo = goodsNoEdit.getText().toString().trim();
                if(goodsNo == null || "".equals(goodsNo)) {
                    goodsPicker.setSelectOptions(0);
                    goodsPicker.show();
                    return;
                }
                // If the typed number is not in the list, the picker opens on the first row.
                int index = 0;
                for(int i = 0;i < goodsList.size();i++) {
                    AdvertisingBuyGoodsListItem item = goodsList.get(i);
                    if(goodsNo.equals(item.getVcGoodsNo())) {
                        index = i;
                        break;
                    }
                }
                goodsPicker.setSelectOptions(index);
                goodsPicker.show();
                break;
            case R.id.ad_buy_submit_button:
                if(AppUtils.isFastClick()) return;
                super.sendEvent("bidding application", "confirm button", "");
                // Checks run in a fixed order and stop at the first failure: goods number,
                // account, confirmed amount, invoice, remark, agreement.
                goodsNo = goodsNoEdit.getText().toString().trim();
                if(goodsNo == null || "".equals(goodsNo)) {
                    showTimedDialog(getResources().getString(R.string.ad_buy_error_goodsno_null), 2000, false);
                    return;
                }
                accountValue = accountEdit.getText().toString().trim();
                if(accountValue == null || "".equals(accountValue)) {
                    showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_error_account_null), 2000, false);
                    return;
                }
                // The amount must be confirmed first, which also means a preview request has
                // already been sent for it.
                if(editing) {
                    showTimedDialog(getResources().getString(R.string.order_money_title_alert), 2000, false);
                    return;
                } else {
                    amountValue = amountEdit.getText().toString().trim();
                    if(amountValue == null || "".equals(amountValue)) {
                        showTimedDialog(getResources().getString(R.string.ad_buy_error_amount_null), 2000, false);
                        return;
                    } else {
                        int intAmount = Integer.valueOf(amountValue);
                        // The same minimum of 3 as confirmAmount; failing it also clears the count
                        // and rank texts.
                        if(intAmount < 3) {
                            countText.setText("");
                            serverRankText.setText("");
                            gameRankText.setText("");
                            showTimedDialog(getResources().getString(R.string.ad_buy_lower_limit_error), 2000, false);
                            return;
                        }
                    }
                }
                // Only type-1 users send invoice data; for all others every invoice value is sent
                // as an empty string.
                if(userType == 1) {
                    // Type 4 needs a barcode that matches its confirmation field; the receipt,
                    // name and address are then cleared so they are not sent with it.
                    if("4".equals(typeCode)) {
                        mobileBarcode = codeEdit.getText().toString().trim();
                        if(mobileBarcode == null || "".equals(mobileBarcode)) {
                            showTimedDialog(getResources().getString(R.string.goods_manager_invoice_dialog_warning_5_code), 2000, false);
                            return;
                        }
                        String confirmCode = codeConfirmEdit.getText().toString().trim();
                        if(confirmCode == null || "".equals(confirmCode)) {
                            showTimedDialog(getResources().getString(R.string.goods_manager_invoice_dialog_warning_code_wrong), 2000, false);
                            return;
                        }
                        if(!mobileBarcode.equals(confirmCode)) {
                            showTimedDialog(getResources().getString(R.string.goods_manager_invoice_dialog_warning_code_wrong), 2000, false);
                            return;
                        }
                        receiptValue = addressValue = nameValue = "";
                    } else if("3".equals(typeCode)) {
                        receiptValue = receiptEdit.getText().toString().trim();
                        nameValue = nameEdit.getText().toString().trim();
                        addressValue = addressEdit.getText().toString().trim();
                        mobileBarcode = "";
                        if(receiptValue == null || "".equals(receiptValue)) {
                            showTimedDialog(getResources().getString(R.string.goods_manager_invoice_dialog_warning_3_code), 2000, false);
                            return;
                        }
                        if(receiptValue.length() != 8 || Integer.parseInt(receiptValue) > 99999999 || Integer.parseInt(receiptValue) < 10000000) {
                            showTimedDialog(getResources().getString(R.string.goods_manager_invoice_dialog_warning_code_wrong_3), 2000, false);
                            return;
                        }
                        if(nameValue == null || "".equals(nameValue)) {
                            showTimedDialog(getResources().getString(R.string.goods_manager_invoice_dialog_warning_3_name), 2000, false);
                            return;
                        }
                        if(addressValue == null || "".equals(addressValue)) {
                            showTimedDialog(getResources().getString(R.string.order_buyer_address_dialog_null), 2000, false);
                            return;
                        }
                    } else if("1".equals(typeCode)) {
                        // Plain type sends no invoice details, so every value is cleared.
                        mobileBarcode = receiptValue = addressValue = nameValue = "";
                    }
                    "3".equals(typeCode);
                } else {
                    mobileBarcode = receiptValue = addressValue = nameValue = "";
                }
                remarkValue = remarkEdit.getText().toString().trim();
                if(remarkValue == null || "".equals(remarkValue)) {
                    showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_error_remark_null), 2000, false);
                    return;
                } else {
                    // The empty case is already handled above, so in effect this enforces a
                    // maximum of 16 characters.
                    if(remarkValue.length() < 1 || remarkValue.length() > 16) {
                        showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_remark_length_error), 2000, false);
                        return;
                    }
                }

                if(!agreeCheck.isChecked()) {
                    showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_no_agree_tips), 2000, false);
                    return;
                }
                // Sent as 1 or 0 with the bid.
                anonymousFlag = anonymousCheck.isChecked() ? 1 : 0;
                if(checkNetworkAvailable()) {
                    // The outcome arrives in showPlaceAdBidResult.
                    buyPresenter.placeAdBid(accountValue, goodsNo, amountValue, anonymousFlag, remarkValue, typeCode, nameValue, addressValue, receiptValue, mobileBarcode);
                }
                break;
            // Reopens the type choice without changing typeCode or any field, so the previous type
            // stays selected.
            case R.id.ad_buy_ticket_cancel:
                if(AppUtils.isFastClick()) return;
                ticketCancelText.setVisibility(View.GONE);
                ticketTitle.setText(getResources().getString(R.string.goods_manager_due_status_5_invoice_view_title_choose));
                detailLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ad_buy_type_normal_layout:
                if(AppUtils.isFastClick()) return;
                // The three type rows act as one radio group; tapping the already selected type
                // does nothing.
                if(!"1".equals(typeCode)) {
                    normalRadioA.setChecked(true);
                    normalRadioB.setChecked(true);
                    fourRadioA.setChecked(false);
                    fourRadioB.setChecked(false);
                    fourDetailLayout.setVisibility(View.GONE);
                    threeRadioA.setChecked(false);
                    threeRadioB.setChecked(false);
                    threeDetailLayout.setVisibility(View.GONE);
                    typeCode = "1";
                }
                break;
            case R.id.ad_buy_type_four_layout:
                if(AppUtils.isFastClick()) return;
                // Shows the barcode fields and hides the receipt fields.
                if(!"4".equals(typeCode)) {
                    fourRadioA.setChecked(true);
                    fourRadioB.setChecked(true);
                    fourDetailLayout.setVisibility(View.VISIBLE);
                    normalRadioA.setChecked(false);
                    normalRadioB.setChecked(false);
                    threeRadioA.setChecked(false);
                    threeRadioB.setChecked(false);
                    threeDetailLayout.setVisibility(View.GONE);
                    typeCode = "4";
                }
                break;
            case R.id.ad_buy_type_three_layout:
                if(AppUtils.isFastClick()) return;
                // Shows the receipt, name and address fields and hides the barcode fields.
                if(!"3".equals(typeCode)) {
                    threeRadioA.setChecked(true);
                    threeRadioB.setChecked(true);
                    threeDetailLayout.setVisibility(View.VISIBLE);
                    normalRadioA.setChecked(false);
                    normalRadioB.setChecked(false);
                    fourRadioA.setChecked(false);
                    fourRadioB.setChecked(false);
                    fourDetailLayout.setVisibility(View.GONE);
                    typeCode = "3";
                }
                break;
            case R.id.ad_buy_agreement:
                if(AppUtils.isFastClick()) return;
                // Opens the agreement screen; the agreement checkbox is not changed by this.
                Intent agreementIntent = new Intent(GoodsManagerActivity_AdvertisingBuy.this, GoodsManagerActivity_AdvertisingAgreement.class);
                startActivity(agreementIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the goods number and amount, shows the count (and the converted price for
     * non-type-1 users), locks the amount field, and sends the preview bid request. On any
     * validation failure it returns with editing still true.
     */
    protected void confirmAmount() {
        goodsNo = goodsNoEdit.getText().toString().trim();
        if(goodsNo == null || "".equals(goodsNo)) {
            showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_error_goodsno_null), 2000, false);
            return;
        }
        amountValue = amountEdit.getText().toString().trim();
        if(amountValue == null || "".equals(amountValue)) {
            showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_error_amount_null), 2000, false);
            return;
        } else {
            // The minimum bid amount is 3; a lower value clears the count and both rank texts.
            int intAmount;
            try {
                intAmount = Integer.valueOf(amountValue);
            } catch (NumberFormatException e) {
                showTimedDialog(getResources().getString(R.string.goodsmanager_groceries_sales_toollong_price), 2000, false);
                return;
            }
            if(intAmount < 3) {
                countText.setText("");
                serverRankText.setText("");
                gameRankText.setText("");
                showTimedDialog(getResources().getString(R.string.goods_manager_ad_buy_lower_limit_error), 2000, false);
                return;
            }
            // Type-1 users see only the count; other users also get a price once priceRate has
            // loaded.
            if(userType == 1) {
                countText.setText(amountValue);
            } else {
                if(amountValue != null && !"".equals(amountValue)) {
                    if(priceRate != null) {
                        // Example: amount 3 with pay rate "0.333" gives a product of 0.999;
                        // formatPrice returns that value rounded to two decimals, raised by one
                        // cent if rounding made it smaller.
                        String price = formatPrice(intAmount, priceRate.getDcCurrencyPayRate());
                        countText.setText(amountValue);
                        priceText.setText(price);
                    }
                }
            }
            // The field is locked even when priceRate is still null, in which case the price text
            // keeps its previous content.
            editing = false;
            AppUtils.setEditTextEnabled(amountEdit, editing);
            amountLayout.setBackgroundResource(R.drawable.grey_rectangle);
            actionText.setText(getResources().getString(R.string.confirm));
            // Sent each time the amount is confirmed, and again from the picker when the goods
            // change while the amount is locked.
            if(super.checkNetworkAvailable()) {
                buyPresenter.tryBid(goodsNo, amountValue);
            }
        }
    }

    // Rounds the converted price up to the next cent when rounding lost precision.
    private static String formatPrice(double amount, String rateStr) {
        // withTax is the full product and exchangePrice the product at scale 2. When the scaled
        // value is below the full one, for example 0.99 against 0.999, 0.01 is added to give
        // "1.00"; when they are equal, as for 3 × 0.5 = 1.5, "1.50" is returned unchanged.
        double rate = Double.valueOf(rateStr);
        double withTax = MathUtils.multiply(amount, rate);
        double exchangePrice = MathUtils.multiply(amount, rate, 2);
        if(withTax <= exchangePrice) {
            return priceFormat.format(exchangePrice);
        } else {
            return priceFormat.format(MathUtils.add(exchangePrice, 0.01));
        }
    }
}
