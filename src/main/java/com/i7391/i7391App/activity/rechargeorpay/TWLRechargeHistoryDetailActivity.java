/*
 * Shows one convenience-store recharge record and lets the user open a payment guide or file an
 * appeal. The list screen passes the record in under the "item" extra. onCreate reads the record,
 * binds the views in findViews, then fills them in bindDetail. bindDetail picks the store from the
 * pay category and, for an unpaid record, checks the overdue time with compareOverdueTime before
 * choosing colours and labels. The isSevenEleven flag set during binding tells the click handler
 * which store's guide block to toggle, and the stored record supplies the take number for the
 * appeal screen.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.appeal.AppealTWLActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.TWLRechargeHistoryDetail;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TWLRechargeHistoryDetailActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvPayCate;
    private TextView tvTakeNum;
    private TextView tvRechargeMoney;
    private TextView tvFee;

    private LinearLayout linOrderNo;
    private TextView tvOrderNo;
    private TextView tvChargeStatus;
    private TextView tvRequestTime;
    private TextView tvOverdueTime;
    private TextView tvHint;
    private Button btnAppeal;

    /**
     * Record read from the intent in onCreate; bindDetail fills the screen from it and the appeal
     * click reads its take number.
     */
    private TWLRechargeHistoryDetail rechargeDetail;


    private LinearLayout linSevenEleven;
    private TextView tvCodeSevenEleven;

    private LinearLayout linFamilyMart;
    private TextView tvCodeFamilyMart;
    private TextView tvHowDo;
    /**
     * Set by bindDetail: true for pay category 9, false for 12. It stays false for any other
     * category, so the guide link then toggles the FamilyMart block.
     */
    private boolean isSevenEleven;

    /**
     *  t1是过期时间，t2是现在的时间
     * */
    private int compareOverdueTime(String t1, String t2) {
        // Both strings must match this pattern and are parsed in the same default time zone, so
        // only their order matters. The result is 1 when the overdue time is later than now, -1
        // when earlier and 0 when equal.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(t1);
            Date dt2 = df.parse(t2);
            if (dt1.getTime() > dt2.getTime()) {
                AppLog.logError("未过期");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                AppLog.logError("已過期");
                return -1;
            } else {
                AppLog.logError("未过期");
                return 0;
            }
        } catch (Exception e) {
            // A parse failure, including a null or malformed time, lands here and falls through to
            // 0, so the record counts as not expired.
            e.printStackTrace();
        }
        AppLog.logError("未过期");
        return 0;
    }


    private void findViews() {
        tvPayCate = (TextView) findViewById(R.id.tv_twl_cate);
        tvTakeNum = (TextView) findViewById(R.id.tv_live_bill_detail_status);
        tvRechargeMoney = (TextView) findViewById(R.id.tv_twl_recharge_money);
        tvFee = (TextView) findViewById(R.id.tv_twl_fee);


        linOrderNo = (LinearLayout) findViewById(R.id.linear_orderno);
        tvOrderNo = (TextView) findViewById(R.id.tv_orderno);
        tvChargeStatus = (TextView) findViewById(R.id.tv_live_bill_item_status);
        tvRequestTime = (TextView) findViewById(R.id.tv_twl_request_time);
        tvOverdueTime = (TextView) findViewById(R.id.tv_twl_over_time);
        tvHint = (TextView) findViewById(R.id.tv_twl_hint);
        btnAppeal = (Button) findViewById(R.id.btn_appeal);

        // Each store has a guide block and a step-4 line; bindDetail writes the take number into
        // the chosen store's line and the how-do link shows or hides the block.
        linSevenEleven = (LinearLayout) findViewById(R.id.lin_7_11);
        tvCodeSevenEleven = (TextView) findViewById(R.id.tv_code_7_11);

        linFamilyMart = (LinearLayout) findViewById(R.id.lin_fownow);
        tvCodeFamilyMart = (TextView) findViewById(R.id.tv_code_fownow);

        tvHowDo = (TextView) findViewById(R.id.tv_how_do);
        tvHowDo.setOnClickListener(this);
    }

    /**
     * Fills every field from detail. The views must already be bound by findViews, so this has to
     * run after it.
     */
    private void bindDetail(TWLRechargeHistoryDetail detail) {
        // Category 9 is labelled 7-11; every other value, not only 12, gets the FamilyMart label.
        tvPayCate.setText(detail.getTiPayCates() == 9 ? "台灣里ibon 7-11超商支付" : "台灣里全家超商支付");
        if (detail.getTiPayCates() == 9) {
            isSevenEleven = true;
            // Both guide blocks start hidden whichever store applies; only the chosen store's step
            // text is filled, and the how-do link reveals it later.
            linSevenEleven.setVisibility(View.GONE);//隐藏7-11
            tvCodeSevenEleven.setText("step4.\u00a0輸入繳款代碼【" + detail.getVcTakeNum() + "】並選取資料確認");
            linFamilyMart.setVisibility(View.GONE);//隐藏全家
        } else if (detail.getTiPayCates() == 12) {
            isSevenEleven = false;
            linFamilyMart.setVisibility(View.GONE);//隐藏全家
            tvCodeFamilyMart.setText("step4.\u00a0輸入繳款代碼【" + detail.getVcTakeNum() + "】並選取資料確認");
            linSevenEleven.setVisibility(View.GONE);//隐藏7-11
        }


        // 仅未支付状态需要判断是否过期
        int compareResult = 0;
        // Only status 8 (shown as 未支付) is checked for expiry, so every other status keeps
        // compareResult at 0 and uses the normal branch.
        if (detail.getTiChargeStatus() == 8) {
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Only a -1 result changes the display; 1, 0 and a parse failure all keep the normal
            // look.
            compareResult = compareOverdueTime(detail.getdOverdueTime(), currentTime);
        }
        if (compareResult == -1) {
            AppLog.logError("已過期");
            tvTakeNum.setTextColor(ContextCompat.getColor(this, R.color.twl_gray));
            // The expired branch sets its own status text, so the status chain in the other branch
            // is never reached for it.
            tvChargeStatus.setText("已過期");
            tvRechargeMoney.setTextColor(ContextCompat.getColor(this, R.color.twl_gray));
            tvFee.setTextColor(ContextCompat.getColor(this, R.color.twl_gray));
            tvHint.setText(Html.fromHtml("<font color=\"#FF5F4A\"><b>注意事項：</b></font>" + "已過期狀態繳款碼請勿支付，若訂單異常或尚未到帳，請聯繫i7391客服中心或使用下方未到帳申訴功能進行申訴"));

        } else {
            AppLog.logError("未过期");
            tvTakeNum.setTextColor(ContextCompat.getColor(this, R.color.twl_take_num));
            tvRechargeMoney.setTextColor(ContextCompat.getColor(this, R.color.twl_black));
            tvFee.setTextColor(ContextCompat.getColor(this, R.color.twl_green));
            tvHint.setText(Html.fromHtml("<font color=\"#FF5F4A\"><b>注意事項：</b></font>" + "完成付款後請保留【文件收據】，付款金額將於一小時內到帳，若訂單異常或尚未到帳，" +
                    "請聯繫i7391客服中心或使用下方未到帳申訴功能進行申訴"));

            // Statuses other than 0, 4, 6 and 8 leave the status text as the layout provides it.
            if (detail.getTiChargeStatus() == 0) {
                tvChargeStatus.setText("已支付");
            } else if (detail.getTiChargeStatus() == 4) {
                tvChargeStatus.setText("支付失敗");
            } else if (detail.getTiChargeStatus() == 6) {
                tvChargeStatus.setText("支付成功未到帳");
            } else if (detail.getTiChargeStatus() == 8) {
                tvChargeStatus.setText("未支付");
            }
        }

        // When both amounts are numeric, left-to-right evaluation adds them before the unit string
        // is appended, so 500 and 30 give 530 followed by the unit.
        tvRechargeMoney.setText(detail.getiValidMoney()  + detail.getiFee() + getResources().getString(R.string.label_currency_unit_ntd));
        tvRequestTime.setText(detail.getdRequestTime());
        tvOverdueTime.setText(detail.getdOverdueTime());

        tvTakeNum.setText(detail.getVcTakeNum());
        tvFee.setText(detail.getiFee() + "");

        // A null or empty order number hides the whole order row instead of showing a blank value.
        if (detail.getVcOrderNo() == null || "".equals(detail.getVcOrderNo())) {
            linOrderNo.setVisibility(View.GONE);
        } else {
            linOrderNo.setVisibility(View.VISIBLE);
            tvOrderNo.setText(detail.getVcOrderNo());
        }


        // The appeal listener is set here rather than in findViews, so appeals are only possible
        // once a detail has been bound.
        btnAppeal.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true the rest of the setup is skipped.
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_taiwan_in_code_detail, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.label_title_recharge_history_detail));
        showNoticeImage(R.drawable.bar_notice);
        noticeFrame.setOnClickListener(this);

        Intent i = getIntent();
        // The list screen puts the tapped row's record under "item", and it is read back here as
        // Serializable.
        rechargeDetail = (TWLRechargeHistoryDetail) i.getSerializableExtra("item");

        // findViews has to come before bindDetail, which writes into the views it looks up.
        findViews();

        bindDetail(rechargeDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // notice_frame is the back bar; a fast repeated tap is ignored.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;

            case R.id.tv_how_do:
                if (AppUtils.isFastClick()) return;
                // isSevenEleven, set in bindDetail, picks which store's guide block the link
                // switches between gone and visible.
                if (isSevenEleven) {
                    if (linSevenEleven.getVisibility() == View.GONE) {
                        linSevenEleven.setVisibility(View.VISIBLE);
                    } else {
                        linSevenEleven.setVisibility(View.GONE);
                    }
                } else {
                    if (linFamilyMart.getVisibility() == View.GONE) {
                        linFamilyMart.setVisibility(View.VISIBLE);
                    } else {
                        linFamilyMart.setVisibility(View.GONE);
                    }
                }

                break;

            case R.id.btn_appeal:
                if (AppUtils.isFastClick()) return;
                // The appeal screen gets the record's take number and the offline-recharge title
                // only when the network check passes; otherwise nothing is started.
                if (checkNetworkAvailable()) {
                    Intent i = new Intent(this, AppealTWLActivity.class);
                    i.putExtra("KEY_Appeal_VcTakeNum", rechargeDetail.getVcTakeNum());
                    i.putExtra("KEY_Appeal_VcTakeNum_title", getResources().getString(R.string.st_offline_recharge));
                    startActivity(i);
                }
                break;
        }
    }
}
