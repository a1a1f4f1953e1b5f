/*
 * Forwards the open id and token from the Intent to RegisterActivity (choice 1) or
 * FacebookBindingActivity2 (otherwise). Each choice is a pair of radio buttons. Only the B button
 * of each pair has a listener, which checks its partner, clears the other pair and records the
 * choice in selectedOption. The next button stays disabled until a listened button is checked.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

/**
 * Facebook登入後，選擇快速註冊新帳號或綁定已有帳號
 *
 */
public class FacebookBindingActivity1 extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RadioButton radioRegisterA, radioRegisterB;
    private RadioButton radioBindA, radioBindB;
    private String openId, token;
    private Button nextButton;
    /**
     * 0 means nothing chosen, 1 register, 2 bind; it is changed only in onCheckedChanged.
     */
    private int selectedOption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_facebook_bind_1, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.facebook_title_select));
        showNoticeImage(R.drawable.orderdeail_back);
        openId = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
        token = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");
        noticeFrame.setOnClickListener(this);
        selectedOption = 0;
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        radioRegisterA = (RadioButton) findViewById(R.id.radio_register_a);
        radioRegisterB = (RadioButton) findViewById(R.id.radio_register_b);
        radioBindA = (RadioButton) findViewById(R.id.radio_bind_a);
        radioBindB = (RadioButton) findViewById(R.id.radio_bind_b);
        nextButton = (Button) findViewById(R.id.next);
        // Starts plain and disabled, so next cannot be pressed before a choice is made.
        nextButton.setBackgroundResource(R.drawable.next_button_plain);
        nextButton.setEnabled(false);
    }

    /**
     * The A buttons get no listener; they are checked from code as partners of the B buttons.
     */
    private void bindListeners() {
        radioRegisterB.setOnCheckedChangeListener(this);
        radioBindB.setOnCheckedChangeListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Any check enables next; unchecks are ignored. Clearing the other pair calls this method
     * again with isChecked false, which changes nothing, so selectedOption keeps the new value.
     * Example: checking radio_bind_b sets selectedOption to 2, checks radio_bind_a and clears both
     * register buttons.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            nextButton.setBackgroundResource(R.drawable.next_button);
            nextButton.setEnabled(true);
        }
        switch (buttonView.getId()) {
            case R.id.radio_register_b:
                if (isChecked) {
                    selectedOption = 1;
                    radioRegisterA.setChecked(true);
                    radioBindB.setChecked(false);
                    radioBindA.setChecked(false);
                }
                break;
            case R.id.radio_bind_b:
                if (isChecked) {
                    selectedOption = 2;
                    radioBindA.setChecked(true);
                    radioRegisterB.setChecked(false);
                    radioRegisterA.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    finish();
                }
                break;
            case R.id.next:
                // Nothing happens without network. Any selectedOption other than 1 opens the
                // binding screen; because next is enabled only after a check, that is normally 2.
                // This activity stays open either way, so Back returns here.
                if (checkNetworkAvailable()) {
                    if (selectedOption == 1) {
                        AppLog.logError("Facebook登入沒有帳號，Facebook快速註冊");
                        Intent intent = new Intent(this, RegisterActivity.class);
                        intent.putExtra("KEY_IS_FACEBOOK", 1);
                        intent.putExtra("KEY_FACEBOOK_OPEN_ID", openId);
                        intent.putExtra("KEY_FACEBOOK_TOKEN", token);
                        startActivity(intent);
                    } else {
                        AppLog.logError("Facebook登入有帳號，綁定");
                        Intent intent = new Intent(this, FacebookBindingActivity2.class);
                        intent.putExtra("KEY_FACEBOOK_OPEN_ID", openId);
                        intent.putExtra("KEY_FACEBOOK_TOKEN", token);
                        startActivity(intent);
                    }
                }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on each resume, including the return from the next screen.
        sendScreenView("fb login account type", "", "");
    }
}
