/*
 * Shows the lottery rules layout inside the base activity's root view under a subtitle, and closes
 * when the notice frame is tapped.
 */
package com.i7391.i7391App.activity.bonus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

/**
 * 抽奖规则
 */
public class BonusLuckdrawRulesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports a redirect, onCreate returns before inflating the layout
        // or attaching the click listener.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_lottery_rules, rootView);
        applyDefaultStatusBarColor();
        // Title設置
        showSubtitle(getResources().getString(R.string.title_rules_of_lottery));
        showNoticeImage(R.drawable.add_address);

        noticeFrame.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                // Rapid repeat taps are ignored before the activity is finished.
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }
}
