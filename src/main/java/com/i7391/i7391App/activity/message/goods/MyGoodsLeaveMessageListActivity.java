/*
 * Shows the user's product questions as a paged list with two tabs, replied and unreplied, and
 * opens a detail screen when a row is tapped. Each load goes through
 * GoodsQaPresenter.loadUserCenterQaList with the current filters, the page size, the page number
 * and the screen title as tag. Rows come back through showMyLeaveMessages; errors and empty sets
 * come back through onApiResult, which checks that tag. Pull-to-refresh, tab switches and
 * load-more all change currentPage, reachedEnd and isEmpty, and advancePage turns the last
 * pagination total into a page count. onCreate must bind views, build the adapter and set up the
 * refresh listeners before the first tab is selected.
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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTabRadioButton;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

/**
 * 我的商品留言列表
 */

public class MyGoodsLeaveMessageListActivity extends BaseActivity implements LeaveMessageView,
        NaviTabRadioButton.OnIndexClickListener, View.OnClickListener {

    // Model
    private int pageSize;
    /**
     * One-based page sent with each request; it goes back to 1 on refresh, on a tab switch and in
     * onDestroy.
     */
    private int currentPage;
    /**
     * listType, goodsType, keyword, replyStatus and sortOrder are passed unchanged to every list
     * request; onCreate sets their starting values.
     */
    private int listType;
    private int goodsType;
    private String keyword;
    /**
     * 1 while the replied tab is active and 0 for the unreplied tab; the adapter and the detail
     * intent read it too.
     */
    private int replyStatus;
    private int sortOrder;
    /**
     * Page count worked out by advancePage, not the raw item total.
     */
    private int totalPages;
    /**
     * Pagination from the last non-null result. While it is null, advancePage does nothing, so
     * totalPages stays 0 and load-more treats 0 < 1 as the end of the list.
     */
    private Pagination pagination;
    /**
     * These two flags are static, so every instance of this screen shares them; onCreate,
     * onDestroy, refresh and tab switches reset them.
     */
    private static boolean reachedEnd;
    /**
     * Set only when the API reports an empty data set. Load-more then shows the empty-list footer
     * instead of asking for another page.
     */
    private static boolean isEmpty;

    // UI
    private GoodsQaPresenter presenter;
    /**
     * Created in initRefreshListeners. It must exist before selectTab runs, because
     * stopRefreshDelayed reads its refreshing state.
     */
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;

    /**
     * Two buttons; index 0 is the replied tab and index 1 the unreplied tab.
     */
    private NaviTabRadioButton[] tabButtons;
    private ListView listView;
    private FloatingActionButton fab;
    /**
     * Index of the tab last clicked; onIndexClick uses it to ignore taps on the tab already
     * chosen.
     */
    private int selectedTab;

    // adapters
    private BaseListAdapter<MyGoodsLeaveMessageListItem> adapter;


    /**
     * Each request asks for 20 rows, starting from page 1.
     */
    public MyGoodsLeaveMessageListActivity() {
        pageSize = 20;
        currentPage = 1;
    }

    /**
     * Adapters
     **/

    private void initAdapter() {
        // Builds one row per item and attaches the adapter to listView, so bindViews must already
        // have found the list.
        adapter = new BaseListAdapter<MyGoodsLeaveMessageListItem>(this, R.layout.cell_goods_leave_message_list_item) {
            @Override
            protected void convert(ViewHolder holder, final MyGoodsLeaveMessageListItem item) {

                // The goods name is passed through SpanUtils together with the category code,
                // which may add an icon span to the text.
                holder.setText(R.id.item_goods_name_tv, SpanUtils.levelIconSpan(MyGoodsLeaveMessageListActivity.this,
                        item.getNcGoodsName(), item.getcGoodsCates()));
                // Categories "04" and "09" show the card category and card points names; every
                // other category shows the game and server names.
                holder.setText(R.id.description_tv,
                        "04".equals(item.getcGoodsCates()) || "09".equals(item.getcGoodsCates()) ?
                                item.getNcCardCatesName() + " / " + item.getNcCardPointsName() :
                                item.getNcGameName() + " / " + item.getNcServerName());

                holder.setText(R.id.last_update_tv, item.getdLastUpdateTime());
                holder.setText(R.id.notes_tv, item.getNcNotes());

                // The unread count is only shown on the replied tab (replyStatus 1); other tabs
                // clear it. A count above zero is shown in red inside brackets; zero shows an
                // empty string.
                if (replyStatus == 1) {
                    holder.setTextColor(R.id.unread_count_tv, ContextCompat.getColor(MyGoodsLeaveMessageListActivity.this,
                            item.getiNoReadNums() > 0 ? R.color.my_red_primary : R.color.my_green_600));
                    holder.setText(R.id.unread_count_tv,
                            item.getiNoReadNums() > 0 ? "【" + item.getiNoReadNums() + "】" : "");

                } else {
                    holder.setText(R.id.unread_count_tv, "");
                }

                // Sellers are shown only by numeric ID after a fixed label.
                holder.setText(R.id.seller_name_tv, "賣家 NO." + item.getiReplyUserID());

                // A tap is ignored when it follows another too quickly or when there is no
                // network. Otherwise the detail screen gets the item's keys and the current
                // replyStatus.
                holder.setOnClickListener(R.id.cell_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) return;

                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(MyGoodsLeaveMessageListActivity.this,
                                    MyGoodsLeaveMessageDetailActivity.class);
                            intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                            intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                            intent.putExtra("KEY_GOODS_NAME", item.getNcGoodsName());
                            intent.putExtra("KEY_GOODS_LEAVE_MESSAGE_iID", item.getiID());
                            intent.putExtra("KEY_SELLER_ID", item.getiReplyUserID());
                            intent.putExtra("KEY_IS_REPLIED", replyStatus);
                            startActivity(intent);
                        }
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }


    /** Binding Views and clicks **/
    private void bindViews() {
        // Views must be looked up after the layout has been inflated into rootView in onCreate.
        listView = (ListView) findViewById(R.id.listView);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        initTabs();
    }

    private void bindFabListener() {
        fab.setOnClickListener(this);
    }


    private void initRefreshListeners() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshStatusText = (TextView) findViewById(R.id.refresh_status);
        refreshTimeText = (TextView) findViewById(R.id.refresh_time);

        // Both pull callbacks show the last refresh time saved by stopRefreshDelayed under
        // "PRE_REFRESH_TIME_NO_10". When no time has been stored, the default "" selects the
        // no-refresh-time text.
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.msg_release_to_refresh));
                String refreshTime =  (String)PrefsHelper.get(MyGoodsLeaveMessageListActivity.this,
                        "PRE_REFRESH_TIME_NO_10", "");

                if(!"".equals(refreshTime) && refreshTime != null){
                    refreshTimeText.setText(getResources().getString(R.string.msg_last_refresh_time) + refreshTime);
                }else{
                    refreshTimeText.setText(getResources().getString(R.string.msg_no_refresh_time));
                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.msg_drag_to_refresh));
                String refreshTime =  (String)PrefsHelper.get(MyGoodsLeaveMessageListActivity.this,
                        "PRE_REFRESH_TIME_NO_10", "");

                if(!"".equals(refreshTime) && refreshTime != null){
                    refreshTimeText.setText(getResources().getString(R.string.msg_last_refresh_time) + refreshTime);
                }else{
                    refreshTimeText.setText(getResources().getString(R.string.msg_no_refresh_time));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.msg_refreshing));

                // Clears the footer state left by an earlier end-of-list or empty result before
                // page 1 is fetched again.
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {

                    currentPage = 1;
                    reachedEnd = false;
                    isEmpty = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);

                    presenter.loadUserCenterQaList(listType, goodsType, keyword, replyStatus,
                            sortOrder, pageSize, currentPage, title);

                } else {
                    // With no network, the spinner is only stopped, after the usual one-second
                    // delay, and the rows already shown stay.
                    stopRefreshDelayed();
                }

            }
        });

        // Load-more first moves currentPage forward. It then picks the footer state: empty set,
        // end of pages, or a request for the new page. Example: total 45, pageSize 20 gives 3
        // pages. Loads from page 1 and page 2 fetch pages 2 and 3; at page 3 advancePage sets
        // reachedEnd and the footer shows the end state.
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    advancePage();
                    if (isEmpty) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (reachedEnd || totalPages < currentPage) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            presenter.loadUserCenterQaList(listType, goodsType, keyword, replyStatus,
                                    sortOrder, pageSize, currentPage, title);
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });

    }


    /** NaviTab and its Logic **/

    // tab
    private void initTabs() {
        // The tab array is filled here and then indexed directly by selectTab, so only indexes 0
        // and 1 are valid.
        tabButtons = new NaviTabRadioButton[2];

        tabButtons[0] = (NaviTabRadioButton) findViewById(R.id.tab_question_replied);
        tabButtons[1] = (NaviTabRadioButton) findViewById(R.id.tab_question_unreplied);

        tabButtons[0].setTitle(getString(R.string.title_replied_questions));
        tabButtons[0].setIndex(0);
        tabButtons[0].setTopRightIVShow(false);
        tabButtons[0].setNaviTabuttonOnClickListener(this);

        tabButtons[1].setTitle(getString(R.string.title_unreplied_questions));
        tabButtons[1].setIndex(1);
        tabButtons[1].setTopRightIVShow(false);
        tabButtons[1].setNaviTabuttonOnClickListener(this);

    }


    /**
     * The tapped tab is highlighted before the network check. With no network, the highlight moves
     * but replyStatus and the rows stay as they were. Otherwise the page is reset to 1, the rows
     * are cleared and the first page for the new reply status is requested.
     */
    private void selectTab(int index) {
        tabButtons[0].setSelectedButton(false);
        tabButtons[1].setSelectedButton(false);

        tabButtons[index].setSelectedButton(true);

        stopRefreshDelayed();

        switch (index) {
            case 0:

                if (checkNetworkAvailable()) {

                    replyStatus = 1;

                    currentPage = 1;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    reachedEnd = false;

                    presenter.loadUserCenterQaList(listType, goodsType, keyword, replyStatus,
                            sortOrder, pageSize, currentPage, title);
                }
                break;
            case 1:

                if (checkNetworkAvailable()) {

                    replyStatus = 0;

                    currentPage = 1;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    reachedEnd = false;

                    presenter.loadUserCenterQaList(listType, goodsType, keyword, replyStatus,
                            sortOrder, pageSize, currentPage, title);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless the spinner is showing. After one second, and only if the activity is
     * not finishing, it stops the spinner, resets the layout and stores the current time for the
     * pull callbacks to show.
     */
    private void stopRefreshDelayed() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        MyGoodsLeaveMessageListActivity.this.refreshLayout.setRefreshing(false);
                        MyGoodsLeaveMessageListActivity.this.refreshLayout.resetNow();

                        String refreshTime = DateTimeUtils.formatFriendlyTime(
                                System.currentTimeMillis());
                        PrefsHelper.put(MyGoodsLeaveMessageListActivity.this,
                                "PRE_REFRESH_TIME_NO_10", refreshTime);

                        refreshStatusText.setText(getResources().getString(R.string.msg_release_to_refresh));
                    }
                }
            }, 1000);
        }
    }

    /**
     * A null result returns before the spinner is stopped. Otherwise the rows of page 1 replace
     * the list and the rows of later pages are appended.
     */
    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel data) {

        if (data == null)
            return;

        pagination = data.getPagination();
        fab.show();
        if (data.getData().size() > 0) {

            if (currentPage == 1) {
                isEmpty = false;
                adapter.clear();
                adapter.addAll(data.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // When the total is below one page size, everything fits on page 1. The footer
                // then takes the same end-of-list state that load-more uses.
                if (data.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    reachedEnd = false;
                    isEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                adapter.addAll(data.getData());
                adapter.notifyDataSetChanged();

                refreshLayout.setLoadingState(false, false, false);
            }

        } else {
            // An empty first page clears the list and shows the empty footer. An empty later page
            // only shows the end-of-list footer and keeps the rows already loaded.
            if (currentPage == 1) {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }

        // The pull spinner is stopped after every non-null result, whichever branch ran.
        stopRefreshDelayed();
    }


    /**
     * The spinner is stopped first in all cases. The rest only acts on results tagged with this
     * screen's title, the tag that every load here sends.
     */
    @Override
    public void onApiResult(String message, int statusCode, Object tag) {
        stopRefreshDelayed();

        if (tag.equals(title)) {
            if (message != null && !"".equals(message)) {
                // A session message or a login status code opens the login-expired dialog, and a
                // first-page result then empties the list below.
                if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
                    showLoginExpiredDialog(false);
                } else if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                    isEmpty = true;
                    refreshLayout.setLoadingState(false, false, true);
                    fab.hide();

                    AppLog.logError("没有數據");
                } else {
                    // A failed later page goes back to the last page that arrived and ends the
                    // loading footer, so the next load-more asks for that page again.
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.setLoadingState(false, false, false);
                    }
                    return;
                }
            }
            // A result for the first page that reaches this branch with this screen's tag empties
            // the list: an empty message, login expiry and the empty data set. Other failures
            // have kept the rows shown.
            if (currentPage == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Turns the pagination total into a page count by rounding total / pageSize up, then moves to
     * the next page if one remains. Example: total 40 gives 2 pages; currentPage 1 becomes 2, and
     * at 2 reachedEnd is set and currentPage stays.
     */
    public void advancePage() {
        if (pagination == null) return;

        totalPages = pagination.getTotal();

        totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);
        if (totalPages > currentPage) {
            currentPage += 1;
        } else {
            reachedEnd = true;
            AppLog.logError("沒有更多了");
        }
    }


    /**
     * Repeated taps on the tab already chosen are ignored, so they do not reload the list.
     */
    @Override
    public void onIndexClick(int index) {
        if (selectedTab != index) {
            selectedTab = index;
            selectTab(index);
        }
    }

    // 返回按鈕與回到頂部按鈕的點擊事件
    @Override
    public void onClick(View v) {
        // The back frame finishes the activity unless the tap follows another too quickly; the fab
        // only scrolls the list to the top.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.fab:
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    // Activity
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // Returns early, before any view is inflated, when the base activity redirects to the
        // splash screen.
        if (redirectToSplash(saveInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_goods_leave_message_list, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_my_questions));

        showNoticeImage(R.drawable.ic_arrow_back_white_24dp);
        noticeFrame.setOnClickListener(this);

        // Must be set before selectTab, because title is the tag sent with every load and the tag
        // that onApiResult compares against.
        title = getResources().getString(R.string.title_my_questions);

        reachedEnd = false;
        listType = 1;
        goodsType = 0;
        keyword = "";

        // The screen starts on the replied tab, so replyStatus 1 matches selectedTab 0.
        replyStatus = 1;
        sortOrder = 0;
        selectedTab = 0;

        presenter = new GoodsQaPresenter(this, this);

        // Order matters: bindViews finds listView and the tabs, initAdapter attaches to listView,
        // and initRefreshListeners creates refreshLayout. All three are used by selectTab.
        bindViews();
        initAdapter();
        initRefreshListeners();

        bindFabListener();

        selectTab(selectedTab);
    }


    /**
     * Resets the shared static flags and the page so that the next instance of this screen does
     * not start with this one's end-of-list or empty state.
     */
    @Override
    protected void onDestroy() {
        //清除adapter的数据
        if (adapter != null && adapter.getCount() > 0) {
            adapter.clear();
        }

        currentPage = 1;
        reachedEnd = false;
        isEmpty = false;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view event under a fixed screen name each time the screen comes to the
        // front.
        sendScreenView("Q&A member center question list", "", "");

        if (checkNetworkAvailable()) {
            // On resume the first page is requested again while still on it, unless paging has
            // already reached the end.
            if (!reachedEnd && currentPage == 1)
                presenter.loadUserCenterQaList(listType, goodsType, keyword, replyStatus,
                        sortOrder, pageSize, currentPage, title);
        }
    }

    /** callbacks not used by this screen **/
    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel data) { }

    /**
     * The presenter interface also reports answers, hiding, fixed questions and message details;
     * this list screen ignores those callbacks.
     */
    @Override
    public void showAnswerSent(String data) { }

    @Override
    public void showNotAnswerUpdated(String message, boolean isSuccess) { }

    @Override
    public void showQaHidden(String message, boolean isSuccess) { }

    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel data) { }

    @Override
    public void showLeaveMessage(String message) { }

    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel data) { }
}
