/*
 * Loads the user's HKD recharge history into a ListView one page at a time. onCreate sets title,
 * which also serves as the request tag, and asks the presenter for page 1. The presenter answers
 * through showRechargeHistoryHKD with rows and a Pagination, or through onApiResult with a
 * message. Pull-to-refresh resets paging to page 1 and clears the list. Pull-up load calls
 * loadNextPage to step currentPage before it requests that page. currentPage, totalPages,
 * pagination and the static isLastPage and isEmptyData flags are shared by all these callbacks.
 * finishRefreshDelayed ends the refresh animation and stores the refresh time that the pull header
 * displays.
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
import com.i7391.i7391App.presenter.RechargeHistoryHKDPresenter;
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
 * 香港幣匯款歷史記錄界面
 */
public class HKDHistoryRechargeActivity extends BaseActivity implements View.OnClickListener, RechargeHistoryHKDView {
    private ListView historyListView;
    private FloatingActionButton backToTopButton;   //返回頂部
    private BaseListAdapter<RechargeHistoryHKD> historyAdapter;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView lastRefreshText;

    private int pageSize = 20;  //每頁顯示條數
    private int currentPage = 1;//當前頁
    private int totalPages;     //總頁數
    /**
     * Because this flag and isEmptyData are static, they are shared with any other instance of
     * this screen. onDestroy resets both to false.
     */
    private static boolean isLastPage = false;  //是否到了最後一頁
    private static boolean isEmptyData = false;   //是否加載到0條數據

    private RechargeHistoryHKDPresenter presenter;
    /**
     * Stays null until a page arrives; while it is null, loadNextPage returns without changing
     * currentPage.
     */
    private Pagination pagination;

    private void setupAdapter() {
        historyAdapter = new BaseListAdapter<RechargeHistoryHKD>(this, R.layout.list_item_hkd_recharge_history) {
            @Override
            protected void convert(ViewHolder holdView, final RechargeHistoryHKD item) {

                holdView.setText(R.id.tv_hkd_recharge_history_no, item.getNcAccountName().trim());
                holdView.setText(R.id.tv_hkd_recharge_history_date, item.getdCreateTime().trim());
                //状态为3时改变字体颜色
                if (item.getiChargeStatus() == 3) {
                    holdView.setTextColor(R.id.tv_hkd_recharge_history_status, ContextCompat.getColor(HKDHistoryRechargeActivity.this, R.color.gw_orange_dc0));
                } else {
                    holdView.setTextColor(R.id.tv_hkd_recharge_history_status, ContextCompat.getColor(HKDHistoryRechargeActivity.this, R.color.gw_green_color));
                }

                holdView.setText(R.id.tv_hkd_recharge_history_status, item.getChargeStatusStr().trim());

                holdView.setText(R.id.tv_hkd_recharge_history_amount, item.getmSumMoney().trim());
                //有未入賬原因時顯示
                if (item.getNcNoChargeReason() == null || "".equals(item.getNcNoChargeReason())) {
                    holdView.setVisible(R.id.iv_hkd_recharge_history_failed, false);
                } else {
                    holdView.setText(R.id.tv_hkd_recharge_history_failed_text, item.getNcNoChargeReason());
                    holdView.setVisible(R.id.iv_hkd_recharge_history_failed, true);
                }

                // User info is loaded again for each row that is bound. Type 1 labels the currency
                // NT, and types 2 and 3 use the Hong Kong and Macau money strings. Any other type
                // leaves the label unchanged.
                UserInfor infor = ShopApplication.loadUserInfor();
                if (infor != null) {
                    int type = infor.getTiUserType();
                    switch (type) {
                        case 1:
                            holdView.setText(R.id.tv_hkd_recharge_history_currency, "NT");
                            break;
                        case 2:
                            holdView.setText(R.id.tv_hkd_recharge_history_currency, getResources().getString(R.string.gw_hongkong_money));
                            break;
                        case 3:
                            holdView.setText(R.id.tv_hkd_recharge_history_currency, getResources().getString(R.string.gw_macau_money));
                            break;
                        default:
                            break;
                    }

                    holdView.getView(R.id.tv_hkd_recharge_history_failed_text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.getNcNoChargeReason() != null && !"".equals(item.getNcNoChargeReason())) {
                                showErrorDialog(item.getNcNoChargeReason());
                            }
                        }
                    });
                } else {
                    // With no user info, binding a row sends the user to login, and the currency
                    // label and reason listener are not set.
                    gotoLogin(false);
                }


            }
        };
        historyListView.setAdapter(historyAdapter);
    }


    private void setupRefresh() {
        //设置下拉刷新和自动加载
        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_container);
        refreshStatusText = (TextView) findViewById(R.id.tv_swipeRefresh_content);
        lastRefreshText = (TextView) findViewById(R.id.tv_swipeRefresh_date);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {//下拉过程中
                /**
                 * 同时设置刷新头显示状态和上次刷新时间
                 */
                refreshStatusText.setText(getResources().getString(R.string.gw_refresh_pulling));
                // finishRefreshDelayed writes this value under the same key, so an empty string
                // means no refresh time has been recorded yet.
                String lastRefreshTime = (String) PrefsHelper.get(HKDHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_14", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    lastRefreshText.setText(getResources().getString(R.string.gw_refresh_pulling_no_record));
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.gw_refresh_pulling_last) + lastRefreshTime);
                }

            }

            @Override
            public void onPullPastThreshold() {//下拉到达可松开释放刷新位置
                /**
                 * 同时设置刷新头显示状态和上次刷新时间
                 */
                refreshStatusText.setText(getResources().getString(R.string.gw_refresh_release));
                String lastRefreshTime = (String) PrefsHelper.get(HKDHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_14", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    lastRefreshText.setText(getResources().getString(R.string.gw_refresh_pulling_no_record));
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.gw_refresh_pulling_last) + lastRefreshTime);
                }
            }

            @Override
            public void onRefresh() {//刷新中
                refreshStatusText.setText(getResources().getString(R.string.gw_refresh_refreshing));
                refreshLayout.setLoadingState(false, false, false);
                // Without a network, the list and paging stay as they were, and
                // finishRefreshDelayed only closes the animation after its delay.
                if (checkNetworkAvailable()) {
                    currentPage = 1;
                    isLastPage = false;
                    isEmptyData = false;
                    /**
                     * 每次刷新都将当前页至为第一页，是否最后一页状态设为否，是否为空设为否，并请求第一页数据
                     */
                    currentPage = 1;
                    isLastPage = false;
                    isEmptyData = false;
                    //更新最新数据
                    historyAdapter.clear();
                    presenter.loadHistory(currentPage, pageSize, title);
                } else finishRefreshDelayed();

            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    //调页数
                    loadNextPage();
                    /**
                     * 如果是空数据
                     */
                    if (isEmptyData) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else {
                        /**
                         * 未到最后一页且总页数不小于请求页数时加载数据
                         */
                        if (!isLastPage && totalPages >= currentPage) {
                            if (checkNetworkAvailable()) {
                                presenter.loadHistory(currentPage, pageSize, title);
                            }
                        } else {
                            /**
                             * 到达最后一页时，显示没有更多
                             */
                            refreshLayout.setLoadingState(false, true, false);
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }

            }

        });
    }

    /**
     * 关闭刷新动画
     */
    private void finishRefreshDelayed() {
        // Only an active pull refresh is closed here. Load-more ends through setLoadingState, so
        // no refresh time is stored for it.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isFinishing check stops the three-second callback from touching views
                    // once the screen has started to close.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        //刷新结束记录时间

                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        // The pull callbacks later show this stored friendly time as the last
                        // refresh.
                        PrefsHelper.put(HKDHistoryRechargeActivity.this, "PRE_REFRESH_TIME_NO_14", refreshTime);
                        refreshStatusText.setText(getResources().getString(R.string.gw_refresh_pulling));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Every result schedules the refresh close first, including a result whose tag does not
        // match.
        finishRefreshDelayed();
        if (title.equals(tag)) {
            //如果有错误，展示
            if (message != null && !"".equals(message)) {
                //展示错误
                if (handleSessionMessage(message) || handleLoginCode(code)) {
                    showLoginExpiredDialog(false);
                } else {
                    //数据为空时候的处理
                    if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                        isEmptyData = true;
                        refreshLayout.setLoadingState(false, false, true);
                        //隐藏返回顶部按钮
                        backToTopButton.hide();

                        AppLog.logError("没有订單");
                    }
                }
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
     * 计算下一页
     */
    public void loadNextPage() {
        if (null == pagination) {
            return;
        }
        //计算一共多少页
        totalPages = pagination.getTotal();
        // Example: a total of 45 with pageSize 20 gives ceil(2.25) = 3 pages. From page 1
        // currentPage becomes 2. Once currentPage is 3, it no longer grows and isLastPage is set.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);
        if (totalPages > currentPage) {
            //还有下一页
            currentPage++;
        } else {
            //到达最后一页的
            isLastPage = true;
            AppLog.logError("沒有更多了");
        }
    }


    @Override
    public void showRechargeHistoryHKD(RechargeHistoryHKDModel historyHKDModel) {
        //如果是空直接退出
        if (historyHKDModel == null) {
            // A null model returns before finishRefreshDelayed at the end, so the animation is not
            // closed through this path.
            return;
        }
        //显示返回顶部按钮
        backToTopButton.show();
        //历史记录翻页配置
        pagination = historyHKDModel.getPagination();
        //如果数据长度大于0
        if (historyHKDModel.getData().size() > 0) {
            //如果是第一页时
            if (currentPage == 1) {
                //设置是否为空设为false
                isEmptyData = false;
                historyAdapter.clear();
                historyAdapter.addAll(historyHKDModel.getData());
                historyAdapter.notifyDataSetChanged();
                // 移到顶端
                historyListView.smoothScrollToPosition(0);


                //判断是否为最后一页
                if (historyHKDModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    //设置是否为最后一页为false，是否为空设为假的，为有数据正在加载
                    isLastPage = false;
                    isEmptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                historyAdapter.addAll(historyHKDModel.getData());
                historyAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, false);
            }
        } else {
            // An empty later page shows the no-more state. An empty first page clears the list and
            // shows the empty state.
            if (currentPage != 1) {
                //显示没有更多
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        //关闭正在刷新动画，延迟 3s关闭
        finishRefreshDelayed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_to_top_button) {
            if (AppUtils.isFastClick()) {
                return;
            }
            // 迅速移到顶端
            historyListView.smoothScrollToPosition(0);

        } else if (id == R.id.notice_frame) {
            if (AppUtils.isFastClick()) {
                return;
            }
            //退出当前的界面
            finish();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_hkd_recharge_history, rootView);
        applyDefaultStatusBarColor();//设置系统Statusbar颜色
        showSubtitle(getResources().getString(R.string.gw_main_me_history_recharge));
        showNoticeImage(R.mipmap.gw_contact_kefu);
        noticeFrame.setOnClickListener(this);
        title = getResources().getString(R.string.gw_main_me_history_recharge);
        presenter = new RechargeHistoryHKDPresenter(this, this);
        if (checkNetworkAvailable()) {
            presenter.loadHistory(currentPage, pageSize, title);
        }
        historyListView = (ListView) findViewById(R.id.rv_hkd_recharge_history);

        setupAdapter();
        setupRefresh();
        backToTopButton = (FloatingActionButton) findViewById(R.id.back_to_top_button);
        backToTopButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if (historyAdapter != null && historyAdapter.getCount() > 0) {
            historyAdapter.clear();
            historyAdapter.notifyDataSetChanged();
        }
        // Resetting the static flags stops a later visit from starting out marked as last page or
        // empty.
        isLastPage = false;
        isEmptyData = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen view is reported on every resume, not only on first creation.
        sendScreenView("hongkong pay in post status", "", "");
    }

}
