/*
 * Second step of account-password retrieval, where the user picks phone or fax. The area chosen on
 * the previous screen arrives in the intent. The phone choice passes it on to
 * ResetAccountPwddActivity3_1 under the same key, while the fax choice opens
 * RetrieveAccountSecretActivity5 without it. Each choice logs a "retrieve method" event first.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

/**
 * 取回密码，选择取回方式
 *
 */

public class RetrieveAccountSecretActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Stays 0 when no area was received; onCreate overwrites it from the intent.
     */
    private int area = 0;
    private LinearLayout phoneLayout;
    private LinearLayout faxLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            }
            case R.id.retrieve_phone: {//手机
                if (AppUtils.isFastClick()) return;

                sendEvent("retrieve method", "phone", "");
                Intent intent = new Intent(this, ResetAccountPwddActivity3_1.class);
                intent.putExtra("KEY_AREA_CHOOSE", area);
                startActivity(intent);
                break;
            }
            case R.id.retrieve_fax: { // 传真
                if (AppUtils.isFastClick()) return;
                sendEvent("retrieve method", "fax", "");
                // The fax screen shows fixed contact details, so no area is passed.
                startActivity(new Intent(this, RetrieveAccountSecretActivity5.class));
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

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_retrieve_account_secret_activity2, rootView);

        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.retrieve_method_choose_title));
        showNoticeImage(R.drawable.img_return_btn);
        noticeFrame.setOnClickListener(this);

        // A missing extra yields 0.
        area = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
        phoneLayout = (LinearLayout) findViewById(R.id.retrieve_phone);
        faxLayout = (LinearLayout) findViewById(R.id.retrieve_fax);
        // finish() only schedules closing, so onCreate keeps going and wires the listeners, but
        // the screen is dismissed without offering a choice.
        if (0 == area) finish();
        phoneLayout.setOnClickListener(this);
        faxLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("retrieve method", "", "");
    }
}
