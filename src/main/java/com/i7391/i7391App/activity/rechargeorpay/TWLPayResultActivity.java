/*
 * Shows the payment code returned for a store payment, taking the price, code and deadline from
 * the JSON string in KEY_JSON_TW_PAY_RESULT and picking titles and step text by its "type" field,
 * 9 or 12. onCreate must call findViews before parseResult, because parsing writes into those
 * views. parseResult sets isIbon, which onClick later uses to choose the instruction panel that
 * the detail toggle opens. The notice frame and the confirm button both call gotoMain(4).
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TWLPayResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, noticeView, priceView, takeNumView, overdueView;
	private Button confirmButton;
	private LinearLayout ibonPanel;
	private LinearLayout familyPanel;
	private TextView ibonStepText, familyStepText;
	TextView detailToggle;
	/**
	 * Set only in parseResult; it stays false when the type is missing or not 9, so the toggle
	 * then works on the family panel.
	 */
	private boolean isIbon = false;
	/**
	 * Read from the intent, and false when the extra is absent.
	 */
	private boolean isPayOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_twl_pay_result, rootView);
		applyDefaultStatusBarColor();
		showBannerText(getResources().getString(R.string.banner_result));
		findViews();
		parseResult();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void parseResult() {
		String twPayResult = getIntent().getStringExtra("KEY_JSON_TW_PAY_RESULT");
		isPayOrder = getIntent().getBooleanExtra("KEY_IS_PAY_ORDER", false);
		// Without the extra nothing is filled in, and the views keep their layout text.
		if (twPayResult == null) {
			return;
		}
		JSONObject data;
		try {
			data = new JSONObject(twPayResult);
			String pay = data.getString("price");
			// Thousands separators are removed, e.g. "1,030" becomes "1030" before the currency
			// suffix is added.
			if (pay.contains(",")) {
				pay = pay.replaceAll(",", "");
			}
			priceView.setText(pay + getResources().getString(R.string.money));
			// getString throws on a missing key, and the catch then leaves the later fields and
			// the switch unreached.
			takeNumView.setText(data.getString("takenums"));
			overdueView.setText(data.getString("Overdue"));
			// optInt gives 0 for a missing or non-numeric type, which matches neither case, so the
			// titles stay unchanged.
			int type = data.optInt("type");

			switch (type) {
				case 9:
					isIbon = true;
					if (isPayOrder) {
						sendScreenView("get code success","" ,"");
					} else {
						sendScreenView("get code success" ,"" ,"");
					}
					showSubtitle("台灣里ibon 7-11取號");
					titleView.setText("台灣里ibon 7-11取號");
					ibonPanel.setVisibility(View.GONE);
					ibonStepText.setText("step4.\u00a0輸入繳款代碼【" + data.getString("takenums") + "】並選取資料確認");
					familyPanel.setVisibility(View.GONE);
					break;
				case 12:
					isIbon = false;
					if (isPayOrder) {
						sendScreenView("get code success" ,"" ,"");
					} else {
						sendScreenView("get code success" ,"" ,"");
					}
					showSubtitle("台灣里全家取號");
					titleView.setText("台灣里全家取號");
					familyPanel.setVisibility(View.GONE);
					familyStepText.setText("step4.\u00a0輸入繳款代碼【" + data.getString("takenums") + "】並選取資料確認");
					ibonPanel.setVisibility(View.GONE);
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.result_title);

		priceView = (TextView) findViewById(R.id.recharge_money);
		takeNumView = (TextView) findViewById(R.id.recharge_code);
		overdueView = (TextView) findViewById(R.id.recharge_till);

		noticeView = (TextView) findViewById(R.id.amount_detail);
		// Html.fromHtml renders the coloured bold heading of the fixed notice.
		noticeView.setText(Html.fromHtml("<font color=\"#FF5F4A\"><b>注意事項：</b></font>完成付款後請保留【文件收據】，付款金額將於一小時內到帳，若訂單異常或尚未到帳，請聯繫Acme客服中心"));

		ibonPanel = (LinearLayout) findViewById(R.id.tv_notice_ibon);
		ibonStepText = (TextView) findViewById(R.id.ibon_step4);
		familyPanel = (LinearLayout) findViewById(R.id.tv_notice_family);
		familyStepText = (TextView) findViewById(R.id.family_step4);

		detailToggle = (TextView) findViewById(R.id.show_detail);
		confirmButton = (Button) findViewById(R.id.btn_ensure);
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		// noticeFrame comes from BaseActivity.
		noticeFrame.setOnClickListener(this);
		detailToggle.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.notice_frame:
				if (AppUtils.isFastClick()) {
					return;
				}
				gotoMain(4);
				break;
			case R.id.btn_ensure:
				if (AppUtils.isFastClick()) {
					return;
				}
				gotoMain(4);
				break;
			case R.id.show_detail:
				if (AppUtils.isFastClick()) {
					return;
				}
				// Only the panel for the parsed type is toggled; the other stays as parseResult
				// left it.
				if (isIbon) {
					if (ibonPanel.getVisibility() == View.GONE) {
						ibonPanel.setVisibility(View.VISIBLE);
					} else {
						ibonPanel.setVisibility(View.GONE);
					}
				} else {
					if (familyPanel.getVisibility() == View.GONE) {
						familyPanel.setVisibility(View.VISIBLE);
					} else {
						familyPanel.setVisibility(View.GONE);
					}
				}
				break;
		}

	}
}
