/*
 * Shows a paged list of site notices with pull-to-refresh, load-more and a back-to-top button, and
 * fetches the pages through SiteNoticeApi. Each request passes pageSize, currentPage and the
 * inherited title. Results come back in showSiteNotice, and failures or empty results come back in
 * onApiResult. Paging state lives in currentPage, pagination and totalPages plus the static flags
 * isLastPage and isEmptyData, which the refresh, load-more and resume paths all read and reset.
 * finishRefreshDelayed ends the refresh animation three seconds after a response and records the
 * time shown on the next pull, and each row opens its notice URL in WebViewActivity.
 */
package com.i7391.i7391App.activity.message.sitenotice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.WebViewActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.SiteNoticeView;
import com.i7391.i7391App.presenter.SiteNoticeApi;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.SiteNoticeItem;
import com.i7391.i7391App.model.SiteNoticeModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

public class SiteNoticeActivity extends BaseActivity implements SiteNoticeView, View.OnClickListener {

    private ListView listView;
    private BaseListAdapter<SiteNoticeItem> adapter;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView lastRefreshTimeText;
    private int pageSize = 20;
    private int currentPage = 1;
    private FloatingActionButton backToTopButton;
    private Pagination pagination;
    /**
     * Static, so their values are shared across instances; onRefresh and onDestroy set both back
     * to false.
     */
    private static boolean isLastPage = false;
    private static boolean isEmptyData = false;
    private SiteNoticeApi presenter;
    private int totalPages;

    private void setupAdapter() {
        adapter = new BaseListAdapter<SiteNoticeItem>(this, R.layout.item_site_notice) {
            @Override
            protected void convert(ViewHolder holder, final SiteNoticeItem item) {
                // Only the first row shows the top line and the split line, and every other row
                // shows the background view instead.
                holder.setVisible(R.id.view_top_line, holder.getPosition() == 0);
                holder.setVisible(R.id.view_background, holder.getPosition() != 0);
                holder.setVisible(R.id.view_split_line, holder.getPosition() == 0);
                holder.setText(R.id.tv_sitenotice_title, item.getTitle());
                // Notices of type 1 are drawn in bold red, and all others in plain dark gray.
                holder.setTextColor(R.id.tv_sitenotice_title,
                        item.getType() == 1 ? ContextCompat.getColor(SiteNoticeActivity.this, R.color.red) :
                                ContextCompat.getColor(SiteNoticeActivity.this, R.color.dark_gray_33));
                holder.setTextBold(R.id.tv_sitenotice_title, item.getType() == 1);
                holder.setOnClickListener(R.id.fl_outer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) return;
                        // The notice opens only when a network connection is available; its URL is
                        // passed to WebViewActivity unchanged.
                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(SiteNoticeActivity.this, WebViewActivity.class);
                            intent.putExtra("KEY_WEBVIEW_LOADURL", item.getUrl());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void setupRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshStatusText = (TextView) findViewById(R.id.text_refresh_status);
        lastRefreshTimeText = (TextView) findViewById(R.id.text_last_refresh_time);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_release));
                // Reads the time saved by finishRefreshDelayed; an empty or missing value shows
                // the no-data text instead.
                String preTime = (String) PrefsHelper.get(SiteNoticeActivity.this, "PRE_REFRESH_TIME_NO_24", "");
                if (!"".equals(preTime) && preTime != null) {
                    lastRefreshTimeText.setText(getResources().getString(R.string.refresh_last_refresh_time) +
                            preTime);
                } else {
                    lastRefreshTimeText.setText(getResources().getString(R.string.refresh_last_refresh_time_nodata));
                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_pull_to_refresh));
                String preTime = (String) PrefsHelper.get(SiteNoticeActivity.this, "PRE_REFRESH_TIME_NO_24", "");
                if (!"".equals(preTime) && preTime != null) {
                    lastRefreshTimeText.setText(getResources().getString(R.string.refresh_last_refresh_time) +
                            preTime);
                } else {
                    lastRefreshTimeText.setText(getResources().getString(R.string.refresh_last_refresh_time_nodata));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_refreshing));
                refreshLayout.setLoadingState(false, false, false);
                // Without a network the animation is still ended after the usual delay, and both
                // the list and the paging state stay as they were.
                if (!checkNetworkAvailable()) {
                    finishRefreshDelayed();
                    return;
                }
                // Paging state is reset before the list is cleared so that the response lands in
                // the currentPage == 1 branch of showSiteNotice and replaces the rows.
                currentPage = 1;
                isLastPage = false;
                isEmptyData = false;
                adapter.clear();
                listView.smoothScrollToPosition(0);
                presenter.loadSiteNotices(pageSize, currentPage, title);
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (!checkNetworkAvailable()) {
                    refreshLayout.setLoadingState(false, false, false);
                    return;
                }
                // loadNextPage advances currentPage first, so the request below asks for the new
                // page. Before any response pagination is null, currentPage stays 1 and totalPages
                // is still 0, so the check 0 < 1 takes the no-more branch.
                loadNextPage();
                if (isEmptyData) {
                    refreshLayout.setLoadingState(false, false, true);
                    return;
                }
                // Example with 45 notices and pageSize 20: totalPages is 3, so successive calls
                // move currentPage to 2 and then to 3, and the call after that sets isLastPage, so
                // no request is sent.
                if (isLastPage || totalPages < currentPage) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    if (checkNetworkAvailable()) {
                        presenter.loadSiteNotices(pageSize, currentPage, title);
                    }
                }
            }
        });
    }

    private void finishRefreshDelayed() {
        // Does nothing unless the layout is currently refreshing, so the calls made after
        // load-more responses leave it alone.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 3000 ms delay can outlast the screen, so views are touched only if it is
                    // not finishing; the friendly time stored here is what the pull callbacks show
                    // as the last refresh.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String refreshTimeStr = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(SiteNoticeActivity.this, "PRE_REFRESH_TIME_NO_24",
                                refreshTimeStr);
                        refreshStatusText.setText(getResources().getString(R.string.refresh_status_release));
                    }
                }
            }, 3000);
        }
    }

    // 按總條數計算總頁數，未到最後一頁時頁碼加一
    public void loadNextPage() {
        // With no response yet there are no totals, so currentPage and totalPages stay as they
        // are.
        if (pagination == null) return;
        totalPages = pagination.getTotal();
        // Multiplying pageSize by 1.0 makes the division floating point, so ceil rounds a partial
        // page up: 41 notices at 20 per page give 2.05, which becomes 3 pages.
        totalPages = (int) Math.ceil(pagination.getTotal() / (pageSize * 1.0));
        if (totalPages > currentPage) {
            currentPage += 1;
        } else {
            isLastPage = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void onApiResult(String info, int errCode, Object extra) {
        // The refresh animation is ended on every result, whether it is an error or not.
        finishRefreshDelayed();
        if (handleSessionMessage(info) || handleLoginCode(errCode)) {
            showLoginExpiredDialog(true);
        } else {
            if ("數据集为空".equals(info) || "數據集為空".equals(info)) {
                // The empty-data text is acted on only when extra equals the title that this
                // screen sends with each request, and any other empty result is ignored; extra is
                // expected to be non-null, since equals is called on it.
                if (extra.equals(title)) {
                    isEmptyData = true;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    backToTopButton.hide();
                    refreshLayout.setLoadingState(false, false, true);
                }
            } else {
                // Any other message is shown in a 3000 ms dialog.
                showTimedDialog(info, 3000, false);
            }
        }
    }

    @Override
    public void showSiteNotice(SiteNoticeModel siteNoticeModel) {
        if (siteNoticeModel == null) return;
        backToTopButton.show();
        // Kept so that loadNextPage can compute the page count on the next load-more.
        pagination = siteNoticeModel.getPagination();

        if (siteNoticeModel.getData().size() > 0) {
            // Page 1 replaces the list, which covers both the first load and a pull-to-refresh;
            // later pages are appended instead.
            if (currentPage == 1) {
                isEmptyData = false;
                adapter.clear();
                adapter.addAll(siteNoticeModel.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // With fewer notices in total than pageSize, for example 12 under 20, everything
                // fits on this page. A total of exactly 20 takes the else branch, and the next
                // load-more then finds one page and stops.
                if (siteNoticeModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    isLastPage = false;
                    isEmptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(siteNoticeModel.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page shows the same state as reaching the last page, while an empty
            // first page clears the list and uses the empty-data state.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        // As in onApiResult, the refresh animation is ended after each response.
        finishRefreshDelayed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // noticeFrame is registered with this listener in onCreate, and a tap on it closes the
            // screen.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.btnBackToTop:
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_site_notice, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.page_title_message_site_notice));
        // Every loadSiteNotices call and the empty-data check in onApiResult use this value, so it
        // is set before the refresh listeners are installed.
        title = getResources().getString(R.string.page_title_message_site_notice);
        showNoticeImage(R.drawable.ic_notice);
        noticeFrame.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lvSiteNotice);
        presenter = new SiteNoticeApi(this, this);
        setupAdapter();
        setupRefresh();

        // showSiteNotice and onApiResult call show and hide on this button, so the field must be
        // set before any response arrives.
        backToTopButton = (FloatingActionButton) findViewById(R.id.btnBackToTop);
        backToTopButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static flags together with currentPage so that a new instance starts at page
        // 1 with loading allowed.
        isLastPage = false;
        isEmptyData = false;
        currentPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page on each return to the screen while only that page is shown and
        // the last page was not reached.
        if (checkNetworkAvailable() && !isLastPage && currentPage == 1) {
            // The response lands in the page-1 branch of showSiteNotice, which replaces the rows
            // rather than adding to them.
            presenter.loadSiteNotices(pageSize, currentPage, title);
        }
    }
}
