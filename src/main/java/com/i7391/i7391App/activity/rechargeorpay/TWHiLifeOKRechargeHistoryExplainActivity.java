/*
 * Shows a static explanation layout with a subtitle and service icon. Its one handled click, on
 * the notice frame, closes the activity unless AppUtils.isFastClick flags it as a rapid repeat.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class TWHiLifeOKRechargeHistoryExplainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops and no layout is inflated.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_tw_hilife_and_ok_recharge_history_explain, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.iphone_or_android));
        showNoticeImage(R.drawable.service);
        noticeFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if(AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
}
