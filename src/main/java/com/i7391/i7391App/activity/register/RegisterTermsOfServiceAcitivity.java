/*
 * Shows the terms of service inside the base layout, and the notice icon closes the screen,
 * ignoring taps inside the fast-click window.
 */
package com.i7391.i7391App.activity.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class RegisterTermsOfServiceAcitivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// When redirectToSplash reports a redirect, nothing is inflated and no listener is set.
		if(redirectToSplash(arg0)){
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_register_terms_of_service, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.title_general_terms_of_service));
		showNoticeImage(R.drawable.general_alert_big);
		noticeIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.notice_icon:
					if (AppUtils.isFastClick()) {
						return;
					}
					finish();
					break;
				}
			}
		});
	}

}
