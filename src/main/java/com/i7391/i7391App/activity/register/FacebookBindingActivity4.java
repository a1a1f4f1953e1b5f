package com.i7391.i7391App.activity.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.FacebookRegisterView;
import com.i7391.i7391App.presenter.FacebookRegisterApi;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerifyCodeGenerator;
import com.i7391.i7391App.model.facebook.FacebookRegisteHKMOModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteMainlandModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteTWModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSCheckModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSModel;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBindingActivity4 extends BaseActivity implements View.OnClickListener, FacebookRegisterView {
	private ClearEditText phoneEdit;
	private RelativeLayout phoneInputLayout;
	private ClearEditText codeEdit;
	private RelativeLayout codeInputLayout;
	private TextView getCodeButton;
	private TextView codeErrorView;
	private TextView phoneErrorView;
	private TextView sendSmsView;
	private LinearLayout smsTipLayout;
	private Button confirmButton;
	/**
	 * Region from the KEY_AREA_CHOOSE extra: 1 to 5 get a country code, a length limit and a tip;
	 * with the default 0 none of these are set, and checkPhone only requires a non-empty number.
	 */
	private int areaType;
	private CheckBox noSmsCheckBox;
	private TextView areaFlagView;
	private TextView areaLabelView;
	private TextView smsTipView;
	/**
	 * Seconds left before the get-code button is enabled again; the countdown handler lowers it
	 * once per tick and puts it back to 180 when it runs out.
	 */
	private int countdownSeconds = 180;
	private LinearLayout rootLayout;
	private LinearLayout tipLayout;
	private Handler countdownHandler;
	/**
	 * Code generated once when the views are built; it is shown in the tip and later sent as
	 * smsCode on the send-it-yourself path, so both use the same value.
	 */
	private String defaultCode;
	private String smsCode;
	private String countryCode;
	private String phoneNumber;
	/**
	 * Set by failed checks and cleared by passing ones; the focus listeners read these flags to
	 * decide whether an error that is showing can be hidden.
	 */
	private boolean phoneInvalid;
	private boolean codeInvalid;
	private FacebookRegisterApi registerPresenter;
	private String openId;
	private String facebookToken;

	/**
	 * Returns false only when the field was last marked invalid and its text is unchanged, which
	 * keeps the error on screen. Example: phoneInvalid true, phoneNumber "123", field "123" gives
	 * false; field "1234" gives true and the error is cleared.
	 */
	private boolean needsRevalidate(boolean previouslyInvalid,
			String previousValue, String currentValue) {
		return !previouslyInvalid || previousValue == null
				|| !previousValue.equals(currentValue);
	}

	/**
	 * Clearing focus first runs the focus listeners, so both fields are validated before the
	 * trimmed values are read. The checks short-circuit: a bad phone number stops the code check,
	 * and the network is checked last.
	 */
	private void submitCode(String type) {
		phoneEdit.clearFocus();
		codeEdit.clearFocus();
		AppUtils.hideSoftInputForView(FacebookBindingActivity4.this, rootLayout);
		phoneNumber = phoneEdit.getText().toString().trim();
		smsCode = codeEdit.getText().toString().trim();
		if (checkPhone(phoneNumber, false) && checkCode(smsCode, false) && checkNetworkAvailable()) {
			registerPresenter.checkFacebookRegisterCode(openId, facebookToken, type, countryCode, phoneNumber, smsCode);
		}
	}

	/**
	 * Forwards the current field values to the next step, so on the type "2" path the code passed
	 * on is defaultCode rather than anything typed.
	 */
	private void openVerifyPage(String type) {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(FacebookBindingActivity4.this, FacebookBindingActivity5.class);
			intent.putExtra("KEY_AREA_CHOOSE", areaType);
			intent.putExtra("KEY_msgtype_REGISTER", type);
			intent.putExtra("KEY_mobile_REGISTER", phoneNumber);
			intent.putExtra("KEY_code_REGISTER", smsCode);
			intent.putExtra("KEY_countrycode_REGISTER", countryCode);
			intent.putExtra("KEY_FACEBOOK_OPEN_ID", openId);
			intent.putExtra("KEY_FACEBOOK_TOKEN", facebookToken);
			startActivity(intent);
		}
	}

	private void findViews() {
		tipLayout = (LinearLayout) findViewById(R.id.facebook_bind_tip_layout4);
		rootLayout = (LinearLayout) findViewById(R.id.facebook_bind_module_layout4);
		setUpUI(rootLayout);
		areaFlagView = (TextView) findViewById(R.id.area_flag_sms);
		areaLabelView = (TextView) findViewById(R.id.area_label_sms);
		phoneInputLayout = (RelativeLayout) findViewById(R.id.facebook_binding_phone_input_layout4);
		phoneEdit = (ClearEditText) findViewById(R.id.facebook_binding_phone_edit4);
		phoneErrorView = (TextView) findViewById(R.id.facebook_binding_phone_error_view4);
		codeInputLayout = (RelativeLayout) findViewById(R.id.facebook_binding_code_input_layout4);
		codeEdit = (ClearEditText) findViewById(R.id.facebook_binding_code_edit4);
		getCodeButton = (TextView) findViewById(R.id.facebook_binding_code_button4);
		codeErrorView = (TextView) findViewById(R.id.facebook_binding_code_error_view4);
		noSmsCheckBox = (CheckBox) findViewById(R.id.facebook_no_sms_check4);
		smsTipView = (TextView) findViewById(R.id.facebook_sms_tip_view4);
		// Generated before the switch because every region's tip embeds it.
		defaultCode = VerifyCodeGenerator.generateVerifyCode();

		String tipText = "";
		// Each region hides tipLayout, builds an HTML tip and caps the phone field at the
		// length checkPhone demands: 10 digits for area 1, 8 for areas 2 and 3, 11 for areas 4
		// and 5 (area 5 also takes 10). Any other value leaves the tip empty and the field uncapped.
		switch (areaType) {
		// 台湾
		case 1:
			tipLayout.setVisibility(View.GONE);
			tipText = "如若等待時間過長，您也可以編輯簡訊："
					+ "<font color=\"#FEB600\"><b>" + defaultCode
					+ "</b></font>" + "<br>" + "發送至："
					+ "<font color=\"#FEB600\"><b>" + "XXXXXXXXXX"
					+ "</b></font>" + "<br>" + "發送簡訊後點擊下方按鈕驗證";
			phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			break;
		// 香港
		case 2:
			tipLayout.setVisibility(View.GONE);
			tipText = "如若等待時間過長，您也可以編輯簡訊："
					+ "<font color=\"#FEB600\"><b>" + defaultCode
					+ "</b></font>" + "<br>" + "發送至："
					+ "<font color=\"#FEB600\"><b>" + "852-55550123"
					+ "</b></font>" + "<br>" + "發送簡訊後點擊下方按鈕驗證";
			phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
			break;
		// 澳门
		case 3:
			tipLayout.setVisibility(View.GONE);
			tipText = "如若等待時間過長，您也可以編輯簡訊："
					+ "<font color=\"#FEB600\"><b>" + defaultCode
					+ "</b></font>" + "<br>" + "發送至："
					+ "<font color=\"#FEB600\"><b>" + "852-55550123"
					+ "</b></font>" + "<br>" + "發送簡訊後點擊下方按鈕驗證";
			phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
			break;
		// 大陆
		case 4:
		// 马来西亚
		case 5:
			tipLayout.setVisibility(View.GONE);
			tipText = "如若等待時間過長，您也可以編輯簡訊："
					+ "<font color=\"#FEB600\"><b>" + defaultCode
					+ "</b></font>" + "<br>" + "發送至："
					+ "<font color=\"#FEB600\"><b>" + "XXXXXXXXXXX"
					+ "</b></font>" + "<br>" + "發送簡訊後點擊下方按鈕驗證";
			phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
			break;
		default:
			break;
		}
		// Html.fromHtml turns the font and bold tags into styled text; an empty tipText gives an
		// empty view.
		smsTipView.setText(Html.fromHtml(tipText));
		smsTipLayout = (LinearLayout) findViewById(R.id.facebook_sms_tip_layout4);
		sendSmsView = (TextView) findViewById(R.id.facebook_send_sms_button4);
		confirmButton = (Button) findViewById(R.id.facebook_confirm_button4);
		// Runs last because it needs areaFlagView and areaLabelView, which are looked up above; it
		// also sets the countryCode that later requests use.
		setAreaInfo();
	}

	private void bindListeners() {
		phoneEdit.clearFocus();
		codeEdit.clearFocus();

		sendSmsView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// The keyboard's done, next or null action, or the field's own id, submits exactly as the
		// confirm button does; returning true consumes the action.
		codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int id, KeyEvent event) {
				switch (id) {
				case R.id.facebook_binding_code_edit4:
				case EditorInfo.IME_NULL:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_NEXT:
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						submitCode("1");
					}
					return true;
				default:
					break;
				}
				return false;
			}

		});

		// Shows the send-it-yourself tip only while the box is checked; the analytics event is
		// sent on every change, whether checked or unchecked.
		noSmsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						sendEvent("fb login account bind2", "no SMS received button", "");
						if (noSmsCheckBox.isChecked()) {
							smsTipLayout.setVisibility(View.VISIBLE);
						} else {
							smsTipLayout.setVisibility(View.GONE);
						}
					}
				});

		// On gaining focus the error is hidden unless the same invalid number is still there. On
		// losing focus the text is stored and checked: a pass resets the error text and color and
		// sets the focused background, and a failure is drawn by showPhoneError.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (needsRevalidate(phoneInvalid, phoneNumber,
							phoneEdit.getText().toString())) {
						phoneErrorView.setVisibility(View.GONE);
						phoneInputLayout
								.setBackgroundResource(R.drawable.shape_login_input_bg);
					}
				} else {
					phoneNumber = phoneEdit.getText().toString();
					if (checkPhone(phoneNumber, false)) {
						phoneInvalid = false;
						phoneErrorView.setVisibility(View.GONE);
						phoneErrorView.setText(getResources().getString(
								R.string.facebook_no_mobile_input));
						phoneErrorView.setTextColor(ContextCompat.getColor(
								FacebookBindingActivity4.this, R.color.font6));
						phoneInputLayout
								.setBackgroundResource(R.drawable.shape_login_input_focus_bg);
					}
				}
				// Passes the event on to ClearEditText's own onFocusChange so its behaviour still
				// runs next to this listener.
				phoneEdit.onFocusChange(view, hasFocus);
			}
		});

		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus shows a hint in the font2 color rather than hiding the line,
					// unless an unchanged invalid code keeps the red error.
					if (needsRevalidate(codeInvalid, smsCode, codeEdit.getText()
							.toString())) {
						codeErrorView.setText("請輸入手機簡訊中的驗證碼");
						codeErrorView.setTextColor(ContextCompat.getColor(
								FacebookBindingActivity4.this, R.color.font2));
						codeErrorView.setVisibility(View.VISIBLE);
						codeInputLayout
								.setBackgroundResource(R.drawable.shape_login_input_bg);
					}
				} else {
					// Losing focus stores and checks the code; on failure checkCode has already
					// drawn the error, so only success needs handling here.
					smsCode = codeEdit.getText().toString();
					if (checkCode(smsCode, false)) {
						codeInvalid = false;
						codeErrorView.setVisibility(View.GONE);
						codeInputLayout
								.setBackgroundResource(R.drawable.shape_login_input_focus_bg);
					}
				}
				codeEdit.onFocusChange(view, hasFocus);
			}
		});
	}

	private void setAreaInfo() {
		switch (areaType) {
		// 台湾
		case 1:
			countryCode = "886";
			areaFlagView.setBackgroundResource(R.drawable.flag_tw);
			areaLabelView.setText("註冊地區：台灣地區+" + countryCode);
			break;
		// 香港
		case 2:
			countryCode = "852";
			areaFlagView.setBackgroundResource(R.drawable.flag_hk);
			areaLabelView.setText("註冊地區：香港地區+" + countryCode);
			break;
		// 澳门
		case 3:
			countryCode = "853";
			areaFlagView.setBackgroundResource(R.drawable.flag_mo);
			areaLabelView.setText("註冊地區：澳門地區+" + countryCode);
			break;
		// 大陆
		case 4:
			countryCode = "86";
			areaFlagView.setBackgroundResource(R.drawable.flag_china);
			areaLabelView.setText("註冊地區：大陸地區+" + countryCode);
			break;
		// 马来西亚
		case 5:
			countryCode = "60";
			areaFlagView.setBackgroundResource(R.drawable.flag_malaysia);
			areaLabelView.setText("註冊地區：馬來西亞地區+" + countryCode);
			break;
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread running onCreate, so the button
	 * updates run on the UI thread.
	 */
	private void initCountdownHandler() {
		countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// Each tick shows the count, lowers it and posts the next tick 1000 ms later.
					// From 180 the first tick shows 180 at once; the count reaches 0 after 180
					// ticks, and the next tick restores the label, re-enables the button and
					// resets the count to 180.
					if (countdownSeconds > 0) {
						getCodeButton.setText("重新發送(" + countdownSeconds + ")");
						getCodeButton
								.setBackgroundResource(R.drawable.shape_login_button_gray);
						countdownSeconds--;
						getCodeButton.setEnabled(false);
						countdownHandler.sendEmptyMessageDelayed(0, 1000);
					} else {
						countdownSeconds = 180;
						getCodeButton
								.setText(getString(R.string.vertify_verifycode_send_string));
						getCodeButton
								.setBackgroundResource(R.drawable.shape_login_button);
						getCodeButton.setEnabled(true);
						countdownHandler.removeMessages(0);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Accepts any code of at least four characters. Failure marks the field invalid and draws the
	 * error; success only clears the flag and leaves the views to the caller.
	 */
	private boolean checkCode(String code, boolean toast) {
		if (code == null || "".equals(code)
				|| code.length() < 4) {
			codeInvalid = true;
			codeErrorView.setText("驗證碼輸入錯誤，請查看簡訊再次輸入");
			codeErrorView.setTextColor(ContextCompat.getColor(this, R.color.font6));
			codeErrorView.setVisibility(View.VISIBLE);
			codeInputLayout
					.setBackgroundResource(R.drawable.shape_login_input_error_bg);
			return false;
		}
		codeInvalid = false;
		return true;
	}

	/**
	 * Exact lengths per region: 10 for area 1, 8 for areas 2 and 3, 11 for area 4. Area 5 accepts
	 * 10 or 11 characters, and any other area accepts any non-empty text.
	 */
	private boolean checkPhone(String phone, boolean toast) {
		if (phone == null || "".equals(phone)) {
			showPhoneError();
			return false;
		}
		switch (areaType) {
		// 台湾
		case 1:
			if (phone.length() != 10) {
				showPhoneError();
				return false;
			}
			break;
		// 香港
		case 2:
			if (phone.length() != 8) {
				showPhoneError();
				return false;
			}
			break;
		// 澳门
		case 3:
			if (phone.length() != 8) {
				showPhoneError();
				return false;
			}
			break;
		// 大陆
		case 4:
			if (phone.length() != 11) {
				showPhoneError();
				return false;
			}
			break;
		case 5:
			if (phone.length() >= 10 && phone.length() <= 11) {
				return true;
			}
			showPhoneError();
			return false;
		}
		phoneInvalid = false;
		return true;
	}

	/**
	 * Shared failure drawing for every phone rule: it sets the flag, the message, the red text
	 * color and the error background.
	 */
	private void showPhoneError() {
		phoneInvalid = true;
		phoneErrorView.setText(getResources().getString(
				R.string.facebook_no_mobile_input));
		phoneErrorView.setTextColor(ContextCompat.getColor(this, R.color.font6));
		phoneErrorView.setVisibility(View.VISIBLE);
		phoneInputLayout
				.setBackgroundResource(R.drawable.shape_login_input_error_bg);
	}

	/**
	 * Required by FacebookRegisterView; this screen makes no registration requests, so the three
	 * methods are left empty.
	 */
	@Override
	public void showRegisterMainland(FacebookRegisteMainlandModel model) {

	}

	@Override
	public void showRegisterTW(FacebookRegisteTWModel model) {

	}

	@Override
	public void showRegisterHKMO(FacebookRegisteHKMOModel model) {

	}

	/**
	 * Null means no result, and nothing happens. A non-success model's data is shown directly as
	 * the message. Otherwise the data is parsed as JSON: a true status starts the countdown and
	 * shows info for one second, and a false status reports the error code to analytics and either
	 * opens RegisterActivity2 for one specific code or shows info for three seconds.
	 */
	@Override
	public void showRegisterSms(FacebookRegisterCodeSMSModel model) {
		if (model == null) {
			return;
		}
		if (model.isSuccess()) {
			JSONObject json;
			try {
				json = new JSONObject(model.getData());
				if (json.getBoolean("status")) {
					// Message 0 starts the countdown handler's self-reposting ticks; the handler
					// is created in onCreate, before any button can send a request.
					countdownHandler.sendEmptyMessage(0);
					showTimedDialog(json.getString("info"), 1000, true);
				} else {
					int errResult = getErrCode(json);
					sendEvent("fb sign up new phone verification", "not get code", ""+errResult);

					if (errResult == -210200303) {
						Intent intent = new Intent(FacebookBindingActivity4.this,
								RegisterActivity2.class);
						// Passes the raw response on so RegisterActivity2 can read the failure
						// itself.
						intent.putExtra("KEY_fail_REGISTER_str", model.getData());
						startActivity(intent);
					} else {
                        // Logs a diagnostic when the server reports that the Facebook id is
                        // already bound, then falls through to show the same message.
                        if ("FaceBook用户ID已綁定".equals(json.getString("info")))
                            AppLog.logError("这是同一个openid在两台设备同时进入手机號填寫界面，其中一台设备註冊完成後，另一台才點击獲取驗證碼");
						showTimedDialog(json.getString("info"), 3000,
								false);
					}
				}

			} catch (JSONException e) {
				sendEvent("fb sign up new phone verification", "not get code", "-1");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
				e.printStackTrace();
			}
		} else {
			sendEvent("fb sign up new phone verification", "not get code", "-1");
			showTimedDialog(model.getData(), 3000, false);
		}

	}

	/**
	 * The model's type tells the two paths apart: "2" (user-sent SMS) always shows the result
	 * dialog, whose button continues only after success, while any other type continues to step
	 * five on success or shows the server's info on failure.
	 */
	@Override
	public void showRegisterSmsCheck(FacebookRegisterCodeSMSCheckModel model) {
		if (model == null) {
			return;
		}
		if (model.isSuccess()) {
			JSONObject json;
			try {
				json = new JSONObject(model.getData());
				if (json.getBoolean("status")) {
					if ("2".equals(model.getType())) {
						showResultDialog(true, model.getType());
						sendEvent("fb login account bind2", "confirm succeed button", "");
					} else {
						openVerifyPage(model.getType());
					}
				} else {
					if ("2".equals(model.getType())) {
						showResultDialog(false, model.getType());
						sendEvent("fb login account bind2", "confirm fail button", "" + getErrCode(json));
					} else {
						sendEvent("fb login account bind2", "confirm fail button", "" + getErrCode(json) + "_" + json.getString("info"));
						showTimedDialog(json.getString("info"), 3000, true);
					}
				}
			} catch (JSONException e) {
				sendEvent("fb login account bind2", "confirm fail button", "json解析异常");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
				e.printStackTrace();
			}
		} else {
			sendEvent("fb login account bind2", "confirm fail button", "json解析异常");
			showTimedDialog(model.getData(), 3000, false);
		}
	}

	/**
	 * Returns early while the activity is finishing so no dialog is attached to a closing window.
	 */
	protected void showResultDialog(boolean validate, final String type) {
		if (isFinishing()) {
			return;
		}
		LinearLayout tranLayout;
		final Button button;

		View messageView = getLayoutInflater().inflate(R.layout.dialog_layout,
				null);

		final Dialog builder = new Dialog(this);
		// Feature 1 is Window.FEATURE_NO_TITLE, which removes the title bar so the custom layout
		// fills the dialog.
		builder.requestWindowFeature(1);
		builder.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		builder.setContentView(messageView);
		builder.setCanceledOnTouchOutside(false);
		builder.show();
		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// 设置布局 位置及其他属性
		WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
		// Width is seven eighths of the screen: on a 1080-pixel display, 1080 - 135 = 945 pixels.
		lp.width = width - width / 8;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		builder.getWindow().setAttributes(lp); // 设置生效
		ImageView icon = (ImageView) messageView.findViewById(R.id.image);
		TextView info = (TextView) messageView.findViewById(R.id.info);
		tranLayout = (LinearLayout) messageView.findViewById(R.id.tran_layout);
		button = (Button) messageView.findViewById(R.id.login_back_Button);

		if (validate) {
			icon.setImageResource(R.drawable.vertify_success_flag);
			info.setText("驗證成功");
		} else {
			icon.setImageResource(R.drawable.ic_dialog_alert_holo_light);
			info.setText("驗證失敗，請重新驗證");
		}

		// Tapping this layout only closes the dialog and never moves on to the next step.
		tranLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (builder != null && !isFinishing()) {
					builder.dismiss();
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only a successful check moves on to the next step; after a failure the button
				// just closes the dialog.
				if (validate) {
					openVerifyPage(type);
				}

				if (builder != null && !isFinishing()) {
					builder.dismiss();
				}

			}
		});
	}

	/**
	 * Every branch checks AppUtils.isFastClick first, so a quick repeat tap is ignored instead of
	 * sending a second request or opening a second screen.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.notice_frame:
				if(AppUtils.isFastClick()){
					return;
				}
				finish();
				break;
			case R.id.facebook_binding_code_button4: // 获取验证码
				if(AppUtils.isFastClick()){
					return;
				}

				sendEvent("fb sign up new phone verification", "get code", "");
				phoneNumber = phoneEdit.getText().toString();
				// The code request needs a valid number and a network; countryCode comes from
				// setAreaInfo.
				if (checkPhone(phoneNumber, true) && checkNetworkAvailable()) {
					registerPresenter.requestFacebookRegisterCode(countryCode, phoneNumber, openId, facebookToken);
				}

				break;
			case R.id.facebook_send_sms_button4:
				if(AppUtils.isFastClick()){
					return;
				}
				// The send-it-yourself path clears both flags and sends defaultCode as the code with
				// type "2", skipping the code field and checkCode entirely; the log line runs
				// whenever the number passes, even with no network.
				phoneInvalid = false;
				codeInvalid = false;
				smsCode = defaultCode;
				phoneNumber = phoneEdit.getText().toString().trim();
				if (checkPhone(phoneNumber, true)) {
					if (checkNetworkAvailable()) {
						sendEvent("fb login account bind2", "send SMS confirm button", "");
						registerPresenter.checkFacebookRegisterCode(openId, facebookToken, "2", countryCode, phoneNumber, smsCode);
					}
					AppLog.logError("使用手机编辑短信发送指定號碼驗證");
				}
				break;
			case R.id.facebook_confirm_button4:
				if(AppUtils.isFastClick()){
					return;
				}
				submitCode("1");
				break;
			default:
				break;
		}
	}

    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When redirectToSplash returns true, setup stops here, so no views, listeners, presenter
		// or handler are created.
		if(redirectToSplash(savedInstanceState)) return;

		LayoutInflater.from(this).inflate(R.layout.activity_facebook_binding4, rootView);

		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.facebook_sign_up_title));
		showNoticeImage(R.drawable.facebook_store_icon);
		noticeFrame.setOnClickListener(this);

		areaType = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
		openId = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
		facebookToken = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");

		// The presenter gets this activity as both context and view, so its results come back
		// through the show methods above.
		registerPresenter = new FacebookRegisterApi(FacebookBindingActivity4.this, FacebookBindingActivity4.this);
		// The order matters: areaType must be read before findViews picks a region, and the
		// views must exist before bindListeners attaches to them.
		findViews();
		bindListeners();
		initCountdownHandler();
	}

	@Override
	public void onDestroy() {
		// Removing pending tick messages stops the handler from posting itself again after the
		// activity is gone.
		if (countdownHandler != null) {
			if (countdownHandler.hasMessages(0)) {
				countdownHandler.removeMessages(0);
			}
			countdownHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends a screen-view analytics event on every resume, including a return from a later
		// step.
		sendScreenView("fb sign up new phone verification", "", "");
	}

	/**
	 * Walks the view tree recursively. Touching any view that is not an EditText hides the
	 * keyboard and clears both fields' focus, which runs their validation. Returning false lets
	 * the touch still reach the view's normal handling.
	 */
	public void setUpUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(FacebookBindingActivity4.this,
							rootLayout);
					phoneEdit.clearFocus();
					codeEdit.clearFocus();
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
