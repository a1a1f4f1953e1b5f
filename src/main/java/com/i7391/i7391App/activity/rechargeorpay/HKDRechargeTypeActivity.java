/*
 * Lets the user pick a recharge channel from a list loaded by RechargePresenter and passes the
 * choice on to HKDRechargeActivity. onRechargeHkdResult fills the adapter, keeps the raw JSON and
 * preselects the first entry's id. A row tap stores that row's id in selectedTypeId and redraws
 * the list, so only the matching radio button is checked. The next button sends the JSON and the
 * selected id as extras. onApiResult handles login expiry, the no-channel message and any other
 * error text.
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
import com.i7391.i7391App.presenter.RechargePresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.KeyboardUtils;

/**
 * 選擇充值類型
 */

public class HKDRechargeTypeActivity extends BaseActivity implements View.OnClickListener, RechargeTypeView {
    private Button nextButton;
    private ListView typeListView;
    private BaseListAdapter<RechargeTypeHKD> typeAdapter;
    private RechargePresenter presenter;

    /**
     * The list JSON loaded by this screen; null until a list has loaded here.
     */
    private String rechargeTypeJson;
    /**
     * Stays 0 until a list loads. A next tap before that sends 0 along with a null JSON string.
     */
    private int selectedTypeId = 0;

    /**
     * hkd 充值類型列表適配器
     */
    private void setupAdapter() {
        typeAdapter = new BaseListAdapter<RechargeTypeHKD>(this, R.layout.list_item_hkd_recharge_type) {
            @Override
            protected void convert(ViewHolder holdView, final RechargeTypeHKD item) {
                RadioButton checkIcon = (RadioButton) holdView.getView(R.id.iv_hkd_recharge_type_check_icon);
                checkIcon.setText(item.getVcBankName());
                // Taps on the radio button itself are turned off, so the row's click listener
                // handles every tap and selectedTypeId alone decides the check state.
                checkIcon.setClickable(false);
                if (selectedTypeId == item.getiID()) {
                    checkIcon.setChecked(true);
                } else {
                    checkIcon.setChecked(false);
                }

                holdView.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedTypeId = item.getiID();
                        // Redrawing re-runs convert for every visible row, which unchecks each row
                        // whose id differs from the new selection.
                        notifyDataSetChanged();

                    }
                });

            }
        };
        typeListView.setAdapter(typeAdapter);
    }

    /**
     * 监听返回
     */
    private void bindListeners() {
        noticeFrame.setOnClickListener(this);
        nextButton.setOnClickListener(this);


    }


    @Override
    public void onRechargeHkdResult(RechargeTypeHKDModel typeHKDModel, String jsonStr) {
        //顯示所有的收款銀行渠道
        typeAdapter.clear();
        rechargeTypeJson = jsonStr;

        //默認設置第一個選項
        selectedTypeId = typeHKDModel.getData().get(0).getiID();
        typeAdapter.addAll(typeHKDModel.getData());
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Session expiry is checked first, so an expired login shows only the login dialog and
        // neither dialog below.
        if (handleSessionMessage(message) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
        } else {
            // On this exact message, the confirm dialog closes the screen when tapped. Any other
            // message shows in a dialog for three seconds.
            if ("該用戶沒有可用繳款方式".equals(message)) {
                showConfirmDialog("獲取繳款方式失敗，請聯絡客服", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        finish();
                    }
                });
            } else {
                showTimedDialog(message, 3000, false);
            }

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_hkd_recharge_next) {
            if (AppUtils.isFastClick()) {
                return;
            }
            // Without a network the tap does nothing and the screen stays open.
            if (checkNetworkAvailable()) {
                Intent intent = new Intent(HKDRechargeTypeActivity.this, HKDRechargeActivity.class);
                intent.putExtra("HKD_RECHARGE_TYPE_JSONSTR", rechargeTypeJson);
                intent.putExtra("HKD_RECHARGE_TYPE_CHECK_ID", selectedTypeId);
                startActivity(intent);

            }
        } else if (id == R.id.notice_frame) {
            if (AppUtils.isFastClick()) {
                return;
            }
            // The back control hides the soft keyboard before closing the screen.
            KeyboardUtils.hideKeyboardAndFinish(HKDRechargeTypeActivity.this);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_hkd_recharge_type, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.gw_top_up_money_type));
        showNoticeImage(R.mipmap.gw_contact_kefu);
        presenter = new RechargePresenter(this, this);
        if (checkNetworkAvailable()) {
            presenter.loadRechargeTypes();
        }
        nextButton = (Button) findViewById(R.id.btn_hkd_recharge_next);
        typeListView = (ListView) findViewById(R.id.rv_hkd_recharge_type);
        setupAdapter();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("hongkong pay in option", "", "");
    }
}
