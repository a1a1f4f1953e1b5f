/*
 * Shows a payment result screen. findViews always hides the failure layout and shows the success
 * layout, and onCreate then fills in the order id from the KEY_ORDER_ID extra. findViews must run
 * before the order id is set and before bindListeners, because both use views it looks up. The
 * back button and the retry text both call gotoMain(4). The order-list text opens
 * OrderListActivity with KEY_IS_BUYER set to 180 and then closes this screen.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.orderhandle.OrderListActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

/**
 * 八達通支付結果頁面
 */
public class HKDBaDaTongPayResultActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleText;

    private TextView retryText;//重試
    private LinearLayout failLayout;
    private LinearLayout successLayout;

    private LinearLayout actionLayout;
    private TextView statusText;//狀態
    private TextView orderNoText;//訂單號
    private Button backButton;
    private TextView orderListText;//訂單列表

    private void findViews() {
        //支付狀態
        titleText = (TextView) findViewById(R.id.tvPayResultTilte);
        titleText.setText(getResources().getString(R.string.gw_bodaton_pay_title));
        //支付失敗按鈕
        retryText = (TextView) findViewById(R.id.btnPayFail);
        //支付界面狀態
        failLayout = (LinearLayout) findViewById(R.id.layoutPayFail);
        successLayout = (LinearLayout) findViewById(R.id.layoutPaySucc);

        // Visibility is fixed here and is not taken from any extra. No other shown code changes
        // it, so the failure layout stays hidden.
        failLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        //訂單狀態
        statusText = (TextView) findViewById(R.id.tvCurrencyResult);
        //訂單號
        orderNoText = (TextView) findViewById(R.id.tvOrderNo);
        //返回主界面
        backButton = (Button) findViewById(R.id.btnBackPayResult);
        //查看訂單
        orderListText = (TextView) findViewById(R.id.tvToOrderListNow);
        actionLayout = (LinearLayout) findViewById(R.id.layoutPayAction);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        orderListText.setOnClickListener(this);
        retryText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBackPayResult) {
            if (AppUtils.isFastClick()) {
                return;
            }
            // This branch and the retry branch go to the same main-screen index, 4.
            gotoMain(4);
        } else if (id == R.id.btnPayFail) {
            if (AppUtils.isFastClick()) {
                return;
            }
            gotoMain(4);
        } else if (id == R.id.tvToOrderListNow) {
            if (AppUtils.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this,OrderListActivity.class);
            //發送請求到查詢界面
            intent.putExtra("KEY_IS_BUYER", 180);
            startActivity(intent);
            // Finishing here removes the result screen from the back stack, so going back from the
            // order list does not return to it.
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, findViews and bindListeners never run, so every view
        // field stays null.
        if (redirectToSplash(savedInstanceState)){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_hkd_bada_tong_pay_result, rootView);
        applyDefaultStatusBarColor();
        hideNotice();
        // The order id is read and shown in the order number view.
        String orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        //初始化視圖
        findViews();
        orderNoText.setText(orderId);
        //設置監聽
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
