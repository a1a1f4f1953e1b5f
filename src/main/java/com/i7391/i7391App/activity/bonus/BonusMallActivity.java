/*
 * Shows a screen whose body is inflated from the bonus list layout into the base activity's root
 * view, with a title and a back image; tapping the notice frame closes it.
 */
package com.i7391.i7391App.activity.bonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class BonusMallActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirectToSplash returns true, onCreate stops here, so no layout is inflated and no
		// click listener is set.
		if (BonusMallActivity.this.redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_bonus_list, this.rootView);
		applyDefaultStatusBarColor();
		showSubtitle(this.getResources().getString(R.string. bonus_activity_title));
		showNoticeImage(R.drawable.top_default_left_back_img);
		this.noticeFrame.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			this.finish();
			break;
		default:
			break;
		}
	}
}
