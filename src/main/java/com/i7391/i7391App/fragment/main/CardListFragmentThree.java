/*
 * Lists card categories for cardType 3 in a five-column grid and loads them page by page from
 * CardPresenter; tapping one opens GoodsListActivity. onCreateView sets up the views, and onResume
 * asks for page 1. The answers arrive in showCards, or in onApiResult for messages and errors. An
 * end-of-list scroll advances pageIndex through loadNextPage and asks for that page one second
 * later, and pull-to-refresh starts again from page 1. The static isEmpty and allLoaded flags are
 * shared by every instance of the class and are cleared in onDestroy.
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
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.adapter.MainCardAdapter;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.HomeView;
import com.i7391.i7391App.model.MainCardFragmentCardInfo;
import com.i7391.i7391App.model.MainCardFragmentModel;
import com.i7391.i7391App.model.MainGamesBannerModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.presenter.CardPresenter;
import com.i7391.i7391App.uilibrary.adapter.BaseRecyclerAdapter;
import com.i7391.i7391App.uilibrary.adapter.listener.RecyclerItemClickListener;
import com.i7391.i7391App.util.AppLog;

import java.util.List;

@SuppressLint("ValidFragment")
public class CardListFragmentThree extends BaseFragment implements HomeView {
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainCardAdapter adapter;
    private CardPresenter presenter;
    private RecyclerItemClickListener itemClickListener;

    /**
     * Static, so the empty and fully-loaded states carry over between instances until onDestroy
     * clears them.
     */
    private static boolean isEmpty, allLoaded;
    /**
     * Begins true and is only set to false, by showCards and onApiResult, so load-more and refresh
     * are ignored until the first answer arrives.
     */
    private boolean loadComplete = true;
    private static int cardType = 3;
    private int categoryId = 0;
    private int pageSize = 20;
    /**
     * One-based page last requested; raised in loadNextPage before a request and lowered again on
     * failure, but never below 1.
     */
    private int pageIndex = 1;
    /**
     * Null until showCards has run; loadNextPage does nothing while it is null.
     */
    private Pagination pagination;
    private int totalPages;
    @SuppressLint("ValidFragment")
    public CardListFragmentThree(Context context) {
        super(context);
    }
    private void initAdapter() {
        adapter = new MainCardAdapter();
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(!loadComplete) {
                    // After the one-second delay the network and isAdded are checked again, since
                    // the fragment may have been detached in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkNetwork() && isAdded()) {
                                // Runs before the request so the raised page number is the one
                                // sent; on the last page it sets allLoaded instead and the next
                                // branch returns.
                                loadNextPage();
                                if (isEmpty || allLoaded) {
                                    adapter.setLoadFinished(true);
                                    return;
                                }
                                if (!allLoaded && totalPages >= pageIndex) {
                                    if (checkNetwork() && isAdded()) {
                                        // If this request fails, onApiResult lowers pageIndex so
                                        // the same page is asked for again on the next scroll.
                                        presenter.loadCardCategories(pageIndex, pageSize, categoryId, cardType);
                                    }
                                    adapter.setLoadFinished(false);
                                } else {
                                    adapter.showLoadingFooter();
                                }
                            } else {
                                // When offline or detached, load-more is turned off; onResume and
                                // reloadData turn it back on.
                                adapter.setLoadMoreEnabled(false);
                            }
                        }
                    }, 1000);
                }
            }
        });
        adapter.setViewType(2);
        recyclerView.setAdapter(adapter);
        // The RecyclerView comes from the kept contentView, so an older click listener would still
        // be attached; removing it stops duplicate launches.
        if (itemClickListener != null) recyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // position points into the adapter list that showCards fills with
                // MainCardFragmentCardInfo items.
                MainCardFragmentCardInfo info = (MainCardFragmentCardInfo) adapter.getData().get(position);
                AppLog.logError("點擊的id：" + info.getiCardCatesID()); //這裡的id代表的是目前的分類
                // context is the host activity set in onCreateView; nothing is launched when
                // offline, when the activity is finishing or when the fragment is detached.
                if (checkNetwork() && !((Activity) context).isFinishing() && isAdded()) {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    // Passes the category id and the "card" list type to GoodsListActivity.
                    intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", info.getiCardCatesID());
                    intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                    context.startActivity(intent);
                }
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);
    }
    private void initViews() {
        // Matched against requestTag in onApiResult before an empty-data marker is honoured.
        tag = "點卡-台灣";
        presenter = new CardPresenter(this, context);

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));


        initAdapter();
        initRefreshListener();
        // The spinner runs until a callback, onResume or a refresh stops it.
        refreshLayout.setRefreshing(true);
    }
    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If refresh cannot run, the spinner is stopped right away instead of being left
                // on.
                if (!loadComplete && checkNetwork() && isAdded()) {
                    reloadData();
                } else refreshLayout.setRefreshing(false);
            }
        });
    }

    private void reloadData() {
        // Keeps a scroll from moving pageIndex while the delayed reset is still waiting.
        adapter.setLoadMoreEnabled(false);

        // The state reset happens after the delay, and only if online and added; otherwise
        // load-more is enabled again and the spinner stops.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (checkNetwork() && isAdded()) {
                    pageIndex = 1;
                    allLoaded = false;
                    isEmpty = false;
                    presenter.loadCardCategories(pageIndex, pageSize, categoryId, cardType);
                    adapter.notifyDataSetChanged();

                }
                // Runs whether or not the reset above took place.
                adapter.setLoadMoreEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        loadComplete = false;
        refreshLayout.setRefreshing(false);

        // Only the empty-data marker is handled quietly; any other message counts as a failed
        // request and is shown for three seconds.
        if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            if (requestTag.equals(tag)) {
                isEmpty = true; //資料集為空的時候 更改狀態成為TRUE
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
        } else {
            AppLog.logError(requestTag.toString());
            // Takes back the advance made by loadNextPage; e.g. a failure on page 4 returns
            // pageIndex to 3, and the next scroll asks for page 4 again.
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            showTimedMessage(message, 3000, false);
        }
    }

    @Override
    public void showCards(MainCardFragmentModel mainCardFragmentModel) {
        loadComplete = false;
        // The pull-to-refresh spinner stops as soon as cards arrive.
        refreshLayout.setRefreshing(false);


        // A null model counts as a failed request: pageIndex steps back and both pagination and
        // the list are kept.
        if (mainCardFragmentModel == null) {
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            showTimedMessage("伺服器不給力", 3000, false);
            return;
        }
        pagination = mainCardFragmentModel.getPagination();
        if(pagination.getTotal() <= pageSize)
            adapter.setLoadMoreEnabled(false);

        if(mainCardFragmentModel.getData().size() > 0) {
            // A page shorter than pageSize, e.g. 12 of 20, must be the last, so load-more is
            // turned off; a full page keeps the footer.
            if(mainCardFragmentModel.getData().size() < pageSize) {
                adapter.setLoadMoreEnabled(false);
            } else {
                adapter.showLoadingFooter();
            }
            // On page 1 the list is replaced; any later page is appended to it.
            if(pageIndex == 1) {
                isEmpty = false;
                adapter.setData(mainCardFragmentModel.getData());
                adapter.notifyDataSetChanged();
                if(mainCardFragmentModel.getPagination().getTotal() >= pageSize) {
                    allLoaded = false;
                    isEmpty = false;
                }
            }else {
                adapter.addData(mainCardFragmentModel.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // With no data the list is emptied, even if earlier pages were on screen.
            AppLog.logError("没有订單");
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Banner and hot cards are not shown here, so these HomeView methods are left empty.
     */
    @Override
    public void showBanner(MainGamesBannerModel mainGamesBannerModel) {
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> dataList) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused each time the view is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_main_card_2_123, container, false);
        }
        // A view can only have one parent, so the reused view is removed from its previous
        // container first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        context = getActivity();
        // Builds a new presenter, adapter and set of listeners on every call.
        initViews();
        return contentView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        allLoaded = false;
        isEmpty = false;
        pageIndex = 1;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and refetches page 1 unless everything is loaded.
        if(!allLoaded && checkNetwork() && isAdded()) {
            pageIndex = 1;
            adapter.setLoadMoreEnabled(true);
            adapter.setData(null);
            refreshLayout.setRefreshing(false);
            presenter.loadCardCategories(pageIndex, pageSize, categoryId, cardType);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }
    /**
     * Works out totalPages and moves to the next page if one is left, otherwise sets allLoaded.
     * Example: total 61 with pageSize 20 gives ceil(3.05) = 4 pages; from pageIndex 4 a call sets
     * allLoaded.
     */
    public void loadNextPage() {
        if(pagination == null) return;
        totalPages = pagination.getTotal();
        // Dividing as doubles keeps the remainder so ceil counts the partial last page; a total of
        // exactly 60 gives 3 pages.
        totalPages = (int) Math.ceil((double)pagination.getTotal()/(double)pageSize);
        if(totalPages > pageIndex) {
            pageIndex =  pageIndex + 1;
        } else {
            allLoaded = true;
            AppLog.logError("沒有更多了");
        }
    }
}
