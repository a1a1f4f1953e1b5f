/*
 * Shows a seller the buyer questions left on their goods in three tabs: unanswered, answered and
 * set aside as not answered yet. Each row lets the seller assign, reply, hide or postpone.
 * onCreate reads the user's verification flags, builds the list, adapter and pull-to-refresh
 * layout, then selectTab(0) requests page 1 through GoodsQaPresenter. onResume re-checks release
 * permission through GoodsManagerApi and reloads page 1. Responses come back through the
 * view callbacks: showMyLeaveMessages fills or appends rows, onApiResult handles empty and session
 * results, showNotAnswerUpdated and showQaHidden reload after postponing or hiding, and
 * showCheckReleaseResult stores the
 * flags openAssignPage checks. The paging fields (pageNo, replyStatus, replyFilter, hasNoMore,
 * isEmpty) are shared by every request and callback, so each tab switch, refresh or action resets
 * them before asking for page 1.
 */
package com.i7391.i7391App.activity.message.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTabRadioButton;
import com.i7391.i7391App.uilibrary.views.navitabbutton.OrderHandleButton;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsLeaveMessageListSellerActivity extends BaseActivity implements LeaveMessageView, NaviTabRadioButton.OnIndexClickListener, View.OnClickListener, GoodsManagerView {

    /**
     * Set to true by loadNextPage once the last page has been reached. Because it is static, its
     * value is shared by all instances and outlives the activity, which is why onCreate and
     * onDestroy reset it.
     */
    private static boolean hasNoMore = false;
    /**
     * Set by onApiResult when the server reports an empty data set; onLoadMore then shows the
     * empty footer instead of requesting. Like hasNoMore, it is static and is reset in onDestroy.
     */
    private static boolean isEmpty = false;
    /**
     * Sends the list, hide and not-answer requests; results arrive in showMyLeaveMessages,
     * onApiResult, showQaHidden and showNotAnswerUpdated.
     */
    private GoodsQaPresenter listPresenter;
    /**
     * Used here for checkRelease, whose result arrives in showCheckReleaseResult.
     */
    private GoodsPresenter statusPresenter;
    private int categoryId;
    private int subCategoryId;
    private String keyword;
    /**
     * Together with replyFilter this selects the tab's data: tab 0 is 0/0, tab 1 is 1/0 and tab 2
     * is 1/1. replyStatus also decides whether rows show unread counts, and it is passed to the
     * detail page.
     */
    private int replyStatus;
    private int replyFilter;
    /**
     * Items per request; loadNextPage also divides the server total by it to get the page count.
     */
    private int pageSize = 20;
    /**
     * 1-based page to request next; showMyLeaveMessages replaces the list when it is 1 and appends
     * otherwise.
     */
    private int pageNo = 1;
    /**
     * Page count derived in loadNextPage; it stays 0 until a page has been loaded, so onLoadMore
     * treats that state as having no more pages.
     */
    private int totalPages;
    /**
     * Card-selling permission from showCheckReleaseResult; 0 means no permission (per the server field
     * comment) and blocks category 4 in openAssignPage. It is also forwarded to every assign page.
     */
    private int cardSalePower;
    /**
     * This flag and canStorage gate categories 5 and 11 in openAssignPage. All four permission
     * fields keep their Java defaults (false, 0, null) until showCheckReleaseResult succeeds.
     */
    private boolean canPractice;
    private boolean canStorage;
    /**
     * Server-supplied text shown when release is not allowed and idCardValid is 1.
     */
    private String releaseReason;
    private boolean canRelease;
    /**
     * Pagination of the last non-null list response; loadNextPage does nothing while it is null.
     */
    private Pagination pagination;
    /**
     * userType, idCardValid and bailValid are copied from the logged-in user once in onCreate and
     * feed openAssignPage's permission checks.
     */
    private int userType;
    private int idCardValid;
    private int bailValid;
    /**
     * Holds the three tab buttons; the array index equals the tab index used by selectTab and
     * onIndexClick.
     */
    private NaviTabRadioButton [] tabButtons;
    /**
     * Last selected tab; onIndexClick compares against it so that tapping the current tab again
     * does not reload.
     */
    private int currentTab;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;
    private ListView listView;
    private FloatingActionButton backToTopButton;
    private BaseListAdapter<MyGoodsLeaveMessageListItem> adapter;

    /**
     * Binds one question per row and wires its four action buttons. It needs listView, so
     * initListViews must run first.
     */
    private void initAdapter() {
        adapter = new BaseListAdapter<MyGoodsLeaveMessageListItem>(this, R.layout.listitem_seller_leavemessage) {
            @Override
            protected void convert(ViewHolder holder, final MyGoodsLeaveMessageListItem item) {

                // The divider above a row is hidden only for the first row.
                holder.setVisible(R.id.divider_fin, holder.getPosition() != 0);

                // The goods name gets a level icon span chosen from the goods category code.
                holder.setText(R.id.tv_order_good_name,
                        SpanUtils.levelIconSpan(MyGoodsLeaveMessageListSellerActivity.this,item.getNcGoodsName(),item.getcGoodsCates()));

                OrderHandleButton firstButton = (OrderHandleButton) holder.getView(R.id.otb1);
                OrderHandleButton secondButton = (OrderHandleButton) holder.getView(R.id.otb2);
                OrderHandleButton thirdButton = (OrderHandleButton) holder.getView(R.id.otb3);
                OrderHandleButton fourthButton = (OrderHandleButton) holder.getView(R.id.otb4);
                // ListView reuses row views, so buttons two to four are first reset to hidden. The
                // branches below then re-show those that apply, so a recycled row never keeps a
                // button from an earlier item.
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);

                // The typeID set on each button is the value the shared listener switches on: 0
                // assign, 1 reply, 2 hide, 3 postpone.
                firstButton.setIndex(0);            //指派
                firstButton.setTypeID(0);
                firstButton.setText(getResources().getString(R.string.str_sale_assign));
                firstButton.setBackgroundRes(R.drawable.shape_otb_blue_s);
                firstButton.setTabTextColor(ContextCompat.getColor(MyGoodsLeaveMessageListSellerActivity.this,
                        R.color.color_fff));
                firstButton.setUnreadNotify(0);
                firstButton.setVisibility(View.VISIBLE);

                secondButton.setIndex(1);           //回复
                secondButton.setTypeID(1);
                secondButton.setText(getResources().getString(R.string.str_reply_msg));
                secondButton.setBackgroundRes(R.drawable.shape_otb_hollow_blue);
                secondButton.setTabTextColor(ContextCompat.getColor(MyGoodsLeaveMessageListSellerActivity.this,
                        R.color.color_38BFDC));
                secondButton.setUnreadNotify(0);
                secondButton.setVisibility(View.VISIBLE);

                // An already hidden question gets no hide button; the dialog below warns that
                // hiding cannot be undone.
                if (item.isbIsHidden()){
                    thirdButton.setVisibility(View.GONE);
                } else {
                    thirdButton.setIndex(2);            //隐藏
                    thirdButton.setTypeID(2);
                    thirdButton.setText(getResources().getString(R.string.str_hide));
                    thirdButton.setBackgroundRes(R.drawable.shape_otb_hollow_blue);
                    thirdButton.setTabTextColor(ContextCompat.getColor(MyGoodsLeaveMessageListSellerActivity.this,
                            R.color.color_38BFDC));
                    thirdButton.setUnreadNotify(0);
                    thirdButton.setVisibility(View.VISIBLE);
                }

                // A question already marked not-answered gets no postpone button.
                if (item.isbIsNotAnswer()){
                    fourthButton.setVisibility(View.GONE);
                } else {
                    fourthButton.setIndex(3);            //暂不回答
                    fourthButton.setTypeID(3);
                    fourthButton.setText(getResources().getString(R.string.str_postpone_reply));
                    fourthButton.setBackgroundRes(R.drawable.shape_otb_hollow_blue);
                    fourthButton.setTabTextColor(ContextCompat.getColor(MyGoodsLeaveMessageListSellerActivity.this,
                            R.color.color_38BFDC));
                    fourthButton.setUnreadNotify(0);
                    fourthButton.setVisibility(View.VISIBLE);
                }

                // Category codes "04" and "09" show card category and card points names; every
                // other code shows game and server names. For example, "04" gives "cardCates /
                // cardPoints", while "01" gives "game / server".
                holder.setText(R.id.tv_order_goods_info_line2,
                        //point card类
                        ("04".equals(item.getcGoodsCates()) || "09".equals(item.getcGoodsCates()))?
                                //手机游戏点数卡+电脑游戏点数卡
                                item.getNcCardCatesName() + " / " + item.getNcCardPointsName()
                                :
                                //其它多属性类
                                item.getNcGameName() + " / " + item.getNcServerName());
                holder.setText(R.id.tv_title,item.getNcNotes());

                // Unread counts appear only on the unanswered tab (replyStatus 0). Three unread
                // messages show "【3】" in the brighter red; zero shows empty text, so the second
                // color has no visible effect.
                if (replyStatus==0){
                    holder.setTextColor(R.id.tv_title_num,
                            item.getiNoReadNums()>0?
                                    ContextCompat.getColor(MyGoodsLeaveMessageListSellerActivity.this, R.color.color_FF1100) :
                                    ContextCompat.getColor(MyGoodsLeaveMessageListSellerActivity.this,R.color.color_A51336));
                    holder.setText(R.id.tv_title_num,
                            item.getiNoReadNums()>0?
                                    "【"+item.getiNoReadNums()+"】":"");
                } else {
                    holder.setText(R.id.tv_title_num, "");
                }

                holder.setText(R.id.tv_title_id, "買家 NO." +item.getiAskUserID());

                // Tapping the contact area opens the detail page. isFastClick drops rapid repeat
                // taps so that only one detail screen opens.
                holder.setOnClickListener(R.id.ll_contact, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        openDetail(item);
                    }
                });

                // One listener serves all four buttons and dispatches on typeID, not on the
                // position index.
                OrderHandleButton.OnOrderHandleClickListener onOrderHandleClickListener = new OrderHandleButton.OnOrderHandleClickListener() {
                    @Override
                    public void onOrderHandle(int index, int typeID) {
                        switch (typeID){
                            case 0:
                                //指派
                                openAssignPage(item);
                                break;

                            case 1:
                                //回复
                                openDetail(item);
                                break;

                            case 2:
                                //隐藏
                                //提示用户隐藏后的相关信息

                                sendEvent("question hiding answer","button","");

                                // Asks for confirmation before hiding. The button reading
                                // str_cancel (dialog_confirm) just closes the dialog. The one
                                // reading R.string.dialog_btn_ok (dialog_cancel) sends hideQa when online
                                // and closes the dialog either way; the outcome arrives in
                                // showQaHidden.
                                AppUtils.showMessageDialog(MyGoodsLeaveMessageListSellerActivity.this, "",
                                        //提示用户隐藏后的相关信息
                                        "隱藏後，商品詳情頁將不再顯示當前問答內容，且隱藏後無法取消",
                                        getResources().getString(R.string.str_cancel),
                                        getResources().getString(R.string.dialog_btn_ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case R.id.dialog_confirm:
                                                        AppUtils.dismissDialog();
                                                        break;
                                                    case R.id.dialog_cancel:
                                                        //隐藏api
                                                        if (checkNetworkAvailable()) {
                                                            listPresenter.hideQa(item.getiID());
                                                        }
                                                        AppUtils.dismissDialog();
                                                        break;
                                                }
                                            }
                                        });
                                break;

                            case 3:
                                //暂不回答
                                if (checkNetworkAvailable()) {
                                    // Marks the question as not answered for now, with no
                                    // confirmation; the outcome arrives in showNotAnswerUpdated.
                                    listPresenter.updateNotAnswer("1",item.getiID());
                                }
                                break;
                        }
                    }
                };

                firstButton.setOnOrderHandleClickListener(onOrderHandleClickListener);
                secondButton.setOnOrderHandleClickListener(onOrderHandleClickListener);
                thirdButton.setOnOrderHandleClickListener(onOrderHandleClickListener);
                fourthButton.setOnOrderHandleClickListener(onOrderHandleClickListener);

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Finds the list and the back-to-top button and sets up the tabs; it must run before
     * initAdapter, which attaches the adapter to listView.
     */
    private void initListViews() {
        listView = (ListView) findViewById(R.id.listView);
        backToTopButton = (FloatingActionButton) findViewById(R.id.btn_back_to_top);
        initTabs();
    }

    /**
     * Wires pull-to-refresh and load-more. Both listeners read and reset the shared paging fields,
     * and they rely on adapter existing by the time the user pulls.
     */
    private void initRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshStatusText = (TextView) findViewById(R.id.tv_refresh_status);
        refreshTimeText = (TextView) findViewById(R.id.tv_refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.str_pull_fresh_below));
                // Both pull callbacks show the last refresh time that finishRefresh stored under
                // this preference key; a missing or empty value shows the "none" text.
                String refreshTime = (String) PrefsHelper.get(MyGoodsLeaveMessageListSellerActivity.this,
                        "PRE_REFRESH_TIME_NO_31", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.str_last_refresh_time) + refreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.str_last_refresh_none));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.str_pull_fresh_past));
                String refreshTime = (String) PrefsHelper.get(MyGoodsLeaveMessageListSellerActivity.this,
                        "PRE_REFRESH_TIME_NO_31", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.str_last_refresh_time) + refreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.str_last_refresh_none));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.str_refreshing));

                // Clears the load-more footer state before the new first page arrives.
                refreshLayout.setLoadingState(false, false, false);

                // When offline the spinner is stopped and no request is sent, so the old rows
                // stay.
                if (!checkNetworkAvailable()) {
                    finishRefresh();
                    return;
                }

                // Resetting pageNo to 1 and clearing the rows makes showMyLeaveMessages treat the
                // response as a fresh first page.
                pageNo = 1;
                hasNoMore = false;
                isEmpty = false;
                adapter.clear();
                listView.smoothScrollToPosition(0);
                listPresenter.loadUserCenterQaList(categoryId, subCategoryId,
                        keyword, replyStatus, replyFilter, pageSize, pageNo,title);
            }
        });

        // Load-more calls loadNextPage first, which either advances pageNo or sets hasNoMore, and
        // the checks below then use those results. For example, with 45 items and pageSize 20
        // there are 3 pages: from page 1 it requests page 2, and at page 3 it sets hasNoMore and
        // shows the no-more footer.
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    loadNextPage();
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                    return;
                }
                // An empty data set reported by onApiResult shows the empty footer and sends no
                // request.
                if (isEmpty) {
                    refreshLayout.setLoadingState(false, false, true);
                    return;
                }

                // Also stops when totalPages is below pageNo, such as 0 pages counted before any
                // pagination arrived while pageNo is 1.
                if (hasNoMore || totalPages < pageNo) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {

                    if (checkNetworkAvailable()) {
                        listPresenter.loadUserCenterQaList(categoryId, subCategoryId, keyword,
                                replyStatus, replyFilter, pageSize, pageNo,title);

                    }
                }
            }
        });
    }

    /**
     * The tabs are, in order, unanswered, answered and not answered yet. Each gets its index and
     * this activity as click listener, so onIndexClick receives the index that selectTab expects.
     */
    private void initTabs() {
        tabButtons = new NaviTabRadioButton[3];
        tabButtons[0] = (NaviTabRadioButton) findViewById(R.id.tb_unanswered);
        tabButtons[1] = (NaviTabRadioButton) findViewById(R.id.tb_answered);
        tabButtons[2] = (NaviTabRadioButton) findViewById(R.id.tb_not_answered_yet);


        tabButtons[0].setTitle(getString(R.string.str_leavemessages_unanswered_seller));
        tabButtons[0].setIndex(0);
        tabButtons[0].setTopRightIVShow(false);
        tabButtons[0].setNaviTabuttonOnClickListener(this);

        tabButtons[1].setTitle(getString(R.string.str_leavemessages_answered_seller));
        tabButtons[1].setIndex(1);
        tabButtons[1].setTopRightIVShow(false);
        tabButtons[1].setNaviTabuttonOnClickListener(this);

        tabButtons[2].setTitle(getString(R.string.str_leavemessages_not_answered_yet));
        tabButtons[2].setIndex(2);
        tabButtons[2].setTopRightIVShow(false);
        tabButtons[2].setNaviTabuttonOnClickListener(this);
    }

    /**
     * Highlights the chosen tab, stops any running refresh, then sets the tab's filter pair and
     * requests page 1 with the rows cleared. When offline only the highlight changes; the old rows
     * and filter values stay.
     */
    private void selectTab(int index) {
        tabButtons[0].setSelectedButton(false);
        tabButtons[1].setSelectedButton(false);
        tabButtons[2].setSelectedButton(false);

        tabButtons[index].setSelectedButton(true);

        finishRefresh();

        switch (index) {
            case 0:
                //切换页签清空集合重新请求
                sendEvent("question list", "unanswered", "");
                if (checkNetworkAvailable()) {
                    replyStatus = 0;
                    replyFilter = 0;
                    pageNo = 1;

                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    hasNoMore = false;

                    listPresenter.loadUserCenterQaList(categoryId, subCategoryId,
                            keyword, replyStatus, replyFilter, pageSize, pageNo,title);
                }
                break;
            case 1:
                sendEvent("question list", "answered", "");
                if (checkNetworkAvailable()) {
                    replyStatus = 1;
                    replyFilter = 0;
                    pageNo = 1;

                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    hasNoMore = false;
                    listPresenter.loadUserCenterQaList(categoryId, subCategoryId,
                            keyword, replyStatus, replyFilter, pageSize, pageNo,title);
                }
                break;
            case 2:
                sendEvent("question list", "not answered yet", "");
                if (checkNetworkAvailable()) {
                    replyStatus = 1;
                    replyFilter = 1;
                    pageNo = 1;

                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    hasNoMore = false;
                    listPresenter.loadUserCenterQaList(categoryId, subCategoryId,
                            keyword, replyStatus, replyFilter, pageSize, pageNo,title);
                }
                break;
        }
    }

    /**
     * Works only while the layout is refreshing. After a one-second delay it stops the spinner,
     * resets the header and stores the current friendly time for the pull callbacks. The
     * isFinishing check keeps the delayed task from touching views of an activity that is closing.
     */
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(MyGoodsLeaveMessageListSellerActivity.this,
                                "PRE_REFRESH_TIME_NO_31", refreshTime);

                        refreshStatusText.setText(getResources().getString(R.string.str_pull_fresh_below));
                    }
                }
            }, 1000);
        }
    }

    /**
     * 问答详情
     * item 当前对象
     */
    private void openDetail(MyGoodsLeaveMessageListItem item) {
        // Passes the row item and the current replyStatus (as KEY_IS_REPLIED) to the detail page;
        // it does nothing when offline.
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, MyGoodsLeaveMessageDetailSellerActivity.class);
            intent.putExtra("item", item);
            intent.putExtra("KEY_IS_REPLIED",replyStatus);
            startActivity(intent);
        }
    }

    //打开指派
    private void openAssignPage(MyGoodsLeaveMessageListItem item) {
        // The category code string is parsed as an integer, so "04" becomes 4 and "09" becomes 9.
        // A non-numeric code would throw NumberFormatException.
        int goodsCates = Integer.valueOf(item.getcGoodsCates());

        // When release is allowed, category 4 additionally needs card-selling power and categories
        // 5 and 11 need bailValid 1. Until showCheckReleaseResult succeeds, canRelease is false and the
        // identity-card branch below is used.
        if (canRelease) {
            if (goodsCates == 4 && cardSalePower == 0) {
                showErrorDialog("您暫時無權發佈該類型的點數卡");
                return;
            }
            if ((goodsCates == 5 || goodsCates == 11) && bailValid != 1) {
                showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                return;
            }
        }else {
            // When release is not allowed, idCardValid 1 shows the server's reason and stops.
            // Values 0, 2 and 3 stop unless userType is 2, and any other value falls through to
            // the assign pages.
            switch (idCardValid) {
                case 1:
                    showTimedDialog(releaseReason, 2000, false);
                    return;
                case 0:
                case 2:
                case 3:
                    if (userType!=2){
                        showErrorDialog("您暫時無權發佈該商品，請先通過身份驗證");
                        return;
                    }
                    break;
            }
        }

        sendEvent("question list", "my product exclusive", "");
        // Each category opens its own assign page, and all of them receive the same four extras:
        // goods number, category code, card-selling power and the asking buyer's id as the
        // assignee. Categories 2, 6, 7, 8 and 11 share one page, and 4 and 9 share the
        // card-package page. Other codes do nothing.
        switch (goodsCates) {
            case 1:
                if (checkNetworkAvailable()) {
                    Intent intent1 = new Intent(this, GoodsManagerActivity_Assign_Game_GameCurrency.class);
                    intent1.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent1.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent1.putExtra("KEY_icardsalepower", cardSalePower);
                    intent1.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent1);
                }
                break;

            case 2:
            case 6:
            case 7:
            case 8:
                if (checkNetworkAvailable()) {
                    Intent intent3 = new Intent(this,
                            GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
                    intent3.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent3.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent3.putExtra("KEY_icardsalepower", cardSalePower);
                    intent3.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent3);
                }
                break;
            case 3:
                if (checkNetworkAvailable()) {
                    Intent intent4 = new Intent(this, GoodsManagerActivity_Assign_Game_Account.class);
                    intent4.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent4.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent4.putExtra("KEY_icardsalepower", cardSalePower);
                    intent4.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent4);
                }
                break;

            case 4:
            case 9:
                if (checkNetworkAvailable()) {
                    Intent intent5 = new Intent(this, GoodsManagerActivity_Assign_Card_Package.class);
                    intent5.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent5.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent5.putExtra("KEY_icardsalepower", cardSalePower);
                    intent5.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent5);
                }
                break;

            // Category 5 also needs canPractice, and category 11 below needs canStorage; both come
            // from showCheckReleaseResult.
            case 5:
                if (!canPractice) {
                    showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                    return;
                }
                if (checkNetworkAvailable()) {
                    Intent intent6 = new Intent(this, GoodsManagerActivity_Assign_Game_GameLeveling.class);
                    intent6.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent6.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent6.putExtra("KEY_icardsalepower", cardSalePower);
                    intent6.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent6);
                }
                break;
            case 11:
                if (!canStorage) {
                    showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                    return;
                }
                if (checkNetworkAvailable()) {
                    Intent intent7 = new Intent(this,
                            GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
                    intent7.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent7.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                    intent7.putExtra("KEY_icardsalepower", cardSalePower);
                    intent7.putExtra("KEY_Assignuserid",item.getiAskUserID());
                    startActivity(intent7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The empty callbacks from here to showAnswerSent are part of LeaveMessageView; this activity
     * does nothing with them.
     */
    @Override
    public void showAdvertising(AdvertisingListModel model) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {

    }

    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel model) {

    }


    @Override
    public void showLeaveMessage(String result) {

    }

    @Override
    public void showAnswerSent(String result) {

    }

    /**
     * Handles a list page. A null model returns before finishRefresh, so the spinner keeps running
     * in that case. The pagination is kept for loadNextPage.
     */
    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel model) {
        if (model == null) {
            return;
        }

        pagination = model.getPagination();

        backToTopButton.show();


        if (model.getData().size() > 0) {

            // Page 1 replaces the rows. A total below pageSize means everything fits on one page,
            // so the no-more footer is shown: for example, a total of 12 against 20 shows it,
            // while 45 leaves load-more active.
            if (pageNo == 1) {
                isEmpty = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    hasNoMore = false;
                    isEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }

            } else {
                // Later pages append to the rows already shown.
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, false);
            }

        } else {
            // No rows on page 1 shows the empty state; no rows on a later page shows the no-more
            // footer.
            if (pageNo == 1) {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        finishRefresh();
    }

    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel model) {

    }

    /**
     * 提问详情查询
     */
    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel model) {

    }

    /**
     * 暂不回答结果
     *
     * @param response
     * @param flag
     */
    @Override
    public void showNotAnswerUpdated(String response, boolean flag) {
        // With flag true, response is parsed as JSON, and a true status reloads page 1 of the
        // current tab so the postponed question moves out of the list. A false status checks the
        // info text and error code for an expired session before showing the info. A JSON error
        // shows a generic message. With flag false, response itself is shown as the message text.
        if (flag) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("status")) {
                    sendEvent("question not answered yet", "success", "");
                    showTimedDialog("已移至暫不回答", 1000, true);
                    if (checkNetworkAvailable()) {
                        pageNo = 1;
                        hasNoMore = false;
                        isEmpty = false;
                        adapter.clear();
                        listView.smoothScrollToPosition(0);

                        listPresenter.loadUserCenterQaList(categoryId, subCategoryId, keyword,
                                replyStatus, replyFilter, pageSize, pageNo,title);

                    }

                } else {
                    sendEvent("question not answered yet", "fail", getErrCode(result) + "_" + result.getString("info"));

                    if (handleSessionMessage(result.getString("info")) || handleLoginCode(getErrCode(result))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(result.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("question not answered yet", "fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("question not answered yet", "fail", "-1");
            showTimedDialog(response, 3000, false);
        }
    }

    /**
     * 隐藏信息
     *
     * @param response
     * @param flag
     */
    @Override
    public void showQaHidden(String response, boolean flag) {
        // Same flow as showNotAnswerUpdated for the hide result: success reloads page 1 of the current
        // tab, so the row shows without its hide button, and failure goes through the same session
        // check.
        if (flag) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("status")) {

                    showTimedDialog("回答隱藏成功", 1000, true);
                    sendEvent("question hiding answer", "success", "");
                    if (checkNetworkAvailable()) {
                        pageNo = 1;
                        hasNoMore = false;
                        isEmpty = false;
                        adapter.clear();
                        listView.smoothScrollToPosition(0);

                        listPresenter.loadUserCenterQaList(categoryId, subCategoryId, keyword,
                                replyStatus, replyFilter, pageSize, pageNo,title);

                    }
                } else {
                    sendEvent("question hiding answer", "fail", getErrCode(result) + "_" + result.getString("info"));

                    if (handleSessionMessage(result.getString("info")) || handleLoginCode(getErrCode(result))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(result.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("question hiding answer", "fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("question hiding answer", "fail", "-1");
            showTimedDialog(response, 3000, false);
        }
    }

    /**
     * 卖家发佈权限检查
     * @param response
     * @param flag
     */
    @Override
    public void showCheckReleaseResult(String response, boolean flag) {
        // Stores the release permissions that openAssignPage checks. optInt gives 0 when the card
        // power field is absent, while getBoolean and getString throw. Because the fields are
        // assigned in order, a missing later field leaves the earlier ones updated and the rest at
        // their old values. A false flag is ignored, so the permissions also keep their old
        // values.
        if (flag) {
            try {
                JSONObject result = new JSONObject(response);

                if (result.getBoolean("status")) {
                    JSONObject data = result.getJSONObject("data");
                    canRelease = data.getBoolean("bcanrelease");
                    cardSalePower = data.optInt("icardsalepower");//发佈点数卡权限，0为没有

                    canPractice = data.getBoolean("bcanactpractice");
                    canStorage = data.getBoolean("bcanstorage");

                    releaseReason = data.getString("nvreason");

                } else {
                    if (handleSessionMessage(result.getString("info")) || handleLoginCode(getErrCode(result))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The empty callbacks from here to showCardPackages are part of GoodsManagerView; this
     * activity does nothing with them.
     */
    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel model) {

    }

    @Override
    public void showPlaceAdBidResult(String result, boolean flag) {

    }

    @Override
    public void showCancelBidResult(String result, boolean flag) {

    }

    @Override
    public void showTryBidResult(String result, boolean flag) {

    }

    @Override
    public void showCreateAssignGoodsResult(String result, boolean flag) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail model) {

    }

    @Override
    public void showShelfStatusResult(int tag, String result, boolean flag) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showCreateGoodsResult(String result, boolean flag) {

    }

    @Override
    public void showEditGoodsResult(String result, boolean flag) {

    }

    @Override
    public void showDeleteGoodsResult(String result, boolean flag) {

    }


    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {

    }

    @Override
    public void showReduceAdBidResult(String result, boolean flag) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel model) {

    }

    /**
     * The tag is compared with title, the loading text set in onCreate and passed with every list
     * request, so only list results are handled. A session message or login code opens the login
     * dialog. Either spelling of the empty-data-set message sets isEmpty, shows the empty footer
     * and hides the back-to-top button. The rows are cleared for a matching result for the first
     * page that is empty, a login error or the empty data set; any other failure keeps them.
     */
    @Override
    public void onApiResult(String jsonString, final int responseType, Object tag) {

        finishRefresh();

        if (tag.equals(title)) {
            if (null != jsonString && !"".equals(jsonString)) {
                if (handleSessionMessage(jsonString) || handleLoginCode(responseType)) {
                    showLoginExpiredDialog(false);
                } else if ("數据集为空".equals(jsonString) || "數據集為空".equals(jsonString)) {
                    isEmpty = true;
                    refreshLayout.setLoadingState(false, false, true);
                    backToTopButton.hide();
                    AppLog.logError("没有數據");
                } else {
                    // A failed later page goes back to the last page that arrived and ends the
                    // loading footer, so the next load-more asks for that page again.
                    if (pageNo > 1) {
                        pageNo--;
                        refreshLayout.setLoadingState(false, false, false);
                    }
                    return;
                }
            }
            if (pageNo == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 下一页
     */
    public void loadNextPage() {

        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();

        totalPages = (int) Math.ceil(((double) pagination.getTotal()) / ((double) pageSize));

        if (totalPages > pageNo) {
            pageNo++;
        } else {
            hasNoMore = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * currentTab starts at 0, so tapping the first tab right after opening does not reload.
     */
    @Override
    public void onIndexClick(int index) {
        if(currentTab != index){
            currentTab = index;
            selectTab(index);
        }
    }

    @Override
    public void onClick(View v) {
        // The first case finishes the activity after a fast-click guard; noticeFrame is given this
        // listener in onCreate. The back-to-top button scrolls the list to the first row.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.btn_back_to_top:
                listView.smoothScrollToPosition(0);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the rest of setup is skipped and no views or
        // presenters are created.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_goods_msg_list_seller, rootView);

        applyDefaultStatusBarColor();

        showSubtitle(this.getResources().getString(R.string.str_order_title_seller));
        showNoticeImage(R.drawable.message_text_icon);
        noticeFrame.setOnClickListener(this);

        // Without a logged-in user the activity finishes. With one, it copies the verification
        // flags, sets the default filters and title tag, and builds the presenters.
        if (ShopApplication.loadUserInfor() != null) {
            userType = ShopApplication.loadUserInfor().getTiUserType();
            idCardValid = ShopApplication.loadUserInfor().getbIsValidateIDCard();
            bailValid = ShopApplication.loadUserInfor().getbIsBailValid();

            title = getResources().getString(R.string.str_errmeg_loading_data);

            hasNoMore = false;
            categoryId = 0;
            subCategoryId = 0;
            keyword = "";
            replyStatus = 0;
            replyFilter = 0;
            currentTab = 0;

            listPresenter = new GoodsQaPresenter(this, this);
            statusPresenter = new GoodsPresenter(this, this);

            // Order matters here: initListViews finds listView before initAdapter attaches the
            // adapter. selectTab runs last because it uses refreshLayout and adapter.
            initListViews();
            initAdapter();
            initRefreshLayout();
            backToTopButton.setOnClickListener(this);

            selectTab(currentTab);
        } else {
            finish();
        }
    }

    /**
     * The static flags are reset because they outlive this instance and would otherwise affect the
     * next one.
     */
    @Override
    protected void onDestroy() {

        if (adapter != null && adapter.getCount() > 0) {
            adapter.clear();
        }
        pageNo = 1;
        hasNoMore = false;
        isEmpty = false;

        super.onDestroy();
    }

    /**
     * Each time the screen is shown, it re-checks release permission and re-requests page 1
     * unless hasNoMore is set, so showMyLeaveMessages replaces the list instead of appending.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("question list","","");
        if (checkNetworkAvailable()) {
            statusPresenter.checkRelease();
            if (!hasNoMore) {
                pageNo = 1;
                listPresenter.loadUserCenterQaList(categoryId, subCategoryId, keyword,
                        replyStatus, replyFilter, pageSize, pageNo,title);
            }
        }
    }
}
