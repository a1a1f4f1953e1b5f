/*
 * Shows one goods question thread as a paged list of messages and offers reply, hide and
 * not-answered actions on it; the thread arrives as a serialized list item. onCreate copies the
 * item's ids into fields and sets up the buttons based on whether the logged-in user is the
 * seller. Each onResume then asks GoodsPresenter for release permissions and GoodsQaPresenter for
 * page 1 of the thread. Replies come back through LeaveMessageView and GoodsManagerView callbacks:
 * showMyLeaveMessage fills or extends the adapter, onApiResult handles errors and empty sets, and
 * showCheckReleaseResult stores the permissions that openAssignActivity checks before opening a
 * category-specific assign screen. Pull-to-refresh, load-more and these callbacks share the paging
 * state, and two of its flags are static, so onDestroy resets them.
 */
package com.i7391.i7391App.activity.message.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.OrderHandleButton;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 賣家查看商品問答詳情的頁面
 */

public class MyGoodsLeaveMessageDetailSellerActivity extends BaseActivity implements LeaveMessageView, View.OnClickListener, OrderHandleButton.OnOrderHandleClickListener, GoodsManagerView {

    /**
     * Sent as the tag of every thread-list request. onApiResult compares the reply's tag with it,
     * so only failures of the list request change currentPage or the empty-list state.
     */
    private static String requestTag = "獲取會員中心問與答詳情";
    /**
     * Static, so it is shared by every instance of this screen. loadNextPage sets it once no
     * further page exists. onLoadMore then shows the no-more footer, and onResume skips reloading
     * page 1. Refresh and onDestroy clear it.
     */
    private static boolean noMoreData = false;  // 是否端列表沒有更多數據
    /**
     * Also static. onApiResult sets it when the server reports an empty data set, and onLoadMore
     * then only shows the empty footer and sends nothing. Refresh, a non-empty first page and
     * onDestroy clear it.
     */
    private static boolean isEmptyResult = false; // 查詢返回空結果
    private FloatingActionButton scrollToTopButton;
    private GoodsQaPresenter messagePresenter;
    /**
     * Read from KEY_IS_REPLIED with a default of 0. The row binder handles only 0 and 1; for any
     * other value it sets just the heading, the buyer label and the time.
     */
    private int replyStatus;    // 是否已回覆 0未回覆  1已回覆
    /**
     * The thread id. It is sent with every list request and passed on as KEY_Goods_msg_basicid
     * when a send screen opens.
     */
    private int goodsMsgId;     // 商品留言id
    /**
     * Taken from the item's reply user id. setupViews compares it with the logged-in user id to
     * decide whether the viewer is the seller.
     */
    private int sellerId;
    private int buyerId;
    private String goodsCates;
    private String goodsNo;
    private String goodsName;
    /**
     * Passed as the first argument of every loadUserCenterQaDetail call. setupViews sets it to 0 when
     * the logged-in user is the seller, otherwise to 1.
     */
    private int viewerRole = 1; // 0 賣家 1 買家
    private LinearLayout goodsInfoLayout;
    private ImageView placeholderIcon;
    private TextView goodsNameText;        // 商品名
    private LinearLayout buttonBar;
    private OrderHandleButton replyButton;         //回覆按鈕 0
    private OrderHandleButton hideButton;           //隱藏按鈕 2
    private OrderHandleButton noAnswerButton;       //暫不回覆 3
    private Button askButton;
    /**
     * The serialized item from the intent; onCreate finishes the screen when it is absent. Its
     * hidden and not-answered flags decide which buttons setupViews shows, its id goes with the
     * hide and not-answered requests, and openAssignActivity reads its category, goods number and
     * asker id.
     */
    private MyGoodsLeaveMessageListItem messageItem;
    /**
     * Filled by showCheckReleaseResult from the release-permission reply. Until that reply arrives, the
     * int fields are 0, the booleans are false and the reason is null, so openAssignActivity takes
     * the "cannot release" branch.
     */
    private int cardSalePower;
    private boolean canActPractice;
    private boolean canStorage;
    private String releaseReason;
    private boolean canRelease;
    /**
     * User type from the stored user info. When release is denied and authStatus is 0, 2 or 3,
     * openAssignActivity lets the user continue only if this is 2.
     */
    private int identityStatus;    // 身份驗證
    /**
     * ID-card validation state. When release is denied, the value 1 makes openAssignActivity show
     * the server's reason instead of opening a screen.
     */
    private int authStatus;
    private GoodsPresenter releasePresenter; // 獲取發布權限
    /**
     * Must equal 1 for categories 5 and 11 when release is allowed.
     */
    private int guaranteeStatus;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;
    private ListView listView;
    private BaseListAdapter<MyGoodsLeaveMessageItem> adapter;
    /**
     * Rows per request. loadNextPage also divides the server total by it to get totalPages, and
     * showMyLeaveMessage compares the total with it to detect a single-page thread.
     */
    private int pageSize = 20;
    /**
     * One-based. Refresh and onResume reset it to 1, and loadNextPage advances it.
     */
    private int currentPage = 1;
    /**
     * Replaced on every non-null list reply. While it is null (before the first page),
     * loadNextPage returns without changing currentPage or totalPages.
     */
    private Pagination pagination;
    /**
     * Written only by loadNextPage and read by onLoadMore. It stays 0 until a page has arrived and
     * load-more is triggered.
     */
    private int totalPages;


    /**
     * Binds each message row. Row 0 also shows the top divider and a heading with the asker's id.
     * Buyer messages show their plain text next to the buyer label. Every other message gets a
     * coloured read-state suffix and the flag view instead of the label. Both replyStatus branches
     * bind the same way.
     */
    private void initQuestionAdapter() {
        adapter = new BaseListAdapter<MyGoodsLeaveMessageItem>(this, R.layout.bts_listview_item_user_goods_msgs_item) {
            @Override
            protected void convert(ViewHolder holder, final MyGoodsLeaveMessageItem item) {
                // The divider above the list is shown only for position 0 and hidden for every
                // other position.
                holder.setVisible(R.id.order_top_up_line, holder.getPosition() == 0);  // 秀第一條上面的line
                if (holder.getPosition()==0) {
                    // Only the first row sets the heading, using that row's asker id.
                    holder.setText(R.id.name, "買家" + " NO." + item.getAskUserId() + "的提問");
                }
                holder.setText(R.id.text_buyer, "買家");
                if (replyStatus == 1) {
                    if (item.isbIsBuyer()) { // 是否是買家提問
                        holder.setVisible(R.id.text_flag, false);
                        holder.setVisible(R.id.text_buyer, true);
                        holder.setText(R.id.text_user, item.getNcNotes());
                    } else {
                        // Example: notes "OK" on an unread message become "OK(未讀)", with "(未讀)"
                        // drawn in the warning colour at 12dp. Once the message is read, the
                        // suffix is "(已讀)" in the app colour.
                        setStatusSpannedText((TextView) holder.getView(R.id.text_user), item.getNcNotes(), !item.isbIsRead() ? "(未讀)" : "(已讀)",!item.isbIsRead() ? R.color.common_text_warn_color : R.color.app_color);
                        holder.setVisible(R.id.text_flag, true);
                        holder.setVisible(R.id.text_buyer, false);
                    }
                } else if (replyStatus == 0) {
                    //未回應狀態
                    if (item.isbIsBuyer()) {
                        holder.setText(R.id.text_user, item.getNcNotes());
                        holder.setVisible(R.id.text_flag, false);
                        holder.setVisible(R.id.text_buyer, true);
                    } else {
                        setStatusSpannedText((TextView) holder.getView(R.id.text_user), item.getNcNotes(), !item.isbIsRead() ? "(未讀)" : "(已讀)",!item.isbIsRead() ? R.color.common_text_warn_color : R.color.app_color);
                        holder.setVisible(R.id.text_flag, true);
                        holder.setVisible(R.id.text_buyer, false);
                    }
                }
                // Creation time is shown as the item provides it, with no reformatting.
                holder.setText(R.id.text_time, item.getdCreateTime());
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Needs goodsName, goodsCates, sellerId and messageItem already set, which onCreate does
     * before calling it. The reply button is configured only for the seller. For other viewers its
     * visibility comes from the layout. The hide and not-answered buttons depend only on the
     * item's flags, not on the viewer's role.
     */
    private void setupViews() {

        buttonBar = findViewById(R.id.button_bar);

        placeholderIcon = findViewById(R.id.placeholder_icon);
        placeholderIcon.setVisibility(View.GONE);

        goodsNameText = findViewById(R.id.title_text3);
        goodsInfoLayout = findViewById(R.id.order_info_layout);
        replyButton = findViewById(R.id.text_user_reply);
        hideButton = findViewById(R.id.text_user_hide);
        noAnswerButton = findViewById(R.id.btn_not_reply);
        listView = findViewById(R.id.listview);

        // The title is the goods name with a level icon span chosen from the category string.
        goodsNameText.setText(SpanUtils.levelIconSpan(this, goodsName, goodsCates));

        askButton = findViewById(R.id.btn_recommended_ask);

        // Without stored user info there is no id to compare with sellerId, so the screen closes.
        if (ShopApplication.loadUserInfor() == null) {
            finish();
            return;
        }
        // The same user-info values the seller's question list checks before assigning (user type,
        // ID-card state, guarantee member).
        identityStatus = ShopApplication.loadUserInfor().getTiUserType();
        authStatus = ShopApplication.loadUserInfor().getbIsValidateIDCard();
        guaranteeStatus = ShopApplication.loadUserInfor().getbIsBailValid();

        // Example: reply user id 1001 and logged-in user 1001 give viewerRole 0, the seller
        // subtitle and ask label, and a visible reply button. Any other id keeps the buyer texts
        // and viewerRole 1.
        if (sellerId == ShopApplication.loadUserInfor().getiUserID()) {
            viewerRole = 0; // 賣家
            showSubtitle(getResources().getString(R.string.goods_leave_666));
            askButton.setText(getResources().getString(R.string.goods_leave_token));
            // Index and type id 0 route clicks to the reply case of onOrderHandle.
            replyButton.setIndex(0);
            replyButton.setTypeID(0);
            replyButton.setText(getResources().getString(R.string.goods_leave_reply));
            replyButton.setBackgroundRes(R.drawable.leave_message_reply_bgr);
            replyButton.setTabTextColor(ContextCompat.getColor(this, R.color.app_color));
            replyButton.setUnreadNotify(0);
            replyButton.setVisibility(View.VISIBLE);
        } else {
            // 買家視角
            viewerRole = 1;
            showSubtitle(getResources().getString(R.string.goods_leave_autoleavemsg));
            askButton.setText(getResources().getString(R.string.goods_leave_card));
        }

        // Once the question is hidden, the hide action is no longer offered.
        if (messageItem.isbIsHidden()) {
            // 問題已經被隱藏
            hideButton.setVisibility(View.GONE);
        } else {
            // Type id 2 selects the hide case of onOrderHandle.
            hideButton.setIndex(2);
            hideButton.setTypeID(2);
            hideButton.setText(getResources().getString(R.string.goods_leave_hide2));
            hideButton.setBackgroundRes(R.drawable.leave_message_title_selected_bgr);
            hideButton.setTabTextColor(ContextCompat.getColor(this, R.color.gray_text));
            hideButton.setUnreadNotify(0);
            hideButton.setVisibility(View.VISIBLE);
        }


        // Once the question is already set to not-answered, that action is no longer offered.
        if (messageItem.isbIsNotAnswer()) {
            // 已設為暫不回答
            noAnswerButton.setVisibility(View.GONE);
        } else {
            // Type id 3 selects the not-answered case of onOrderHandle.
            noAnswerButton.setIndex(3);
            noAnswerButton.setTypeID(3);
            noAnswerButton.setText(getResources().getString(R.string.goods_leave_aa));
            noAnswerButton.setBackgroundRes(R.drawable.leave_message_title_selected_bgr);
            noAnswerButton.setTabTextColor(ContextCompat.getColor(this, R.color.gray_text));
            noAnswerButton.setUnreadNotify(0);
            noAnswerButton.setVisibility(View.VISIBLE);
        }

        // The same all-gone check runs again in showNotAnswerUpdated and showQaHidden after a
        // button disappears. For a buyer, the reply button's state here is whatever the layout
        // gave it.
        if ((replyButton.getVisibility() == View.GONE) && (hideButton.getVisibility() == View.GONE) && (noAnswerButton.getVisibility() == View.GONE)) {
            // 判斷狀態 若全隱藏 則隱藏按鈕欄
            goodsInfoLayout.setVisibility(View.GONE);
        } else {
            goodsInfoLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the views found in setupViews, so it must run after it. A tap on the button bar opens
     * the goods detail page, and the ask button starts the fixed-question lookup in onClick.
     */
    private void setButtonListeners() {
        replyButton.setOnOrderHandleClickListener(this);
        hideButton.setOnOrderHandleClickListener(this);
        noAnswerButton.setOnOrderHandleClickListener(this);
        buttonBar.setOnClickListener(this);
        askButton.setOnClickListener(this);
    }

    /**
     * Wires pull-to-refresh and load-more. The pull header shows the last refresh time stored
     * under PRE_REFRESH_TIME_NO_30, which finishRefreshWithDelay writes.
     */
    private void setupRefreshLayout() {
        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshStatusText = findViewById(R.id.refresh_status_text);
        refreshTimeText = findViewById(R.id.refresh_time_text);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString
                        (R.string.load_more_loading));
                // Defaults to "" when no refresh has been stored yet.
                String preTime = (String) PrefsHelper.get
                        (MyGoodsLeaveMessageDetailSellerActivity.this, "PRE_REFRESH_TIME_NO_30", "");
                // An empty or missing stored time shows the load_more_loaded9 text instead of the
                // last-load text.
                if (!"".equals(preTime) && preTime != null) {
                    refreshTimeText.setText(getResources().getString
                            (R.string.load_more_last_load) + preTime);
                } else {
                    refreshTimeText.setText
                            (getResources().getString(R.string.load_more_loaded9));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString
                        (R.string.load_more_load_ready2));
                String preTime = (String) PrefsHelper.get
                        (MyGoodsLeaveMessageDetailSellerActivity.this, "PRE_REFRESH_TIME_NO_30", "");
                // Same time display as onPullBelowThreshold; only the status text differs.
                if (!"".equals(preTime) && preTime != null) {
                    refreshTimeText.setText
                            (getResources().getString(R.string.load_more_last_load) + preTime);
                } else {
                    refreshTimeText.setText
                            (getResources().getString(R.string.load_more_loaded9));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString
                        (R.string.load_more_refreshing));
                // This class passes true as the second argument where no more pages exist and as
                // the third where the list is empty. All false returns the footer to its normal
                // state.
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    // Paging and both flags are reset before page 1 is requested. The adapter is
                    // cleared at once, so the list stays blank until the reply arrives.
                    currentPage = 1;
                    noMoreData = false;
                    isEmptyResult = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);   // 加载时自动移动到第一个条目
                    messagePresenter.loadUserCenterQaDetail(viewerRole, goodsMsgId, pageSize, currentPage, requestTag);
                } else {
                    // Offline: nothing is requested, and the spinner stops after the 3 s delay.
                    finishRefreshWithDelay();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // Advances currentPage first. Example: total 45 gives 3 pages. From page 1 it
                    // moves to 2 and page 2 is requested. At page 3 it sets noMoreData instead,
                    // and the footer shows no-more.
                    loadNextPage();
                    if (isEmptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                      return;
                    }
                    // Before any page has arrived, totalPages is still 0 and below currentPage 1,
                    // so the footer shows no-more and nothing is requested.
                    if (noMoreData || totalPages < currentPage) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            // 加载更多
                            messagePresenter.loadUserCenterQaDetail(viewerRole, goodsMsgId, pageSize, currentPage, requestTag);
                        }
                    }
                } else {
                    // Offline: the footer is reset and currentPage is not advanced.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }


    /**
     * Colours and resizes only the suffix, from textBefore.length() to the end, and leaves the
     * message text plain. The size is 12 in dip units because the span's second argument is true.
     * Does nothing while the activity is finishing.
     */
    private void setStatusSpannedText(TextView textView, String textBefore, String textAfter,int colorId) {
        if (isFinishing()) return;
        String status = textBefore + textAfter;
        SpannableStringBuilder spannable = new SpannableStringBuilder(status);
        spannable.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(this, colorId)),
                textBefore.length(), status.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 狀態文字字號
        spannable.setSpan(new AbsoluteSizeSpan(12, true),
                textBefore.length(), status.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);

        textView.setVisibility(View.VISIBLE);
    }

    /**
     * 通知轉圈圈結束
     */
    private void finishRefreshWithDelay() {
        // Acts only while the refresh spinner is showing. After 3000 ms it stops the spinner,
        // resets the header, and stores a friendly form of the current time as the next
        // last-refresh text. It is called from every list reply path and from offline refresh.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after the user has left; this guard keeps it from
                    // touching views of a finishing activity.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String preTime = DateTimeUtils.formatFriendlyTime
                                (System.currentTimeMillis());
                        PrefsHelper.put(MyGoodsLeaveMessageDetailSellerActivity.this, "PRE_REFRESH_TIME_NO_30", preTime);
                        refreshStatusText.setText(getResources().getString
                                (R.string.load_more_loading));
                    }
                }
            }, 3000);
        }
    }

    /**
     * The thread list belongs to another screen; this one receives only the single-thread reply
     * through showMyLeaveMessage.
     */
    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel model) {
        // 不顯示
    }

    @Override
    public void showLeaveMessage(String s) {
    }

    /**
     * 暫不回答的結果
     *
     * @param msg
     * @param isApiSuccess
     */
    @Override
    public void showNotAnswerUpdated(String msg, boolean isApiSuccess) {

        // When isApiSuccess is true, msg is a JSON body with a boolean status and an info text;
        // otherwise msg is shown as it is. Each outcome is also reported as an analytics event.
        if (isApiSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean isSuccess = jsonObject.getBoolean("status");
                if (isSuccess) {
                    // The button is hidden only once the request has succeeded.
                    noAnswerButton.setVisibility(View.GONE);
                    if ((replyButton.getVisibility() == View.GONE) && (hideButton.getVisibility() == View.GONE) && (noAnswerButton.getVisibility() == View.GONE)) {
                        // 判斷狀態 若全隱藏 則隱藏按鈕欄
                        goodsInfoLayout.setVisibility(View.GONE);
                    }
                    sendEvent("question not answered yet", "success", "");
                    showTimedDialog("已移至暫不回答", 1000, true);
                } else {

                    // The failure label joins the error code and the info text with an underscore.
                    sendEvent("question not answered yet", "fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                    String errorMsg = jsonObject.getString("info");
                    // An expired session is checked before the info is shown, so the user gets the
                    // login dialog rather than the raw message.
                    if (handleSessionMessage(errorMsg) || handleLoginCode(getErrCode(jsonObject))) {
                        showLoginExpiredDialog(false);
                        return;
                    }
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                sendEvent("question not answered yet", "fail", "json解析异常");

                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {

            sendEvent("question not answered yet", "fail", "伺服器不給力");
            showTimedDialog(msg, 3000, false);
        }

    }

    /**
     * 隱藏回答的結果
     *
     * @param msg
     * @param isApiSuccess
     */
    @Override
    public void showQaHidden(String msg, boolean isApiSuccess) {
        // Follows the same JSON and session handling as showNotAnswerUpdated, but sends no
        // analytics events.
        if (isApiSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean isSuccess = jsonObject.getBoolean("status");
                if (isSuccess) {
                    // As with not-answered, the hide button goes away only after success.
                    hideButton.setVisibility(View.GONE);
                    if ((replyButton.getVisibility() == View.GONE) && (hideButton.getVisibility() == View.GONE) && (noAnswerButton.getVisibility() == View.GONE)) {
                        // 判斷狀態 若全隱藏 則隱藏按鈕欄
                        goodsInfoLayout.setVisibility(View.GONE);
                    }
                    showTimedDialog("回答隱藏成功", 1000, true);
                } else {
                    String errorMsg = jsonObject.getString("info");
                    if (handleSessionMessage(errorMsg) || handleLoginCode(getErrCode(jsonObject))) {
                        showLoginExpiredDialog(false);
                        return;
                    }
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(msg, 3000, false);
        }
    }

    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel resultModel) {

    }

    @Override
    public void showAnswerSent(String s) {

    }

    /**
     * 定制問題: 有預置問題時進入定制問題頁面，否則進入普通回覆頁面
     *
     * @param resultModel
     */
    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel resultModel) {
        // Runs as the reply to loadFixedQuestions and opens nothing when the network is down at
        // that moment. A successful reply opens the card send screen with the preset questions
        // passed as Serializable. Any other reply opens the plain send screen. Both get the goods
        // number, both user ids and the thread id.
        if (checkNetworkAvailable()) {
            Intent intent;
            if (resultModel.isSuccess()) {
                intent = new Intent(this, GoodsMsgSendCardSellerActivity.class);
                intent.putExtra("KEY_FIXED_QUESTION_LIST", (Serializable) resultModel.getData());
            } else {
                intent = new Intent(this, GoodsMsgSendSellerActivity.class);
            }
            intent.putExtra("KEY_GOODS_NO", goodsNo);
            intent.putExtra("KEY_SELLER_ID", sellerId);
            intent.putExtra("KEY_BUYER_ID", buyerId);
            intent.putExtra("KEY_Goods_msg_basicid", goodsMsgId);

            startActivity(intent);
        }
    }

    @Override
    public void onApiResult(String errMsg, int statusCode, Object tag) {
        // The spinner is stopped on every error path, whether or not the error concerns the list.
        finishRefreshWithDelay();
        // Session expiry is handled first, and its dialog gets true here, unlike the false used by
        // the action results.
        if (handleSessionMessage(errMsg) || handleLoginCode(statusCode)) {
            showLoginExpiredDialog(true);
        } else {
            // Both spellings of the empty-data-set message are treated as an empty list rather
            // than as an error.
            if (!("數据集为空".equals(errMsg) || "數據集為空".equals(errMsg)) ) {
                // A failed later page goes back to the last page that arrived and ends the loading
                // footer, so the next load-more asks for that page again.
                if (tag.equals(requestTag) && currentPage > 1) {
                    currentPage--;
                    refreshLayout.setLoadingState(false, false, false);
                }
                showTimedDialog(errMsg, 3000, false);
            } else {
                // tag is compared against requestTag by calling equals on tag, so the
                // empty-list state is applied only to replies tagged with this screen's list
                // request.
                if (tag.equals(requestTag)) {
                    isEmptyResult = true;   // 結果爲空
                    adapter.clear();     // 先清空
                    adapter.notifyDataSetChanged();
                    // With no rows, the scroll-to-top button is hidden again after
                    // showMyLeaveMessage had shown it.
                    scrollToTopButton.hide();
                    refreshLayout.setLoadingState(false, false, true);
                }
            }
        }
    }

    /**
     * Rounds the page count up. Example: total 40 with 20 per page gives 2 pages, and total 41
     * gives 3. At the last page, currentPage stays put and noMoreData becomes true.
     */
    public void loadNextPage() {
        if (pagination == null) return;

        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        if (totalPages > currentPage) {
            currentPage++;
        } else {
            // 沒有更多的頁面了
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * 做刷新
     *
     * @param model
     */
    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel model) {
        // Page 1 replaces the adapter contents, and later pages append. The pagination is updated
        // from every reply, and the delayed spinner stop runs at the end of every non-null reply.
        if (model == null) return;
        scrollToTopButton.show();           // 顯示移動至頂部按鈕
        pagination = model.getPagination();
        // 如果拿到了數據 就更新UI
        if (model.getData().size() > 0) {
            if (currentPage == 1) {
                isEmptyResult = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // Example: total 7 is below 20, so the footer shows no-more at once. Total 20 is
                // not below 20, so the footer stays ready, and the next load-more computes 1 page
                // and sets noMoreData.
                if (model.getPagination().getTotal() < pageSize) {
                    // 滿足條件  直接停止加載
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    isEmptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page only ends paging. An empty first page clears the rows and shows
            // the empty footer.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                // 如果到底證明沒有訂單
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        finishRefreshWithDelay();
    }

    @Override
    public void showAdvertising(AdvertisingListModel resultModel) {

    }

    @Override
    public void showReduceAdBidResult(String s, boolean b) {

    }

    @Override
    public void onOrderHandle(int index, int typeId) {
        // typeId comes from the setTypeID calls in setupViews: 0 for reply, 2 for hide, 3 for
        // not-answered.
        switch (typeId) {
            case 0:      // 回覆
                if (messageItem == null) return;
                // Whether a screen actually opens depends on the release permissions that
                // showCheckReleaseResult has stored so far.
                openAssignActivity(messageItem);
                break;
            case 2:     // 隱藏
                // 隱藏問題
                sendEvent("question hiding answer" , "button", "");
                // Hiding goes through a confirm dialog because, as the dialog says, it cannot be
                // undone. Only the right-hand button (dialog_cancel, which reads confirm2 here)
                // sends the request.
                AppUtils.showMessageDialog(this, "",
                        "隱藏後，商品詳情頁將不再顯示當前問答內容，且隱藏後無法取消",
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.confirm2),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_cancel:
                                        if (checkNetworkAvailable()) {
                                            if (messageItem != null) {
                                                messagePresenter.hideQa(messageItem.getiID());
                                            }
                                        }
                                        AppUtils.dismissDialog();
                                        break;
                                    case R.id.dialog_confirm:
                                        AppUtils.dismissDialog();
                                        break;
                                }
                            }
                        });
                break;
            case 3:         // 暫不回答
                // No confirmation is asked here. The request sends "1" with the item id, and its
                // result arrives in showNotAnswerUpdated.
                if (checkNetworkAvailable()) {
                    if (messageItem != null) {
                        messagePresenter.updateNotAnswer("1", messageItem.getiID());
                    }
                }
                break;
        }
    }

    private void openAssignActivity(MyGoodsLeaveMessageListItem item) {
        // The category travels as a string. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int cates = Integer.valueOf(item.getcGoodsCates());
        // When release is allowed, only categories 4, 5 and 11 have an extra gate. When it is
        // denied, authStatus 1 stops with the server's reason, and 0, 2 or 3 continue only with
        // identityStatus 2. Example: denied, authStatus 2 and identityStatus 2 fall through to the
        // category switch. Any other authStatus falls through as well.
        if (canRelease) {
            if (cates == 4) {
                // 游戲点卡发送权限
                if (cardSalePower == 0) {
                    showErrorDialog("您暫時無權發佈該類型的點數卡");
                    return;
                }
            } else if ((cates == 5) || (cates == 11)) {
                if (guaranteeStatus != 1) {
                    showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                    return;
                }
            }
        } else {
            // 如果不能發布
            if (authStatus == 1) {
                showTimedDialog(releaseReason, 2000, false);
                return;
            } else if ((authStatus == 3) || (authStatus == 0 || (authStatus == 2))) {

                if (identityStatus != 2) {
                    showErrorDialog("您暫時無權發佈該商品，請先通過身份驗證");
                    return;
                }
            }
        }



        // Sent once all the gates have passed, before the category switch, even when no screen is
        // opened afterwards.
        sendEvent("question details", "my product exclusive", "");

        // Every case passes the same extras: goods number, category string, card sale power, and
        // the asker's id as the user to assign to. Categories not listed here open nothing.
        switch (cates) {
            // 游戏币发送界面
            case 1: {
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsManagerActivity_Assign_Game_GameCurrency.class);
                    intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent.putExtra("KEY_icardsalepower",this.cardSalePower);
                    intent.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent);
                }
                break;
            }
            // 点卡发送界面
            case 4:
            // Categories 4 and 9 share the card package screen, but only 4 is gated by
            // cardSalePower.
            case 9:{
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsManagerActivity_Assign_Card_Package.class);
                    intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent.putExtra("KEY_icardsalepower",this.cardSalePower);
                    intent.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent);
                }
                break;
            }

            // 游戏账号发送界面
            case 3:{
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsManagerActivity_Assign_Game_Account.class);
                    intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent.putExtra("KEY_icardsalepower",this.cardSalePower);
                    intent.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent);
                }
                break;
            }

            // 游戏代练 发送界面
            case 5:{
                // A server-side gate added on top of the guarantee check that applies when release
                // is allowed.
                if (!canActPractice) {
                    showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                    return;
                }

                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsManagerActivity_Assign_Game_GameLeveling.class);
                    intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent.putExtra("KEY_icardsalepower",this.cardSalePower);
                    intent.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent);
                }
                break;
            }


            case 8:
            case 6:
            case 2:
            // Categories 2, 6, 7 and 8 share one assign screen.
            case 7:{
                //游戏充值或者手遊道具或者娛樂遊戲道具份
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
                    intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent.putExtra("KEY_icardsalepower",this.cardSalePower);
                    intent.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent);
                }
                break;
            }


            case 11:{
                //倉儲
                if (!canStorage) {
                    showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                    return;
                }

                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
                    intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent.putExtra("KEY_icardsalepower",this.cardSalePower);
                    intent.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * GoodsManagerView callbacks from here to the end of the class carry nothing this screen uses,
     * apart from showCheckReleaseResult.
     */
    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel resultModel) {

    }

    @Override
    public void showTryBidResult(String msg, boolean isApiSuccess) {

    }

    @Override
    public void showCancelBidResult(String msg, boolean isApiSuccess) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel resultModel) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel resultModel) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail resultModel) {

    }

    @Override
    public void showShelfStatusResult(int code, String msg, boolean isApiSuccess) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel resultModel) {

    }

    @Override
    public void showPlaceAdBidResult(String msg, boolean isApiSuccess) {

    }

    /**
     * 獲取賣家發布權限
     * @param msg
     * @param isApiSuccess
     */
    @Override
    public void showCheckReleaseResult(String msg, boolean isApiSuccess) {
        // On success it stores the five permission values in order. optInt gives 0 for a missing
        // power, while a missing boolean or reason throws JSONException. Example: without
        // bcanactpractice, canRelease and cardSalePower are updated and the remaining fields keep
        // their earlier values. A failed call changes nothing.
        if (isApiSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.getBoolean("status")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    canRelease = jsonObjectData.getBoolean("bcanrelease");
                    cardSalePower = jsonObjectData.optInt("icardsalepower");
                    canActPractice = jsonObjectData.getBoolean("bcanactpractice");
                    canStorage = jsonObjectData.getBoolean("bcanstorage");
                    releaseReason = jsonObjectData.getString("nvreason");
                } else {
                    String errorMsg = jsonObject.getString("info");
                    // Unlike the action results, no error text is shown here. The permission
                    // fields simply keep their earlier values.
                    if (handleSessionMessage(errorMsg) || handleLoginCode(getErrCode(jsonObject))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showCreateGoodsResult(String msg, boolean isApiSuccess) {

    }

    @Override
    public void showEditGoodsResult(String msg, boolean isApiSuccess) {

    }

    @Override
    public void showDeleteGoodsResult(String msg, boolean isApiSuccess) {

    }

    @Override
    public void showCreateAssignGoodsResult(String msg, boolean isApiSuccess) {

    }


    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {

    }


    @Override
    public void onClick(View v) {
        // Each case ignores rapid repeat taps through AppUtils.isFastClick.
        switch (v.getId()) {
            case R.id.saclerTotop:
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);
                break;
            case R.id.button_bar:
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsDetailFragmentActivity.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    startActivity(intent);
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.btn_recommended_ask:
                if (AppUtils.isFastClick()) return;
                int uid;
                try {
                    // A missing stored value would fail while unboxing; the catch maps that
                    // NullPointerException to 0, which means not logged in.
                    uid = (Integer) PrefsHelper.get(MyGoodsLeaveMessageDetailSellerActivity.this, "ACCESS_UID", 0);
                } catch (NullPointerException e) {
                    uid = 0;
                }
                if (uid == 0) {
                    // Without a stored uid, the user is sent to login instead of asking.
                    gotoLogin(false);
                    return;
                }

                AppLog.logError("商品详情我要提問");
                if (checkNetworkAvailable()) {
                    // 獲取定制問題
                    messagePresenter.loadFixedQuestions(goodsNo);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this returns true, the screen was redirected and none of the setup below runs.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.bts_my_goods_leave_message_detail, rootView);

        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.back_button_selector_2);
        noticeFrame.setOnClickListener(this);

        // The whole thread item travels as a Serializable extra under "item"; every field below is
        // copied from it.
        MyGoodsLeaveMessageListItem item = (MyGoodsLeaveMessageListItem) getIntent().getSerializableExtra("item");
        messageItem = item;
        if (messageItem == null) {
            finish();
            return;
        }
        goodsMsgId = item.getiID();
        goodsNo = item.getVcGoodsNo();
        goodsName = item.getNcGoodsName();
        goodsCates = item.getcGoodsCates();
        sellerId = item.getiReplyUserID();
        buyerId = item.getiAskUserID();
        // Absent extra means 0, the not-replied state.
        replyStatus = getIntent().getIntExtra("KEY_IS_REPLIED", 0);

        // Runs after the fields are filled because it reads sellerId, goodsName, goodsCates and
        // messageItem.
        setupViews();
        setButtonListeners();

        // Both presenters report back to this activity, through LeaveMessageView and
        // GoodsManagerView.
        messagePresenter = new GoodsQaPresenter(this, this);
        releasePresenter = new GoodsPresenter(this, this);
        // The adapter must exist before setupRefreshLayout, whose refresh callback clears it.
        initQuestionAdapter();
        setupRefreshLayout();
        // Looked up last. showMyLeaveMessage and onApiResult use it, and they only run after
        // onResume has sent a request.
        scrollToTopButton = findViewById(R.id.saclerTotop);
        scrollToTopButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static flags would otherwise carry the end-of-list or empty state over to the next
        // instance of this screen.
        noMoreData = false;
        isEmptyResult = false;
        currentPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("question details", "", "");

        // The permission query is repeated on every resume. The first page is requested again
        // unless the end of the list was reached.
        if (checkNetworkAvailable()) {
            // 查詢發布權限
            releasePresenter.checkRelease();
            // After load-more has reached the end, the list is left as it is on resume; otherwise
            // page 1 is fetched and replaces the rows through showMyLeaveMessage.
            if (!noMoreData) {
                currentPage = 1;
                messagePresenter.loadUserCenterQaDetail(viewerRole, goodsMsgId, pageSize, currentPage, requestTag);
            }
        }
    }

}
