/*
 * Shows a static explanation page for the recharge history. onCreate inflates the explanation
 * layout under the base activity's root view with a subtitle and a back bar, and the only handled
 * click closes the screen.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class TWLRechargeHistoryExplainActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_twl_live_bill_explain, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.st_explain_title));
        showNoticeImage(R.drawable.bar_notice);
        noticeFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                // A tap that isFastClick reports as too quick is ignored before finishing.
                if (AppUtils.isFastClick()) return;
                finish();
                break;
        }
    }

}
