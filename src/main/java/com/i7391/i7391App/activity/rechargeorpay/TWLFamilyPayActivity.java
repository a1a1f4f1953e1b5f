/*
 * Collects an amount for recharge type "12", requests a payment code through TWLRechargePresenter,
 * and opens TWLPayResultActivity with the reply. An empty or missing order id puts it in recharge
 * mode, where the user types the amount; otherwise the order price from the intent is paid.
 * onCreate fixes the mode before findViews and bindListeners, since the fee note and amount panel
 * depend on it. The button leads to submitRecharge, which validates and sends the request. The
 * presenter answers through showRechargeTWL or onApiResult, and each step is logged with sendEvent
 * under "taiwanli" or "taiwanli order".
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

public class TWLFamilyPayActivity extends BaseActivity implements RechargeTWLView, View.OnClickListener {
	private LinearLayout rootLayout;
	private EditText amountInput;
	private TextView totalView, feeNoteView;
	private Button getCodeButton;
	private TextView psNoteView;
	private TextView detailToggle;
	private LinearLayout hiddenPanel;
	private LinearLayout detailPanel;
	private LinearLayout amountPanel;
	/**
	 * Decided once in onCreate and read by onResume, the fee text, every sendEvent call and
	 * submitRecharge.
	 */
	private boolean isRechargeOnly;
	/**
	 * 充值類型
	 */
	private String rechargeTypeDefault = "12";

	/**
	 * Holds the intent price in order mode, and is replaced by the trimmed field text on each
	 * submit in recharge mode.
	 */
	private String amount;
	private String orderId;

	private TWLRechargePresenter requester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A true result from redirectToSplash ends onCreate before anything is inflated or bound.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_rechargeortwlpay_fm, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.model_3_title));
		showNoticeImage(R.drawable.btn_big_events);
		noticeFrame.setOnClickListener(this);
		orderId = getIntent().getStringExtra("KEY_ORDER_ID");
		amount = getIntent().getStringExtra("KEY_ORDER_PRICES");
		requester = new TWLRechargePresenter(TWLFamilyPayActivity.this, TWLFamilyPayActivity.this);
		// Both null and "" count as no order, and the id becomes "" so the request never receives
		// null.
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
			sendScreenView("taiwanli get code fm", "", "");
			amountPanel.setVisibility(View.VISIBLE);
		} else {
			sendScreenView("taiwanli order get code fm", "", "");
			// Order mode shows the price plus the 30 fee, e.g. "1200" shows 1230, and the amount
			// panel is hidden because nothing is typed.
			Integer totalAmount = Integer.valueOf(amount) + 30;
			totalView.setText(totalAmount + getResources().getString(R.string.money));
			amountPanel.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		// Runs first so the whole inflated tree gets the listener that hides the keyboard on
		// touch.
		setUpUI(rootLayout);
		detailToggle = (TextView) findViewById(R.id.show_detail);
		amountPanel = (LinearLayout) findViewById(R.id.amount_field_area);
		amountInput = (EditText) findViewById(R.id.cupon_input_cupon);
		totalView = (TextView) findViewById(R.id.amount_number);
		feeNoteView = (TextView) findViewById(R.id.amount_detail);
		String fee = "", str;
		if (isRechargeOnly) {
			fee = "繳款總額為<font color=\"#ff5f4a\"><b><tt>【繳款金額+手續費30元】</tt></b></font>";
			str = fee + "單筆總金額最低60元，最高18000" + getResources().getString(R.string.money);
		} else {
			fee = "繳款總額為<font color=\"#ff5f4a\"><b><tt>【訂單金額+手續費30元】</tt></b></font>";
			str = fee + "單筆總金額最低60元，最高18000" + getResources().getString(R.string.money);
		}
		feeNoteView.setText(Html.fromHtml(str));
		getCodeButton = (Button) findViewById(R.id.btn_get_recharge_code);
		// hiddenPanel is always hidden; detailPanel is the one the show_detail toggle opens and
		// closes.
		hiddenPanel = (LinearLayout) findViewById(R.id.tv_notice_ibon);
		detailPanel = (LinearLayout) findViewById(R.id.tv_notice_family);
		psNoteView = (TextView) findViewById(R.id.ps_notice);
		psNoteView.setText("PS：台灣里-全家總金額包含手續費30元，請確認要購買的商品金額是否正確，另外最低繳費金額為60元（包含手續費）。最高單筆18000元（包含30元的手續費）。");
		hiddenPanel.setVisibility(View.GONE);
		detailPanel.setVisibility(View.GONE);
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
				// Preview of input plus 30 fee. Totals outside 60..18000 show "0元", e.g. 17980
				// gives 18010, which shows 0. Non-integer text also shows 0.
				String amountText = amountInput.getText().toString().trim();
				if (amountText.length() >= 1) {
					Integer totalAmount;
					try {
						// Integer.valueOf("2147483647") parses, but adding 30 wraps to a negative
						// int, which fails the range test and also shows 0元.
						totalAmount = Integer.valueOf(amountText) + 30;
					} catch (NumberFormatException e) {
						totalAmount = 0;
					}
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
		if (isRechargeOnly) {
			sendEvent("taiwanli", "get code fm fail", errorCode + "_" + msg);
		} else {
			sendEvent("taiwanli order", "get code fm fail", errorCode + "_" + msg);
		}
		showTimedDialog(msg, 3000, false);
	}

	@Override
	public void showRechargeTWL(RechargeTWLModel model) {
		if (model == null) {
			return;
		}
		// Any reply whose type is not "12" is ignored.
		if(!"12".equals(model.getType())){
			return;
		}
		try {
			// "status" decides the branch; "data" is forwarded unparsed on success and "info" is
			// shown on failure. A missing key or bad JSON goes to the catch, which shows a generic
			// failure dialog.
			JSONObject twPayResult = new JSONObject(model.getData());
			if (twPayResult.getBoolean("status")) {
				// The result screen opens only with a network, while the success event is sent
				// either way.
				if (checkNetworkAvailable()) {
					Intent intent = new Intent(this, TWLPayResultActivity.class);
					intent.putExtra("KEY_JSON_TW_PAY_RESULT", twPayResult.getString("data"));//json格式
					intent.putExtra("KEY_IS_PAY_ORDER", !isRechargeOnly);
					startActivity(intent);
				}
				if (isRechargeOnly) {
					sendEvent("taiwanli", "get code fm success", "");
				} else {
					sendEvent("taiwanli order", "get code fm success", "");
				}
			} else {
				if (isRechargeOnly) {
					sendEvent("taiwanli", "get code fm fail", getErrCode(twPayResult) + "_" + twPayResult.getString("info"));
				} else {
					sendEvent("taiwanli order", "get code fm fail", getErrCode(twPayResult) + "_" + twPayResult.getString("info"));
				}
				//判断code
				if (handleLoginCode(getErrCode(twPayResult))||handleSessionMessage(twPayResult.getString("info"))) {
					showLoginExpiredDialog(false);
				} else {
					showTimedDialog(twPayResult.getString("info"), 3000, false);
				}
			}

		} catch (JSONException e) {
			if (isRechargeOnly) {
				sendEvent("taiwanli", "get code fm fail", "json解析异常");
			} else {
				sendEvent("taiwanli order", "get code fm fail", "json解析异常");
			}
			showTimedDialog("獲取繳款碼失敗", 3000, false);
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.notice_frame:
				// Fast repeat taps, as reported by AppUtils.isFastClick(), are ignored in every
				// case.
				if (AppUtils.isFastClick()) {
					return;
				}
				finish();
				break;
			case R.id.show_detail:
				if (AppUtils.isFastClick()) {
					return;
				}
				if (detailPanel.getVisibility() == View.GONE) {
					detailPanel.setVisibility(View.VISIBLE);

				} else {
					detailPanel.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_get_recharge_code:
				if (AppUtils.isFastClick()) {
					return;
				}
				if (isRechargeOnly) {
					sendEvent("taiwanli", "get code fm button", "");
				} else {
					sendEvent("taiwanli order", "get code fm button", "");
				}
				submitRecharge();
				break;
		}

	}

	/**
	 * Empty input, non-integer text and out-of-range values each stop with a 2-second dialog
	 * before any request is made.
	 */
	private void submitRecharge() {
		if (isRechargeOnly) {
			amount = amountInput.getText().toString().trim();
		}
		if (amount == null || "".equals(amount)) {
			showTimedDialog("請填寫入帳金額", 2000, false);
		} else {
			int amountValue;
			try {
				amountValue = Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				showTimedDialog("請填寫正確的入帳金額", 2000, false);
				return;
			}
			// Bounds are on the pre-fee amount: 30 gives a total of 60 and 17970 gives 18000; 29
			// or 17971 is refused.
			if (amountValue < 30) {
				showTimedDialog("繳款最小金額不能小於60（含手續費30元）", 2000, false);
				return;
			}
			if (amountValue > 17970) {
				showTimedDialog("繳款最大金額不能超過18000（含手續費30元）", 2000, false);
				return;
			}
			//判断网络状态
			if (checkNetworkAvailable()) {
				requester.submitOnlineCharge(rechargeTypeDefault, amount, orderId);
			}
		}
	}

	/**
	 * Recursively gives each non-EditText view a touch listener that hides the keyboard, leaving
	 * text fields free to take focus.
	 */
	public void setUpUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(TWLFamilyPayActivity.this, rootLayout);
					// Returning false lets the touch continue to the view's own click handling.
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
