/*
 * Shows one store top-up history record, received as a serialized TWHiLifeRechargeHistoryItem in
 * the intent extra "item". onCreate finds the views and then bindItem fills them. The charge
 * status code picks the label, and for unpaid status 8 compareOverdue checks the overdue time
 * against now, greying the record out as expired. The appeal button opens the appeal screen with
 * the record's take number, the checkbox toggles the detail section, and the notice frame closes
 * the activity.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.appeal.AppealTWLActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryItem;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TWHiLifeRechargeHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private TWHiLifeRechargeHistoryItem item;

    private TextView takeNoText, moneyText, feeText, overdueText, statusText, instructionText, feeNoteText, refundNoteText;
    private Button appealButton;
    private CheckBox expandCheckBox;
    private LinearLayout detailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_tw_hilife_recharge_history, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.history_hilife));
        showNoticeImage(R.drawable.service);
        noticeFrame.setOnClickListener(this);

        // The item must be present in the intent, because bindItem and the appeal click read it
        // without a null check.
        item = (TWHiLifeRechargeHistoryItem) getIntent().getSerializableExtra("item");
        findViews();
        bindItem(item);
        appealButton.setOnClickListener(this);
    }

    private void findViews() {
        takeNoText = (TextView) findViewById(R.id.vcTakeNoText);
        moneyText = (TextView) findViewById(R.id.iMoneyText);
        feeText = (TextView) findViewById(R.id.iFeeText);
        statusText = (TextView) findViewById(R.id.statusText);
        overdueText = (TextView) findViewById(R.id.overdueText);
        instructionText = (TextView) findViewById(R.id.instructionText);
        feeNoteText = (TextView) findViewById(R.id.feeNoteText);
        refundNoteText = (TextView) findViewById(R.id.refundNoteText);
        appealButton = (Button) findViewById(R.id.vcTakeNoUpdateB);
        expandCheckBox = (CheckBox) findViewById(R.id.expandCheckBox);
        expandCheckBox.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.expandL);

        feeNoteText.setText(Html.fromHtml("2.每次繳款萊爾富收取<font color=\"#ff5f4a\"> 20元手續費 </font>，一次性繳費不能大於20020元（包含手續費20元）"));
        refundNoteText.setText(Html.fromHtml("4.完成付款後請<font color=\"#ff5f4a\"> 保留付款單 </font>備查，付款金額將於1小時到帳，如果訂單異常或未到帳，請及時聯絡客服"));
    }

    /**
     * flag stays 0 for statuses 0, 4 and 6 and for any other code, so only status 8 can be shown
     * as expired.
     */
    private void bindItem(TWHiLifeRechargeHistoryItem item) {
        int flag = 0;
        switch (item.getTiChargeStatus()) {
            case 0:
            case 4:
            case 6:
                break;
            case 8:
                //獲取當前時間
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date();
                String nowTime = simpleDateFormat.format(curDate);
                flag = compareOverdue(item.getdOverdue(), nowTime);
                break;
        }
        String textString = "1.使用交易單號<font color=\"#ff5f4a\"> " + item.getVcTakeNo() + " </font>，前往全省任意一家萊爾富便利店的<font color=\"#ff5f4a\">【Life-ET】</font>機器上列印繳款單付款，即可完成儲值";
        instructionText.setText(Html.fromHtml(textString));
        // An expired record gets grey text and the expired label. Otherwise colors are set and the
        // label follows the status; codes other than 0, 4, 6 and 8 leave the status text
        // unchanged.
        if (flag == -1) {
            AppLog.logError("已過期");
            takeNoText.setTextColor(ContextCompat.getColor(this, R.color.content_gray150));
            statusText.setText("已過期");
            moneyText.setTextColor(ContextCompat.getColor(this, R.color.content_gray150));
            feeText.setTextColor(ContextCompat.getColor(this, R.color.content_gray150));
        } else {
            AppLog.logError("未过期");
            takeNoText.setTextColor(ContextCompat.getColor(this, R.color.globalgreen));
            moneyText.setTextColor(ContextCompat.getColor(this, R.color.content_bleu));
            feeText.setTextColor(ContextCompat.getColor(this, R.color.red_orange));
            switch (item.getTiChargeStatus()) {
                case 0:
                    statusText.setText("已支付");
                    break;
                case 4:
                    statusText.setText("支付失敗");
                    break;
                case 6:
                    statusText.setText("支付成功未到帳");
                    break;
                case 8:
                    statusText.setText("未支付");
                    break;
            }
        }
        moneyText.setText(item.getiValidMoney() + item.getiFee() + getResources().getString(R.string.rmb));
        overdueText.setText(item.getdOverdue());
        takeNoText.setText(item.getVcTakeNo());
        feeText.setText(item.getiFee() + "");
    }

    /**
     * Returns 1 when the overdue time is later than now, -1 when it is earlier, and 0 when the two
     * are equal to the second or either string fails to parse. An unparseable overdue date is
     * therefore treated as not expired; an overdue time one second before now gives -1.
     */
    private int compareOverdue(String overdueDate, String nowDate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateO = format.parse(overdueDate); //過期時間
            Date dateN = format.parse(nowDate); //系統的
            if (dateO.getTime() > dateN.getTime()) {
                AppLog.logError("未过期");
                return 1;
            } else if (dateO.getTime() < dateN.getTime()) {
                AppLog.logError("已過期");
                return -1;
            } else {
                AppLog.logError("未过期");
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AppLog.logError("未过期");
            return 0;
        }
    }

    /**
     * Each branch returns early on a rapid repeat tap detected by AppUtils.isFastClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vcTakeNoUpdateB:
                if(AppUtils.isFastClick()) {
                    return;
                }
                // The appeal screen opens only when checkNetworkAvailable returns true. It
                // receives the take number and a title string.
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(TWHiLifeRechargeHistoryDetailActivity.this, AppealTWLActivity.class);
                    intent.putExtra("KEY_Appeal_VcTakeNum", item.getVcTakeNo());
                    intent.putExtra("KEY_Appeal_VcTakeNum_title", getResources().getString(R.string.str_rechargeorpay_lifet));
                    startActivity(intent);
                }
                break;
            case R.id.expandCheckBox:
                if(AppUtils.isFastClick()) {
                    return;
                }
                if (detailLayout.getVisibility() == View.GONE) {
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    detailLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.notice_frame:
                if(AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
}
