/*
 * Collects a payment amount for recharge type "9", asks TWLRechargePresenter for a payment code,
 * and opens TWLPayResultActivity with the returned data. With no order id in the intent it runs in
 * recharge mode, where the user types the amount. With an order id it pays the order price passed
 * in the intent. onCreate settles the mode before findViews and bindListeners, because the fee
 * text and the amount panel depend on it. The button runs submitRecharge, which checks the amount
 * and calls submitOnlineCharge; the presenter answers through showRechargeTWL or onApiResult, and
 * each outcome is logged with sendEvent under a mode-specific category.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.TWLRechargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.RechargeTWLView;
import com.i7391.i7391App.model.RechargeTWLModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TWL711PayActivity extends BaseActivity implements RechargeTWLView, View.OnClickListener {
	private LinearLayout rootLayout;
	private TextView titleView;
	private EditText amountInput;
	private TextView totalView, feeNoteView;
	private Button getCodeButton;
	private TextView psNoteView;
	private TextView detailToggle;
	private LinearLayout detailPanel;
	private LinearLayout amountPanel;
	/**
	 * True when no order id was passed; it picks the typed amount over the order price and chooses
	 * the "taiwanli" or "taiwanli order" event category.
	 */
	private boolean isRechargeOnly;
	private LinearLayout extraPanel;
	/**
	 * 充值類型
	 */
	private String rechargeType = "9";

	/**
	 * In order mode this holds the price from the intent; in recharge mode submitRecharge
	 * overwrites it with the trimmed input on each submit.
	 */
	private String amount;
	private String orderId;

	private TWLRechargePresenter requester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirectToSplash returns true, onCreate stops here, so no layout, views or
		// presenter are set up.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_rechargeortwlpay_7, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.model_2_title));
		showNoticeImage(R.drawable.btn_big_events);
		noticeFrame.setOnClickListener(this);
		orderId = getIntent().getStringExtra("KEY_ORDER_ID");
		amount = getIntent().getStringExtra("KEY_ORDER_PRICES");
		requester = new TWLRechargePresenter(TWL711PayActivity.this, TWL711PayActivity.this);
		// A missing or empty order id both mean recharge mode, and the id is normalised to "" so
		// the request always receives a non-null string.
		if (orderId == null || "".equals(orderId)) {
			orderId = "";
			isRechargeOnly = true;
		} else {
			isRechargeOnly = false;
		}

		findViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRechargeOnly){
			sendScreenView("taiwanli get code 7-11", "", "");
			amountPanel.setVisibility(View.VISIBLE);
		} else {
			sendScreenView("taiwanli order get code 7-11", "", "");
			// Shows the order price plus the 30 fee, e.g. a price of "500" shows 530; this runs on
			// every resume, so the total is rewritten each time.
			Integer totalAmount = Integer.valueOf(amount) + 30;
			totalView.setText( totalAmount + getResources().getString(R.string.money));
			amountPanel.setVisibility(View.GONE);
		}
	}

	private void findViews() {

		rootLayout = (LinearLayout) findViewById(R.id.root_layout);

		// Called right after the root is found so every view already in the inflated layout gets
		// the keyboard-hiding touch listener.
		setUpUI(rootLayout);
		titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText("透過7-11繳款無法購買台灣地區點數卡");
		amountPanel = (LinearLayout) findViewById(R.id.amount_field_area);
		amountInput = (EditText) findViewById(R.id.cupon_input_cupon);
		totalView = (TextView) findViewById(R.id.amount_number);
		feeNoteView = (TextView) findViewById(R.id.amount_detail);
		String fee = "",str;
		if(isRechargeOnly){
			fee = "繳款總額為<font color=\"#ff5f4a\"><b><tt>【繳款金額+手續費30元】</tt></b></font>";
			str = fee + "單筆總金額最低60元，最高18000" + getResources().getString(R.string.money);
		} else {
			fee = "繳款總額為<font color=\"#ff5f4a\"><b><tt>【訂單金額+手續費30元】</tt></b></font>";
			str = fee + "單筆總金額最低60元，最高18000" + getResources().getString(R.string.money);
		}
		// Html.fromHtml turns the font and bold tags into styling instead of showing them as
		// literal text.
		feeNoteView.setText(Html.fromHtml(str));
		getCodeButton = (Button) findViewById(R.id.btn_get_recharge_code);
		detailToggle = (TextView) findViewById(R.id.show_detail);
		detailPanel = (LinearLayout) findViewById(R.id.tv_notice_ibon);
		psNoteView = (TextView) findViewById(R.id.ps_notice_1);

		psNoteView.setText("PS：台灣里7-11超商繳款最低60元（含30元手續費），單筆最高繳款金額18000元（含30元手續費）");
		extraPanel = (LinearLayout) findViewById(R.id.tv_notice_family);
		// Both notice panels start hidden, and only detailPanel can be reopened through the
		// show_detail toggle.
		detailPanel.setVisibility(View.GONE);
		extraPanel.setVisibility(View.GONE);
	}

	private void bindListeners() {
		detailToggle.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String amountText = amountInput.getText().toString().trim();
				if (amountText.length() >= 1) {
					// Text that is not a whole number or is beyond int range shows 0.
					Integer totalAmount;
					try {
						totalAmount = Integer.valueOf(amountText) + 30;
					} catch (NumberFormatException e) {
						totalAmount = 0;
					}
					// The same 60 to 18000 window as submitRecharge: input 30 gives 60 and is
					// shown, input 29 gives 59 and shows 0元.
					if (totalAmount >= 60 && totalAmount <= 18000) {
						totalView.setText(totalAmount.toString() + getResources().getString(R.string.money));
					} else {
						totalView.setText("0元");
					}
				} else {
					totalView.setText("0元");
				}
			}
		});
	}

	@Override
	public void onApiResult(String msg, int errorCode, Object responseData) {
		// Called when the request itself fails; the message is logged as errorCode_msg and shown
		// for 3 seconds.
		if(isRechargeOnly){
			sendEvent("taiwanli", "get code 7-11 fail", errorCode + "_" + msg);
		} else {
			sendEvent("taiwanli order", "get code 7-11 fail", errorCode + "_" + msg);
		}
		showTimedDialog(msg, 3000, false);
	}

	@Override
	public void showRechargeTWL(RechargeTWLModel model) {
		if (model == null) {
			return;
		}
		// Replies carrying any other recharge type are dropped, so this screen reacts only to
		// results for type "9".
		if(!"9".equals(model.getType())){
			return;
		}

		try {
			// The payload must hold a boolean "status". On success, "data" is forwarded as a raw
			// JSON string; on failure, "info" carries the message. A missing key or malformed text
			// throws and lands in the catch block.
			JSONObject twPayResult = new JSONObject(model.getData());
			if (twPayResult.getBoolean("status")) {
				// Without a network the result screen is not opened, yet the success event below
				// is still sent.
				if (checkNetworkAvailable()) {
					Intent intent = new Intent(this, TWLPayResultActivity.class);
					intent.putExtra("KEY_JSON_TW_PAY_RESULT", twPayResult.getString("data"));//json格式
					intent.putExtra("KEY_IS_PAY_ORDER", !isRechargeOnly);
					startActivity(intent);
				}
				if(isRechargeOnly){
					sendEvent("taiwanli", "get code 7-11 success", "");
				} else {
					sendEvent("taiwanli order", "get code 7-11 success", "");
				}
			} else {
				if(isRechargeOnly){
					sendEvent("taiwanli", "get code 7-11 fail", getErrCode(twPayResult) + "_" + twPayResult.getString("info"));
				} else {
					sendEvent("taiwanli order", "get code 7-11 fail", getErrCode(twPayResult) + "_" + twPayResult.getString("info"));
				}
				//判断code
				if (handleLoginCode(getErrCode(twPayResult))||handleSessionMessage(twPayResult.getString("info"))) {
					showLoginExpiredDialog(false);
				} else {
					showTimedDialog(twPayResult.getString("info"), 3000, false);
				}
			}

		} catch (JSONException e) {
			if(isRechargeOnly){
				sendEvent("taiwanli", "get code 7-11 fail", "json解析异常");
			} else {
				sendEvent("taiwanli order", "get code 7-11 fail", "json解析异常");
			}
			showTimedDialog("獲取繳款碼失敗", 3000, false);
			e.printStackTrace();
		}


	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.notice_frame:
				// Each case returns early when AppUtils.isFastClick() reports true, so a rapid
				// repeat tap does nothing.
				if(AppUtils.isFastClick()){
					return;
				}
				finish();
				break;
			case R.id.show_detail:
				if(AppUtils.isFastClick()){
					return;
				}
				if (detailPanel.getVisibility() == View.GONE) {
					detailPanel.setVisibility(View.VISIBLE);
				} else {
					detailPanel.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_get_recharge_code:
				if(AppUtils.isFastClick()){
					return;
				}
				if(isRechargeOnly){
					sendEvent("taiwanli", "get code 7-11 button", "");
				} else {
					sendEvent("taiwanli order", "get code 7-11 button", "");
				}
				submitRecharge();
				break;
		}

	}

	/**
	 * Checks run in order: empty, then non-integer, then range. Each failure shows a 2-second
	 * dialog and sends no request.
	 */
	private void submitRecharge() {
		if (isRechargeOnly) {
			amount = amountInput.getText().toString().trim();
		}
		if (amount == null || "".equals(amount)) {
			showTimedDialog("請填寫入帳金額", 2000, false);
		} else {
			// Non-numeric or out-of-range text is refused with a message.
			int amountValue;
			try {
				amountValue = Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				showTimedDialog("請填寫正確的入帳金額", 2000, false);
				return;
			}
			// The limits apply to the amount before the 30 fee, so 30 to 17970 gives totals of 60
			// to 18000; e.g. 17971 would total 18001 and is refused.
			if (amountValue < 30) {
				showTimedDialog("繳款最小金額不能小於60（含手續費30元）", 2000, false);
				return;
			}
			if (amountValue > 17970) {
				showTimedDialog("繳款最大金額不能超過18000（含手續費30元）", 2000, false);
				return;
			}
			//判斷網絡狀態
			if (checkNetworkAvailable()) {
				requester.submitOnlineCharge(rechargeType, amount, orderId);
			}
		}
	}

	/**
	 * Walks the view tree recursively and gives every view except EditText fields a touch listener
	 * that hides the soft keyboard; fields are skipped so tapping one still brings the keyboard
	 * up. Views added after this call get no listener.
	 */
	public void setUpUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(TWL711PayActivity.this, rootLayout);
					// Returning false leaves the touch unconsumed, so click listeners on the same
					// view still fire.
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
