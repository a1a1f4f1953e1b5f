/*
 * Builds and drives the "me" tab of the main screen around one cached root view that holds a user
 * header, a buyer/seller switch, an order-menu grid, a wallet grid and a vertical list of account
 * entries. refreshMenus fills the menus from the seller flag and currency type kept in
 * ShopApplication. The anonymous adapters made in setupAdapters bind each MeMenuItem by its id and
 * route taps to other activities after fast-click, login and network checks. A SignInPresenter
 * loads order counts and sign-in status, and its callbacks store the cart counts or restyle the
 * sign button. A local broadcast receiver and onHiddenChanged both re-read the stored user and
 * call updateUserView, and initViews must run setupAdapters before refreshMenus because
 * refreshMenus writes into those adapters.
 */
package com.i7391.i7391App.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.appeal.AppealManagerActivity;
import com.i7391.i7391App.activity.bonus.BonusDetailActivity;
import com.i7391.i7391App.activity.cash.CashActivity_China;
import com.i7391.i7391App.activity.cash.CashActivity_HKD;
import com.i7391.i7391App.activity.cash.CashActivity_Malaysia;
import com.i7391.i7391App.activity.cash.CashActivity_TW;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Type;
import com.i7391.i7391App.activity.me.AccountSaveActivity;
import com.i7391.i7391App.activity.me.BillDetailActivity;
import com.i7391.i7391App.activity.me.FundManagementActivity;
import com.i7391.i7391App.activity.me.MyPleasureActivity;
import com.i7391.i7391App.activity.me.WalletActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.activity.ordercreate.ShoppingCartListActivity;
import com.i7391.i7391App.activity.orderhandle.OrderListActivity;
import com.i7391.i7391App.activity.promotion.PromotionMineActivity;
import com.i7391.i7391App.activity.rechargeorpay.HKDHistoryRechargeActivity;
import com.i7391.i7391App.activity.rechargeorpay.HKDRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.MainlandAndTWRechargeTypeListActivity;
import com.i7391.i7391App.activity.rechargeorpay.MalaysiaHistoryRechargeActivity;
import com.i7391.i7391App.activity.rechargeorpay.MalaysiaRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.RechargeActivity;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Type;
import com.i7391.i7391App.activity.setting.BlacklistActivity;
import com.i7391.i7391App.activity.setting.DepositActivity_Apply;
import com.i7391.i7391App.activity.setting.DepositActivity_Temporary;
import com.i7391.i7391App.activity.setting.SettingActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.presenter.SignInPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.util.BitmapUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerificationNavigator;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.callback.UserCartView;
import com.i7391.i7391App.model.UserCartInfo;
import com.i7391.i7391App.model.UserCartInfoModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.views.GroupManagerGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the header views and the UserCartView that
 * SignInPresenter reports back to. The fields canSignIn, signInTimes, bonus and signInType are
 * static, so they are shared by every instance and keep their values after an instance is gone.
 */
@SuppressLint("ValidFragment")
public class MainFragment_Me_3 extends BaseFragment implements View.OnClickListener, UserCartView {

    /**
     * Inflated once in onCreateView and reused afterwards. Every findViewById in initViews reads
     * from it, so it must be set before initViews runs.
     */
    private View contentView; //缓存Fragment view

    /**
     * Registers UserInfoReceiver in initViews and sends the refresh broadcast in
     * sendRefreshBroadcast. onDestroy unregisters through it only when it was created.
     */
    private LocalBroadcastManager broadcastManager;
    private IntentFilter receiverFilter;
    private UserInfoReceiver userInfoReceiver;

    private TextView userIdText;
    private TextView balanceText;
    private TextView userTypeText;
    private LinearLayout loggedInLayout;
    private Button loginButton;
    private LinearLayout loggedOutLayout;
    private LinearLayout walletLayout;
    private ImageView walletIcon;

    private TextView customerServiceView;
    private LinearLayout signLayout;
    private ImageView signIcon;
    private TextView signText;
    /**
     * Last CanSignIn value from showSignInStatus: 0 or 1 enables the sign button and 2 disables
     * it.
     */
    private static int canSignIn = 0;        //是否能签到

    private TextView expandText;
    private RecyclerView orderGrid;

    private GroupManagerGridView walletGrid;
    private LinearLayout hiddenLayout;
    private GroupManagerGridView serviceGrid;
    private RecyclerView appealRecycler;

    private LinearLayout roleSwitchLayout;
    private View buyerSwitch;
    private View sellerSwitch;
    private RadioButton buyerRadio;
    private RadioButton sellerRadio;
    private LinearLayout fundsLayout;
    private TextView fundsText;
    private LinearLayout accountLayout;

    private TextView accountText;

    private UserInfor userInfo;

    /**
     * refreshMenus rebuilds walletItems and then copies it into walletAdapter with addAll, so a
     * change to the list alone does not reach the grid.
     */
    private BaseListAdapter<MeMenuItem> walletAdapter;
    private List<MeMenuItem> walletItems;
    private List<MeMenuItem> appealItems;
    private RecyclerAdapter<MeMenuItem> orderAdapter;

    /**
     * Starts false, so the order grid first shows the short list. The expand row flips it, and
     * refreshMenus reads it to choose between collapsedItems and expandedItems.
     */
    private boolean expanded;
    /**
     * Both lists are created lazily and cleared on every refreshMenus call, so they always hold
     * the items for the current role.
     */
    private List<MeMenuItem> collapsedItems;
    private List<MeMenuItem> expandedItems;
    private BaseListAdapter<MeMenuItem> serviceAdapter;
    private RecyclerAdapter<MeMenuItem> appealAdapter;

    private MainActivity mActivity;

    private SignInPresenter mPresenter;
    /**
     * Stays null until showCartInfo runs. While it is null, the order grid shows plain names
     * without counts.
     */
    private UserCartInfo userCartInfo;

    /**
     * Set from the last successful sign-in response and read by showBonusDialog for the
     * consecutive-days line. bonus and signInType come from the same response.
     */
    private static int signInTimes = 0;//用户签到天数
    private static int bonus = 0;//奖励乐点
    private static int signInType; //签到类型

    // 根据用户状态（买家或者卖家）更新相应的按钮信息
    private void refreshMenus() {
        // Each id is a MeMenuItem code that the order adapter's switch maps to a counter and a
        // target screen. The second argument reaches setTextSize in sp in the grid adapters, so
        // every grid item here is drawn at 13sp.
        if (collapsedItems == null) {
            collapsedItems = new ArrayList<>();
        }

        if (expandedItems == null) {
            expandedItems = new ArrayList<>();
        }
        collapsedItems.clear();
        expandedItems.clear();

        // Seller lists: the collapsed list has 8 items (1, 4, 5, 11, 103, 104, 102, 105), which
        // fill two rows of the four-column grid. The expanded list has 12 items, with 6, 3, 7 and
        // 8 inserted in the middle, which fill three rows.
        if (ShopApplication.isSeller()) {
            // 卖家
            collapsedItems.add(new MeMenuItem(1, 13, context));
            collapsedItems.add(new MeMenuItem(4, 13, context));
            collapsedItems.add(new MeMenuItem(5, 13, context));
            collapsedItems.add(new MeMenuItem(11, 13, context));
            collapsedItems.add(new MeMenuItem(103, 13, context));
            collapsedItems.add(new MeMenuItem(104, 13, context));
            collapsedItems.add(new MeMenuItem(102, 13, context));
            collapsedItems.add(new MeMenuItem(105, 13, context));

            // The expanded list repeats the collapsed entries as separate objects, so a switch
            // between the states only needs a clear followed by an addAll of the other list.
            expandedItems.add(new MeMenuItem(1, 13, context));
            expandedItems.add(new MeMenuItem(4, 13, context));
            expandedItems.add(new MeMenuItem(5, 13, context));
            expandedItems.add(new MeMenuItem(11, 13, context));
            expandedItems.add(new MeMenuItem(6, 13, context));
            expandedItems.add(new MeMenuItem(3, 13, context));
            expandedItems.add(new MeMenuItem(7, 13, context));
            expandedItems.add(new MeMenuItem(8, 13, context));
            expandedItems.add(new MeMenuItem(103, 13, context));
            expandedItems.add(new MeMenuItem(104, 13, context));
            expandedItems.add(new MeMenuItem(102, 13, context));
            expandedItems.add(new MeMenuItem(105, 13, context));

        } else {
            // 买家
            collapsedItems.add(new MeMenuItem(3, 13, context));//等待付款
            collapsedItems.add(new MeMenuItem(4, 13, context));//等待发货
            collapsedItems.add(new MeMenuItem(5, 13, context));//等待收货
            collapsedItems.add(new MeMenuItem(6, 13, context));//取消中
            collapsedItems.add(new MeMenuItem(100, 13, context));//向往购
            collapsedItems.add(new MeMenuItem(101, 13, context));//购物车
            collapsedItems.add(new MeMenuItem(102, 13, context));//我的提问

            expandedItems.add(new MeMenuItem(3, 13, context));//等待付款
            expandedItems.add(new MeMenuItem(4, 13, context));//等待发货
            expandedItems.add(new MeMenuItem(5, 13, context));//等待收货
            expandedItems.add(new MeMenuItem(6, 13, context));//取消中

            expandedItems.add(new MeMenuItem(1, 13, context));//全部交易
            expandedItems.add(new MeMenuItem(7, 13, context));//退款中
            expandedItems.add(new MeMenuItem(8, 13, context));//已完成
            expandedItems.add(new MeMenuItem(9, 13, context));//已取消
            expandedItems.add(new MeMenuItem(100, 13, context));//向往购
            expandedItems.add(new MeMenuItem(101, 13, context));//购物车
            expandedItems.add(new MeMenuItem(102, 13, context));//我的提问
        }
        // The adapter is cleared before the list chosen by expanded is added, so after a role
        // switch the grid holds only the new role's items.
        orderAdapter.clear();
        if(expanded) {
            //展开状态
            orderAdapter.addAll(expandedItems);
        } else {
            // 收起状态
            orderAdapter.addAll(collapsedItems);
        }

        // Rebinding runs convert again for every cell, which also re-reads userCartInfo and the
        // role flag for the counts.
        orderAdapter.notifyDataSetChanged();

        // 钱包
        if (walletItems == null) {
            walletItems = new ArrayList<>();
        }
        // The wallet always starts with recharge (106), withdraw (107) and bill (108), and then
        // adds at most one item that depends on the currency type.
        walletItems.clear();
        walletItems.add(new MeMenuItem(106, 13, context));//充值
        walletItems.add(new MeMenuItem(107, 13, context));//提现
        walletItems.add(new MeMenuItem(108, 13, context));//账单

        // 根据用户设定的货币类型显示相应的菜单
        int currencyType = ShopApplication.getCurrencyType();
        // Currency type 1 adds 118, types 2 and 4 add 119, and type 3 adds 121. For example, type
        // 4 gives 106, 107, 108 and 119, which is four cells.
        switch (currencyType) {
            case 1:
                walletItems.add(new MeMenuItem(118, 13, context));
                break;

            case 2:
                walletItems.add(new MeMenuItem(119, 13, context));
                break;

            case 3:
                walletItems.add(new MeMenuItem(121, 13, context));
                break;

            case 4:
                walletItems.add(new MeMenuItem(119, 13, context));
                break;

            // An unrecognised currency type adds no extra entry, so the wallet shows only the
            // three common items.
            default:
                break;
        }
        // The adapter is emptied only when it already holds rows. addAll then loads the freshly
        // built list, so repeated refreshes do not stack entries.
        if (walletAdapter.getCount() > 0) {
            walletAdapter.clear();
        }
        walletAdapter.addAll(walletItems);

        // The account list is rebuilt with five fixed entries on every refresh. The appeal adapter
        // does not read the text-size argument of 15, so that value does not change how these rows
        // are drawn.
        if (appealItems == null) {
            appealItems = new ArrayList<>();
        } else {
            appealItems.clear();
        }
        appealItems.add(new MeMenuItem(114, 15, context));// 申诉管理
        appealItems.add(new MeMenuItem(120, 15, context));// 积分明细
        appealItems.add(new MeMenuItem(115, 15, context));// 优惠券
        appealItems.add(new MeMenuItem(116, 15, context));// 我要认证
        appealItems.add(new MeMenuItem(117, 15, context));// 设置
        appealAdapter.clear();
        appealAdapter.addAll(appealItems);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The presenter receives this fragment as its UserCartView. Its results come back through
        // showCartInfo, showSignInResult, showSignInStatus and onApiResult.
        mPresenter = new SignInPresenter(this, context);

        // Every view is looked up inside contentView, so onCreateView must inflate it before
        // calling this method.
        loggedInLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_login_in);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        loggedOutLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_login_out);
        walletIcon = (ImageView) contentView.findViewById(R.id.iv_wallet);
        walletLayout = (LinearLayout) contentView.findViewById(R.id.ll_wallet);
        userIdText = (TextView) contentView.findViewById(R.id.tv_user_id);
        balanceText = (TextView) contentView.findViewById(R.id.tv_balance);
        userTypeText = (TextView) contentView.findViewById(R.id.tv_user_type);

        signLayout = (LinearLayout) contentView.findViewById(R.id.ll_sign);
        signIcon = (ImageView) contentView.findViewById(R.id.iv_sign);
        signText = (TextView) contentView.findViewById(R.id.tv_sign);
        // The sign text stays disabled until showSignInStatus reports that sign-in is possible, for
        // status 0 or 1.
        signText.setEnabled(false);
        customerServiceView = (TextView) contentView.findViewById(R.id.tv_customer_service);

        roleSwitchLayout = (LinearLayout) contentView.findViewById(R.id.ll_role_swicth);
        buyerSwitch = contentView.findViewById(R.id.ll_buyer);
        sellerSwitch = contentView.findViewById(R.id.ll_seller);
        buyerRadio = (RadioButton) contentView.findViewById(R.id.rb_buyer);
        sellerRadio = (RadioButton) contentView.findViewById(R.id.rb_seller);

        expandLayout = (LinearLayout) contentView.findViewById(R.id.ll_expand);
        expandText = (TextView) contentView.findViewById(R.id.tv_expand);
        // The order grid uses a four-column GridLayoutManager, so the number of items in the lists
        // decides how many rows appear.
        orderGrid = (RecyclerView) contentView.findViewById(R.id.rv_order);

        // grid view
        orderGrid.setLayoutManager(new GridLayoutManager(context, 4));

        fundsLayout = (LinearLayout) contentView.findViewById(R.id.ll_funds);
        fundsText = (TextView) contentView.findViewById(R.id.tv_funds);

        walletGrid = (GroupManagerGridView) contentView.findViewById(R.id.gmgv_wallet);

        hiddenLayout = (LinearLayout) contentView.findViewById(R.id.ll_hidden_content);
        // hiddenLayout starts gone, and no method of this class makes it visible.
        hiddenLayout.setVisibility(View.GONE);

        accountLayout = (LinearLayout) contentView.findViewById(R.id.ll_account);
        accountText = (TextView) contentView.findViewById(R.id.tv_account);

        serviceGrid = (GroupManagerGridView) contentView.findViewById(R.id.gmgv_service);

        appealRecycler = (RecyclerView) contentView.findViewById(R.id.rv_appeal);
        // The account list scrolls vertically, one entry per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appealRecycler.setLayoutManager(layoutManager);

        // 初始化身份选择按钮进入时显示
        if (ShopApplication.isSeller()) {
            // The switch mirrors the stored role when the view is built. The checked radio is
            // drawn at 15sp and the other at 13sp, which is the same styling that the ll_buyer and
            // ll_seller clicks apply.
            roleSwitchLayout.setBackgroundResource(R.drawable.bg_btn_user_seller);
            sellerRadio.setChecked(true);
            sellerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            buyerRadio.setChecked(false);
            buyerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            roleSwitchLayout.setBackgroundResource(R.drawable.bg_btn_user_buyer);
            sellerRadio.setChecked(false);
            sellerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            buyerRadio.setChecked(true);
            buyerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        orderGrid.setFocusable(false);
        walletGrid.setFocusable(false);
        serviceGrid.setFocusable(false);
        appealRecycler.setFocusable(false);

        signLayout.setVisibility(View.VISIBLE);

        // The stored user is loaded here only when no user is held yet. updateUserView reloads it
        // every time it runs.
        if (userInfo == null || "".equals(userInfo)) {
            userInfo = ShopApplication.loadUserInfor();
        }

        // setupAdapters creates orderAdapter, walletAdapter and appealAdapter. refreshMenus calls
        // clear and addAll on them, so calling it first would throw a NullPointerException.
        setupAdapters();
        refreshMenus();

        // Every view it wires, including expandLayout, has been looked up above, so this call has
        // to come after the lookups.
        setClickListeners();

        // 更新用户数据
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered only here and unregistered in onDestroy. Because onCreateView
        // returns the cached view on later calls, initViews and this registration run once per
        // fragment instance.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.i7391.i7391App.UserinfoIsOK");    //用户信息更新完毕
        userInfoReceiver = new UserInfoReceiver();
        broadcastManager.registerReceiver(userInfoReceiver,receiverFilter);
    }

    /**
     * Resets the header to its signed-out state: it empties the account list, hides the sign text,
     * clears the user number, shows a balance of "0" and shows the default type label. The order
     * and wallet grids keep their items.
     */
    private void showLoggedOut() {
        loggedInLayout.setVisibility(View.GONE);
        loggedOutLayout.setVisibility(View.VISIBLE);
        if(null != appealItems) {
            appealItems.clear();
        }
        appealAdapter.clear();
        appealAdapter.notifyDataSetChanged();
        signText.setVisibility(View.GONE);

        userIdText.setText("");
        balanceText.setText("0");
        userTypeText.setText(getResources().getString(R.string.user_type_default));
    }

    /**
     * Creates the three adapters used by refreshMenus and attaches them to their views. Each
     * convert method reads fragment fields such as userCartInfo and userInfo at bind time, so a
     * notifyDataSetChanged is enough to show fresh counts.
     */
    private void setupAdapters() {
        orderAdapter = new RecyclerAdapter<MeMenuItem>(context, R.layout.item_user_menu) {
            @Override
            protected void convert(final RecyclerViewHolder holder, final MeMenuItem item) {
                final TextView textView = (TextView) holder.getView(R.id.tv_menu_name);

                // setCompoundDrawables draws a drawable using its bounds exactly as they are, so
                // the bounds are set to the intrinsic minimum size first. Without them the icon
                // would have zero size. The drawable goes in the top slot, above the text.
                Drawable leftDrawable = ContextCompat.getDrawable(context, item.getImageRes());
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, leftDrawable, null, null);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());

                // Ids 1 and 3 to 9 take the seller or the buyer counter from userCartInfo,
                // depending on the current role. Id 11 shows a count only for sellers. For
                // example, a seller paying count of 120 is shown as "name(99+)", and a null
                // userCartInfo gives the plain name.
                switch (item.getId()) {
                    case 1:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellertradeNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getTradeNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 3:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellerPayingNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getPayingNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 4:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellerDeliveringNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getDeliveringNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 5:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellerDeliveredNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getDeliveredNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 6:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellercancelingNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getCancelingNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 7:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellerFrozeningNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getFrozeningNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 8:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellerfinishNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getFinishNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 9:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellercancelNum());
                            } else {
                                setCountText(textView, item.getNameStr(), userCartInfo.getCancelNum());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 11:
                        if(null != userCartInfo) {
                            if(ShopApplication.isSeller()) {
                                setCountText(textView, item.getNameStr(), userCartInfo.getSellerEvaluation());
                            } else {
                                textView.setText(item.getNameStr());
                            }
                        } else {
                            textView.setText(item.getNameStr());
                        }
                        break;
                    case 100:
                        textView.setText(item.getNameStr());
                        break;
                    case 101:
                        textView.setText(item.getNameStr());
                        break;
                    // For sellers, id 102 shows the buyers' question count, and for buyers it
                    // shows the sellers' answer count. A null userInfo or a count of 0 gives the
                    // plain name.
                    case 102:
                        if (ShopApplication.isSeller()) {
                            if(null == userInfo) {
                                textView.setText(item.getNameStr());
                            } else if(userInfo.getBuyerQuestionCount() != 0) {
                                setCountText(textView, item.getNameStr(), userInfo.getBuyerQuestionCount());
                            } else {
                                textView.setText(item.getNameStr());
                            }
                        } else {
                            if(null == userInfo) {
                                textView.setText(item.getNameStr());
                            } else if(userInfo.getSellerAnswerCount() != 0) {
                                setCountText(textView, item.getNameStr(), userInfo.getSellerAnswerCount());
                            } else {
                                textView.setText(item.getNameStr());
                            }
                        }
                        break;

                    case 103:
                        textView.setText(item.getNameStr());
                        break;
                    case 104:
                        textView.setText(item.getNameStr());
                        break;
                    case 105:
                        textView.setText(item.getNameStr());
                        break;
                }

                // Taps are checked in order: the fast-click guard, then login, then network, then
                // isAdded. A signed-out user is sent to goToLogin(true) and never reaches the
                // switch.
                holder.setOnClickListener(R.id.ll_menu_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // 检查是否登录
                        if(isLoggedIn()) {
                            if (!checkNetwork()) {
                                return;
                            }

                            if(!isAdded()) {
                                return;
                            }
                            switch (item.getId()) {
                                // Item ids 1 through 11 share one order-list screen. KEY_ORDER_CUSTOMTYPE
                                // picks the list's tab that holds the item's orders.
                                case 1:
                                case 3: // 等待付款
                                case 4: // 待发货
                                case 5: // 待收货
                                case 6: // 取消中
                                case 7: // 售后
                                case 8: // 已完成
                                case 9: // 已取消
                                case 11:// 待评价
                                    Intent intent = new Intent(context, OrderListActivity.class); //商品订单列表
                                    // the list holds 取消中 / 退款中 orders in its 客服協助 tab (9), 已完成 / 已取消 ones in 全部 (1)
                                    intent.putExtra("KEY_ORDER_CUSTOMTYPE", item.getId() == 6 || item.getId() == 7 ? 9 : item.getId() == 8 || item.getId() == 9 ? 1 : item.getId());
                                    AppLog.logDebug("item.getiID() = " + item.getId());
                                    startActivity(intent);
                                    break;
                                // Ids 100 and 101 open their screens without extras. Of the
                                // shortcuts below, only 101, the seller branch of 102, 103, 104
                                // and 105 log an analytics event.
                                case 100: // 向往购
                                    Intent pleasureIntent = new Intent(context, MyPleasureActivity.class);
                                    startActivity(pleasureIntent);
                                    break;
                                case 101: // 购物车
                                    trackEvent("member center", "shopping", "");
                                    Intent shoppingcartIntent = new Intent(context, ShoppingCartListActivity.class);
                                    startActivity(shoppingcartIntent);
                                    break;
                                case 102: // 我的提问
                                    // 卖家 卖家提问是指需要用户回答的问题
                                    if (ShopApplication.isSeller()) {
                                        trackEvent("member center", "question", "");
                                        Intent askIntent = new Intent(context, MyGoodsLeaveMessageListSellerActivity.class);
                                        startActivity(askIntent);

                                    } else {
                                        // 买家 买家提问是指需要用户提问的问题，一般是需要卖家回答
                                        Intent askIntent = new Intent(context, MyGoodsLeaveMessageListActivity.class);
                                        startActivity(askIntent);
                                    }
                                    break;
                                case 103: // 出售
                                    trackEvent("member center", "sale", "");
                                    final Intent sellIntent = new Intent(context, ReleaseSellActivity_Type.class);
                                    startActivity(sellIntent);
                                    break;
                                case 104: // 管理
                                    trackEvent("member center", "management", "");
                                    Intent managerIntent = new Intent(context, GoodsManagerActivity_Type.class);
                                    startActivity(managerIntent);
                                    break;
                                case 105: // 黑名单
                                    trackEvent("member center", "blacklist", "");
                                    Intent blackListIntent = new Intent(context, BlacklistActivity.class);
                                    startActivity(blackListIntent);
                                    break;
                            }
                        } else {
                            // 跳转到登录界面
                            goToLogin(true);
                        }
                    }
                });
            }
        };
        orderGrid.setAdapter(orderAdapter);

        // Wallet cells show only icon and name, never a count, because their convert method sets
        // the text directly from the item.
        walletAdapter = new BaseListAdapter<MeMenuItem>(context, R.layout.item_user_menu) {
            @Override
            protected void convert(final ViewHolder holder, final MeMenuItem item) {
                final TextView textView = (TextView) holder.getView(R.id.tv_menu_name);
                Drawable leftDrawable = ContextCompat.getDrawable(context, item.getImageRes());
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, leftDrawable, null, null);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
                textView.setText(item.getNameStr());

                holder.setOnClickListener(R.id.ll_menu_item, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // 检查是否登录
                        if (isLoggedIn()) {
                            if (!checkNetwork()) {
                                return;
                            }

                            if (!isAdded()) {
                                return;
                            }

                            // Taps are ignored without any message while no user is loaded, even
                            // after the login and network checks have passed.
                            if(null == userInfo) {
                                return;
                            }

                            switch (item.getId()) {
                                // Recharge opens a screen chosen by user type: 1 or 3 opens the
                                // mainland/TW list, 2 opens HKD and 4 opens Malaysia. Any other
                                // type opens nothing.
                                case 106: // 充值
                                    if (userInfo != null) {
                                        switch (userInfo.getTiUserType()) {
                                            case 1:
                                            case 3:
                                                Intent recharge = new Intent(context, MainlandAndTWRechargeTypeListActivity.class);
                                                startActivity(recharge);
                                                break;

                                            case 2:
                                                Intent rechargeHKD = new Intent(context, HKDRechargeTypeActivity.class);
                                                startActivity(rechargeHKD);
                                                break;

                                            case 4:
                                                Intent rechargeMalaysia = new Intent(context, MalaysiaRechargeTypeActivity.class);
                                                startActivity(rechargeMalaysia);
                                                break;
                                        }
                                    } else {
                                        goToLogin(false);
                                    }
                                    break;

                                // Withdrawal maps each user type to its own screen: 1 to TW, 2 to
                                // HKD, 3 to China and 4 to Malaysia. The analytics event is logged
                                // before the switch, so it is logged even when no screen opens.
                                case 107: // 提现
                                    if (userInfo != null) {
                                        trackEvent("member center", "withdrawal", "");
                                        switch (userInfo.getTiUserType()) {
                                            case 1:
                                                Intent cash = new Intent(context, CashActivity_TW.class);
                                                startActivity(cash);
                                                break;

                                            case 2:
                                                Intent cashHKD = new Intent(context, CashActivity_HKD.class);
                                                startActivity(cashHKD);
                                                break;

                                            case 3:
                                                Intent cashChina = new Intent(context, CashActivity_China.class);
                                                startActivity(cashChina);
                                                break;

                                            case 4:
                                                Intent cashMalaysia = new Intent(context, CashActivity_Malaysia.class);
                                                startActivity(cashMalaysia);
                                                break;
                                        }
                                    }
                                    break;

                                case 108: // 账单
                                    Intent bill = new Intent(context, BillDetailActivity.class);
                                    startActivity(bill);
                                    break;

                                case 109: // 交易
                                    showMessageDialog(getResources().getString(R.string.fragment_me_transaction));
                                    break;
                                case 118://充值
                                    Intent recharge = new Intent(context, RechargeActivity.class);
                                    startActivity(recharge);
                                    break;
                                // refreshMenus adds 119 for currency types 2 and 4, but the
                                // history screen opened here depends on the user type instead.
                                // Type 4 opens the Malaysia history, and every other type opens
                                // the HKD history.
                                case 119://充值记录
                                    if (userInfo.getTiUserType() == 4) {
                                        Intent rechargeMalaysia = new Intent(context, MalaysiaHistoryRechargeActivity.class);
                                        startActivity(rechargeMalaysia);
                                    } else {
                                        Intent historyRecharge = new Intent(context, HKDHistoryRechargeActivity.class);
                                        startActivity(historyRecharge);
                                    }
                                    break;

                                // The deposit state is read from a fresh load of the stored user
                                // rather than from userInfo. A value of 0 opens the apply screen,
                                // 1 or 2 opens the temporary screen, and any other value opens
                                // nothing.
                                case 121://保证金
                                    trackEvent("member center", "merchant", "");
                                    int isValide = ShopApplication.loadUserInfor().getbIsBailValid();
                                    switch (isValide){
                                        case 0://出售条款
                                            Intent deposit = new Intent(context, DepositActivity_Apply.class);
                                            startActivity(deposit);
                                            break;
                                        case 1://保证金待定
                                        case 2://已退还待定
                                            Intent deposit2 = new Intent(context, DepositActivity_Temporary.class);
                                            startActivity(deposit2);
                                            break;
                                    }
                                    break;
                            }// end LayoutClick Control
                        } else {
                            // 跳转到登录界面
                            goToLogin(true);
                        }
                    }
                });// end layout click
            }
        };
        walletGrid.setAdapter(walletAdapter);

        serviceGrid.setAdapter(serviceAdapter);

        // Rows use a layout with an icon, a name and a number slot. The number slot is hidden for
        // every entry except ID verification (116).
        appealAdapter = new RecyclerAdapter<MeMenuItem>(context, R.layout.item_with_icon_num) {
            @Override
            protected void convert(RecyclerViewHolder holder, final MeMenuItem item) {
                holder.setImageResource(R.id.iv_icon, item.getImageRes());
                holder.setVisible(R.id.iv_wrong, true);
                holder.setVisible(R.id.tv_num,false);

                // The view_item view is hidden on the first row and shown on every row after it.
                holder.setVisible(R.id.view_item, holder.getPosition() != 0);

                holder.setText(R.id.tv_name, item.getNameStr());

                // The verification status is shown as text. iv_wrong stays visible only for 0 (not
                // verified) and 2 (failed), which are the two states in which a tap on this row
                // opens the verification flow.
                if(item.getId() == 116 && null != userInfo) {
                    // 设置validate IDCard的状态
                    holder.setVisible(R.id.tv_num,true);
                    int validateIDCard = userInfo.getbIsValidateIDCard();
                    switch (validateIDCard) {
                        case 0:
                            holder.setText(R.id.tv_num, "未驗證");
                            break;
                        case 1:
                            holder.setText(R.id.tv_num, "驗證成功");
                            holder.setVisible(R.id.iv_wrong, false);
                            break;
                        case 2:
                            holder.setText(R.id.tv_num, "驗證失敗");
                            break;
                        case 3:
                            holder.setText(R.id.tv_num, "驗證中");
                            holder.setVisible(R.id.iv_wrong, false);

                            break;
                    }
                }

                holder.setOnClickListener(R.id.ll_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Settings (117) opens without a login or network check. Coupons (115)
                        // sends signed-out users to goToLogin(true), while appeals, points and
                        // verification pass false. Every signed-in path also stops when the
                        // hosting Activity is finishing.
                        switch (item.getId()) {
                            // 设置
                            case 117:
                                Intent setting = new Intent(context, SettingActivity.class);
                                startActivity(setting);
                                break;

                            // 优惠卷管理
                            case 115:
                                // 检查是否登录
                                if(isLoggedIn()) {
                                    if (!checkNetwork() || ((Activity) context).isFinishing()) {
                                        return;
                                    }

                                    Intent couponIntent = new Intent(context, PromotionMineActivity.class);
                                    couponIntent.putExtra("Key_Receive_promotion", 1);
                                    startActivity(couponIntent);
                                } else {
                                    // 跳转到登录界面
                                    goToLogin(true);
                                }
                                break;

                            // 申诉中心
                            case 114:
                                AppLog.logDebug("申訴中心");
                                // 检查是否登录
                                if (isLoggedIn()) {
                                    if (!checkNetwork() || ((Activity) context).isFinishing()) {
                                        return;
                                    }

                                    Intent appeal = new Intent(context, AppealManagerActivity.class);
                                    startActivity(appeal);

                                }else {
                                    // 跳转到登录界面
                                    goToLogin(false);
                                }
                                break;

                            //积分
                            case 120:
                                // 检查是否登录
                                if(isLoggedIn()) {
                                    if (!checkNetwork() || ((Activity) context).isFinishing()) {
                                        return;
                                    }
                                    trackEvent("member center", "integral", "");
                                    Intent bonus = new Intent(context, BonusDetailActivity.class);
                                    startActivity(bonus);
                                } else {
                                    goToLogin(false);
                                }
                                break;

                            // 我要认证按钮 验证IDCard
                            case 116:
                                if(isLoggedIn()) {
                                    if (!checkNetwork() || ((Activity) context).isFinishing()) {
                                        return;
                                    }
                                    if(null == userInfo) {
                                        return;
                                    }
                                    // 当用户未验证或验证失败，跳转到相应的界面
                                    if(userInfo.getbIsValidateIDCard() == 0
                                            || userInfo.getbIsValidateIDCard() == 2) {
                                        // Only states 0 and 2 navigate. A tap while verified (1)
                                        // or under review (3) does nothing.
                                        VerificationNavigator.navigateToVerification(context, userInfo.getTiUserType(),
                                                userInfo.getbIsValidateIDCard());
                                    }
                                }else {
                                    // 跳转到登录界面
                                    goToLogin(false);
                                }
                                break;
                        }
                    }
                });
            }
        };
        appealRecycler.setAdapter(appealAdapter);
    }

    /**
     * Every header view shares onClick(View), which tells the taps apart by view id.
     */
    private void setClickListeners() {
        expandLayout.setOnClickListener(this);
        fundsLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
        signIcon.setOnClickListener(this);
        signText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        buyerSwitch.setOnClickListener(this);
        sellerSwitch.setOnClickListener(this);
        walletIcon.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
    }

    /**
     * @param view       id为TextView的组件
     * @param origin     TextView中的文本（首次设置）
     * @param count      要添加的整型参数(如果<99显示,>99 显示 99+)
     */
    private void setCountText(TextView view, String origin, int count) {
        if (view == null) {
            return;
        }
        // For example, a count of 0 gives "name", 5 gives "name(5)" and 150 gives "name(99+)".
        // Negative counts also show the plain name.
        if (count <= 0) {
            view.setText(origin);
        } else {
            if (count <= 99) {
                view.setText(origin + "(" + count + ")");
            } else if (count > 99) {
                view.setText(origin + "(" + "99+" + ")");
            }
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserView() {
        // The early return matters because getResources() on a fragment that is not attached
        // throws IllegalStateException, and the label switch below calls it.
        if(!isAdded()) {
            return;
        }

        // 获取本地的用户信息
        userInfo = ShopApplication.loadUserInfor();

        if (userInfo != null && !"".equals(userInfo)) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
            // 更新菜单
            refreshMenus();

            signText.setVisibility(View.VISIBLE);
            userIdText.setText("NO." + userInfo.getiUserID());
            balanceText.setText(userInfo.getUserBalance());

            // Type 1 and any unrecognised type show the default label. Types 2, 3 and 4 each have
            // their own premium label.
            switch (userInfo.getTiUserType()) {
                case 1:
                    userTypeText.setText(getResources().getString(R.string.user_type_default));
                    break;
                case 2:
                    userTypeText.setText(getResources().getString(R.string.user_type_premium_hkg));
                    break;
                case 3:
                    userTypeText.setText(getResources().getString(R.string.user_type_premium));
                    break;
                case 4:
                    userTypeText.setText(getResources().getString(R.string.user_type_premium_mas));
                    break;
                default:
                    userTypeText.setText(getResources().getString(R.string.user_type_default));
                    break;
            }
        } else {
            showLoggedOut();
        }
    }

    /**
     * Set in initViews and given its listener in setClickListeners. Its taps toggle the expanded
     * state in onClick.
     */
    private LinearLayout expandLayout;
    /**
     * Posts the RefreshUserinfo local broadcast from a new background thread, and any exception is
     * only printed. The fragment itself listens only for UserinfoIsOK, not for the action it
     * sends.
     */
    private void sendRefreshBroadcast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent("com.i7391.i7391App.RefreshUserinfo");
                    broadcastManager.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    //获得是否能签到:  0-1表明能签到  2 表示不能签到
    @Override
    public void showSignInStatus(String result, boolean isSuccess) {
        // The reply is parsed in two steps: an outer object with a boolean "status", and a "data"
        // field read as a string and parsed again. Because CanSignIn is read with optInt, a
        // missing key gives 0, which enables signing. Values other than 0, 1 and 2 leave the
        // button unchanged.
        if (isSuccess) {
            try {
                JSONObject response = new JSONObject(result);

                if (response.getBoolean("status")) {
                    String dataJSON = response.getString("data");
                    JSONObject data = new JSONObject(dataJSON);

                    canSignIn = data.optInt("CanSignIn");
                    switch (canSignIn) {
                        case 0:
                            signText.setText(context.getResources().getString(R.string.text_fragment_me_signin_no));
                            signIcon.setImageResource(R.mipmap.icon_user_signin);
                            signText.setBackgroundResource(R.drawable.btn_bg_signin_yes);
                            signText.setEnabled(true);
                            signText.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            signText.setText(context.getResources().getString(R.string.text_fragment_me_signin_no));
                            signText.setBackgroundResource(R.drawable.btn_bg_signin_yes);
                            signIcon.setImageResource(R.mipmap.icon_user_signin);
                            signText.setEnabled(true);
                            signText.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            signText.setText(context.getResources().getString(R.string.text_fragment_me_signin_yes));
                            signText.setBackgroundResource(R.drawable.btn_bg_signin_no);
                            signIcon.setImageResource(R.mipmap.icon_user_signed);
                            signText.setEnabled(false);
                            signText.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showSignInResult(String result, boolean isSuccess) {
        // A transport failure (isSuccess false) shows result for 3000 ms. A parse error shows a
        // fixed failure message. Either way the refresh step at the end still runs.
        if (isSuccess) {
            try {
                JSONObject response = new JSONObject(result);
                // The ID-verification flag is read from the stored user before the reply is
                // parsed, so loadUserInfor must return a user here.
                int isVadilate = ShopApplication.loadUserInfor().getbIsValidateIDCard();

                if (response.getBoolean("status")) {
                    trackEvent("member center", "sign success", "");
                    String dataJSON = response.getString("data");
                    JSONObject data = new JSONObject(dataJSON);
                    signInTimes = data.optInt("SignInTimes");
                    bonus = data.optInt("iBonus");
                    signInType = data.optInt("SignInType");
                    // Every branch below ends in showBonusDialog(bonus), so the days count, the
                    // verification flag and signInType do not change what is shown.
                    // showBonusDialog skips any bonus of 0 or less.
                    if (signInTimes > 1) {
                        if (isVadilate != 1) {
                            showBonusDialog(bonus);
                        } else{
                            if (signInType == 1) {
                                showBonusDialog(bonus);
                            } else {
                                showBonusDialog(bonus);
                            }
                        }

                    } else {
                        //可能是新用户，也可能是用户中断签到而重新开始的
                        if (isVadilate != 1) {
                            showBonusDialog(bonus);
                        } else{
                            if (signInType == 1) {
                                showBonusDialog(bonus);
                            } else {
                                showBonusDialog(bonus);
                            }
                        }
                    }
                    // The button switches to the signed look straight away, matching case 2 of
                    // showSignInStatus. The later loadSignInStatus call then confirms the state
                    // from the server.
                    signText.setText(context.getResources().getString(R.string.text_fragment_me_signin_yes));
                    signText.setBackgroundResource(R.drawable.btn_bg_signin_no);
                    signIcon.setImageResource(R.mipmap.icon_user_signed);
                    signText.setEnabled(false);
                    signText.setVisibility(View.VISIBLE);
                } else {
                    trackEvent("member center", "sign fail", "");
                    int errCode = response.optInt("errCode");
                    String info = response.getString("info");
                    //判断是否签过到
                    AppLog.logDebug(response.getString("info"));
                    // An errCode of -1 shows the server's info text. A token error, or failing
                    // that a session error, sends the user to login and returns before the refresh
                    // below. Any other code shows nothing.
                    if (errCode == -1) {
                        showTimedMessage(info, 3000, true);
                    } else if(handleTokenError(errCode) || handleSessionExpired(info)) {
                        goToLogin(false);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showTimedMessage("簽到失敗", 3000, true);
            }
        } else {
            showTimedMessage(result, 3000, true);
        }

        // Runs after every outcome except the login return. It asks for new user data by broadcast
        // and reloads order counts and sign-in status through the presenter.
        if (checkNetwork()) {
            if(!isAdded()) {
                return;
            }
            sendRefreshBroadcast();
            // 更新用户信息
            mPresenter.loadOrderCount();
            mPresenter.loadSignInStatus();
        }
    }

    /**
     * Generic error callback from the presenter. It does nothing while the Activity is finishing,
     * refreshes the header on session or token errors, and drops every other error without a
     * message.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        if(((Activity)context).isFinishing()) {
            return;
        }
        // 处理session过期excpetion, 重新登录
        if(handleSessionExpired(message) || handleTokenError(errCode)) {
            // updateUserView reloads the stored user, so the header falls back to the signed-out
            // layout if no user remains stored.
            updateUserView();
            return;
        }

        if("獲取用戶各類訂單數量失敗".equals(requestTag)) {
            return;
        } else {
            return;
        }

    }

    @Override
    public void showCartInfo(UserCartInfoModel cartInfo) {
        // The adapters read userCartInfo when they bind, so notifying them is what makes the new
        // counts appear. cartInfo itself must not be null.
        userCartInfo = cartInfo.getData();
        orderAdapter.notifyDataSetChanged();
        appealAdapter.notifyDataSetChanged();
    }

    /**
     * Shows nothing when the Activity is finishing, the fragment is detached, or bonusNum is 0 or
     * less. For example, a successful sign-in that awards 0 points marks the button as signed but
     * shows no dialog.
     */
    protected void showBonusDialog(int bonusNum) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        if(!isAdded()) {
            return;
        }
        if (bonusNum <= 0) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bonus, null);
        final Dialog signInDialog = new Dialog(context);
        signInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signInDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        signInDialog.setContentView(view);
        signInDialog.setCanceledOnTouchOutside(false);


        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog window is made full width, as tall as its content and centred. The attributes
        // are applied after setContentView and before show.
        WindowManager.LayoutParams lp = signInDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        signInDialog.getWindow().setAttributes(lp);
        signInDialog.show();

        Bitmap resource = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_user_signed_2);

        TextView exp = (TextView) view.findViewById(R.id.btn_attendance_exp_dialog_num);
        // The number is concatenated into a string because TextView.setText(int) would treat a
        // bare int as a string resource id.
        exp.setText("" + bonusNum);

        TextView signInDay = (TextView) view.findViewById(R.id.text2);
        // The line is built as prefix + consecutive sign-in days + suffix.
        signInDay.setText(getResources().getString(R.string.text_fragment_me_signin_day) + signInTimes + getResources().getString(R.string.text_fragment_me_signin_continuetime));

        ImageView signMan = (ImageView) view.findViewById(R.id.iv_signman);
        signMan.setImageBitmap(BitmapUtils.roundCorners(resource, 50, 12));

        ImageView close = (ImageView) view.findViewById(R.id.icon_close);
        // Touching outside does not close the dialog, so this icon is the on-screen way to dismiss
        // it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (signInDialog != null) {
                    signInDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity. Attaching to any other activity throws
        // ClassCastException.
        mActivity = (MainActivity)context;
    }

    @Override
    public void onClick(View v) {
        // Every case starts with the fast-click guard, so a second tap in quick succession is
        // dropped before any navigation or state change.
        switch (v.getId()) {
            // 点击登录按钮登录
            case R.id.btn_login:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "member center_not login button", "");
                goToLogin(false);
                break;
            case R.id.ll_expand:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // 设置展开活收起的drawable
                if(!expanded) {
                    // 收起状态
                    trackEvent("member center", "collapse", "");
                    Drawable dowDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_down);
                    dowDrawable.setBounds(0, 0, dowDrawable.getMinimumWidth(), dowDrawable.getMinimumHeight());
                    expandText.setCompoundDrawables(null, null, dowDrawable, null);
                    expandText.setText(context.getResources().getString(R.string.text_fragment_me_expand));
                    expanded = true;
                    if(isLoggedIn()) {
                        orderAdapter.clear();
                        orderAdapter.addAll(expandedItems);


                    }else {
                        goToLogin(false);
                    }
                } else {
                    // 展开状态
                    trackEvent("member center", "expansion", "");
                    Drawable upDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_up);
                    upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                    expandText.setCompoundDrawables(null, null, upDrawable, null);
                    expandText.setText(context.getResources().getString(R.string.text_fragment_me_unexpand));
                    expanded = false;
                    if(isLoggedIn()) {
                        orderAdapter.clear();
                        //收起状态
                        orderAdapter.addAll(collapsedItems);

                    }else {
                        goToLogin(false);
                    }
                }
                break;

            case R.id.ll_funds:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    trackEvent("member center", "funds", "");
                    Intent funds = new Intent(context, FundManagementActivity.class);
                    startActivity(funds);
                }
                break;

            case R.id.ll_account:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    Intent account = new Intent(context, AccountSaveActivity.class);
                    startActivity(account);
                }
                break;

            case R.id.tv_customer_service:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "customer service", "");
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    Intent webIntent = new Intent(context, CustomerServiceActivity.class);
                    webIntent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_CID&arg=YOUR_ARG&u_cust_id=11111&u_cust_name=11111");
                    startActivity(webIntent);
                }
                break;

            case R.id.iv_sign:
            case R.id.tv_sign:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "sign", "");
                // Signing needs a signed-in user whose stored ID-verification flag is 1. Otherwise
                // a 3000 ms message is shown. The server reply comes back through
                // showSignInResult.
                if(isLoggedIn()) {
                    if(null == userInfo) {
                        return;
                    }
                    if(userInfo.getbIsValidateIDCard() != 1) {
                        showTimedMessage(getResources().getString(R.string.message_not_verified_and_sign_in), 3000, false);
                    } else {
                        if (checkNetwork() && isAdded()) {
                            mPresenter.signIn();
                        }
                    }
                } else {
                    goToLogin(false);
                }
                break;

            case R.id.ll_buyer:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "buyer", "");
                // Acts only when the role actually changes. The flag must be written to
                // ShopApplication before refreshMenus, because refreshMenus and the adapters read
                // the role from there.
                if (!buyerRadio.isChecked()) {
                    roleSwitchLayout.setBackgroundResource(R.drawable.bg_btn_user_buyer);

                    sellerRadio.setChecked(false);
                    sellerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    buyerRadio.setChecked(true);
                    buyerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    ShopApplication.setSeller(false);
                    // 更新菜单
                    refreshMenus();
                }
                break;

            case R.id.ll_seller:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "seller", "");
                if (!sellerRadio.isChecked()) {
                    roleSwitchLayout.setBackgroundResource(R.drawable.bg_btn_user_seller);
                    sellerRadio.setChecked(true);
                    sellerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    buyerRadio.setChecked(false);
                    buyerRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    ShopApplication.setSeller(true);
                    // 更新菜单
                    refreshMenus();
                }
                break;

            case R.id.tv_setting:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "setting", "");
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    Intent setting = new Intent(context, SettingActivity.class);
                    startActivity(setting);
                }
                break;

           // The wallet row and the wallet icon both open WalletActivity, each after a network
           // check and an isAdded check.
           case R.id.ll_wallet:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "wallet", "");
                if (checkNetwork() && isAdded()) {
                    Intent intent = new Intent(context, WalletActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.iv_wallet:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("member center", "wallet", "");
                if (checkNetwork() && isAdded()) {
                    Intent walletIntent = new Intent(context, WalletActivity.class);
                    startActivity(walletIntent);
                }
                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls so the fragment does not inflate and
        // initialise again. A cached view may still be attached to its old parent, so it must be
        // detached before it is returned, or adding it to the new container would fail.
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }

        // The view is inflated without a parent, and context is taken from the activity here.
        // initViews and every adapter rely on context, so it is null until the first onCreateView.
        contentView = inflater.inflate(R.layout.activity_main_fragment_me, null);
        context = getActivity();

        initViews();
        return this.contentView;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only in initViews, so the null check covers a fragment
        // destroyed before its view was ever created.
        if(broadcastManager != null) {
            broadcastManager.unregisterReceiver(userInfoReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when a hide or show transaction reveals the fragment. It reloads or clears the
        // user, asks for counts and sign-in status when online and signed in, and then redraws the
        // header. The detached early return skips updateUserView.
        if (!hidden) {
            trackScreen("member center", "", "");
            // 获取本地的用户信息
            if(isLoggedIn()) {
                userInfo = ShopApplication.loadUserInfor();
            } else {
                userInfo = null;
            }

            if (checkNetwork() && isLoggedIn()) {
                if(!isAdded()) {
                    return;
                }
                mPresenter.loadOrderCount();
                mPresenter.loadSignInStatus();
            }
            updateUserView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An inner class so that onReceive can call updateUserView on the owning fragment. The action
     * check repeats the single action in receiverFilter.
     */
    class UserInfoReceiver extends BroadcastReceiver  {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到用户信息后进行UI更新
            if(intent.getAction().equals("com.i7391.i7391App.UserinfoIsOK")) {
                updateUserView();
            }
        }
    }
}
