/*
 * Shows the logged-in user's pay-code recharge history as a paged list with pull-to-refresh and
 * load-more. onCreate builds the views and shows a loading dialog, onResume sends the first
 * request through PayCodeHistoryTWPresenter, and the presenter answers through
 * showRechargeHistoryTW on success or onApiResult on failure. The callbacks and the refresh
 * listeners share currentPage, the pagination from the last response, and the static noMoreData
 * and noData flags. A refresh resets them to page one, while load-more calls advancePage before
 * asking for the next page. Tapping a row's detail button opens TWHistoryRechargeDetailActivity
 * with that row.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RechargeHistoryTWView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.RechargeHistoryTW;
import com.i7391.i7391App.model.RechargeHistoryTWModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.PayCodeHistoryTWPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

public class TWHistoryRechargeActivity extends BaseActivity implements View.OnClickListener, RechargeHistoryTWView{

    private ListView listView;
    private Pagination pagination;

    /**
     * Rows per request; advancePage also divides the item total by it to get the page count.
     */
    private int pageSize = 20;
    /**
     * The 1-based page last requested. onRefresh and onDestroy set it back to 1, and a failed
     * load-more in onApiResult steps it back by one.
     */
    private int currentPage = 1;
    /**
     * Page count derived in advancePage from the last pagination; onLoadMore requests a page only
     * while currentPage does not exceed it.
     */
    private int totalPages;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;

    private BaseListAdapter<RechargeHistoryTW> historyAdapter;

    private FloatingActionButton scrollTopButton;

    private PayCodeHistoryTWPresenter requester;

    private Dialog loadingDialog;

    /**
     * Static, so every instance of this activity shares the value and it outlives any one of them;
     * onDestroy and onRefresh clear it. advancePage sets it once no page lies beyond the current
     * one, and load-more then stops requesting.
     */
    private static boolean noMoreData = false;

    /**
     * Static like noMoreData; it is set when the server reports an empty data set, which makes
     * onLoadMore show the empty state instead of paging.
     */
    private static boolean noData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirectToSplash returns true, setup stops here, so the views, adapter and
        // presenter are never created for this instance.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_tw_history_recharge, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.pay_code_history));
        showNoticeImage(R.mipmap.home_help);

        noticeFrame.setOnClickListener(this);

        requester = new PayCodeHistoryTWPresenter(this, this);

        listView = findViewById(R.id.lst_tw_orders);

        setupAdapter();

        scrollTopButton = findViewById(R.id.scroll_top);

        setupRefresh();
        setupScrollTop();

        // This only shows the dialog; the first request is sent from onResume, and both result
        // callbacks dismiss the dialog.
        showLoadingDialog();
    }

    private void setupAdapter() {
        historyAdapter = new BaseListAdapter<RechargeHistoryTW>(this, R.layout.item_tw_pay_code) {
            @Override
            protected void convert(ViewHolder holder, final RechargeHistoryTW item) {
                holder.setText(R.id.tv_payType, item.getPayTypeName());
                holder.setText(R.id.tv_amount, item.getAmount() + "");
                holder.setText(R.id.tv_createTime, item.getdCreateTime());

                // The user-type label comes from the stored logged-in user, not from the row, so
                // every row shows the same label; tiUserType values other than 1, 2 and 3 set no
                // text.
                UserInfor userInfor = ShopApplication.loadUserInfor();
                if (userInfor != null) {
                    int tiUserType = userInfor.getTiUserType();
                    switch (tiUserType) {
                        case 1:
                            holder.setText(R.id.tv_userType, getResources().getString(R.string.master_two));
                            break;

                        case 2:
                            holder.setText(R.id.tv_userType, getResources().getString(R.string.agent));
                            break;

                        case 3:
                            holder.setText(R.id.tv_userType, getResources().getString(R.string.master));
                            break;
                    }

                    if ("VACC".equals(item.getPayType())) {
                        //虛擬帳號

                    }
                    else if ("CVS".equals(item.getPayType())) {
                        //超商代碼

                    }

                    // The detail screen reads the row back with getSerializableExtra under the
                    // same "item" key. A fast repeated tap is ignored, and nothing opens without
                    // network.
                    holder.setOnClickListener(R.id.detail, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) return;
                            if (checkNetworkAvailable()) {
                                Intent i = new Intent(TWHistoryRechargeActivity.this, TWHistoryRechargeDetailActivity.class);
                                i.putExtra("item", item);
                                startActivity(i);
                            }
                        }
                    });

                } else {
                    // With no stored user, binding a row sends the user to login instead of
                    // filling the label and the click handler.
                    gotoLogin(false);
                }
            }
        };
        listView.setAdapter(historyAdapter);
    }

    private void setupRefresh() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshStatusText = findViewById(R.id.txt_refresh_status);
        refreshTimeText = findViewById(R.id.txt_refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_ready));
                // Shows the time that finishRefreshDelayed saved under this key; an empty value
                // means no refresh has finished yet, so the no-time text is shown instead.
                String lastTime = (String) PrefsHelper.get(TWHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_15", "");
                if ("".equals(lastTime) || lastTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_no_time));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_last_time) + lastTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_finish));
                String lastTime = (String) PrefsHelper.get(TWHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_15", "");
                if ("".equals(lastTime) || lastTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_no_time));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_last_time) + lastTime);
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_refreshing));
                // Puts the footer in the all-false state that is also used after a normal page
                // load, before page one is fetched again.
                refreshLayout.setLoadingState(false,false,false);
                if (checkNetworkAvailable()) {
                    // Starting over from page one clears both static flags so load-more works
                    // again once the list is rebuilt.
                    currentPage = 1;
                    noMoreData = false;
                    noData = false;
                    requester.loadPayCodeHistory(currentPage, pageSize);
                } else {
                    // Without network no request is sent, so no result callback would end the
                    // refresh; this closes it after the usual delay.
                    finishRefreshDelayed();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // advancePage either moves currentPage forward or sets noMoreData, using the
                    // pagination from the last response; before any response arrives it changes
                    // neither.
                    advancePage();
                    if (noData) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }
                    // Example: a total of 45 items gives 3 pages. From page 2, advancePage moves
                    // to 3 and page 3 is requested. From page 3, it sets noMoreData and the
                    // no-more state is shown.
                    if (!noMoreData && totalPages >= currentPage) {
                        if (checkNetworkAvailable()) {
                            requester.loadPayCodeHistory(currentPage, pageSize);
                        }
                    } else {
                        refreshLayout.setLoadingState(false, true, false);
                    }
                } else {
                    refreshLayout.setLoadingState(false,false,false);
                }
            }
        });
    }

    private void setupScrollTop() {
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Runs after every result, success or failure, but acts only while the pull-to-refresh spinner
     * is showing. After a fixed 3 seconds it closes the spinner and stores the current friendly
     * time, which the pull callbacks then show as the last refresh time. The isFinishing check
     * keeps the delayed task from touching the views of a closing activity.
     */
    private void finishRefreshDelayed() {
        if (refreshLayout.isRefreshing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String lastTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(TWHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_15", lastTime);
                        refreshStatusText.setText(getResources().getString(R.string.refresh_status_ready));
                    }
                }
            }, 3000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so this is where the
        // initial load happens. It only loads while the list is still empty.
        if (checkNetworkAvailable()) {
            if (!noMoreData && historyAdapter.getCount() == 0) {
                requester.loadPayCodeHistory(currentPage, pageSize);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flags are static, so without this reset a new instance would inherit the old list's
        // end-of-data state and onResume would skip the first load.
        noMoreData = false;
        noData = false;
        currentPage = 1;
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Must run before onLoadMore requests a page. It reads the pagination that
     * showRechargeHistoryTW stored, so it does nothing until a response has arrived.
     */
    public void advancePage() {
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();

        double total = pagination.getTotal();
        double pageSize1 = pageSize;
        // Rounds up so a partial last page counts: a total of 45 with pageSize 20 gives ceil(2.25)
        // = 3, while a total of 40 gives exactly 2.
        totalPages = (int) Math.ceil(total/pageSize1);

        if (totalPages > currentPage) {
            currentPage+=1;
        } else {
            // With a single page of results there is nothing to scroll back to, so the scroll-top
            // button is hidden.
            if (currentPage == 1 && totalPages == 1) {
                scrollTopButton.hide();
            }
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showRechargeHistoryTW(RechargeHistoryTWModel model) {
        dismissLoadingDialog();
        if (model == null) {
            return;
        }
        scrollTopButton.show();

        // Kept for advancePage, which derives the page count from it on the next load-more.
        pagination = model.getPagination();

        if (model.getData().size() > 0) {
            if (currentPage == 1) {
                noData = false;
                historyAdapter.clear();
                historyAdapter.addAll(model.getData());
                historyAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total below one page, e.g. 12 against 20, means this first page is the whole
                // list, so the no-more state is shown right away.
                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    noData = false;
                    refreshLayout.setLoadingState(false,false,false);
                }
            } else {
                refreshLayout.setLoadingState(false,false,false);
                historyAdapter.addAll(model.getData());
                historyAdapter.notifyDataSetChanged();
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
        finishRefreshDelayed();
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        finishRefreshDelayed();
        dismissLoadingDialog();
        // Session and login failures end here for any tag, before the tag-specific handling below.
        if (handleSessionMessage(message) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
            return;
        }

        // Only failures the presenter tags with this string are handled further; other failures
        // just end the refresh and dismiss the dialog.
        if ("付款碼查詢失敗".equals(tag)) {
            if (handleSessionMessage(message) || handleLoginCode(code)) {
                showLoginExpiredDialog(false);
                return;
            }

            // Either spelling of the server's empty-data message is treated as an empty history
            // rather than an error; noData is set so that onLoadMore stops paging.
            if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                noData= true;
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
                scrollTopButton.hide();
                refreshLayout.setLoadingState(false, false, true);
                return;
            }

            // A failed load-more steps back and ends the loading state, so the next pull asks for
            // the same page again.
            if (currentPage > 1) {
                currentPage -= 1;
                refreshLayout.setLoadingState(false, false, false);
            }
            // Any other failure message is shown to the user in a timed dialog.
            showTimedDialog(message, 3000, false);
        }
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_ui_loading, null);
        final Dialog dialog = new Dialog(this);
        // Stored so that the result callbacks and onDestroy can dismiss it.
        loadingDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        TWHistoryRechargeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is seven eighths of the screen width: a screen 1080 px wide gives 1080 - 135
        // = 945.
        params.width = width - (width / 8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        TextView cancelButton = view.findViewById(R.id.txt_ui_loading_cancel);

        // Cancel only hides the dialog while the request keeps running. The later
        // dismissLoadingDialog call then finds the dialog not showing and does nothing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && !TWHistoryRechargeActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            };
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the notice frame closes this screen; fast repeated taps are ignored.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
        }
    }
}
