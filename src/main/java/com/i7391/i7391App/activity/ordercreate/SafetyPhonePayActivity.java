/*
 * Screen for paying an order from the account balance after a phone check. The verify button asks
 * the phone presenter to check the phone. The confirm button, or the keyboard's submit action,
 * validates a number of at most 16 characters and calls the payment presenter with pay type 0 and
 * the order id from the intent. Replies come back through three callbacks: showErrorMessage parses
 * a JSON status and only updates the status line and a dialog, showSafetyPayDefault opens the
 * result screen or shows the error, and onApiResult shows any status it gets. A session message or
 * a login error code in any of them opens the login-expired dialog.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.PaymentApi;
import com.i7391.i7391App.presenter.TaiwanPhonePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.callback.ErrorMessageView;
import com.i7391.i7391App.callback.SafetyPayDefaultView;
import com.i7391.i7391App.model.SafetyPayDefaultModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyPhonePayActivity extends BaseActivity implements ErrorMessageView, SafetyPayDefaultView{

	private Button submitButton;
	private TaiwanPhonePresenter phoneVerifyPresenter;
	private PaymentApi payPresenter;
	private EditText phoneInput;
	private LinearLayout contentLayout;
	private Button confirmButton;
	private TextView statusText;
	/**
	 * Order id read from the launching intent; it is passed to the payment call and on to the
	 * result screen, and stays null if the extra is absent.
	 */
	private String orderId;
	private InputFilterHelper inputLimiter;
	private TextView serviceHotline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirectToSplash returns true, setup stops here, so no views, presenters or
		// listeners exist for this instance.
		if(redirectToSplash(savedInstanceState)){
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_safety_phone_verify, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.safety_pay_phone_verify));
		showNoticeImage(R.drawable.order_notice);
		phoneVerifyPresenter = new TaiwanPhonePresenter(this, this);
		payPresenter = new PaymentApi(this,this);
		orderId = getIntent().getStringExtra("KEY_ORDER_ID");
		
		serviceHotline = (TextView) findViewById(R.id.phone_verify_top_text);
		serviceHotline.setText("0800-555-100");
		statusText = (TextView) findViewById(R.id.phone_verify_result);

		contentLayout = (LinearLayout) findViewById(R.id.safety_pay_content_layout);
		submitButton = (Button) findViewById(R.id.phone_verify_submit);
		phoneInput = (EditText) findViewById(R.id.phone_verify_input_text);
		confirmButton = (Button) findViewById(R.id.safety_top_up_confirm_button);
		// The whole content tree gets keyboard-hiding touch listeners before the click and editor
		// listeners are bound.
		setUpUI(contentLayout);
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreenView("balance payment phone verification", "", "");
	}

	/**
	 * Walks the view tree depth first from the given view. Every view that is not an EditText,
	 * containers included, gets a touch listener that hides the keyboard for phoneInput. The
	 * listener returns false, so the touch still reaches the view's normal handling. Any touch
	 * listener already set on those views is replaced.
	 */
	public void setUpUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(SafetyPhonePayActivity.this, phoneInput);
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

	private void bindListeners() {
		inputLimiter = InputFilterHelper.getInstance();
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap that AppUtils.isFastClick flags is dropped, so a rapid second tap sends no
				// second check.
				if (AppUtils.isFastClick()) {
					return;
				}
				sendEvent("balance payment", "phone verification verify", "");
				if(checkNetworkAvailable()){
					phoneVerifyPresenter.checkTaiwanPhone();
				}
			}
		});
		
		noticeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}
				finish();
			}
		});

		// This listener has no fast-click check of its own; submitPhoneVerify applies one.
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendEvent("balance payment", "phone verification confirm", "");
				submitPhoneVerify();
			}
		});
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(phoneInput.isFocused()){
					sendEvent("balance payment", "phone verification password", "");
				}
			}
		});
		
		// 輸入框長度限制
		inputLimiter.limitInput(phoneInput, 16);
		phoneInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Treats the custom action id, IME_NULL (hardware Enter) and Done as submit, and
				// consumes them by returning true. A hardware Enter submits on key down only.
				if (actionId == R.id.phone_verify_input_text || actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					// The keyboard path checks the network here and again inside submitPhoneVerify
					// before paying.
					if(checkNetworkAvailable()){
						submitPhoneVerify();
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Trims the input, then rejects an empty value with the input hint and anything longer than 16
	 * characters with a refer message, each shown for two seconds; for example, "   " trims to ""
	 * and gets the hint. The 16-character check matches the limit set on the input box. On valid
	 * input with network, it calls pay with type 0, the label "phone", the number and orderId, and
	 * leaves the last four arguments empty.
	 */
	private void submitPhoneVerify(){
		if (AppUtils.isFastClick()) {
			return;
		}
		String phone = phoneInput.getText().toString().trim();
		if (phone == null || "".equals(phone)) {
			showTimedDialog(getResources().getString(R.string.safety_pay_phone_verify_input_hint), 2000, false);
			return;
		}

		if (phone.length() < 1 || phone.length() > 16) {
			showTimedDialog(getResources().getString(R.string.safety_pay_balance_phone_refer), 2000, false);
			return;
		}

		if(checkNetworkAvailable()){
			payPresenter.pay(0, "phone", phone, orderId, "", "", "", "");
		}
	}

	@Override
	public void showErrorMessage(String message) {
		if (message == null || "".equals(message)) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(message);
			boolean success = jsonObj.getBoolean("status");
			if (success) {
				sendEvent("balance payment", "phone verification verify success", "");
				statusText.setText("電話驗證成功");
				statusText.setTextColor(ContextCompat.getColor(SafetyPhonePayActivity.this, R.color.overFullColor));
				showTimedDialog(jsonObj.getString("info"), 1000, false);
			} else {
				sendEvent("balance payment", "phone verification verify fail", getErrCode(jsonObj) + "_" + jsonObj.getString("info"));
				if(!handleSessionMessage(jsonObj.getString("info"))){
					if(handleLoginCode(getErrCode(jsonObj))){
						showLoginExpiredDialog(false);
						return;
					}
					statusText.setText("固話驗證失敗");
					statusText.setTextColor(ContextCompat.getColor(SafetyPhonePayActivity.this, R.color.lessFullColor));
					showTimedDialog("固話驗證失敗", 3000, false);
				}else{
					showLoginExpiredDialog(false);
				}
			}
		} catch (JSONException e) {
			sendEvent("balance payment", "phone verification verify fail", "json解析异常");
			statusText.setText("固話驗證失敗");
			statusText.setTextColor(ContextCompat.getColor(SafetyPhonePayActivity.this, R.color.lessFullColor));
			showTimedDialog("固話驗證失敗", 3000, false);
			e.printStackTrace();
		}
	}

	@Override
	public void onApiResult(String status, int errCode, Object data) {
		if(handleSessionMessage(status) || handleLoginCode(errCode)){
			showLoginExpiredDialog(false);
			return;
		}
		sendEvent("balance payment", "phone verification verify fail", errCode + "_" + status);
		statusText.setText(status);
		statusText.setTextColor(ContextCompat.getColor(SafetyPhonePayActivity.this, R.color.text_gray));
		showTimedDialog(status, 3000, false);
	}

	@Override
	public void showSafetyPayDefault(SafetyPayDefaultModel model) {
		if (model.isSuccess()) {
			if(model.getData()== null || "".equals(model.getData())){
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(model.getData());
				boolean success = jsonObj.getBoolean("status");
				if(success){
					sendEvent("balance payment", "phone verification success", "");
					Intent intent = new Intent(SafetyPhonePayActivity.this,PayResultActivity.class);
					intent.putExtra("KEY_ORDER_PAY_TYPE_NAME", getResources().getString(R.string.safety_pay_default_pay));
					intent.putExtra("KEY_ORDER_ID", orderId);
					intent.putExtra("KEY_ORDER_PAY_SUCCESS_TYPE", 4);
					startActivity(intent);
				} else {
					sendEvent("balance payment", "phone verification fail", getErrCode(jsonObj)+"_"+jsonObj.getString("info"));
					if(handleSessionMessage(jsonObj.getString("info")) || handleLoginCode(getErrCode(jsonObj)) || handleLoginCode(getErrCode(jsonObj))){
						showLoginExpiredDialog(false);
					}else{
						showTimedDialog(jsonObj.getString("info"), 3000, true);
					}
				}

			} catch (JSONException e) {
				sendEvent("balance payment", "phone verification fail", "json解析异常");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
				e.printStackTrace();
			}
		}
	}
}
