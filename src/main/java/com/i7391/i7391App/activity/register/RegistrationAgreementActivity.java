/*
 * Shows the registration agreement inside the base layout; tapping the notice icon closes it
 * unless the tap comes too soon after a previous one.
 */
package com.i7391.i7391App.activity.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class RegistrationAgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// When redirectToSplash reports a redirect, nothing is inflated and no listener is set.
		if (redirectToSplash(arg0)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_registration_agreement,
		rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.title_registration_agreement));
		showNoticeImage(R.drawable.general_alert_big);
		noticeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}
				finish();
			}
		});
	}

}
