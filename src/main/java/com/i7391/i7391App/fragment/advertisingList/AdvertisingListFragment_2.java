/*
 * Shows a paged list of bid entries for the user's goods, loaded through
 * GoodsPresenter.loadBiddingList with list type 2 and 20 rows per page. onResume and
 * pull-to-refresh request page 1, and load-more calls advancePage and then requests the next page.
 * Results come back through showAdvertising, which replaces the list on page 1 and appends on
 * later pages, or through onApiResult for errors and empty sets. currentPage, totalPages,
 * pagination and the static reachedEnd and emptyResult flags are shared by these paths, and
 * advancePage can only move forward once a response has filled pagination. Most other
 * GoodsManagerView callbacks are left empty.
 */
package com.i7391.i7391App.fragment.advertisingList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListItem;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

@SuppressLint("ValidFragment")
public class AdvertisingListFragment_2 extends BaseFragment implements GoodsManagerView
{
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree.
     */
    private View contentView;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView lastRefreshText;
    private ListView listView;
    private FloatingActionButton scrollTopButton;
    private BaseListAdapter<AdvertisingListItem> adapter;

    /**
     * The flags below are statics shared by every instance of this fragment. onDestroy resets the
     * flags, and each initViews call replaces this instance's presenter.
     */
    private GoodsPresenter presenter;

    // list type passed to the request
    private int listType = 2;

    //每頁幾筆
    private int pageSize = 20;

    //目前頁數
    private int currentPage = 1;

    //總共幾頁
    private int totalPages;

    /**
     * Pagination from the latest successful response. It is null until then, and advancePage does
     * nothing while it is null.
     */
    private Pagination pagination;

    /**
     * Set when no further page exists. onLoadMore then shows the end-of-list footer instead of
     * sending a request.
     */
    private static boolean reachedEnd;

    /**
     * Set when the server reports an empty data set. onLoadMore checks it first and shows the
     * empty state.
     */
    private static boolean emptyResult;

    /**
     * Needs contentView and context to be set first, which onCreateView does before calling it. It
     * runs on every onCreateView, so listeners and the presenter are rebuilt each time.
     */
    private void initViews()
    {
        scrollTopButton = (FloatingActionButton) contentView.findViewById(R.id.fab);

        // onApiResult compares the request tag against this value to tell this list's errors from
        // other requests.
        tag = "商品詳情交易記錄";

        presenter = new GoodsPresenter(context, this);

        initListAdapter();
        initRefreshLayout();

        scrollTopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores rapid repeated taps.
                if (AppUtils.isFastClick())
                {
                    return;
                }
                listView.smoothScrollToPosition(0);
            }
        });


    }

    private void initRefreshLayout()
    {
        refreshLayout = (MyRefreshLayout) contentView.findViewById(R.id.swipe_layout);
        refreshStatusText = (TextView) contentView.findViewById(R.id.refresh_status_text);
        lastRefreshText = (TextView) contentView.findViewById(R.id.last_refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onPullBelowThreshold()
            {
                refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh));

                // Reads the key that finishRefreshDelayed writes. The empty default selects the
                // "never refreshed" text.
                String preTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_36", "");

                if ("".equals(preTime) || preTime == null)
                {
                    lastRefreshText.setText(getResources().getString(R.string.last_refresh_time_never));
                }
                else
                {
                    lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + preTime);
                }
            }

            @Override
            public void onPullPastThreshold()
            {
                refreshStatusText.setText(getResources().getString(R.string.can_loose));

                String preTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_36", "");

                if ("".equals(preTime) || preTime == null)
                {
                    lastRefreshText.setText(getResources().getString(R.string.last_refresh_time_never));
                }
                else
                {
                    lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + preTime);
                }
            }

            @Override
            public void onRefresh()
            {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_refreshing));
                // Clears the load-more footer while a full reload is running.
                refreshLayout.setLoadingState(false, false, false);

                // With no network, or when detached, no request is sent, but the spinner is still
                // closed after the delay.
                if (checkNetwork() == false || !isAdded())
                {
                    finishRefreshDelayed();
                    return;
                }

                // Resetting the page makes showAdvertising treat the reply as page 1 and replace
                // the list. Clearing the flags lets load-more work again after an earlier end or
                // empty result.
                currentPage = 1;
                reachedEnd = false;
                emptyResult = false;

                presenter.loadBiddingList(listType, pageSize, currentPage, tag);
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoadMore()
            {
                if (checkNetwork() == false || !isAdded())
                {
                    refreshLayout.setLoadingState(false, false, false);
                    return;
                }

                // The page is advanced before the checks below. If advancePage finds no next page,
                // it sets reachedEnd, and the end footer is shown instead.
                advancePage();

                if (emptyResult == true)
                {
                    refreshLayout.setLoadingState(false, false, true);
                    return;
                }

                // Example: with a total of 45 and a page size of 20 there are 3 pages. On page 3,
                // advancePage sets reachedEnd, so this branch shows the end footer.
                if (reachedEnd || totalPages < currentPage)
                {
                    refreshLayout.setLoadingState(false, true, false);
                    return;
                }

                // Network and attachment are checked again just before the request.
                if (checkNetwork() && isAdded())
                {
                    presenter.loadBiddingList(listType, pageSize, currentPage, tag);
                }
            }
        });
    }

    /**
     * Builds the row adapter. Rows show the bid status, goods number, name, times and a checkbox
     * that reveals a button which opens the goods detail.
     */
    private void initListAdapter()
    {
        listView = (ListView) contentView.findViewById(R.id.list);
        adapter = new BaseListAdapter<AdvertisingListItem>(context, R.layout.listview_layout_advertising_list_row)
        {
            @Override
            protected void convert(final ViewHolder holder, final AdvertisingListItem item)
            {
                // Status codes 1 to 5 each set a fixed label. Any other value sets no label.
                int tiBidStatus = item.getTiBidStatus();
                switch (tiBidStatus)
                {
                    case 1:
                        holder.setText(R.id.activity_type, "競拍中");
                        break;
                    case 2:
                        holder.setText(R.id.activity_type, "手動停止");
                        break;
                    case 3:
                        holder.setText(R.id.activity_type, "競拍失敗");
                        break;
                    case 4:
                        holder.setText(R.id.activity_type, "競拍過期");
                        break;
                    case 5:
                        holder.setText(R.id.activity_type, "暫停");
                        break;
                }

                holder.setText(R.id.goods_no, "商品編號：" + item.getVcGoodsNo());

                holder.setText(R.id.goods_name, SpanUtils.levelIconSpan(context, item.getNcGoodsName(), item.getcGoodsCates()));

                // Shows the bid start time with a prefix, and the overdue value without one.
                holder.setText(R.id.goods_exchange_time, "開始時間：" + item.getdBidingTime());
                holder.setText(R.id.goods_release_time, item.getdOverdue());

                holder.setText(R.id.goods_name, SpanUtils.levelIconSpan(context, item.getNcGoodsName(), item.getcGoodsCates()));

                // shown on every row except the first
                holder.setVisible(R.id.goods_status, holder.getPosition() != 0);

                final CheckBox checkBox = (CheckBox) holder.getView(R.id.check_button);
                checkBox.setText(item.getNcBidTitle());
                // Each bind resets the checkbox and hides the button, so a recycled row does not
                // keep the previous item's expanded state.
                checkBox.setChecked(false);
                holder.setVisible(R.id.goods_start, false);

                checkBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (AppUtils.isFastClick())
                        {
                            return;
                        }

                        // The button is visible only while the checkbox is checked.
                        holder.setVisible(R.id.goods_start, checkBox.isChecked());
                    }
                });

                holder.setOnClickListener(R.id.goods_start, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (AppUtils.isFastClick())
                        {
                            return;
                        }
                        if (checkNetwork())
                        {

                            // Opens the goods detail screen for this row's goods number.
                            Intent intent = new Intent(context, GoodsDetailFragmentActivity.class);
                            intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                            startActivity(intent);
                        }

                    }
                });

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Does nothing unless the layout is refreshing. After 3000 ms it stops the spinner and stores
     * a friendly timestamp, which the pull callbacks show as the last refresh time. It is called
     * after every response, after errors, and when a refresh is skipped.
     */
    private void finishRefreshDelayed()
    {
        if (refreshLayout.isRefreshing())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // context comes from getActivity in onCreateView. The check skips UI work once
                    // the activity is finishing or the fragment is detached.
                    if (((Activity) context).isFinishing() || !isAdded())
                    {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.resetNow();
                    String dateStr = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                    PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_36", dateStr);
                }
            }, 3000);
        }
    }

    @Override
    public void showAdvertising(AdvertisingListModel response)
    {
        if (response == null)
        {
            return;
        }

        scrollTopButton.show();

        // Stored for the next advancePage call, which computes the page count from its total.
        pagination = response.getPagination();

        // totalPages still holds the count from the last advancePage call, because this response
        // has not been used to recompute it.
        if (currentPage == totalPages)
        {
            reachedEnd = true;
        }

        if (response.getData().size() > 0)
        {
            // Page 1 replaces the whole list and scrolls to the top.
            if (currentPage == 1)
            {
                emptyResult = false;
                adapter.clear();
                adapter.addAll(response.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total smaller than one page means everything already fits in this first page.
                // The list shows the same end-of-list state that onLoadMore uses.
                if (response.getPagination().getTotal() < pageSize)
                {
                    refreshLayout.setLoadingState(false, true, false);
                }
                else
                {
                    // More pages exist, so both flags are cleared and the normal footer is shown.
                    reachedEnd = false;

                    emptyResult = false;

                    refreshLayout.setLoadingState(false, false, false);
                }
            }
            else
            {
                // Later pages are appended below the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(response.getData());
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            /* 如果遇到最後一頁 */
            if (currentPage != 1)
            {
                // An empty later page means the list has ended.
                refreshLayout.setLoadingState(false, true, false);
            }
            else
            {
                /* 沒有訂單 */
                AppLog.logError("没有订單");
                // An empty first page clears old rows and shows the empty state.
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }

        finishRefreshDelayed();
    }

    /**
     * This fragment handles only bid-list results and onApiResult; this and the other empty
     * callbacks below do nothing.
     */
    @Override
    public void showCancelBidResult(String message, boolean success)
    {

    }

    @Override
    public void showTryBidResult(String message, boolean success)
    {

    }

    @Override
    public void showCreateAssignGoodsResult(String message, boolean success)
    {

    }

    @Override
    public void showPlaceAdBidResult(String message, boolean success)
    {

    }

    @Override
    public void showCheckReleaseResult(String message, boolean success)
    {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model)
    {

    }

    @Override
    public void showCreateGoodsResult(String message, boolean success)
    {

    }

    @Override
    public void showEditGoodsResult(String message, boolean success)
    {

    }

    @Override
    public void showDeleteGoodsResult(String message, boolean success)
    {

    }

    @Override
    public void showReduceAdBidResult(String message, boolean success)
    {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel response)
    {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail response)
    {

    }

    @Override
    public void showShelfStatusResult(int tag, String message, boolean success)
    {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel response)
    {

    }

    /**
     * Handles failures and server messages. The refresh spinner is closed first in every case.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag)
    {
        finishRefreshDelayed();

        if (requestTag.equals(this.tag))
        {
            // The server reports an empty data set with a message text, and either of the two
            // spellings compared here is treated as empty.
            if ("數据集为空".equals(message) || "數據集為空".equals(message))
            {
                emptyResult = true;
                scrollTopButton.hide();
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
            else
            {
                // Undoes the page step that onLoadMore took, so the next load-more retries the
                // same page. Example: a failed request for page 3 sets currentPage back to 2, and
                // the next advancePage gives 3 again.
                if (currentPage > 1)
                {
                    currentPage = currentPage - 1;
                }
                refreshLayout.setLoadingState(false, false, false);
                showTimedMessage(message, 3000, false);
            }
        }
        else
        {
            // Messages for requests with other tags are still shown to the user.
            showTimedMessage(message, 3000, false);
        }
    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel response)
    {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel response)
    {

    }

    /**
     * The cached view is detached from any old parent before it is returned, because a view can
     * belong to only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_advertising_list, container, false);
        }

        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
        {
            parent.removeView(contentView);
        }

        context = this.getActivity();

        initViews();

        return contentView;
    }

    /**
     * Resets the static flags and the page so that the next instance of this fragment starts from
     * a clean state.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        reachedEnd = false;
        emptyResult = false;
        currentPage = 1;
    }

    /**
     * Also runs after the first onCreateView, so the initial load is requested here as well.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The reload restarts from page 1, so returning to the fragment replaces the list rather
        // than appending the last page again.
        if (checkNetwork() && isAdded())
        {
            currentPage = 1;
            presenter.loadBiddingList(listType, pageSize, currentPage, tag);
        }
    }

    /**
     * Computes the page count from pagination's total and moves to the next page if there is one.
     * Otherwise it sets reachedEnd.
     */
    public void advancePage()
    {
        if (pagination == null)
        {
            return;
        }

        totalPages = pagination.getTotal();

        // The page count is the total divided by pageSize, rounded up. Example: a total of 41
        // gives ceil(2.05) = 3, and a total of 0 gives 0, so reachedEnd is set.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);

        if (totalPages > currentPage)
        {
            currentPage = currentPage + 1;
        }
        else
        {
            reachedEnd = true;

            AppLog.logError("沒有更多了");
        }
    }
}
