/*
 * Drives the store payment-code screen in one of two modes chosen in onCreate from the launch
 * intent: top-up when no order id arrives, or order payment when one does. The mode sets
 * isRecharge and the orderType sent to the server. In top-up mode the user types an amount and a
 * watcher shows it plus the fixed 20 fee; in order mode the passed price is used and the input
 * section is hidden in onResume. The get-code button runs checkAndSubmit, which validates the
 * amount and hands it to HiLifeRechargePresenter. The presenter answers through showRechargeHiLife
 * or onApiResult, which open the result screen or show an error, logging an analytics event either
 * way.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RechargeHiLifeView;
import com.i7391.i7391App.model.twrecharge.RechargeHiLifeModel;
import com.i7391.i7391App.presenter.twrecharge.HiLifeRechargePresenter;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TWHiLifeActivity extends BaseActivity implements RechargeHiLifeView,View.OnClickListener {
    private LinearLayout contentLayout;
    private ScrollView scrollView;

    /**
     * In top-up mode, checkAndSubmit overwrites amount with the trimmed typed text, so the value
     * submitted is what the user entered rather than the intent price.
     */
    private String amount, orderId, orderType = "1";// 金額,訂單id,1儲值2繳費
    private boolean isRecharge;// 是儲值還是繳費
    private HiLifeRechargePresenter presenter;

    private LinearLayout getCodeLayout;
    private EditText amountInput;
    private TextView totalText, feeHintText;
    private Button getCodeButton;
    private CheckBox expandCheckBox;
    private LinearLayout expandLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops here, so no layout is inflated and no
        // fields or listeners are set.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_tw_hilife, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.hilife));
        showNoticeImage(R.drawable.service);
        noticeFrame.setOnClickListener(this);

        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        amount = getIntent().getStringExtra("KEY_ORDER_PRICES");
        presenter = new HiLifeRechargePresenter(this, this);
        // A missing or empty order id selects top-up mode. orderId is set to "" so the presenter
        // receives a non-null id in both modes.
        if (orderId == null || "".equals(orderId)) {
            // 儲值頁面
            orderId = "";
            isRecharge = true;
            orderType = "1";
        } else {
            // 繳費頁面
            isRecharge = false;
            orderType = "2";
        }
        findViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRecharge) {
            sendScreenView("hilife get code", "", "");
            getCodeLayout.setVisibility(View.VISIBLE);
        } else {
            // 繳費
            sendScreenView("hilife order get code", "", "");
            // The order total is the passed price parsed as an integer plus the fixed 20 fee, so a
            // price of "150" shows 170.
            int total = Integer.valueOf(amount) + 20;
            totalText.setText(total + getResources().getString(R.string.rmb));
            getCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recursively attaches a touch listener to every non-EditText view under the given view, so a
     * touch outside an input field hides the keyboard. Returning false leaves the touch to the
     * view's own handling, so buttons and scrolling still work.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(TWHiLifeActivity.this, contentLayout);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    private void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.hilifeL);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        // Must run after contentLayout is looked up, because it walks that whole view tree.
        setUpUI(contentLayout);

        getCodeLayout = (LinearLayout) findViewById(R.id.getcodeL);
        amountInput = (EditText) findViewById(R.id.amountInput);
        totalText = (TextView) findViewById(R.id.totalText);
        feeHintText = (TextView) findViewById(R.id.feeHintText);
        // The two hints differ only in naming the base amount as the credited amount or the order
        // amount. Both state the 21 to 20020 total range that the watcher and checkAndSubmit
        // enforce.
        String feeHint = isRecharge ?
                "繳款總額為<font color=\"#ff5f4a\"><b><tt>【入帳金額+手續費20元】</tt></b></font>，單筆總金額最低21元，最高20020" + getResources().getString(R.string.rmb) :
                "繳款總額為<font color=\"#ff5f4a\"><b><tt>【訂單金額+手續費20元】</tt></b></font>，單筆總金額最低21元，最高20020" + getResources().getString(R.string.rmb);
        feeHintText.setText(Html.fromHtml(feeHint));
        getCodeButton = (Button) findViewById(R.id.getcodeB);
        expandCheckBox = (CheckBox) findViewById(R.id.expandCheckBox);
        expandLayout = (LinearLayout) findViewById(R.id.expandL);
    }

    private void bindListeners() {
        getCodeButton.setOnClickListener(this);
        expandCheckBox.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field itself rather than using the Editable. A non-numeric or
                // over-long entry is treated as a total of 0.
                String amount = amountInput.getText().toString().trim();
                if (amount.length() >= 1) {
                    Integer total;
                    try {
                        total = Integer.valueOf(amount) + 20;
                    } catch (NumberFormatException e) {
                        total = 0;
                    }
                    // Traces: "100" shows 120; "0" gives 20, below 21, so it shows 0; "20001"
                    // gives 20021, above 20020, so it shows 0; "abc" fails to parse and shows 0.
                    if (total >= 21 && total <= 20020) {
                        totalText.setText(total.toString() + getResources().getString(R.string.rmb));
                    } else {
                        totalText.setText("0元");
                    }
                } else {
                    totalText.setText("0元");
                }
            }
        });
    }

    /**
     * Validates the amount against 1 to 20000, which plus the 20 fee is the 21 to 20020 total
     * range, and shows a two-second dialog on the first failed check. In top-up mode an empty or
     * non-integer entry is rejected first. The presenter is called only when checkNetworkAvailable
     * returns true.
     */
    private void checkAndSubmit() {
        if (isRecharge) {
            amount = amountInput.getText().toString().trim();
            if ((amount == null) || ("".equals(amount))) {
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
            // An amount of 1 is the smallest that reaches the 21 total minimum once the fee is
            // added.
            if (amountValue < 1) {
                showTimedDialog("當前繳款金額加手續費小於21元，無法使用該支付方式", 2000, false);
                return;
            }
            if (amountValue > 20000) {
                showTimedDialog("當前繳款金額加手續費大於20020元，無法使用該支付方式", 2000, false);
                return;
            }
        } else {
            if (Integer.parseInt(amount) < 1) {
                showTimedDialog("當前訂單金額加手續費小於21元，無法使用該支付方式", 2000, false);
                return;
            }
            // The order-mode upper check limits the amount to 20000, so amount plus fee stays
            // within 20020.
            if (Integer.parseInt(amount) > 20000) {
                showTimedDialog("當前訂單金額加手續費大於20020元，無法使用該支付方式", 2000, false);
                return;
            }
        }
        if (checkNetworkAvailable()) {
            presenter.submitHiLifeCharge(orderType, amount, orderId);
        }
    }

    /**
     * The model's data is JSON text with a boolean status and an info message; on success its data
     * field is passed as a string to the result screen. A null model is ignored, with no dialog
     * and no event.
     */
    @Override
    public void showRechargeHiLife(RechargeHiLifeModel rechargeHiLifeModel) {
        if ((rechargeHiLifeModel == null)) return;
        try {
            JSONObject object = new JSONObject(rechargeHiLifeModel.getData());
            if (object.getBoolean("status")) {
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(TWHiLifeActivity.this, TWHiLifeResultActivity.class);
                    intent.putExtra("KEY_JSON_TW_PAY_RESULT", object.getString("data"));
                    // The result screen receives true when this is an order payment and false for
                    // a top-up.
                    intent.putExtra("KEY_IS_PAY_ORDER", !isRecharge);
                    startActivity(intent);
                }
                if(isRecharge) {
                    sendEvent("hilife", "get code success", "");
                } else {
                    sendEvent("hilife order", "get code success", "");
                }

            } else {
                if(isRecharge) {
                    sendEvent("hilife", "get code fail", getErrCode(object) + "_"  + object.getString("info"));
                } else {
                    sendEvent("hilife order", "get code fail", getErrCode(object) + "_"  + object.getString("info"));
                }

                // A login-expiry error code or session message shows the login-expired dialog
                // instead of the server's info text.
                if (handleLoginCode(getErrCode(object)) || handleSessionMessage(object.getString("info"))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(object.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            if(isRecharge) {
                sendEvent("hilife", "get code fail", "json解析异常");
            } else {
                sendEvent("hilife order", "get code fail", "json解析异常");
            }
            showTimedDialog("獲取繳款碼失敗", 3000, false);
            e.printStackTrace();
        }
    }

    /**
     * Failure path from the presenter: logs the error code and message under the current mode's
     * event category and shows the message for three seconds.
     */
    @Override
    public void onApiResult(String info, int errCode, Object tag) {
        if(isRecharge) {
            sendEvent("hilife", "get code fail", errCode + "_" + info);
        } else {
            sendEvent("hilife order", "get code fail", errCode + "_" + info);
        }
        showTimedDialog(info, 3000, false);
    }

    /**
     * Every branch ignores a tap that AppUtils.isFastClick reports as a rapid repeat. The get-code
     * button validates and submits, the checkbox toggles the expandable section, and the notice
     * frame closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcodeB:
                if(AppUtils.isFastClick()) {
                    return;
                }
                if (isRecharge) {
                    sendEvent("hilife", "get code button", "");
                } else {
                    sendEvent("hilife order", "get code button", "");
                }
                checkAndSubmit();
                break;
            case R.id.expandCheckBox:
                if(AppUtils.isFastClick()) {
                    return;
                }
                if (expandLayout.getVisibility() == View.GONE) {
                    expandLayout.setVisibility(View.VISIBLE);
                } else {
                    expandLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.notice_frame:
                if(AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
}
