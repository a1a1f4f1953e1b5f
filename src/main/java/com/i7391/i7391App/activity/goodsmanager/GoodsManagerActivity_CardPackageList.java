/*
 * Shows a paged list of card-package items fetched by GoodsPresenter.loadCardList, for the list
 * type passed in as KEY_TYPE. onResume and pull-to-refresh request page 1. Load-more first
 * advances currentPage through loadNextPage, using the Pagination kept from the last response.
 * Replies arrive in showCardPackages, which replaces the rows for page 1 and appends them for
 * later pages, or in onApiResult for errors and empty results. The two callbacks share
 * currentPage, pagination and the isLastPage and isEmptyResult flags. Tapping a row opens the
 * detail screen for that item.
 */
package com.i7391.i7391App.activity.goodsmanager;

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
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListItem;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

//卡包列表
public class GoodsManagerActivity_CardPackageList extends BaseActivity implements View.OnClickListener, GoodsManagerView {

    private ListView listView;
    private BaseListAdapter<GoodsManagerCardPackageListItem> adapter;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText, refreshTimeText;
    private GoodsPresenter presenter;
    private FloatingActionButton fab;
    private Pagination pagination;
    /**
     * Rows requested per call, and the divisor used to turn the server's total count into a page
     * count.
     */
    private int pageSize = 20;
    /**
     * currentPage is 1-based and is the page that the next or pending request asks for; totalPages
     * stays 0 until loadNextPage has a Pagination to read.
     */
    private int totalPages, currentPage = 1;
    /**
     * These flags are static, so every instance of this activity shares them; onDestroy resets
     * them so the next opening starts from page 1.
     */
    private static boolean isLastPage, isEmptyResult;
    /**
     * The KEY_TYPE extra, passed to every loadCardList call and forwarded unchanged to the detail
     * screen.
     */
    private String listType;

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new BaseListAdapter<GoodsManagerCardPackageListItem>(this, R.layout.listitem_card_package_list) {
            @Override
            protected void convert(ViewHolder holder, final GoodsManagerCardPackageListItem item) {
                // The count is wrapped in full-width parentheses; 25 remaining shows as "（25）".
                holder.setText(R.id.tv_title, item.getNcCardName());
                holder.setText(R.id.tv_count, "（" + item.getiRemainCardNums() + "）");
                // Counts of 20 or more get the brownness-red colour and lower counts get
                // black-gray, e.g. 20 is red and 19 is gray.
                if (item.getiRemainCardNums() >= 20) {
                    holder.setTextColor(R.id.tv_count, ContextCompat.getColor(GoodsManagerActivity_CardPackageList.this, R.color.text_brownness_red));
                } else {
                    holder.setTextColor(R.id.tv_count, ContextCompat.getColor(GoodsManagerActivity_CardPackageList.this, R.color.text_black_gray));
                }
                // The upper divider is hidden on the first row and the lower divider is shown only
                // there.
                holder.setVisible(R.id.v_line_up, holder.getPosition() != 0);
                holder.setVisible(R.id.v_line_down, holder.getPosition() == 0);
                //跳轉詳情頁
                holder.setOnClickListener(R.id.iv_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that AppUtils.isFastClick() flags is dropped, so a double tap does
                        // not open the detail screen twice.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        //跳轉到詳情頁
                        Intent intent = new Intent(GoodsManagerActivity_CardPackageList.this, GoodsManagerActivity_CardPackageDetailList.class);
                        // The detail screen reads these four extras by key, so the key strings
                        // must match what it expects.
                        intent.putExtra("KEY_Card_Package_iCardCatesId", item.getiCardCatesId());
                        intent.putExtra("KEY_Card_Package_iRemainCardNums", item.getiRemainCardNums());
                        intent.putExtra("KEY_Card_Package_ncCardName", item.getNcCardName());
                        intent.putExtra("KEY_TYPE", listType);
                        startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshStatusText = (TextView) findViewById(R.id.tv_status);
        refreshTimeText = (TextView) findViewById(R.id.tv_refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh_pull_label));
                // The saved time is written by completeRefreshDelayed under this key; an empty or
                // null value shows the label without a time.
                String lastRefreshTime = (String) PrefsHelper.get(GoodsManagerActivity_CardPackageList.this, "PRE_REFRESH_TIME_NO_28", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.pull_to_refresh_last_update));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.pull_to_refresh_last_label_update) + lastRefreshTime);
                }

            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh_release_label));
                // Same lookup as onPullBelowThreshold, only the status label differs.
                String lastRefreshTime = (String) PrefsHelper.get(GoodsManagerActivity_CardPackageList.this, "PRE_REFRESH_TIME_NO_28", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.pull_to_refresh_last_update));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.pull_to_refresh_last_label_update) + lastRefreshTime);
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh_refreshing_label));
                // The footer is reset before the reload so a "no more" or empty state from the old
                // list does not stay shown.
                refreshLayout.setLoadingState(false, false, false);

                if (checkNetworkAvailable()) {
                    // Paging state is reset and the rows are cleared before the request, so the
                    // page-1 response in showCardPackages fills an empty list.
                    currentPage = 1;
                    isLastPage = false;
                    isEmptyResult = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.loadCardList(listType, pageSize, currentPage, title);
                } else {
                    // With no network nothing is requested, and the spinner is collapsed after the
                    // usual delay.
                    completeRefreshDelayed();
                }
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // loadNextPage runs before the checks below, so currentPage already points at
                    // the page to fetch. Before any response pagination is null, totalPages stays
                    // 0 and currentPage 1, so 0 < 1 selects the no-more footer.
                    loadNextPage();
                    if (isEmptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (isLastPage || totalPages < currentPage) {
                        // Either loadNextPage found no further page, or the page count is below
                        // currentPage.
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            presenter.loadCardList(listType, pageSize, currentPage, title);
                        }
                    }
                } else {
                    // Without network the footer is simply reset and the page number is left as
                    // loadNextPage set it.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    private void completeRefreshDelayed() {
        // This only acts while a refresh is showing. The collapse is delayed by 3000 ms, and the
        // time of that collapse is saved as the last refresh time shown by onPullBelowThreshold and
        // onPullPastThreshold.
        if (refreshLayout.isRefreshing()) {
            // 3秒后收起
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(GoodsManagerActivity_CardPackageList.this, "PRE_REFRESH_TIME_NO_28", time);
                        refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh_pull_label));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onApiResult(String message, int errorCode, Object tag) {
        // Called first so the refresh spinner collapses after any result, including errors.
        completeRefreshDelayed();
        if (handleSessionMessage(message) || handleLoginCode(errorCode)) {
            // A session message or a login error code both lead to the login-expired dialog, and
            // no list state is changed.
            showLoginExpiredDialog(true);
        } else if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            // The presenter passes the request's title back in tag. The list is cleared only
            // when it matches this screen's title, so an empty result for another request leaves
            // this list alone. tag is dereferenced here, so it must not be null for these
            // messages.
            if (tag.equals(title)) {
                isEmptyResult = true;
                adapter.clear();
                adapter.notifyDataSetChanged();
                fab.hide();
                // The footer is switched to the same empty state that showCardPackages uses for an
                // empty first page.
                refreshLayout.setLoadingState(false, false, true);
            }
        } else {
            // A failed later page is requested again by the next load-more.
            if (currentPage > 1) {
                // e.g. a failed page 3 drops currentPage to 2, so the next loadNextPage moves it
                // back to 3.
                currentPage = currentPage - 1;
            }
            refreshLayout.setLoadingState(false, false, false);
            // Any other message is shown to the user in a dialog for 3000 ms.
            showTimedDialog(message, 3000, false);
        }
    }

    // 加載下一頁
    public void loadNextPage() {
        // Without a Pagination from a previous response no page count is known, so currentPage is
        // left as is.
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();
        // Page count rounds up: a total of 45 with pageSize 20 gives ceil(2.25) = 3.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);

        // 是否可以加載下一頁
        if (totalPages > currentPage) {
            // With 3 pages, currentPage 1 becomes 2; at currentPage 3 the else branch marks the
            // last page instead.
            currentPage += 1;
        } else {
            isLastPage = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The floating button returns the list to its first row.
                listView.smoothScrollToPosition(0);
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The notice frame shows the add drawable set in onCreate, and a tap on it closes
                // this screen.
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, the rest of setup is skipped and no views or
        // presenter are created.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_normal, rootView);
        applyDefaultStatusBarColor();

        listType = getIntent().getStringExtra("KEY_TYPE");
        // KEY_TYPE "04" (point cards) and "09" (packages) pick the list title. Any other value leaves
        // title as set by the base class.
        if ("04".equals(listType)) {
            title = getResources().getString(R.string.goodsmanager_title_package_list);
        } else if ("09".equals(listType)) {
            title = getResources().getString(R.string.goodsmanager_title_card_list);
        }
        showSubtitle(title);
        showNoticeImage(R.drawable.add);
        noticeFrame.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // The presenter reports back through this activity's GoodsManagerView callbacks.
        presenter = new GoodsPresenter(this, this);

        // The adapter must exist before any response reaches showCardPackages, and fab is looked
        // up here because showCardPackages and onApiResult call show and hide on it.
        initListView();
        initRefreshLayout();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLastPage = false;
        isEmptyResult = false;
        currentPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("04".equals(listType)) {
            // The screen name sent depends on the list type; other types send none.
            sendScreenView("added package", "", "");
        } else if ("09".equals(listType)) {
            sendScreenView("added card", "", "");
        }

        // onResume requests page 1 each time the screen returns, unless paging has already
        // reached the last page, so the shown rows are replaced rather than appended.
        if (checkNetworkAvailable() && !isLastPage) {
            currentPage = 1;
            presenter.loadCardList(listType, pageSize, currentPage, title);
        }

    }


    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel model) {
        // A null model returns before completeRefreshDelayed, so a spinner that is showing is not
        // collapsed by this call.
        if (model == null)
            return;
        fab.show();

        // 設置分頁資料
        pagination = model.getPagination();
        if (model.getData().size() > 0) {
            // 第一頁 & 有資料
            if (currentPage == 1) {
                isEmptyResult = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);//強制將 list 置頂
                // A total below one page, e.g. 15 with pageSize 20, means no second page exists,
                // so the no-more footer is shown at once.
                if (model.getPagination().getTotal() < pageSize) {
                    // 判斷資料數否超過一次顯示數量
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    isLastPage = false;
                    isEmptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages are appended to the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // 無資料
            if (currentPage != 1) {
                // An empty later page means the end of the list has been reached.
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                // An empty first page clears any old rows and shows the empty footer.
                refreshLayout.setLoadingState(false, false, true);
            }
        }

        // Runs after every non-null model, so the pull-to-refresh spinner always collapses once
        // data arrives.
        completeRefreshDelayed();
    }

    /**
     * The GoodsManagerView callbacks from here to the end have empty bodies, so results delivered
     * to them leave this screen unchanged.
     */
    @Override
    public void showAdvertising(AdvertisingListModel model) {

    }

    @Override
    public void showCancelBidResult(String msg, boolean success) {

    }

    @Override
    public void showTryBidResult(String msg, boolean success) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel model) {

    }

    @Override
    public void showCreateAssignGoodsResult(String msg, boolean success) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {

    }

    @Override
    public void showPlaceAdBidResult(String msg, boolean success) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail model) {

    }

    @Override
    public void showCheckReleaseResult(String msg, boolean success) {

    }

    @Override
    public void showShelfStatusResult(int tag, String msg, boolean success) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showCreateGoodsResult(String msg, boolean success) {

    }

    @Override
    public void showEditGoodsResult(String msg, boolean success) {

    }

    @Override
    public void showDeleteGoodsResult(String msg, boolean success) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {

    }

    @Override
    public void showReduceAdBidResult(String msg, boolean success) {

    }

}
