/*
 * Builds the member-center "Me" page: it shows the user held by ShopApplication in the header,
 * balance, currency and ID-card rows, and routes taps to other screens, sending users without an
 * access token to login. An order grid switches between four and eight OrderTypeItem cells. Before
 * counts arrive, and for logged-out users, it shows count-less lists; once
 * signInPresenter.loadUserCartInfo answers through onUserCartInfoLoaded, it shows lists with
 * counts. Sign-in runs from onClick to signInPresenter.signIn to onSignInResult, which shows a
 * toast and updates the button, then asks MainActivity to refresh through its handler and reloads
 * the counts. The view tree is inflated once per instance and reused afterwards, and onAttach must
 * run before postRefreshMessage can reach MainActivity.
 */
package com.i7391.i7391App.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.appeal.AppealManagerActivity;
import com.i7391.i7391App.activity.me.BillDetailActivity;
import com.i7391.i7391App.activity.me.BillManagerActivity;
import com.i7391.i7391App.activity.me.MyPleasureActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListActivity;
import com.i7391.i7391App.activity.orderhandle.MyOrderListActivity;
import com.i7391.i7391App.activity.orderhandle.MyOrderListMoreActivity;
import com.i7391.i7391App.activity.promotion.PromotionMineActivity;
import com.i7391.i7391App.activity.rechargeorpay.HKDHistoryRechargeActivity;
import com.i7391.i7391App.activity.rechargeorpay.HKDRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.MainlandAndTWRechargeTypeListActivity;
import com.i7391.i7391App.activity.rechargeorpay.RechargeActivity;
import com.i7391.i7391App.activity.setting.SettingActivity;
import com.i7391.i7391App.activity.setting.VerificationHKDActivity;
import com.i7391.i7391App.activity.setting.VerificationRMBActivity;
import com.i7391.i7391App.activity.setting.VerificationTWActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.presenter.SignInPresenter;
import com.i7391.i7391App.view.RequestCallback;
import com.i7391.i7391App.model.UserCartInfo;
import com.i7391.i7391App.model.UserCartInfoModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.adapter.base.CommonAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.views.GroupManagerGridView;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页--“我”界面
 */
@SuppressLint("ValidFragment")
public class MainFragment_Me extends BaseFragment implements View.OnClickListener, RequestCallback {

    /**
     * Built once in onCreateView and kept for the fragment's life, so coming back to this page
     * reattaches the same view tree instead of inflating it again; every view field below is
     * looked up from it in initViews.
     */
    private View rootView;

    /**
     * Created in initViews with this fragment as its callback; its signIn and loadUserCartInfo
     * requests report back through onSignInResult, onUserCartInfoLoaded and onRequestFailed.
     */
    private SignInPresenter signInPresenter;
    /**
     * These four fields are static, so every instance of this fragment shares them and they
     * outlive any single instance; onClick reads signInStatus, and a value of 0 shows the
     * cannot-sign-in dialog instead of sending a request.
     */
    private static int signInStatus;//用户签到状态
    /**
     * This and the next two are written from the sign-in response's data object in onSignInResult
     * and are used only to build the success toast.
     */
    private static int consecutiveSignInDays;//连续签到天数
    private static int bonusPoints;//获得的红利点
    private static int signInType;//用户签到状态类型（0=>普通，1=>提示完成交易订单）

    private ImageView avatarImage;//用户头像
    private LinearLayout billManagerLayout;//账单
    private TextView userIdText;//用户ID
    private TextView signInText;//签到
    private TextView balanceText;//账户余额
    private TextView userTypeText;//用户币种类型
    private TextView bonusText;//红利点数
    private View bonusView;//红利点
    private GroupManagerGridView orderTypeGrid;//订单类型
    private CommonAdapter<OrderTypeItem> orderTypeAdapter;
    /**
     * Count-less cells shown to users without an access token: four for the collapsed grid and
     * eight for the expanded one, filled once in initOrderTypes.
     */
    private List<OrderTypeItem> collapsedOrderTypes;
    private List<OrderTypeItem> expandedOrderTypes;

    /**
     * The same four and eight order types, but carrying counts; they are rebuilt on every
     * updateOrderCounts call and stay null until the first count response or count failure
     * arrives.
     */
    private List<OrderTypeItem> collapsedOrderCounts;
    private List<OrderTypeItem> expandedOrderCounts;
    private TextView moreChoicesText;//更多选择
    /**
     * Chooses which list of a pair the grid shows; the more-choices tap flips it, and
     * updateOrderCounts reads it so a count refresh keeps the current layout.
     */
    private boolean isExpanded;//是否处于展开状态
    private LinearLayout loginLayout;//登陆可用的布局
    private TextView sellerAnswerCountText;//留言消息数目、商家应答消息数目
    private TextView sellerAnswerText;//商家应答
    private TextView rechargeManagerText;//充值管理
    private TextView rechargeHistoryTwText;//充值历史
    private TextView rechargeHistoryHkdText;//充值历史
    private TextView billManagerText;//资金管理
    private TextView myPleasureText;//我的欢喜
    private TextView appealText;//申诉中心
    private TextView promotionText;//推广中心
    private TextView idCardStatusText;//身份证
    private ImageView idCardStatusIcon;//身份证按钮
    private LinearLayout idCardLayout;//身份证或港澳往来通行证验证
    private TextView settingText;//设置

    /**
     * Set in onAttach; postRefreshMessage reaches MainActivity's handler through this reference.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已创建过的视图直接复用
        if (rootView != null) {
            // A view can have only one parent, and the framework throws IllegalStateException when
            // a view that is still attached is added again, so the kept rootView is detached from
            // its old container before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_me_new, inflateRoot);
            // Set before initViews because the adapter, the OrderTypeItem constructors and every
            // click handler read context.
            context = getActivity();
            initViews();
        }
        return rootView;
    }

    /**
     * Looks up each view once and hides the parts that depend on data not yet loaded: the
     * login-only layout, the sign-in button, the bonus view and the seller-answer badge. It then
     * builds the order grid and wires the listeners. It runs only when rootView was null, so it
     * runs once per fragment instance.
     */
    private void initViews() {
        signInPresenter = new SignInPresenter(this, getContext());

        avatarImage = (ImageView) rootView.findViewById(R.id.civAvatar);
        billManagerLayout =(LinearLayout) rootView.findViewById(R.id.llBillManager);
        userIdText = (TextView) rootView.findViewById(R.id.tvIUserID);
        signInText = (TextView) rootView.findViewById(R.id.tvCanSignIn);
        balanceText = (TextView) rootView.findViewById(R.id.tvUserBalance);
        userTypeText = (TextView) rootView.findViewById(R.id.tvTiUserType);
        bonusText = (TextView) rootView.findViewById(R.id.tvBonus);
        bonusView = rootView.findViewById(R.id.viewBonus);
        orderTypeGrid = (GroupManagerGridView) rootView.findViewById(R.id.gmgvMoreChoices);
        moreChoicesText = (TextView) rootView.findViewById(R.id.cbGmgvMoreChoices);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.llLogin);
        // Stays hidden until updateUserInfo finds a user in ShopApplication.
        loginLayout.setVisibility(View.GONE);
        sellerAnswerCountText = (TextView) rootView.findViewById(R.id.tvSellerAnswerCount);
        sellerAnswerText = (TextView) rootView.findViewById(R.id.tvSellerAnswer);
        rechargeManagerText = (TextView) rootView.findViewById(R.id.tvRechargeManager);
        rechargeHistoryTwText = (TextView) rootView.findViewById(R.id.tvRechargeHistoryTW);
        rechargeHistoryHkdText = (TextView) rootView.findViewById(R.id.tvRechargeHistoryHKD);
        billManagerText = (TextView) rootView.findViewById(R.id.tvBillManager);
        myPleasureText = (TextView) rootView.findViewById(R.id.tvMyPleasure);
        appealText = (TextView) rootView.findViewById(R.id.tvAppeal);
        promotionText = (TextView) rootView.findViewById(R.id.tvPromotion);
        idCardStatusText = (TextView) rootView.findViewById(R.id.tvIsValidateIDCard);
        idCardStatusIcon = (ImageView) rootView.findViewById(R.id.ivIsValidateIDCard);
        idCardLayout = (LinearLayout) rootView.findViewById(R.id.llIsValidateIDCard);
        settingText = (TextView) rootView.findViewById(R.id.tvSetting);

        signInText.setVisibility(View.GONE);
        bonusView.setVisibility(View.GONE);
        sellerAnswerCountText.setVisibility(View.GONE);

        initOrderTypes();
        setClickListeners();
    }

    private void initOrderTypes() {
        // Each cell draws the item's icon above its name with a count badge, and its own listener
        // opens the matching order list.
        orderTypeAdapter = new CommonAdapter<OrderTypeItem>(context, R.layout.order_type_item_me_fragment) {
            @Override
            protected void convert(ViewHolder holder, final OrderTypeItem item) {
                TextView imageView = (TextView) holder.getView(R.id.imageView);
                TextView countView = (TextView) holder.getView(R.id.tvCartNum);

                Drawable drawable = MainFragment_Me.this.getResources().getDrawable(item.getIconRes());
                // setCompoundDrawables uses the drawable's existing bounds and does not set them,
                // so without setBounds the icon would have empty bounds and not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                imageView.setCompoundDrawables(null, drawable, null, null);
                showBadge(countView, item.getCount());
                imageView.setText(item.getName());

                holder.setOnClickListener(R.id.rlOrderType, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is dropped when AppUtils.isFastClick reports true or when the
                        // host activity is finishing, so no screen is started from a closing
                        // activity; the cast assumes context is an Activity.
                        if (AppUtils.isFastClick() || ((Activity) MainFragment_Me.this.context).isFinishing()) {
                            return;
                        }

                        // An item whose isLoggedIn() is false sends the user to login. Otherwise
                        // types 0 to 3, the collapsed set, open MyOrderListActivity, and types 4
                        // to 7, found only in the expanded set, open MyOrderListMoreActivity. Both
                        // receive the item's custom type under KEY_ORDER_CUSTOMTYPE, and a type
                        // outside 0 to 7 starts nothing.
                        if (item.isLoggedIn()) {
                            switch (item.getType()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    Intent intent = new Intent(MainFragment_Me.this.context, MyOrderListActivity.class);
                                    intent.putExtra("KEY_ORDER_CUSTOMTYPE", item.getCustomType());
                                    startActivity(intent);
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    Intent intentMore = new Intent(MainFragment_Me.this.context, MyOrderListMoreActivity.class);
                                    intentMore.putExtra("KEY_ORDER_CUSTOMTYPE", item.getCustomType());
                                    startActivity(intentMore);
                                    break;
                            }
                        } else {
                            navigateToLogin(false);
                        }
                    }
                });
            }
        };
        orderTypeGrid.setAdapter(orderTypeAdapter);

        // The lists are only appended to here, never cleared; they end with exactly four and eight
        // entries because initOrderTypes runs once per instance through initViews.
        if (collapsedOrderTypes == null) {
            collapsedOrderTypes = new ArrayList<>();
        }

        if (expandedOrderTypes == null) {
            expandedOrderTypes = new ArrayList<>();
        }

        collapsedOrderTypes.add(new OrderTypeItem(0, context));
        collapsedOrderTypes.add(new OrderTypeItem(1, context));
        collapsedOrderTypes.add(new OrderTypeItem(2, context));
        collapsedOrderTypes.add(new OrderTypeItem(3, context));
        expandedOrderTypes.add(new OrderTypeItem(0, context));
        expandedOrderTypes.add(new OrderTypeItem(1, context));
        expandedOrderTypes.add(new OrderTypeItem(2, context));
        expandedOrderTypes.add(new OrderTypeItem(3, context));
        expandedOrderTypes.add(new OrderTypeItem(4, context));
        expandedOrderTypes.add(new OrderTypeItem(5, context));
        expandedOrderTypes.add(new OrderTypeItem(6, context));
        expandedOrderTypes.add(new OrderTypeItem(7, context));

        // The grid starts collapsed, matching isExpanded's default of false.
        orderTypeAdapter.clear();
        orderTypeAdapter.addAll(collapsedOrderTypes);
    }

    /**
     * Every listener set here goes to onClick below, which tells the views apart by id; the grid
     * cells use the adapter's own listeners instead.
     */
    private void setClickListeners() {
        avatarImage.setOnClickListener(this);
        billManagerLayout.setOnClickListener(this);
        signInText.setOnClickListener(this);
        sellerAnswerText.setOnClickListener(this);
        rechargeManagerText.setOnClickListener(this);
        rechargeHistoryTwText.setOnClickListener(this);
        rechargeHistoryHkdText.setOnClickListener(this);
        billManagerText.setOnClickListener(this);
        myPleasureText.setOnClickListener(this);
        appealText.setOnClickListener(this);
        promotionText.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        settingText.setOnClickListener(this);
        moreChoicesText.setOnClickListener(this);
    }

    /**
     * Most branches follow one pattern: drop fast repeated taps, send users without an access
     * token to login, and start the target screen only while the host activity is not finishing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civAvatar://头像
                if (AppUtils.isFastClick()) {
                    return;
                }

                // For a logged-in user the avatar tap does nothing; only the logged-out case
                // records the analytics event and opens login.
                if (!hasAccessToken()) {
                    sendEvent("member center", "member center_not login button", "");
                    navigateToLogin(false);
                }
                break;
            case R.id.tvSetting://设置
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("member center", "member center_setting", "");

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, SettingActivity.class));
                }
                break;
            case R.id.tvCanSignIn://签到
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Three gates stand before the request: an access token, a nonzero signInStatus,
                // then a network check. The result arrives later in onSignInResult.
                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (signInStatus == 0) {
                    showCannotSignInDialog();
                    return;
                }

                if (checkNetwork()) {
                    signInPresenter.signIn();
                }
                break;
            case R.id.cbGmgvMoreChoices://更多选择或收起
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Flips between four and eight cells and swaps the label. Logged-in users get the
                // count lists so their badges survive the switch, while others get the count-less
                // lists.
                if (!isExpanded) {
                    moreChoicesText.setText(getResources().getString(R.string.me_fragment_text_3));
                    isExpanded = true;
                    if (hasAccessToken()) {
                        orderTypeAdapter.clear();
                        orderTypeAdapter.addAll(expandedOrderCounts);
                    } else {
                        orderTypeAdapter.clear();
                        orderTypeAdapter.addAll(expandedOrderTypes);
                    }
                } else {
                    moreChoicesText.setText(getResources().getString(R.string.me_fragment_text_2));
                    isExpanded = false;
                    if (hasAccessToken()) {
                        orderTypeAdapter.clear();
                        orderTypeAdapter.addAll(collapsedOrderCounts);
                    } else {
                        orderTypeAdapter.clear();
                        orderTypeAdapter.addAll(collapsedOrderTypes);
                    }
                }
                break;
            case R.id.llBillManager://账单
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, BillDetailActivity.class));
                }
                break;
            case R.id.tvSellerAnswer://商家应答
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, MyGoodsLeaveMessageListActivity.class));
                }
                break;
            case R.id.tvRechargeManager://充值管理
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Unlike the neighbouring branches, login is judged here by whether
                // ShopApplication holds a user, not by hasAccessToken. Taiwan (1) and mainland (3)
                // users share one recharge-type screen, Hong Kong (2) users have their own, and
                // any other type starts nothing.
                UserInfor userInfor = ShopApplication.getUserInfo();
                if (userInfor == null) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    switch (userInfor.getTiUserType()) {
                        case 1://台湾站
                            startActivity(new Intent(context, MainlandAndTWRechargeTypeListActivity.class));
                            break;
                        case 2://香港站
                            startActivity(new Intent(context, HKDRechargeTypeActivity.class));
                            break;
                        case 3://大陆站
                            startActivity(new Intent(context, MainlandAndTWRechargeTypeListActivity.class));
                            break;
                    }
                }
                break;
            // Both history entries share this branch, and the screen is picked from the user's
            // site type rather than from which entry was tapped. A mainland (3) user gets no
            // screen here, and updateUserInfo hides both entries for that type.
            case R.id.tvRechargeHistoryTW://充值历史（台币）
            case R.id.tvRechargeHistoryHKD://充值历史（港币）
                ToastUtils.showDebug("繳款");
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    UserInfor userInfor1 = ShopApplication.getUserInfo();
                    if (userInfor1 != null) {
                        switch (userInfor1.getTiUserType()) {
                            case 1://台湾站
                                startActivity(new Intent(context, RechargeActivity.class));
                                break;
                            case 2://香港站
                                startActivity(new Intent(context, HKDHistoryRechargeActivity.class));
                                break;
                        }
                    } else {
                        navigateToLogin(false);
                    }
                }
                break;
            case R.id.tvBillManager://资金管理
                ToastUtils.showDebug("资金管理");
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, BillManagerActivity.class));
                }
                break;
            case R.id.tvMyPleasure://我的欢喜
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, MyPleasureActivity.class));
                }
                break;
            case R.id.tvAppeal://申诉中心
                if (AppUtils.isFastClick()) {
                    return;
                }

                ToastUtils.showDebug("申訴中心");
                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, AppealManagerActivity.class));
                }
                break;
            case R.id.tvPromotion://推广中心
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    // Promotion is the only entry that passes true to navigateToLogin; every other
                    // branch passes false.
                    navigateToLogin(true);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    startActivity(new Intent(context, PromotionMineActivity.class));
                }
                break;
            case R.id.llIsValidateIDCard://身份证验证
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (!hasAccessToken()) {
                    navigateToLogin(false);
                    return;
                }

                if (!((Activity) context).isFinishing()) {
                    // The verification form opens only for status 0 (not verified) or 2 (failed),
                    // with one form per site type. Statuses 1 and 3 start nothing, and
                    // updateIdCardStatus also disables the row for them.
                    UserInfor infor = ShopApplication.getUserInfo();
                    if (infor.getTiUserType() == 1) {//台湾站
                        if (infor.getbIsValidateIDCard() == 0 || infor.getbIsValidateIDCard() == 2) {
                            startActivity(new Intent(context, VerificationTWActivity.class));
                        }
                    } else if (infor.getTiUserType() == 2) {//香港站
                        if (infor.getbIsValidateIDCard() == 0 || infor.getbIsValidateIDCard() == 2) {
                            startActivity(new Intent(context, VerificationHKDActivity.class));
                        }
                    } else if (infor.getTiUserType() == 3) {//大陆站
                        if (infor.getbIsValidateIDCard() == 0 || infor.getbIsValidateIDCard() == 2) {
                            startActivity(new Intent(context, VerificationRMBActivity.class));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Maps the verification status to the row's label, arrow icon and enabled state. Statuses 0
     * and 2 leave the row tappable with the icon shown, while 1 and 3 disable it and hide the
     * icon. With no user the row is enabled with an empty label, and an unlisted status leaves the
     * row as it was.
     */
    private void updateIdCardStatus() {
        UserInfor userInfor = ShopApplication.getUserInfo();
        if (userInfor != null) {
            switch (userInfor.getbIsValidateIDCard()) {
                case 0://未认证
                    idCardLayout.setEnabled(true);
                    idCardStatusText.setText("未驗證");
                    idCardStatusIcon.setVisibility(View.VISIBLE);
                    break;
                case 1://认证成功
                    idCardLayout.setEnabled(false);
                    idCardStatusText.setText("驗證成功");
                    idCardStatusIcon.setVisibility(View.GONE);
                    break;
                case 2://认证失败
                    idCardLayout.setEnabled(true);
                    idCardStatusText.setText("驗證失敗");
                    idCardStatusIcon.setVisibility(View.VISIBLE);
                    break;
                case 3://验证中
                    idCardLayout.setEnabled(false);
                    idCardStatusText.setText("驗證中");
                    idCardStatusIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            idCardLayout.setEnabled(true);
            idCardStatusText.setText("");
            idCardStatusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Success callback for loadUserCartInfo; a response with no data object leaves the current
     * grid untouched.
     */
    @Override
    public void onUserCartInfoLoaded(UserCartInfoModel model) {
        UserCartInfo info = model.getData();
        if (info != null) {
            updateOrderCounts(info);
        }
    }

    /**
     * Rebuilds both count lists, from the response or with zeros when info is null (the path
     * onRequestFailed uses), then loads the adapter with the list that isExpanded picks. The
     * collapsed list repeats the first four counts of the expanded one: paying, delivering,
     * delivered and canceling. For example, with payingNum 3 and isExpanded false, cell 0 shows
     * the badge "3".
     */
    private void updateOrderCounts(UserCartInfo info) {
        if (collapsedOrderCounts == null) {
            collapsedOrderCounts = new ArrayList<>();
        }

        if (expandedOrderCounts == null) {
            expandedOrderCounts = new ArrayList<>();
        }

        // Clearing first keeps the lists at exactly four and eight entries across repeated loads.
        collapsedOrderCounts.clear();
        expandedOrderCounts.clear();

        if (info != null) {
            collapsedOrderCounts.add(new OrderTypeItem(0, info.getPayingNum(), context));
            collapsedOrderCounts.add(new OrderTypeItem(1, info.getDeliveringNum(), context));
            collapsedOrderCounts.add(new OrderTypeItem(2, info.getDeliveredNum(), context));
            collapsedOrderCounts.add(new OrderTypeItem(3, info.getCancelingNum(), context));

            expandedOrderCounts.add(new OrderTypeItem(0, info.getPayingNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(1, info.getDeliveringNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(2, info.getDeliveredNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(3, info.getCancelingNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(4, info.getTradeNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(5, info.getFrozeningNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(6, info.getFinishNum(), context));
            expandedOrderCounts.add(new OrderTypeItem(7, info.getCancelNum(), context));
        } else {
            collapsedOrderCounts.add(new OrderTypeItem(0, 0, context));
            collapsedOrderCounts.add(new OrderTypeItem(1, 0, context));
            collapsedOrderCounts.add(new OrderTypeItem(2, 0, context));
            collapsedOrderCounts.add(new OrderTypeItem(3, 0, context));

            expandedOrderCounts.add(new OrderTypeItem(0, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(1, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(2, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(3, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(4, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(5, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(6, 0, context));
            expandedOrderCounts.add(new OrderTypeItem(7, 0, context));
        }

        orderTypeAdapter.clear();
        if (isExpanded) {
            orderTypeAdapter.addAll(expandedOrderCounts);
        } else {
            orderTypeAdapter.addAll(collapsedOrderCounts);
        }
        // Asks the grid to redraw once the new list is in the adapter.
        orderTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailed(String errorMsg, int errorCode, Object object) {
        // An expired login, detected by message or by code, refreshes the header from
        // ShopApplication's current user and shows the expired-login dialog. A failed order-count
        // request, recognised by its tag object equalling that request's failure message, fills
        // the grid with zero counts instead. Any other failure is ignored here.
        if (handleLoginExpiredMessage(errorMsg) || handleLoginExpiredCode(errorCode)) {
            updateUserInfo();
            showLoginExpiredDialog(false);
        } else if ("獲取用戶各類訂單數量失敗".equals(object)) {
            // The cast selects updateOrderCounts(UserCartInfo) for the null argument, which takes
            // its zero-count path.
            updateOrderCounts((UserCartInfo) null);
        }
    }

    //签到返回结果
    @Override
    public void onSignInResult(String response, boolean isSuccess) {
        if (isSuccess) {//签到成功
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" means verified (see updateIdCardStatus), and only verified users can
                // receive the trade-order hint; this line expects ShopApplication to hold a user.
                String iDCardStatus = ShopApplication.getUserInfo().getbIsValidateIDCard() + "";
                boolean status = jsonObject.getBoolean("status");

                if (status) {
                    String data = jsonObject.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    consecutiveSignInDays = dataObject.getInt("SignInTimes");
                    bonusPoints = dataObject.getInt("iBonus");
                    signInType = dataObject.getInt("SignInType");

                    // A streak above one day adds the day count to the toast, and a verified user
                    // with SignInType 1 also gets the trade hint. For example, SignInTimes 3,
                    // iBonus 5 and SignInType 1 for a verified user gives a toast naming 3 days, 5
                    // points and the hint, while SignInTimes 1 drops the streak sentence.
                    if (consecutiveSignInDays > 1) {
                        if (!iDCardStatus.equals("1")) {//没有身份认证
                            showToast("簽到成功\n已連續簽到" + consecutiveSignInDays + "天，獲得" + bonusPoints + "點紅利！", 2000, true);
                        } else {
                            if (signInType == 1) {//提示完成交易订单
                                showToast("簽到成功\n已連續簽到" + consecutiveSignInDays + "天，獲得" + bonusPoints + "點紅利！\n完成交易訂單可以獲得大量紅利哦~", 2000, true);
                            } else {
                                showToast("簽到成功\n已連續簽到" + consecutiveSignInDays + "天，獲得" + bonusPoints + "點紅利！", 2000, true);
                            }
                        }
                    } else {
                        if (!iDCardStatus.equals("1")) {//没有身份认证
                            showToast("簽到成功\n獲得" + bonusPoints + "點紅利！", 2000, true);
                        } else {
                            if (signInType == 1) {//提示完成交易订单
                                showToast("簽到成功\n獲得" + bonusPoints + "點紅利！\n完成交易訂單可以獲得大量紅利哦~", 2000, true);
                            } else {
                                showToast("簽到成功\n獲得" + bonusPoints + "點紅利！", 2000, true);
                            }
                        }
                    }

                    ToastUtils.showDebug("簽到成功");
                    // The button switches to the signed-in icon, colour, text and background and
                    // is disabled, so a second tap cannot send another request.
                    Drawable drawable = getResources().getDrawable(R.drawable.click_the_sign_in_ok);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    signInText.setCompoundDrawables(drawable, null, null, null);
                    signInText.setTextColor(getResources().getColor(R.color.app_text_content_color));
                    signInText.setText(getResources().getString(R.string.me_fragment_text_5));
                    signInText.setBackgroundResource(R.drawable.packing_white_10);
                    signInText.setEnabled(false);
                    signInText.setVisibility(View.VISIBLE);
                } else {
                    // Error codes -1, -2 and -3 each get their own toast; any other code reaches
                    // only the debug output.
                    int errCode = jsonObject.getInt("errCode");
                    String info = jsonObject.getString("info");
                    ToastUtils.showDebug(info);

                    if (errCode == -1) {
                        ToastUtils.showDebug("errCode==-1:沒權限签到，info=" + jsonObject.getString("info"));
                        showToast("簽到失敗", 2000, true);
                    } else if (errCode == -2) {
                        ToastUtils.showDebug("errCode==-1:沒權限签到，info=" + jsonObject.getString("info"));
                        showToast("對不起，您已經簽到過了", 2000, true);
                    } else if (errCode == -3) {
                        ToastUtils.showDebug("errCode==-1:沒權限签到，info=" + jsonObject.getString("info"));
                        showToast("對不起，發送獎勵失敗", 2000, true);
                    }
                }
            } catch (JSONException e) {
                // A malformed body or a missing key lands here and shows the generic failure
                // toast.
                e.printStackTrace();
                showToast("簽到失敗", 2000, true);
            }
        } else {//签到失败
            showToast(response, 2000, true);
        }

        // Runs after every outcome: with a network, MainActivity is asked to refresh and the order
        // counts are reloaded.
        if (checkNetwork()) {
            postRefreshMessage();
            signInPresenter.loadUserCartInfo();
        }
    }

    /**
     * Called from onResume, on login expiry and by handler message 1397. A logged-in user gets
     * their ID, balance, seller-answer badge, currency and one history entry per site. With no
     * user, the header resets to zeros and the login-only parts are hidden. Either way it ends by
     * refreshing the ID-card row.
     */
    private void updateUserInfo() {
        UserInfor userInfor = ShopApplication.getUserInfo();
        if (userInfor != null) {
            loginLayout.setVisibility(View.VISIBLE);
            userIdText.setText("NO." + userInfor.getiUserID());
            userIdText.setTextColor(getResources().getColor(R.color.app_text_secondary_color));
            showBadge(sellerAnswerCountText, userInfor.getSellerAnswerCount());
            balanceText.setText(userInfor.getUserBalance());
            balanceText.setTextColor(getResources().getColor(R.color.app_text_main_color));
            bonusText.setTextColor(getResources().getColor(R.color.app_text_main_color));

            // Type 1 shows 元 with only the TW history entry, type 2 shows HKD with only the HKD
            // entry, and type 3 shows RMB with neither; any other type leaves these views
            // unchanged.
            switch (userInfor.getTiUserType()) {
                case 1://台湾站

                    userTypeText.setText("元");
                    rechargeHistoryTwText.setVisibility(View.VISIBLE);
                    rechargeHistoryHkdText.setVisibility(View.GONE);
                    break;
                case 2://香港站

                    userTypeText.setText("HKD");
                    rechargeHistoryTwText.setVisibility(View.GONE);
                    rechargeHistoryHkdText.setVisibility(View.VISIBLE);
                    break;
                case 3://大陆站

                    userTypeText.setText("RMB");
                    rechargeHistoryTwText.setVisibility(View.GONE);
                    rechargeHistoryHkdText.setVisibility(View.GONE);
                    break;
            }
        } else {
            loginLayout.setVisibility(View.GONE);
            signInText.setVisibility(View.GONE);
            userIdText.setTextColor(getResources().getColor(R.color.app_tip_color));
            userIdText.setText(getResources().getString(R.string.me_fragment_text_1));
            balanceText.setText("0");
            balanceText.setTextColor(getResources().getColor(R.color.app_text_secondary_color));
            userTypeText.setText("元");
            bonusText.setText("0");
            bonusText.setTextColor(getResources().getColor(R.color.app_text_secondary_color));
            bonusView.setVisibility(View.GONE);
            sellerAnswerCountText.setVisibility(View.GONE);
        }

        updateIdCardStatus();
    }

    /**
     * A count of 0 hides the badge with INVISIBLE, so the cell keeps its layout space. Above 99
     * the badge shows "99+" on the non-circular background; otherwise it shows the number on the
     * circular one. For example, 150 shows "99+" and 7 shows "7".
     */
    private void showBadge(TextView target, int count) {
        if (target == null) {
            return;
        }

        if (count == 0) {
            target.setVisibility(View.INVISIBLE);
        } else {
            String tag;
            if (count > 99) {
                tag = "99+";
                target.setBackgroundResource(R.drawable.message_num_uncircular);
            } else {
                tag = Integer.toString(count);
                target.setBackgroundResource(R.drawable.message_num_circular);
            }
            target.setText(tag);
            target.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("member center", "", "");
        if (checkNetwork() && hasAccessToken()) {
            signInPresenter.loadUserCartInfo();
        }
        updateUserInfo();
    }

    @Override
    public void onDestroy() {
        // Pending refresh messages are dropped before the handler is released; after this
        // getHandler returns null, so callers must check for null before sending.
        if (handler != null) {
            if (handler.hasMessages(1397)) {
                handler.removeMessages(1397);
            }
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread constructing this
     * fragment. Message 1397 rebuilds the header from ShopApplication's user, and any other what
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1397://刷新用户信息
                    updateUserInfo();
                    break;
            }
        }
    };

    /**
     * Lets other code post message 1397 to refresh this page; it returns null once onDestroy has
     * run.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Sends message 1429 to MainActivity's handler from a short-lived background thread.
     * Handler.sendMessage may be called from any thread, and the message is handled on that
     * handler's own looper. Any exception from the send is caught and printed.
     */
    private void postRefreshMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message handlerMessage = Message.obtain();
                    handlerMessage.what = 1429;
                    mainActivity.getHandler().sendMessage(handlerMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        // The cast makes MainActivity the required host, since attaching to any other activity
        // throws ClassCastException; the reference is kept for postRefreshMessage.
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }
}
