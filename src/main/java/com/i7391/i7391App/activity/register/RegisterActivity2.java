/*
 * Shows the outcome of a registration step from a JSON string passed in the launching intent: a
 * true "status" closes the screen at once, otherwise the "data" text is shown as the message. The
 * confirm button leads to login, while the cancel button and the notice frame close the screen;
 * taps inside the fast-click window are ignored.
 */
package com.i7391.i7391App.activity.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
	private Button		btn_confirm, btn_cancel;
	private TextView	tv_message;
	private ImageView	iv_icon;

	/**
	 * Views are looked up here rather than in onCreate, so this must run after the popup layout
	 * has been inflated into rootView.
	 */
	private void showRegisterResult(String str) {
		iv_icon = (ImageView) findViewById(R.id.iv_nfc_pay_alert);
		tv_message = (TextView) findViewById(R.id.tv_nfc_popup_message);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		JSONObject jsn = null;
		try {
			jsn = new JSONObject(str == null ? "" : str);
			if (jsn.getBoolean("status")) {
				finish();
			} else {
				tv_message.setText( jsn.getString("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Listeners are attached after the try block, so both buttons still respond when parsing
		// fails and the message text is left unchanged.
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			if (AppUtils.isFastClick()) {
				return;
			}
			gotoLogin(false);
			break;
		case R.id.btn_cancel:
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;

		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		if (redirectToSplash(arg0)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.layout_nfc_pay_popup, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.title_general_register));
		showNoticeImage(R.drawable.general_alert_big);
		// The extra may be absent; parsing then fails with a JSONException that is caught in
		// showRegisterResult.
		String registerStr = getIntent().getStringExtra("KEY_fail_REGISTER_str");
		noticeFrame.setOnClickListener(this);
		showRegisterResult(registerStr);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreenView("sign up bound phone", "", "");
	}

}
