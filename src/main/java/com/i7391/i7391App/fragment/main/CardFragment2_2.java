/*
 * Fills a five-column grid with card categories of type 2, loaded page by page through
 * CardPresenter. Requests start from onResume, from pull-to-refresh through reloadData, and from
 * the adapter's load-more listener. Results come back through the HomeView callbacks showCards and
 * onApiResult. showCards keeps the latest Pagination, which advancePage uses to step currentPage
 * or set noMoreData. The static flags noMoreData and emptyData are shared by every instance of
 * this class, and only onDestroy and reloadData clear them.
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

@SuppressLint("ValidFragment")
public class CardFragment2_2 extends BaseFragment implements HomeView {
    /**
     * Category type passed with every loadCardCategories call here.
     */
    private static int cateType = 2;
    /**
     * Becomes true in advancePage when no later page exists. It then blocks the reload in onResume
     * and makes load-more mark the list finished.
     */
    private static boolean noMoreData = false;
    /**
     * Set when an empty-data-set result arrives carrying this fragment's tag.
     */
    private static boolean emptyData = false;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainCardAdapter adapter;
    /**
     * Cleared by the first showCards or onApiResult and never set again here, so refresh and
     * load-more wait for the first response.
     */
    private boolean loading = true;
    /**
     * Rounded-up page count from advancePage; it stays 0 before any Pagination has been stored.
     */
    private int totalPages;
    private int sortOrder = 0;
    private CardPresenter presenter;

    /**
     * Last Pagination from a non-null showCards response; advancePage skips its work while this is
     * null.
     */
    private Pagination pagination;
    private RecyclerItemClickListener itemClickListener;
    /**
     * Page size for requests, and the size that showCards treats as a full page.
     */
    private int pageSize = 20;
    /**
     * One-based page to request; failures on pages above 1 step it back by one.
     */
    private int currentPage = 1;

    @SuppressLint("ValidFragment")
    public CardFragment2_2(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. Detaching it from a previous parent avoids
        // the exception thrown when a view that already has a parent is added again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_main_card_2_123, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        // The hosting activity replaces context; onItemClick relies on this when it casts context
        // to Activity.
        context = getActivity();
        initView();
        return rootView;
    }

    private void initView() {
        // This has to match the tag the presenter returns in onApiResult, or empty-set results are
        // ignored.
        tag = "點卡-台灣";
        presenter = new CardPresenter(this, context);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        // Runs on each onCreateView, creating a new presenter and adapter for the reused views.
        initAdapter();
        initRefreshListener();

        // The onResume that follows turns this spinner off in either branch.
        refreshLayout.setRefreshing(true);
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the first load is pending or the network is down, a swipe just stops the
                // spinner.
                if (!loading && checkNetwork())
                    reloadData();
                else
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    // 刷新時，重置數據
    private void reloadData() {
        // Disabled during the one-second delay so scrolling cannot fetch a page during the reset.
        adapter.setLoadMoreEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counters reset only if the network is still up after the delay.
                if (checkNetwork()) {
                    currentPage = 1;
                    noMoreData = false;
                    emptyData = false;
                    presenter.loadCardCategories(currentPage, pageSize, sortOrder, cateType);
                    // The old rows are redrawn until showCards replaces them with the fresh page
                    // 1.
                    adapter.notifyDataSetChanged();
                }
                // These two steps run even when the network check inside the delay failed.
                adapter.setLoadMoreEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the list and refetches from page 1, so paging starts again from the beginning.
        if (!noMoreData && checkNetwork()) {
            // The list is emptied so that the page-1 response fills it from scratch.
            currentPage = 1;
            adapter.setLoadMoreEnabled(true);
            adapter.setData(null);
            refreshLayout.setRefreshing(false);
            presenter.loadCardCategories(currentPage, pageSize, sortOrder, cateType);
        } else {
            // Reached when noMoreData is true or the network is down; the grid keeps what it
            // shows.
            refreshLayout.setRefreshing(false);
        }
    }


    private void initAdapter() {
        adapter = new MainCardAdapter();
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loading)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkNetwork()) {
                                // The page moves forward before the request. Example: total 60
                                // with pageSize 20 gives 3 pages. From page 1, currentPage becomes
                                // 2 and page 2 is fetched. From page 3, noMoreData is set and
                                // nothing is fetched.
                                advancePage();
                                if (emptyData || noMoreData) {
                                    adapter.setLoadFinished(true);
                                } else {
                                    // noMoreData is false here, so only totalPages < currentPage
                                    // decides. This is true, for example, while totalPages is
                                    // still 0 because no Pagination was stored.
                                    if (noMoreData || totalPages < currentPage) {
                                        adapter.setLoadFinished(false);
                                    } else {
                                        // The request needs the network again, but the footer is
                                        // shown regardless.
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
        // Removing the previous listener keeps repeated initAdapter calls on the same RecyclerView
        // from stacking listeners.
        if (itemClickListener != null)
            recyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter loadMoreAdapter, View view, int position) {
                // The item at position is a MainCardFragmentCardInfo from the list that showCards
                // set.
                MainCardFragmentCardInfo data = ((MainCardFragmentCardInfo) (loadMoreAdapter.getData().get(position)));
                ToastUtils.log("點擊的id：" + data.getiCardCatesID());
                // Offline taps, and taps while the host activity is finishing, do nothing beyond
                // the log.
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
            // The raw total assigned above is replaced by the page count, rounded up: 21 items at
            // 20 per page gives 2 pages.
            totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);

            // currentPage only grows while it is below totalPages; at the last page it stays there
            // and noMoreData is set.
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
        // Every result, success or error, ends the first-load phase and stops the spinner.
        loading = false;
        refreshLayout.setRefreshing(false);

        // Either spelling of the empty-data-set message counts. It clears the grid only when the
        // result's tag equals this fragment's tag.
        if (message.equals("數据集为空") || message.equals("數據集為空")) {
            if (requestTag.equals(tag)) {
                emptyData = true;
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.log(requestTag.toString());
            // The page steps back so a later load-more asks for the same page again: a failure on
            // page 4 leaves currentPage at 3, and advancePage returns it to 4.
            if (currentPage > 1)
                currentPage--;
            showTimedMessage(message, 2000, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static flags are reset so a later instance does not begin with noMoreData already
        // true.
        noMoreData = false;
        emptyData = false;
        currentPage = 1;
    }

    /**
     * The banner and hot-card callbacks are left empty here.
     */
    @Override
    public void showBanner(MainGamesBannerModel model) {

    }

    @Override
    public void showCards(MainCardFragmentModel model) {
        loading = false;
        // A null model counts as a failed request, rolling back the page and showing a
        // server-error message.
        if (model == null) {
            if (currentPage > 1)
                currentPage--;
            showTimedMessage("伺服器不給力", 2000, false);
            return;
        }
        pagination = model.getPagination();
        // When the whole set fits in one page, for example a total of 12, load-more is turned off
        // and the list is marked finished.
        if (pagination.getTotal() <= pageSize) {
            adapter.setLoadMoreEnabled(false);
            adapter.setLoadFinished(true);
        }
        if (model.getData().size() > 0) {
            // Fewer than pageSize items means this was the last page; a full page shows the
            // loading footer.
            if (model.getData().size() < pageSize) {
                adapter.setLoadFinished(true);
            } else {
                adapter.showLoadingFooter();
            }

            // Page 1 replaces the rows, and later pages are appended to them.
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
            // No items in the response clears the grid, whatever page was asked for.
            ToastUtils.log("没有订單");
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> list) {

    }

}
