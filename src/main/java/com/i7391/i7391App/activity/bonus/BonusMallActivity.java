package com.i7391.i7391App.activity.bonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.utils.ClickUtils;

public class BonusMallActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance stops here, so no layout or listener setup runs a second time for
		// it.
		if (BonusMallActivity.this.isRecreated(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_bonus_list, this.contentLayout);
		initTopBar();
		setTitleText(this.getResources().getString(R.string. bonus_activity_title));
		setTopLeftImage(R.drawable.top_default_left_back_img);
		this.topLeftImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImageView:
			// Repeated quick taps are dropped, so a double tap cannot call finish twice.
			if (ClickUtils.isFastClick()) {
				return;
			}
			this.finish();
			break;
		default:
			break;
		}
	}
}
