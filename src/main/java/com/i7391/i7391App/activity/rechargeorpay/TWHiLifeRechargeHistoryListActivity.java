/*
 * Shows the signed-in user's Hi-Life recharge history as a paged list with pull-to-refresh and
 * load-more. The presenter returns results through two callbacks: showHiLifeHistory for data and
 * onApiResult for messages and errors. Paging state is shared by these callbacks, the refresh and
 * load listeners, and onResume. That state is currentPage, the last Pagination, and two static
 * flags. Each request uses the screen title as its tag, and onApiResult checks that tag before
 * handling the result. Tapping a row opens a detail screen for that item.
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
import com.i7391.i7391App.presenter.twrecharge.HiLifeRechargeHistoryPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.callback.TWHiLifeRechargeHistoryView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryItem;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TWHiLifeRechargeHistoryListActivity extends BaseActivity implements TWHiLifeRechargeHistoryView, View.OnClickListener {
    private MyRefreshLayout refreshLayout;
    private TextView refreshHintText, lastRefreshText;
    private FloatingActionButton backToTopButton;

    /**
     * Number of rows asked for per request. It is also the divisor that turns the server's total
     * row count into a page count.
     */
    private int pageSize = 20;
    /**
     * Page count derived from pagination in loadNextPage. It is zero until the first page has
     * arrived.
     */
    private int totalPages;
    /**
     * One-based number of the last page requested. Load-more raises it before sending a request,
     * and a failed load-more lowers it again.
     */
    private int currentPage = 1;
    /**
     * Static, so every instance of this activity shares it. It is set once the last page has been
     * passed, cleared on pull-to-refresh and reset in onDestroy.
     */
    private static boolean noMorePages = false;
    /**
     * Static like the flag above. It is set when the server reports an empty data set, and
     * load-more then only shows the empty loading state.
     */
    private static boolean emptyData = false;
    private HiLifeRechargeHistoryPresenter presenter;
    private ListView listView;
    private BaseListAdapter<TWHiLifeRechargeHistoryItem> adapter;
    /**
     * Pagination from the latest successful response. loadNextPage does nothing while it is still
     * null.
     */
    private Pagination pagination;

    /**
     * Returns 1 when d1 is later than d2, -1 when it is earlier and 0 when they are equal,
     * comparing to the millisecond. Both strings must match the pattern below. A parse failure (or
     * a null string) lands in the catch and returns 0, so such an item is treated like an equal
     * time. For example, a due time one second before now gives -1.
     */
    private int compareDueDate(String d1, String d2) {
        //计算当前时间是否超过了到期时间
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式"
        try
        {
            Date d11 = df.parse(d1);
            Date d22 = df.parse(d2);
            if (d11.getTime() > d22.getTime())
            {
                //d1在d2之后  未过期
                AppLog.logError("未过期");
                return 1;
            }
            else if (d11.getTime() < d22.getTime())
            {
                //d1在d2之前 已过期
                AppLog.logError("已過期");
                return -1;
            }
            else {
                AppLog.logError("未过期");
                return 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppLog.logError("未过期");
        }
        return 0;
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<TWHiLifeRechargeHistoryItem>(this, R.layout.item_twhilife_recharge_pay_history_list) {
            @Override
            protected void convert(ViewHolder holder, final TWHiLifeRechargeHistoryItem item) {

                // Stays 0 for every status except 8, so only status 8 rows can take the grey
                // styling and the expired text.
                int compareResult = 0;

                if (item.getTiChargeStatus() == 8){
                    // Now is formatted in the same pattern compareDueDate parses, so both strings
                    // go through one SimpleDateFormat.
                    String curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    compareResult = compareDueDate(item.getdOverdue(),curDate);
                }

                // A due time earlier than now turns every text field of the row grey. Otherwise
                // the row keeps the normal colour set, which also resets a reused row that was
                // grey before.
                if (compareResult == -1){
                    AppLog.logError("已過期");
                    holder.setTextColor(R.id.paymethodtv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                    holder.setTextColor(R.id.amounttv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                    holder.setTextColor(R.id.orderstatustv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                    holder.setTextColor(R.id.duetimetv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                    holder.setTextColor(R.id.serialnumbertv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                    holder.setTextColor(R.id.dealtimetv_id, ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                    holder.setTextColor(R.id.accountnumbertv_id, ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.my_gray737373));
                }else {
                    AppLog.logError("未过期");
                    holder.setTextColor(R.id.paymethodtv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.heading_twhi));
                    holder.setTextColor(R.id.amounttv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.text_twhi));
                    holder.setTextColor(R.id.orderstatustv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.heading_twhi));
                    holder.setTextColor(R.id.duetimetv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.text_twhi));
                    holder.setTextColor(R.id.serialnumbertv_id,ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.text_twhi));
                    holder.setTextColor(R.id.dealtimetv_id, ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.text_twhi));
                    holder.setTextColor(R.id.accountnumbertv_id, ContextCompat.getColor(TWHiLifeRechargeHistoryListActivity.this, R.color.assistant_text_twhi));
                }

                holder.setText(R.id.dealtimetv_id, item.getdOverdue());

                // Shows the valid amount plus the fee as one number, e.g. 100 and 20 show "120".
                // The empty-string prefix turns the sum into text.
                holder.setText(R.id.accountnumbertv_id, "" + (item.getiValidMoney()+item.getiFee()));
                holder.setText(R.id.duetimetv_id, getResources().getString(R.string.twhilife_recharge_pay));
                // Statuses other than 0, 4, 6 and 8 clear this text, so a reused row does not
                // show the previous item's status.
                if (item.getTiChargeStatus() == 0){
                    holder.setText(R.id.serialnumbertv_id, "已支付");
                }else if (item.getTiChargeStatus() == 4){
                    holder.setText(R.id.serialnumbertv_id, "支付失敗");
                }else if (item.getTiChargeStatus() == 6){
                    holder.setText(R.id.serialnumbertv_id, "支付成功未到帳");
                }else if (item.getTiChargeStatus() == 8){
                    if (compareResult == -1){
                        holder.setText(R.id.serialnumbertv_id, "已過期");
                    }else {
                        holder.setText(R.id.serialnumbertv_id, "未支付");
                    }
                }else {
                    holder.setText(R.id.serialnumbertv_id, "");
                }
                // Sends the tapped row's item to the detail screen under the extra key "item". The
                // fast-click check drops a tap that follows the previous one too closely.
                holder.setOnClickListener(R.id.item_container, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //防快速點擊
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        Intent intent = new Intent(TWHiLifeRechargeHistoryListActivity.this, TWHiLifeRechargeHistoryDetailActivity.class);
                        intent.putExtra("item", item);
                        startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Wires the refresh layout. The two pull callbacks only update the hint texts. onRefresh
     * restarts paging at page 1, and onLoadMore asks for the next page.
     */
    private void initRefreshViews() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshlayout_id);
        refreshHintText = (TextView) findViewById(R.id.refreshhinttv_id);
        lastRefreshText = (TextView) findViewById(R.id.lastrefreshtimetv_id);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshHintText.setText(getResources().getString(R.string.refresh_hint_pull_text));
                // Reads the friendly time string that finishRefreshing stores under this key. When
                // it is absent or empty, the hint text is shown instead.
                final String time = (String) PrefsHelper.get(TWHiLifeRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_16", "");
                if (!"".equals(time) && time != null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_hint_last) + time);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_hint_none));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshHintText.setText(getResources().getString(R.string.refresh_hint_moving_text));
                final String time = (String) PrefsHelper.get(TWHiLifeRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_16", "");
                if (!"".equals(time) && time != null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_hint_last) + time);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_hint_none));
                }
            }

            @Override
            public void onRefresh() {
                refreshHintText.setText(getResources().getString(R.string.refresh_hint_refreshing_text));
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    // A refresh starts paging over and clears both static flags, so a list that
                    // ran out or came back empty can load again.
                    currentPage = 1;
                    noMorePages = false;
                    emptyData = false;
                    presenter.loadHiLifeRechargeHistory(currentPage, pageSize, title);
                } else {
                    // With no network no request is sent, so the spinner is stopped here instead
                    // of by a response callback.
                    finishRefreshing();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // loadNextPage must run first, because it either moves currentPage forward or
                    // sets noMorePages. Example: a total of 45 gives 3 pages, so at page 3 it sets
                    // noMorePages and the else branch below shows the end state.
                    loadNextPage();
                    if (emptyData) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    } else if (!noMorePages && (totalPages >= currentPage)) {
                        if (checkNetworkAvailable()) {
                            presenter.loadHiLifeRechargeHistory(currentPage, pageSize, title);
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

    private void setupBackToTop() {
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防快速點擊
                if(AppUtils.isFastClick()){
                    return;
                }
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Stops the spinner only while a refresh is running, and after a 1000 ms delay. The
     * isFinishing check skips view updates once the activity is closing. It saves the current
     * friendly time so the next pull shows it as the last refresh.
     */
    private void finishRefreshing() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        final String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(TWHiLifeRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_16", time);
                        refreshHintText.setText(getResources().getString(R.string.refresh_hint_pull_text));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Called by the presenter for non-data outcomes. The spinner always stops first, and a session
     * or login code shows the login dialog and returns before anything else runs.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        finishRefreshing();
        if (handleSessionMessage(message) || handleLoginCode(code)) {
            //會話過期或未登錄，強制跳登錄頁面
            showLoginExpiredDialog(false);
            return;
        }

        // The tag is the title passed to the presenter, so only results of this screen's history
        // request are handled below. The tag must not be null.
        if (tag.equals(title)) {
            //會話過期或未登錄，強制跳登錄頁面
            if (handleSessionMessage(message) || handleLoginCode(code)) {
                showLoginExpiredDialog(false);
            } else {
                //數據集為空
                if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                    emptyData = true;
                    //清空列表
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    backToTopButton.hide();
                    refreshLayout.setLoadingState(false, false, true);
                } else {
                    // A failed load-more goes back to the last page that arrived and ends the
                    // loading state, so the next load-more asks for the same page again.
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.setLoadingState(false, false, false);
                    }
                    showTimedDialog(message, 3 * 1000, false);
                }
            }
        }
    }

    /**
     * Derives the page count by rounding up total / pageSize, e.g. 45 / 20 = 2.25 gives 3. If more
     * pages remain, it moves to the next page. Otherwise it marks the end, and when there is only
     * a single page it also hides the back-to-top button.
     */
    public void loadNextPage() {
        if (pagination == null) {
            return;
        }
        totalPages = pagination.getTotal();
        totalPages = (int) Math.ceil(((double) pagination.getTotal()) / pageSize);
        if (totalPages > currentPage) {
            currentPage++;
        } else {
            if ((currentPage == 1) && totalPages == 1) {
                backToTopButton.hide();
            }
            noMorePages = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showHiLifeHistory(TWHiLifeRechargeHistoryModel model) {
        if (model == null) {
            return;
        }
        backToTopButton.show();
        // Stored for loadNextPage, which reads the total from it on the next load-more.
        pagination = model.getPagination();
        if (model.getData().size() > 0) {
            if (currentPage == 1) {
                emptyData = false;
                //首次初始化要清空数据
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total below the page size, e.g. 15 < 20, means this first page holds every
                // row, so the end state is shown at once.
                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMorePages = false;
                    emptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                //清空列表,显示暂无记录
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        // Also stops the pull-to-refresh spinner, because a refresh ends here when it succeeds.
        finishRefreshing();
    }

    @Override
    public void onClick(View v) {
        // The banner icon closes the screen and the notice frame opens the explanation screen.
        // Both ignore a too-fast repeat tap.
        switch (v.getId()) {
            case R.id.banner_icon: {
                //防快速點擊
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            }
            case R.id.notice_frame: {
                //防快速點擊
                if (AppUtils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(this, TWHiLifeOKRechargeHistoryExplainActivity.class));
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops here and none of the views or listeners below are
        // set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_general_list, this.rootView);
        //顯示默認的狀態色
        applyDefaultStatusBarColor();
        //顯示子標題
        showSubtitle(getResources().getString(R.string.twhilife_recharge_history_title));
        showNoticeImage(R.mipmap.filter_icon);
        showBannerImage(R.mipmap.banner_close_icon);
        noticeFrame.setOnClickListener(this);
        bannerIcon.setOnClickListener(this);
        // Used as the request tag, which onApiResult compares against.
        title = getResources().getString(R.string.twhilife_recharge_history_title);
        presenter = new HiLifeRechargeHistoryPresenter(this, this);

        listView = (ListView) findViewById(R.id.generallist_id);
        // listView must be found before setupAdapter attaches the adapter to it, and
        // backToTopButton before setupBackToTop wires it.
        setupAdapter();
        backToTopButton = (FloatingActionButton) findViewById(R.id.back_to_top_id);
        initRefreshViews();
        setupBackToTop();
    }

    @Override
    protected void onDestroy() {
        // Resets the static paging state so the next instance starts at page 1 with no flags set.
        super.onDestroy();
        noMorePages = false;
        emptyData = false;
        currentPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("taiwan pay in code list", "", "");
        // Reloads the first page on resume unless the end was reached or later pages were
        // appended, so returning from the detail screen does not add rows twice.
        if (checkNetworkAvailable() && !noMorePages && currentPage == 1) {
            presenter.loadHiLifeRechargeHistory(currentPage, pageSize, title);
        }
    }
}
