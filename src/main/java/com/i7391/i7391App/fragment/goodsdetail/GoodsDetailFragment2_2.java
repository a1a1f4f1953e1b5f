/*
 * Shows the signed-in user's questions and answers for one goods item as a paged list with
 * pull-to-refresh and load-more. GoodsQaRequest fetches pages with pageTag as the request tag and
 * reports back through showAnswer or onApiResult, which fill the adapter and set the refresh
 * layout's state. currentPage, totalPages, pagination and the two flags are shared between the
 * listeners and these callbacks: showAnswer stores the pagination, and the next load-more reads it
 * in advancePage to decide whether another page exists. onResume and pull-to-refresh both reset to
 * page 1, and stopRefresh ends the spinner two seconds after each result.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.presenter.GoodsQaRequest;
import com.i7391.i7391App.callback.GoodsAnswerView;
import com.i7391.i7391App.model.Pagination;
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
 * The framework recreates the fragment through the constructor without arguments; the lint check is
 * suppressed for the one that takes a Context.
 */
@SuppressLint("ValidFragment")
public class GoodsDetailFragment2_2 extends BaseFragment implements GoodsAnswerView {

    /**
     * Inflated once and reused on later onCreateView calls, so the views and adapter keep their
     * content while the fragment instance lives.
     */
    private View rootView;

    private MyRefreshLayout swipeRefreshLayout;
    private TextView refreshHintView;
    private TextView refreshTimeView;
    private ListView listView;
    private TextView tempTextView;
    private FloatingActionButton fab;
    private LinearLayout emptyLayout;

    private CommonAdapter<GoodsDetailAnswerItem> answerAdapter;

    /**
     * Sent as the page size with every request and also used to turn the server's row total into a
     * page count in advancePage.
     */
    private int pageSize = 20; //分頁參數
    private String goodsNo;

    /**
     * Stays 0 until the first load-more, because only advancePage sets it from the stored
     * pagination.
     */
    private int totalPages;
    private int currentPage = 1;  //當前頁
    /**
     * Pagination of the last non-null response; advancePage reads it and does nothing while it is
     * null.
     */
    private Pagination pagination;

    /**
     * Each instance of this fragment has its own flags; onDestroy resets them
     * so a new screen does not start with a stale "no more" or "empty" state.
     */
    private boolean isNoMoreData = false;
    private boolean isEmptyResult = false;

    private GoodsQaRequest presenter;
    /**
     * Sent as the request tag so onApiResult can tell this list's failures from other requests.
     */
    private String pageTag;

    public GoodsDetailFragment2_2() {
    }

    @SuppressLint("ValidFragment")
    public GoodsDetailFragment2_2(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only the first time; later calls reuse the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goods_details_2_2, container, false);
        }
        // A reused rootView may still be attached to the old container, and Android refuses to add
        // a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Must be set before initViews, because the adapter and the presenter are built with it.
        context = getActivity();
        initViews();
        return rootView;
    }

    private void initViews() {
        pageTag = "商品详情我的問答";

        // The goods number comes from the hosting activity's intent; getStringExtra gives null if
        // the extra is missing, and that null is passed to every query.
        goodsNo = getActivity().getIntent().getStringExtra("KEY_GOODS_NO");

        refreshHintView = (TextView) rootView.findViewById(R.id.refresh_hint);
        refreshTimeView = (TextView) rootView.findViewById(R.id.refresh_time);

        listView = (ListView) rootView.findViewById(R.id.listView);
        swipeRefreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.swipe_container);
        tempTextView = (TextView) rootView.findViewById(R.id.temptText);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.llIsEmpty);

        // listView and the refresh layout must be found first: initAdapter attaches to listView,
        // and setListeners registers on the refresh layout.
        initAdapter();
        setListeners();

        fab.setOnClickListener(this);

        // Created after the views, so onResume, which runs after onCreateView, always finds a
        // presenter.
        presenter = new GoodsQaRequest(this, context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a token no request is made and the list keeps whatever it showed before.
        if (ShopApplication.getUserToken() == null || "".equals(ShopApplication.getUserToken()))
            return;

        if (!checkNetwork()) return;

        // Every resume reloads the first page with the current tag, so returning to the screen
        // replaces the list with fresh rows.
        currentPage = 1;
        isNoMoreData = false;
        isEmptyResult = false;
        presenter.queryMyQaList(goodsNo, pageSize, currentPage, pageTag);
        ToastUtils.log("我的問答時間：" + System.currentTimeMillis());
    }

    //单击事件的处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // Scrolls to the top only when AppUtils.isFastClick reports false, so rapid
                // repeated taps are ignored.
                if (!AppUtils.isFastClick()) {
                    listView.smoothScrollToPosition(0);
                }
                break;

            default:
                break;
        }
    }

    //刷新监听和上拉监听的处理
    private void setListeners() {

        //下拉刷新监听的处理
        swipeRefreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_normal));
                // stopRefresh stores the formatted time under this key; the empty default means no
                // refresh has ever finished, so the "never" text is shown.
                String lastRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_20", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_hint_never));
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_last_time) + lastRefreshTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_ready));
                String lastRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_20", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_hint_never));
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.xlistview_header_last_time) + lastRefreshTime);
                }
            }

            @Override
            public void onRefresh() {
                refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_onrefresh));
                // Across this file, a true second flag goes with "no more data" and a true third
                // flag with an empty result; all false is the normal loading state.
                swipeRefreshLayout.setLoadingState(false, false, false);
                if (checkNetwork()) {
                    currentPage = 1;
                    isNoMoreData = false;
                    isEmptyResult = false;
                    // The old rows are cleared before the request, so the page-1 response in
                    // showAnswer replaces them instead of adding to them.
                    answerAdapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.queryMyQaList(goodsNo, pageSize, currentPage, pageTag);
                } else {
                    // Without a network nothing is requested, but the spinner still has to be
                    // stopped.
                    stopRefresh();
                }
            }
        });

        //上拉自動刷新監聽的處理
        swipeRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetwork()) {
                    // advancePage runs first so currentPage and totalPages are up to date. For
                    // example, a total of 45 rows with pageSize 20 gives 3 pages: successive calls
                    // move currentPage from 1 to 2 to 3, and at 3 they set isNoMoreData.
                    advancePage();
                    if (isEmptyResult) {
                        swipeRefreshLayout.setLoadingState(false, false, true);
                    } else if (!isNoMoreData && totalPages >= currentPage) {
                        if (checkNetwork()) {
                            presenter.queryMyQaList(goodsNo, pageSize, currentPage, pageTag);
                        }
                    } else {
                        swipeRefreshLayout.setLoadingState(false, true, false);
                    }
                } else {
                    swipeRefreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    //停止刷新的處理
    private void stopRefresh() {
        // Acts only while a refresh is showing. The 2000 ms delay can outlast the screen, so views
        // and preferences are touched only if the activity is not finishing and the fragment is
        // still added.
        if (swipeRefreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) context).isFinishing() && isAdded()) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.resetNow();
                        // The friendly time saved here is what the pull listeners later show as
                        // the last refresh time.
                        String currentTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        if (isAdded()) {
                            PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_20", currentTime);
                        }
                        refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_normal));
                    }
                }
            }, 2000);
        }
    }

    //初始化問答列表的Adapter
    private void initAdapter() {
        answerAdapter = new CommonAdapter<GoodsDetailAnswerItem>(context, R.layout.goods_detail_my_answer_item) {
            @Override
            protected void convert(ViewHolder viewHolder, GoodsDetailAnswerItem item) {
                // The top divider shows only on the first row.
                viewHolder.setVisible(R.id.topLine, viewHolder.getPosition() == 0);
                viewHolder.setVisible(R.id.tvIsBuyer, item.isbIsBuyer());
                viewHolder.setText(R.id.tvIsBuyer, "我的");
                viewHolder.setVisible(R.id.tvIsSeller, !item.isbIsBuyer());

                TextView tvIsRead = (TextView) viewHolder.getView(R.id.ncNotes);
                // The read state is added as a coloured suffix after the notes text.
                setColoredText(tvIsRead, item.getNcNotes(), item.isbIsRead() ? "(已讀)" : "(未讀)", item.isbIsRead() ? R.color.app_yellow_color_2 : R.color.app_tip_color);

                // Rows are recycled, so each branch sets both tags' visibility again. Seller rows
                // overwrite the suffixed text with the plain notes.
                if (item.isbIsBuyer()) {
                    viewHolder.setVisible(R.id.tvIsBuyer, true);
                    viewHolder.setVisible(R.id.tvIsSeller, false);
                    TextView tvIsBuyer = (TextView) viewHolder.getView(R.id.ncNotes);
                    setColoredText(tvIsBuyer, item.getNcNotes(), item.isbIsRead() ? "(已讀)" : "(未讀)", item.isbIsRead() ? R.color.app_yellow_color_2 : R.color.app_tip_color);
                } else {
                    viewHolder.setText(R.id.ncNotes, item.getNcNotes());
                    viewHolder.setVisible(R.id.tvIsBuyer, false);
                    viewHolder.setVisible(R.id.tvIsSeller, true);
                }

                viewHolder.setText(R.id.dCreateTime, item.getdCreateTime());

            }
        };

        listView.setAdapter(answerAdapter);
    }

    //設置文字帶顏色字體資料
    private void setColoredText(TextView tv, String info, String suffix, int color) {
        // The spans cover only the suffix. For notes "abc" and suffix "(已讀)", the text has 7
        // characters and both spans run from index 3 to 7, leaving "abc" unstyled.
        String text = info + suffix;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(color));
        builder.setSpan(colorSpan, info.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //設置字體尺寸
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
        builder.setSpan(sizeSpan, info.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(builder);
        tv.setVisibility(View.VISIBLE);
    }

    public void advancePage() {
        if (pagination != null) {
            totalPages = pagination.getTotal();
            // Integer rows become a page count by rounding up: 40 rows give 2 pages and 41 rows
            // give 3.
            totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);

            // Advances only while pages remain. On the last page it sets the flag instead, so the
            // caller's check against totalPages then fails.
            if (totalPages > currentPage) {
                currentPage++;
            } else {
                isNoMoreData = true;
                ToastUtils.log("沒有更多了");
            }
        }
    }

    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {

        // Every result, including an error, ends a running pull-to-refresh.
        stopRefresh();

        // The empty-data message is matched in both of its spellings. message must not be null
        // here.
        if (message.equals("數据集为空") || message.equals("數據集為空")) {
            // requestTag is the tag sent with the request, so only a failure of this screen's list
            // changes the empty view.
            if (requestTag.equals(pageTag)) {
                emptyLayout.setVisibility(View.VISIBLE);

                isEmptyResult = true;
                answerAdapter.clear();
                answerAdapter.notifyDataSetChanged();
                fab.hide();

                // These calls leave isEmptyResult set, so later load-more attempts go straight to
                // the empty state without querying.
                swipeRefreshLayout.setLoadingState(false, false, true);
            }
        } else {
            ToastUtils.log(requestTag.toString());
            // Any other error is shown to the user for 2000 ms and leaves the list as it was.
            this.showTimedMessage(message, 2000, false);
        }
    }

    @Override
    public void showAnswer(@Nullable GoodsDetailAnswerModel model) {
        if (model != null) {
            fab.show();
            emptyLayout.setVisibility(View.GONE);
            // Saved for the next advancePage. A null model changes nothing, not even the spinner.
            pagination = model.getPagination();
            // totalPages is from the last advancePage, so after a first load or a refresh
            // (totalPages 0 or stale), this check depends on earlier paging.
            if (currentPage == totalPages) {
                isNoMoreData = true;
            }
            if (model.getData().size() > 0) {
                // Page 1 replaces the list and scrolls to the top; later pages are appended.
                if (currentPage == 1) {
                    isEmptyResult = false;
                    answerAdapter.clear();
                    answerAdapter.addAll(model.getData());
                    answerAdapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(0);
                    // Fewer rows in total than one page means everything is already shown; for
                    // example, 12 rows against pageSize 20 puts the layout in the no-more state
                    // right away.
                    if (model.getPagination().getTotal() < pageSize) {
                        swipeRefreshLayout.setLoadingState(false, true, false);
                    } else {
                        isNoMoreData = false;
                        isEmptyResult = false;
                        swipeRefreshLayout.setLoadingState(false, false, false);
                    }
                } else {
                    swipeRefreshLayout.setLoadingState(false, false, false);
                    answerAdapter.addAll(model.getData());
                    answerAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty later page means paging has run out. An empty first page clears the
                // list and shows the empty state.
                if (currentPage != 1) {
                    swipeRefreshLayout.setLoadingState(false, true, false);
                } else {
                    ToastUtils.log("没有订單");
                    answerAdapter.clear();
                    answerAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setLoadingState(false, false, true);
                }
            }
            // The spinner is stopped on each non-null response, and onApiResult stops it for
            // errors.
            stopRefresh();
        }
    }

    @Override
    public void showAllAnswers(@Nullable GoodsDetailAllAnswerModel model) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isNoMoreData = false;
        isEmptyResult = false;
        currentPage = 1;
    }
}
