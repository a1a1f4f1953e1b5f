/*
 * Requests a convenience-store payment code, either for a top-up amount the user types or for an
 * existing order whose id and price arrive as intent extras. onCreate picks the mode from the
 * "KEY_ORDER_PRICES" extra, reformats a given price by the logged-in user's type, chooses the unit
 * text the same way, and shows either the input field or the fixed price. requestPayCode validates
 * a typed amount, then after the confirm tap calls queryChargeCode with the amount, 111 and the
 * order id. Results come back through showPayWebView, which opens TWRechargeWebViewActivity with
 * the "chaoshang" type, or through onApiResult for errors.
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
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ChargeCodeRequest;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.PayWebView;
import com.i7391.i7391App.model.PayOrRechargeWebViewModel;

import java.text.DecimalFormat;

/**
 * 超商條碼儲值 繳費
 */
public class TWPayOrRechargeChaoShangActivity extends BaseActivity implements PayWebView {
    private LinearLayout container;
    private ProgressBar progressBar;

    private TextView priceView;
    private EditText amountInput;
    private Button submitButton;
    /**
     * Created in onCreate with the pattern "0.00" and used only for user types 2 and 3.
     */
    private DecimalFormat priceFormat;

    /**
     * Held per instance; onCreate sets it on each creation.
     */
    private boolean isAmountInput;
    /**
     * Replaced in onCreate by the "KEY_ORDER_ID" extra, which may be null; the confirm handler
     * maps null to an empty string only in the top-up case.
     */
    private String orderId = "";
    private String unit = "";

    /**
     * In pay mode this holds the price already reformatted by user type; in top-up mode it is
     * overwritten with the trimmed input on each submit.
     */
    private String price;//儲值的金額 超商才有

    ChargeCodeRequest payPresenter;

    private void requestPayCode() {
        if (isAmountInput) {
            // Only typed text is validated; in pay mode the price from the intent is sent as it
            // was reformatted in onCreate.
            price = amountInput.getText().toString().trim();

            int priceValue;
            try {
                // Non-numeric text, decimals such as "150.5" and values beyond int range all throw
                // here and get the incorrect-amount message.
                priceValue = Integer.parseInt(price);
            } catch (NumberFormatException e) {
                showTimedDialog("請輸入正確的金額", 2000, false);
                return;
            }
            // The accepted range is 100 to 19975 inclusive: "99" and "19976" are rejected, while
            // "100" and "19975" pass.
            if (priceValue < 100) {
                showTimedDialog(getResources().getString(R.string.tw_chao_shang_top_up_400), 2000, false);
                return;
            } else if (priceValue > 19975) {
                showTimedDialog(getResources().getString(R.string.tw_chao_shang_top_up_19975), 2000, false);
                return;
            }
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
                        if (isAmountInput) {
                            // price was already validated as an int in requestPayCode, so parseInt
                            // succeeds here.
                            payPresenter.queryChargeCode(Integer.parseInt(price), 111, orderId == null ? "" : orderId);
                        } else {
                            // A pay-mode price may carry decimals, so it is parsed as a double and
                            // truncated; "150.70" becomes 150.
                            payPresenter.queryChargeCode((int) Double.parseDouble(price), 111, orderId);
                        }

                }
            }
        });
    }

    private void bindListeners() {
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                TWPayOrRechargeChaoShangActivity.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) requestPayCode();//連接網絡獲取資料
            }
        });
    }

    @Override
    public void onApiResult(String info, int resultCode, Object obj) {
        // Session or login failures show the login-expired dialog; other failures show info for
        // 3000 ms.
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

        LayoutInflater.from(this).inflate(R.layout.activity_tw_chaoshang_payorrecharge, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.new_gain_recharge_code));
        showNoticeImage(R.drawable.ico_close);
        payPresenter = new ChargeCodeRequest(this, this);

        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        AppLog.logError("TWPayOrRechargeChaoShangActivity: OrderNum = " + orderId);

        //check是儲值還是繳費
        price = getIntent().getStringExtra("KEY_ORDER_PRICES");

        priceFormat = new DecimalFormat("0.00");
        // A missing or empty price means top-up mode with the input field; any other value must
        // parse as a number, or Double.valueOf throws.
        if (price == null || "".equals(price)) {
            isAmountInput = true;//儲值
        } else {
            double priceDouble = Double.valueOf(price);//轉化為double金額
            if (ShopApplication.loadUserInfor() != null) {
                switch (ShopApplication.loadUserInfor().getTiUserType()) {
                    // Type 1 and unknown types truncate to an integer string, so "150.75" becomes
                    // "150"; types 2 and 3 keep two decimals, so "150.7" becomes "150.70".
                    case 1:
                        price = (int) priceDouble + "";  //轉化成int
                        break;
                    case 2:
                        price = priceFormat.format(priceDouble);//還是轉為String 金額格式為double
                        break;
                    case 3:
                        price = priceFormat.format(priceDouble);
                        break;
                    default:
                        price = (int) priceDouble + "";
                        break;
                }
                isAmountInput = false;
            } else {
                // finish does not stop onCreate, so return right after this call.
                gotoLogin(false);
                finish();
                return;
            }
        }

        //取得進來的userInfor，顯示單位
        if (ShopApplication.loadUserInfor() != null) {
            // The unit text follows the same user-type switch: type 1 and unknown types use
            // units_i_bi, type 2 uses units_use_twd, and type 3 uses units_cny.
            switch (ShopApplication.loadUserInfor().getTiUserType()) {
                case 1:
                    unit = getResources().getString(R.string.units_i_bi);
                    break;
                case 2:
                    unit = getResources().getString(R.string.units_use_twd);
                    break;
                case 3:
                    unit = getResources().getString(R.string.units_cny);
                    break;
                default:
                    unit = getResources().getString(R.string.units_i_bi);
                    break;
            }
        } else {
            gotoLogin(false);
            finish();
        }
        AppLog.logError("TWPayOrRechargeChaoShangActivity : prices = " + price);

        ShopApplication.loadUserInfor();

        //點擊輸入框以外的區域時隱藏鍵盤
        setUpUI(container = (LinearLayout) findViewById(R.id.pay_item_container));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        priceView = (TextView) findViewById(R.id.txt_payorrecharge_money);
        amountInput = (EditText) findViewById(R.id.edit_payorrecharge_money);

        //處理使用者進來是支付還是充值，是支付則顯示金額，是充值則顯示輸入框
        if (isAmountInput) {
            //顯示輸入框，讓使用者輸入儲值金額
            priceView.setVisibility(View.GONE);
            amountInput.setVisibility(View.VISIBLE);
        } else {
            amountInput.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            // The price is shown with the unit appended directly, for example "150.70" followed by
            // the unit text.
            priceView.setText(price + unit);
        }
        submitButton = (Button) findViewById(R.id.btn_payorrecharge);
        bindListeners();

    }

    @Override
    public void showPayWebView(PayOrRechargeWebViewModel rechargeModel) {
        // A null model opens nothing, and nothing opens without a network connection.
        if (rechargeModel == null) return;
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, TWRechargeWebViewActivity.class);
            intent.putExtra("TW_RECHARGE_OR_PAY_atm_OR_chaoshang", "chaoshang");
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
            // Every non-input view in the container tree gets this listener, so touching anywhere
            // outside a text field hides the keyboard.
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //隱藏軟鍵盤的方法
                    //in AppUtils
                    AppUtils.hideSoftInputForView(TWPayOrRechargeChaoShangActivity.this, root);
                    // Returning false lets the touched view handle the event normally after the
                    // keyboard is hidden.
                    return false;
                }
            });
        }
        //如果是佈局,就遍歷他所有的子View
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View innerView = ((ViewGroup) root).getChildAt(i);
                // 把找到的View迭代遍歷
                setUpUI(innerView);
            }
        }
    }
}
