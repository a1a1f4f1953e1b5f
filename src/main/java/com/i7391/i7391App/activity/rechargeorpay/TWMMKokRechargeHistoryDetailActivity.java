/*
 * Displays one recharge history record, received as the serializable "item" extra: payment code,
 * amount, a fixed fee of 25, due time and status. bindItem turns the numeric status into a label.
 * Only an unpaid record (status 8) is compared against the current time, and when its due time has
 * passed the record is shown in red as expired. The detail checkbox shows or hides extra notes,
 * and the appeal button opens AppealTWLActivity with the record's payment code.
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
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TWMMKokRechargeHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView takeNoText;
    private TextView moneyText;
    private TextView feeText;
    private TextView statusText;
    private TextView overdueText;
    private TextView descriptionText;
    private TextView feeNoteText, noticeText4;

    private Button appealButton;

    private CheckBox detailCheckBox;
    private LinearLayout  detailLayout;

    /**
     * Set in onCreate from the intent. bindItem and the appeal click both dereference it.
     */
    private TWHiLifeRechargeHistoryItem item;

    /**
     * @Description: 判断充值记录的过期时间
     * @return: int
     */
    private int compareExpiry(String endTime, String nowTimeStr) {
        // Both strings must use this exact pattern. A parse failure goes to the catch block.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(endTime);//过期时间
            Date dt2 = df.parse(nowTimeStr);//当前时间
            // Returns 1 when the due time is still ahead, -1 when it has passed and 0 when they
            // are equal. For example, a due time one second before now gives -1.
            if (dt1.getTime() > dt2.getTime()) {
                //未过期
                AppLog.logError("未过期");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                //已过期
                AppLog.logError("已過期");
                return -1;
            } else {
                AppLog.logError("未过期");
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AppLog.logError("未过期");
            // Unparseable times return 0, which bindItem treats the same as not expired.
            return 0;
        }
    }

    /**
     * @return void
     * @Description: 设置值
     */
    private void bindItem(TWHiLifeRechargeHistoryItem item) {
        // Stays 0 unless the status is 8, so a paid, failed or credited record is never marked
        // expired, whatever its due time.
        int result = 0;
        int status = item.getTiChargeStatus();

        if (status == 0 || status == 4 || status == 6) {
            //已支付
            //支付失败
            //支付成功未到帐
            result = 0;
        } else if (status == 8) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current time is formatted with the same pattern so that compareExpiry parses
            // both strings the same way. Both formatters use the device's default time zone.
            String nowTimeStr = df.format(new Date());
            result = compareExpiry(item.getdOverdue(), nowTimeStr);
        }

        String shopName = "<font color=\"#ff5f4a\">【OK-GO】</font>機器";
        // The payment code is embedded in highlighted HTML, which Html.fromHtml renders as styled
        // text.
        String description1="1.使用繳款代碼<font color=\"#ff5f4a\"> " + item.getVcTakeNo()+" </font>，前往全省任意一家OK便利店的"+shopName+"上列印繳款單付款，即可完成儲值";
        descriptionText.setText(Html.fromHtml(description1));

        // Only a result of -1 switches the code, amount and fee to red and sets the expired label.
        // Results 0 and 1 take the normal colours.
        if (result == -1) {
            AppLog.logError("已過期");
            takeNoText.setTextColor(ContextCompat.getColor(this,R.color.cw_red_title));
            statusText.setText("已過期");
            moneyText.setTextColor(ContextCompat.getColor(this,R.color.cw_red_title));
            feeText.setTextColor(ContextCompat.getColor(this,R.color.cw_red_title));
        } else {
            AppLog.logError("未过期");
            takeNoText.setTextColor(ContextCompat.getColor(this,R.color.cw_blue_title));
            moneyText.setTextColor(ContextCompat.getColor(this,R.color.cw_black59));
            feeText.setTextColor(ContextCompat.getColor(this,R.color.cw_grey21));
            // A status outside 0, 4, 6 and 8 leaves statusText with whatever the layout set.
            if (item.getTiChargeStatus() == 0) {
                statusText.setText("已支付");
            } else if (item.getTiChargeStatus() == 4) {
                //支付失败
                statusText.setText("支付失敗");
            } else if (item.getTiChargeStatus() == 6) {
                //支付成功未到帐
                statusText.setText("支付成功未到帳");
            } else if (item.getTiChargeStatus() == 8) {
                statusText.setText("未支付");
            }
        }
        moneyText.setText(item.getiValidMoney() + getResources().getString(R.string.rmb));
        overdueText.setText(item.getdOverdue());
        takeNoText.setText(item.getVcTakeNo());
        // The fee is fixed at 25, the same per-payment fee stated in the note set in findViews.
        feeText.setText("25");
    }

    /**
     * @return void
     * @Title: findViews
     * @Description: 初始化控件
     */
    private void findViews() {
        takeNoText = (TextView) findViewById(R.id.tx_vc_take_no);
        moneyText = (TextView) findViewById(R.id.tx_money);
        feeText = (TextView) findViewById(R.id.tx_fee);
        statusText = (TextView) findViewById(R.id.tx_status);
        overdueText = (TextView) findViewById(R.id.tv_overdue);
        descriptionText = (TextView) findViewById(R.id.description);
        feeNoteText = (TextView) findViewById(R.id.fee_note);
        noticeText4 = (TextView) findViewById(R.id.notice_4);
        appealButton = (Button) findViewById(R.id.app_btn_appeal);

        detailCheckBox = (CheckBox) findViewById(R.id.cb_examone);
        // The checkbox listener is attached here, while the appeal button's listener is attached
        // in setListeners.
        detailCheckBox.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.detail_mmkok);

        feeNoteText.setText(Html.fromHtml("2.每次繳款OK收取<font color=\"#ff5f4a\"> 25元手續費 </font>，一次性繳費不能大於20000元，單筆手續費25元到店支付"));
        noticeText4.setText(Html.fromHtml("4.完成付款後請<font color=\"#ff5f4a\"> 保留付款單 </font>備查，付款金額將於1小時到帳，如果訂單異常或未到帳，請及時聯絡客服"));
    }

    /**
     * @return void
     * @Title: setListeners
     * @Description: 添加监听
     */
    private void setListeners() {

        appealButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cb_examone:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if(detailLayout.getVisibility()==View.GONE){
                    detailLayout.setVisibility(View.VISIBLE);
                }else{
                    detailLayout.setVisibility(View.GONE);
                }
                break;
            // Requires item to be non-null. It passes the record's payment code and a title string
            // to the appeal screen, but only when the network check passes.
            case R.id.app_btn_appeal:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if(checkNetworkAvailable()){
                    intent = new Intent(this, AppealTWLActivity.class);
                    intent.putExtra("KEY_Appeal_VcTakeNum",
                            item.getVcTakeNo());
                    intent.putExtra("KEY_Appeal_VcTakeNum_title", getResources()
                            .getString(R.string.app_flow_number));
                    startActivity(intent);
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.act_recharge_money_history_detail_g7391,
                rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_22));
        showNoticeImage(R.drawable.live_support_nometal);
        noticeFrame.setOnClickListener(this);

        // The cast expects the extra under key "item" to be a TWHiLifeRechargeHistoryItem. When it
        // is absent, item is null and bindItem fails on it.
        item = (TWHiLifeRechargeHistoryItem) getIntent().getSerializableExtra("item");

        findViews();
        // This must follow findViews because bindItem writes to the views it looks up.
        bindItem(item);
        setListeners();
    }
}
