/*
 * Shows the payment summary for one order built from three Intent extras. onCreate closes the
 * screen when the order id, price or fee extra is null or empty. Otherwise bindPaymentInfo parses
 * the price and fee, stores their combined total in totalAmount and writes it into the total and
 * detail views. setPayClickListener must run after bindPaymentInfo, because it uses the payButton
 * found there. In the shown code a pay tap only runs validateAmount, and a tap on the notice frame
 * closes the screen.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;

/**
 * 八達通支付頁面
 */
public class HKDBaDaTongPayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout feeLayout;
    private TextView totalText;
    private TextView detailText;
    private Button payButton;

    private String orderId;//訂單ID
    private String orderPrices;//訂單金額
    private String newOrderFee;//交易手續費
    /**
     * Stays 0 until bindPaymentInfo sets it; validateAmount compares it against the 10 minimum.
     */
    private double totalAmount;//合計金額
    /**
     * 校驗金額
     */
    private void validateAmount() {
        //判斷金額是否為空
        if (orderPrices == null || "".equals(orderPrices)) {
            showTimedDialog("當前繳款金額加手續費小於10.0元，無法使用該支付方式", 2000, false);
        } else {
            // Example: a price of 8 plus a fee of 1.5 gives 9.5, which is under 10, so the
            // two-second dialog shows. A total of exactly 10 passes, and the method returns
            // without showing anything.
            if (totalAmount < 10) {
                showTimedDialog("當前繳款金額加手續費小於10.0元，無法使用該支付方式", 2000, false);
            }
        }
    }

    /**
     * 初始化支付信息
     */
    private void bindPaymentInfo() {
        feeLayout = (LinearLayout) findViewById(R.id.layoutPayMsg);
        totalText = (TextView) findViewById(R.id.tvNeedAmount);
        detailText = (TextView) findViewById(R.id.tvPayMsg);
        payButton = (Button) findViewById(R.id.btnCardPay);
        payButton = (Button) findViewById(R.id.btnCardPay);
        // Double.valueOf throws NumberFormatException for text that is not a number. onCreate only
        // rules out null and empty extras, so both extras must already hold numeric text.
        totalAmount = MathUtils.add(Double.valueOf(orderPrices),Double.valueOf(newOrderFee));
        //設置合計金額
        totalText.setText(totalAmount+getResources().getString(R.string.gw_hongkong_money));
        String firstStr = totalAmount+"HKD=";
        String secondStr = orderPrices+"HKD"+"（訂單金額）"+"+"+newOrderFee+"HKD"+"（交易手續費）"+"，單筆最低10"+getResources().getString(R.string.gw_hongkong_money);
        //設置支付詳細信息
        detailText.setText(Html.fromHtml("使用現實支付："+"<font color=\"#ff5f4a\"><b>"+firstStr+"</b></font>"+secondStr));
    }

    /**
     * 支付按鈕監聽
     */
    private void setPayClickListener() {
        payButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notice_frame) {
            // isFastClick drops a quick repeated tap, so finish or the amount check does not run
            // twice.
            if (AppUtils.isFastClick()) {
                return;
            }
            finish();
        } else if (id == R.id.btnCardPay) {
            if (AppUtils.isFastClick()) {
                return;
            }
            //校驗金額邏輯
            validateAmount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, no layout is inflated and no field is set.
        if (redirectToSplash(savedInstanceState)){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_hkd_bada_tong_pay, rootView);

        applyDefaultStatusBarColor();
        //設置子標題
        showSubtitle(getResources().getString(R.string.gw_alipay_rmb_title));
        //顯示通知條
        showNoticeImage(R.mipmap.gw_contact_kefu);
        // noticeFrame comes from BaseActivity. Sending its click here lets the notice_frame branch
        // of onClick close the screen.
        noticeFrame.setOnClickListener(this);
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        orderPrices = getIntent().getStringExtra("KEY_ORDER_PRICES");
        newOrderFee = getIntent().getStringExtra("KEY_NEW_ORDER_FEE");
        if (orderId == null || "".equals(orderId)
                || orderPrices == null || "".equals(orderPrices)
                || newOrderFee == null || "".equals(newOrderFee)){
            finish();
            return;
        }
        //初始化支付信息
        bindPaymentInfo();
        //支付按鈕監聽
        setPayClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
