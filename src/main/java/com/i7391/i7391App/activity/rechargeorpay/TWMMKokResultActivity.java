/*
 * Shows the result of a payment-code request. onCreate reads the KEY_IS_PAY_ORDER flag, then
 * findViews looks up the views and fills two fixed HTML notices. fillResult parses the JSON string
 * extra KEY_JSON_TW_PAY_RESULT into the amount, take number, instructions and overdue time, and
 * bindListeners attaches the clicks. findViews must run before fillResult because fillResult
 * writes into the views it looks up. The confirm button and the banner text both return to the
 * main screen, and the checkbox shows or hides the notice block.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TWMMKokResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView payAmountText;
    private TextView takeNoText;
    private TextView overdueText;
    private TextView tipText;
    private TextView feeNoticeText;
    private TextView reserveNoticeText;
    private Button confirmButton;

    private LinearLayout expandLayout;
    private CheckBox toggleCheckBox;
    /**
     * Read from KEY_IS_PAY_ORDER with a default of false; only onResume reads it.
     */
    private boolean isPayOrder = false;

    private void fillResult() {
        String resultJSON = getIntent().getStringExtra("KEY_JSON_TW_PAY_RESULT");
        // Without the extra, nothing is filled in and the views keep their layout text.
        if (resultJSON == null)
            return;
        // A missing key makes getString throw a JSONException, which is caught here. Views set
        // before that key keep their new text, and later ones stay unchanged.
        try {
            JSONObject model = new JSONObject(resultJSON);
            payAmountText.setText(model.getString("paymoney") + getResources().getString(R.string.page_amount_unit));
            takeNoText.setText(model.getString("vcMMKokTakeNo"));
            // The take number appears twice: as plain text in takeNoText, and highlighted inside
            // this HTML tip, which Html.fromHtml renders.
            String tipHtml = "1.使用繳款代碼<font color=\"#ff5f4a\"> " + model.getString("vcMMKokTakeNo") +" </font>，前往全省任意一家OK便利店的<font color=\"#ff5f4a\">【OK-GO】</font>機器上列印繳款單付款，即可完成儲值";
            tipText.setText(Html.fromHtml(tipHtml));
            overdueText.setText(model.getString("dOverdue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        payAmountText = (TextView) findViewById(R.id.txt_amount);
        takeNoText = (TextView) findViewById(R.id.txt_mmkok);
        overdueText = (TextView) findViewById(R.id.txt_time);
        tipText = (TextView) findViewById(R.id.txt_tip1);
        feeNoticeText = (TextView) findViewById(R.id.txt_tip2);
        reserveNoticeText = (TextView) findViewById(R.id.txt_tip3);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        toggleCheckBox = (CheckBox) findViewById(R.id.chkb_notice);
        expandLayout = (LinearLayout) findViewById(R.id.lin_notice);
        feeNoticeText.setText(Html.fromHtml("2.每次繳款OK收取<font color=\"#ff5f4a\"> 25元手續費 </font>，一次性繳費不能大於20000元，單筆手續費25元到店支付"));
        reserveNoticeText.setText(Html.fromHtml("4.完成付款後請<font color=\"#ff5f4a\"> 保留付款單 </font>備查，付款金額將於1小時到帳，如果訂單異常或未到帳，請及時聯絡客服"));
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        bannerText.setOnClickListener(this);
        toggleCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases share one body that calls gotoMain with 4.
            case R.id.banner_text:
            case R.id.btn_confirm: {
                if (AppUtils.isFastClick())
                    return;
                gotoMain(4);
                break;
            }
            case R.id.chkb_notice: {
                if (AppUtils.isFastClick())
                    return;
                // Flips expandLayout's visibility on each accepted tap; the checkbox's checked
                // state is never read.
                if (expandLayout.getVisibility() == View.GONE) {
                    expandLayout.setVisibility(View.VISIBLE);
                } else {
                    expandLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_tw_mmkok_result, rootView);

        isPayOrder = getIntent().getBooleanExtra("KEY_IS_PAY_ORDER", false);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_about_tw_pay_result));
        showBannerText(getResources().getString(R.string.back_home));

        findViews();
        fillResult();
        bindListeners();


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPayOrder) {
            sendScreenView("get code success", "", "");
        } else {
            sendScreenView("get code success", "", "");
        }
    }
}
