/*
 * Shows the status of a bail-deposit membership application after it has been submitted. On each
 * resume it reloads the user-centre data through UserCenterPresenter. showResult stores the
 * refreshed user and picks the status and detail strings from the bail-valid flag, closing the
 * screen for any other flag value. The header closes the screen, and the notice link opens the
 * agreement text.
 */
package com.i7391.i7391App.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.AppVersionView;
import com.i7391.i7391App.model.AppVersionItemModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.mainmessage.MainMessageModel;
import com.i7391.i7391App.presenter.UserCenterPresenter;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;

/**
 * 功能：申请《"保"字會員資格協議條款》界面
 */
public class DepositActivity_Temporary extends BaseActivity implements AppVersionView,
        View.OnClickListener {

    private TextView statusText;
    private TextView detailText;
    private TextView agreementLink;

    /**
     * Created in onCreate with this activity as both context and view, and used on every resume.
     */
    private UserCenterPresenter presenter;

    private void initListeners() {
        noticeFrame.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.deposit_activity_apply_notice:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // 查看《"保"字會員資格協議條款》
                Intent intent = new Intent(this, DepositActivity_Agreement.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.deposit_activity_temporary, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.home_55));
        showNoticeImage(R.drawable.header_home);
        // The notice view reuses the apply screen's id, and onClick matches that id to open the
        // agreement.
        agreementLink = (TextView) findViewById(R.id.deposit_activity_apply_notice);
        statusText = (TextView) findViewById(R.id.deposit_activity_temporary_status);
        detailText = (TextView) findViewById(R.id.deposit_activity_temporary_detail);
        presenter = new UserCenterPresenter(this, this);
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the status update when the user comes back to this
        // screen.
        if (checkNetworkAvailable()) {
            presenter.loadUserCenter();
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // no-op
    }

    @Override
    public void showMainMessages(MainMessageModel model) {
        // no-op
    }

    @Override
    public void showResult(String info, int error, boolean sessionStatus) {
        if (!sessionStatus) {
            // handleLoginCode runs only when handleSessionMessage returns false. If either returns
            // true, the expired-login dialog is shown, and in every case the method returns
            // without changing the texts.
            if (handleSessionMessage(info) || handleLoginCode(error)) {
                showLoginExpiredDialog(false);
            }
            return;
        }
        try {
            // The refreshed user replaces the stored one, so later reads from ShopApplication see
            // the new bail flag.
            UserInfor user = new UserInfor(info);
            ShopApplication.setUserInfor(user);
            int bailValid = user.getbIsBailValid();
            // The values 1 and 2 each select a status and detail pair; any other value, such as 0,
            // closes the screen.
            if (bailValid == 1) {
                statusText.setText(getResources().getString(R.string.bailvaild_is_application));
                detailText.setText(getResources().getString(R.string.bailvaild_tips_application));
            } else if (bailValid == 2) {
                statusText.setText(getResources().getString(R.string.bailvaild_failure));
                detailText.setText(getResources().getString(R.string.bailvaild_tips_failure));
            } else {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAppVersion(AppVersionItemModel model) {
        // no-op
    }

    @Override
    public void showVersionFlag(String info, boolean sessionStatus) {
        // no-op
    }
}
