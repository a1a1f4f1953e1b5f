/*
 * Shows the membership agreement text with the account's bail deposit amount written into it.
 * onCreate builds the screen and needs a stored UserInfor; without one it closes at once. onResume
 * asks DepositApi for the bail deposit each time the network check passes. showBailDeposit parses the
 * JSON reply, formats the amount by the user's type, and writes the same amount string into the
 * intro and into clauses one and four. Tapping the header notice frame closes the screen.
 */
package com.i7391.i7391App.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.FlagView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.DepositApi;
import com.i7391.i7391App.util.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：《"保"字會員資格協議條款》信息显示界面
 */
public class DepositActivity_Agreement extends BaseActivity implements FlagView, View.OnClickListener {

    /**
     * These three views get their text only in showBailDeposit, from the fetched amount.
     */
    private TextView introView;
    private TextView clauseOneView;
    private TextView clauseFourView;

    /**
     * Loaded once in onCreate; its user type decides which unit string follows the amount.
     */
    private UserInfor userInfo;
    private DepositApi presenter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops before the layout is inflated, so every
        // field stays null.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.deposit_activity_agreement, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.home_50));
        showNoticeImage(R.drawable.header_home);
        userInfo = ShopApplication.loadUserInfor();
        // Without stored user info there is no type to format with, so the screen closes before
        // the views and presenter are created.
        if (userInfo == null) {
            finish();
            return;
        }
        introView = (TextView) findViewById(R.id.deposit_activity_agreement_intro);
        clauseOneView = (TextView) findViewById(R.id.deposit_activity_agreement_clause_first);
        clauseFourView = (TextView) findViewById(R.id.deposit_activity_agreement_clause_fourth);
        presenter = new DepositApi(this, this);
        noticeFrame.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The deposit is fetched again on every resume, so coming back to the screen refreshes the
        // text. When the network check fails, nothing is requested and the views keep their last
        // text.
        if (checkNetworkAvailable()) {
            presenter.loadBailDeposit();
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // no-op
    }

    @Override
    public void showBailDeposit(String info, boolean success) {
        // A failed request's message is shown as-is for three seconds and is not parsed.
        if (!success) {
            showTimedDialog(info, 3000, false);
            return;
        }
        try {
            JSONObject json = new JSONObject(info);
            // A false status is ignored here with no message, and the views keep their previous
            // text.
            if (json.getBoolean("status")) {
                JSONObject data = json.getJSONObject("data");
                // The amount arrives as a string in data.UserBailDeposit and is parsed to a double
                // before formatting.
                double bailValue = Double.valueOf(data.getString("UserBailDeposit"));
                if (userInfo == null) {
                    finish();
                    return;
                }
                String title = "";
                DecimalFormat df = new DecimalFormat("0.00");
                // Type 1 and unknown types truncate by casting, so 5000.75 becomes 5000 followed
                // by the yuan string. Types 2 to 4 keep two decimals, so 5000.75 stays 5000.75 and
                // 12.5 becomes 12.50, followed by the wan, yi or jing string.
                switch (userInfo.getTiUserType()) {
                    case 1:
                        title = (int) bailValue + getResources().getString(R.string.deposit_activity_yuan);
                        break;
                    case 2:
                        title = df.format(bailValue) + getResources().getString(R.string.deposit_activity_wan);
                        break;
                    case 3:
                        title = df.format(bailValue) + getResources().getString(R.string.deposit_activity_yi);
                        break;
                    case 4:
                        title = df.format(bailValue) + getResources().getString(R.string.deposit_activity_jing);
                        break;
                    default:
                        title = (int) bailValue + getResources().getString(R.string.deposit_activity_yuan);
                        break;
                }
                if (title == null || "".equals(title)) {
                    return;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("接受\"保\"字會員的協議條款，帳戶餘額至少\t");
                builder.append(title);
                builder.append("，點\"我要申請\"後系統會凍結保證金\t");
                builder.append(title);
                builder.append("，會員重新登入帳號後就可以成為\"保\"字會員。 ");
                builder.append("如果會員 帳戶內餘額不足\t");
                builder.append(title);
                builder.append("，請先行繳納足夠的金額。");
                introView.setText(builder.toString());
                // The builder is reused for each clause, and clearing its length first keeps the
                // earlier clause's text out.
                builder.setLength(0);
                builder.append("1、 會員同意本條款並送出申請後，系統凍結其帳戶內\t");
                builder.append(title);
                builder.append("做為保證金，凍結成功後本協議條款即生效。");
                clauseOneView.setText(builder.toString());
                builder.setLength(0);
                builder.append("4、 使用保證金進行賠付之後，會員須在保證金賠付之後");
                builder.append("補足保證金款項，如保證金餘額超過 24 小時低於\t");
                builder.append(title);
                builder.append("，其\"保\"字會員資格將被暫停直至其保證金餘額補足。");
                clauseFourView.setText(builder.toString());
            }
        } catch (JSONException e) {
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void showDepositApplied(String str, boolean success) {

    }
}
