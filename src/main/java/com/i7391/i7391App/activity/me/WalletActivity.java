/*
 * Shows the user's wallet: the balance, mortgage and frozen amounts with a currency label, the
 * bonus point total, a lucky-draw button and a four-entry menu for bill flow, points, recharge and
 * withdrawal. onCreate loads the stored user from ShopApplication, binds the views and builds the
 * menu. onResume then asks UserCenterApi for fresh user data and BonusStatusRequest for the point
 * total, as long as the network is available and the activity is not finishing. The user result
 * arrives in showResult, which rebuilds userInfo, stores it back in ShopApplication and refreshes
 * the amounts; the point result arrives in showStatusFlag. Menu and lottery clicks read the shared
 * userInfo field: a null user is sent to login, otherwise tiUserType 1 to 4 picks the regional
 * recharge or withdrawal screen.
 */
package com.i7391.i7391App.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.bonus.BonusDetailActivity;
import com.i7391.i7391App.activity.bonus.BonusLuckdrawActivity;
import com.i7391.i7391App.activity.cash.CashActivity_China;
import com.i7391.i7391App.activity.cash.CashActivity_HKD;
import com.i7391.i7391App.activity.cash.CashActivity_Malaysia;
import com.i7391.i7391App.activity.cash.CashActivity_TW;
import com.i7391.i7391App.activity.rechargeorpay.HKDRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.MainlandAndTWRechargeTypeListActivity;
import com.i7391.i7391App.activity.rechargeorpay.MalaysiaRechargeTypeActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ResultView;
import com.i7391.i7391App.callback.StatusFlagView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.BonusStatusRequest;
import com.i7391.i7391App.presenter.UserCenterApi;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */

public class WalletActivity extends BaseActivity implements StatusFlagView, ResultView, View.OnClickListener {
    // 用户信息接口
    private UserCenterApi userInfoPresenter;
    // 红利接口
    private BonusStatusRequest bonusPresenter;
    // 用户信息实体
    private UserInfor userInfo;

    // 总额
    private TextView balanceText;
    // 用户类别
    private TextView userTypeText;

    // 抵押额
    private TextView mortgageText;
    // 用户类别
    private TextView userTypeTextTwo;

    // 冻结额
    private TextView frozenText;
    // 用户类别
    private TextView userTypeTextThree;

    // 积分
    private TextView bonusText;

    // 幸运抽奖
    private ImageView lotteryButton;

    // 菜单
    private RecyclerView recyclerView;
    /**
     * Built in setupMenu; it draws every entry of menuItems and also owns the click handling of
     * each row.
     */
    private RecyclerAdapter<WalletMenuItem> adapter;
    /**
     * Filled in bindViews and copied into the adapter by setupMenu, so bindViews has to run first.
     */
    private List<WalletMenuItem> menuItems;

    /**
     * Builds the row adapter. convert sets the icon and title, shows the top divider on every row
     * except position 0, and sends clicks to a switch on the item's type. It needs recyclerView
     * and menuItems from bindViews; called earlier, recyclerView would still be null.
     */
    private void setupMenu() {
        adapter = new RecyclerAdapter<WalletMenuItem>(this, R.layout.item_wallet_menu_info) {
            @Override
            protected void convert(final RecyclerViewHolder holder, final WalletMenuItem item) {
                // 图标
                holder.setImageResource(R.id.image_wallet_menu_icon, item.getIcon());

                // 标题
                holder.setText(R.id.text_wallet_menu_title, item.getTitle());

                // 顶部间隔线
                holder.setVisible(R.id.menu_top_line, holder.getPosition() != 0);

                // 菜单的点击事件
                holder.setOnClickListener(R.id.menu_item_root, new View.OnClickListener() {
                    // The listener captures this row's item, so the switch reads the type fixed in
                    // bindViews and not the row position.
                    @Override
                    public void onClick(View v) {
                        // Returns early when AppUtils.isFastClick() is true, so a rapid second tap
                        // starts nothing.
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // Type values are the first constructor argument in bindViews: 0 bill
                        // flow, 1 withdrawal, 2 recharge, 4 points. Any other type matches no case
                        // and the tap does nothing.
                        switch (item.getType()) {
                            // 流水
                            case 0:
                                // The analytics event is sent before any login check, so it is
                                // recorded even when the user is sent to login instead.
                                sendEvent("wallet", "funds", "");
                                Intent billIntent = new Intent(WalletActivity.this, BillDetailActivity.class);
                                startActivity(billIntent);
                                break;
                            // 提现
                            case 1:
                                sendEvent("wallet", "withdrawal", "");
                                // userInfo holds what ShopApplication.loadUserInfor() returned in
                                // onCreate, or the result of the last successful showResult. When
                                // it is null, the tap calls gotoLogin(false).
                                if (userInfo != null) {
                                    // tiUserType chooses one of four withdrawal screens, one per
                                    // value from 1 to 4. Any other value opens nothing, even
                                    // though refreshUserInfo labels such a user with the type 1
                                    // text.
                                    switch (userInfo.getTiUserType()) {
                                        case 1:
                                            Intent taiwanIntent = new Intent(WalletActivity.this, CashActivity_TW.class);
                                            startActivity(taiwanIntent);
                                            break;
                                        case 2:
                                            Intent hkdIntent = new Intent(WalletActivity.this, CashActivity_HKD.class);
                                            startActivity(hkdIntent);
                                            break;
                                        case 3:
                                            Intent chinaIntent = new Intent(WalletActivity.this, CashActivity_China.class);
                                            startActivity(chinaIntent);
                                            break;
                                        case 4:
                                            Intent malaysiaIntent = new Intent(WalletActivity.this, CashActivity_Malaysia.class);
                                            startActivity(malaysiaIntent);
                                            break;
                                    }
                                } else {
                                    gotoLogin(false);
                                }
                                break;
                            // 充值
                            case 2:
                                sendEvent("wallet", "payment", "");
                                if (userInfo != null) {
                                    // Types 1 and 3 share MainlandAndTWRechargeTypeListActivity;
                                    // types 2 and 4 each open their own recharge screen. Other
                                    // values open nothing.
                                    switch (userInfo.getTiUserType()) {
                                        case 1:
                                            // 台湾充值
                                            Intent taiwanIntent = new Intent(WalletActivity.this, MainlandAndTWRechargeTypeListActivity.class);
                                            startActivity(taiwanIntent);
                                            break;
                                        case 2:
                                            // 港币充值
                                            Intent hkdIntent = new Intent(WalletActivity.this, HKDRechargeTypeActivity.class);
                                            startActivity(hkdIntent);
                                            break;
                                        case 3:
                                            // 人民币充值
                                            Intent chinaIntent = new Intent(WalletActivity.this, MainlandAndTWRechargeTypeListActivity.class);
                                            startActivity(chinaIntent);
                                            break;
                                        case 4:
                                            // 马币充值
                                            Intent malaysiaIntent = new Intent(WalletActivity.this, MalaysiaRechargeTypeActivity.class);
                                            startActivity(malaysiaIntent);
                                            break;
                                    }
                                } else {
                                    gotoLogin(false);
                                }
                                break;
                            // 积分
                            case 4:
                                sendEvent("wallet", "integral", "");
                                // Unlike withdrawal and recharge, the points entry first needs a
                                // live network and an activity that is not finishing. A null user
                                // then calls gotoLogin(true) rather than gotoLogin(false).
                                if (!checkNetworkAvailable() || isFinishing()) {
                                    return;
                                }

                                if (userInfo != null) {
                                    Intent pointIntent = new Intent(WalletActivity.this, BonusDetailActivity.class);
                                    startActivity(pointIntent);
                                } else {
                                    gotoLogin(true);
                                }
                                break;
                        }
                    }
                });
            }
        };
        // The adapter is attached while it is still empty; the items are added below.
        recyclerView.setAdapter(adapter);

        // After this call and the refresh that follows, the list shows the four entries in the
        // order they were added in bindViews.
        adapter.addAll(menuItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds every wallet view, points the lottery button at this activity's onClick, and gives the
     * RecyclerView a vertical LinearLayoutManager so it scrolls like a list. It also builds the
     * menu entries that setupMenu later hands to the adapter.
     */
    private void bindViews() {
        balanceText = (TextView) findViewById(R.id.text_user_credit);
        userTypeText = (TextView) findViewById(R.id.text_user_type);
        mortgageText = (TextView) findViewById(R.id.text_user_ddeposit);
        userTypeTextTwo = (TextView) findViewById(R.id.text_user_type2);
        frozenText = (TextView) findViewById(R.id.text_user_dfreeze);
        userTypeTextThree = (TextView) findViewById(R.id.text_user_type3);
        bonusText = (TextView) findViewById(R.id.text_wallet_bonus);

        // 幸运转盘
        lotteryButton = (ImageView) findViewById(R.id.button_lottery);
        lotteryButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_wallet_menu);

        // 使用LinearLayout形成ListView的效果
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // 设置方向是竖直的（默认是垂直）
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        menuItems = new ArrayList<>();
        // The order of these calls is the display order: flow, points, recharge, withdrawal. The
        // first int is the type that the click switch reads, so rows can be reordered without
        // changing what each one does. The trailing 12 is passed as the weight argument.
        menuItems.add(new WalletMenuItem(0, R.drawable.icon_menu_flow, getResources().getString(R.string.wallet_bill_flow), 12));
        menuItems.add(new WalletMenuItem(4, R.drawable.icon_menu_point, getResources().getString(R.string.bonus_point_main_title), 12));
        menuItems.add(new WalletMenuItem(2, R.drawable.icon_menu_pay, getResources().getString(R.string.deposit_shouji), 12));
        menuItems.add(new WalletMenuItem(1, R.drawable.icon_menu_withdraw, getResources().getString(R.string.wallet_withdraw), 12));
    }

    /**
     * Copies the balance, frozen and mortgage strings from userInfo into their TextViews, then
     * puts the same currency label on all three. userInfo must be non-null; showResult calls this
     * only right after parsing a new UserInfor.
     */
    private void refreshUserInfo() {
        balanceText.setText(userInfo.getUserBalance());
        frozenText.setText(userInfo.getDcFrozen());
        mortgageText.setText(userInfo.getDcMortagage());

        // Values 1 to 4 select the tai, hkd, rmb and ma labels. Any other value, for example 0,
        // falls to the default and shows the same label as type 1.
        switch (userInfo.getTiUserType()) {
            case 1:
                userTypeText.setText(getResources().getString(R.string.wallet_type_tai));
                userTypeTextTwo.setText(getResources().getString(R.string.wallet_type_tai));
                userTypeTextThree.setText(getResources().getString(R.string.wallet_type_tai));
                break;
            case 2:
                userTypeText.setText(getResources().getString(R.string.wallet_type_hkd));
                userTypeTextTwo.setText(getResources().getString(R.string.wallet_type_hkd));
                userTypeTextThree.setText(getResources().getString(R.string.wallet_type_hkd));
                break;
            case 3:
                userTypeText.setText(getResources().getString(R.string.wallet_type_rmb));
                userTypeTextTwo.setText(getResources().getString(R.string.wallet_type_rmb));
                userTypeTextThree.setText(getResources().getString(R.string.wallet_type_rmb));
                break;
            case 4:
                userTypeText.setText(getResources().getString(R.string.wallet_type_ma));
                userTypeTextTwo.setText(getResources().getString(R.string.wallet_type_ma));
                userTypeTextThree.setText(getResources().getString(R.string.wallet_type_ma));
                break;
            default:
                userTypeText.setText(getResources().getString(R.string.wallet_type_tai));
                userTypeTextTwo.setText(getResources().getString(R.string.wallet_type_tai));
                userTypeTextThree.setText(getResources().getString(R.string.wallet_type_tai));
                break;
        }
    }

    /**
     * Returns before any view or presenter exists when redirectToSplash returns true for this
     * saved state. After that, the order of the steps matters: the layout must be inflated before
     * bindViews looks up views, and bindViews must run before setupMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }


        // Inflates the wallet layout into rootView, which comes from BaseActivity, so the
        // findViewById calls in bindViews can find its views.
        LayoutInflater.from(this).inflate(R.layout.activity_wallet_info, rootView);
        applyDefaultStatusBarColor();

        // 设置标题
        showSubtitle(getResources().getString(R.string.menu_wallet));
        showNoticeImage(R.drawable.icon_notice);
        noticeFrame.setOnClickListener(this);

        // 用户信息
        userInfo = ShopApplication.loadUserInfor();
        // userInfo has just been seeded from ShopApplication, so menu taps can act before the
        // network result arrives. showResult later replaces it with fresh data.
        bindViews();
        setupMenu();

        // Both presenters get this activity for both arguments. User data comes back through
        // showResult, which builds a UserInfor, and point data through showStatusFlag, which reads
        // iBonusSum.
        userInfoPresenter = new UserCenterApi(this, this);
        bonusPresenter = new BonusStatusRequest(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This callback is left empty. The results this screen reacts to are the ones handled in
     * showResult and showStatusFlag.
     */
    @Override
    public void onApiResult(String msg, int code, Object tag) {

    }

    /**
     * Runs on every return to the screen, so balances and points are fetched again each time. With
     * no network, or while finishing, only the screen view is sent and the values already shown
     * stay as they are.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 向谷歌发送数据
        sendScreenView("wallet", "", "");

        if (!checkNetworkAvailable() || isFinishing()) {
            return;
        }

        // 获取用户信息
        userInfoPresenter.getUserCenter();

        // 获取积分信息
        bonusPresenter.queryBonusStatus();

    }

    // 用户信息
    @Override
    public void showResult(String result, int code, boolean status) {
        // On success, the result string is parsed into a new UserInfor, stored in ShopApplication
        // and then shown. A JSONException only prints the stack trace, so the previous userInfo
        // and the views stay unchanged.
        if (status) {
            try {
                userInfo = new UserInfor(result);
                ShopApplication.setUserInfor(userInfo);
                refreshUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // If neither the message nor the code is recognised as a session or login problem, the
            // message is shown for 3000 ms; otherwise the login-expired dialog opens. This path
            // passes true, while the points callback passes false.
            if (!handleSessionMessage(result) && !handleLoginCode(code)) {
                showTimedDialog(result, 3000, true);
            } else {
                showLoginExpiredDialog(true);
            }
        }
    }

    // 积分接口
    @Override
    public void showStatusFlag(boolean status, String result) {
        // Acts only when status is true; a false status is dropped without any message. After
        // that, the "status" field inside the JSON decides between updating the points and
        // handling an error.
        if (status) {
            try {
                JSONObject json = new JSONObject(result);
                Boolean jsonStat = json.getBoolean("status");

                if (jsonStat) {
                    JSONObject datas = json.getJSONObject("data");
                    // optInt gives 0 when iBonusSum is missing or not numeric, so the text then
                    // reads "0". A missing "data" object instead throws, and the exception is only
                    // logged.
                    int point = datas.optInt("iBonusSum");
                    bonusText.setText(point + "");
                } else {
                    String error = json.getString("info");
                    // The error code comes from getErrCode on the same JSON object. A
                    // login-related message or code opens the expired dialog; anything else shows
                    // "info" for 3000 ms.
                    if (!handleSessionMessage(error) && !handleLoginCode(getErrCode(json))) {
                        showTimedDialog(json.getString("info"), 3000, false);
                    } else {
                        showLoginExpiredDialog(false);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the lottery button and the notice frame. The notice frame acts as back and finishes
     * the activity after the fast-click check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 幸运转盘
            case R.id.button_lottery:
                if (AppUtils.isFastClick()) {
                    return;
                }

                // As in the menu, the event is sent before the network and login checks.
                sendEvent("wallet", "lottery", "");
                if (!checkNetworkAvailable() || isFinishing()) {
                    return;
                }

                // A null user calls gotoLogin(true), the same as the points menu entry.
                if (userInfo != null) {
                    Intent lotteryIntent = new Intent(this, BonusLuckdrawActivity.class);
                    startActivity(lotteryIntent);
                } else {
                    gotoLogin(true);
                }
                break;

            // 返回
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
        }
    }
}
