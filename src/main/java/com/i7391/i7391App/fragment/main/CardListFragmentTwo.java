/*
 * Fetches card categories for cardType 2 from CardPresenter a page at a time and shows them in a
 * five-column grid; tapping an item opens GoodsListActivity. onCreateView prepares the views and
 * adapter, and onResume requests page 1. showCards receives data, and onApiResult receives
 * messages and errors. Reaching the end of the list makes loadNextPage raise pageIndex, and that
 * page is requested after one second; pull-to-refresh returns to page 1. isEmpty and allLoaded are
 * static and shared by all instances of this class.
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
public class CardListFragmentTwo extends BaseFragment implements HomeView {
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainCardAdapter adapter;
    private CardPresenter presenter;
    private RecyclerItemClickListener itemClickListener;

    /**
     * True until showCards or onApiResult first runs; both set it to false and nothing sets it
     * back, so scrolling and refresh only take effect after a first answer.
     */
    private boolean loadComplete = true;
    /**
     * Passed unchanged in every loadCardCategories call; static, so it belongs to the class.
     */
    private static int cardType = 2;
    private int categoryId = 0;
    private int pageSize = 20;
    /**
     * One-based page last requested; loadNextPage raises it before each request and failures lower
     * it, never below 1.
     */
    private int pageIndex = 1;
    private static boolean isEmpty, allLoaded;

    /**
     * Filled in by showCards; until then loadNextPage returns immediately.
     */
    private Pagination pagination;
    private int totalPages;

    @SuppressLint("ValidFragment")
    public CardListFragmentTwo(Context context) {
        super(context);
    }

    private void initAdapter() {
        adapter = new MainCardAdapter();
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loadComplete) {
                    // Network and isAdded are checked again when the delayed runnable runs,
                    // because the fragment may have left its activity during the second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkNetwork() && isAdded()) {
                                // Has to run before the request so the raised page number is sent;
                                // when no page is left it sets allLoaded and the list is marked
                                // finished.
                                loadNextPage();
                                if (isEmpty || allLoaded) {
                                    adapter.setLoadFinished(true);
                                    return;
                                }
                                if (!allLoaded && totalPages >= pageIndex) { //當還沒載入全部 且 還有更多的頁數 就開始loader頁面
                                    if (checkNetwork() && isAdded()) {
                                        // A failure of this request makes onApiResult lower
                                        // pageIndex, so the same page is requested on the next
                                        // scroll.
                                        presenter.loadCardCategories(pageIndex, pageSize, categoryId, cardType);
                                    }
                                    adapter.showLoadingFooter();
                                } else {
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
        // The RecyclerView lives in the kept contentView, so a listener added by an earlier
        // onCreateView is still there; dropping it avoids two launches per tap.
        if (itemClickListener != null) {
            recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // position refers to the adapter's current list of MainCardFragmentCardInfo items
                // set by showCards.
                MainCardFragmentCardInfo info = (MainCardFragmentCardInfo) adapter.getData().get(position);
                AppLog.logError("點擊的id：" + info.getiCardCatesID());
                // The cast works because onCreateView sets context to getActivity(); nothing
                // starts when offline or while the activity is finishing.
                if (checkNetwork() && !((Activity) context).isFinishing()) {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    // The clicked category id and the "card" list type go to GoodsListActivity.
                    intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", info.getiCardCatesID());
                    intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                    context.startActivity(intent);
                }
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);
    }

    private void initViews() {
        // onApiResult compares requestTag with this value before accepting an empty-data marker.
        tag = "點卡-台灣";
        presenter = new CardPresenter(this, context);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swiperefreshlayout);//下拉重新整理
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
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
                // When refresh cannot proceed, the spinner is turned off immediately instead of
                // being left running.
                if (!loadComplete && checkNetwork() && isAdded()) {
                    reloadData();
                } else refreshLayout.setRefreshing(false);
            }
        });
    }

    private void reloadData() {
        // While the delay runs, load-more is off so pageIndex cannot move before the reset.
        adapter.setLoadMoreEnabled(false);

        // The reset happens inside the delayed block; if the check fails, load-more is enabled
        // again and the spinner stops.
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
                // Executes whether or not the reset happened.
                adapter.setLoadMoreEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        loadComplete = false;
        refreshLayout.setRefreshing(false);
        // The empty-data marker is the only quiet case; every other message is a failed request,
        // shown for three seconds.
        if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            if (requestTag.equals(tag)) {
                isEmpty = true; //資料集為空的時候 更改狀態成為TRUE
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
        } else {
            AppLog.logError(requestTag.toString());
            // Reverses the advance from loadNextPage; e.g. page 2 failing puts pageIndex back to
            // 1, and the next scroll asks for page 2 again.
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            showTimedMessage(message, 3000, false);
        }
    }

    @Override
    public void showCards(MainCardFragmentModel mainCardFragmentModel) {
        loadComplete = false;

        // A null model is handled as a failure: pageIndex goes back and pagination and the list
        // are left unchanged.
        if (mainCardFragmentModel == null) {
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            showTimedMessage("伺服器不給力", 3000, false);
            return;
        }
        pagination = mainCardFragmentModel.getPagination();
        // A total that fits on one page, e.g. 18 with pageSize 20, means no page 2 exists, so
        // load-more is switched off and the list is marked finished.
        if (pagination.getTotal() <= pageSize) {
            adapter.setLoadMoreEnabled(false);
            adapter.setLoadFinished(true);
        }

        if (mainCardFragmentModel.getData().size() > 0) { //有資料的那種，不是空的
            // Fewer items than pageSize, e.g. 5, means this was the last page; a full page of 20
            // keeps the loading footer.
            if (mainCardFragmentModel.getData().size() < pageSize) {
                adapter.setLoadFinished(true);
            } else { // 有資料且獲得大於設定值的時候 = 有下一頁
                adapter.showLoadingFooter();
            }
            // Page 1 replaces what is shown; later pages are added to the end.
            if (pageIndex == 1) {
                isEmpty = false;
                adapter.setData(mainCardFragmentModel.getData());
                adapter.notifyDataSetChanged();
                if (mainCardFragmentModel.getPagination().getTotal() >= pageSize) {
                    allLoaded = false;
                    isEmpty = false;
                }
            } else {
                adapter.addData(mainCardFragmentModel.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page clears the whole list, including pages shown earlier.
            AppLog.logError("没有订單");
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No banner or hot cards are shown here, so these HomeView callbacks stay empty.
     */
    @Override
    public void showBanner(MainGamesBannerModel mainGamesBannerModel) {
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> dataList) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only the first time; later onCreateView calls reuse the same view tree.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_main_card_2_123, container, false);
        }
        // Because a view can have only one parent, the reused view is detached from its old
        // container before being returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        context = getActivity();
        // Each call creates a new presenter and adapter and attaches new listeners.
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
        // Refetches page 1 on every resume unless all pages are loaded, and clears the shown data
        // first.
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
     * Sets totalPages and moves pageIndex forward when another page exists, otherwise sets
     * allLoaded. Example: total 30 with pageSize 20 gives ceil(1.5) = 2 pages; a call on page 1
     * moves to 2, and a call on page 2 sets allLoaded.
     */
    public void loadNextPage() {
        if (pagination == null) return;

        totalPages = pagination.getTotal();
        // The double division keeps the fraction so ceil rounds a partial page up; a total of 20
        // gives exactly 1 page.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);
        if (totalPages > pageIndex) {
            pageIndex = pageIndex + 1;
        } else {
            allLoaded = true;
            AppLog.logError("沒有更多了");
        }
    }
}
