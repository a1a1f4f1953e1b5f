/*
 * Shows the user's convenience-store recharge records as a paged list with pull-to-refresh,
 * load-more and a back-to-top button, and opens the detail screen for a tapped row. Each query
 * sends the page number, a page size of 20 and the screen title as tag. showTWLHistory fills or
 * extends the adapter, and onApiResult handles login expiry, the empty-data message and other
 * errors. These callbacks share the paging state: the last Pagination, currentPage, totalPages and
 * the static isLastPage and isDataEmpty flags. onResume sends the first query, and results end the
 * refresh spinner through showRefreshTime.
 */
package com.i7391.i7391App.activity.rechargeorpay;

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
import com.i7391.i7391App.callback.TWLRechargeHistoryView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.TWLRechargeHistoryDetail;
import com.i7391.i7391App.model.TWLRechargeHistoryModel;
import com.i7391.i7391App.presenter.RechargeHistoryRequest;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 台湾里账单列表
 */
public class TWLRechargeHistoryListActivity extends BaseActivity implements TWLRechargeHistoryView, View.OnClickListener {

    /**
     * Pull-to-refresh container whose refresh and load listeners send every query after the one
     * from onResume.
     */
    private MyRefreshLayout refreshLayout;

    private TextView tvRefreshStatus;
    private TextView tvRefreshTime;
    private FloatingActionButton fabTop;

    // Content
    private ListView listView;

    /**
     * Created in onCreate with the activity as context and as the TWLRechargeHistoryView it
     * implements; each query passes title as its tag, which onApiResult matches.
     */
    private RechargeHistoryRequest historyRequest;
    private BaseListAdapter<TWLRechargeHistoryDetail> adapter;
    /**
     * Pagination of the latest page received. computePageCount reads it on the next load-more,
     * which then clears it.
     */
    private Pagination pagination;

    // 页面控制相关变量
    private int totalPages; // 总页数
    /**
     * Rows per query; also the threshold below which a first page is taken to hold every record.
     */
    private int pageSize = 20;
    // 当前页，首次初始化时应为1
    private int currentPage = 1;

    // 是否查询到最后一页
    private static boolean isLastPage = false;
    // 数据集为空时为true，此时禁用上拉加载
    private static boolean isDataEmpty = false;


    /**
     *  t1是过期时间，t2是现在的时间
     * */
    private int compareOverdueTime(String t1, String t2) {
        // Same comparison as on the detail screen: 1 when the overdue time is later than now, -1
        // when earlier, 0 when equal or when either string fails to parse, so a malformed time
        // never marks a row expired.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(t1);
            Date dt2 = df.parse(t2);
            if (dt1.getTime() > dt2.getTime()) {
                AppLog.logError("未过期");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                AppLog.logError("已過期");
                return -1;
            } else {
                AppLog.logError("未过期");
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.logError("未过期");
        return 0;
    }

    private void setupImageAdapter() {
        // Each bind sets all seven colours in both branches, so a recycled row never keeps the
        // previous item's expired or normal look.
        adapter = new BaseListAdapter<TWLRechargeHistoryDetail>(this, R.layout.activity_twl_live_bill_item) {
            @Override
            protected void convert(ViewHolder holder, final TWLRechargeHistoryDetail item) {

                // 仅未支付状态需要判断是否过期
                int compareResult = 0;
                // Only an unpaid record (status 8) is tested against its overdue time; any other
                // status keeps compareResult at 0.
                if (item.getTiChargeStatus() == 8) {
                    String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    compareResult = compareOverdueTime(item.getdOverdueTime(), currentTime);
                }
                if (compareResult == -1) {
                    AppLog.logError("已過期");
                    holder.setTextColor(R.id.tv_twl_cate, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                    holder.setTextColor(R.id.tv_live_bill_item_status, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                    holder.setTextColor(R.id.tv_how_do, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                    holder.setTextColor(R.id.tv_twl_recharge_money, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                    holder.setTextColor(R.id.tv_title_recharge_money, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                    holder.setTextColor(R.id.tv_title_request_time, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                    holder.setTextColor(R.id.tv_twl_request_time, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_gray));
                } else {
                    AppLog.logError("未过期");
                    holder.setTextColor(R.id.tv_twl_cate, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_black));
                    holder.setTextColor(R.id.tv_live_bill_item_status, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_black));
                    holder.setTextColor(R.id.tv_how_do, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_orange));
                    holder.setTextColor(R.id.tv_twl_recharge_money, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_green));
                    holder.setTextColor(R.id.tv_title_recharge_money, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_black));
                    holder.setTextColor(R.id.tv_title_request_time, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_orange));
                    holder.setTextColor(R.id.tv_twl_request_time, ContextCompat.getColor(TWLRechargeHistoryListActivity.this, R.color.twl_black));
                }

                // Category 9 is labelled 7-11 and every other value FamilyMart. The amount is
                // shown without a currency unit, unlike the detail screen.
                holder.setText(R.id.tv_twl_cate, item.getTiPayCates() == 9 ? "台灣里ibon 7-11超商支付" : "台灣里全家超商支付");
                holder.setText(R.id.tv_twl_recharge_money, (item.getiValidMoney() + item.getiFee())+"");
                holder.setText(R.id.tv_twl_request_time, item.getdRequestTime());

                if (item.getTiChargeStatus() == 0) {
                    holder.setText(R.id.tv_live_bill_item_status, "已支付");
                } else if (item.getTiChargeStatus() == 4) {
                    holder.setText(R.id.tv_live_bill_item_status, "支付失敗");
                } else if (item.getTiChargeStatus() == 6) {
                    holder.setText(R.id.tv_live_bill_item_status, "支付成功未到帳");
                } else if (item.getTiChargeStatus() == 8) {
                    // An unpaid record past its overdue time reads as expired here, matching the
                    // gray colours set above.
                    if (compareResult == -1) {
                        holder.setText(R.id.tv_live_bill_item_status, "已過期");
                    } else {
                        holder.setText(R.id.tv_live_bill_item_status, "未支付");
                    }
                } else {
                    // Other statuses clear the text, so a reused row does not show the previous
                    // item's status.
                    holder.setText(R.id.tv_live_bill_item_status, "");
                }

                // The listener is replaced on every bind, so it captures the row's current item.
                // That item is passed as the "item" extra, which the detail screen reads with
                // getSerializableExtra.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        if (checkNetworkAvailable()) {
                            Intent i = new Intent(TWLRechargeHistoryListActivity.this, TWLRechargeHistoryDetailActivity.class);
                            i.putExtra("item", item);
                            startActivity(i);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }


    private void initRefreshViews() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshlayout);
        // tvRefreshStatus and tvRefreshTime are bound to these ids as written; the pull callbacks
        // write the status text to the first and the last-update line to the second.
        tvRefreshStatus = (TextView) findViewById(R.id.refreshtime);
        tvRefreshTime = (TextView) findViewById(R.id.refreshState);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                tvRefreshStatus.setText(getResources().getString(R.string.label_refreshlayout_refresh_finish));
                // The last update time comes from the preference that showRefreshTime writes; an
                // empty value shows the no-update label.
                String refreshtime = (String) PrefsHelper.get(TWLRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_26", "");
                if (!"".equals(refreshtime) && refreshtime != null) {
                    tvRefreshTime.setText(getResources().getString(R.string.label_refreshlayout_last_update_time) + refreshtime);
                } else {
                    tvRefreshTime.setText(getResources().getString(R.string.label_refreshlayout_last_update_none));
                }
            }

            @Override
            public void onPullPastThreshold() {
                tvRefreshStatus.setText(getResources().getString(R.string.label_refreshlayout_refresh_pending));
                String refreshtime = (String) PrefsHelper.get(TWLRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_26", "");
                if (!"".equals(refreshtime) && refreshtime != null) {
                    tvRefreshTime.setText(getResources().getString(R.string.label_refreshlayout_last_update_time) + refreshtime);
                } else {
                    tvRefreshTime.setText(getResources().getString(R.string.label_refreshlayout_last_update_none));
                }
            }

            @Override
            public void onRefresh() {
                tvRefreshStatus.setText(getResources().getString(R.string.label_refreshlayout_refreshing));
                // Any pending load-more state is cleared before the refresh starts.
                refreshLayout.setLoadingState(false, false, false);
                // A refresh starts over from page 1 with both flags cleared, so load-more works
                // again after an end-of-list or empty result. Offline, no query is sent and
                // showRefreshTime only stops the spinner after its delay.
                if (checkNetworkAvailable()) {
                    // 重置查询页码为1
                    currentPage = 1;
                    // 重置最后一页标记
                    isLastPage = false;
                    // 重置数据为空标记
                    isDataEmpty = false;

                    historyRequest.queryRechargeHistory(currentPage, pageSize, title);
                } else {
                    showRefreshTime();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // computePageCount uses the last received Pagination to advance currentPage or
                    // set isLastPage. Clearing pagination right after means a second pull before
                    // the next result neither advances the page again nor changes isLastPage.
                    computePageCount();
                    pagination = null;
                    if (isDataEmpty) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }
                    // For example, a total of 45 gives 3 pages. Pulls after pages 1 and 2 move
                    // currentPage to 2 and 3 and query them; the pull after page 3 sets isLastPage
                    // and only reports the end of the list.
                    if (!isLastPage && totalPages >= currentPage) {
                        if (checkNetworkAvailable()) {
                            historyRequest.queryRechargeHistory(currentPage, pageSize, title);
                        }
                    } else {
                        refreshLayout.setLoadingState(false, true, false);
                    }
                } else {
                    // Offline, loading stops without computing pages, so the next pull online
                    // still advances from the last page received.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    private void setupBackToTop(){
        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);
            }
        });
    }

    private void showRefreshTime() {
        // The 1-second delay keeps the spinner visible briefly, and the isFinishing check skips
        // the view updates once the screen is closing. The stored friendly time is what the pull
        // callbacks show as the last update.
        if (refreshLayout.isRefreshing()) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!TWLRechargeHistoryListActivity.this.isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(TWLRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_26", time);
                        // 恢复已刷新的提示文字
                        tvRefreshStatus.setText(getResources().getString(R.string.label_refreshlayout_refresh_finish));
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onApiResult(String message, int resultCode, Object tag) {
        // The spinner is ended for every result, whatever the outcome.
        showRefreshTime();

        if (handleSessionMessage(message) || handleLoginCode(resultCode)) {
            showLoginExpiredDialog(false);
        } else if (tag.equals(title)) {
            if (handleSessionMessage(message) || handleLoginCode(resultCode)) {
                showLoginExpiredDialog(false);
            } else {
                // 数据集为空时清空列表
                if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                    isDataEmpty = true;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    fabTop.hide(); // 隐藏回到顶部(快速回到顶部)按钮
                    refreshLayout.setLoadingState(false, false, true);
                } else {
                    // Ends the loading state, so after a failed load-more the next pull asks for
                    // the same page again (pagination was cleared, so currentPage stays).
                    refreshLayout.setLoadingState(false, false, false);
                    showTimedDialog(message, 3000, false);
                }
            }
        }
    }

    public void computePageCount() {
        if (pagination == null) return;
        totalPages = pagination.getTotal();
        // The page count is the total rounded up: a total of 45 with page size 20 gives ceil(2.25)
        // = 3.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        // While more pages remain, currentPage moves to the next one. Otherwise isLastPage is set,
        // and with exactly one page the back-to-top button is hidden.
        if (totalPages > currentPage) {
            currentPage += 1;
        } else {
            if (currentPage == 1 && totalPages == 1) {
                fabTop.hide(); // 隐藏回到顶部(快速回到顶部)按钮
            }
            AppLog.logError("沒有更多了");
            isLastPage = true;
        }
    }

    @Override
    public void showTWLHistory(TWLRechargeHistoryModel model) {
        if (model == null) return;
        fabTop.show(); // 显示回到顶部(快速回到顶部)按钮
        // Kept for the next load-more, where computePageCount reads it.
        pagination = model.getPagination();
        if (model.getData().size() > 0) {
            // A first page replaces the list and scrolls to the top; later pages are appended.
            if (currentPage == 1) {
                isDataEmpty = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // 新数据集可能长度小于单次加载数，提前禁用上拉
                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    isLastPage = false;
                    isDataEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                // 添加到队尾
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {// 返回0条数记录
            // An empty later page reports the end of the list; an empty first page clears the list
            // and shows the empty state.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else { // 第一页就没有订单
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        showRefreshTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;

            case R.id.banner_icon:
                if (AppUtils.isFastClick()) return;
                startActivity(new Intent(this, TWLRechargeHistoryExplainActivity.class));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_twl_live_bill_list, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.st_history));
        showNoticeImage(R.drawable.bar_notice);
        showBannerImage(R.drawable.bar_back_selector);
        noticeFrame.setOnClickListener(this);
        bannerIcon.setOnClickListener(this);

        // title must be set before any query, since it is the tag onApiResult compares against.
        title = getResources().getString(R.string.st_history);

        historyRequest = new RechargeHistoryRequest(this,this);

        listView = (ListView) findViewById(R.id.interactable_content);
        // setupImageAdapter calls listView.setAdapter, so listView is looked up first.
        setupImageAdapter();

        // setupBackToTop and the refresh callbacks use fabTop, so it is found before they are set
        // up.
        fabTop = (FloatingActionButton) findViewById(R.id.floatBtn_top);

        initRefreshViews();
        setupBackToTop();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 重置分页控制相关的变量
        isLastPage = false;
        // isLastPage and isDataEmpty are static and outlive this instance; resetting them here
        // keeps a later instance from starting at end of list or empty.
        isDataEmpty = false;
        currentPage = 1;

    }
    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("taiwan pay in code list", "", "");

        // Every resume, including the first, re-queries the current page while it is the first
        // page and the last page has not been reached.
        if (checkNetworkAvailable() && !isLastPage && currentPage == 1) {
            historyRequest.queryRechargeHistory(currentPage, pageSize, title);
        }
    }
}
