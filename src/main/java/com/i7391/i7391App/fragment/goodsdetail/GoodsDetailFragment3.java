/*
 * Shows the transaction history of one goods item as a paged list with pull-to-refresh and
 * load-more. The goods number comes from the host activity's intent. OrderApi requests a page and
 * reports back through showGoodsHistory with data, or through onApiResult with a message. Paging
 * is tracked by currentPage, totalPages and the static flags lastPageReached and emptyData: a
 * refresh restarts at page 1, load-more advances through updatePagination, and a failed later page
 * steps currentPage back by one. finishRefreshDelayed ends the refresh animation after three
 * seconds and saves the time that the pull callbacks display.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.GoodsHistoryView;
import com.i7391.i7391App.model.GoodsInfoDetailHistoryModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoHistory;
import com.i7391.i7391App.presenter.OrderApi;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

/**
 * 商品詳情交易記錄
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("FieldCanBeLocal")
public class GoodsDetailFragment3 extends BaseFragment implements GoodsHistoryView {

    /**
     * Kept across onCreateView calls, so the list and its paging state survive a view rebuild in
     * the same instance.
     */
    private View rootView;

    /**
     * 刷新
     */
    private MyRefreshLayout refreshLayout;
    /**
     * 刷新標題
     */
    private TextView refreshTitleView;
    /**
     * 刷新時間
     */
    private TextView refreshTimeView;

    /**
     * ListView
     */
    private ListView listView;
    /**
     * Adapter
     */
    private BaseListAdapter<GoodsInfoHistory> adapter;

    /**
     * 每頁多少筆資料
     */
    private int pageSize = 20;
    /**
     * 當前頁數
     */
    private int currentPage = 1;
    /**
     * 總頁數
     */
    private int totalPages;

    /**
     * 訂單API
     */
    private OrderApi orderApi;
    /**
     * 商品編號
     */
    private String goodsNo;

    /**
     * 是否到最後一頁
     */
    private static boolean lastPageReached = false;
    /**
     * 數據集為空
     */
    private static boolean emptyData = false;
    /**
     * 回到最前面的按鈕
     */
    private FloatingActionButton backToTopButton;
    /**
     * 分頁
     */
    private Pagination pagination;

    /**
     * 實體方法-初始化控件
     */
    private void initViews() {
        backToTopButton = (FloatingActionButton) rootView.findViewById(R.id.backToTopButton);
        // This tag is sent with every request, and onApiResult compares the returned requestTag
        // against it.
        tag = "商品詳情交易記錄";

        // The order matters: orderApi and goodsNo must exist before the refresh listeners can send
        // requests, and backToTopButton must be found before initBackToTop uses it.
        initOrderApi();
        initListView();
        initRefreshLayout();
        initBackToTop();
    }

    /**
     * 實體方法-初始化商品訂單API
     */
    private void initOrderApi() {
        // Each instance keeps its own API, so its results always come back to this fragment.
        orderApi = new OrderApi(context, this);
        // If the intent has no such extra, goodsNo is null.
        goodsNo = ((Activity) context).getIntent().getStringExtra("KEY_GOODS_NO");
    }

    /**
     * 實體方法-初始化刷新控件
     */
    private void initRefreshLayout() {
        refreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshTitleView = (TextView) rootView.findViewById(R.id.refreshTitleView);
        refreshTimeView = (TextView) rootView.findViewById(R.id.refreshTimeView);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshTitleView.setText(getResources().getString(R.string.pull_to_refresh));
                String preRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_2", "");
                // "".equals(...) is tested first and cannot throw, so a null value also falls
                // through to the slide-down prompt.
                if (!"".equals(preRefreshTime) && preRefreshTime != null) {
                    refreshTimeView.setText(getResources().getString(R.string.last_refresh_time) + preRefreshTime);
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.slide_down_refresh));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshTitleView.setText(getResources().getString(R.string.release_to_refresh));
                String preRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_2", "");
                if (!"".equals(preRefreshTime) && preRefreshTime != null) {
                    refreshTimeView.setText(getResources().getString(R.string.last_refresh_time) + preRefreshTime);
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.slide_down_refresh));
                }
            }

            @Override
            public void onRefresh() {
                refreshTitleView.setText(getResources().getString(R.string.refreshing));
                // Across this class the second flag is set when no further page exists and the
                // third when the data set is empty. Passing all false clears both before a reload.
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetwork() && isAdded()) {
                    // A refresh restarts at page 1 with both flags cleared, so showGoodsHistory
                    // replaces the list instead of appending to it.
                    currentPage = 1;
                    lastPageReached = false;
                    emptyData = false;
                    orderApi.getOrderListByGoodsNo(currentPage, pageSize, goodsNo, tag);
                } else {
                    // Without a network, or when detached, no request is sent, but the refresh
                    // animation is still ended after the delay.
                    finishRefreshDelayed();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetwork() && isAdded()) {
                    // Once the data set is known to be empty, load-more sends no request and shows
                    // the empty state.
                    if (emptyData) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else {
                        // updatePagination moves currentPage forward before the request. For
                        // example, with a total of 45 and a pageSize of 20, totalPages is 3, so
                        // page 1 becomes 2; at page 3, lastPageReached is set instead.
                        updatePagination();
                        // Before any result arrives, pagination is null and totalPages stays 0, so
                        // 0 < 1 shows the end state and no request is sent.
                        if (lastPageReached || totalPages < currentPage) {
                            refreshLayout.setLoadingState(false, true, false);
                        } else {
                            if (checkNetwork() && isAdded()) {
                                orderApi.getOrderListByGoodsNo(currentPage, pageSize, goodsNo, tag);
                            }
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * 實體方法-初始化ListView
     */
    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new BaseListAdapter<GoodsInfoHistory>(context, R.layout.item_goods_info_history_layout) {
            @Override
            protected void convert(ViewHolder helper, final GoodsInfoHistory item) {
                helper.setText(R.id.buyerText, item.getiBuyerUserID());
                helper.setText(R.id.dateText, item.getdComplateTime());
                // Concatenating with "" turns the number into text for setText.
                helper.setText(R.id.numText, "" + item.getiBuyNums());
                // The price and its unit are joined with no separator.
                helper.setText(R.id.priceText, item.getDcPrice() + item.getNcPriceUnit());
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 實體方法-返回頂部設置
     */
    private void initBackToTop() {
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored.
                if (AppUtils.isFastClick()) {
                    return;
                }
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * 結束刷新延遲
     */
    private void finishRefreshDelayed() {
        // If no refresh is in progress, nothing is scheduled and the refresh time is not updated.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable may run after the activity finishes or the fragment detaches,
                    // so it stops in those cases.
                    if (((Activity) context).isFinishing() || !isAdded()) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.resetNow();
                    String nowTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                    // This saved time is what onPullBelowThreshold and onPullPastThreshold show as
                    // the last refresh.
                    PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_2", nowTime);
                }
            }, 3000);
        }
    }

    /**
     * 顯示商品交易記錄
     *
     * @param result 結果
     */
    @Override
    public void showGoodsHistory(GoodsInfoDetailHistoryModel result) {
        if (result == null) {
            return;
        }
        backToTopButton.show();
        pagination = result.getPagination();
        // This compares against the totalPages set by the last updatePagination; before any
        // load-more that value is 0, so page 1 never matches here.
        if (currentPage == totalPages) {
            lastPageReached = true;
        }
        if (result.getData().size() > 0) {
            if (currentPage == 1) {
                emptyData = false;
                adapter.clear();
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total below pageSize means everything fits on page 1; for example, a total of
                // 12 with 20 per page shows the end state at once.
                if (result.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    lastPageReached = false;
                    emptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Pages after the first are appended to the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty first page clears any old rows and shows the empty state, while an empty
            // later page only marks the end.
            if (currentPage == 1) {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        // The refresh animation is ended whether or not rows arrived.
        finishRefreshDelayed();
    }

    /**
     * API result
     *
     * @param message    返回msg
     * @param errCode    返回no
     * @param requestTag 目标id
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        // Every message, including a failure, ends the refresh animation.
        finishRefreshDelayed();
        // Only the empty-data message for this fragment's own request clears the list; other
        // messages are shown as a three-second toast.
        if (requestTag.equals(tag)) {
            // Both spellings of the empty-data message are accepted.
            if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                emptyData = true;
                backToTopButton.hide();
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else {
                // Rolling back lets the next load-more ask for the same page again. For example,
                // if page 3 fails, currentPage becomes 2 and updatePagination moves it back to 3.
                if (currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                refreshLayout.setLoadingState(false, false, false);
                showTimedMessage(message, 3000, false);
            }
        } else {
            showTimedMessage(message, 3000, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goods_detail_3, container, false);
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        context = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two flags are static, so this reset applies to every instance of the class, not only
        // this one.
        lastPageReached = false;
        emptyData = false;
        currentPage = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is skipped without a network or once the fragment has been detached.
        if (checkNetwork() && isAdded()) {
            // Only page 1 is requested again on resume; later pages are already shown.
            if (currentPage == 1) {
                orderApi.getOrderListByGoodsNo(currentPage, pageSize, goodsNo, tag);
            }
        }
    }

    /**
     * 更新分頁
     */
    public void updatePagination() {
        // With no result received yet, currentPage is left unchanged.
        if (pagination == null) {
            return;
        }
        totalPages = pagination.getTotal();
        // totalPages is the total divided by pageSize, rounded up; for example, a total of 41
        // gives 41 / 20 = 2.05, which rounds up to 3 pages.
        totalPages = (int) Math.ceil(((double) pagination.getTotal()) / ((double) pageSize));
        // currentPage only moves forward while more pages remain; otherwise the end is flagged and
        // the page stays the same.
        if (totalPages > currentPage) {
            currentPage = currentPage + 1;
        } else {
            lastPageReached = true;
            AppLog.logError("沒有更多了");
        }
    }
}
