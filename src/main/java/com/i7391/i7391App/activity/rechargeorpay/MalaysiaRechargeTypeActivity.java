/*
 * Lists the available recharge types as single-choice rows and passes the choice to
 * MalaysiaRechargeActivity. onCreate clears rechargeTypeJson and asks RechargePresenter2 for the
 * types. onRechargeHkdResult then fills the adapter, keeps the raw JSON and preselects the first
 * type. Tapping a row stores its id in selectedTypeId and redraws the list, so only rows with that
 * id show as checked; nextButton sends the JSON and the id as extras. Error answers go to
 * onApiResult, where one fixed message leads to a dialog that closes the screen.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RechargeTypeView;
import com.i7391.i7391App.model.RechargeTypeHKD;
import com.i7391.i7391App.model.RechargeTypeHKDModel;
import com.i7391.i7391App.presenter.RechargePresenter2;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.KeyboardUtils;

/**馬幣充值類型 列表
 */

public class MalaysiaRechargeTypeActivity extends BaseActivity implements View.OnClickListener,
        RechargeTypeView {

    /**
     * Static, but onCreate clears it, so nextButton only passes on a type list received by this
     * screen, and only when it is not null.
     */
    private static String rechargeTypeJson;
    private BaseListAdapter<RechargeTypeHKD> typeAdapter;

    private RechargePresenter2 typePresenter;

    /**
     * Id of the chosen type; it is 0 until the first result arrives, so no row is checked before
     * then unless a type has id 0.
     */
    private int selectedTypeId = 0;

    private Button nextButton;

    private ListView typeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_malaysia_recharge_type, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.malaysia_recharge_main_title));
        showNoticeImage(R.drawable.new_service_bg);

        typePresenter = new RechargePresenter2(this, this);
        rechargeTypeJson = null;

        if (checkNetworkAvailable())
            typePresenter.loadRechargeTypes();

        nextButton = (Button) findViewById(R.id.nextButton);
        typeListView = (ListView) findViewById(R.id.typeListView);
        setupAdapter();

        setupClickListeners();
    }

    private void setupAdapter() {
        typeAdapter = new BaseListAdapter<RechargeTypeHKD>(this, R.layout.item_malaysia_recharge_type) {
            @Override
            protected void convert(ViewHolder holder, final RechargeTypeHKD item) {
                RadioButton radioButton = (RadioButton) holder.getView(R.id.name);
                radioButton.setText(item.getVcBankName());
                // The radio button does not take taps itself, so taps reach the row listener
                // below, the only place the selection changes.
                radioButton.setClickable(false);

                // The checked state is set both ways on every bind, so a recycled row never keeps
                // an old check.
                if (selectedTypeId == item.getiID())
                    radioButton.setChecked(true);
                else
                    radioButton.setChecked(false);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedTypeId = item.getiID();
                        // Rebinding every row moves the check to the tapped one.
                        notifyDataSetChanged();
                    }
                });
            }
        };

        typeListView.setAdapter(typeAdapter);
    }

    private void setupClickListeners() {
        noticeFrame.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onRechargeHkdResult(RechargeTypeHKDModel model, String jsonStr) {
        // Replaces the rows rather than appending to them, and makes the first type in the
        // received list the default selection.
        typeAdapter.clear();
        rechargeTypeJson = jsonStr;
        selectedTypeId = model.getData().get(0).getiID();
        typeAdapter.addAll(model.getData());
    }

    @Override
    public void onApiResult(String errorMessage, int statusCode, Object tag) {
        // A session or login problem leads to the login-expired dialog. The one fixed message gets
        // a confirm dialog whose button closes this screen, and any other message is shown for
        // 3000 ms.
        if (!handleSessionMessage(errorMessage) && !handleLoginCode(statusCode)) {
            if ("該用戶沒有可用繳款方式".equals(errorMessage)) {
                showConfirmDialog("獲取繳款方式失敗，請聯絡客服", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) return;

                        finish();
                    }
                });
            } else
                showTimedDialog(errorMessage, 3000, false);
        } else
            showLoginExpiredDialog(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton: {
                if (AppUtils.isFastClick()) return;

                // Opens the next screen only when the device is online and a type list has
                // arrived; otherwise the tap does nothing.
                if (checkNetworkAvailable() && rechargeTypeJson != null) {
                    Intent intent = new Intent(this, MalaysiaRechargeActivity.class);
                    intent.putExtra("HKD_RECHARGE_TYPE_JSONSTR", rechargeTypeJson);
                    intent.putExtra("HKD_RECHARGE_TYPE_CHECK_ID", selectedTypeId);
                    startActivity(intent);
                }
                break;
            }
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) return;
                // Hides the keyboard before closing the screen.
                KeyboardUtils.hideKeyboardAndFinish(this);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a fixed screen name with two empty values each time the screen resumes.
        sendScreenView("hongkong pay in option","","" );
    }
}
