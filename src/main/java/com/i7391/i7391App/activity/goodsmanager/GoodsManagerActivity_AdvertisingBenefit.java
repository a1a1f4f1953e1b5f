/*
 * Shows the advertising benefit layout under its title, with the notice image finishing the screen
 * when tapped, unless AppUtils.isFastClick reports a rapid repeat tap.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class GoodsManagerActivity_AdvertisingBenefit extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState))
			return;
		LayoutInflater.from(this).inflate(R.layout.activity_goodsmanager_advertising_benefit, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.goodsmanager_advertising_benefit_title));
		showNoticeImage(R.drawable.icon_notice);
		noticeFrame.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The notice frame is the only view given this listener, so its case is the only one.
		switch (v.getId()) {
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {return;}
			finish();
			break;
		}
	}
}
