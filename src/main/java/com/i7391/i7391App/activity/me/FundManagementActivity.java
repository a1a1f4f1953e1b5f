/*
 * Lists the fund tools available to the signed-in user and opens the matching screen when one is
 * tapped. onCreate reads the user type and bond status from the stored user info. loadTools then
 * builds the entry list, and setupToolList binds it to a vertical RecyclerView. Both the set of
 * entries and the screen each entry opens depend on the user type, and the bond entry also depends
 * on the bond status.
 */
package com.i7391.i7391App.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.cash.CashActivity_China;
import com.i7391.i7391App.activity.cash.CashActivity_HKD;
import com.i7391.i7391App.activity.cash.CashActivity_Malaysia;
import com.i7391.i7391App.activity.cash.CashActivity_TW;
import com.i7391.i7391App.activity.rechargeorpay.HKDHistoryRechargeActivity;
import com.i7391.i7391App.activity.rechargeorpay.HKDRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.MainlandAndTWRechargeTypeListActivity;
import com.i7391.i7391App.activity.rechargeorpay.MalaysiaRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.RechargeActivity;
import com.i7391.i7391App.activity.setting.DepositActivity_Apply;
import com.i7391.i7391App.activity.setting.DepositActivity_Temporary;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.HelpToolsEntity;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 資金管理
 */
public class FundManagementActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Shows toolList vertically; focus is turned off in onCreate.
     */
    private RecyclerView toolRecyclerView;
    private RecyclerAdapter<HelpToolsEntity> toolAdapter;

    private List<HelpToolsEntity> toolList;

    /**
     * Both are read once in onCreate. They stay 0 when there is no user info, and later changes to
     * the stored user are not picked up.
     */
    private int userType, bailValid;

    /**
     * Must run after loadTools, because the adapter is given toolList as it stands at that moment.
     */
    private void setupToolList(){

        toolAdapter = new RecyclerAdapter<HelpToolsEntity>(this, R.layout.item_transfer_credit_failure) {
            @Override
            protected void convert(RecyclerViewHolder helper, final HelpToolsEntity item) {

                // Hides the divider above the first row only, so dividers appear only between
                // entries.
                helper.setVisible(R.id.dividerLine, helper.getPosition() != 0);
                helper.setVisible(R.id.imageArrow, true);
                helper.setVisible(R.id.imageRight, false);
                helper.setText(R.id.titleText, item.getNameStr());

                helper.setOnClickListener(R.id.linearLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Fast repeat taps are ignored before any network check or navigation.
                        if (AppUtils.isFastClick()){
                            return;
                        }
                        Intent intent;

                        // Dispatches on the entry id set in loadTools, not on the row position, so
                        // rows can be added or removed without breaking the mapping.
                        switch (item.getiID()){

                            case 0://快速入款
                                if (checkNetworkAvailable()){
                                    // Taiwan (1) and mainland (3) users share one recharge screen,
                                    // while HKD (2) and Malaysia (4) each have their own. Any
                                    // other user type opens nothing.
                                    switch (userType){
                                        case 1: //台湾
                                            intent = new Intent(FundManagementActivity.this, MainlandAndTWRechargeTypeListActivity.class);
                                            startActivity(intent);
                                            break;

                                        case 2: //港澳币
                                            intent = new Intent(FundManagementActivity.this, HKDRechargeTypeActivity.class);
                                            startActivity(intent);
                                            break;
                                        case 3: //大陆
                                            intent = new Intent(FundManagementActivity.this, MainlandAndTWRechargeTypeListActivity.class);
                                            startActivity(intent);
                                            break;
                                        case 4: //马来西亚
                                            intent = new Intent(FundManagementActivity.this, MalaysiaRechargeTypeActivity.class);
                                            startActivity(intent);
                                            break;
                                    }
                                }

                                break;

                            case 1://提現
                                if (checkNetworkAvailable()){
                                    // Each of the four user types has its own withdrawal screen;
                                    // any other user type opens nothing.
                                    switch (userType){
                                        case 1: //台湾
                                            intent = new Intent(FundManagementActivity.this, CashActivity_TW.class);
                                            startActivity(intent);
                                            break;

                                        case 2: //港澳币
                                            intent = new Intent(FundManagementActivity.this, CashActivity_HKD.class);
                                            startActivity(intent);
                                            break;
                                        case 3: //大陆
                                            intent = new Intent(FundManagementActivity.this, CashActivity_China.class);
                                            startActivity(intent);
                                            break;
                                        case 4: //马来西亚
                                            intent = new Intent(FundManagementActivity.this, CashActivity_Malaysia.class);
                                            startActivity(intent);
                                            break;
                                    }
                                }

                                break;


                            case 2://資金明細
                                if (checkNetworkAvailable()){
                                    intent = new Intent(FundManagementActivity.this, BillDetailActivity.class);
                                    startActivity(intent);
                                }

                                break;

                            case 3:
                                if (checkNetworkAvailable()){
                                    intent = new Intent(FundManagementActivity.this, RechargeActivity.class);
                                    startActivity(intent);
                                }

                                break;

                            case 4://线上入款历史记纪录查询
                                if (checkNetworkAvailable()){
                                    intent = new Intent(FundManagementActivity.this, HKDHistoryRechargeActivity.class);
                                    startActivity(intent);
                                }
                                break;

                            case 5://留言
                                if (checkNetworkAvailable()){
                                    showErrorDialog(getResources().getString(R.string.send_message));
                                }
                                break;

                            case 6://保证金存入
                                if (checkNetworkAvailable()){
                                    // A status of 0 opens the application screen, and 1 or 2 opens
                                    // the temporary-deposit screen. Any other value opens nothing.
                                    switch (bailValid){
                                        case 0: //申请
                                            intent = new Intent(FundManagementActivity.this, DepositActivity_Apply.class);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                        case 2:
                                            intent = new Intent(FundManagementActivity.this, DepositActivity_Temporary.class);
                                            startActivity(intent);
                                            break;
                                    }
                                }
                                break;

                        }
                    }
                });
            }
        };

        toolRecyclerView.setAdapter(toolAdapter);
        // Passes the list already filled by loadTools, then notifies so the rows are drawn.
        toolAdapter.setData(toolList);
        toolAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds the same list in place rather than replacing it, so the list handed to the adapter
     * stays the same object.
     */
    private void loadTools() {
        if (toolList == null) {
            toolList = new ArrayList<HelpToolsEntity>();
        }
        if (toolList.size() > 0) {
            toolList.clear();
        }

        // The first three entries are shown to every user type; the bond deposit entry is always
        // added last.
        toolList.add(new HelpToolsEntity(0, getResources().getString(R.string.quick_recharge), 0, true));
        toolList.add(new HelpToolsEntity(1, getResources().getString(R.string.cash_withdrawal), 0, true));
        toolList.add(new HelpToolsEntity(2, getResources().getString(R.string.bill_details), 0, true));
        switch (userType){

            // Default is placed before case 1 and falls through into it, so an unknown type, or 0
            // when there is no user info, gets the recharge-records entry (id 3). Mainland and
            // Malaysia users get no extra entry.
            default:
            case 1: //台湾
                toolList.add(new HelpToolsEntity(3, getResources().getString(R.string.account_anomalies), 0, true));
                break;

            case 2: //港澳币
                toolList.add(new HelpToolsEntity(4, getResources().getString(R.string.recharge_record), 0, true));
                break;
            case 3: //大陆
            case 4: //马来西亚
                break;
        }

        toolList.add(new HelpToolsEntity(6, getResources().getString(R.string.bond_deposit), 0, true));


    }


    @Override
    public void onClick(View v) {
        // Only the back control is handled here; tool rows use their own listeners set in
        // setupToolList.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirected to the splash screen, no views or user data are set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_tool, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.fund_details));
        showNoticeImage(R.mipmap.ic_nav_previous);
        noticeFrame.setOnClickListener(this);

        // Without user info the activity is asked to finish, but the setup below still runs with
        // userType and bailValid at 0.
        if (ShopApplication.loadUserInfor() != null){
            userType = ShopApplication.loadUserInfor().getTiUserType();
            bailValid = ShopApplication.loadUserInfor().getbIsBailValid();
        }else {
            finish();
        }

        toolRecyclerView = (RecyclerView) findViewById(R.id.toolRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        toolRecyclerView.setLayoutManager(manager);
        toolRecyclerView.setFocusable(false);
        // Builds the entries before setupToolList binds them.
        loadTools();
        setupToolList();
    }
}
