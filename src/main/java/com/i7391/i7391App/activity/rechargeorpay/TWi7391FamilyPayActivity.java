/*
 * Shows the static family-mart payment instructions. Only the back frame is clickable, and it
 * closes the activity unless AppUtils.isFastClick flags the tap; every onResume reports a screen
 * view.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class TWi7391FamilyPayActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_family_pay, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.tw_family_pay));
        showNoticeImage(R.drawable.orderdeail_back);
        noticeFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not only the first display, so returning from another screen
        // counts again.
        sendScreenView("family mart payment statement", "", "");
    }
}
