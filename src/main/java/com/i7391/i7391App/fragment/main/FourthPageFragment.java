/*
 * Shows a five-column grid of card categories that CardPresenter loads in pages of pageSize items,
 * with swipe-to-refresh and load-more at the end of the list. Requests start from onResume, the
 * refresh listener and the adapter's load-more listener. Results come back through showCards or
 * onApiResult, which clear the loading flag and the spinner. Paging state lives in currentPage,
 * pagination and the static noMoreData and emptyResult flags, which advancePage and the callbacks
 * update and onDestroy resets. onCreateView must run before onResume, since initViews creates the
 * adapter, presenter and listeners that the other methods use.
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
public class FourthPageFragment extends BaseFragment implements HomeView {

    public FourthPageFragment(Context context) {
        super(context);
    }

    private View contentView;

    private SwipeRefreshLayout refreshLayout;
    private MainCardAdapter cardAdapter;
    private RecyclerView recyclerView;
    private CardPresenter cardPresenter;
    private RecyclerItemClickListener itemClickListener;
    /**
     * Starts true and is set false only by showCards and onApiResult, so swipe refresh and
     * load-more are ignored until the first response arrives; nothing shown sets it back to true.
     */
    private boolean loading = true;

    private int sortOrder = 1;

    private Pagination pagination;
    private int currentPage = 1;
    private int totalPages;
    private int pageSize = 20;
    /**
     * These are static, so every instance shares them and they outlive a single fragment;
     * onDestroy resets the two flags, and categoryId is sent with every request.
     */
    private static boolean noMoreData;
    private static boolean emptyResult;
    private static int categoryId;


    private void setupRecyclerView() {
        cardAdapter = new MainCardAdapter();
        cardAdapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While loading is still true, the end-of-list signal is dropped and nothing is
                // scheduled.
                if (!loading) {
                    // 延遲1秒再載入下一頁
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the delayed task runs, since the fragment may have been
                            // detached or the network lost during the 1000 ms wait.
                            if (!checkNetwork() || !isAdded()) {
                                cardAdapter.setLoadMoreEnabled(false);
                            } else {
                                // advancePage either moves currentPage forward or sets noMoreData;
                                // with no pagination yet, totalPages stays 0, so the check below
                                // finishes loading instead of sending a request.
                                advancePage();
                                if (emptyResult || noMoreData) {
                                    cardAdapter.setLoadFinished(true);
                                } else {
                                    if (noMoreData || totalPages < currentPage) {
                                        cardAdapter.setLoadFinished(true);
                                    }else{
                                        if(checkNetwork()&&isAdded()){
                                            // The presenter answers through showCards, which
                                            // appends the page, or through onApiResult, which
                                            // steps currentPage back on an error.
                                            cardPresenter.loadCardCategories(currentPage, pageSize, sortOrder, categoryId);
                                        }
                                        cardAdapter.showLoadingFooter();
                                    }
                                }
                            }
                        }
                    }, 1000);
                }
            }
        });

        cardAdapter.setViewType(2);
        recyclerView.setAdapter(cardAdapter);


        // initViews runs on every onCreateView while contentView, and so this RecyclerView, is
        // reused; removing the old listener first keeps one tap from opening the goods list once
        // per registration.
        if (itemClickListener != null) {
            recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // The cast expects every adapter item to be a MainCardFragmentCardInfo, which is
                // what showCards supplies.
                MainCardFragmentCardInfo item = (MainCardFragmentCardInfo) adapter.getData().get(position);
                AppLog.logError("點擊的id：" + item.getiCardCatesID());

                // context is cast to Activity; onCreateView sets it from getActivity() before
                // initViews runs.
                if (checkNetwork() && !((Activity) context).isFinishing()&&isAdded()) {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                    intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", item.getiCardCatesID());
                    context.startActivity(intent);
                }


            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);
    }


    private void initViews() {
        // onApiResult compares requestTag with this value to decide whether an empty-dataset
        // message clears the list.
        tag = "點卡-台灣";
        cardPresenter = new CardPresenter(this, this.context);

        refreshLayout = contentView.findViewById(R.id.sl_goods);
        recyclerView = contentView.findViewById(R.id.rv_category_sort_goods);

        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 5);

        recyclerView.setLayoutManager(layoutManager);

        setupRecyclerView();
        setupRefresh();

        // The spinner stays on until the first showCards or onApiResult call turns it off.
        refreshLayout.setRefreshing(true);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while loading, offline or detached only stops the spinner and sends no
                // request.
                if (loading || !checkNetwork() || !isAdded()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    reloadCards();
                }
            }
        });
    }

    private void reloadCards() {

        // Load-more stays off through the 1000 ms delay so the end of the list cannot start a
        // second request; it is turned back on afterwards even when no request was sent.
        cardAdapter.setLoadMoreEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkNetwork() && isAdded()) {
                    // Clearing both flags lets load-more work again after an earlier end of data
                    // or an empty result.
                    currentPage = 1;
                    noMoreData = false;
                    emptyResult =false;
                    cardPresenter.loadCardCategories(currentPage, pageSize, sortOrder, categoryId);
                    // The list is redrawn before the response arrives; showCards later replaces
                    // the data with the page-1 result.
                    cardAdapter.notifyDataSetChanged();
                }
                cardAdapter.setLoadMoreEnabled(true);
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void showCards(MainCardFragmentModel mainCardFragmentModel) {
        loading = false;
        refreshLayout.setRefreshing(false);
        // A null model shows a message and steps back from the page it failed to load; the list
        // stays as it was.
        if (mainCardFragmentModel == null) {
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            showTimedMessage("伺服器不給力", 3000, false);
            return;
        }

        // Kept for advancePage, which derives the page count from its total.
        pagination = mainCardFragmentModel.getPagination();

        // A total that fits in one page, such as 15 with pageSize 20, leaves no second page, so
        // load-more is switched off.
        if (pagination.getTotal() <= pageSize){
            cardAdapter.setLoadMoreEnabled(false);
        }

        if (mainCardFragmentModel.getData().size() > 0) {
            // A page shorter than pageSize is taken as the last one and turns load-more off; a
            // full page shows the loading footer.
            if (mainCardFragmentModel.getData().size() < pageSize) {
                cardAdapter.setLoadMoreEnabled(false);
            } else {
                cardAdapter.showLoadingFooter();
            }

            // Page 1 replaces the list; later pages are appended.
            if (currentPage == 1) {
                emptyResult = false;
                cardAdapter.setData(mainCardFragmentModel.getData());
                cardAdapter.notifyDataSetChanged();
                if (mainCardFragmentModel.getPagination().getTotal() >= pageSize) {
                    noMoreData = false;
                    emptyResult = false;
                }

            } else {
                cardAdapter.addData(mainCardFragmentModel.getData());
                cardAdapter.notifyDataSetChanged();
            }
        } else {
            AppLog.logError("没有订單");
            // An empty page clears the whole list, whatever currentPage is.
            cardAdapter.setData(null);
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> hotCards) {
        // 不在這裡使用
    }

    @Override
    public void showBanner(MainGamesBannerModel bannerModel) {
        // 不在這裡使用
    }


    /**
     * An empty-dataset message clears the list only when requestTag equals this fragment's tag; anything
     * else is shown to the user.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        loading = false;
        refreshLayout.setRefreshing(false);
        // Both spellings of the empty-dataset message are matched.
        if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            // requestTag must not be null here, or equals throws.
            if (requestTag.equals(tag)) {
                emptyResult = true;
                cardAdapter.setData(null);
                cardAdapter.notifyDataSetChanged();
            }
        } else {
            // Any other error steps back from the failed page so the next load-more asks for it
            // again, and the message shows for 3000 ms.
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            AppLog.logError(requestTag.toString());
            showTimedMessage(message, 3000, false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused across onCreateView calls; it is detached from its
        // previous parent first because a view can have only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.main_page16, container, false);
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        this.context = getActivity();

        initViews();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // noMoreData and emptyResult are static and would otherwise carry over into the next
        // instance.
        noMoreData = false;
        emptyResult = false;
        currentPage = 1;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1 into an emptied list unless paging already reached the end.
        if (!noMoreData && checkNetwork() && isAdded()) {
            currentPage = 1;
            cardAdapter.setLoadMoreEnabled(true);
            // The list is emptied at once; showCards fills it again when page 1 arrives.
            cardAdapter.setData(null);
            refreshLayout.setRefreshing(false);
            cardPresenter.loadCardCategories(currentPage, pageSize, sortOrder, categoryId);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rounds total / pageSize up to get totalPages. For example, total 45 with pageSize 20 gives
     * ceil(2.25) = 3, so page 2 moves to 3 and page 3 sets noMoreData. It does nothing before the
     * first pagination arrives.
     */
    public void advancePage() {

        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();

        totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);

        if (totalPages > currentPage) {
            currentPage = currentPage + 1;
        } else {
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }

}
