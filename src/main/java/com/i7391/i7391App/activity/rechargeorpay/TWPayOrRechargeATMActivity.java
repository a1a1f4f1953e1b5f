/*
 * Collects an ATM top-up amount, asks the user to confirm it, and requests a payment code through
 * ChargeCodeRequest, which reports back through the PayWebView callbacks. The submit button
 * applies a fast-click guard and a network check, then requestPayCode validates the text;
 * queryChargeCode is called only after the confirm button is tapped. On success, showPayWebView
 * opens TWRechargeWebViewActivity with the "atm" type and the returned data, and failures arrive
 * in onApiResult as a login-expired prompt or a timed message. setUpUI hides the soft keyboard
 * when any view other than a text input is touched.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ChargeCodeRequest;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.PayWebView;
import com.i7391.i7391App.model.PayOrRechargeWebViewModel;

/**
 * atm儲值
 */
public class TWPayOrRechargeATMActivity extends BaseActivity implements PayWebView {
    private LinearLayout container;
    private ProgressBar progressBar;

    private EditText amountInput;
    private Button submitButton;

    private ChargeCodeRequest payPresenter;

    private String amount;//儲值的金額 atm才有

    /**
     * Returns 0 for anything Integer.parseInt rejects, such as "1.5", "abc" or a value beyond int
     * range, so callers treat those as non-positive.
     */
    private int parseAmount(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void requestPayCode() {
        // Kept in the field because the confirm listener runs later and reads amount again.
        amount = amountInput.getText().toString().trim();

        if (amount == null || "".equals(amount)) {
            showTimedDialog("請輸入正確的金額", 2000, false);
            return;
        } else if (parseAmount(amount) <= 0) {
            showTimedDialog("请输入整數金額", 2000, false);
            return;
        } else if (parseAmount(amount) > 30000) {
            showTimedDialog(getResources().getString(R.string.tw_atm_top_up_maximum), 2000, false);
            return;
        }
        AppUtils.showMessageDialog(this, "", "確定要獲取繳款碼", "", "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_cancel:
                        AppUtils.dismissDialog();
                        break;
                    case R.id.dialog_confirm:
                        AppUtils.dismissDialog();
                        // parseInt cannot throw here because validation already accepted amount as
                        // an integer from 1 to 30000; 112 is passed as given, and the order id is
                        // empty for a top-up.
                        payPresenter.queryChargeCode(Integer.parseInt(amount), 112, "");
                }
            }
        });
    }

    private void bindListeners() {
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                TWPayOrRechargeATMActivity.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    requestPayCode();//連接網絡獲取資料
                }
            }
        });
    }

    @Override
    public void onApiResult(String info, int resultCode, Object obj) {
        // A session message or a login result code takes priority and shows the login-expired
        // dialog; any other result shows info for 3000 ms.
        if (handleSessionMessage(info) || handleLoginCode(resultCode)) {
            showLoginExpiredDialog(false);
        } else {
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_tw_atm_recharge, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.tw_shi_qg));
        showNoticeImage(R.drawable.ico_close);

        payPresenter = new ChargeCodeRequest(this, this);
        ShopApplication.loadUserInfor();

        container = (LinearLayout) findViewById(R.id.pay_item_container);

        //點擊輸入框以外的區域時隱藏鍵盤
        setUpUI(container);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        amountInput = (EditText) findViewById(R.id.edit_payorrecharge_money);
        // amount is assigned only in requestPayCode, so it is still null here and the input is
        // shown.
        if (amount == null) {
            amountInput.setVisibility(View.VISIBLE);
        } else {
            amountInput.setVisibility(View.GONE);
        }
        submitButton = (Button) findViewById(R.id.btn_payorrecharge);
        bindListeners();
    }

    @Override
    public void showPayWebView(PayOrRechargeWebViewModel rechargeModel) {
        // A null model opens nothing, and no page opens while checkNetworkAvailable reports no
        // connection.
        if (rechargeModel == null) return;
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, TWRechargeWebViewActivity.class);
            intent.putExtra("TW_RECHARGE_OR_PAY_atm_OR_chaoshang", "atm");
            intent.putExtra("OrderPayChaoShangWebView", rechargeModel.getData());
            startActivity(intent);
        }
    }

    /**
     * 點擊非輸入框 隱藏軟鍵盤
     *
     * @param root
     */

    public void setUpUI(final View root) {
        //如果View不是輸入框,就注冊他的觸摸事件
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //隱藏軟鍵盤的方法
                    //in AppUtils
                    AppUtils.hideSoftInputForView(TWPayOrRechargeATMActivity.this, root);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still run after the keyboard is hidden.
                    return false;
                }
            });
        }
        //如果是佈局,就遍歷他所有的子View
        if (root instanceof ViewGroup) {
            // Recurses into every child so that each non-input view in the tree gets the listener;
            // EditText views are skipped, so touching one keeps the keyboard open.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View innerView = ((ViewGroup) root).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
