/*
 * Collects company name, company number, real name and ID card number, checks each field when it
 * loses focus and again on submit, then passes the values on to RegisterActivity5 together with
 * the area, mobile and code received from the previous step. Four *_invalid flags hold each
 * field's last check result; together with the last submitted values they decide whether focusing
 * a field swaps its error back to a hint. Errors reported back by RegisterActivity5 are mapped
 * onto the same fields in handleReturnResult. Keyboard listeners shift the main layout up while
 * the ID card field is focused.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.KeyboardListener;

public class RegisterActivity4 extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView	agreement_register, register_company_name_error, register_crop_no_error,
			register_realname_error, register_idcard_error;
	private Button	button_register;
	private ClearEditText	register_company_name_input, register_crop_no_input, register_realname_input,
			register_idcard_input;
	private RelativeLayout		register_company_name_layout, register_crop_no_layout, register_realname_layout,
			register_idcard_layout;

	private LinearLayout	mainLayout;
	private LinearLayout contentLayout;
	/**
	 * Area chosen in an earlier step; 0 closes the screen, and only 1 lets the ID card check pass.
	 */
	private int				areaChoose;
	/**
	 * mRealName, mIdCard, mCropName and mCropNo are written only by submitForm, so they are null
	 * until the first submit.
	 */
	private String			mobile, code,mRealName, mIdCard,mCropName, mCropNo;

	/**
	 * Each flag starts true, so no field counts as valid until it is checked; the checks clear or
	 * set it, and handleReturnResult and showIdCardError set it back to true.
	 */
	private boolean			company_name_invalid	= true;
	private boolean			crop_no_invalid	= true;
	private boolean			realname_invalid	= true;
	private boolean			idcard_invalid		= true;
	
	/**
	 * Used as the request code for RegisterActivity5 and also compared against the result code in
	 * onActivityResult.
	 */
	private final int REGISTER_SUCCESS = 100;

	/**
	 * 给所有輸入參數增加焦點及監聽
	 */
	private void setListeners() {
		button_register.setOnClickListener(this);
		register_company_name_input.setOnFocusChangeListener(this);
		register_crop_no_input.setOnFocusChangeListener(this);
		register_realname_input.setOnFocusChangeListener(this);
		register_idcard_input.setOnFocusChangeListener(this);

		
		register_idcard_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A matching action submits the form and returns true, which consumes it so no default
			// editor handling follows.
			if (actionId == R.id.register_idcard_input || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT
			|| actionId == EditorInfo.IME_ACTION_DONE) {
					// A hardware Enter key arrives as both a down and an up event; submitting only
					// on ACTION_DOWN, or when there is no event at all, keeps it to one submit per
					// press.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						submitForm();
					}
					return true;
				}
				return false;
			}
		});
		
		register_idcard_input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		      @Override
		      public void onGlobalLayout() {
		    	  Rect rect = new Rect();
		            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		            int height = rect.bottom;//可视高度
		            int rootHeight = getWindow().getDecorView().getHeight();//根布局高度
		            // hiddenHeight is the part of the window below the visible frame; e.g. a 1920
		            // px decor with visible bottom 1200 gives 720, so the top padding becomes -72
		            // and the layout shifts up by a tenth of the hidden height.
		            int hiddenHeight = rootHeight - height;
		            // Applies only while the ID card field is focused; the negative padding stays
		            // until the keyboard-hidden callback resets it to 0.
		            if(hiddenHeight != 0 &&register_idcard_input.isFocused()){
		            	mainLayout.setPadding(0, -(hiddenHeight/10), 0, 0);
		            }
		      }
		    });
		
		KeyboardListener.setListener(this, new KeyboardListener.KeyboardCallback() {
			@Override
			public void onKeyboardShown(int keyboardHeight) {
				AppLog.logError("\u952e\u76d8\u663e\u793a \u9ad8\u5ea6" + keyboardHeight);
			}

			@Override
			public void onKeyboardHidden(int height) {
				mainLayout.setPadding(0, 0, 0, 0);
			}
		});
	}

	/**
	 * Accepts 4 to 30 characters inclusive; on failure it sets the flag, shows the error text in
	 * the error color and marks the field frame. On success only the flag is cleared, so hiding
	 * the message is left to the caller.
	 */
	private boolean checkCompanyName(String companyName, boolean messageCallback) {
		boolean valid = false;
		if (companyName == null
		|| "".equals(companyName)
		|| companyName.length() < 4 || companyName.length() > 30) {
			company_name_invalid = true;
			register_company_name_error.setText("\u516c\u53f8\u540d\u7a31\u683c\u5f0f\u4e0d\u7b26\u5408\u8981\u6c42\uff0c\u8acb\u586b\u5beb4-30\u500b\u5b57\u5143\u7684\u516c\u53f8\u540d\u7a31");
			register_company_name_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_company_name_error.setVisibility(View.VISIBLE);
			register_company_name_layout.setBackgroundResource(R.drawable.register_input_attention);
		} else {
			valid = true;
			company_name_invalid = false;
		}
		return valid;
	}
	
	/**
	 * Only the length is tested here: any value of exactly 8 characters passes.
	 */
	private boolean checkCropNo(String crop_no, boolean messageCallback) {
		boolean valid = false;
		if (crop_no == null
		|| "".equals(crop_no)
		|| crop_no.length() != 8) {
			crop_no_invalid = true;
			register_crop_no_error.setText("\u50c5\u80fd\u8f38\u5165\u6578\u5b57\uff0c\u9577\u5ea6\u70ba8\u500b\u5b57\u5143");
			register_crop_no_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_crop_no_error.setVisibility(View.VISIBLE);
			register_crop_no_layout.setBackgroundResource(R.drawable.register_input_attention);
		} else {
			valid = true;
			crop_no_invalid = false;
		}
		return valid;
	}
	/**
	 * Two stages: a length of 2 to 4 characters, then RegexValidator.isChineseName; either failure
	 * shows the same error text and returns false.
	 */
	private boolean checkRealName(String realName, boolean messageCallback) {
		boolean valid = false;

		if (realName == null
		|| "".equals(realName)
		|| realName.length() < 2 || realName.length() > 4) {
			realname_invalid = true;
			register_realname_error.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u9577\u5ea6\u70ba2-4\u500b\u4e2d\u6587\u5b57\u5143");
			register_realname_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_realname_error.setVisibility(View.VISIBLE);
			register_realname_layout.setBackgroundResource(R.drawable.register_input_attention);
			return valid;
		}

		if (RegexValidator.isChineseName(realName)) {
			valid = true;
			realname_invalid = false;
		} else {
			valid = false;
			realname_invalid = true;
			register_realname_error.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u9577\u5ea6\u70ba2-4\u500b\u4e2d\u6587\u5b57\u5143");
			register_realname_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_realname_error.setVisibility(View.VISIBLE);
			register_realname_layout.setBackgroundResource(R.drawable.register_input_attention);
		}
		return valid;
	}

	/**
	 * Empty input always fails; otherwise only area 1 can pass, through
	 * RegexValidator.isTaiwanIdCard, and every other area shows the ID card error for any input.
	 */
	private boolean checkIdCard(String idCard, boolean messageCallback) {
		boolean valid = false;
		if (idCard == null
		|| "".equals(idCard)) {
			showIdCardError();
			return false;
		}
		if (areaChoose == 1) {
			if (RegexValidator.isTaiwanIdCard(idCard)) {
				valid = true;
				idcard_invalid = false;
			} else {
				showIdCardError();
			}
		} else {
			showIdCardError();
		}
		return valid;
	}

	/**
	 * Shows errorMSG in a timed dialog for 3000 ms, then marks the field matching errorCode: 1
	 * company name, 2 company number, 3 real name, 4 ID card; any other code only shows the
	 * dialog.
	 */
	private void handleReturnResult(int errorCode, String errorMSG) {
		showTimedDialog(errorMSG, 3000 , false);
		
		switch (errorCode) {
		case 4: //身份證號填寫錯誤
			showIdCardError();
			break;
		case 3: //姓名填寫錯誤
			realname_invalid = true;
			register_realname_error.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u9577\u5ea6\u70ba2-4\u500b\u4e2d\u6587\u5b57\u5143");
			register_realname_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_realname_error.setVisibility(View.VISIBLE);
			register_realname_layout.setBackgroundResource(R.drawable.register_input_attention);
			break;
		case 2: //統編號碼錯誤
			crop_no_invalid = true;
			register_crop_no_error.setText("\u50c5\u80fd\u8f38\u5165\u6578\u5b57\uff0c\u9577\u5ea6\u70ba8\u500b\u5b57\u5143");
			register_crop_no_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_crop_no_error.setVisibility(View.VISIBLE);
			register_crop_no_layout.setBackgroundResource(R.drawable.register_input_attention);
			break;
		case 1: //公司名稱填寫錯誤
			company_name_invalid = true;
			register_company_name_error.setText("\u516c\u53f8\u540d\u7a31\u683c\u5f0f\u4e0d\u7b26\u5408\u8981\u6c42\uff0c\u8acb\u586b\u5beb4-30\u500b\u5b57\u5143\u7684\u516c\u53f8\u540d\u7a31");
			register_company_name_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
			register_company_name_error.setVisibility(View.VISIBLE);
			register_company_name_layout.setBackgroundResource(R.drawable.register_input_attention);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 顯示身份證格式錯誤
	 */
	private void showIdCardError() {
		idcard_invalid = true;
		register_idcard_error.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u8acb\u91cd\u586b\u5beb\u8eab\u4efd\u8b49\u865f");
		register_idcard_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_error));
		register_idcard_error.setVisibility(View.VISIBLE);
		register_idcard_layout.setBackgroundResource(R.drawable.register_input_attention);
	}
	
	/**
	 * EditText获得焦点时，判断是否无错误或当前输入内容是否有变化
	 */
	private boolean needsRevalidation(boolean error, String oldValue, String newValue) {
		// True means the hint should replace what is shown: when the field is not flagged invalid,
		// when nothing was submitted yet, or when the text differs from the last submitted value.
		// Example: idcard_invalid true, mIdCard "A1" and the text still "A1" gives false, so the
		// error stays visible.
		return !error || oldValue == null || !oldValue.equals(newValue);
	}
	
	private void submitForm() {
		// Clearing focus first lets onFocusChange run its on-blur check for whichever field held
		// focus, before the values are read.
		register_company_name_input.clearFocus();
		register_crop_no_input.clearFocus();
		register_idcard_input.clearFocus();
		register_realname_input.clearFocus();

		// These copies are what needsRevalidation later compares the live text against.
		mIdCard = register_idcard_input.getText().toString();
		mCropName =  register_company_name_input.getText().toString();
		mCropNo = register_crop_no_input.getText().toString();
		mRealName = register_realname_input.getText().toString();

		// The && chain stops at the first failing check, so a submit newly marks only that field;
		// the network check runs only after all four fields pass.
		if (checkCompanyName(mCropName, false)&& checkCropNo(mCropNo, false)
				&& checkRealName(mRealName, false) && checkIdCard(mIdCard, false)&&checkNetworkAvailable()) {
			Intent intent = new Intent(this, RegisterActivity5.class);
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_AREA_CHOOSE", areaChoose);
			bundle.putString("KEY_realname_REGISTER", mRealName);
			bundle.putString("KEY_idcard_REGISTER", mIdCard);
			bundle.putString("KEY_cropname_REGISTER", mCropName);
			bundle.putString("KEY_cropno_REGISTER", mCropNo);
			bundle.putString("KEY_mobile_REGISTER", mobile);
			bundle.putString("KEY_code_REGISTER", code);
			intent.putExtras(bundle);
			// The answer comes back through onActivityResult, matched by this same code.
			startActivityForResult(intent, REGISTER_SUCCESS);
		}
	}
	
	private void findViews(){
		mainLayout = (LinearLayout) findViewById(R.id.layout_main);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		// Installs hide-keyboard touch listeners on every non-EditText view under the main layout.
		setUpUI(mainLayout);
		register_company_name_layout = (RelativeLayout) findViewById(R.id.register_company_name_layout);
		register_company_name_input = (ClearEditText) findViewById(R.id.register_company_name_input);
		register_company_name_error = (TextView) findViewById(R.id.register_company_name_error);
		
		register_crop_no_layout = (RelativeLayout) findViewById(R.id.register_crop_no_layout);
		register_crop_no_input = (ClearEditText) findViewById(R.id.register_crop_no_input);
		register_crop_no_error = (TextView) findViewById(R.id.register_crop_no_error);
		
		register_realname_layout = (RelativeLayout) findViewById(R.id.register_realname_layout);
		register_realname_input = (ClearEditText) findViewById(R.id.register_realname_input);
		register_realname_error = (TextView) findViewById(R.id.register_realname_error);
		
		register_idcard_layout = (RelativeLayout) findViewById(R.id.register_idcard_layout);
		register_idcard_input = (ClearEditText) findViewById(R.id.register_idcard_input);
		register_idcard_error = (TextView) findViewById(R.id.register_idcard_error);
		
		button_register = (Button) findViewById(R.id.button_register);
		agreement_register = (TextView) findViewById(R.id.agreement_register);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code equal to REGISTER_SUCCESS is read as a failure report whose extras carry
		// an error code and message; any other result code is ignored.
		if(resultCode == REGISTER_SUCCESS){
			Bundle bundle = data.getExtras();
			// getInt yields 0 when the key is absent, which handleReturnResult treats as no field
			// error and only shows the dialog.
			int errorCode = bundle.getInt("KEY_fail_REGISTER_CODE");
			String errorMSG = bundle.getString("KEY_fail_REGISTER_str");
			handleReturnResult(errorCode, errorMSG);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;
		// 注册提交
		case R.id.button_register:
			if (AppUtils.isFastClick()) {
				return;
			}
			submitForm();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_register_step4, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.title_general_register_step3));
		showNoticeImage(R.drawable.general_alert_big);
		noticeFrame.setOnClickListener(this);

		areaChoose = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
		getIntent().getStringExtra("KEY_countrycode_REGISTER");
		getIntent().getStringExtra("KEY_msgtype_REGISTER");
		mobile = getIntent().getStringExtra("KEY_mobile_REGISTER");
		code = getIntent().getStringExtra("KEY_code_REGISTER");
		// finish() only schedules the close; the rest of onCreate still runs.
		if(areaChoose == 0){
			finish();
		}
		findViews();
			
		String agreement = getResources().getString(R.string.add_antelope_agreement);
		SpannableString span = new SpannableString(agreement);
		// The link span covers the agreement text from character 10 to the end, so the string
		// resource must be at least 10 characters long or setSpan throws.
		span.setSpan(new AgreementSpan(this, 1), 10, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreement_register.setText(span);
		// LinkMovementMethod makes the span clickable, and the transparent highlight hides the
		// press color.
		agreement_register.setMovementMethod(LinkMovementMethod.getInstance());
		agreement_register.setHighlightColor(Color.TRANSPARENT);
			
		setListeners();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		//公司名稱輸入
		case R.id.register_company_name_input:
			if (hasFocus) {
				// On focus gain the error line becomes a hint in the tips color with the normal
				// frame, unless needsRevalidation finds the flagged value unchanged since the last
				// submit.
				if (needsRevalidation(company_name_invalid, mCropName, register_company_name_input.getText().toString())) {
					register_company_name_layout.setBackgroundResource(R.drawable.register_input_normal);
					register_company_name_error.setText("\u4e0d\u5be6\u516c\u53f8\u540d\u7a31\u7121\u6cd5\u4ea4\u6613\u53d6\u6b3e\uff0c\u6700\u5927\u9577\u5ea6\u70ba30\u500b\u5b57\u5143");
					register_company_name_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_tips));
					register_company_name_error.setVisibility(View.VISIBLE);
				}
			} else {
				// On focus loss a passing check hides the message and sets the focus frame; a
				// failing check has already shown its error.
				if (checkCompanyName(register_company_name_input.getText().toString(), false)) {
					company_name_invalid = false;
					register_company_name_layout.setBackgroundResource(R.drawable.register_input_focus);
					register_company_name_error.setVisibility(View.GONE);
				}
			}
			// This activity replaced the field's own focus listener, so the event is forwarded to
			// the field's handler.
			register_company_name_input.onFocusChange(v, hasFocus);
			break;
		//統編輸入
		case R.id.register_crop_no_input:
			// Same hint-on-focus, check-on-blur pattern as the company name case, repeated below
			// for real name and ID card.
			if (hasFocus) {
				if (needsRevalidation(crop_no_invalid, mCropNo, register_crop_no_input.getText().toString())) {
					register_crop_no_layout.setBackgroundResource(R.drawable.register_input_normal);
					register_crop_no_error.setText("\u4e0d\u5be6\u516c\u53f8\u7d71\u7de8\u7121\u6cd5\u4ea4\u6613\uff0c\u9577\u5ea6\u70ba8\u500b\u5b57\u5143\u7684\u6578\u5b57");
					register_crop_no_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_tips));
					register_crop_no_error.setVisibility(View.VISIBLE);
				}
			} else {
				if (checkCropNo(register_crop_no_input.getText().toString(), false)) {
					crop_no_invalid = false;
					register_crop_no_layout.setBackgroundResource(R.drawable.register_input_focus);
					register_crop_no_error.setVisibility(View.GONE);
				}
			}
			register_crop_no_input.onFocusChange(v, hasFocus);
			break;
		//真實姓名輸入
		case R.id.register_realname_input:
			if (hasFocus) {
				if (needsRevalidation(realname_invalid, mRealName, register_realname_input.getText().toString())) {
					register_realname_layout.setBackgroundResource(R.drawable.register_input_normal);
					register_realname_error.setText("\u4e0d\u5be6\u59d3\u540d\u7121\u6cd5\u4ea4\u6613\u53d6\u6b3e\uff0c\u9577\u5ea6\u70ba2-4\u500b\u4e2d\u6587\u5b57\u5143");
					register_realname_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_tips));
					register_realname_error.setVisibility(View.VISIBLE);
				}
			} else {
				if (checkRealName(register_realname_input.getText().toString(), false)) {
					realname_invalid = false;
					register_realname_layout.setBackgroundResource(R.drawable.register_input_focus);
					register_realname_error.setVisibility(View.GONE);
				}
			}
			register_realname_input.onFocusChange(v, hasFocus);
			break;
		//身份證號輸入
		case R.id.register_idcard_input:
			if (hasFocus) {
				if (needsRevalidation(idcard_invalid, mIdCard, register_idcard_input.getText().toString())) {
					register_idcard_layout.setBackgroundResource(R.drawable.register_input_normal);
					register_idcard_error.setText("\u4f5c\u70ba\u9a57\u8b49\u4f9d\u64da\uff0c\u8acb\u586b\u5beb\u771f\u5be6\u8cc7\u6599");
					register_idcard_error.setTextColor(ContextCompat.getColor(this, R.color.color_inputbox_tips));
					register_idcard_error.setVisibility(View.VISIBLE);
				}
			} else {
				if (checkIdCard(register_idcard_input.getText().toString(),false)) {
					idcard_invalid = false;
					register_idcard_layout.setBackgroundResource(R.drawable.register_input_focus);
					register_idcard_error.setVisibility(View.GONE);
				}
			}
			register_idcard_input.onFocusChange(v, hasFocus);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		sendScreenView("sign up company details", "", "");
	}
	
	//點擊空白處隱藏軟鍵盤
	public void setUpUI(View view) {     
	     //Set up touch listener for non-text box views to hide keyboard.
	     if(!(view instanceof EditText)) {
	        // Any touch on a non-text view hides the keyboard and clears focus from all four
	        // fields, which also runs their on-blur checks; returning false leaves the touch to
	        // the view's own handling.
	        view.setOnTouchListener(new View.OnTouchListener() {
	                 public boolean onTouch(View v, MotionEvent event) {               
	                     AppUtils.hideSoftInputForView(RegisterActivity4.this, mainLayout);
	                     register_company_name_input.clearFocus();
	             		register_crop_no_input.clearFocus();
	             		register_idcard_input.clearFocus();
	             		register_realname_input.clearFocus();
	                     return false;
	                 }
	        });
	     }
	     //If a layout container, iterate over children and seed recursion.
	     if (view instanceof ViewGroup) {
	             // Recursion visits every descendant, so views nested at any depth get the
	             // listener.
	             for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                 View innerView = ((ViewGroup) view).getChildAt(i);
	                 setUpUI(innerView);
	             }
	     }
	 }
}
