/*
 * Acts as the feedback-center menu: it opens the appeal type screen for a new appeal or
 * AppealListActivity for existing ones. Back and the notice icon both call gotoMain(4). Every
 * resume checks the currency type and shows the login-expired dialog when it is 0.
 */
package com.i7391.i7391App.activity.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class AppealManagerActivity extends BaseActivity implements OnClickListener {

	private TextView typeButton;

	private TextView listButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this returns true, no layout or listeners are set up.
		if (redirectToSplash(savedInstanceState))
			return;

		LayoutInflater.from(this).inflate(R.layout.activity_appeal_manager, rootView, true);

		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.txt_feedback_center));
		showNoticeImage(R.drawable.ic_appeal_add);

		typeButton = (TextView) findViewById(R.id.text_new_appeal);
		listButton = (TextView) findViewById(R.id.text_feedback);

		typeButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		noticeFrame.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the check happens again after returning from the appeal
		// screens.
		if (ShopApplication.getCurrencyType() == 0)
			showLoginExpiredDialog(false);
	}

	@Override
	public void onBackPressed() {
		gotoMain(4);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.notice_frame:

			if (AppUtils.isFastClick())
				return;

			gotoMain(4);

			break;

		case R.id.text_new_appeal:

			if (AppUtils.isFastClick())
				return;

			startActivity(new Intent(this, AppealTypeActivity.class));

			break;

		case R.id.text_feedback:

			if (AppUtils.isFastClick())
				return;

			startActivity(new Intent(this, AppealListActivity.class));

			break;
		}
	}

}
