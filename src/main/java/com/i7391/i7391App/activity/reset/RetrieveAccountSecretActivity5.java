/*
 * Fax retrieval screen that shows a fixed block of customer-service phone, fax, mailbox and LINE
 * contact lines built from the app config. The notice frame works as a back button. The screen
 * takes no input, and finishing is its only action.
 */
package com.i7391.i7391App.activity.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

/**
 * 取回密码
 * 传真
 */
public class RetrieveAccountSecretActivity5 extends BaseActivity implements View.OnClickListener {
    private TextView contactView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) return;
                finish();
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
        inflater.inflate(R.layout.activity_retrieve_account_secret_activity5, rootView);

        applyDefaultStatusBarColor();

        // Reuses the method-choice title from the previous step.
        showSubtitle(getResources().getString(R.string.retrieve_method_choose_title));
        showNoticeImage(R.drawable.img_return_btn);

        contactView = (TextView) findViewById(R.id.retrieve_contact);

        // Each contact value is read from ShopApplication.getAppConfig() when the screen is built; a missing
        // value appears as the text "null".
        String contact = "6.台灣客服專線：" + ShopApplication.getAppConfig().getAppealTWPhone() +
                " " + "\n台灣客服傳真：" + ShopApplication.getAppConfig().getAppealTWFax() +
                " " + "\n港澳客服專線：" + ShopApplication.getAppConfig().getAppealHKDPhone() +
                " " + "\n大陸客服專線：" + ShopApplication.getAppConfig().getAppealMainlandPhone() +
                " " + "\n馬來西亞客服專線：" + ShopApplication.getAppConfig().getAppealMalaysiaPhone() +
                " " + "\n客服信箱：" + ShopApplication.getAppConfig().getAppealMailbox() +
                " " + "\nLINE生活圈：" + ShopApplication.getAppConfig().getAppealLINE();
        // Each value is followed by a space and each label starts after "\n", so the TextView
        // shows one contact per line.
        contactView.setText(contact);

        // Tapping the notice frame finishes this screen and returns to the method choice.
        noticeFrame.setOnClickListener(this);
    }

}
