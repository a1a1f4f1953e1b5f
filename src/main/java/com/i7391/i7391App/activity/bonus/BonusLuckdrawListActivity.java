/*
 * Shows the user's lottery prize records as a paged list with pull-to-refresh and load-more.
 * onCreate wires the adapter and the refresh callbacks, then asks PrizePresenter for page 1.
 * Results arrive in showLuckdrawList, and errors arrive in onApiResult, matched by the title tag.
 * pageIndex, totalPages, pagination and the static allLoaded/emptyLoaded flags are shared by the
 * refresh, load-more and result callbacks. A refresh resets them to page 1, loadNextPage advances
 * them from the last pagination, and each result sets the footer state. After every result the
 * spinner is stopped three seconds later and the time is saved for the pull hint.
 */
package com.i7391.i7391App.activity.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.BonusView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;
import com.i7391.i7391App.presenter.PrizePresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

/**
 *  抽奖记录列表
 */
public class BonusLuckdrawListActivity extends BaseActivity implements BonusView, View.OnClickListener {
    private PrizePresenter presenter;

    /**
     * Last pagination returned by the server; it stays null until the first successful result, and
     * while null loadNextPage changes nothing.
     */
    private Pagination pagination;
    /**
     * Static, so both flags are shared by every instance of this screen and outlive it; refresh
     * and onDestroy reset them to false.
     */
    private static boolean allLoaded = false;
    private static boolean emptyLoaded = false;
    private ListView listView;
    private BaseListAdapter<BonusLuckdrawListItem> adapter;
    private FloatingActionButton scrollTopButton;

    /**
     * Sent unchanged with every request.
     */
    private int listType = 0;
    /**
     * Used both as the requested page size and as the divisor when loadNextPage turns the record
     * total into a page count.
     */
    private int pageSize = 20;
    /**
     * 1-based page to request next; onCreate, onResume and a refresh set it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Page count computed in loadNextPage; it stays 0 until the first load-more after a result.
     */
    private int totalPages;

    private MyRefreshLayout refreshLayout;
    private TextView statusText;
    private TextView lastRefreshText;

    /**
     * Requests the current pageIndex only when the network check passes; the presenter answers
     * through showLuckdrawList or onApiResult, tagged with title.
     */
    private void requestRecords() {
        if (checkNetworkAvailable()) {
            presenter.loadPrizeDetails(pageIndex, pageSize, listType, title);
        }
    }


    private void bindClickListeners() {
        scrollTopButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    private void initRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout_pulltorefresh);
        statusText = (TextView) findViewById(R.id.text_pulltorefresh_swipetorefresh_statustext);
        lastRefreshText = (TextView) findViewById(R.id.text_pulltorefresh_swipetorefresh_lastrefreshedtext);

        // Both pull callbacks show the last refresh time stored by finishRefreshDelayed, or a
        // generic timer label when nothing is stored yet.
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                statusText.setText(getResources().getString(R.string.information_pull_to_refresh_refreshing));
                refreshLayout.setLoadingState(false, false, false);
                // Without network the spinner is still stopped through the delayed finish, so it
                // does not stay visible.
                if (!checkNetworkAvailable()) {
                    finishRefreshDelayed();
                } else {
                    // Paging state is reset and the list cleared before asking for page 1 again,
                    // so the answer replaces the list instead of being appended.
                    pageIndex = 1;
                    allLoaded = false;
                    emptyLoaded = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.loadPrizeDetails(pageIndex, pageSize, listType, title);
                }

            }

            @Override
            public void onPullBelowThreshold() {
                statusText.setText(getResources().getString(R.string.information_pull_to_refresh_pull_label));
                String refreshTime = (String) PrefsHelper.get(BonusLuckdrawListActivity.this, "PRE_REFRESH_TIME_NO_11", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.information_pull_to_refresh_last_refresh) + refreshTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.information_pull_to_refresh_timer_label));
                }
            }

            @Override
            public void onPullPastThreshold() {
                statusText.setText(getResources().getString(R.string.information_pull_to_refresh_release_label));
                String refreshTime = (String) PrefsHelper.get(BonusLuckdrawListActivity.this, "PRE_REFRESH_TIME_NO_11", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.information_pull_to_refresh_last_refresh) + refreshTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.information_pull_to_refresh_timer_label));
                }
            }
        });

        // Load-more moves pageIndex forward first and requests only while pages remain. Example:
        // 45 records with pageSize 20 gives 3 pages; from page 1 it requests page 2. At page 3
        // allLoaded is set and the footer goes to its no-more state (second flag true).
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (!checkNetworkAvailable()) {
                    refreshLayout.setLoadingState(false, false, false);
                } else {
                    loadNextPage();
                    // An earlier empty result keeps the footer in its empty state (third flag
                    // true) and sends no request.
                    if (emptyLoaded) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }
                    if (!allLoaded && totalPages >= pageIndex) {
                        if (checkNetworkAvailable()) {
                            presenter.loadPrizeDetails(pageIndex, pageSize, listType, title);
                        }
                    } else {
                        refreshLayout.setLoadingState(false, true, false);
                    }
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<BonusLuckdrawListItem>(this, R.layout.item_bonus_luckdraw_list) {
            @Override
            protected void convert(ViewHolder holder, final BonusLuckdrawListItem item) {
                // The divider is shown only on the first row.
                holder.setVisible(R.id.item_divider, holder.getPosition() == 0); // item間距分割線
                holder.setText(R.id.item_tv1, item.getNcPrizeName());
                holder.setText(R.id.item_tv2, item.getdCreateTime());
                // 商品圖片
                IMBaseImageView imageView = (IMBaseImageView) holder.getView(R.id.item_iv);
                imageView.setDefaultImageRes(R.drawable.blanky315);
                imageView.setCorner(10);
                imageView.setImageUrl(item.getVcPicURL());
                // Status column by prize category: 1 shows the exchange label, 2 shows claimed or
                // unclaimed, 3 and 4 hide the text and show the button instead.
                switch (item.getTiPrizeCates()) {
                    case 1:
                        holder.setVisible(R.id.item_tv3, true);
                        holder.setVisible(R.id.item_bt1, false);
                        holder.setText(R.id.item_tv3, getResources().getString(R.string.button_activity_bonus_dialog_exchange));
                        break;
                    case 2:
                        // 2 实物
                        holder.setVisible(R.id.item_tv3, true);
                        holder.setVisible(R.id.item_bt1, false);

                        // A category-2 prize shows claimed only when an address is stored and the
                        // send status is 2. Status 0, 1 or any other value, or a null or empty
                        // address, all show unclaimed.
                        if (item.getmItemMallPrize().getNcAddress() != null && !"".equals(item.getmItemMallPrize().getNcAddress())){
                            switch (item.getTiSendStatus()) {
                                case 0:
                                    holder.setText(R.id.item_tv3, getResources().getString(R.string.button_activity_bonus_dialog_unclaimed));
                                    break;
                                case 1:
                                    holder.setText(R.id.item_tv3, getResources().getString(R.string.button_activity_bonus_dialog_unclaimed));
                                    break;
                                case 2:
                                    // 已領獎
                                    holder.setText(R.id.item_tv3, getResources().getString(R.string.button_activity_bonus_dialog_claimed));
                                    break;
                                default:
                                    holder.setText(R.id.item_tv3, getResources().getString(R.string.button_activity_bonus_dialog_unclaimed));
                                    break;
                            }
                        } else {
                            holder.setText(R.id.item_tv3, getResources().getString(R.string.button_activity_bonus_dialog_unclaimed));
                        }
                        break;
                    case 3:
                        holder.setVisible(R.id.item_tv3, false);
                        holder.setVisible(R.id.item_bt1, true);
                        break;
                    case 4:
                        holder.setVisible(R.id.item_tv3, false);
                        holder.setVisible(R.id.item_bt1, true);
                        break;
                }
                // Only category-2 rows respond to taps, by opening the real-prize list;
                // isFastClick drops rapid repeated taps.
                holder.setOnClickListener(R.id.item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        if (item.getTiPrizeCates() == 2) {
                            if (checkNetworkAvailable()) {
                                Intent intent = new Intent(BonusLuckdrawListActivity.this, BonusLuckdrawRealListActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter); // setup列表适配器
    }

    /**
     * Acts only while the spinner is refreshing. After 3000 ms it stops the spinner and stores a
     * friendly timestamp under the same preference key the pull callbacks read. The isFinishing
     * check skips the view updates once the activity is closing.
     */
    private void finishRefreshDelayed() {
        if (refreshLayout.isRefreshing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(BonusLuckdrawListActivity.this, "PRE_REFRESH_TIME_NO_11", refreshTime);
                        statusText.setText(getResources().getString(R.string.information_pull_to_refresh_pull_label));
                    }
                }
            }, 3000);
        }
    }

    /**
     * A null model is ignored, and in that case the spinner is not scheduled to stop.
     */
    @Override
    public void showLuckdrawList(BonusLuckdrawListModel model) {
        if (model == null) {
            return;
        }
        scrollTopButton.show();
        pagination = model.getPagination();

        if (pageIndex == totalPages) {
            allLoaded = true;
        }
        // Page 1 with data replaces the list. A total below pageSize means one page holds
        // everything, so the footer goes straight to the no-more state. Later pages are appended.
        if (model.getData().size() > 0) {
            if (pageIndex == 1) {
                // 刷新数据
                emptyLoaded = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    allLoaded = false;
                    emptyLoaded = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // 加载更多
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page means no more records. An empty page 1 clears the list and shows
            // the empty footer state.
            if (pageIndex != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                // 沒有記錄
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        finishRefreshDelayed();
    }

    /**
     * Handles only errors whose tag equals this screen's title. A session expiry opens the login
     * dialog and leaves the list untouched. The server's empty-data-set message marks emptyLoaded
     * and sets the empty footer. Every other case, including an empty message, ends with the list
     * cleared.
     */
    @Override
    public void onApiResult(String errorMessage, int errorCode, Object tag) {
        finishRefreshDelayed();
        if (tag.equals(title)) {
            if (errorMessage == null || "".equals(errorMessage)) {
            } else {
                if (handleSessionMessage(errorMessage) || handleLoginCode(errorCode)) {
                    showLoginExpiredDialog(false);
                    return;
                } else if ("數据集为空".equals(errorMessage) || "數據集為空".equals(errorMessage)) {
                    emptyLoaded = true;
                    refreshLayout.setLoadingState(false, false, true);
                    scrollTopButton.hide();
                    AppLog.logError("没有订單");
                }
            }
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    // 计算下一页页码
    public void loadNextPage() {
        // With no pagination yet, pageIndex and totalPages stay unchanged, so onLoadMore sees
        // totalPages 0 and shows the no-more state.
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();
        // The double cast avoids integer division. 45 / 20 as ints is 2 and would drop the last 5
        // records, while ceil(2.25) gives 3. A total of 40 gives exactly 2 pages.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);

        if (totalPages > pageIndex) {
            pageIndex = pageIndex + 1;
        } else {
            // 沒有更多了
            allLoaded = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showBonusDetail(BonusDetailModel model) {

    }

    @Override
    public void showLuckdrawResult(String message, boolean isSuccess) {

    }

    @Override
    public void showLuckdrawHistory(BonusLuckdrawHistoryModel model) {

    }

    @Override
    public void showItemPrizeClaimed(String message, boolean isSuccess) {

    }

    @Override
    public void showLuckdraws(BonusLuckdrawsModel model) {

    }

    @Override
    public void showItemMallPrize(String message, boolean isSuccess) {

    }

    /**
     * The back frame closes the screen and the floating button scrolls to the top; both ignore
     * rapid repeat taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.go_top_fab:
                if (AppUtils.isFastClick()) return;

                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirectToSplash returns true, setup ends before any layout is inflated.
        if (redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_bonus_luckdraw_list, rootView);
        applyDefaultStatusBarColor();

        // 标题栏
        showSubtitle(getResources().getString(R.string.button_activity_bonus_luckdraw_list));
        showNoticeImage(R.drawable.button_back);
        // title also serves as the request tag that onApiResult compares against, so it must be
        // set before the first request.
        this.title = getResources().getString(R.string.button_activity_bonus_luckdraw_list);

        // 实例化代理
        presenter = new PrizePresenter(this, this);
        listView = (ListView) findViewById(R.id.app_pulltorefresh_listview);
        scrollTopButton = (FloatingActionButton) findViewById(R.id.go_top_fab);

        setupAdapter();
        initRefreshLayout();
        bindClickListeners();

        // Initial load of page 1.
        if (checkNetworkAvailable()) {
            pageIndex = 1;
            requestRecords();
        }
    }

    @Override
    protected void onDestroy() {
        // The static flags are reset here, or they would carry into the next instance of this
        // screen.
        allLoaded = false;
        emptyLoaded = false;
        pageIndex = 1;
        // Clearing is wrapped so that an exception is only logged and super.onDestroy still runs.
        try {
            if (adapter != null && adapter.getCount() > 0) {
                adapter.clear();
            }
        } catch (Exception e) {
            AppLog.logError("非空判斷報空指針。。。看不懂啥情況。。。");
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("lottery recording", "", "");
        // The logged-in flag in ShopApplication triggers a reload of page 1 once. Clearing the
        // flag stops later resumes from reloading again.
        if (ShopApplication.isLoggedIn() && checkNetworkAvailable()) {
            pageIndex = 1;
            requestRecords();
            ShopApplication.setLoggedIn(false);
        }
    }
}
