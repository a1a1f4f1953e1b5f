/*
 * Menu of recharge-history entries, each of which opens its own history list screen when the
 * network is available. onResume sets which entries are visible from
 * ShopApplication.getCurrencyType() each time the screen comes back to the front. The notice frame
 * leads to the main screen instead of simply closing this one.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

/**充值紀錄
 */

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView twlText, twHiLifeText, hkdText, mmKokText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_recharge_main, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.recharge_main_title));

        showNoticeImage(R.drawable.new_service_bg);
        twlText = (TextView) findViewById(R.id.twlText);
        hkdText = (TextView) findViewById(R.id.hkdText);
        twHiLifeText = (TextView) findViewById(R.id.twHiLifeText);
        mmKokText = (TextView) findViewById(R.id.mmKokText);

        twlText.setOnClickListener(this);
        hkdText.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        twHiLifeText.setOnClickListener(this);
        mmKokText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so a change in currency type is picked up on
        // every return. Type 0 shows the login-expired dialog; type 1 shows twlText, twHiLifeText
        // and mmKokText and hides hkdText; any other value leaves the visibility set in the
        // layout.
        int type = ShopApplication.getCurrencyType();
        switch (type) {
            case 0: {
                showLoginExpiredDialog(false);
                break;
            }
            case 1: {
                twlText.setVisibility(View.VISIBLE);
                twHiLifeText.setVisibility(View.VISIBLE);
                mmKokText.setVisibility(View.VISIBLE);
                hkdText.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry first drops rapid repeat taps with isFastClick, then opens its screen only if
        // checkNetworkAvailable passes; otherwise no screen opens.
        switch (v.getId()) {
            case R.id.twlText: {
                if (AppUtils.isFastClick()) return;

                if (checkNetworkAvailable())
                    startActivity(new Intent(this, TWLRechargeHistoryListActivity.class));
                break;
            }
            case R.id.hkdText: {
                if (AppUtils.isFastClick()) return;

                if (checkNetworkAvailable())
                    startActivity(new Intent(this, HKDHistoryRechargeActivity.class));
                break;
            }
            case R.id.twHiLifeText: {
                if (AppUtils.isFastClick()) return;

                if (checkNetworkAvailable())
                    startActivity(new Intent(this, TWHiLifeRechargeHistoryListActivity.class));
                break;
            }
            case R.id.mmKokText: {
                if (AppUtils.isFastClick()) return;

                if (checkNetworkAvailable())
                    startActivity(new Intent(this, TWMMKokRechargeHistoryListActivity.class));
                break;
            }
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) return;

                // Passes 4 to gotoMain rather than calling finish, so leaving goes through the
                // main screen.
                gotoMain(4);
                break;
            }

            default:
                break;
        }
    }
}
