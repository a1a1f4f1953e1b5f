/*
 * Second step of the password reset: it takes the nation code, region, account, phone and
 * verification code passed on by ResetAccountPwddActivity3_1, asks for a new password twice, and
 * sends all of them with resetPassword through PasswordResetApi. showPasswordReset parses the JSON
 * reply and on success opens RetrieveAccountSecretActivity4 with type "3"; the other
 * RetrieveAccountSecretView callbacks do nothing here.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RetrieveAccountSecretView;
import com.i7391.i7391App.presenter.PasswordResetApi;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.model.RetrieveAccountSecretModel;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;


public class ResetAccountPwddActivity3_2 extends BaseActivity implements View.OnClickListener, RetrieveAccountSecretView {

	private ClearEditText newPasswordInput;
	private ClearEditText confirmPasswordInput;
	private Button nextButton;
	private LinearLayout rootLayout;

	/**
	 * Copied from the intent in onCreate and passed unchanged to resetPassword.
	 */
	private int areaChoose;
	private String nationCode;
	private String phone;
	private String account;
	private String verifyCode;

	private String password;
	private String confirmPassword;

	private PasswordResetApi accountRequest;

	private void initListeners() {
		nextButton.setOnClickListener(this);
	}


	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.resetaccount_root);
		newPasswordInput = (ClearEditText) findViewById(R.id.resetaccount_newpwd_input);
		confirmPasswordInput = (ClearEditText) findViewById(R.id.resetaccount_confirm_pwd_input);
		nextButton = (Button) findViewById(R.id.resetaccount_next_button);
		setUpUI(rootLayout);
	}

	/**
	 * Checks emptiness, then 6 to 16 characters, then RegexValidator.isValidPassword. For example
	 * "abc12" (5 characters) fails on length before the pattern is tried.
	 */
	private boolean checkPassword(String pwd) {
		if (pwd == null || "".equals(pwd)) {
			showTimedDialog(getResources().getString(R.string.findPassword_06),2000,false);
			return false;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			showTimedDialog("密碼在6-16字元內，請重新填寫",2000,false);
			return false;
		}else if(!RegexValidator.isValidPassword(pwd)){
			showTimedDialog(getResources().getString(R.string.reset_account_pwd_hint), 2000, false);
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Applies the same rules as checkPassword but shows its own messages for the confirmation
	 * field.
	 */
	private boolean checkConfirmPassword(String pwd) {
		AppLog.logError("確認密碼校驗");
		if (pwd == null || "".equals(pwd)) {
			showTimedDialog(getResources().getString(R.string.findPassword_09), 2000, false);
			return false;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			showTimedDialog("密碼在6-16字元內，請重新填寫", 2000, false);
			return false;
		}else if(!RegexValidator.isValidPassword(pwd)){
			showTimedDialog("密碼由字母、數字、符號（除空格）至少兩種以上組成", 2000, false);
			return false;
		}else {
			return true;
		}
	}

	/**
	 * The passwords are not trimmed, so leading or trailing spaces are part of what is compared
	 * and sent. Each field is validated alone before the equality check, so a bad field gets its
	 * own message first.
	 */
	private void submit() {
		password = newPasswordInput.getText().toString();
		confirmPassword = confirmPasswordInput.getText().toString();
		if (!checkPassword(password)) {
			return;
		}
		if (!checkConfirmPassword(confirmPassword)) {
			return;
		}
		if (!password.equals(confirmPassword)) {
			showTimedDialog("設定密碼與確認密碼不一致，請重新輸入",2000,false);
			return;
		}
		sendEvent("set password", "confirm", "");
		if (checkNetworkAvailable()) {
			accountRequest.resetPassword(nationCode, phone, account,
					verifyCode, password);
		}

	}


	/**
	 * A false statusFlag shows msg as is; a true one parses the JSON. Success opens the result
	 * screen with type "3" and finishes this one.
	 */
	@Override
	public void showPasswordReset(boolean statusFlag, String msg) {
		if (statusFlag) {
			try {
				JSONObject jsonObject = new JSONObject(msg);
				boolean status = jsonObject.getBoolean("status");
				if (status) {
					sendEvent("set password", "confirm success", "");
					Intent intent = new Intent(this, RetrieveAccountSecretActivity4.class);
					intent.putExtra("KEY_TYPE", "3");
					startActivity(intent);
					ResetAccountPwddActivity3_2.this.finish();
				} else {
					sendEvent("set password", "confirm fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
					showTimedDialog(jsonObject.getString("info"),3000,true);
				}
			} catch (JSONException e) {
				sendEvent("set password", "confirm fail", "");
				showTimedDialog("數據解析錯誤，請聯繫客服",3000,true);
				e.printStackTrace();
			}
		} else {
			sendEvent("set password", "confirm fail", "");
			showTimedDialog(msg,3000,true);
		}
	}

	@Override
	public void showFindPasswordRequest(boolean statusFlag, String msg) {

	}

	@Override
	public void showAccountSecret(RetrieveAccountSecretModel rm) {

	}

	@Override
	public void showResetCodeCheck(boolean statusFlag, String msg) {

	}

	@Override
	public void onClick(View v) {
		// Both branches ignore clicks that AppUtils.isFastClick reports as repeats.
		switch (v.getId()) {
			case R.id.resetaccount_next_button:
				if (AppUtils.isFastClick()) {
					return;
				}
				submit();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_resetaccount_set_password, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.set_password));
		showNoticeImage(R.drawable.icon_service);
		noticeFrame.setOnClickListener(this);
		// Defaults to 0 when the extra is missing, and 0 makes the activity finish.
		areaChoose = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
		nationCode = getIntent().getStringExtra("KEY_vcNationCode");
		account = getIntent().getStringExtra("KEY_Account");
		phone = getIntent().getStringExtra("KEY_Mobile");
		verifyCode = getIntent().getStringExtra("KEY_Code");
		if (areaChoose == 0) {
			this.finish();
		}
		accountRequest = new PasswordResetApi(this, this);
		bindViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreenView("set password", "", "");
    }

	@Override
	public void onApiResult(String message, int code, Object tag) {

	}

	/**
	 * Same recursive touch setup as in step 3_1: every non-EditText view hides the keyboard on
	 * touch and still lets the touch continue.
	 */
	public void setUpUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(ResetAccountPwddActivity3_2.this, rootLayout);
					rootLayout.clearFocus();
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpUI(innerView);
			}
		}
	}
}
