/*
 * Shows the signed-in user's own promotion codes as a paged, pull-to-refresh list, with copy
 * buttons for each code and password. PromotionApi fetches one page at a time and answers through
 * the PromotionView callbacks. showMyPromotions fills or extends the adapter. onApiResult handles
 * expired logins, the empty-dataset reply and other errors. The first page is requested from
 * onResume, pull-to-refresh restarts at page 1, and load-more calls loadNextPage to advance
 * currentPage before asking for the next page. The static noMoreData and emptyData flags, together
 * with currentPage, decide which request is sent, and onDestroy resets them.
 */
package com.i7391.i7391App.activity.promotion;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.PromotionView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.promotion.PromotionApplyModel;
import com.i7391.i7391App.model.promotion.PromotionCanApplyModel;
import com.i7391.i7391App.model.promotion.PromotionDetailModel;
import com.i7391.i7391App.model.promotion.PromotionListModel;
import com.i7391.i7391App.model.promotion.PromotionMineItem;
import com.i7391.i7391App.model.promotion.PromotionMineModel;
import com.i7391.i7391App.model.promotion.PromotionThumbUpModel;
import com.i7391.i7391App.presenter.PromotionApi;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

public class PromotionMineActivity extends BaseActivity implements PromotionView, View.OnClickListener {

    private BaseListAdapter<PromotionMineItem> adapter;
    private PromotionApi mineRequester;
    /**
     * Items requested per page; it is also the divisor that turns the server's total into a page
     * count in loadNextPage and the threshold for the last-page check on page 1.
     */
    private int pageSize = 20;
    private Pagination pagination;
    /**
     * Page count derived in loadNextPage; it stays 0 until a response has supplied pagination.
     */
    private int totalPages;
    /**
     * One-based page number sent with every request; only loadNextPage advances it, and refresh
     * and onDestroy reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Static, so its value is shared by every instance of this screen and outlives an instance
     * until onDestroy clears it; while it is true, onResume sends no request.
     */
    private static boolean noMoreData;
    /**
     * Set when the server reports an empty dataset for this screen's request; load-more then only
     * shows the empty state.
     */
    private static boolean emptyData;
    private ListView listView;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;
    /**
     * Read from the launching intent; the value 1 adds the banner link, and the value is forwarded
     * to PromotionListActivity.
     */
    private int promotionType;
    private FloatingActionButton floatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup when the base class redirects to the splash screen, so no view here is
        // looked up in that case.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.layout_promotion_home, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.nav_my_promotion));
        // title is also the tag passed with each list request, and onApiResult compares against it
        // to recognise this screen's empty reply.
        title = getResources().getString(R.string.nav_my_promotion);
        promotionType = getIntent().getIntExtra("Key_Receive_promotion", 0);

        showNoticeImage(R.mipmap.promotion_notice2);
        noticeFrame.setOnClickListener(this);
        if (promotionType == 1) {
            showBannerText(getResources().getString(R.string.promotion_input));
            bannerText.setOnClickListener(this);
        }

        listView = (ListView) findViewById(R.id.promotion_list);
        mineRequester = new PromotionApi(this, this);
        setupAdapter();
        setupRefreshLayout();
        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingButton.setOnClickListener(this);
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<PromotionMineItem>(this, R.layout.item_promotion_mine) {
            @Override
            protected void convert(final ViewHolder viewHolder, final PromotionMineItem item) {
                // Only the first row shows the warning view; the position check runs on every bind
                // because rows are recycled.
                viewHolder.setVisible(R.id.promotion_warning, viewHolder.getPosition() == 0);
                viewHolder.setText(R.id.promotion_item_title, item.getNcShortTitle());
                // Blank or null codes show the no-data text and have their copy buttons hidden
                // below, so copyToClipboard is reached only with a non-empty value.
                viewHolder.setText(R.id.promotion_item_code, item.getVcCardNo() != null && !"".equals(item.getVcCardNo()) ? item.getVcCardNo() : getResources().getString(R.string.no_data));
                viewHolder.setText(R.id.promotion_item_code2, item.getVcCardPwd() != null && !"".equals(item.getVcCardPwd()) ? item.getVcCardPwd() : getResources().getString(R.string.no_data));
                viewHolder.setVisible(R.id.promotion_item_code_copy, item.getVcCardNo() != null && !"".equals(item.getVcCardNo()));
                viewHolder.setVisible(R.id.promotion_item_code2_copy, item.getVcCardPwd() != null && !"".equals(item.getVcCardPwd()));

                viewHolder.setText(R.id.promotion_item_time, item.getdBonusTime());

                // Listeners are set on every bind so that a recycled row copies the item it
                // currently shows, not the one it was first created for.
                viewHolder.setOnClickListener(R.id.promotion_item_code_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyToClipboard(item.getVcCardNo(), PromotionMineActivity.this);
                    }
                });
                viewHolder.setOnClickListener(R.id.promotion_item_code2_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyToClipboard(item.getVcCardPwd(), PromotionMineActivity.this);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void setupRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshStatusText = (TextView) findViewById(R.id.refresh_status);
        refreshTimeText = (TextView) findViewById(R.id.refresh_time);
        RelativeLayout loadMoreProgress = (RelativeLayout) findViewById(R.id.load_more_progress);
        loadMoreProgress.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.refreshing));
                refreshLayout.setLoadingState(false, false, false);
                // When offline, the list and paging state are left untouched and only the refresh
                // spinner is stopped.
                if (checkNetworkAvailable()) {
                    // Paging state is reset before the adapter is cleared so that the reply is
                    // treated as page 1 and replaces the list.
                    currentPage = 1;
                    noMoreData = false;
                    emptyData = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    mineRequester.getUserPromotionList(pageSize, currentPage, title);
                } else {
                    finishRefreshing();
                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_listview_arrow));
                // Shows the time that finishRefreshing stores under the same preference key; an
                // empty value means no refresh has finished yet.
                String lastRefreshTime = (String) PrefsHelper.get(PromotionMineActivity.this, "PRE_REFRESH_TIME_NO_21", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.never_refresh));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_listview_date) + lastRefreshTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.release_refresh));
                String lastRefreshTime = (String) PrefsHelper.get(PromotionMineActivity.this, "PRE_REFRESH_TIME_NO_21", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.never_refresh));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_listview_date) + lastRefreshTime);
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // loadNextPage advances currentPage first, so the request below asks for the
                    // new page. With no pagination yet it does nothing, totalPages stays 0, and
                    // the else branch runs.
                    loadNextPage();
                    if (emptyData) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }
                    // Example: a total of 45 with a page size of 20 gives 3 pages. From page 2,
                    // loadNextPage moves to page 3 and page 3 is requested. From page 3, it sets
                    // noMoreData and the end state is shown.
                    if (!noMoreData && totalPages >= currentPage) {
                        if (checkNetworkAvailable()) {
                            mineRequester.getUserPromotionList(pageSize, currentPage, title);
                        }
                    } else {
                        refreshLayout.setLoadingState(false, true, false);
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("activity record", "", "");
        // The first page is requested here rather than in onCreate. Page 1 is requested again on
        // every return to the screen unless the end of data was reached or later pages are loaded.
        if (checkNetworkAvailable()) {
            if(!noMoreData && currentPage == 1) {
                mineRequester.getUserPromotionList(pageSize, currentPage, title);
            }
        }
    }

    private void finishRefreshing() {
        if (refreshLayout.isRefreshing()) {
            // The spinner is stopped one second later, and the isFinishing check keeps the views
            // from being touched once the screen is closing. The friendly time stored here is what
            // the pull listeners display.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String lastRefreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(PromotionMineActivity.this, "PRE_REFRESH_TIME_NO_21", lastRefreshTime);
                        refreshStatusText.setText(getResources().getString(R.string.refresh_listview_arrow));
                    }
                }
            }, 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because these fields are static, clearing them here makes the next opening of this
        // screen start from page 1 with loading enabled.
        noMoreData = false;
        emptyData = false;
        currentPage = 1;
    }

    @Override
    public void onApiResult(String errorMessage, int errorCode, Object object) {
        // Any result, error or not, ends a running refresh.
        finishRefreshing();
        if (handleSessionMessage(errorMessage) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(false);
        } else if ("\u6578\u636e\u96c6\u4e3a\u7a7a".equals(errorMessage) || "\u6578\u64da\u96c6\u70ba\u7a7a".equals(errorMessage)) {
            // The tag must equal this screen's title, so an empty reply to a different request
            // does not clear this list.
            if (object.equals(title)) {
                emptyData = true;
                adapter.clear();
                adapter.notifyDataSetChanged();
                floatingButton.hide();
                refreshLayout.setLoadingState(false, false, true);
            }
        } else {
            showTimedDialog(errorMessage, 3000, false);
        }
    }

    @Override
    public void showMyPromotions(PromotionMineModel model) {
        // A null model returns before finishRefreshing, so a running refresh spinner is left as it
        // is.
        if (model == null) return;
        floatingButton.show();
        pagination = model.getPagination();
        if (model.getData().size() > 0) {
            // Page 1 replaces the list, and later pages are appended to it.
            if (currentPage == 1) {
                emptyData = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total below pageSize means everything fit on page 1, for example a total of 12
                // with a page size of 20. The list is then put into the same state load-more uses
                // when no page is left.
                if (!(model.getPagination().getTotal() < pageSize)) {
                    noMoreData = false;
                    emptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                } else {
                    refreshLayout.setLoadingState(false, true, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page only shows the end state, while an empty first page clears the
            // list and shows the empty state.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("\u6ca1\u6709\u8ba2\u55ae");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        finishRefreshing();
    }

    @Override
    public void showPromotionList(PromotionListModel model) {

    }

    @Override
    public void showPromotionApply(PromotionApplyModel model) {

    }

    @Override
    public void showPromotionDetail(PromotionDetailModel model) {

    }

    @Override
    public void showPromotionCanApply(PromotionCanApplyModel model) {

    }

    @Override
    public void showPromotionThumbUp(PromotionThumbUpModel promotionThumbUpModel) {

    }

    /**
     * Each case drops repeated taps through isFastClick before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.fab:
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);
                break;
            case R.id.banner_text:
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, PromotionListActivity.class);
                    intent.putExtra("Key_my_promotion", promotionType);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Turns the total from the last response into a page count and moves currentPage forward when
     * another page exists; otherwise it marks the end of data.
     */
    public void loadNextPage() {
        if (pagination == null) {
            return;
        }
        totalPages = pagination.getTotal();
        // Rounds up so that a partial last page counts: 40 items at 20 per page make exactly 2
        // pages, and 41 items make 3.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        if (totalPages > currentPage) {
            currentPage++;
        } else {
            //没有更多了
            noMoreData = true;
            AppLog.logError("\u6c92\u6709\u66f4\u591a\u4e86");
        }
    }

    /**
     * Trims surrounding whitespace before copying, and confirms the copy with a one-second dialog.
     */
    public void copyToClipboard(String s, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText((s.trim()));
        showTimedDialog(getResources().getString(R.string.promotion_code_copied), 1000, false);
    }
}
