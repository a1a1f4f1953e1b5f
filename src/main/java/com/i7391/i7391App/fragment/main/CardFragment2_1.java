/*
 * Shows a five-column grid of card categories, filled page by page through the HomeView callbacks
 * showCards and onApiResult. Requests start from three places: onResume, pull-to-refresh through
 * reloadData, and the adapter's load-more listener. Each request sends currentPage, pageSize,
 * sortOrder and cateType. showCards stores the Pagination, replaces the list on page 1 and appends
 * on later pages. advancePage reads that Pagination to either move currentPage forward or set
 * noMoreData. noMoreData and emptyData are static, so every instance of this class shares them
 * until onDestroy resets them.
 */
package com.i7391.i7391App.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.i7391.i7391App.R;
import com.i7391.i7391App.adapter.MainCardAdapter;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.presenter.CardPresenter;
import com.i7391.i7391App.callback.HomeView;
import com.i7391.i7391App.model.MainCardFragmentCardInfo;
import com.i7391.i7391App.model.MainCardFragmentModel;
import com.i7391.i7391App.model.MainGamesBannerModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.uilibrary.adapter.BaseRecyclerAdapter;
import com.i7391.i7391App.uilibrary.adapter.listener.RecyclerItemClickListener;
import com.i7391.i7391App.utils.ToastUtils;

import java.util.List;

/**
 * Grid of card categories for cateType 1. It loads pages of pageSize items through
 * CardPresenter and appends them on scroll.
 */
@SuppressLint("ValidFragment")
public class CardFragment2_1 extends BaseFragment implements HomeView {
    /**
     * Category type sent with every loadCardCategories call from this class.
     */
    private static int cateType = 1;
    /**
     * advancePage sets this once the last page is reached. While it is true, onResume skips its
     * reload and load-more marks the list finished.
     */
    private static boolean noMoreData = false;
    /**
     * Set when the server reports an empty data set for this fragment's tag; load-more then only
     * marks the list finished.
     */
    private static boolean emptyData = false;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainCardAdapter adapter;
    /**
     * Starts true and is cleared by the first showCards or onApiResult. Refresh and load-more do
     * nothing until then, and nothing in this class sets it back to true.
     */
    private boolean loading = true;
    /**
     * Page count computed in advancePage from the last Pagination total; it is 0 until advancePage
     * has seen a Pagination.
     */
    private int totalPages;
    private int sortOrder = 0;
    private CardPresenter presenter;

    /**
     * Pagination from the latest non-null showCards response; advancePage does nothing while it is
     * null.
     */
    private Pagination pagination;
    private RecyclerItemClickListener itemClickListener;
    /**
     * Items requested per page, and also the size showCards compares against to decide whether
     * more pages can exist.
     */
    private int pageSize = 20;
    /**
     * One-based page for the next request; it steps back by one when a request for a later page
     * fails.
     */
    private int currentPage = 1;

    @SuppressLint("ValidFragment")
    public CardFragment2_1(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. If it is still attached to an old
        // parent it is detached first, because adding a view that already has a parent throws.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_main_card_2_123, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        // context becomes the hosting activity, which onItemClick later casts to Activity.
        context = getActivity();
        initView();
        return rootView;
    }

    private void initView() {
        // onApiResult compares the callback's tag against this field, so this value has to match
        // whatever the presenter passes back.
        tag = "點卡-台灣";
        presenter = new CardPresenter(this, context);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        // initView runs on every onCreateView, so each view creation builds a new presenter and
        // adapter around the cached views.
        initAdapter();
        initRefreshListener();

        // onResume runs after this and turns the spinner off again in both of its branches.
        refreshLayout.setRefreshing(true);
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during the first load, or while offline, only hides the spinner again.
                if (!loading && checkNetwork())
                    reloadData();
                else
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    // 刷新時，重置數據
    private void reloadData() {
        // Load-more stays off for the one-second delay, so a scroll cannot request a page while
        // the reset is pending.
        adapter.setLoadMoreEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkNetwork()) {
                    // The reset happens only if the network is still up when the runnable fires;
                    // otherwise the list and page counters are left as they were.
                    currentPage = 1;
                    noMoreData = false;
                    emptyData = false;
                    presenter.loadCardCategories(currentPage, pageSize, sortOrder, cateType);
                    // This redraws the old data; the new page 1 arrives later in showCards, which
                    // replaces the list because currentPage is 1.
                    adapter.notifyDataSetChanged();
                }
                // Load-more is re-enabled and the spinner hidden whether or not the network check
                // passed.
                adapter.setLoadMoreEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the list and reloads from page 1 on every resume, so paging restarts from the
        // top after returning from a detail screen.
        if (!noMoreData && checkNetwork()) {
            adapter.setLoadMoreEnabled(true);
            // Emptying the adapter first means the page-1 response fills an empty list instead of
            // being added to old rows.
            adapter.setData(null);
            refreshLayout.setRefreshing(false);
            currentPage = 1;
            presenter.loadCardCategories(currentPage, pageSize, sortOrder, cateType);
        } else {
            // Reached when noMoreData is set or the network is down; the list on screen is kept.
            refreshLayout.setRefreshing(false);
        }
    }


    private void initAdapter() {
        ToastUtils.log("findFragmentByTag cardFragment2_1 initAdapter");
        adapter = new MainCardAdapter();
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loading)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkNetwork()) {
                                // advancePage runs before the request, so the request asks for the
                                // next page. Example: total 45 with pageSize 20 gives 3 pages.
                                // From page 2, currentPage becomes 3 and page 3 is requested; from
                                // page 3, noMoreData is set instead.
                                advancePage();
                                if (emptyData || noMoreData) {
                                    adapter.setLoadFinished(true);
                                } else {
                                    // noMoreData is already false here. totalPages < currentPage
                                    // holds, for example, when no Pagination has been stored yet
                                    // and totalPages is still 0.
                                    if (noMoreData || totalPages < currentPage) {
                                        adapter.setLoadFinished(false);
                                    } else {
                                        // The network is checked again before the request, but the
                                        // loading footer is shown either way.
                                        if (checkNetwork())
                                            presenter.loadCardCategories(currentPage, pageSize, sortOrder, cateType);
                                        adapter.showLoadingFooter();
                                    }
                                }
                            }
                        }
                    }, 1000);
            }
        });

        adapter.setViewType(2);

        recyclerView.setAdapter(adapter);
        // The RecyclerView comes from the cached root view, so any earlier click listener is
        // removed first to keep repeated initAdapter calls from stacking listeners.
        if (itemClickListener != null)
            recyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter loadMoreAdapter, View view, int position) {
                // position indexes the adapter's data list, which showCards fills with
                // MainCardFragmentCardInfo items.
                MainCardFragmentCardInfo data = ((MainCardFragmentCardInfo) (loadMoreAdapter.getData().get(position)));
                ToastUtils.log("點擊的id：" + data.getiCardCatesID());
                // Navigation is skipped when offline or when the host activity is finishing.
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", data.getiCardCatesID());
                    intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                    context.startActivity(intent);
                }
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);

    }

    // 計算總頁數，還有下一頁就翻頁，否則標記沒有更多
    public void advancePage() {
        if (pagination != null) {
            totalPages = pagination.getTotal();
            // This overwrites the raw total from the line above with the page count, rounded up.
            // Example: total 41 with pageSize 20 gives 41 / 20 = 2.05, so 3 pages.
            totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);

            // With 3 pages, currentPage 2 becomes 3. At 3 it stays put and noMoreData is set.
            if (totalPages > currentPage)
                currentPage++;
            else {
                noMoreData = true;
                ToastUtils.log("沒有更多了");
            }
        }
    }

    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        // Any result, error or not, ends the first-load phase and hides the spinner.
        loading = false;
        refreshLayout.setRefreshing(false);

        // Both spellings of the empty-data-set message are accepted. Only a result whose tag
        // equals this fragment's tag clears the grid; other empty results change nothing.
        if (message.equals("數据集为空") || message.equals("數據集為空")) {
            if (requestTag.equals(tag)) {
                emptyData = true;
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.log(requestTag.toString());
            // Stepping back lets the next load-more retry the same page. Example: if page 3 fails,
            // currentPage drops to 2, and advancePage moves it back to 3.
            if (currentPage > 1)
                currentPage--;
            showTimedMessage(message, 2000, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These statics outlive the instance. Without this reset, a new instance would start with
        // noMoreData true and skip its first load in onResume.
        noMoreData = false;
        emptyData = false;
        currentPage = 1;
    }

    /**
     * The banner and hot-card callbacks of HomeView have no effect in this fragment.
     */
    @Override
    public void showBanner(MainGamesBannerModel model) {

    }

    @Override
    public void showCards(MainCardFragmentModel model) {
        loading = false;
        // A null model is treated like a failed request: the page steps back and a server-error
        // message shows for two seconds.
        if (model == null) {
            if (currentPage > 1)
                currentPage--;
            showTimedMessage("伺服器不給力", 2000, false);
            return;
        }
        pagination = model.getPagination();
        // A total that fits in one page, such as 15 with pageSize 20, turns load-more off and
        // marks the list finished.
        if (pagination.getTotal() <= pageSize) {
            adapter.setLoadMoreEnabled(false);
            adapter.setLoadFinished(true);
        }
        if (model.getData().size() > 0) {
            // A page shorter than pageSize is taken as the last page. A full page shows the
            // loading footer for the next one.
            if (model.getData().size() < pageSize) {
                adapter.setLoadFinished(true);
            } else {
                adapter.showLoadingFooter();
            }

            // Page 1 replaces the list, so a refresh or resume starts clean; later pages are
            // appended after the rows already shown.
            if (currentPage == 1) {
                // 第一頁的情況
                emptyData = false;
                adapter.setData(model.getData());
                adapter.notifyDataSetChanged();
                if (model.getPagination().getTotal() >= pageSize) {
                    noMoreData = false;
                    emptyData = false;
                }
            } else {
                adapter.addData(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty data list clears the grid, whatever page was requested.
            ToastUtils.log("没有订單");
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> list) {

    }

}
