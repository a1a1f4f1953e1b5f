/*
 * Runs one step of account registration: it collects an account, a login password, an optional
 * payment password, a real name, an ID number and a recommend code, then sends them to
 * RegisterPresenter. The int "area" read from the launching intent drives most differences: the ID
 * length cap, whether the recommend box shows, the real-name rule, the ID validator and which
 * presenter method is called. Each field is checked when it loses focus, and all fields are
 * checked again in order on submit. The per-field *Invalid flags and the last-submitted strings
 * decide whether a blue hint may replace a red error when focus returns. onRegisterResult parses
 * the JSON reply and, on success, stores the token and opens RegisterActivity6.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.RegisterPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.IdCardValidator;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.callback.RegisterView;
import com.i7391.i7391App.model.register.RegisterModel1;
import com.i7391.i7391App.model.register.RegisterModel2;
import com.i7391.i7391App.model.register.RegisterResultModel;
import com.i7391.i7391App.service.OpenUDID_manager;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.KeyboardListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the submit button and notice frame, and as the focus
 * listener for all eight inputs. Both callbacks dispatch on the view id, so a new input needs a
 * case in onFocusChange as well as a registration in setUpListeners. The RegisterView callbacks
 * are how the presenter reports back.
 */
public class RegisterActivity3 extends BaseActivity implements RegisterView,
		View.OnClickListener, View.OnFocusChangeListener {
	
	/**
	 * Each flag is true after the last check of its field failed and false after it passed.
	 * accountInvalid starts as true, and the others start as false.
	 */
	private boolean accountInvalid = true;
	private boolean passwordInvalid;
	private boolean confirmPasswordInvalid;
	private boolean paymentPasswordInvalid;
	private boolean confirmPaymentInvalid;
	private boolean realNameInvalid;
	private boolean idCardInvalid;
	
	/**
	 * Created in onCreate with this activity as both context and view, so registration results
	 * come back through onRegisterResult.
	 */
	private RegisterPresenter registerPresenter;
	
	private LinearLayout scrollContainer;
	private RelativeLayout accountBox;
	private ClearEditText accountInput;
	private TextView accountError;
	private RelativeLayout passwordBox;
	private ClearEditText passwordInput;
	private CheckBox passwordToggle;
	private TextView passwordError;
	private RelativeLayout confirmPasswordBox;
	private ClearEditText confirmPasswordInput;
	private CheckBox confirmPasswordToggle;
	private TextView confirmPasswordError;
	private CheckBox paymentToggle;
	private LinearLayout paymentSection;
	private RelativeLayout paymentBox;
	private View paymentDivider;
	private ClearEditText paymentPasswordInput;
	private CheckBox paymentPasswordToggle;
	private LinearLayout confirmPaymentSection;
	private RelativeLayout confirmPaymentBox;
	private View confirmPaymentDivider;
	private ClearEditText confirmPaymentInput;
	private CheckBox confirmPaymentToggle;
	private TextView confirmPaymentError;
	private RelativeLayout realNameBox;
	private ClearEditText realNameInput;
	private TextView realNameError;
	private RelativeLayout idCardBox;
	private ClearEditText idCardInput;
	private TextView idCardError;
	private RelativeLayout recommendBox;
	private ClearEditText recommendInput;
	private Button submitButton;
	private TextView agreementText;
	/**
	 * Obtained through InputFilterHelper.getInstance() and used only to cap the five account and
	 * password fields at 16 characters.
	 */
	private InputFilterHelper inputLimiter;

	/**
	 * Comes from the KEY_AREA_CHOOSE extra with a default of 0. Cases 1 to 5 are handled in
	 * bindViews, checkIdCard and submitRegistration; any other value gets no ID length filter and
	 * fails checkIdCard.
	 */
	private int area;
	/**
	 * countryCode, msgType, mobile and verifyCode are copied from the intent in onCreate and
	 * passed unchanged to the presenter.
	 */
	private String countryCode;
	private String msgType;
	private String mobile;
	private String verifyCode;
	/**
	 * These hold the values read by submitRegistration, and nothing else assigns them. Before the
	 * first submit they are null, and needsRecheck treats a null old value as "changed", so hints
	 * always show on the first focus.
	 */
	private String account;
	private String password;
	private String confirmPassword;
	private String paymentPassword;
	private String confirmPaymentPassword;
	private String realName;
	private String idCard;
	private String recommendCode;

	/**
	 * Set in onResume from OpenUDID_manager. It stays null while the manager is not initialized,
	 * and becomes "" if reading it throws.
	 */
	private String machineCode;
	/**
	 * This fixed value is sent as sysType on every registration call and logged with it.
	 */
	private String sysType = "2";
	private String sysVersion;
	private String appVersion;
	
	

	/**
	 * Returns false only when the last check of the field failed and its text still equals the
	 * value stored at the last submit; in that case the red error stays instead of being swapped
	 * for the blue hint. Example: accountInvalid is true, account is "ab" and the text is "ab", so
	 * it returns false. If the text becomes "abc", or if account is still null because nothing was
	 * submitted, it returns true.
	 */
	private boolean needsRecheck(boolean invalid,String oldData,String newData){
		//上次校验无错误，或输入内容有变化时，需要显示提示
		return (!invalid||(oldData==null||!oldData.equals(newData)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirectToSplash returns true, none of the layout, intent reading or listener setup
		// below happens.
		if (redirectToSplash(savedInstanceState)) return;
		LayoutInflater.from(this).inflate(R.layout.activity_register3, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.action_authentication));
		showNoticeImage(R.drawable.notice);
		// Starts the OpenUDID sync here so that onResume can read the ID once isInitialized
		// reports true. If the sync has not finished by then, machineCode stays as it was.
		OpenUDID_manager.sync(this);
		sysVersion = AppUtils.getSystemVersion();
		appVersion = AppUtils.getAppVersionName(this);
		registerPresenter = new RegisterPresenter(this, this);
		noticeFrame.setOnClickListener(this);
		area = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
		countryCode = getIntent().getStringExtra("KEY_countrycode_REGISTER");
		msgType = getIntent().getStringExtra("KEY_msgtype_REGISTER");
		mobile = getIntent().getStringExtra("KEY_mobile_REGISTER");
		verifyCode = getIntent().getStringExtra("KEY_code_REGISTER");
		// finish() does not return from onCreate, so with area 0 the views are still bound and the
		// listeners still set before the activity closes.
		if (area == 0) {
			finish();
		}
		bindViews();
		String agreementContent = getResources().getString(R.string.information_register2_agreement);
		SpannableString AgreementContent = new SpannableString(
				agreementContent);
		// The clickable AgreementSpan covers the text from index 10 to the end. The string
		// resource must be at least 10 characters long, or setSpan throws because start would
		// exceed end.
		AgreementContent.setSpan(new AgreementSpan(this,
				1), 10,
				agreementContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置协议部分的span跨度，不包括左右边界
		// LinkMovementMethod is what routes taps on that span to its click handler; without it the
		// span is drawn but does not react.
		agreementText.setText(AgreementContent);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());//给文本标签设置生效
		agreementText.setHighlightColor(Color.TRANSPARENT);//设置点击时的文本颜色，此处设置为透明，以防默认的背景色覆盖文字，不友好
		setUpListeners();//监听
	}

	@Override
	protected void onStop() {
		// Hides the keyboard when the screen leaves view, before the superclass stops the
		// activity.
		AppUtils.hideSoftInputForView(this, scrollContainer);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取机器码
		try {
			// The machine code is read again on every resume, so a sync that completes after
			// onCreate is picked up the next time the screen resumes.
			if (OpenUDID_manager.isInitialized()) {
				machineCode = OpenUDID_manager.getOpenUDID();
				AppLog.logError("OpenUDID" + " = " + machineCode);
			}
		} catch (Exception e) {
			machineCode = "";
			AppLog.logError("OpenUDID = \u51fa\u7570\u5e38\u7232\u7372\u53d6\u5230");
		}
		// Reports this screen's name on each resume, not once per creation.
		sendScreenView("sign up account setting","","");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after the layout is inflated into rootView, because every findViewById here depends
	 * on it. setUpUI walks the whole scrollContainer tree at the start, so views added later get
	 * no keyboard-dismiss handler.
	 */
	private void bindViews() {
		scrollContainer = (LinearLayout) findViewById(R.id.ll_scroll_layout);
		setUpUI(scrollContainer);
		accountBox = (RelativeLayout) findViewById(R.id.rl_accumula_register_account_box);
		accountInput = (ClearEditText) findViewById(R.id.edt_accumula_register_account);
		accountError = (TextView) findViewById(R.id.tv_accumula_register_account_error);
		passwordBox = (RelativeLayout) findViewById(R.id.rl_accumula_register_password_box);
		passwordInput = (ClearEditText) findViewById(R.id.edt_accumula_register_password);
		passwordToggle = (CheckBox) findViewById(R.id.chk_accumula_register_password);
		passwordError = (TextView) findViewById(R.id.tv_accumula_register_password_error);
		confirmPasswordBox = (RelativeLayout) findViewById(R.id.rl_accumula_register_password_confirm_box);
		confirmPasswordInput = (ClearEditText) findViewById(R.id.edt_accumula_register_password_confirm);
		confirmPasswordToggle = (CheckBox) findViewById(R.id.chk_accumula_register_password_confirm);
		confirmPasswordError = (TextView) findViewById(R.id.tv_accumula_register_password_confirm_error);
		paymentToggle = (CheckBox) findViewById(R.id.chk_accumula_register_payment);
		// 设置密码模块UI
		setHintText(paymentToggle, getResources().getString(R.string.action_lock_account),
				getResources().getString(R.string.information_register3_password_set_paycode));
		paymentSection = (LinearLayout) findViewById(R.id.ll_accumula_register_payment_box);
		paymentBox = (RelativeLayout) findViewById(R.id.rl_area_paycode1_box);
		paymentDivider = findViewById(R.id.view_one_line_paycode1);
		paymentPasswordInput = (ClearEditText) findViewById(R.id.edt_area_paycode1);
		paymentPasswordToggle = (CheckBox) findViewById(R.id.chk_accumula_register_payment_password);
		confirmPaymentSection = (LinearLayout) findViewById(R.id.ll_area_paycode2);
		confirmPaymentBox = (RelativeLayout) findViewById(R.id.rl_area_paycode2_box);
		confirmPaymentDivider = findViewById(R.id.view_one_line_paycode2);
		confirmPaymentInput = (ClearEditText) findViewById(R.id.edt_accumula_register_payment_confirm);
		confirmPaymentToggle = (CheckBox) findViewById(R.id.chk_accumula_register_payment_confirm);
		confirmPaymentError = (TextView) findViewById(R.id.tv_area_paycode2_error);
		realNameBox = (RelativeLayout) findViewById(R.id.rl_accumula_register_payment_real_name_box);
		realNameInput = (ClearEditText) findViewById(R.id.edt_accumula_register_payment_real_name);
		realNameError = (TextView) findViewById(R.id.tv_area_payname_error);
		idCardBox = (RelativeLayout) findViewById(R.id.rl_accumula_register_id_card_box);
		idCardInput = (ClearEditText) findViewById(R.id.edt_accumula_register_id_card);
		idCardError = (TextView) findViewById(R.id.tv_area_idcode_error);
		recommendBox = (RelativeLayout) findViewById(R.id.rl_area_recommendid_box);
		recommendInput = (ClearEditText) findViewById(R.id.edt_accumula_register_recommend);
		submitButton = (Button) findViewById(R.id.btn_accumula_register_submit);
		agreementText = (TextView) findViewById(R.id.tv_register_area_agreement);
		// 根据判断设置必要显示的UI界面
		switch (area) {
			case 1:
				recommendBox.setVisibility(View.VISIBLE);
				idCardInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				break;
			case 2:
				recommendBox.setVisibility(View.VISIBLE);
				idCardInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
				break;
			case 3:
				recommendBox.setVisibility(View.VISIBLE);
				idCardInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
				break;
			case 4:
				recommendBox.setVisibility(View.GONE);
				idCardInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
				break;
			case 5:
				recommendBox.setVisibility(View.VISIBLE);
				idCardInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
				break;
			default:
				break;
		}
	}

	/**
	 * Uses fields assigned in bindViews, so it must run after that method. The cap of 16 on the
	 * five account and password fields matches the 6 to 16 length checks further down, which means
	 * typing can never produce the "too long" case.
	 */
	private void setUpListeners() {
		inputLimiter = InputFilterHelper.getInstance();
		inputLimiter.limitInput(accountInput, 16);
		inputLimiter.limitInput(passwordInput, 16);
		inputLimiter.limitInput(confirmPasswordInput, 16);
		inputLimiter.limitInput(paymentPasswordInput, 16);
		inputLimiter.limitInput(confirmPaymentInput, 16);
		submitButton.setOnClickListener(this);
		accountInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		confirmPasswordInput.setOnFocusChangeListener(this);
		paymentPasswordInput.setOnFocusChangeListener(this);
		confirmPaymentInput.setOnFocusChangeListener(this);
		realNameInput.setOnFocusChangeListener(this);
		idCardInput.setOnFocusChangeListener(this);
		recommendInput.setOnFocusChangeListener(this);
		// Only area 5 gets the character filter and the 50-character trim on the real name. The
		// other areas rely on checkRealName's length and pattern test instead.
		if (area == 5) {
			// If the inserted text contains any character from this class, the whole insertion is
			// dropped by returning ""; returning null keeps it as typed. Example: pasting "Ann!"
			// inserts nothing at all, not "Ann".
			InputFilter filter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
					Pattern pattern = Pattern.compile(speChat);
					Matcher matcher = pattern.matcher(source.toString());
					if (matcher.find())
						return "";
					else
						return null;
				}
			};
			// This replaces all existing filters on the real-name field with this single filter,
			// so the field has no length filter of its own.
			realNameInput.setFilters(new InputFilter[] { filter });
			// After each edit, any text between index 51 and the cursor end is deleted. Example:
			// the cursor sits at the end of 53 characters, so delete(51, 53) leaves 51 characters.
			// The delete fires afterTextChanged again, and with the cursor now at 51 the second
			// call deletes nothing.
			realNameInput.addTextChangedListener(new TextWatcher() {
				int lastSelectionEnd = 0;
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable edt) {
					lastSelectionEnd = realNameInput.getSelectionEnd();
					if (lastSelectionEnd > 50) {
						edt.delete(51, lastSelectionEnd);
					}
				}
			});
		}
		// Each of the four eye toggles works the same way: checked shows the text plainly through
		// HideReturnsTransformationMethod, and unchecked masks it again.
		passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (passwordToggle.isChecked()) {
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		confirmPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (confirmPasswordToggle.isChecked()) {
					confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
					confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		paymentPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (paymentPasswordToggle.isChecked()) {
					paymentPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
					paymentPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		confirmPaymentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (confirmPaymentToggle.isChecked()) {
					confirmPaymentInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
					confirmPaymentInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		// Opening the toggle shows the payment section. Closing it hides the section, empties both
		// payment fields, clears both payment flags and restores the gray boxes and dividers, so
		// no error from the hidden fields survives. Because the fields end up empty,
		// submitRegistration then falls back to the login password.
		paymentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (paymentToggle.isChecked()) {
					paymentSection.setVisibility(View.VISIBLE);
					setHintText(paymentToggle, getResources().getString(R.string.action_lock_account),
							getResources().getString(R.string.information_register3_password_hide_paycode));
				} else {
					paymentSection.setVisibility(View.GONE);
					paymentPasswordInput.setText("");
					confirmPaymentInput.setText("");
					paymentPasswordInvalid = false;
					paymentDivider.setVisibility(View.VISIBLE);
					paymentBox.setBackgroundResource(R.drawable.bottom_corner_gray_40dp);
					confirmPaymentError.setVisibility(View.GONE);
					confirmPaymentInvalid = false;
					confirmPaymentDivider.setVisibility(View.VISIBLE);
					confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_gray_40dp);
					setHintText(paymentToggle, getResources().getString(R.string.action_lock_account),
							getResources().getString(R.string.information_register3_password_set_paycode));
				}
			}
		});
		// Pressing the keyboard's done or next action, an IME_NULL action, or an action matching
		// the field id on the recommend field submits the form. When a hardware key event is
		// present, only ACTION_DOWN submits, so the matching key-up does not send a second
		// request; the action is consumed in both cases.
		recommendInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == R.id.edt_accumula_register_recommend
						|| actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						submitRegistration();
					}
					return true;
				}
				return false;
			}
		});
		// Each of these layout listeners measures how far the visible frame falls short of the
		// decor view. When that gap is nonzero and its own field has focus, it pulls
		// scrollContainer up with a negative top padding: one tenth of the gap here, 3/10 for the
		// payment fields, 2/5 for the real name and 1/2 for the ID and recommend fields. Example:
		// a gap of 800 px gives 80, 240, 320 and 400 px.
		confirmPasswordInput.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(
								r);
						// Height difference = decor view height minus the visible frame bottom. It
						// is nonzero while the keyboard, or anything else, covers part of the
						// window.
						int screenHeight =
								r.bottom;
						// 除去状态栏和虚幻键盘的高度，获取软件界面可视部分的高度
						int heightDifference = getWindow().getDecorView()
								.getHeight()
								- screenHeight;
						// 界面高度差
						if (heightDifference != 0) {
							// This callback runs on any layout pass while the gap is nonzero, not
							// only when the keyboard opens. The padding it sets lasts until
							// onKeyboardHidden resets it.
							if (confirmPasswordInput.isFocused()) {
								int keyboardheight = heightDifference;
								int offset = keyboardheight / 10;
								scrollContainer.setPadding(0, -offset, 0, 0);
							}
						}
					}
				});
		paymentPasswordInput.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						int screenHeight = r.bottom;
						// 除去状态栏和虚幻键盘的高度，获取软件界面可视部分的高度
						int heightDifference = getWindow().getDecorView().getHeight()-screenHeight;
						// 界面高度差
						if (heightDifference != 0) {
							if (paymentPasswordInput.isFocused()||confirmPaymentInput.isFocused()) {
								int keyboardheight = heightDifference;
								// Multiplying before the integer division keeps precision.
								// Example: a gap of 815 gives 2445 / 10 = 244, whereas 815 / 10 *
								// 3 would give 243.
								int offset = keyboardheight*3/ 10;
								scrollContainer.setPadding(0, -offset, 0, 0);
							}
						}
					}
				});
		realNameInput.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						int screenHeight = r.bottom;
						// 除去状态栏和虚幻键盘的高度，获取软件界面可视部分的高度
						int heightDifference = getWindow().getDecorView().getHeight()- screenHeight;
						// 界面高度差
						if (heightDifference != 0) {
							if (realNameInput.isFocused()) {
								int keyboardheight =heightDifference;
								int offset = keyboardheight*2/5;
								scrollContainer.setPadding(0, -offset, 0, 0);
							}
						}
					}
				});
		idCardInput.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						int screenHeight = r.bottom;
						// 除去状态栏和虚幻键盘的高度，获取软件界面可视部分的高度
						int heightDifference = getWindow().getDecorView().getHeight() - screenHeight;
						// 界面高度差
						if (heightDifference != 0) {
							if (idCardInput.isFocused()) {
								int keyboardheight = heightDifference;
								int offset = keyboardheight / 2;
								scrollContainer.setPadding(0, -offset, 0, 0);
							}
						}
					}
				});
		recommendInput.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						int screenHeight = r.bottom;
						// 除去状态栏和虚幻键盘的高度，获取软件界面可视部分的高度
						int heightDifference = getWindow().getDecorView().getHeight()  - screenHeight;
						// 界面高度差
						if (heightDifference != 0) {
							if (recommendInput.isFocused()) {
								// This repeats the height subtraction above, so keyboardheight
								// equals heightDifference.
								int keyboardheight = getWindow().getDecorView()
										.getHeight() - screenHeight;
								int offset = keyboardheight / 2;
								scrollContainer.setPadding(0, -offset, 0, 0);
							}
						}
					}
				});
		// Only the hidden callback changes layout: it puts the padding back to zero, which undoes
		// any upward shift made by the layout listeners above. The shown callback only logs the
		// height.
		KeyboardListener.setListener(this, new KeyboardListener.KeyboardCallback() {

			@Override
			public void onKeyboardShown(int height) {
				AppLog.logError("\u952e\u76d8\u663e\u793a \u9ad8\u5ea6" + height);
			}

			@Override
			public void onKeyboardHidden(int height) {
				scrollContainer.setPadding(0, 0, 0, 0);
			}

		});

	}
	/**
	 * 隐藏键盘，以置矫正视图
	 * */
	public void setUpUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(RegisterActivity3.this,
							scrollContainer);
					accountInput.clearFocus();
					passwordInput.clearFocus();
					confirmPasswordInput.clearFocus();
					paymentPasswordInput.clearFocus();
					confirmPaymentInput.clearFocus();
					idCardInput.clearFocus();
					realNameInput.clearFocus();
					recommendInput.clearFocus();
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

	// 设置布局内嵌提示
	private void setHintText(TextView textView, String label, String hint) {
		if (isFinishing()) {
			return;
		}
		String fullText = label + hint;
		int labelLength = label.length();
		int fullLength = fullText.length();
		SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_ace_gray)),
				labelLength,fullLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 2.设置文本效果
		ssb.setSpan(new AbsoluteSizeSpan(10,true), labelLength, fullLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}
	/**
	 * For area 5 the name must only be non-blank after trimming. For every other area it must be 2
	 * to 4 characters long and pass RegexValidator.isChineseName. A failure sets realNameInvalid
	 * and shows the red error and box; a success only clears the flag, and callers hide the error
	 * themselves. Example: "Li" passes the length check, and the regex then decides the result.
	 */
	private boolean checkRealName(String real_name,boolean isManualSubmit){
		if (area == 5){
			if (real_name == null || "".equals(real_name.trim())) {
				realNameInvalid = true;
				realNameError.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u8acb\u8f38\u5165\u4e2d\u6587\u6216\u82f1\u6587");
				realNameError.setTextColor(ContextCompat.getColor(this,R.color.red));
				realNameError.setVisibility(View.VISIBLE);
				realNameBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
				return false;
			}
			realNameInvalid = false;
			return true;
		}
		if (real_name == null || "".equals(real_name)
				||real_name.length()<2
				||real_name.length()>4) {
			realNameInvalid = true;
			realNameError.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u9577\u5ea6\u70ba2-4\u500b\u4e2d\u6587\u5b57\u5143");
			realNameError.setTextColor(ContextCompat.getColor(this,R.color.red));
			realNameError.setVisibility(View.VISIBLE);
			realNameBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return false;
		}
		if (RegexValidator.isChineseName(real_name)) {
			realNameInvalid = false;
			return true;
		}
		realNameInvalid = true;
		realNameError.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u9577\u5ea6\u70ba2-4\u500b\u4e2d\u6587\u5b57\u5143");
		realNameError.setTextColor(ContextCompat.getColor(this,R.color.red));
		realNameError.setVisibility(View.VISIBLE);
		realNameBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
		return false;
	}
	/**
	 * Empty input fails before the area is looked at. Callers pass the text in upper case. Areas 2
	 * and 3 share one validator, area 5 accepts any non-empty text, and an unknown area always
	 * fails. Every failure goes through showIdCardError, while a success only clears
	 * idCardInvalid.
	 */
	private boolean checkIdCard(String idCodeStr,boolean isManualSubmit){
		if (idCodeStr == null || "".equals(idCodeStr)) {
			showIdCardError();
			return false;
		}
		switch (area) {
			case 1:
				if (RegexValidator.isTaiwanIdCard(idCodeStr)) {
					idCardInvalid = false;
					return true;
				}
				showIdCardError();
				return false;
			case 2:
			case 3:
				if (RegexValidator.isHkIdCard(idCodeStr)) {
					idCardInvalid = false;
					return true;
				}
				showIdCardError();
				return false;
			case 4:
				// Any exception thrown by IdCardValidator is treated as an invalid number rather
				// than being passed on to the caller.
				try {
					if (IdCardValidator.isValidIdCard(idCodeStr)){
						idCardInvalid = false;
						return true;
					} else {
						showIdCardError();
						return false;
					}
				} catch (Exception e) {
					showIdCardError();
					return false;
				}
			case 5:
				if (idCodeStr == null || "".equals(idCodeStr)) {
					showIdCardError();
					return false;
				}
				idCardInvalid = false;
				return true;
			default:
				showIdCardError();
				return false;
		}
	}
	/**
	 * This is the single place that marks the ID as failed. It sets idCardInvalid to true and shows
	 * the red error.
	 */
	private void showIdCardError() {
		idCardInvalid = true;
		idCardError.setText("\u683c\u5f0f\u932f\u8aa4\uff0c\u8acb\u91cd\u586b\u5beb\u8eab\u4efd\u8b49\u865f");
		idCardError.setTextColor(ContextCompat.getColor(this,R.color.red));
		idCardError.setVisibility(View.VISIBLE);
		idCardBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
	}
	/**
	 * The length must be 6 to 16, and then only the first character is checked, with
	 * RegexValidator.isLetters. Example: "ab" fails the length test with the first message, and
	 * "1abcdef" fails the first-letter test with the second. On success the box and error view are
	 * left for the caller to reset.
	 */
	private boolean checkAccount(String accountStr,boolean isManualSubmit){
		if (accountStr == null || "".equals(accountStr) || accountStr.length()<6 ||
				accountStr.length()>16){
			accountInvalid = true;
			accountError.setText("\u5e33\u865f\u9577\u5ea6\u57286-16\u5b57\u5143\u5167\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
			accountError.setTextColor(ContextCompat.getColor(this,R.color.red));
			accountError.setVisibility(View.VISIBLE);
			accountBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return false;
		}
		if (RegexValidator.isLetters(String.valueOf(accountStr.charAt(0)))) {
			accountInvalid = false;
			return true;
		}
		accountInvalid = true;
		accountError.setText("\u5e33\u865f\u7531\u82f1\u6587\u5b57\u6bcd\u958b\u982d\uff0c\u5b57\u6bcd\u6216\u6578\u5b57\u7d44\u6210");
		accountError.setTextColor(ContextCompat.getColor(this,R.color.red));
		accountError.setVisibility(View.VISIBLE);
		accountBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
		return false;
	}
	/**
	 * Uses the same 6 to 16 length test, then RegexValidator.isValidPassword decides the
	 * composition; each kind of failure has its own message. It does not compare against the
	 * confirm field.
	 */
	private boolean checkPassword(String passwordStr,boolean isManualSubmit){
		if (passwordStr == null || "".equals(passwordStr) ||
				passwordStr.length()<6 || passwordStr.length()>16) {
			passwordInvalid = true;
			passwordError.setText("\u5bc6\u78bc\u57286-16\u5b57\u5143\u5167\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
			passwordError.setTextColor(ContextCompat.getColor(this,R.color.red));
			passwordError.setVisibility(View.VISIBLE);
			passwordBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return false;
		}
		if (RegexValidator.isValidPassword(passwordStr)) {
			passwordInvalid = false;
			return true;
		}
		passwordInvalid = true;
		passwordError.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210");
		passwordError.setTextColor(ContextCompat.getColor(this,R.color.red));
		passwordError.setVisibility(View.VISIBLE);
		passwordBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
		return false;
	}
	/**
	 * Applies exactly the password rules to the confirm text, but does not compare the two. The
	 * match test is done by onFocusChange and submitRegistration after this returns true.
	 */
	private boolean checkConfirmPassword(String confirmPasswordStr,boolean isManualSubmit){
		AppLog.logError("\u78ba\u8a8d\u5bc6\u78bc\u6821\u9a57");
		if (confirmPasswordStr == null
				|| "".equals(confirmPasswordStr)
				|| confirmPasswordStr.length()<6
				|| confirmPasswordStr.length()>16) {
			confirmPasswordInvalid = true;
			confirmPasswordError.setText("\u5bc6\u78bc\u57286-16\u5b57\u5143\u5167\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
			confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.red));
			confirmPasswordError.setVisibility(View.VISIBLE);
			confirmPasswordBox
					.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return false;
		}
		if (RegexValidator.isValidPassword(confirmPasswordStr)) {
			confirmPasswordInvalid = false;
			return true;
		}
		confirmPasswordInvalid = true;
		confirmPasswordError.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210");
		confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.red));
		confirmPasswordError.setVisibility(View.VISIBLE);
		confirmPasswordBox
				.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
		return false;
	}
	/**
	 * The payment fields have no error view of their own, so both payment checks write to
	 * confirmPaymentError and the later one overwrites the earlier. On failure this also hides
	 * paymentDivider so the red box shows without the line.
	 */
	private boolean checkPaymentPassword(String paymentPasswordStr,boolean isManualSubmit){
		if (paymentPasswordStr == null
				|| "".equals(paymentPasswordStr)
				|| paymentPasswordStr.length()<6
				|| paymentPasswordStr.length()>16) {
			paymentPasswordInvalid = true;
			confirmPaymentError.setText("\u5bc6\u78bc\u57286-16\u5b57\u5143\u5167\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
			confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
			confirmPaymentError.setVisibility(View.VISIBLE);
			paymentDivider.setVisibility(View.INVISIBLE);
			paymentBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return false;
		}
		if (RegexValidator.isValidPassword(paymentPasswordStr)) {
			paymentPasswordInvalid = false;
			return true;
		}
		paymentPasswordInvalid = true;
		confirmPaymentError.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210");
		confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
		confirmPaymentError.setVisibility(View.VISIBLE);
		paymentDivider.setVisibility(View.INVISIBLE);
		paymentBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
		return false;
	}
	/**
	 * Same rules as checkPaymentPassword, but on failure it marks confirmPaymentInvalid and the
	 * confirm box and divider instead of the first payment row.
	 */
	private boolean checkConfirmPaymentPassword(String password,boolean isManualSubmit){
		if (password == null || "".equals(password)
				|| password.length()<6
				|| password.length()>16) {
			confirmPaymentInvalid = true;
			confirmPaymentError
					.setText("\u5bc6\u78bc\u57286-16\u5b57\u5143\u5167\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
			confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
			confirmPaymentError.setVisibility(View.VISIBLE);
			confirmPaymentDivider.setVisibility(View.INVISIBLE);
			confirmPaymentBox
					.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return false;
		}
		if (RegexValidator.isValidPassword(password)) {
			confirmPaymentInvalid = false;
			return true;
		}
		confirmPaymentInvalid = true;
		confirmPaymentError
				.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210");
		confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
		confirmPaymentError.setVisibility(View.VISIBLE);
		confirmPaymentDivider.setVisibility(View.INVISIBLE);
		confirmPaymentBox
				.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
		return false;
	}

	/**
	 * When a field gains focus, it shows a blue hint if needsRecheck allows it. When it loses
	 * focus, the field is validated: the check method draws the red state on failure, and this
	 * code restores the gray box and hides the error on success. Each case then passes the event
	 * on to the field's own onFocusChange.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.edt_accumula_register_account:
				if (hasFocus) {
					if (needsRecheck(accountInvalid,account,accountInput.getText().toString())){
						accountBox
								.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						accountError
								.setText("\u5e33\u865f\u7531\u82f1\u6587\u5b57\u6bcd\u958b\u982d\uff0c\u5b57\u6bcd\u6216\u6578\u5b57\u7d44\u6210\uff0c\u9577\u5ea6\u70ba6-16\u500b\u5b57\u5143");
						accountError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						accountError.setVisibility(View.VISIBLE);
					}
				} else {
					String accountStr = accountInput.getText().toString();
					if (checkAccount(accountStr,false)){
						accountInvalid = false;
						accountBox.setBackgroundResource(R.drawable.bottom_corner_gray);
						accountError.setVisibility(View.GONE);
					}
				}
				accountInput.onFocusChange(v, hasFocus);
				break;
			case R.id.edt_accumula_register_password:
				if (hasFocus) {
					if (needsRecheck(passwordInvalid,password,passwordInput.getText().toString())){
						passwordBox
								.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						passwordError
								.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210\uff0c\u9577\u5ea6\u70ba6-16\u4f4d");
						passwordError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						passwordError.setVisibility(View.VISIBLE);
					}
				} else {
					String passwordStr = passwordInput.getText().toString();
					// Leaving the password field also rechecks the confirm field when the password
					// is valid. That way, changing the password after filling in the confirm field
					// shows or clears the mismatch at once.
					if (checkPassword(passwordStr,false)){
						passwordInvalid = false;
						passwordBox.setBackgroundResource(R.drawable.bottom_corner_gray);
						passwordError.setVisibility(View.GONE);
						String confirmPasswordStr = confirmPasswordInput.getText().toString();
						if (checkConfirmPassword(confirmPasswordStr, false)) {
							if (passwordStr!=null&&!"".equals(passwordStr)){
								if (passwordStr.equals(confirmPasswordStr)) {
									confirmPasswordInvalid = false;
									confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_gray);
									confirmPasswordError.setVisibility(View.GONE);
								} else {
									confirmPasswordInvalid = true;
									confirmPasswordError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
									confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.red));
									confirmPasswordError.setVisibility(View.VISIBLE);
									confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
								}
							}
						}
					}
				}
				passwordInput.onFocusChange(v, hasFocus);
				break;
			case R.id.edt_accumula_register_password_confirm:
				if (hasFocus) {
					if (needsRecheck(confirmPasswordInvalid,confirmPassword,confirmPasswordInput.getText().toString())){
						confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						confirmPasswordError.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210\uff0c\u9577\u5ea6\u70ba6-16\u4f4d");
						confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						confirmPasswordError.setVisibility(View.VISIBLE);
					}
				} else {
					// Here an empty password with a valid confirm text is reported as a mismatch,
					// whereas the password field's blur handler skips the comparison when the
					// password is empty.
					String passwordStr = passwordInput.getText().toString();
					String confirmPasswordStr = confirmPasswordInput.getText().toString();
					if (checkConfirmPassword(confirmPasswordStr,false)) {
						if (passwordStr!= null&&!"".equals(passwordStr)) {
							if (passwordStr.equals(confirmPasswordStr)) {
								confirmPasswordInvalid = false;
								confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_gray);
								confirmPasswordError.setVisibility(View.GONE);
							} else {
								confirmPasswordInvalid = true;
								confirmPasswordError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
								confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.red));
								confirmPasswordError.setVisibility(View.VISIBLE);
								confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
							}
						} else {
							confirmPasswordInvalid = true;
							confirmPasswordError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
							confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.red));
							confirmPasswordError.setVisibility(View.VISIBLE);
							confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
						}
					}
				}
				confirmPasswordInput.onFocusChange(v, hasFocus);
				break;
			case R.id.edt_area_paycode1:
				if (hasFocus) {
					if (needsRecheck(paymentPasswordInvalid,paymentPassword,paymentPasswordInput.getText().toString())){
						paymentDivider.setVisibility(View.INVISIBLE);
						paymentBox.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						confirmPaymentError.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210\uff0c\u9577\u5ea6\u70ba6-16\u4f4d");
						confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						confirmPaymentError.setVisibility(View.VISIBLE);
					}
				} else {
					String paymentPasswordStr = paymentPasswordInput.getText().toString();
					if (checkPaymentPassword(paymentPasswordStr,false)) {
						paymentPasswordInvalid = false;
						paymentDivider.setVisibility(View.VISIBLE);
						paymentBox.setBackgroundResource(R.drawable.bottom_corner_gray_40dp);
						confirmPaymentError.setVisibility(View.GONE);
						String confirmPaymentPasswordStr = confirmPaymentInput.getText().toString();
						// The payment pair is compared only after the confirm field has some text,
						// so leaving the first payment field before typing the second shows no
						// mismatch.
						if (confirmPaymentPasswordStr!=null&& !"".equals(confirmPaymentPasswordStr)){
							if (checkConfirmPaymentPassword(confirmPaymentPasswordStr,false)) {
								if (paymentPasswordStr.equals(confirmPaymentPasswordStr)) {
									confirmPaymentInvalid = false;
									confirmPaymentDivider.setVisibility(View.VISIBLE);
									confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_gray_40dp);
									confirmPaymentError.setVisibility(View.GONE);
								} else {
									confirmPaymentInvalid = true;
									confirmPaymentError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
									confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
									confirmPaymentError.setVisibility(View.VISIBLE);
									confirmPaymentDivider.setVisibility(View.INVISIBLE);
									confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
								}
							}
						}
					}
				}
				paymentPasswordInput.onFocusChange(v, hasFocus);
				break;
			case R.id.edt_accumula_register_payment_confirm:
				if (hasFocus) {
					if (needsRecheck(confirmPaymentInvalid,confirmPaymentPassword,confirmPaymentInput.getText().toString())){
						confirmPaymentDivider.setVisibility(View.INVISIBLE);
						confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						confirmPaymentError.setText("\u5bc6\u78bc\u7531\u5b57\u6bcd\u3001\u6578\u5b57\u3001\u7b26\u865f\uff08\u9664\u7a7a\u683c\uff09\u81f3\u5c11\u5169\u7a2e\u4ee5\u4e0a\u7d44\u6210\uff0c\u9577\u5ea6\u70ba6-16\u4f4d");
						confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						confirmPaymentError.setVisibility(View.VISIBLE);
					}
				} else {
					String paymentPasswordStr = paymentPasswordInput.getText().toString();
					String confirmPaymentPasswordStr = confirmPaymentInput.getText().toString();
					// Both payment fields must pass their own checks before they are compared.
					// With && the confirm check is skipped, and its error is not drawn, when the
					// first field fails.
					if (checkPaymentPassword(paymentPasswordStr, false)&&checkConfirmPaymentPassword(confirmPaymentPasswordStr, false)) {
						if (paymentPasswordStr.equals(confirmPaymentPasswordStr)) {
							confirmPaymentInvalid = false;
							confirmPaymentDivider.setVisibility(View.VISIBLE);
							confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_gray_40dp);
							confirmPaymentError.setVisibility(View.GONE);
						} else {
							confirmPaymentInvalid = true;
							confirmPaymentError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
							confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
							confirmPaymentError.setVisibility(View.VISIBLE);
							confirmPaymentDivider.setVisibility(View.INVISIBLE);
							confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
						}
					}
				}
				confirmPaymentInput.onFocusChange(v, hasFocus);
				break;
			case R.id.edt_accumula_register_payment_real_name:
				if (hasFocus) {
					if (needsRecheck(realNameInvalid, realName,realNameInput.getText().toString())){
						realNameBox.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						if (area == 5){
							realNameError.setText("\u4e0d\u5be6\u59d3\u540d\u7121\u6cd5\u4ea4\u6613\u53d6\u6b3e");
						} else {
							realNameError.setText("\u4e0d\u5be6\u59d3\u540d\u7121\u6cd5\u4ea4\u6613\u53d6\u6b3e\uff0c\u9577\u5ea6\u70ba2-4\u500b\u5b57\u5143");
						}
						realNameError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						realNameError.setVisibility(View.VISIBLE);
					}
				} else {
					String real_name = realNameInput.getText().toString();
					if (checkRealName(real_name,false)){
						realNameInvalid = false;
						realNameBox.setBackgroundResource(R.drawable.bottom_corner_gray);
						realNameError.setVisibility(View.GONE);
					}
				}
				realNameInput.onFocusChange(v, hasFocus);
				break;
			case R.id.edt_accumula_register_id_card:
				if (hasFocus) {
					// The text is upper-cased here so it compares equal to idCard, which
					// submitRegistration also stores in upper case.
					if (needsRecheck(idCardInvalid, idCard,idCardInput.getText().toString().toUpperCase())){
						idCardBox.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
						idCardError.setText("\u4f5c\u70ba\u9a57\u8b49\u4f9d\u64da\uff0c\u8acb\u586b\u5beb\u771f\u5be6\u8cc7\u6599");
						idCardError.setTextColor(ContextCompat.getColor(this,R.color.blue));
						idCardError.setVisibility(View.VISIBLE);
					}
				} else {
					String idCodeStr = idCardInput.getText().toString().toUpperCase();
					if (checkIdCard(idCodeStr,false)){
						idCardInvalid = false;
						idCardBox.setBackgroundResource(R.drawable.bottom_corner_gray);
						idCardError.setVisibility(View.GONE);
					}
				}
				idCardInput.onFocusChange(v, hasFocus);
				break;
			// The recommend code is never validated; its focus changes only switch the box color.
			case R.id.edt_accumula_register_recommend:
				if (hasFocus) {
					recommendBox.setBackgroundResource(R.drawable.bottom_corner_blue_40dp);
				} else {
					recommendBox.setBackgroundResource(R.drawable.bottom_corner_gray);
				}
				recommendInput.onFocusChange(v, hasFocus);
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notice_frame:
				// When AppUtils.isFastClick returns true, the tap is ignored, so rapid double taps
				// do not finish the activity twice or submit twice.
				if (AppUtils.isFastClick())
					return;
				finish();
				break;
			case R.id.btn_accumula_register_submit:
				if (AppUtils.isFastClick())
					return;
				submitRegistration();
				break;
		}
	}
	/**
	 * Clearing focus on the container first makes the focused field lose focus and run its blur
	 * check. The fields are then read into the values that needsRecheck compares against. The
	 * checks run in a fixed order and return at the first failure, so each submit shows at most
	 * one new red error.
	 */
	private void submitRegistration(){
		scrollContainer.clearFocus();
		account = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		confirmPassword = confirmPasswordInput.getText().toString();
		paymentPassword = paymentPasswordInput.getText().toString();
		confirmPaymentPassword = confirmPaymentInput.getText().toString();
		idCard = idCardInput.getText().toString().toUpperCase();
		realName = realNameInput.getText().toString();
		recommendCode = recommendInput.getText().toString();
		if (!checkAccount(account,true)) return;
		if (!checkPassword(password,true)) return;
		if (!checkConfirmPassword(confirmPassword,true)) return;
		// This equality test is the only place the submit path compares the two login passwords;
		// checkConfirmPassword itself never does.
		if (!password.equals(confirmPassword)) {
			confirmPasswordInvalid = true;
			confirmPasswordError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
			confirmPasswordError.setTextColor(ContextCompat.getColor(this,R.color.red));
			confirmPasswordError.setVisibility(View.VISIBLE);
			confirmPasswordBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
			return;
		}
		// An empty payment password means the payment section was unused or cleared, and the login
		// password is sent in its place. Example: password "abc123" with empty payment fields
		// sends "abc123" as paymentPassword. The confirm payment field is not checked at all in
		// that case.
		if (paymentPassword == null || "".equals(paymentPassword)) {
			paymentPassword = password;
		} else {
			if (!checkPaymentPassword(paymentPassword,true)) return;
			if (!checkConfirmPaymentPassword(confirmPaymentPassword,true)) return;
			if (!paymentPassword.equals(confirmPaymentPassword)) {
				confirmPaymentInvalid = true;
				confirmPaymentError.setText("\u8a2d\u5b9a\u5bc6\u78bc\u8207\u78ba\u8a8d\u5bc6\u78bc\u4e0d\u4e00\u81f4\uff0c\u8acb\u91cd\u65b0\u586b\u5beb");
				confirmPaymentError.setTextColor(ContextCompat.getColor(this,R.color.red));
				confirmPaymentError.setVisibility(View.VISIBLE);
				confirmPaymentDivider.setVisibility(View.INVISIBLE);
				confirmPaymentBox.setBackgroundResource(R.drawable.bottom_corner_red_40dp);
				return;
			}
		}
		if (recommendCode == null) {
			recommendCode = "";
		}
		// The real name and ID are checked only after all password checks pass, so their errors
		// appear only once the fields above are valid.
		if (!checkRealName(realName,true)) return;
		if (!checkIdCard(idCard,true)) return;
		// 密码不写入日志
		AppLog.logError("area=" + area + "&msgtype=" + msgType + "&account="
				+ account + "&password=" + "***" + "&paycode1="
				+ "***" + "&recommend=" + recommendCode
				+ "&realname=" + "***" + "&mobile=" + "***"
				+ "&countrycode=" + countryCode + "&idcard=" + "***"
				+ "&code=" + "***" + "&machinecode=" + machineCode
				+ "&systype=" + sysType + "&sysversion=" + sysVersion
				+ "&appversion=" + appVersion);
		// Areas 2 and 3 share appRegHk. Every call passes the same fifteen values in the same
		// order, and any area outside 1 to 5 gets a 3-second dialog instead of a request.
		switch (area){
			case 1:
				registerPresenter.appRegTw(area, msgType, account, password, paymentPassword, recommendCode, realName,
						mobile, countryCode, idCard, verifyCode, machineCode, sysType, sysVersion, appVersion);
				break;
			case 2:
			case 3:
				registerPresenter.appRegHk(area, msgType, account, password, paymentPassword, recommendCode, realName,
						mobile, countryCode, idCard, verifyCode, machineCode, sysType, sysVersion, appVersion);
				break;
			case 4:
				registerPresenter.appRegOs(area, msgType, account, password, paymentPassword, recommendCode, realName,
						mobile, countryCode, idCard, verifyCode, machineCode, sysType, sysVersion, appVersion);
				break;
			case 5:
				registerPresenter.appRegMas(area, msgType, account, password, paymentPassword, recommendCode, realName,
						mobile, countryCode, idCard, verifyCode, machineCode, sysType, sysVersion, appVersion);
				break;
			default:
				showTimedDialog("\u4f3a\u670d\u5668\u4e0d\u7d66\u529b", 3000, false);
				break;
		}
	}

	/**
	 * These RegisterView callbacks do nothing on this screen; only registration results are
	 * handled.
	 */
	@Override
	public void onSendCodeResult(RegisterModel1 result) {

	}

	@Override
	public void onVerifyResult(RegisterModel2 result) {

	}

	@Override
	public void onApiResult(String message, int code, Object tag) {

	}
	@Override
	public void onRegisterResult(RegisterResultModel registerResultModel) {
		// Results tagged with a different area are dropped, so only replies that match this
		// screen's area are handled.
		if (registerResultModel.getArea() != area) {
			return;
		}
		try {
			// The reply's data string must be a JSON object with a boolean "status". A missing key
			// or malformed text throws JSONException and ends in the catch below.
			JSONObject jsobj = new JSONObject(registerResultModel.getData());
			if (jsobj.getBoolean("status")) {
				// When status is true but checkNetworkAvailable returns false, nothing is shown
				// and nothing is stored.
				if (checkNetworkAvailable()) {
					sendEvent("sign up","success","");
					JSONObject dataJson = new JSONObject(
							jsobj.getString("data"));
					// When the nested data holds an access_token, the token, uid, usertype and
					// submitted account are saved first. optInt stores 0 when uid or usertype is
					// missing. Both branches then show the same success dialog and navigation.
					if (dataJson.has("access_token")) {
						String accessToken = dataJson.getString("access_token");
						int access_uid = dataJson.optInt("uid");
						int usertype = dataJson.optInt("usertype");
						ShopApplication.setAccessToken(accessToken);
						PrefsHelper.put(this, "ACCESS_UID",access_uid);
						PrefsHelper.put(this, "CURRENCY_TYPE", usertype);
						PrefsHelper.put(this, "LAST_LOGIN_USER_ACCOUNT", account);
						showTimedDialog("\u8a3b\u518a\u6210\u529f",
								1000, true);
						// The dialog lasts 1000 ms, and the posted task starts RegisterActivity6
						// 100 ms after that with both flags false, then finishes this activity.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(RegisterActivity3.this, RegisterActivity6.class);
								intent.putExtra("KEY_is_bind", false);
								intent.putExtra("KEY_is_company_register", false);
								startActivity(intent);
								finish();
							}
						}, 1100L);
					} else {
						showTimedDialog("\u8a3b\u518a\u6210\u529f",
								1000, true);
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(RegisterActivity3.this, RegisterActivity6.class);
								intent.putExtra("KEY_is_bind", false);
								intent.putExtra("KEY_is_company_register", false);
								startActivity(intent);
								finish();
							}
						}, 1100L);
					}
				}
			} else {
				// A failed registration reports getErrCode and the server's "info" text to
				// analytics and shows that text for 3 seconds. A missing "info" key throws
				// JSONException and reaches the catch below instead.
				sendEvent("sign up", "fail",getErrCode(jsobj)+"_"+jsobj.getString("info"));
				showTimedDialog(jsobj.getString("info")
						, 3000, true);
			}
		} catch (JSONException e) {
			sendEvent("sign up", "fail","json\u89e3\u6790\u5f02\u5e38");
			showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, true);
			e.printStackTrace();
		}
	}
}
