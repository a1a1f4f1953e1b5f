/*
 * Lets the user get a store payment code, either to top up a balance (recharge mode) or to pay an
 * existing order (order mode). onCreate picks the mode once: a non-empty KEY_ORDER_ID extra means
 * order mode, and payType, isRechargeMode and orderId are fixed from that choice. submitPayment
 * checks that the amount is a whole number from 1 to 20000 and hands payType, amount and orderId
 * to MMKokRechargePresenter. The presenter replies through one of two callbacks. onApiResult
 * handles a failed request, and onRechargeMmKokResult parses the returned JSON and either opens
 * TWMMKokResultActivity or shows the server's "info" message.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.MMKokRechargeView;
import com.i7391.i7391App.presenter.twrecharge.MMKokRechargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.twrecharge.RechargeMMKokModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for MMKokRechargePresenter and as the click listener for the submit button, the
 * detail checkbox and the back frame.
 */
public class TWMMKokActivity  extends BaseActivity implements MMKokRechargeView ,View.OnClickListener{

    private LinearLayout rootLayout;

    //充值
    private LinearLayout rechargeLayout;
    private EditText amountInput;

    //订单
    private LinearLayout orderLayout;
    private TextView orderAmountText;

    private TextView tipText;

    private String amount;
    private String orderId;
    /**
     * Sent to the presenter as it is. onCreate always overwrites this default, setting "2" when an
     * order id is present and "1" otherwise.
     */
    private String payType="1";//1为充值，2为订单交易

    /**
     * Set only in onCreate. It picks the visible layout, the validation branch, the analytics
     * labels and the inverse KEY_IS_PAY_ORDER extra.
     */
    private boolean isRechargeMode;

    private Button submitButton;
    private CheckBox detailCheckBox;
    private LinearLayout  detailLayout;

    private MMKokRechargePresenter payPresenter;

    //为Button设置点击事件
    private void setListeners() {
        submitButton.setOnClickListener(this);
        detailCheckBox.setOnClickListener(this);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, the activity stops before inflating, so the view fields and the
        // presenter stay null.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this)
                .inflate(R.layout.act_tw_hipermart, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.shop_page));
        showNoticeImage(R.drawable.live_support_nometal);
        noticeFrame.setOnClickListener(this);

        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        // In order mode this extra is the amount that gets checked and sent. In recharge mode it
        // is replaced by the typed value in submitPayment.
        amount = getIntent().getStringExtra("KEY_ORDER_PRICES");
        payPresenter = new MMKokRechargePresenter(this, this);

        // For example, an id "A1" selects order mode with payType "2". A null or "" id selects
        // recharge mode and stores "" so the presenter never receives null.
        if(orderId!=null && !"".equals(orderId)){
            //交易订单
            payType = "2";
            isRechargeMode=false;
        }else{
            orderId = "";
            payType = "1";
            isRechargeMode=true;
        }
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layouts are switched on every resume. In order mode the extra amount is shown with
        // the currency suffix appended.
        if(isRechargeMode){
            sendScreenView("okmart get code", "", "");
            rechargeLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
        }else{
            sendScreenView("okmart order get code", "", "");
            orderLayout.setVisibility(View.VISIBLE);
            orderAmountText.setText(amount+getResources().getString(R.string.rmb));
            rechargeLayout.setVisibility(View.GONE);
        }
    }

    //初始化页面控件
    private void findViews() {
        rootLayout=(LinearLayout) findViewById(R.id.rootLayout);
        // Runs on the inflated tree, so it must come after the content is inflated into rootView.
        setUpUI(rootLayout);

        //充值
        rechargeLayout = (LinearLayout) findViewById(R.id.amountLayout_mmkok);
        amountInput = (EditText) findViewById(R.id.recharge_save_money_input);

        //订单
        orderLayout = (LinearLayout) findViewById(R.id.amountLayout_order);
        orderAmountText = (TextView) findViewById(R.id.textview_mmkok_amount);

        tipText=(TextView) findViewById(R.id.mmkok_tip);
        // The 20000 limit shown here is the same upper bound that submitPayment enforces.
        tipText.setText(Html.fromHtml("<font color =\"#ff5f4a\"><b><tt>【單筆手續費25元到店支付】</tt></b></font>，單筆總金額最高20000（不包含手續費）"));
        submitButton = (Button) findViewById(R.id.button_getcode);
        detailCheckBox = (CheckBox) findViewById(R.id.cb_examone);
        detailLayout = (LinearLayout) findViewById(R.id.detail_mmkok);

    }

    //用来隐藏键盘,当点击线性布局外的空间，收起键盘
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so views still get their normal click
            // handling after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(TWMMKokActivity.this,rootLayout);
                    return false;
                }

            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses into every child, so nested non-EditText views also hide the keyboard when
            // touched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    //判断点击事件,获取条码
    private void submitPayment(){
        if(isRechargeMode){
            // In recharge mode the typed value replaces the amount extra. Input that is not a
            // plain integer, such as "12.5", is rejected with a message.
            amount = amountInput.getText().toString().trim();
            //判断输入金额是否为空
            if(amount == null||"".equals(amount)){
                showTimedDialog("請填寫入帳金額", 2000, false);
                return;
            }
            int amountValue;
            try {
                amountValue = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                showTimedDialog("請填寫正確的入帳金額", 2000, false);
                return;
            }
            // Both bounds are inclusive. "0" is rejected as below 1, "20001" as above 20000, and
            // "1" or "20000" pass.
            if(amountValue<1){
                showTimedDialog("當前繳款金額小於1元，無法使用該支付方式", 2000, false);
                return;
            }else if(amountValue>20000){
                showTimedDialog("當前繳款金額大於20000元，無法使用該支付方式", 2000, false);
                return;
            }
        }else{
            if(Integer.parseInt(amount)<1){
                showTimedDialog("當前訂單金額小於1元，無法使用該支付方式", 2000, false);
                return;
            }else if(Integer.parseInt(amount)>20000){
                showTimedDialog("當前訂單金額大於20000元，無法使用該支付方式", 2000, false);
                return;
            }
        }
        // When the network check fails, nothing is sent to the presenter.
        if(checkNetworkAvailable()){
            payPresenter.submitMMKokCharge(payType,amount,orderId);
        }
    }

    //点击事件
    @Override
    public void onClick(View v){
        // Each case returns early when isFastClick reports a repeated tap, which drops double
        // submissions and double toggles.
        switch (v.getId()) {
            case R.id.button_getcode:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if(isRechargeMode){
                    sendEvent("okmart", "get code button", "");
                }else{
                    sendEvent("okmart order", "get code button", "");
                }

                submitPayment();
                break;
            case R.id.cb_examone:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Flips the extra-detail section between GONE and VISIBLE on each tap.
                if(detailLayout.getVisibility()==View.GONE){
                    detailLayout.setVisibility(View.VISIBLE);
                }else{
                    detailLayout.setVisibility(View.GONE);
                }
                break;
            // The back control is the base layout's noticeFrame, whose listener is set in onCreate.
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

    @Override
    public void onApiResult(String msg, int errCode, Object obj){
        if(isRechargeMode){
            sendEvent("okmart", "get code fail", errCode+"_"+msg);
        }else{
            sendEvent("okmart order", "get code fail", errCode+"_"+msg);
        }
        showTimedDialog(msg, 3000, false);
    }

    @Override
    public void onRechargeMmKokResult(RechargeMMKokModel modelMessage){
        // A null model is ignored with no message and no analytics event.
        if(modelMessage==null) return;

        try {
            // getData() is parsed as a JSON object. A true "status" sends its "data" string on to
            // the result screen, and a false one uses "info" as the error text.
            JSONObject jsonObject = new JSONObject(modelMessage.getData());
            if(jsonObject.getBoolean("status")){
                // The success event below is sent whether or not the result screen was opened.
                if(checkNetworkAvailable()){
                    Intent intent = new Intent(TWMMKokActivity.this, TWMMKokResultActivity.class);
                    intent.putExtra("KEY_JSON_TW_PAY_RESULT", jsonObject.getString("data"));
                    intent.putExtra("KEY_TW_PAY_TYPE_NAME","OK");
                    // The result screen receives true for order payments and false for recharges.
                    intent.putExtra("KEY_IS_PAY_ORDER",!isRechargeMode);
                    startActivity(intent);
                }

                if(isRechargeMode){
                    sendEvent("okmart", "get code success", "");
                }else{
                    sendEvent("okmart order", "get code success", "");
                }

            }else{
                if(isRechargeMode){
                    sendEvent("okmart", "get code fail", getErrCode(jsonObject)+"_"+jsonObject.getString("info"));
                }else{
                    sendEvent("okmart order", "get code fail", getErrCode(jsonObject) + "_"+jsonObject.getString("info"));
                }
                //登录异常的报文单独处理
                if(this.handleLoginCode(getErrCode(jsonObject))||this.handleSessionMessage(jsonObject.getString("info"))){
                    this.showLoginExpiredDialog(false);
                }else{
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            // Reached when the data is not valid JSON or lacks "status", "data" or "info". A
            // generic failure message is shown instead.
            if(isRechargeMode){
                sendEvent("okmart", "get code fail", "json解析异常");
            }else{
                sendEvent("okmart order", "get code fail", "json解析异常");
            }
            showTimedDialog("獲取繳款碼失敗", 3000, false);
            e.printStackTrace();
        }
    }
}
