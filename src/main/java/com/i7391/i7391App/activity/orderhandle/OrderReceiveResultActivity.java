/*
 * Result screen opened after a receipt and rating succeed, whose single button sends an analytics
 * event and calls gotoMain with 4.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class OrderReceiveResultActivity extends BaseActivity implements View.OnClickListener {

    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops before the layout is inflated and the button is
        // never found or bound.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_order_receive_result, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.star_pay));
        findViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void findViews() {
        payButton = (Button) findViewById(R.id.bt_payment_star);
    }

    private void bindListeners() {
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_payment_star:
                // Repeated quick taps are dropped, so the event is sent and gotoMain called once
                // per accepted tap.
                if (AppUtils.isFastClick()) return;
                sendEvent("balance payment","success complete","");
                gotoMain(4);
                break;
        }
    }
}
