/*
 * Shows the closing screen after a Facebook sign-up or binding. The KEY_is_bind extra chooses the
 * texts and the analytics event, and the finish button leads to the main screen or to login.
 */
package com.i7391.i7391App.activity.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class FacebookBindingActivity6 extends BaseActivity implements View.OnClickListener {
    private TextView tv_title,tv_sub;
    private Button btn_com;
    private boolean isBind;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_finish:
                if (AppUtils.isFastClick()) return;
                // A non-empty token, such as the one FacebookBindingActivity5 stores when the
                // reply carries access_token, leads to gotoMain(0); otherwise the user goes to
                // login.
                if (ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())) {
                    gotoMain(0);
                } else {
                    gotoLogin(false);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBind){
            // The event name depends on isBind, which onCreate set from the intent.
            sendScreenView("fb login account bind","success","");
        }else{
            sendScreenView("fb sign up new","success","");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.layout_fb_complete, rootView);
        applyDefaultStatusBarColor();
        // Defaults to false, the value FacebookBindingActivity5 passes after a new sign-up.
        isBind = getIntent().getBooleanExtra("KEY_is_bind",false);
        tv_title = findViewById(R.id.tv_title4);
        tv_sub = findViewById(R.id.tv_sub2);
        btn_com = findViewById(R.id.btn_finish);
        // A binding hides the secondary text, while a new sign-up shows it.
        if (isBind){
            tv_sub.setVisibility(View.GONE);
            showSubtitle(getResources().getString(R.string.fb_login_success));
            tv_title.setText(getResources().getString(R.string.fb_binging_success));
        }else {
            tv_sub.setVisibility(View.VISIBLE);
            showSubtitle(getResources().getString(R.string.fb_account_locking_success));
            tv_title.setText(getResources().getString(R.string.fb_account_locking_success));
        }
        btn_com.setOnClickListener(this);
    }
}
