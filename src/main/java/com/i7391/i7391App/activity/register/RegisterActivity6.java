/*
 * Shows the final success screen for either binding or registration, chosen by the "KEY_is_bind"
 * extra. Its only button goes to login when no access token is held and to the main screen
 * otherwise; the company flag only changes the analytics screen name.
 */
package com.i7391.i7391App.activity.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class RegisterActivity6 extends BaseActivity implements View.OnClickListener {
	private Button submitButton;
	private boolean isBind;
	private boolean isCompanyRegister = false;
	private TextView titleText;
	private TextView subtitleText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_done_register:
			if (AppUtils.isFastClick()) {
				return;
			}
			// A null and an empty token both count as not logged in.
			if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
			gotoLogin(false);
			}else {
			gotoMain(0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) {
			return;
		}

		LayoutInflater.from(this).inflate(R.layout.activity_done_registration, rootView);
		applyDefaultStatusBarColor();

		isBind = getIntent().getBooleanExtra("KEY_is_bind", false);
		isCompanyRegister = getIntent().getBooleanExtra("KEY_is_company_register", false);
		titleText = (TextView) findViewById(R.id.textView_done_register_title);
		subtitleText = (TextView) findViewById(R.id.textView_done_register_subtitle);
		submitButton = (Button) findViewById(R.id.button_done_register);
		// Binding hides the subtitle and uses the bind titles; otherwise the step-4 registration
		// title and success text are shown with the subtitle visible.
		if (isBind) {
			subtitleText.setVisibility(View.GONE);
			showSubtitle(getResources().getString(R.string.title_bind_success));
			titleText.setText(getResources().getString(R.string.bind_successfully));
		} else {
			subtitleText.setVisibility(View.VISIBLE);
			showSubtitle(getResources().getString(R.string.title_general_register_step4));
			titleText.setText(getResources().getString(R.string.register_successfully));
		}
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bind flag is checked first, so a bind reports the general success name even if the
		// company flag is also set.
		if (isBind) {
			sendScreenView("sign up success", "", "");
		} else if (isCompanyRegister) {
			sendScreenView("sign up company success", "", "");
		} else {
			sendScreenView("sign up success", "", "");
		}
	}
}
