/*
 * Shows the logged-in user's identity-verification state and opens the verification flow when the
 * row allows it. onCreate closes the screen if ShopApplication has no user, so later calls to
 * getUserInfor expect a non-null user. updateVerifyStatus turns the status code into a label, the
 * row's enabled state and the arrow's visibility, and onClick passes the user type and status on
 * to VerificationNavigator.
 */
package com.i7391.i7391App.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerificationNavigator;
import com.i7391.i7391App.model.UserInfor;

public class UserSettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView verifyEntry;
    private LinearLayout verifyRow;
    private TextView statusText;
    private ImageView arrowIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_user_setting, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.user_settings_title));
        showNoticeImage(R.drawable.ic_header_back);
        noticeFrame.setOnClickListener(this);

        // This check comes before any view lookup or listener binding, so a missing user ends the
        // screen with nothing wired.
        if (ShopApplication.getUserInfor() == null) {
            finish();
            return;
        }

        verifyEntry = findViewById(R.id.user_settings_verify_entry);
        verifyRow = findViewById(R.id.user_settings_verify);
        statusText = findViewById(R.id.user_settings_verify_status);
        arrowIcon = findViewById(R.id.verify_status_arrow_right);

        updateVerifyStatus();

        bindListeners();
    }

    private void updateVerifyStatus() {
        // Codes 0 (unverified) and 2 (failed) leave the row enabled with an arrow, while 1
        // (verified) and 3 (in progress) disable it and hide the arrow. Any other value leaves the
        // layout's defaults unchanged.
        int verifyStatus = ShopApplication.getUserInfor().getbIsValidateIDCard();
        switch (verifyStatus) {
            case 0:
                verifyRow.setEnabled(true);
                statusText.setText("未驗證");
                arrowIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                // A disabled row delivers no clicks, so the navigation in onClick runs only for
                // states 0 and 2.
                verifyRow.setEnabled(false);
                statusText.setText("驗證成功");
                arrowIcon.setVisibility(View.GONE);
                break;
            case 2:
                verifyRow.setEnabled(true);
                statusText.setText("驗證失敗");
                arrowIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                verifyRow.setEnabled(false);
                statusText.setText("驗證中");
                arrowIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void bindListeners() {
        verifyEntry.setOnClickListener(this);
        verifyRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.user_settings_verify_entry:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The entry tap is only debounced and does nothing else.
                break;
            case R.id.user_settings_verify:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The user is read again at click time instead of being kept from onCreate.
                UserInfor infor = ShopApplication.getUserInfor();
                VerificationNavigator.navigateToVerification(this, infor.getTiUserType(), infor.getbIsValidateIDCard());
                break;
        }
    }
}
