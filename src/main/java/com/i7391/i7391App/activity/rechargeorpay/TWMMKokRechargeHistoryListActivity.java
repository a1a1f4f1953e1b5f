/*
 * Shows a paged, pull-to-refresh list of recharge history items loaded through
 * MMKokRechargeHistoryPresenter, and opens a detail screen when a row is tapped. onCreate builds
 * the adapter and the refresh listeners. onResume, pull-down refresh and load-more each call
 * loadMMKokRechargeHistory with currentPage, pageSize and title, and the presenter answers through
 * showMMKokHistory or onApiResult. currentPage, pagination and the static flags noMoreData and
 * emptyData form the paging state: advancePage moves the page forward before a load-more, a failed
 * load-more moves it back, and refresh and onDestroy reset it. Status-8 rows whose overdue time
 * has passed are greyed out and labelled as expired.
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
import com.i7391.i7391App.callback.TWMMKokRechargeHistoryView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryItem;
import com.i7391.i7391App.model.twrecharge.TWMMKokRechargeHistoryModel;
import com.i7391.i7391App.presenter.twrecharge.MMKokRechargeHistoryPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TWMMKokRechargeHistoryListActivity extends BaseActivity implements TWMMKokRechargeHistoryView, View.OnClickListener {
    /**
     * Static, so the value outlives one instance and is shared by every instance of this activity;
     * refresh and onDestroy set it back to false. It is set when advancePage finds no page after
     * currentPage, and it then blocks further load-more requests.
     */
    private static boolean noMoreData = false;
    /**
     * Also static. It is set when the server reports an empty data set, so load-more shows the
     * empty footer instead of requesting again.
     */
    private static boolean emptyData = false;
    private ListView listView;
    private BaseListAdapter<TWHiLifeRechargeHistoryItem> adapter;
    private FloatingActionButton backToTopButton;
    /**
     * Recomputed in advancePage as the total rounded up over pageSize; for example, a total of 45
     * with pageSize 20 gives 3 pages.
     */
    private int pageCount;
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Paging data from the last successful response; it stays null until then, which makes
     * advancePage return without changing anything.
     */
    private Pagination pagination;
    private MMKokRechargeHistoryPresenter presenter;

    private MyRefreshLayout refreshLayout;
    private TextView refreshTimeLabel;
    private TextView lastRefreshText;

    /**
     * Parses both strings with the pattern yyyy-MM-dd HH:mm:ss and returns 1 when dd is later than
     * cd, -1 when it is earlier, and 0 when they are equal. A parse failure, such as a null dd or
     * one in another format, is caught and returns 0, so the row is treated as not expired.
     */
    private int compareDate(String dd, String cd) { //dd為比較的日期，cd為當前日期
        int flag = -1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = format.parse(dd);
            Date dt2 = format.parse(cd);
            if (dt1.getTime() > dt2.getTime()) {
                flag = 1;
                AppLog.logError("未过期");
            } else if (dt1.getTime() < dt2.getTime()) {
                flag = -1;
                AppLog.logError("已過期");
            } else {
                flag = 0;
                AppLog.logError("未过期");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            flag = 0;
            AppLog.logError("未过期");
        }
        return flag;
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<TWHiLifeRechargeHistoryItem>(this, R.layout.item_tw_rechagre_history) {
            @Override
            protected void convert(ViewHolder holder, final TWHiLifeRechargeHistoryItem item) {
                // state stays 0 (not expired) for every status except 8. Only status 8 compares
                // its overdue time with the current time, and a result of -1 drives both the grey
                // colours and the expired label below.
                int state = 0;
                int status = item.getTiChargeStatus();
                if (status == 0 || status == 4 || status == 6 ) {
                } else if (status == 8) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = simpleDateFormat.format(new Date());
                    state = compareDate(item.getdOverdue(), date);

                }

                // Both branches set the same seven text colours, so a recycled row never keeps the
                // colours of the item it showed before.
                if (state == -1) {
                    AppLog.logError("已過期");
                    holder.setTextColor(R.id.txt_title, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                    holder.setTextColor(R.id.txt_pay_no, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                    holder.setTextColor(R.id.txt_pay_no_num, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                    holder.setTextColor(R.id.btn_name, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                    holder.setTextColor(R.id.txt_pay_status, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                    holder.setTextColor(R.id.txt_money, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                    holder.setTextColor(R.id.txt_overtime, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.light_gray));
                } else {
                    AppLog.logError("未过期");
                    holder.setTextColor(R.id.txt_title, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.c333333));
                    holder.setTextColor(R.id.txt_pay_no, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.red));
                    holder.setTextColor(R.id.txt_pay_no_num, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.c333333));
                    holder.setTextColor(R.id.btn_name, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.red));
                    holder.setTextColor(R.id.txt_pay_status, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.red));
                    holder.setTextColor(R.id.txt_money, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.colorAccent));
                    holder.setTextColor(R.id.txt_overtime, ContextCompat.getColor(TWMMKokRechargeHistoryListActivity.this, R.color.red));
                }

                holder.setText(R.id.txt_overtime, item.getdOverdue());
                // Appending an empty string turns the amount into the String that setText is
                // given.
                holder.setText(R.id.txt_money, item.getiValidMoney() + "");
                holder.setText(R.id.btn_name, getResources().getString(R.string.bar_tw_mmkok_recharge));
                // Status 8 depends on the same expiry result used for the colours, so text and
                // colour always agree. Other status values clear txt_pay_status, so a recycled
                // row does not show the previous item's status.
                if (item.getTiChargeStatus() == 0) {
                    holder.setText(R.id.txt_pay_status, "已支付");
                } else if (item.getTiChargeStatus() == 4) {
                    holder.setText(R.id.txt_pay_status, "支付失敗");
                } else if (item.getTiChargeStatus() == 6) {
                    holder.setText(R.id.txt_pay_status, "支付成功未到帳");
                } else if (item.getTiChargeStatus() == 8) {
                    if (state == -1) {
                        holder.setText(R.id.txt_pay_status, "已過期");
                    } else {
                        holder.setText(R.id.txt_pay_status, "未支付");
                    }

                } else {
                    holder.setText(R.id.txt_pay_status, "");
                }
                // The listener captures this row's final item and passes it to the detail screen
                // as the "item" extra. A tap that AppUtils.isFastClick reports as too quick is
                // ignored.
                holder.setOnClickListener(R.id.item_rechagre_history, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;
                        Intent intent = new Intent(TWMMKokRechargeHistoryListActivity.this, TWMMKokRechargeHistoryDetailActivity.class);
                        intent.putExtra("item", item);
                        startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Uses presenter and title inside its callbacks, so it must run after onCreate has set both.
     */
    private void initRefresh()
    {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        refreshTimeLabel = (TextView) findViewById(R.id.refresh_label);
        lastRefreshText = (TextView) findViewById(R.id.refresh_time);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onPullBelowThreshold() {
                refreshTimeLabel.setText(getResources().getString(R.string.refresh_pull_down));

                // stopRefresh stores the last refresh time under PRE_REFRESH_TIME_NO_27. An empty
                // value means no refresh has finished yet, and the never-refreshed text is shown
                // instead.
                String lastTime = (String) PrefsHelper.get(TWMMKokRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_27", "");
                if ("".equals(lastTime) || lastTime == null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_never));
                }else {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_last_update) + lastTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshTimeLabel.setText(getResources().getString(R.string.refresh_release));
                String lastTime = (String) PrefsHelper.get(TWMMKokRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_27", "");
                if ("".equals(lastTime) || lastTime == null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_never));
                }else {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_last_update) + lastTime);
                }
            }

            @Override
            public void onRefresh() {
                refreshTimeLabel.setText(getResources().getString(R.string.refresh_doing));
                refreshLayout.setLoadingState(false, false, false);
                // Refresh restarts at page 1 and clears both end flags, so showMMKokHistory
                // replaces the list rather than appending to it. Without a network, only the
                // spinner is stopped.
                if (checkNetworkAvailable())
                {
                    currentPage = 1;
                    noMoreData = false;
                    emptyData = false;
                    presenter.loadMMKokRechargeHistory(currentPage, pageSize, title);
                }else {
                    stopRefresh();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener(){
            @Override
            public void onLoadMore() {
                // advancePage runs first so that currentPage points at the page to request, and
                // the flag checks then decide whether to send the request. For example, with a
                // total of 45, pageSize 20 and currentPage 1, pageCount becomes 3 and page 2 is
                // requested. At currentPage 3, advancePage sets noMoreData and the end footer is
                // shown instead.
                if (checkNetworkAvailable()) {
                    advancePage();
                    if (emptyData) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }
                    if (noMoreData || pageCount < currentPage) {
                        refreshLayout.setLoadingState(false, true, false);
                        return;
                    }
                    if (checkNetworkAvailable()) {
                        presenter.loadMMKokRechargeHistory(currentPage, pageSize, title);
                    }
                } else {
                    // Offline, the loading state ends and the page number is left unchanged.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    private void bindClick() {
        backToTopButton.setOnClickListener(this);
    }

    /**
     * Acts only while the spinner is showing. After a one-second delay, and only if the activity
     * is not finishing, it hides the spinner, saves the current time as the last-refresh text, and
     * restores the pull-down label.
     */
    private void stopRefresh()
    {
        if (refreshLayout.isRefreshing())
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if (!isFinishing())
                    {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String lastTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(TWMMKokRechargeHistoryListActivity.this, "PRE_REFRESH_TIME_NO_27", lastTime);
                        refreshTimeLabel.setText(getResources().getString(R.string.refresh_pull_down));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Divides as doubles so the result rounds up instead of truncating; a total of 41 over 20
     * gives 2.05, which ceil turns into 3. When no later page exists, it sets noMoreData, and it
     * also hides the back-to-top button when everything fits on the first page alone.
     */
    public void advancePage() {
        if (pagination == null)
            return;
        pageCount = pagination.getTotal();
        double total = pagination.getTotal();
        double ps = pageSize;
        pageCount = (int) Math.ceil(total / ps);

        if (pageCount > currentPage) {
            currentPage++;
        } else {
            if (currentPage == 1 && pageCount == 1)
                backToTopButton.hide();
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }


    @Override
    public void onApiResult(String message, int errorCode, Object tag) {
        // Runs first, so the spinner stops on every path, including the ones that return early.
        stopRefresh();
        // A session or login error ends handling here with the expired-login dialog, whatever the
        // tag is.
        if (handleSessionMessage(message) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(false);
            return;
        }

        // Results tagged with anything other than this screen's title only stop the spinner.
        if (tag.equals(title)) {
            if (handleSessionMessage(message) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }
            // An empty data set is reported through the message argument, in either
            // character form. It clears the list and shows the empty footer instead of a dialog.
            if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                emptyData = true;
                adapter.clear();
                adapter.notifyDataSetChanged();
                backToTopButton.hide();
                refreshLayout.setLoadingState(false, false, true);
                return;
            }
            // A failed load-more goes back to the last page that arrived and ends the loading
            // state, so the next load-more asks for the same page again.
            if (currentPage > 1) {
                currentPage--;
                refreshLayout.setLoadingState(false, false, false);
            }
            showTimedDialog(message, 3000, false);
        }
    }


    @Override
    public void showMMKokHistory(TWMMKokRechargeHistoryModel result) {
        // A null result is ignored.
        if (result == null)
            return;
        backToTopButton.show();
        // Stored so that the next load-more can compute pageCount in advancePage.
        pagination = result.getPagination();
        if (result.getData().size()>0) {
            // Page 1 replaces the list and scrolls to the top, while later pages are appended. A
            // total below pageSize means everything fits on one page, so the end footer shows at
            // once; for example, a total of 12 with pageSize 20.
            if (currentPage == 1) {
                emptyData = false;
                adapter.clear();
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                if (result.getPagination().getTotal()<pageSize)
                {
                    refreshLayout.setLoadingState(false, true, false);
                }else {
                    noMoreData = false;
                    emptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page shows the end footer. An empty first page clears the list and
            // shows the empty footer.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }

        stopRefresh();
    }

    @Override
    public void onClick(View v) {
        // The banner icon opens the explanation screen when online, the notice frame closes this
        // screen, and back-to-top scrolls to the first row. Each one ignores taps that isFastClick
        // flags.
        switch (v.getId()) {
            case R.id.banner_icon:
                if (!AppUtils.isFastClick()) {
                    if (checkNetworkAvailable())
                        startActivity(new Intent(this, TWHiLifeOKRechargeHistoryExplainActivity.class));
                }
                break;
            case R.id.notice_frame:
                if (!AppUtils.isFastClick()) {
                    finish();
                }
                break;
            case R.id.back_to_top:
                if (!AppUtils.isFastClick()) {
                    listView.smoothScrollToPosition(0);
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the rest of the setup is skipped.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_recharge_history_list, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.bar_tw_recharge_history));
        showNoticeImage(R.drawable.back_icon);
        showBannerImage(R.drawable.explaination_icon_n);
        noticeFrame.setOnClickListener(this);
        bannerIcon.setOnClickListener(this);
        // Passed as the tag with every load request and compared in onApiResult, so it must be set
        // before the presenter sends anything.
        title = getResources().getString(R.string.bar_tw_recharge_history);
        presenter = new MMKokRechargeHistoryPresenter(this, this);
        listView = (ListView) findViewById(R.id.list_View);
        // initAdapter attaches to listView, so the lookup above must come first. backToTopButton
        // must likewise be found before bindClick.
        initAdapter();
        backToTopButton = (FloatingActionButton) findViewById(R.id.back_to_top);
        initRefresh();
        bindClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static paging state so the next instance of this activity starts on page 1
        // with load-more enabled.
        emptyData = false;
        noMoreData = false;
        currentPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("taiwan pay in code list", "", "");
        if (checkNetworkAvailable()) {
            // Reloads the first page on resume unless the end was reached or later pages were
            // appended, so returning from the detail screen does not add rows twice.
            if (!noMoreData && currentPage == 1) {
                presenter.loadMMKokRechargeHistory(currentPage, pageSize, title);
            }
        }
    }

}
