/*
 * Shows a static screen titled with the sell_refuse string; the back case is the only click
 * handled, and it finishes the activity after the fast-click guard.
 */
package com.i7391.i7391App.activity.sell;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class ReleaseSellActivity_UnSell extends BaseActivity implements View.OnClickListener{
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 返回 */
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			this.finish();
			break;

		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirected to the splash screen, no layout is inflated.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_release_sell_unsell, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.sell_refuse));
		showNoticeImage(R.mipmap.img_notice_off);
		// noticeFrame from BaseActivity is the only view wired to this listener.
		noticeFrame.setOnClickListener(this);
	}
}
