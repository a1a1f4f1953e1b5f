/*
 * Static service-fee page: onCreate inflates the layout into rootView and routes noticeFrame
 * clicks to onClick, which finishes only for notice_frame and ignores fast repeat taps.
 */
package com.i7391.i7391App.activity.sell;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class ReleaseSellActivity_Fee extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Clicks with other ids are ignored.
        if (view.getId() == R.id.notice_frame) {
            if (AppUtils.isFastClick()) {
                return;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here when redirectToSplash returns true.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_service_fee, this.rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.market_rules));
        showNoticeImage(R.drawable.logo_icon);
        noticeFrame.setOnClickListener(this);
    }
}
