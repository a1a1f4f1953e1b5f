/*
 * Final confirmation screen of the retrieval flow. onCreate reads the KEY_TYPE string extra and
 * uses it to set the subtitle, the message text, the message colour and whether the tip is
 * visible, for the values "1", "2" and "3". Any other value, or a missing extra, leaves the
 * layout's defaults. The banner text and the confirm button share one click handler, which logs a
 * "confirm" event and goes to login.
 */
package com.i7391.i7391App.activity.reset;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class RetrieveAccountSecretActivity4 extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the extra is absent; since every test is written as "1".equals(keyType), a null
     * value simply falls through each branch.
     */
    private String keyType;
    private TextView tipView;
    private TextView messageView;
    private Button confirmButton;

    @Override
    public void onBackPressed() {
        // Back keeps the default behaviour and closes this screen without going to login.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_text:
            case R.id.button1:
                // Each keyType branch runs the same three steps (fast-click guard, "confirm"
                // event, gotoLogin(false)), so the result does not depend on keyType.
                if ("1".equals(keyType)) {
                    if (AppUtils.isFastClick()) return;
                    sendEvent("retrieve success", "confirm", "");
                    gotoLogin(false);
                } else if ("2".equals(keyType)) {
                    if (AppUtils.isFastClick()) return;
                    sendEvent("retrieve success", "confirm", "");
                    gotoLogin(false);
                } else {
                    if (AppUtils.isFastClick()) return;
                    sendEvent("retrieve success", "confirm", "");
                    gotoLogin(false);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_retrieve_account_secret_activity4, rootView);

        applyDefaultStatusBarColor();

        showBannerText(getResources().getString(R.string.retrieve_email_success0));
        bannerText.setOnClickListener(this);

        keyType = getIntent().getStringExtra("KEY_TYPE");

        tipView = (TextView) findViewById(R.id.text);
        messageView = (TextView) findViewById(R.id.retrieve_succes_message);
        confirmButton = (Button) findViewById(R.id.button1);

        // Types 1 and 2 both show the tip with deep black message text and differ only in their
        // subtitle and message strings; type 3 hides the tip and colours the message light red.
        if ("1".equals(keyType)) {
            tipView.setVisibility(View.VISIBLE);
            showSubtitle(getResources().getString(R.string.retrieve_email_success1));
            messageView.setText(getResources().getText(R.string.retrieve_email_success_tip1));
            messageView.setTextColor(ContextCompat.getColor(this,R.color.black_deep));
        } else if ("2".equals(keyType)) {
            tipView.setVisibility(View.VISIBLE);
            showSubtitle(getResources().getString(R.string.retrieve_email_success));
            messageView.setText(getResources().getText(R.string.retrieve_email_success_tip));
            messageView.setTextColor(ContextCompat.getColor(this,R.color.black_deep));
        }else if("3".equals(keyType)){
            tipView.setVisibility(View.GONE);
            showSubtitle(getResources().getString(R.string.retrieve_email_success));
            messageView.setText(getResources().getText(R.string.retrieve_email_success_tip2));
            messageView.setTextColor(ContextCompat.getColor(this,R.color.red_light));
        }

        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only type 3 logs a screen view; types 1 and 2 log nothing on resume.
        if("3".equals(keyType)) sendScreenView("retrieve success", "", "");
    }
}
