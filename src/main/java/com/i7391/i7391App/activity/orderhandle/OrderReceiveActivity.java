/*
 * Lets the user confirm receipt of an order, choose a good, normal or bad rating with an optional
 * remark and, for orders that carry an invoice, choose how the invoice is sent. onCreate reads the
 * order and goods data from the launching Intent, builds the three-item rating grid and, for
 * invoice orders, asks InvoicePresenter for the user's last invoice details; onLastInvoiceLoaded
 * stores them and showInvoiceInfo prefills the form. The option click handlers keep
 * invoiceTypeCode in step with the checked radio pair, and submitReceive validates the fields for
 * that code before sending everything through OrderEvaluateApi. The reply arrives in
 * showOrderReceive on a parsed response or in onApiResult on an error.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailForOrderActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.InvoiceView;
import com.i7391.i7391App.callback.OrderReceiveView;
import com.i7391.i7391App.model.EvaluateTypeItem;
import com.i7391.i7391App.model.OrderReceiveModel;
import com.i7391.i7391App.presenter.InvoicePresenter;
import com.i7391.i7391App.presenter.OrderEvaluateApi;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.SpanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the callback target of both presenters, so
 * every presenter reply lands back on this activity.
 */
public class OrderReceiveActivity extends BaseActivity implements OrderReceiveView, View.OnClickListener, InvoiceView {

    private LinearLayout rootLayout;
    // 訂單基本信息
    private LinearLayout goodsLayout;
    private IMBaseImageView goodsImage;
    private TextView goodsTitleView;
    // 用戶評論星級，默認為好評
    private String remark = "";
    /**
     * Holds "1", "2" or "3", the rank strings given to the three rating items; the starting "1"
     * makes the good-rating item the highlighted one when the grid is first drawn.
     */
    private String evaluateRank = "1";
    private RecyclerView evaluateList;
    private RecyclerAdapter<EvaluateTypeItem> evaluateAdapter;
    private List<EvaluateTypeItem> evaluateItems;
    private String recipientAddress = "";// 收件地址
    private String recipientName = "";// 收件人
    /**
     * Set to "1" in onCreate, then rewritten by the option clicks and by showInvoiceInfo to "1",
     * "3" or "4"; submitReceive chooses its validation branch from it.
     */
    private String invoiceTypeCode = "";
    private String needInvoice = "0";// 是否需要發票 0:不需要 1:需要
    /**
     * Taken from the form or from the last invoice data; submitReceive requires it to be 8 digits
     * when the code is "3".
     */
    private String cropNo = "";
    /**
     * Read from companyTitleInput when the code is "4" and cleared by the other branches before
     * sending.
     */
    private String mobileBarCode = "";
    // 發票信息
    private LinearLayout invoiceInfoLayout;
    private TextView invoiceStatusText;
    private TextView invoiceModifyText;
    private LinearLayout invoiceDetailLayout;
    private TextView invoiceDetailText;
    private LinearLayout noInvoiceLayout;
    private LinearLayout normalInvoiceOption;
    private RadioButton noInvoiceRadio;
    private RadioButton noInvoiceRadioSub;
    private LinearLayout companyInvoiceOption;
    private RadioButton companyInvoiceRadio;
    private RadioButton companyInvoiceRadioSub;
    private LinearLayout companyInvoiceLayout;
    private EditText companyTitleInput;
    private EditText companyTitleConfirmInput;
    private LinearLayout personalInvoiceOption;
    private RadioButton personalInvoiceRadio;
    private RadioButton personalInvoiceRadioSub;
    private LinearLayout personalInvoiceLayout;
    private EditText cropNoInput;
    private EditText recipientNameInput;
    private EditText recipientAddressInput;
    // 訂單評論輸入框
    private EditText remarkInput;
    // 剛剛接收到的訂單參數
    private String orderId = "";
    private String goodsNo = "";
    private String goodsImageUrl;
    private String goodsName;
    private String goodsCates;
    /**
     * Only the value 1 shows the invoice section and loads the last invoice; any other value hides
     * it and submits with every invoice field empty.
     */
    private int invoiceType;
    private CheckBox confirmCheckBox;
    private Button submitButton;

    private InvoicePresenter invoicePresenter;
    private OrderEvaluateApi receivePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops before the layout is inflated, so no view field
        // is assigned and nothing below runs.
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_order_receive, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.order_receive_and_evaluate));
        showNoticeImage(R.drawable.refresh_icon);

        // getStringExtra returns null for a missing key, which replaces the "" default with null.
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsImageUrl = getIntent().getStringExtra("KEY_GOODS_SMALL_URL");
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        // A missing extra gives 0, which takes the branch that hides the invoice section.
        invoiceType = getIntent().getIntExtra("KEY_ORDER_INVOICE", 0); // 如果用戶沒有發票，則跳過發票選項

        receivePresenter = new OrderEvaluateApi(this, this);
        invoicePresenter = new InvoicePresenter(this,this);
        // Starts on the code that the no-invoice option also sets, so a submit made without
        // touching the options takes the no-invoice branch.
        invoiceTypeCode = "1";

        // findViews must run first: the two init calls use the view fields it assigns, and it uses
        // the goods extras read above.
        findViews();
        initEvaluateList();
        initInvoiceSection();
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("order list receiving and rating","","");
    }

    private void findViews() {
        // 讓所有Text輸入框可以被觸碰點擊關閉軟鍵盤
        rootLayout = (LinearLayout) findViewById(R.id.root_activity_receive_order);
        // The tree is walked once, here, so only views already inflated get the keyboard-hiding
        // touch listener.
        setUpUI(rootLayout);
        // 剛剛收到的商品基本信息
        goodsLayout = (LinearLayout) findViewById(R.id.rl_goods_container);
        goodsImage = (IMBaseImageView) findViewById(R.id.iv_goods_img);
        goodsImage.setDefaultImageRes(R.drawable.icon_default);
        goodsImage.setCorner(20);
        goodsImage.setImageUrl(goodsImageUrl);
        goodsTitleView = (TextView) findViewById(R.id.tv_goods_title);
        goodsTitleView.setText(SpanUtils.levelIconSpan(this, goodsName, goodsCates));
        // 商品評價列表
        evaluateList = (RecyclerView) findViewById(R.id.rv_rank_level_list);
        // Three columns for the three rating items, so they sit on a single row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);// 3列表格形式
        evaluateList.setLayoutManager(manager);
        // 發票信息
        invoiceInfoLayout = (LinearLayout) findViewById(R.id.ll_invoice_info);
        invoiceStatusText = (TextView) findViewById(R.id.tv_invoice_status_text);
        invoiceModifyText = (TextView) findViewById(R.id.tv_invoice_modify);
        invoiceDetailLayout = (LinearLayout) findViewById(R.id.ll_invoice_detail);
        invoiceDetailText = (TextView) findViewById(R.id.tv_invoice_detail_text);
        noInvoiceLayout = (LinearLayout) findViewById(R.id.ll_no_invoice);
        noInvoiceRadio = (RadioButton) findViewById(R.id.radio_no_invoice);
        noInvoiceRadioSub = (RadioButton) findViewById(R.id.radio_no_invoice_sub);
        normalInvoiceOption = (LinearLayout) findViewById(R.id.ll_no_invoice_option);
        companyInvoiceRadio = (RadioButton) findViewById(R.id.radio_company_invoice);
        companyInvoiceRadioSub = (RadioButton) findViewById(R.id.radio_company_invoice_sub);
        companyInvoiceOption = (LinearLayout) findViewById(R.id.ll_company_option);
        companyInvoiceLayout = (LinearLayout) findViewById(R.id.ll_company_invoice);
        companyTitleInput = (EditText) findViewById(R.id.ed_company_title_input);
        companyTitleConfirmInput = (EditText) findViewById(R.id.ed_company_title_input_confirm);
        personalInvoiceRadio = (RadioButton) findViewById(R.id.radio_personal_invoice);
        personalInvoiceRadioSub = (RadioButton) findViewById(R.id.radio_personal_invoice_sub);
        personalInvoiceOption = (LinearLayout) findViewById(R.id.ll_personal_option);
        personalInvoiceLayout = (LinearLayout) findViewById(R.id.ll_personal_invoice);
        cropNoInput = (EditText) findViewById(R.id.ed_crop_no);
        recipientNameInput = (EditText) findViewById(R.id.ed_recipient_name);
        recipientAddressInput = (EditText) findViewById(R.id.ed_recipient_address);
        // 評論輸入框
        remarkInput = (EditText) findViewById(R.id.ed_leave_work_reason);
        // 確認收貨勾選框
        confirmCheckBox = (CheckBox) findViewById(R.id.cb_agree_terms);
        // 提交按鈕
        submitButton = (Button) findViewById(R.id.bt_to_work);
        // 監聽點擊事件
        goodsLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initEvaluateList() {
        // Reuses the list if it exists and clears it, so calling this again rebuilds the same
        // three items instead of appending more.
        if (evaluateItems == null) {
            evaluateItems = new ArrayList<>();
        } else {
            evaluateItems.clear();
        }
        // The rank strings "1", "2" and "3" paired here with content_01, content_02 and content_03
        // are the same pairs submitReceive uses for its default remark.
        evaluateItems.add(new EvaluateTypeItem(0, getResources().getString(R.string.good_rating),
                R.drawable.emoji_blue, "1", getResources().getString(R.string.order_receive_content_01)));
        evaluateItems.add(new EvaluateTypeItem(1, getResources().getString(R.string.normal_rating),
                R.drawable.emoji_yellow, "2", getResources().getString(R.string.order_receive_content_02)));
        evaluateItems.add(new EvaluateTypeItem(2, getResources().getString(R.string.bad_rating),
                R.drawable.emoji_red, "3", getResources().getString(R.string.order_receive_content_03)));

        evaluateAdapter = new RecyclerAdapter<EvaluateTypeItem>(this, R.layout.rv_evaluate_item_view) {
            @Override
            protected void convert(RecyclerViewHolder holder, EvaluateTypeItem item) {
                holder.setText(R.id.tv_item_name, item.getName());
                holder.setImageResource(R.id.iv_left_img, item.getLeftImg());
                // 判斷等級 1：好評；2：中評；3：差評
                if (evaluateRank.equals(item.getRankset())) {
                    holder.setBackgroundRes(R.id.ll_evaluate_layout, R.drawable.shape_pane_border_blue);
                } else {
                    holder.setBackgroundRes(R.id.ll_evaluate_layout, R.drawable.shape_review_rank_border_normal);
                }

                holder.setOnClickListener(R.id.ll_evaluate_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        // A tap on the already selected item does nothing; otherwise the rank and
                        // the remark hint change together.
                        if (!evaluateRank.equals(item.getRankset())) {
                            evaluateRank = item.getRankset(); // 0、1、2 => 1-3（好、中、差評）
                            remarkInput.setHint(item.getRankcontent());
                            // Rebinding every row is what moves the blue border off the previously
                            // selected item.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        evaluateList.setAdapter(evaluateAdapter);
        // Data is set after the adapter is attached, then the explicit notify draws the three
        // rows.
        evaluateAdapter.setData(evaluateItems);
        evaluateAdapter.notifyDataSetChanged();
    }

    /**
     * 發票相關模塊
     */
    private void initInvoiceSection() {
        // The option listeners are registered only here, so the radio rows do nothing for orders
        // without an invoice; with no network the last invoice is never requested and the form
        // stays on the no-invoice default.
        if (invoiceType == 1) {
            invoiceInfoLayout.setVisibility(View.VISIBLE);
            normalInvoiceOption.setOnClickListener(this);
            companyInvoiceOption.setOnClickListener(this);
            personalInvoiceOption.setOnClickListener(this);
            invoiceModifyText.setOnClickListener(this);
            if(checkNetworkAvailable()){
                invoicePresenter.loadInvoiceInfo();
            }
        } else {
            invoiceInfoLayout.setVisibility(View.GONE);
        }
        // The notice image set in onCreate works as a close control: onClick finishes the activity
        // for it.
        noticeFrame.setOnClickListener(this);
        // Listener is set a second time after findViews; the later registration replaces the
        // earlier one.
        submitButton.setOnClickListener(this);
    }

    /**
     * 提交評論訂單
     */
    private void submitReceive() {
        sendEvent("order list", "receiving and rating confirm button", "");

        // A blank box, spaces included after trim, falls through to the default remark for the
        // current rank.
        remark = remarkInput.getText().toString().trim();
        if (remark == null || "".equals(remark)) {
            // Example: rank "2" with an empty box sends order_receive_content_02, the same text
            // shown as the hint when the normal item was picked.
            if ("1".equals(evaluateRank)) {// 好評默認留言
                AppLog.logError("好評");
                remark = getResources().getString(R.string.order_receive_content_01);
            } else if ("2".equals(evaluateRank)) {// 中評默認留言
                AppLog.logError("中評");
                remark = getResources().getString(R.string.order_receive_content_02);
            } else if ("3".equals(evaluateRank)) {// 差評默認留言
                AppLog.logError("差評");
                remark = getResources().getString(R.string.order_receive_content_03);
            }
        }
        // Preset from the logged-in user's real name before the invoice branches run.
        recipientName = ShopApplication.loadUserInfor().getNcRealName();
        //檢查發票信息
        if (invoiceType == 1) {
            // Code "4" reads the field inside companyInvoiceLayout as the mobile bar code and
            // needs the confirm field to match exactly; for example "ABC" against "ABD" shows
            // confirm_number_error and nothing is sent.
            if ("4".equals(invoiceTypeCode)) {
                // 檢查手機條碼及確認輸入是否填寫
                mobileBarCode = companyTitleInput.getText().toString().trim();
                if ("".equals(mobileBarCode) || mobileBarCode == null) {
                    showTimedDialog(getResources().getString(R.string.uniform_number_lenth_message), 2000, false);
                    return;
                } else {
                    // 檢查確認號碼
                    String confirmMobileBarCode = companyTitleConfirmInput.getText().toString().trim();
                    if (confirmMobileBarCode == null || "".equals(confirmMobileBarCode)) {
                        showTimedDialog(getResources().getString(R.string.confirm_number_error), 2000, false);
                        return;
                    } else if (!mobileBarCode.equals(confirmMobileBarCode)) {
                        showTimedDialog(getResources().getString(R.string.confirm_number_error), 2000, false);
                        return;
                    } else {
                        // Clears the values used only by code "3", so data loaded from the last
                        // invoice is not sent with a bar-code invoice.
                        cropNo = "";
                        recipientName = "";
                        recipientAddress = "";
                    }
                }
            } else if ("3".equals(invoiceTypeCode)) {// 檢查統編、收件人和收件地址是否填寫
                // Code "3" takes all three values from the form, so prefilled values are sent only
                // as they now stand in the inputs.
                cropNo = cropNoInput.getText().toString().trim();
                recipientName = recipientNameInput.getText().toString().trim();
                recipientAddress = recipientAddressInput.getText().toString().trim();
                mobileBarCode = "";

                if (cropNo == null || "".equals(cropNo)) {
                    showTimedDialog(getResources().getString(R.string.crop_no_can_not_none), 2000, false);
                    return;
                } else if (cropNo.length() != 8 || Integer.parseInt(cropNo) > 99999999 || Integer.parseInt(cropNo) < 10000000) {
                    showTimedDialog(getResources().getString(R.string.crop_no_can_not_error), 2000, false);
                    return;
                } else if (recipientName == null || "".equals(recipientName)) {
                    showTimedDialog(getResources().getString(R.string.recipient_can_not_none), 2000, false);
                    return;
                } else if (recipientAddress == null || "".equals(recipientAddress)) {
                    showTimedDialog(getResources().getString(R.string.recipient_address_can_not_none), 2000, false);
                    return;
                }
            } else if ("1".equals(invoiceTypeCode)) {// 勾選不要發票
                mobileBarCode = "";
                cropNo = "";
                recipientName = "";
                recipientAddress = "";
            }
            // Only code "3" sends needInvoice "1"; codes "4" and "1" both send "0".
            needInvoice = "3".equals(invoiceTypeCode) ? "1" : "0" ;
        } else {
            needInvoice = "0";
            mobileBarCode = "";
            cropNo = "";
            recipientName = "";
            recipientAddress = "";
        }
        // Disabled until a presenter callback turns it back on, which with isFastClick blocks a
        // second submit while one is pending.
        submitButton.setEnabled(false);
        receivePresenter.evaluateOrder(remark, evaluateRank, recipientAddress, recipientName,
                invoiceTypeCode, needInvoice, cropNo, mobileBarCode, orderId);
    }

    @Override
    public void onClick(View v) {
        // Every case except default first drops clicks that AppUtils.isFastClick reports as too
        // quick.
        switch (v.getId()) {
            case R.id.rl_goods_container:// 訂單基本信息
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    Intent goodsIntent = new Intent(this, GoodsDetailForOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ORDER_ID", orderId);
                    bundle.putString("KEY_GOODS_NO", goodsNo);
                    goodsIntent.putExtras(bundle);
                    startActivity(goodsIntent);
                }
                break;
            // Goes back from the summary to the option list but leaves invoiceTypeCode as it was,
            // so the earlier choice still applies until another option is tapped.
            case R.id.tv_invoice_modify:
                if (AppUtils.isFastClick()) return;
                // 用戶修改了發票信息 恢復輸入狀態
                invoiceModifyText.setVisibility(View.GONE);
                invoiceStatusText.setText(getResources().getString(R.string.reiceive_no_invoices));
                invoiceDetailLayout.setVisibility(View.GONE);
                noInvoiceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_no_invoice_option:// 不要發票
                if (AppUtils.isFastClick()) return;
                // Each option row checks both radios of its own pair, unchecks the other two pairs
                // and shows only its own input layout; tapping the option already selected changes
                // nothing.
                if (!"1".equals(invoiceTypeCode)) {
                    noInvoiceRadio.setChecked(true);
                    noInvoiceRadioSub.setChecked(true);
                    companyInvoiceRadio.setChecked(false);
                    companyInvoiceRadioSub.setChecked(false);
                    companyInvoiceLayout.setVisibility(View.GONE);
                    personalInvoiceRadio.setChecked(false);
                    personalInvoiceRadioSub.setChecked(false);
                    personalInvoiceLayout.setVisibility(View.GONE);
                    invoiceTypeCode = "1";
                }
                break;
            case R.id.ll_company_option:
                if (AppUtils.isFastClick()) return;
                if (!"4".equals(invoiceTypeCode)) {
                    companyInvoiceRadio.setChecked(true);
                    companyInvoiceRadioSub.setChecked(true);
                    companyInvoiceLayout.setVisibility(View.VISIBLE);
                    noInvoiceRadio.setChecked(false);
                    noInvoiceRadioSub.setChecked(false);
                    personalInvoiceRadio.setChecked(false);
                    personalInvoiceRadioSub.setChecked(false);
                    personalInvoiceLayout.setVisibility(View.GONE);
                    invoiceTypeCode = "4";
                }
                break;
            case R.id.ll_personal_option:
                if (AppUtils.isFastClick()) return;
                if (!"3".equals(invoiceTypeCode)) {
                    personalInvoiceRadio.setChecked(true);
                    personalInvoiceRadioSub.setChecked(true);
                    personalInvoiceLayout.setVisibility(View.VISIBLE);
                    noInvoiceRadio.setChecked(false);
                    noInvoiceRadioSub.setChecked(false);
                    companyInvoiceRadio.setChecked(false);
                    companyInvoiceRadioSub.setChecked(false);
                    companyInvoiceLayout.setVisibility(View.GONE);
                    invoiceTypeCode = "3";
                }
                break;
            case R.id.bt_to_work:// 提交收貨評論
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    // Receipt has to be confirmed with the checkbox before submitReceive runs;
                    // with no network neither the check nor the submit happens.
                    if (!confirmCheckBox.isChecked()){
                        showTimedDialog("請確認收貨後再提交評論",2000,false);
                        return;
                    }else{
                        submitReceive();
                    }
                }
                break;
            case R.id.notice_frame:
            // Both ids close this screen without submitting.
            case R.id.bt_to_refresh_net:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void showOrderReceive(OrderReceiveModel receiveModel) {
        // A null model is ignored.
        if (receiveModel != null) {
            try {
                // getData holds a JSON string with a boolean "status" and, on failure, an "info"
                // message.
                JSONObject receiveJson = new JSONObject(receiveModel.getData());
                // Re-enabled before status is checked, so after a failure reply the user can
                // submit again.
                submitButton.setEnabled(true);
                // On success the result screen opens with the order id; this activity is not
                // finished here.
                if (receiveJson.getBoolean("status")) {
                    sendEvent("order list", "receiving and rating confirm success", "");
                    Intent receiveResultIntent = new Intent(this, OrderReceiveResultActivity.class);
                    receiveResultIntent.putExtra("KEY_ORDER_ID", orderId);
                    startActivity(receiveResultIntent);
                } else {
                    String error = receiveJson.getString("info");
                    sendEvent("order list", "receiving and rating confirm fail", getErrCode(receiveJson) + "_" + error);
                    if (error == null || "".equals(error)) {
                        showTimedDialog("領收失敗，請稍後再試", 3000, false);
                    } else {
                        // A session message or a login error code shows the login-expired dialog
                        // instead of the server text.
                        if (handleSessionMessage(error) || handleLoginCode(getErrCode(receiveJson))) {
                            showLoginExpiredDialog(false);
                        } else {
                            showTimedDialog(error, 3000, false);
                        }
                    }
                }
            } catch (JSONException e) {
                sendEvent("order list", "receiving and rating confirm fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * 設置點擊非鍵盤區域 關閉輸入法
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(OrderReceiveActivity.this, view);
                    // Returning false leaves the touch unconsumed, so the view still handles its
                    // own clicks and scrolling.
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

    /**
     * 是否已經提供了發票接收地址
     */
    private boolean hasRecipientInfo() {
        // Returns false only when both name and address are empty; for example a stored name with
        // an empty address still returns true.
        if ((recipientName == null || "".equals(recipientName))
                && (recipientAddress == null || "".equals(recipientAddress))) {
            return false;
        }
        return true;
    }

    /**
     * 根據用戶上次的發票信息設置界面內容
     *
     * @param postType 接收類型
     */
    protected void showInvoiceInfo(int postType) {
        // Both bar-code fields get the same value, so an unchanged resubmit passes the confirm
        // check in submitReceive.
        if (mobileBarCode != null) {
            companyTitleInput.setText(mobileBarCode);
            companyTitleConfirmInput.setText(mobileBarCode);
        }
        // 檢查是否存在接收發票地址信息
        if (hasRecipientInfo()) {
            cropNoInput.setText(cropNo);
            recipientNameInput.setText(recipientName);
            recipientAddressInput.setText(recipientAddress);
        }else{
            cropNoInput.setText("");
            recipientNameInput.setText("");
            recipientAddressInput.setText("");
        }
        // 設置發票選項信息
        invoiceInfoLayout.setVisibility(View.VISIBLE);
        noInvoiceLayout.setVisibility(View.GONE);
        invoiceModifyText.setVisibility(View.VISIBLE);
        // postType 3 selects the personal option and code "3", 4 selects the company option and
        // code "4"; 1 and every other value fall back to no invoice and code "1".
        switch (postType) {
            case 3:
                invoiceStatusText.setText(getResources().getString(R.string.ordinary_bill) +
                        getResources().getString(R.string.mobile_code_option));
                invoiceDetailLayout.setVisibility(View.VISIBLE);
                // The summary joins the three stored values with spaces, for example tax number,
                // name and address on one line.
                invoiceDetailText.setText(cropNo + " " + recipientName + " " + recipientAddress);
                companyInvoiceLayout.setVisibility(View.GONE);
                personalInvoiceLayout.setVisibility(View.VISIBLE);
                noInvoiceRadio.setChecked(false);
                noInvoiceRadioSub.setChecked(false);
                companyInvoiceRadio.setChecked(false);
                companyInvoiceRadioSub.setChecked(false);
                personalInvoiceRadio.setChecked(true);
                personalInvoiceRadioSub.setChecked(true);
                invoiceTypeCode = "3";
                break;
            case 4:
                invoiceStatusText.setText(getResources().getString(R.string.ordinary_bill) +
                        getResources().getString(R.string.bar_code_option));
                invoiceDetailLayout.setVisibility(View.VISIBLE);
                invoiceDetailText.setText(mobileBarCode);
                companyInvoiceLayout.setVisibility(View.VISIBLE);
                personalInvoiceLayout.setVisibility(View.GONE);
                noInvoiceRadio.setChecked(false);
                noInvoiceRadioSub.setChecked(false);
                companyInvoiceRadio.setChecked(true);
                companyInvoiceRadioSub.setChecked(true);
                personalInvoiceRadio.setChecked(false);
                personalInvoiceRadioSub.setChecked(false);
                invoiceTypeCode = "4";
                break;
            case 1:
            default:
                invoiceStatusText.setText(getResources().getString(R.string.ordinary_bill) +
                        getResources().getString(R.string.no_need));
                invoiceDetailLayout.setVisibility(View.GONE);
                invoiceDetailText.setText("");
                companyInvoiceLayout.setVisibility(View.GONE);
                personalInvoiceLayout.setVisibility(View.GONE);
                noInvoiceRadio.setChecked(true);
                noInvoiceRadioSub.setChecked(true);
                companyInvoiceRadio.setChecked(false);
                companyInvoiceRadioSub.setChecked(false);
                personalInvoiceRadio.setChecked(false);
                personalInvoiceRadioSub.setChecked(false);
                invoiceTypeCode = "1";
                break;
        }
    }

    @Override
    public void onApiResult(String message, int errorCode, Object object) {
        // The same analytics event is sent for every error before the error is told apart.
        sendEvent("order list", "receiving and rating confirm fail", errorCode + "_" + message);
        if (handleSessionMessage(message) || handleLoginCode(errorCode)) {// 登錄過期
            showLoginExpiredDialog(false);
        } else {
            submitButton.setEnabled(true);
            // The object payload tells a failed submit, whose message is shown, apart from other
            // failures such as loading the last invoice, which are only logged.
            if ("提交評價失敗".equals(object)) {
                showTimedDialog(message, 3000, false);
            } else {
                AppLog.logError("獲取用戶最後一條發票寄送信息失敗");
            }
        }
    }

    @Override
    public void onLastInvoiceLoaded(String s, boolean isSuccess) {
        AppLog.logError(s);
        // Re-enabled on every call, whatever the outcome.
        submitButton.setEnabled(true);
        if (isSuccess) {
            try {
                JSONObject invoiceJson = new JSONObject(s);
                if (invoiceJson.getBoolean("status")) {
                    JSONObject jsonObject = invoiceJson.getJSONObject("data");
                    if (jsonObject.has("iUserID")) {
                        // A stored invoice that belongs to another user id triggers the
                        // login-expired dialog and closes the screen before any field is set.
                        if (ShopApplication.loadUserInfor().getiUserID() != jsonObject.optInt("iUserID")) {
                            showLoginExpiredDialog(false);
                            finish();
                            return;
                        }
                        recipientName = jsonObject.getString("ncRealName");
                        recipientAddress = jsonObject.getString("ncAddress");
                        // optInt gives 0 for a missing or non-numeric value, so cropNo becomes
                        // "0", which the 8-digit check in submitReceive rejects; a number with
                        // leading zeros comes back shorter, for example 1234567.
                        cropNo = jsonObject.optInt("iCropNo") + "";
                        int postType = jsonObject.optInt("tiPostTypeId");
                        mobileBarCode = jsonObject.getString("vcMobileBarCode");
                        // The loaded values are stored either way; the form is prefilled only for
                        // orders that carry an invoice.
                        if (invoiceType == 1) {// 用戶訂單商品需要發票時才顯示
                            showInvoiceInfo(postType);
                        }
                    } else {
                        // Data without a user id counts as no earlier invoice, so the form resets
                        // to the no-invoice option with code "1".
                        invoiceStatusText.setText(getResources().getString(R.string.reiceive_no_invoices));
                        invoiceDetailText.setText("");
                        invoiceModifyText.setVisibility(View.GONE);
                        invoiceDetailLayout.setVisibility(View.GONE);
                        noInvoiceLayout.setVisibility(View.VISIBLE);
                        companyInvoiceLayout.setVisibility(View.GONE);
                        personalInvoiceLayout.setVisibility(View.GONE);
                        noInvoiceRadio.setChecked(true);
                        noInvoiceRadioSub.setChecked(true);
                        companyInvoiceRadio.setChecked(false);
                        companyInvoiceRadioSub.setChecked(false);
                        personalInvoiceRadio.setChecked(false);
                        personalInvoiceRadioSub.setChecked(false);
                        invoiceTypeCode = "1";
                    }
                } else {
                    AppLog.logError("獲取上次發票信息失敗");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
