/*
 * Shows a five-column grid of card categories that CardPresenter fetches page by page with
 * cardType 1, and opens GoodsListActivity when an item is tapped. onCreateView builds the views
 * and the adapter, and onResume requests page 1. The presenter answers through showCards with
 * data, or through onApiResult with a message or an error. Scrolling to the end runs loadNextPage
 * to advance pageIndex and asks for that page after a one-second delay. Pull-to-refresh resets
 * paging and asks for page 1 again. isEmpty and allLoaded are static, so every instance of this
 * class shares them.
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
public class CardListFragmentOne extends BaseFragment implements HomeView {
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainCardAdapter adapter;
    private CardPresenter presenter;

    /**
     * Starts true and only showCards and onApiResult change it, setting it to false, so load-more
     * and pull-to-refresh do nothing until the presenter has answered once.
     */
    private boolean loadComplete = true;
    /**
     * Sent unchanged with every loadCardCategories request; being static, it belongs to the class
     * rather than to one fragment.
     */
    private static int cardType = 1;
    private int categoryId = 0;
    private int pageSize = 20;
    /**
     * One-based page that was last requested; loadNextPage raises it before a request, and the
     * failure paths lower it again, never below 1.
     */
    private int pageIndex = 1;
    private static boolean isEmpty, allLoaded; // 這個判斷狀態是 資料集為空
    private RecyclerItemClickListener itemClickListener;

    /**
     * Pagination from the latest showCards response; while it is null, loadNextPage returns
     * without changing anything.
     */
    private Pagination pagination;
    private int totalPages;

    @SuppressLint("ValidFragment")
    public CardListFragmentOne(Context context) {
        super(context);
    }

    /**
     * Runs on every onCreateView, so each new view gets a fresh adapter with no data until the
     * next load.
     */
    private void initAdapter() {
        AppLog.logError("findFragmentByTag cardFragment2_1 initAdapter");
        adapter = new MainCardAdapter(); //把adapter初始化
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loadComplete) {
                    // The Handler posts on the calling thread's looper; network and isAdded are
                    // checked again after the delay because the fragment may have detached
                    // meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkNetwork() && isAdded()) {
                                // Must come before the request so the new page number is sent;
                                // when the last page was already requested it sets allLoaded, and
                                // the branch below marks the list finished.
                                loadNextPage();
                                if (isEmpty || allLoaded) {
                                    adapter.setLoadFinished(true);
                                    return;
                                }
                                if (!allLoaded && totalPages >= pageIndex) { //當還沒載入全部 且 還有更多的頁數 就開始loader頁面
                                    if (checkNetwork() && isAdded()) {
                                        // Sends the page loadNextPage just advanced to; if that
                                        // request fails, onApiResult steps pageIndex back so the
                                        // next scroll asks for it again.
                                        presenter.loadCardCategories(pageIndex, pageSize, categoryId, cardType);
                                    }
                                    adapter.showLoadingFooter();
                                } else {                                //如果沒有下一頁就把這個取消掉
                                    adapter.setLoadFinished(false);
                                }
                            }
                        }
                    }, 1000);
                }
            }
        });
        adapter.setViewType(2);
        recyclerView.setAdapter(adapter);
        // The RecyclerView belongs to the retained contentView, so a listener from an earlier
        // onCreateView is still attached; removing it keeps one tap from starting two activities.
        if (itemClickListener != null) {
            recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // position indexes the adapter's current list, which showCards fills with
                // MainCardFragmentCardInfo items.
                MainCardFragmentCardInfo info = (MainCardFragmentCardInfo) adapter.getData().get(position);
                AppLog.logError("點擊的id：" + info.getiCardCatesID());
                // The cast relies on context having been set to getActivity() in onCreateView; the
                // launch is skipped when offline or when the activity is finishing.
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    // GoodsListActivity receives the clicked category id and the "card" list type.
                    intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", info.getiCardCatesID());
                    intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                    context.startActivity(intent);
                }
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);
    }

    private void initViews() {
        // Compared with requestTag in onApiResult before an empty-data marker is accepted.
        tag = "點卡-台灣";
        presenter = new CardPresenter(this, context);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swiperefreshlayout);//下拉重新整理
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview); // 一個標準的recyclerview的初始化
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        initAdapter();
        initRefreshListener();
        // The spinner stays on until a presenter callback, onResume or a refresh turns it off.
        refreshLayout.setRefreshing(true);
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When refresh cannot start, the spinner is stopped at once so it does not keep
                // turning.
                if (!loadComplete && checkNetwork() && isAdded()) {
                    reloadData();
                } else refreshLayout.setRefreshing(false);
            }
        });
    }

    private void reloadData() {
        // Load-more stays off during the delay so a scroll cannot advance pageIndex while a reset
        // is pending.
        adapter.setLoadMoreEnabled(false);

        // Paging state is reset only inside the delayed runnable; if the network check fails,
        // load-more is enabled again and the spinner stops.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (checkNetwork() && isAdded()) {
                    pageIndex = 1; //在reload的時候他的型態會回到最一開始的狀態也就是為1
                    allLoaded = false; //判斷為即使全部載入時，就把他判斷的狀態恢復
                    isEmpty = false;
                    presenter.loadCardCategories(pageIndex, pageSize, categoryId, cardType);
                    adapter.notifyDataSetChanged();
                }
                // Runs whether or not the reset above happened.
                adapter.setLoadMoreEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        loadComplete = false;
        refreshLayout.setRefreshing(false);
        if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            // The empty marker only counts when the requestTag equals this fragment's tag; another
            // tag's empty result leaves the list alone.
            if (requestTag.equals(tag)) {
                isEmpty = true; //資料集為空的時候 更改狀態成為TRUE
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
        } else {
            AppLog.logError(requestTag.toString());
            // Undoes the advance from loadNextPage; e.g. a failed request for page 3 sets
            // pageIndex to 2, and the next load-more moves it back to 3.
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            showTimedMessage(message, 3000, false);
        }
    }

    @Override
    public void showCards(MainCardFragmentModel mainCardFragmentModel) {
        loadComplete = false;

        // A null model is handled like a failed request: pageIndex steps back and pagination and
        // the list stay as they were.
        if (mainCardFragmentModel == null) {
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            showTimedMessage("伺服器不給力", 3000, false);
            return;
        }
        pagination = mainCardFragmentModel.getPagination();
        if (pagination.getTotal() <= pageSize) { // 如果現在的資料量是小於每頁的總資料量時候
            adapter.setLoadMoreEnabled(false); //下一頁就是不啟動的狀態
            adapter.setLoadFinished(true); // 如果下拉的狀況真的是小小的不需要轉圈圈的狀態下，只有一頁
        }

        if (mainCardFragmentModel.getData().size() > 0) { //有資料的那種，不是空的
            // A short page, e.g. 7 items when pageSize is 20, is the last one; a full page of 20
            // may have more behind it, so the loading footer is kept.
            if (mainCardFragmentModel.getData().size() < pageSize) {
                adapter.setLoadFinished(true); // 如果下拉的狀況真的是小小的不需要轉圈圈的狀態下，只有一頁
            } else { // 有資料且獲得大於設定值的時候 = 有下一頁
                adapter.showLoadingFooter();
            }
            // Page 1 (first load, resume or refresh) replaces the list; later pages are appended.
            if (pageIndex == 1) {
                isEmpty = false; //  有資料 明顯不是空的 故更改狀態為FALSE
                adapter.setData(mainCardFragmentModel.getData());
                adapter.notifyDataSetChanged();
                if (mainCardFragmentModel.getPagination().getTotal() >= pageSize) {
                    allLoaded = false;
                    isEmpty = false; // 是有在取資料的，所以判定為FALSE
                }
            } else {
                adapter.addData(mainCardFragmentModel.getData()); //就繼續加入adapter
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty data list clears everything the adapter was showing.
            AppLog.logError("没有订單");
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This fragment shows no banner or hot cards, so these HomeView callbacks are empty.
     */
    @Override
    public void showBanner(MainGamesBannerModel mainGamesBannerModel) {
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> dataList) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so the same view tree is reused when the view is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_main_card_2_123, container, false);
        }
        // A View can have only one parent, so the kept view is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        context = getActivity();
        // Re-runs the whole setup: a new presenter, a new adapter and new listeners.
        initViews();
        return contentView;
    }

    @Override
    public void onDestroy() {
        // The static flags outlive this instance, so they are reset here before another instance
        // uses them.
        super.onDestroy();
        allLoaded = false; //重作的loaded狀態要恢復原本的大小
        isEmpty = false; //資料集若有了之前的資料，要把他設定為初始狀態
        pageIndex = 1; // 在重進這個頁面的時候我們的 頁面的狀態也會回復到最初也就是這一頁1
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the list and fetches page 1 again, unless every page has already
        // been loaded.
        if (!allLoaded && checkNetwork() && isAdded()) {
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
     * Example: total 45 with pageSize 20 gives 3 pages; calls move pageIndex from 1 to 2 and then
     * to 3, and a call at 3 sets allLoaded.
     */
    public void loadNextPage() {
        if (pagination == null) return;
        totalPages = pagination.getTotal();
        // Dividing as doubles keeps the fraction, so ceil counts a partial last page; a total of
        // 40 gives exactly 2 pages.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);
        if (totalPages > pageIndex) {
            pageIndex = pageIndex + 1;
        } else {
            allLoaded = true;
            AppLog.logError("沒有更多了");
        }
    }


}
