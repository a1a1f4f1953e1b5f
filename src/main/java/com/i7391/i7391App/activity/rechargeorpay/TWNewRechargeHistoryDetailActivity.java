/*
 * Shows one recharge history record that the caller passes as a title string in the "name" extra
 * and a serialized TWHiLifeRechargeHistoryItem in the "item" extra. onCreate inflates the layout
 * into the base activity's rootView, reads both extras, binds the text views in findViews and only
 * then calls showItem, which writes to those views. showItem chooses an expired or a normal look,
 * and only a record with status 8 has its due time compared with the device clock through
 * compareDates. Tapping the close frame finishes the activity.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 儲值歷史詳情頁
 */
public class TWNewRechargeHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Deserialized from the "item" extra in onCreate; showItem reads every displayed value from
     * it.
     */
    private TWHiLifeRechargeHistoryItem historyItem;
    private String itemTitle;

    private TextView titleView;
    private TextView takeNoView;
    private TextView validMoneyView;
    private TextView feeView;
    private TextView statusView;
    private TextView overdueView;
    private TextView noteView;

    /**
     * 比較結束時間與當前時間
     * 1 未到期
     * -1 已過期
     * 0 時間相同或解析失敗
     *
     * @return 比較結果
     */

    private int compareDates(String endTime,String currentTime) {
        // Starts at 0, so if either string fails to parse, the catch falls through and 0 is
        // returned, which showItem treats as not expired.
        int compare = 0;
        // Both strings must match this pattern exactly; an end time one hour after the current
        // time gives 1, and one hour before gives -1.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date end = sdf.parse(endTime);
            Date current = sdf.parse(currentTime);
            if (end.getTime() > current.getTime()) {
                compare = 1;
                AppLog.logError("未过期");
            } else if (end.getTime() < current.getTime()) {
                compare = -1;
                AppLog.logError("已過期");
            } else {
                compare = 0;
                AppLog.logError("未过期");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("未过期");
        }
        return compare;
    }

    private void showItem(TWHiLifeRechargeHistoryItem rechargeItem) {
        titleView.setText(itemTitle);

        //判斷當前時間與截止時間是否過期
        int compareDates = 0;
        // Statuses 0, 4 and 6 keep compareDates at 0, so they never show as expired; any status
        // outside 0, 4, 6 and 8 also keeps 0 and leaves statusView with its layout text.
        if (rechargeItem.getTiChargeStatus() == 0) {
            compareDates = 0;
        } else if (rechargeItem.getTiChargeStatus() == 4) {
            compareDates = 0;
        } else if (rechargeItem.getTiChargeStatus() == 6) {
            compareDates = 0;
        } else if (rechargeItem.getTiChargeStatus() == 8) {
            // Now is formatted with the same pattern that compareDates parses, so the two strings
            // are comparable; a due time the pattern cannot parse counts as not expired.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = sdf.format(new Date());
            compareDates = compareDates(rechargeItem.getdOverdue(),currentDate);
        }

        // Only a status-8 record whose due time is strictly before now reaches this branch; the
        // pay number, amount and fee turn grey, and the note warns not to pay the code.
        if (compareDates == -1) {
            AppLog.logError("已過期");
            takeNoView.setTextColor(ContextCompat.getColor(this, R.color.gray_aaaaaa));
            statusView.setText("已過期");
            validMoneyView.setTextColor(ContextCompat.getColor(this, R.color.gray_aaaaaa));
            feeView.setTextColor(ContextCompat.getColor(this, R.color.gray_aaaaaa));
            noteView.setText(Html.fromHtml("<font color=\"#FF5F4A\"><b>注意事項：</b></font>已過期狀態繳款碼請勿支付，若訂單異常或尚未到帳，請聯繫Acme客服中心或使用下方未到帳申訴功能進行申訴"));
        } else {
            AppLog.logError("未过期");
            takeNoView.setTextColor(ContextCompat.getColor(this, R.color.gray_111111));
            validMoneyView.setTextColor(ContextCompat.getColor(this, R.color.orange_eb6877));
            feeView.setTextColor(ContextCompat.getColor(this, R.color.gray_666666));
            noteView.setText(Html.fromHtml("<font color=\"#FF5F4A\"><b>注意事項：</b></font>完成付款後請保留【文件收據】，付款金額將於一小時內到帳，若訂單異常或尚未到帳，請聯繫Acme客服中心或使用下方未到帳申訴功能進行申訴"));
            // The label depends on the status alone; a status-8 record due exactly now or later
            // shows the unpaid label.
            if (rechargeItem.getTiChargeStatus() == 0) {
                statusView.setText("已支付");
            } else if (rechargeItem.getTiChargeStatus() == 4) {
                statusView.setText("支付失敗");
            } else if (rechargeItem.getTiChargeStatus() == 6) {
                statusView.setText("支付成功未到帳");
            } else if (rechargeItem.getTiChargeStatus() == 8) {
                statusView.setText("未支付");
            }
        }

        // These values are set after the colour branch, so both looks share them; the amount is
        // followed by the units_i_bi string.
        validMoneyView.setText(rechargeItem.getiValidMoney() + getResources().getString(R.string.units_i_bi));
        overdueView.setText(rechargeItem.getdOverdue());
        takeNoView.setText(rechargeItem.getVcTakeNo());
        feeView.setText(rechargeItem.getiFee() + "");
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.txt_chaoshang_name);
        takeNoView = (TextView) findViewById(R.id.txt_payno_value);
        validMoneyView = (TextView) findViewById(R.id.txt_recharge_money_value);
        feeView = (TextView) findViewById(R.id.txt_fee_value);
        statusView = (TextView) findViewById(R.id.txt_status_value);
        overdueView = (TextView) findViewById(R.id.txt_end_time_value);
        noteView = (TextView) findViewById(R.id.txt_attention_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.notice_frame:
                // Taps that AppUtils.isFastClick flags are ignored, so a rapid second tap does
                // nothing.
                if (AppUtils.isFastClick()) return;
                TWNewRechargeHistoryDetailActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the rest of setup is skipped and no views or extras
        // are touched.
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_new_tw_recharge_history, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.recharge_and_payment_record));
        showNoticeImage(R.drawable.ico_close);
        noticeFrame.setOnClickListener(this);

        //取得傳遞資料
        itemTitle = getIntent().getStringExtra("name");
        historyItem = (TWHiLifeRechargeHistoryItem) getIntent().getSerializableExtra("item");

        // findViews must run before showItem, which writes to every bound view.
        findViews();
        showItem(historyItem);
    }
}
