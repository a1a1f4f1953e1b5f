/*
 * Shows a recharge history as a paged list with pull-to-refresh and load-more. onCreate asks
 * RechargeHistoryMASPresenter for page 1. Rows arrive in showRechargeHistoryHKD, and other answers
 * arrive in onApiResult; both end a running refresh through stopRefreshDelayed. currentPage,
 * totalPages and pagination are shared between the load-more listener, loadNextPage and those two
 * callbacks: loadNextPage advances currentPage before the request is sent, and onApiResult steps
 * it back when a later page fails. noMorePages and emptyResult are static, so they outlive an
 * instance and are cleared in onDestroy and on refresh.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RechargeHistoryHKDView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.RechargeHistoryHKD;
import com.i7391.i7391App.model.RechargeHistoryHKDModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.RechargeHistoryMASPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

/**馬幣充值歷史記錄
 */

public class MalaysiaHistoryRechargeActivity extends BaseActivity implements View.OnClickListener,
        RechargeHistoryHKDView {
    /**
     * Rows per request, and also the divisor loadNextPage uses to turn the pagination total into a
     * page count.
     */
    private int pageSize = 20;
    /**
     * 1-based page that the next or pending request asks for; page 1 replaces the list, and higher
     * pages append to it.
     */
    private int currentPage = 1;
    /**
     * Page count from the latest pagination, computed in loadNextPage as total divided by pageSize
     * and rounded up, e.g. 45 rows at 20 per page gives 3; it stays 0 until loadNextPage first
     * runs with a pagination.
     */
    private int totalPages;
    /**
     * Static, so a value left by one instance would be seen by the next; onDestroy and onRefresh
     * clear it together with emptyResult.
     */
    private static boolean noMorePages;
    /**
     * Set when the first page comes back empty or onApiResult receives either of its two fixed
     * result strings; while set, onLoadMore shows the empty state instead of sending a request.
     */
    private static boolean emptyResult;
    /**
     * Last pagination received in showRechargeHistoryHKD; it is null until a page has arrived, and
     * while null loadNextPage does nothing.
     */
    private Pagination pagination;

    private BaseListAdapter <RechargeHistoryHKD> historyAdapter;

    private RechargeHistoryMASPresenter historyPresenter;

    private MyRefreshLayout refreshLayout;
    private TextView headerText, refreshTimeText;
    private FloatingActionButton topButton;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class redirects to the splash screen, setup stops here and none of the
        // views below are bound.
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.activity_malaysia_history_recharge, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.malaysia_recharge_history_title));
        showNoticeImage(R.drawable.new_service_bg);
        noticeFrame.setOnClickListener(this);

        // This title goes with each load request and comes back as the tag in onApiResult, where
        // it decides whether the failure belongs to this screen.
        title = getResources().getString(R.string.malaysia_recharge_history_title);
        historyPresenter = new RechargeHistoryMASPresenter(this, this);

        // Without a network no request is made, and the list stays empty until a pull-to-refresh.
        if (checkNetworkAvailable())
            historyPresenter.loadHistory(currentPage, pageSize, title);

        listView = (ListView) findViewById(R.id.listView);
        setupAdapter();

        setupRefreshListeners();

        topButton = (FloatingActionButton) findViewById(R.id.actionButton);
        topButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears rows only when there are any, then resets the static paging flags so the next
        // instance of this screen starts with load-more enabled.
        if (historyAdapter != null) {
            if (historyAdapter.getCount() > 0) {
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
            }
        }

        noMorePages = false;
        emptyResult = false;
        super.onDestroy();
    }

    private void setupRefreshListeners() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);
        headerText = (TextView) findViewById(R.id.headerText);
        refreshTimeText = (TextView) findViewById(R.id.refreshTimeText);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                headerText.setText(getResources().getString(R.string.string_refresh_control_pull_down));

                // Both pull callbacks show the time that stopRefreshDelayed stored under this key,
                // or the never-refreshed text when nothing has been stored yet.
                String date = (String) PrefsHelper.get(MalaysiaHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_14", "");

                if ("".equals(date) || date == null)
                    refreshTimeText.setText(getResources().getString(R.string.string_refresh_control_never));
                else
                    refreshTimeText.setText(getResources().getString(R.string.string_refresh_control_last_update) + date);
            }

            @Override
            public void onPullPastThreshold() {
                headerText.setText(getResources().getString(R.string.string_refresh_control_pull_up));

                String date = (String) PrefsHelper.get(MalaysiaHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_14", "");

                if ("".equals(date) || date == null)
                    refreshTimeText.setText(getResources().getString(R.string.string_refresh_control_never));
                else
                    refreshTimeText.setText(getResources().getString(R.string.string_refresh_control_last_update) + date);
            }

            @Override
            public void onRefresh() {
                headerText.setText(getResources().getString(R.string.string_refresh_control_refreshing));

                // Puts the load state back to all-false before reloading; this is the same state a
                // successful later page leaves.
                refreshLayout.setLoadingState(false, false, false);

                if (checkNetworkAvailable()) {
                    // A refresh restarts from page 1 with both flags cleared and the rows removed,
                    // so the response takes the replace path in showRechargeHistoryHKD.
                    currentPage = 1;
                    noMorePages = false;
                    emptyResult = false;

                    currentPage = 1;
                    noMorePages = false;
                    emptyResult = false;
                    historyAdapter.clear();
                    historyPresenter.loadHistory(currentPage, pageSize, title);
                } else
                    stopRefreshDelayed();
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // loadNextPage advances currentPage first, so the checks below and the request
                    // all use the page being asked for. Before any page has arrived, totalPages is
                    // still 0, so the branch below shows the no-more state without sending a
                    // request.
                    loadNextPage();

                    if (emptyResult)
                        refreshLayout.setLoadingState(false, false, true);
                    else if (noMorePages || totalPages < currentPage) {
                        // Example: a total of 45 gives 3 pages; once page 3 is loaded,
                        // loadNextPage leaves currentPage at 3 and sets noMorePages, so no fourth
                        // request is made.
                        refreshLayout.setLoadingState(false, true, false);
                    } else if (checkNetworkAvailable()) {
                        historyPresenter.loadHistory(currentPage, pageSize, title);
                    }
                } else
                    refreshLayout.setLoadingState(false, false, false);
            }
        });
    }

    /**
     * Acts only while the refresh spinner is showing, so calls from both result callbacks and from
     * the offline path have no effect when no refresh is running. After 3000 ms it stops the
     * spinner and stores the formatted current time that the pull callbacks display.
     */
    private void stopRefreshDelayed() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Skips the view updates if the activity started finishing during the delay.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String nowDate = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(MalaysiaHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_14", nowDate);
                        headerText.setText(getResources().getString(R.string.string_refresh_control_pull_down));
                    }
                }
            }, 3000);
        }
    }

    private void setupAdapter() {
        // Binds one history row; each text field is trimmed before it is shown.
        historyAdapter = new BaseListAdapter<RechargeHistoryHKD>(this, R.layout.item_malaysia_history_recharge) {
            @Override
            protected void convert(ViewHolder holder, final RechargeHistoryHKD item) {
                holder.setText(R.id.username, item.getNcAccountName().trim());
                holder.setText(R.id.time, item.getdCreateTime().trim());
                // Status text is red when getiChargeStatus() returns 3 and orange for any other
                // value.
                holder.setTextColor(R.id.state, item.getiChargeStatus() == 3 ? ContextCompat.getColor(MalaysiaHistoryRechargeActivity.this, R.color.red) :
                        ContextCompat.getColor(MalaysiaHistoryRechargeActivity.this, R.color.orange));
                holder.setText(R.id.state, item.getChargeStatusStr().trim());
                holder.setText(R.id.badge, item.getmSumMoney().trim());
                // The error row is shown only for a non-null, non-empty reason and is hidden
                // otherwise, so a recycled row view never keeps an earlier row's error.
                if (item.getNcNoChargeReason() != null && !"".equals(item.getNcNoChargeReason())) {
                    holder.setText(R.id.error, item.getNcNoChargeReason());
                    holder.setVisible(R.id.errorLayout, true);
                } else
                    holder.setVisible(R.id.errorLayout, false);

                // Read on every row bind; with no stored user the screen goes to login instead of
                // filling the funds label.
                UserInfor infor = ShopApplication.loadUserInfor();
                if (infor != null) {
                    // User types 1, 2 and 3 each get their own funds label; any other value leaves
                    // fundsType untouched.
                    switch (infor.getTiUserType()) {
                        case 1: {
                            holder.setText(R.id.fundsType, "NT");
                            break;
                        }
                        case 2: {
                            holder.setText(R.id.fundsType, getResources().getString(R.string.string_title_myfunds_lifepoint));
                            break;
                        }
                        case 3: {
                            holder.setText(R.id.fundsType, getResources().getString(R.string.string_title_myfunds_beanpoint));
                            break;
                        }
                    }

                    // The listener checks the reason again, so tapping the error text opens the
                    // dialog only for rows that have a reason.
                    holder.getView(R.id.error).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getNcNoChargeReason() != null && !"".equals(item.getNcNoChargeReason()))
                                showErrorDialog(item.getNcNoChargeReason());
                        }
                    });
                } else
                    gotoLogin(false);
            }
        };

        listView.setAdapter(historyAdapter);
    }

    @Override
    public void onApiResult(String result, int statusCode, Object tag) {
        // Ends a running pull-to-refresh whatever the answer is, including answers tagged for
        // another request.
        stopRefreshDelayed();

        if (title.equals(tag)) {
            if ((result != null && !"".equals(result))) {
                // When neither base-class check claims the result or status code, only the two
                // fixed result strings change state here: they mark the list empty and hide the
                // scroll-to-top button. Otherwise the login-expired dialog is shown.
                if (!handleSessionMessage(result) && !handleLoginCode(statusCode)) {
                    if ("數据集为空".equals(result) || "數據集為空".equals(result)) {
                        emptyResult = true;
                        refreshLayout.setLoadingState(false, false, true);
                        topButton.hide();
                        AppLog.logError("没有订單");
                    }
                } else
                    showLoginExpiredDialog(false);
            }

            // A failure on a later page steps the page back, keeps the loaded rows and ends the
            // loading state, so the next pull asks for that page again; a failure on the first
            // page empties the list.
            if (currentPage > 1) {
                currentPage--;
                refreshLayout.setLoadingState(false, false, false);
            } else {
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Advances currentPage while more pages remain and otherwise sets noMorePages. Example: a
     * total of 20 with pageSize 20 gives ceil(1.0) = 1 page, so from page 1 it sets noMorePages
     * instead of advancing.
     */
    public void loadNextPage() {
        if (pagination == null)
            return;

        totalPages = pagination.getTotal();

        // The casts to double stop the division from truncating: 45 / 20 gives 2 as ints, while
        // ceil(2.25) gives 3.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);

        if (totalPages > currentPage) {
            currentPage++;
        } else {
            noMorePages = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showRechargeHistoryHKD(RechargeHistoryHKDModel model) {
        if (model == null) return;

        // Shows the scroll-to-top button again, which an empty result in onApiResult hides.
        topButton.show();

        // Kept for loadNextPage, which uses its total to decide whether another page exists.
        pagination = model.getPagination();

        if (model.getData().size() > 0) {
            if (currentPage == 1) {
                emptyResult = false;
                historyAdapter.clear();
                historyAdapter.addAll(model.getData());
                historyAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // When the whole total fits on one page, e.g. 12 rows with pageSize 20, the first
                // page switches to the no-more state at once. A total of exactly 20 falls to the
                // else branch and is stopped later by loadNextPage.
                if (model.getPagination().getTotal() < pageSize)
                    refreshLayout.setLoadingState(false, true, false);
                else {
                    noMorePages = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages append to the rows already loaded.
                historyAdapter.addAll(model.getData());
                historyAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, false);
            }
        } else {
            // An empty later page only ends paging; an empty first page clears the list and shows
            // the empty state.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }

        stopRefreshDelayed();
    }

    @Override
    public void onClick(View v) {
        // The floating button scrolls back to the first row, and the notice frame closes this
        // screen; in both cases isFastClick drops rapid repeat taps.
        switch (v.getId()) {
            case R.id.actionButton: {
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);
                break;
            }
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) return;

                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a fixed screen name with two empty values each time the screen resumes.
        sendScreenView("hongkong pay in post status","","" );
    }
}
