/*
 * Shows a paged list of question threads for one goods item, whose number comes from the hosting
 * activity's intent extra KEY_GOODS_NO. Pages are requested through GoodsQaRequest with pageTag as
 * the request tag. Results come back through the GoodsAnswerView callbacks: showAllAnswers for
 * data, and onApiResult for empty or failed responses. currentPage, reachedEnd, emptyResult and
 * pagination are shared between the pull-down refresh, the pull-up load, onResume and those
 * callbacks, and together they decide whether another page is requested. After a response,
 * finishRefreshDelayed closes the pull-down header three seconds later and records the refresh
 * time that the header shows on the next pull.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.message.goods.GoodsMsgDetailActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.presenter.GoodsQaRequest;
import com.i7391.i7391App.callback.GoodsAnswerView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerModel;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.CommonAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.utils.ToastUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;

/**
 * 商品详情 大家的提问
 */
@SuppressLint("ValidFragment")
public class GoodsDetailFragment2_1 extends BaseFragment implements GoodsAnswerView {

    private int pageSize = 20;              //  每页大小
    private int currentPage = 1;            //  当前页
    /**
     * Derived in computeNextPage from the pagination total; it stays 0 until a page has arrived
     * and a pull-up has run.
     */
    private int totalPages;                 //  总页数
    /**
     * Held per instance of this fragment; onDestroy resets it.
     */
    private boolean reachedEnd = false;      //  没有更多可加载的
    /**
     * Per instance like reachedEnd and reset in onDestroy; while true, pull-up loading only shows the
     * empty state.
     */
    private boolean emptyResult = false;     //  空结果

    /*界面view*/
    private View rootView;
    private FloatingActionButton fab;
    private MyRefreshLayout refreshLayout;
    private ListView listView;

    private LinearLayout emptyLayout;           // 空数据容器

    private TextView refreshHintView;           // 头部显示刷新提示的文本框
    private TextView refreshTimeView;           // 头部显示刷新时间文本框


    private CommonAdapter<GoodsDetailAllAnswerItem> adapter;
    private GoodsQaRequest presenter;
    /**
     * Passed as the request tag with every query; onApiResult compares the returned tag with it
     * before clearing the list.
     */
    private String pageTag;
    /**
     * Last pagination received in showAllAnswers; computeNextPage reads its total, and it stays
     * null until the first successful page.
     */
    private Pagination pagination;

    /*传参*/
    private String goodsNo;     // 商品编号
    private TextView tempTextView;

    public GoodsDetailFragment2_1() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, so lint flags this one; the
     * annotation suppresses that check, and the context is handed to BaseFragment.
     */
    @SuppressLint("ValidFragment")
    public GoodsDetailFragment2_1(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the instance, so the layout is inflated only once even when
        // onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goods_details_2_1, container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // context is set before initViews because the adapter, presenter and click handlers all
        // use it, and later code casts it to Activity.
        context=getActivity();
        // Runs on every onCreateView, even with a cached rootView, so views are looked up again
        // and a new adapter and presenter are built each time.
        initViews();

        return rootView;
    }

    private void initViews() {
        pageTag = "商品详情大家的問答";
        // The host activity's intent must carry KEY_GOODS_NO before this view is created; every
        // query passes this value unchanged.
        goodsNo = getActivity().getIntent().getStringExtra("KEY_GOODS_NO");
        refreshHintView = (TextView) rootView.findViewById(R.id.refresh_hint);
        refreshTimeView = (TextView) rootView.findViewById(R.id.refresh_time);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.swipe_container);    //  最外层的下拉刷新布局
        tempTextView = (TextView) rootView.findViewById(R.id.temptText);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.llIsEmpty);     // 空页面

        initAdapter();      //  初始化 adapter
        setRefreshListeners();
        // The fragment itself handles the button through onClick.
        fab.setOnClickListener(this);

        // Built after the adapter and listeners exist; it receives this fragment as the view that
        // gets its results.
        presenter = new GoodsQaRequest(this, context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume while no later page is loaded, unless the last page was already reached.
        if (!reachedEnd && currentPage == 1 && checkNetwork()) {
            presenter.queryQaList(goodsNo, pageSize, currentPage, pageTag);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*固定按钮*/
            case R.id.fab:
                // Only a tap for which AppUtils.isFastClick returns false scrolls the list back to
                // the top.
                if (!AppUtils.isFastClick()) {
                    listView.smoothScrollToPosition(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置刷新监听器
     */
    private void setRefreshListeners() {
        /*下拉刷新监听器*/
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            // 下拉中
            @Override
            public void onPullBelowThreshold() {
                refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_normal));
                // finishRefreshDelayed writes this same preferences key; an empty or missing value
                // means no refresh has finished yet, so the never-refreshed hint is shown.
                String preRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_18", "");
                if (!"".equals(preRefreshTime) && preRefreshTime != null) {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_last_time) + preRefreshTime);
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_hint_never));
                }
            }

            // 松开即可刷新
            @Override
            public void onPullPastThreshold() {
                refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_ready));
                String preRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_18", "");
                if (!"".equals(preRefreshTime) && preRefreshTime != null) {               //取时间
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_last_time) + preRefreshTime);
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_hint_never));
                }
            }

            // 正在刷新
            @Override
            public void onRefresh() {
                refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_onrefresh));
                // All three loading flags are cleared, so the footer no longer shows no-more or
                // empty from the previous list.
                refreshLayout.setLoadingState(false, false, false);
                //  下拉刷新的重置
                if (checkNetwork()) {
                    // Resetting the page and both flags lets onLoadMore and onResume request pages
                    // again; the adapter is cleared before the request so page 1 replaces the old
                    // rows.
                    currentPage = 1;
                    reachedEnd = false;
                    emptyResult = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.queryQaList(goodsNo, pageSize, currentPage, pageTag);
                } else {
                    // Without network the old rows stay, and only the header is closed after the
                    // delay.
                    finishRefreshDelayed();
                }
            }

        });
        /*上拉加载监听器*/
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetwork()) {
                    // This must run before the no-more check because it advances currentPage or
                    // sets reachedEnd. Before any page has loaded, pagination is null and
                    // totalPages is 0, so the no-more state is shown instead of a request.
                    if (!emptyResult) {
                        computeNextPage();
                    }
                    if (emptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (reachedEnd || totalPages < currentPage) {
                        // Example: a total of 45 with pageSize 20 gives 3 pages; once page 3 is
                        // shown, computeNextPage sets reachedEnd and this branch shows no-more
                        // without a request.
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetwork()) {
                            // currentPage was already advanced; if this request fails, onApiResult
                            // steps it back so the next pull-up asks for the same page again.
                            presenter.queryQaList(goodsNo, pageSize, currentPage, pageTag);
                        }
                    }
                } else {        //无网络
                    refreshLayout.setLoadingState(false, false, false);           //  网络错误 重置
                }
            }
        });

    }

    /**
     * 结束下拉刷新布局
     */
    private void finishRefreshDelayed() {
        // Only an active pull-down is closed; pull-up loads end through setLoadingState instead.
        if (refreshLayout.isRefreshing()) {
            // The Handler is bound to the calling thread's looper, and the three-second delay
            // keeps the header visible; the run checks that the activity is not finishing and the
            // fragment is still added before touching views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) context).isFinishing() && isAdded()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        // The finish time is stored in friendly form and shown as the last refresh
                        // time on the next pull.
                        String currentTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        if (isAdded()) {
                            PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_18", currentTime);
                        }
                        refreshHintView.setText(context.getResources().getString(R.string.xlistview_header_hint_normal));
                    }
                }
            }, 3000);
        }
    }

    /**
     * 初始化 Adapter
     */
    private void initAdapter() {
        adapter = new CommonAdapter<GoodsDetailAllAnswerItem>(context, R.layout.goods_detail_all_answer_item) {
            @Override
            protected void convert(ViewHolder holder, final GoodsDetailAllAnswerItem item) {
                // Each item's list must hold at least one entry; the first always fills the top
                // block and supplies the ids used by the click below.
                final GoodsDetailAnswerItem first = item.getList().get(0);
                holder.setText(R.id.iUserID1, "NO." + first.getiUserID() + "的提問");
                // With two or more entries the second fills the llSeller block, and each entry's
                // isbIsBuyer picks which of its buyer and seller labels is visible; entries past
                // the second are not shown.
                if(item.getList().size()>1) {
                    holder.setVisible(R.id.llSeller, true);

                    final GoodsDetailAnswerItem second = item.getList().get(1);
                    holder.setVisible(R.id.tvIsSeller1, !first.isbIsBuyer());
                    holder.setVisible(R.id.tvIsBuyer1, first.isbIsBuyer());
                    holder.setVisible(R.id.tvIsSeller2, !second.isbIsBuyer());
                    holder.setVisible(R.id.tvIsBuyer2, second.isbIsBuyer());

                    holder.setText(R.id.ncNotes1, first.getNcNotes());
                    holder.setText(R.id.dCreateTime1, first.getdCreateTime());
                    holder.setText(R.id.ncNotes2, second.getNcNotes());
                    holder.setText(R.id.dCreateTime2, second.getdCreateTime());
                } else {
                    // llSeller is hidden explicitly, so a single-entry row never shows the second
                    // block.
                    holder.setVisible(R.id.llSeller, false);

                    holder.setVisible(R.id.tvIsSeller1, !first.isbIsBuyer());
                    holder.setVisible(R.id.tvIsBuyer1, first.isbIsBuyer());
                    holder.setText(R.id.ncNotes1, first.getNcNotes());
                    holder.setText(R.id.dCreateTime1, first.getdCreateTime());
                }

                holder.setOnClickListener(R.id.llMsgDetail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!AppUtils.isFastClick()){
                            // The detail screen opens only with network and while the activity is
                            // not finishing; it receives the first entry's basic id and the value
                            // of its hideMiddleUserId.
                            if (checkNetwork() && !((Activity) context).isFinishing()) {
                                Intent intent = new Intent(context, GoodsMsgDetailActivity.class);
                                intent.putExtra("KEY_Goods_msg_basicid", first.getiBasicId());
                                intent.putExtra("KEY_ASK_ID", first.hideMiddleUserId());
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 计算下一页
     */
    public void computeNextPage() {
        if (pagination != null) {
            totalPages = pagination.getTotal();
            // The total counts items, so the page count is its ceiling over pageSize: a total of
            // 45 gives ceil(2.25) = 3, and a total of 40 gives 2.
            totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);
            // With 3 pages, page 2 moves to 3; at page 3 this sets reachedEnd and shows the
            // no-more toast instead.
            if (totalPages > currentPage) {
                currentPage = currentPage + 1;
            } else {
                reachedEnd = true;
                ToastUtils.show("沒有更多了");
            }
        }
    }

    /**
     * 加载失败或数据集为空的反馈
     *
     * @param message      状态或者信息
     * @param errCode      错误码
     * @param requestTag   错误信息
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        // The header is closed first, so it ends whether the result is empty or an error.
        finishRefreshDelayed();
        // Either of the two spellings of the empty-data message counts as empty; any other message
        // is handled as an error.
        if (message.equals("數据集为空") || message.equals("數據集為空")) {
            // Only an empty result tagged with this fragment's pageTag clears the list.
            // requestTag must not be null here.
            if (requestTag.equals(pageTag)) {
                emptyLayout.setVisibility(View.VISIBLE);
                // The list is cleared, the top button is hidden, and emptyResult stops further
                // pull-up requests until a pull-down refresh resets it.
                emptyResult = true;
                adapter.clear();
                adapter.notifyDataSetChanged();
                fab.hide();
                refreshLayout.setLoadingState(false, false, true);
            }
        } else {
            // The page was advanced before the failed request, so stepping back keeps currentPage
            // on the last page that loaded; page 1 is never lowered.
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            // The request tag is shown as a toast, and the message is passed separately to
            // showTimedMessage with 2000.
            ToastUtils.show(requestTag.toString());
            showTimedMessage(message, 2000, false);
        }
    }

    /**
     * 成功获取所有的回复
     *
     * @param allAnswerModel
     */
    @Override
    public void showAllAnswers(@Nullable GoodsDetailAllAnswerModel allAnswerModel) {
        if (allAnswerModel == null) return;
        fab.show();
        emptyLayout.setVisibility(View.GONE);
        // Replaced on every success, so the next computeNextPage uses the latest total.
        pagination = allAnswerModel.getPagination();      //  返回总数
        if (allAnswerModel.getData().size() > 0) {
            // Page 1 comes from onResume or a pull-down and replaces the rows; later pages are
            // appended.
            if (currentPage == 1) {             //  第一页更新
                emptyResult = false;
                adapter.clear();
                adapter.addAll(allAnswerModel.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total below pageSize means all items fit on page 1, e.g. 12 < 20, so no-more
                // is shown at once. A total of exactly 20 takes the else branch, and the first
                // pull-up then finds ceil(20/20) = 1 page and sets reachedEnd.
                if (allAnswerModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    reachedEnd = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(allAnswerModel.getData());
                adapter.notifyDataSetChanged();
            }
        } else {                //  返回 data 为空
            // An empty first page clears the list and shows the empty footer without setting
            // emptyResult or showing emptyLayout, unlike the empty message in onApiResult; an
            // empty later page only shows no-more.
            if (currentPage == 1) {     // 第一页 size 为 0 ，显示没有订单，重置刷新条件
                ToastUtils.show("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        finishRefreshDelayed();
    }

    /**
     * 不处理单个问题的回复
     *
     * @param answerModel
     */
    @Override
    public void showAnswer(@Nullable GoodsDetailAnswerModel answerModel) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the paging flags so this instance does not start again at its end or in its
        // empty state.
        reachedEnd = false;
        emptyResult = false;
        currentPage = 1;
    }
}
