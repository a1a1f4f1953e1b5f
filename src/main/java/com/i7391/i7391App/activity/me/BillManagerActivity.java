/*
 * A small menu screen with two entries: one opens the fund transaction list, the other opens the
 * bonus detail list. A back control closes the screen.
 */
package com.i7391.i7391App.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.bonus.BonusDetailActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

/**
 * 资金管理
 */
public class BillManagerActivity extends BaseActivity implements View.OnClickListener{

    private TextView billDetailEntry, bonusDetailEntry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirected to the splash screen, no views or listeners are set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_bill_manager, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.fund_details));
        showNoticeImage(R.mipmap.ic_nav_previous);
        noticeFrame.setOnClickListener(this);

        billDetailEntry = (TextView) findViewById(R.id.billDetail);
        bonusDetailEntry = (TextView) findViewById(R.id.bonusDetail);
        // Explicitly made visible here rather than relying on the layout's default visibility.
        bonusDetailEntry.setVisibility(View.VISIBLE);

        // Runs after both views have been found, because it registers this activity as their click
        // listener.
        bindClickListeners();
    }

    private void bindClickListeners() {
        billDetailEntry.setOnClickListener(this);
        bonusDetailEntry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.billDetail:
                // Each entry ignores fast repeat clicks, so a double tap does not open the same
                // screen twice.
                if (AppUtils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(BillManagerActivity.this, BillDetailActivity.class));
                break;
            case R.id.bonusDetail:
                if (AppUtils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(BillManagerActivity.this, BonusDetailActivity.class));
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
}
