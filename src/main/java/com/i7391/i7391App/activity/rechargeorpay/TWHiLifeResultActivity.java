/*
 * Shows the Hi-Life payment code screen after a recharge request. It reads the amount, take number
 * and due time from a JSON string passed in the intent, and adds fixed coloured instructions
 * through Html.fromHtml. The views are looked up in findViews before showPayResult fills them.
 * Both the done banner and the confirm button lead to the main screen, and a checkbox shows or
 * hides the detail section.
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

public class TWHiLifeResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView amountText, takeNoText, overdueText;
    private TextView instructionOneText, instructionTwoText, instructionFourText;
    private Button submitButton;
    private CheckBox detailsCheckBox;
    private LinearLayout detailsLayout;

    /**
     * Comes from the intent extra in onCreate and defaults to false.
     */
    private boolean isPayOrder = false;

    /**
     * Does nothing when the intent has no JSON extra. A missing key throws JSONException and stops
     * filling at that point. For example, without vcHilifeTakeNo the amount is set but the take
     * number, the first instruction and the due time stay unset.
     */
    private void showPayResult() {
        String resultJSON = getIntent().getStringExtra("KEY_JSON_TW_PAY_RESULT");
        if (resultJSON == null) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(resultJSON);
            amountText.setText(jsonObject.getString("paymoney") + getResources().getString(R.string.lottery_specified_currency));
            takeNoText.setText(jsonObject.getString("vcHilifeTakeNo"));
            // Inserts the take number into an HTML string so Html.fromHtml can colour it and the
            // machine name.
            String text1 = "1.使用繳款代碼<font color=\"#ff5f4a\"> " + jsonObject.getString("vcHilifeTakeNo") + " </font>，前往全省任意一家萊爾富便利店的<font color=\"#ff5f4a\">【Life-ET】</font>機器上列印繳款單付款，即可完成儲值";
            instructionOneText.setText(Html.fromHtml(text1));
            overdueText.setText(jsonObject.getString("dOverdue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        amountText = (TextView) findViewById(R.id.amounttv);
        takeNoText = (TextView) findViewById(R.id.takenotv);
        overdueText = (TextView) findViewById(R.id.overduetv);
        instructionOneText = (TextView) findViewById(R.id.instructiontv_one);
        instructionTwoText = (TextView) findViewById(R.id.instructiontv_two);
        instructionFourText = (TextView) findViewById(R.id.instructiontv_four);
        submitButton = (Button) findViewById(R.id.confirm_btn_id);
        detailsCheckBox = (CheckBox) findViewById(R.id.detialschbtn_id);
        detailsLayout = (LinearLayout) findViewById(R.id.datailslayout_id);
        // These two instruction lines are fixed text. Only the first instruction depends on the
        // result JSON.
        instructionTwoText.setText(Html.fromHtml("2.每次繳款萊爾富收取<font color=\"#ff5f4a\"> 20元手續費 </font>，一次性繳費不能大於20020元（包含手續費20元）"));
        instructionFourText.setText(Html.fromHtml("4.完成付款後請<font color=\"#ff5f4a\"> 保留付款單 </font>備查，付款金額將於1小時到帳，如果訂單異常或未到帳，請及時聯絡客服"));

    }

    private void setClickListeners() {
        submitButton.setOnClickListener(this);
        // bannerText is the done text shown in onCreate, so tapping it does the same as the
        // confirm button.
        bannerText.setOnClickListener(this);
        detailsCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_text:
            // Both the done banner and the confirm button call gotoMain with 4, unless the tap
            // comes too soon after the previous one.
            case R.id.confirm_btn_id: {
                //防快速點擊
                if (AppUtils.isFastClick()) {
                    return;
                }
                gotoMain(4);
                break;
            }
            case R.id.detialschbtn_id: {
                //防快速點擊
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Each accepted tap flips the detail section between GONE and VISIBLE.
                if (detailsLayout.getVisibility() == View.GONE) {
                    detailsLayout.setVisibility(View.VISIBLE);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_twhilife_charge_result, this.rootView);

        isPayOrder = getIntent().getBooleanExtra("KEY_IS_PAY_ORDER", false);

        //設置狀態欄
        applyDefaultStatusBarColor();
        //顯示子標題
        showSubtitle(getResources().getString(R.string.twhilife_prompt_title));
        showBannerText(getResources().getString(R.string.btn_done));

        // findViews must run before showPayResult, because showPayResult writes into the views
        // found there.
        findViews();
        showPayResult();
        setClickListeners();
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
