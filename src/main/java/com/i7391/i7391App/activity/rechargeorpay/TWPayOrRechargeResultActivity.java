/*
 * Shows the payment code produced for an ATM transfer or a convenience-store payment. onCreate
 * reads the pay type and a serialized PayOrRechargeWebView from the intent, takes its merchant
 * order number, and asks PayResultRequest for the result, passing true for ATM and false for the
 * store type; it then binds the views with everything hidden. The result arrives as JSON in
 * showAtmPayResult or showStorePayResult, and both run parseResult to fill result, then showResult
 * to reveal either the details for the pay type or an error panel. The buttons return to the main
 * screen, reopen the web page, close the screen, or toggle a help panel.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.PayResultRequest;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.NoticeView;
import com.i7391.i7391App.model.PayOrRechargeResult;
import com.i7391.i7391App.model.PayOrRechargeWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * atm與支付 接下來的流程 走的流程都一樣 有判斷不一樣的地方
 */
public class TWPayOrRechargeResultActivity extends BaseActivity implements NoticeView, View.OnClickListener {
    /**
     * Expected to be "atm" or "chaoshang"; showResult treats any other value as an error and
     * closes the screen.
     */
    private String payType;

    private LinearLayout contentLayout;
    private LinearLayout atmDetail;
    private LinearLayout chaoShangDetail;
    private LinearLayout bankRow;
    private LinearLayout errorLayout;

    private TextView orderTypeView;
    private TextView bankLabelView;
    private TextView bankCodeView;
    private TextView codeLabelView;
    private TextView codeValueView;
    private TextView hintView;
    private TextView amountView;
    private TextView toggleLink;

    private Button actionButton;
    private Button openWebButton;

    //我們自己的 儲值或支付的結果
    private PayOrRechargeWebView webViewModel;
    /**
     * Stays null until parseResult finds a first data element; showResult shows the error panel
     * while it is null.
     */
    private PayOrRechargeResult result;
    private String orderNo;

    //獲取結果的presenter
    private PayResultRequest presenter;

    private void parseResult(String data) {
        try {
            JSONObject root = new JSONObject(data);
            // Expects an object with a boolean "status"; when it is true, only the first element
            // of the "data" array is used, and an empty array leaves result unchanged.
            if (root.getBoolean("status")) {
                JSONArray array = root.getJSONArray("data");
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    result = new PayOrRechargeResult(obj);
                }
            } else {
                // When status is false, "info" is shown either as the login-expired prompt or as a
                // 3000 ms message, and result is not set.
                if (handleSessionMessage(root.getString("info")) || handleLoginCode(getErrCode(root))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(root.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key closes the screen instead of showing partial data.
            finish();
            e.printStackTrace();
        }
    }

    private void findViews() {
        // The close icon starts hidden and disabled; showResult re-enables it only on the error
        // path.
        noticeIcon.setVisibility(View.INVISIBLE);
        noticeIcon.setEnabled(false);

        contentLayout = (LinearLayout) findViewById(R.id.order_payorrecharge_container);
        contentLayout.setVisibility(View.GONE);

        orderTypeView = (TextView) findViewById(R.id.txt_pay_type_name);
        bankLabelView = (TextView) findViewById(R.id.txt_pay_bank_value_title);
        bankCodeView = (TextView) findViewById(R.id.txt_pay_bank_value);
        codeLabelView = (TextView) findViewById(R.id.txt_pay_accout_title);
        codeValueView = (TextView) findViewById(R.id.txt_pay_accout_value);

        bankRow = (LinearLayout) findViewById(R.id.ln_pay_bank);
        bankRow.setVisibility(View.GONE);

        hintView = (TextView) findViewById(R.id.txt_extra_value);
        amountView = (TextView) findViewById(R.id.txt_pay_amount_value);
        actionButton = (Button) findViewById(R.id.btn_payorrecharge_result);
        toggleLink = (TextView) findViewById(R.id.txt_atm_notice);

        chaoShangDetail = (LinearLayout) findViewById(R.id.ln_chaoshang_more_help);
        atmDetail = (LinearLayout) findViewById(R.id.txt_atm_notice_more);

        errorLayout = (LinearLayout) findViewById(R.id.ln_error);
        chaoShangDetail.setVisibility(View.GONE);
        atmDetail.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        openWebButton = (Button) findViewById(R.id.btn_open_web_page);
    }

    private void showResult() {
        // A null result, from a false status or an empty data array, shows only the error panel
        // and a working close icon.
        if (result == null) {
            errorLayout.setVisibility(View.VISIBLE);
            noticeIcon.setVisibility(View.VISIBLE);
            noticeIcon.setEnabled(true);
        } else {
            contentLayout.setVisibility(View.VISIBLE);

            // Any type other than "atm" gets the store label, including the unknown types handled
            // below.
            orderTypeView.setText("atm".equals(payType) ? "ATM轉帳" : "超商代碼繳費");
            // The code value is made selectable so the user can copy it.
            codeValueView.setTextIsSelectable(true);

            if ("chaoshang".equals(payType)) {
                //超商代碼
                codeLabelView.setText(getResources().getString(R.string.take_no));
                codeValueView.setText(result.getVcCodeNo());
                hintView.setText(getResources().getString(R.string.get_code_note_title));
                amountView.setText(result.getiPayMoney() + getResources().getString(R.string.units_i_bi));

                // Only the ATM branch shows the bank row, filled with the bank code from the
                // result.
                bankRow.setVisibility(View.GONE);

            } else if ("atm".equals(payType)) {
                //atm轉帳
                bankRow.setVisibility(View.VISIBLE);
                bankLabelView.setText(getResources().getString(R.string.pay_bank));
                bankCodeView.setText(result.getVcBankCode());
                codeLabelView.setText(getResources().getString(R.string.pay_accout));
                codeValueView.setText(result.getVcCodeNo());
                hintView.setText(getResources().getString(R.string.get_code_note_title));
                amountView.setText(result.getiPayMoney() + getResources().getString(R.string.units_i_bi));

            } else {
                showTimedDialog("程序錯誤", 2000, true);
                // finish is delayed 2100 ms, just after the 2000 ms message, so the message can be
                // seen first.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 2100L);
            }
        }
    }

    private void bindListeners() {
        noticeFrame.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        toggleLink.setOnClickListener(this);
        openWebButton.setOnClickListener(this);
    }

    @Override
    public void showAtmPayResult(String data) {
        // Both result callbacks share the same parsing and display; the difference between types
        // is handled in showResult through payType.
        parseResult(data);
        showResult();
    }

    @Override
    public void showStorePayResult(String data) {
        parseResult(data);
        showResult();
    }

    @Override
    public void onApiResult(String info, int resultCode, Object obj) {
        if (handleSessionMessage(info) || handleLoginCode(resultCode)) {
            showLoginExpiredDialog(false);
        } else {
            // Non-login failures show the text of obj for 3000 ms.
            showTimedDialog(obj.toString(), 3000, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_atm_notice:
                if (AppUtils.isFastClick()) return;
                // Only one help panel is open at a time: the panel for the other type is hidden
                // first, then this type's panel toggles between GONE and VISIBLE.
                if ("atm".equals(payType)) {
                    chaoShangDetail.setVisibility(View.GONE);
                    if (atmDetail.getVisibility() == View.GONE) {
                        atmDetail.setVisibility(View.VISIBLE);
                    } else if (atmDetail.getVisibility() == View.VISIBLE) {
                        atmDetail.setVisibility(View.GONE);
                    }

                } else {
                    //超商
                    atmDetail.setVisibility(View.GONE);
                    if (chaoShangDetail.getVisibility() == View.GONE) {
                        chaoShangDetail.setVisibility(View.VISIBLE);
                    } else if (chaoShangDetail.getVisibility() == View.VISIBLE) {
                        chaoShangDetail.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.btn_payorrecharge_result:
                if (AppUtils.isFastClick()) return;
                //進入主頁面
                gotoMain(4);
                break;
            case R.id.btn_open_web_page:
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(TWPayOrRechargeResultActivity.this, TWRechargeWebViewActivity.class);
                    // The type and web model received in onCreate are passed on, and this screen
                    // finishes so that back does not return to it.
                    intent.putExtra("TW_RECHARGE_OR_PAY_atm_OR_chaoshang", payType);
                    intent.putExtra("OrderPayChaoShangWebView", webViewModel);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_tw_order_payorrecharge_result, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.pay_or_recharge_result));
        showNoticeImage(R.drawable.ico_close);
        payType = getIntent().getStringExtra("TW_RECHARGE_OR_PAY_atm_OR_chaoshang");
        // Callers must supply this extra, since its merchant order number is read on the next
        // line.
        webViewModel = (PayOrRechargeWebView) getIntent().getSerializableExtra("OrderPayChaoShangWebView");
        orderNo = webViewModel.getMerchantOrderNo();

        presenter = new PayResultRequest(this, this);


        //超商代碼 false
        if ("chaoshang".equals(payType)) {
            // Any payType other than "chaoshang", including an unknown one, queries with true.
            presenter.queryPayResult(orderNo, false);
        } else presenter.queryPayResult(orderNo, true);

        ShopApplication.loadUserInfor();

        // showResult writes to the views bound here, so findViews must have run before a result is
        // displayed.
        findViews();

        bindListeners();
    }
}
