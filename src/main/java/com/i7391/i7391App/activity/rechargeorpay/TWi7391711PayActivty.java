/*
 * Shows the convenience-store top-up instructions with a confirm button. Confirm opens
 * OrderListActivity with fixed extras and closes this screen, while the back frame just closes it.
 * Both clicks are ignored when AppUtils.isFastClick returns true.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.orderhandle.OrderListActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class TWi7391711PayActivty extends BaseActivity implements View.OnClickListener {
    private Button confirmButton;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_711_pay, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.tw_711_pay));
        showNoticeImage(R.drawable.orderdeail_back);
        confirmButton = (Button) findViewById(R.id.confirm);
        tipText = (TextView) findViewById(R.id.tipText);
        // The instruction text is fixed here rather than read from resources; the fee and amount
        // limits it mentions are not checked anywhere in this class.
        String str = "輸入儲值DemoShop金額，按「確認」。( PS：便利商店將收取25元手續費，此手續費不用在繳款機器上輸入，請至櫃檯繳款時，直接加多25元給店員。每次繳款金額不能少於 100元，不得大於 10000 元 。)";
        tipText.setText(str);
        noticeFrame.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    Intent intent = new Intent(this, OrderListActivity.class);
                    // Fixed extras read by OrderListActivity: custom type 3, and the value 180
                    // under KEY_IS_BUYER, passed as given.
                    intent.putExtra("KEY_ORDER_CUSTOMTYPE", 3);
                    intent.putExtra("KEY_IS_BUYER", 180);
                    startActivity(intent);
                    // finish removes this screen, so Back from the order list skips these
                    // instructions.
                    finish();
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    finish();
                }
                break;
        }
    }
}
