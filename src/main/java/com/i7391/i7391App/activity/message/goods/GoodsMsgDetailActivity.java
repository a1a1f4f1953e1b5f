/*
 * Shows one goods question-and-answer thread as a paged list with pull-to-refresh and load-more.
 * onCreate reads the goods basic id and the ask id from the Intent. onResume requests page 1
 * through GoodsQaPresenter.loadWholeGoodsQa, but only while the page index is 1 and noMorePages is
 * false. Results arrive in showLeaveMessageDetail, which replaces the list for page 1 or appends
 * later pages and sets the footer state; onApiResult handles empty, login and other failures.
 * pageIndex, pagination, noMorePages and emptyResult form the shared paging state: onRefresh
 * resets it, loadNextPage moves pageIndex forward, and onDestroy clears it again because the two
 * flags are static.
 */
package com.i7391.i7391App.activity.message.goods;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailItem;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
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
 * 单独的商品留言详情
 */
public class GoodsMsgDetailActivity extends BaseActivity implements LeaveMessageView, View.OnClickListener {

    // 请求的API接口
    private String requestTag = "\u7372\u53d6\u67d0\u4e00\u4e2a\u5546\u54c1\u67d0\u4e00\u7528\u6237\u548c\u8ce3\u5bb6\u554f\u7b54\u7684\u5b8c\u6574\u8a18\u9304";

    // 商品基础ID
    private int goodsBasicId;

    /**
     * Ask id from the Intent, shown only in the header of row 0. If the extra is absent this is
     * null, and the string concatenation then puts "null" in the header.
     */
    private String askId;

    // 列表布局
    private ListView listView;

    // 列表适配器
    private BaseListAdapter<GoodsLeaveMessageDetailItem> adapter;

    // 下拉布局
    private MyRefreshLayout refreshLayout;

    // 下拉状态文本
    private TextView refreshStatusText;
    /**
     * Shows the last refresh time that stopRefreshDelayed saved under PRE_REFRESH_TIME_NO_7, or
     * the no-refresh text when none has been saved.
     */
    private TextView lastRefreshText;

    // 是不是无更多了
    private static boolean noMorePages = false;

    // 结果为空
    private static boolean emptyResult = false;

    // 分页参数
    private Pagination pagination;

    // 默认页面大小
    private int pageSize = 20;

    // 默认页面索引
    private int pageIndex = 1;

    // 总页码
    private int totalPages;

    // 悬浮按钮
    private FloatingActionButton floatingButton;

    // 接口请求
    private GoodsQaPresenter questionPresenter;

    // 设置适配器
    private void setupAdapter() {
        // Each row shows the note and the creation time. The buyer and seller labels depend on
        // isbIsBuyer and, for the buyer label, on the logged-in uid.
        adapter = new BaseListAdapter<GoodsLeaveMessageDetailItem>(this, R.layout.item_goods_msg_detail_info) {
            @Override
            protected void convert(ViewHolder holder, GoodsLeaveMessageDetailItem item) {
                // The divider and the NO.<askId> header appear only at position 0, the first row
                // of the thread.
                holder.setVisible(R.id.line_divide_price, holder.getPosition() == 0);

                if (holder.getPosition() == 0) {
                    holder.setText(R.id.text_no_7, "NO." + askId + "\u7684\u63d0\u554f");
                }
                // 买家文本
                holder.setVisible(R.id.text_buyer_title, item.isbIsBuyer());
                // ACCESS_UID defaults to 0 when it is not set, and 0 always selects the first
                // label. For example, a stored uid of 15 on a row with iUserID 15 selects the
                // middle label; any other id selects the last one, which is the same string as the
                // first.
                int uid = (Integer) PrefsHelper.get(GoodsMsgDetailActivity.this, "ACCESS_UID", 0);
                holder.setText(R.id.text_buyer_title, uid == 0 ? "\u8cb7\u5bb6" : uid == item.getiUserID() ? "\u6211\u7684" : "\u8cb7\u5bb6");

                // Seller visibility is the inverse of the buyer flag, so each row shows exactly
                // one of the two labels.
                holder.setVisible(R.id.text_saler_title, !item.isbIsBuyer());

                holder.setText(R.id.text_question_content, item.getNcNotes());
                holder.setText(R.id.text_time, item.getdCreateTime());
            }
        };

        listView.setAdapter(adapter);
    }

    // 初始化下拉组件
    private void setupRefresh() {
        // 下拉布局
        refreshLayout = (MyRefreshLayout) findViewById(R.id.loadmore_goods_msg_info_layout);
        // 下拉文本
        refreshStatusText = (TextView) findViewById(R.id.text_status_refresh);
        // 上一次刷新文本
        lastRefreshText = (TextView) findViewById(R.id.text_last_refresh_time);

        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            // Both threshold callbacks only update the status text and the last-refresh line;
            // loading starts in onRefresh.
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.yuanbao_pull_refresh_text));

                // The literal-first equals is null-safe. An empty or missing saved time shows the
                // no-refresh text instead of a prefix followed by nothing.
                String lastTime = (String) PrefsHelper.get(GoodsMsgDetailActivity.this, "PRE_REFRESH_TIME_NO_7", "");
                if (!"".equals(lastTime) && lastTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_time_prefix_text) + lastTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.no_refresh_time_text));
                }
            }

            @Override
            public void onPullPastThreshold() {
                // Shows the same saved-time line as below the threshold; only the status text
                // changes, to the release prompt.
                refreshStatusText.setText(getResources().getString(R.string.yuanbao_release_refresh_text));

                String lastTime = (String) PrefsHelper.get(GoodsMsgDetailActivity.this, "PRE_REFRESH_TIME_NO_7", "");
                if (!"".equals(lastTime) && lastTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_time_prefix_text) + lastTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.no_refresh_time_text));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.yuanbao_doing_refresh_text));
                // Sets the same all-false state used after a normal page load, replacing any
                // no-more or empty footer left from earlier loads.
                refreshLayout.setLoadingState(false, false, false);

                // Without a network, paging state is left untouched and the spinner stops after
                // the 3000 ms delay in stopRefreshDelayed.
                if (!checkNetworkAvailable()) {
                    stopRefreshDelayed();
                    return;
                }

                // 重置参数
                pageIndex = 1;
                // Paging goes back to page 1 before the reload, so showLeaveMessageDetail treats
                // the response as a first page and replaces the list rather than appending to it.
                noMorePages = false;
                emptyResult = false;

                adapter.clear();
                listView.smoothScrollToPosition(0);
                questionPresenter.loadWholeGoodsQa(goodsBasicId, pageSize, pageIndex, requestTag);
            }
        });

        // loadNextPage runs first and may advance pageIndex, so the checks below see the updated
        // state. Example: a total of 45 with pageSize 20 gives 3 pages. From pageIndex 1 it moves
        // to 2 and page 2 is requested; at pageIndex 3 it sets noMorePages and the no-more footer
        // is shown.
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (!checkNetworkAvailable()) {
                    refreshLayout.setLoadingState(false, false, false);
                    return;
                }

                loadNextPage();

                // emptyResult stays set until a refresh or onDestroy clears it, so every load-more
                // after an empty result keeps showing the empty state.
                if (emptyResult) {
                    refreshLayout.setLoadingState(false, false, true);
                    return;
                }

                // Before any page has arrived, pagination is null, pageIndex stays 1 and
                // totalPages is still 0. Since 0 < 1, the no-more state is shown.
                if (noMorePages || (totalPages < pageIndex)) {
                    refreshLayout.setLoadingState(false, true, false);
                    return;
                }

                if (checkNetworkAvailable()) {
                    questionPresenter.loadWholeGoodsQa(goodsBasicId, pageSize, pageIndex, requestTag);
                }
            }
        });
    }

    // 停止刷新
    private void stopRefreshDelayed() {

        // Acts only while the layout is refreshing, so calls after a load-more result with no pull
        // in progress do nothing. Otherwise the spinner stays visible for another 3000 ms before
        // it is stopped.
        if (refreshLayout.isRefreshing()) {
            // 延时取消刷新动作
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can run after the activity has started finishing; returning
                    // at that point skips touching the views and saving a time.
                    if (isFinishing()) {
                        return;
                    }

                    refreshLayout.setRefreshing(false);
                    refreshLayout.resetNow();

                    // 保存刷新时间
                    String nowTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                    // This is the value the pull callbacks read back; it is written only when a
                    // pull-to-refresh actually ends.
                    PrefsHelper.put(GoodsMsgDetailActivity.this, "PRE_REFRESH_TIME_NO_7", nowTime);

                    // 恢复刷新状态文本
                    refreshStatusText.setText(getResources().getString(R.string.yuanbao_pull_refresh_text));
                }
            }, 3000L);
        }
    }

    /**
     * This and the other empty LeaveMessageView callbacks do nothing on this screen. The thread is
     * driven by showLeaveMessageDetail and onApiResult.
     */
    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel questionListModel) {
        // 不做任何处理
    }

    @Override
    public void showLeaveMessage(String result) {
        // 不做任何处理
    }

    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel goodsLeaveMessageListModel) {
        // 不做任何处理
    }

    /**
     * Applies one page of results; a null model returns without stopping the spinner. Non-empty
     * data on page 1 replaces the list, and later pages are appended. Empty data on a later page
     * shows the no-more state; on page 1 it clears the list and shows the empty state.
     */
    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel goodsLeaveMessageDetailModel) {
        if (goodsLeaveMessageDetailModel == null) {
            return;
        }
        // The back-to-top button appears on every non-null result. It is hidden again only by the
        // empty-message branch of onApiResult.
        floatingButton.show();

        // Kept for loadNextPage, which works out totalPages from its total at the next load-more.
        pagination = goodsLeaveMessageDetailModel.getPagination();

        if (goodsLeaveMessageDetailModel.getData().size() > 0) {
            if (pageIndex == 1) {
                emptyResult = false;

                adapter.clear();
                adapter.addAll(goodsLeaveMessageDetailModel.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // Compares the response's total with pageSize. A total of 12 shows no-more at
                // once. A total of exactly 20 keeps loading on, and the next loadNextPage then
                // finds ceil(20/20) = 1 page and sets noMorePages.
                if (goodsLeaveMessageDetailModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMorePages = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }

            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(goodsLeaveMessageDetailModel.getData());
                adapter.notifyDataSetChanged();
            }

        } else {
            if (pageIndex != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {

                // 显示空视图
                AppLog.logError("\u6ca1\u6709\u8ba2\u55ae");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        // Called for every non-null result, so an active pull-to-refresh ends 3000 ms later.
        stopRefreshDelayed();
    }

    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel goodsLeaveMessageModel) {
        // 不做任何处理
    }

    @Override
    public void showAnswerSent(String msg) {
        // 不做任何处理
    }

    @Override
    public void showNotAnswerUpdated(String msg, boolean status) {
        // 不做任何处理
    }

    @Override
    public void showQaHidden(String msg, boolean status) {
        // 不做任何处理
    }

    /**
     * Failure path for requests. It always schedules the refresh stop first. A session or login
     * failure then opens the expired dialog and stops there; a message equal to either fixed
     * empty-data string resets the list; anything else is shown for 3000 ms.
     */
    @Override
    public void onApiResult(String msg, int statusCode, Object tag) {
        // 停止刷新
        stopRefreshDelayed();

        if (handleSessionMessage(msg) || handleLoginCode(statusCode)) {
            showLoginExpiredDialog(true);
            return;
        }

        if ("\u6578\u636e\u96c6\u4e3a\u7a7a".equals(msg) || "\u6578\u64da\u96c6\u70ba\u7a7a".equals(msg)) {
            // Only responses carrying this screen's requestTag change the list; other tags leave
            // it as it is on this branch.
            if (tag.equals(requestTag)) {
                // 为空就重置
                emptyResult = true;

                adapter.clear();
                adapter.notifyDataSetChanged();

                // 隐藏悬浮按钮
                floatingButton.hide();
                // 显示空视图
                refreshLayout.setLoadingState(false, false, true);
            }

        } else {
            // A failed load-more goes back to the last page shown and ends the loading footer, so
            // it is requested again next time.
            if (requestTag.equals(tag) && pageIndex > 1) {
                pageIndex--;
                refreshLayout.setLoadingState(false, false, false);
            }
            // Shown for every other error, whatever its tag, after the page rollback above.
            showTimedDialog(msg, 3000, false);
        }
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Needs a received pagination; before the first result this does nothing and pageIndex
        // stays at 1.
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();

        // totalPages ends up as a page count rounded up: a total of 45 with pageSize 20 gives
        // ceil(2.25) = 3.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        // Advances only while pages remain. On the last page it sets noMorePages, which stays set
        // until a refresh or onDestroy clears it.
        if (totalPages > pageIndex) {
            pageIndex++;
        }else {
            noMorePages = true;
            AppLog.logError("\u6c92\u6709\u66f4\u591a\u4e86");
        }

    }

    /**
     * The floating button scrolls the list back to its first row, and the notice frame closes the
     * screen; each is guarded by the fast-click check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 回到顶部
            case R.id.floating_question_top:

                if (AppUtils.isFastClick()) {
                    return;
                }

                listView.smoothScrollToPosition(0);
                break;

            // 返回
            case R.id.notice_frame:

                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }

    /**
     * Returns before any setup when redirectToSplash returns true. The presenter is created before
     * setupRefresh attaches listeners that call it. The list, adapter and floating button also
     * exist before onResume's first load can return a result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }


        LayoutInflater.from(this).inflate(R.layout.activity_goods_msg_detail_info, rootView);
        applyDefaultStatusBarColor();

        // 设置标题
        showSubtitle(getResources().getString(R.string.msg_common_title));
        showNoticeImage(R.drawable.icon_notice);
        noticeFrame.setOnClickListener(this);

        // A missing KEY_Goods_msg_basicid extra gives 0, and that 0 is sent with every request.
        goodsBasicId = getIntent().getIntExtra("KEY_Goods_msg_basicid", 0);
        askId = getIntent().getStringExtra("KEY_ASK_ID");

        listView = (ListView) findViewById(R.id.listview_finish);
        questionPresenter = new GoodsQaPresenter(this, this);
        setupAdapter();
        setupRefresh();

        // 悬浮按钮
        floatingButton = (FloatingActionButton) findViewById(R.id.floating_question_top);
        floatingButton.setOnClickListener(this);
    }

    /**
     * noMorePages and emptyResult are static, so they outlive this instance. Clearing them here
     * keeps the next detail screen from starting in the no-more state, which would make onResume
     * skip its first load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        noMorePages = false;
        emptyResult = false;

        pageIndex = 1;
    }

    /**
     * Loads page 1 only while pageIndex is 1 and noMorePages is false, so coming back after paging
     * further does not reload. The screen view is sent even when there is no network.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 向谷歌发送数据
        sendScreenView("Q&A question details", "", "");

        if (!checkNetworkAvailable()) {
            return;
        }

        // 查询全部商品Q&A
        if (!noMorePages && pageIndex == 1) {
            questionPresenter.loadWholeGoodsQa(goodsBasicId, pageSize, pageIndex, requestTag);
        }
    }
}
