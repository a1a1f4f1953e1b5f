/*
 * Shows the entries of one card package as a paged list, with pull-to-refresh, load-more, a
 * checkbox on each row and a link to each goods detail. onCreate reads the category id, type, name
 * and remaining count from the intent. onResume sends the first request through GoodsPresenter,
 * passing the card name as the data tag. Replies arrive through showCardPackageDetail, which fills
 * or extends the adapter, or through onApiResult for errors and the empty-dataset message. These
 * callbacks share pageNumber, totalPages, pagination, loadingMore and the two static flags, and
 * loadNextPage must advance pageNumber before each load-more request.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListItem;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 卡包详情
 */
public class GoodsManagerActivity_CardPackageDetailList extends BaseActivity implements GoodsManagerView, View.OnClickListener {
    private FloatingActionButton fab;

    private ListView listView;
    private MyRefreshLayout refreshLayout;
    private TextView statusText;
    private TextView lastRefreshText;

    private GoodsPresenter presenter;
    private BaseListAdapter<GoodsManagerCardPackageDetailListItem> adapter;
    /**
     * Pagination from the last successful reply; it is null until the first one arrives, and
     * loadNextPage does nothing while it is null.
     */
    private Pagination pagination;
    /**
     * Static, so every instance of this activity shares it; onRefresh and onDestroy set it back to
     * false.
     */
    private static boolean loadedAll;
    /**
     * Also static; it is set when the first page comes back empty or the server reports an empty
     * dataset, and onLoadMore then shows the empty state instead of sending a request.
     */
    private static boolean emptyResult;

    /**
     * Used both as the request size and as the divisor when loadNextPage works out the page count.
     */
    private int pageSize = 20;
    /**
     * One-based page to request; loadNextPage raises it before a load-more request, and
     * onApiResult lowers it again if that request fails.
     */
    private int pageNumber = 1;
    /**
     * Page count from the last pagination; it stays 0 until loadNextPage has run with a reply.
     */
    private int totalPages;
    /**
     * True only while a load-more request is pending, so onApiResult knows whether to undo the
     * page advance.
     */
    private boolean loadingMore;
    /**
     * Rows the user has ticked, kept outside the views so the ticks survive row recycling;
     * membership depends on the item's equals and hashCode.
     */
    private final Set<GoodsManagerCardPackageDetailListItem> checkedItems = new HashSet<>();

    private int cardCatesId;
    private String type;
    private String cardName;
    private int remainCardNums;

    private void setupListView() {
        listView = (ListView) findViewById(R.id.activity_goods_manager_list);
        // Binds each row of list_item_goods_manager_packaged to one detail item, and reads
        // cardName, remainCardNums, type and checkedItems from the activity.
        adapter = new BaseListAdapter<GoodsManagerCardPackageDetailListItem>(GoodsManagerActivity_CardPackageDetailList.this,
                R.layout.list_item_goods_manager_packaged) {
            @Override
            protected void convert(ViewHolder holder, final GoodsManagerCardPackageDetailListItem item) {

                // Only the first row carries the package header. Other rows get empty text so a
                // recycled view does not keep a header from an earlier position.
                if (holder.getPosition() == 0) {
                    holder.setText(R.id.list_item_title,cardName);
                    holder.setText(R.id.list_item_sub_title, getResources().getString(R.string.goods_manager_CardPackaged_dialog_list_title_1)
                            + remainCardNums + getResources().getString(R.string.goods_manager_CardPackaged_dialog_list_title_2));
                } else {
                    holder.setText(R.id.list_item_title, "");
                    holder.setText(R.id.list_item_sub_title, "");
                }

                holder.setVisible(R.id.line_top, holder.getPosition() == 0);

                // Type "04" shows name and points and "09" shows only the name; for any other type
                // this field is not set.
                if ("04".equals(type)) {
                    holder.setText(R.id.list_item_goods_detail_info, item.getNcCardName() + " " + item.getNcCardPoints());
                } else if ("09".equals(type)) {
                    holder.setText(R.id.list_item_goods_detail_info, item.getNcCardName());
                }
                holder.setVisible(R.id.list_item_condition_4, item.isbIsAssignUser());
                holder.setText(R.id.list_item_2, "NO." + item.getiAssignUserId());
                holder.setText(R.id.list_item_goods_detail_remain, "" + item.getiRemainNums());
                holder.setTextColor(R.id.list_item_goods_detail_remain, ContextCompat.getColor(GoodsManagerActivity_CardPackageDetailList.this,
                        getRemainColorRes(item.getiRemainNums(), item.getiTotalNums())));

                holder.setText(R.id.list_item_goods_detail_no, item.getVcGoodsNo());
                holder.setText(R.id.list_item_goods_detail_start, item.getdCreateTime());
                holder.setText(R.id.list_item_goods_detail_end, item.getdOverdue());
                final CheckBox checkBox = (CheckBox) holder.getView(R.id.list_item_choose);
                // The old listener is removed first, because otherwise setChecked would fire the
                // listener of whichever item this recycled view showed before and change that
                // item's membership.
                checkBox.setOnCheckedChangeListener(null);
                // The tick state comes from checkedItems, not from the view, and the label and
                // modify button follow it.
                checkBox.setChecked(checkedItems.contains(item));
                checkBox.setText(checkBox.isChecked() ? getResources().getString(R.string.goods_manager_ad_dialog_list_checked) :
                        getResources().getString(R.string.goods_manager_ad_dialog_list_unchecked));
                holder.setVisible(R.id.list_item_modify, checkBox.isChecked());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps checkedItems in step with the user's taps so later binds restore
                        // the same state.
                        if (isChecked) checkedItems.add(item); else checkedItems.remove(item);
                        checkBox.setText(isChecked ? getResources().getString(R.string.goods_manager_ad_dialog_list_checked) :
                                getResources().getString(R.string.goods_manager_ad_dialog_list_unchecked));
                        holder.setVisible(R.id.list_item_modify, checkBox.isChecked());

                    }
                });
                holder.setOnClickListener(R.id.list_item_goods_detail_no, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // isFastClick ignores rapid repeat taps so the detail screen is
                                // not opened twice.
                                if (AppUtils.isFastClick()) return;
                                Intent detailIntent = new Intent(GoodsManagerActivity_CardPackageDetailList.this, GoodsDetailFragmentActivity.class);
                                detailIntent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                                startActivity(detailIntent);
                            }
                        }
                        );
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 此处实现 刷新的上下拉效果
     */
    private void setupRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.activity_goods_manager_refresh_view);
        statusText = (TextView) findViewById(R.id.activity_common_list_status);
        lastRefreshText = (TextView) findViewById(R.id.activity_common_list_last_update);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onPullPastThreshold() {
                statusText.setText(getResources().getString(R.string.goods_manager_status_refresh_done));
                // This key is written by stopRefreshing; an empty value means no refresh has
                // finished yet, so the "none" text is shown instead of a time.
                String lastRefreshTime = (String) PrefsHelper.get(GoodsManagerActivity_CardPackageDetailList.this, "PRE_REFRESH_TIME_NO_37", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    lastRefreshText.setText(getResources().getString(R.string.goods_manager_list_refresh_status_none));
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.goods_manager_list_last_refresh) + lastRefreshTime);
                }
            }

            @Override
            public void onPullBelowThreshold() {
                statusText.setText(getResources().getString(R.string.goods_manager_status_refresh_pending));
                String lastRefreshTime = (String) PrefsHelper.get(GoodsManagerActivity_CardPackageDetailList.this, "PRE_REFRESH_TIME_NO_37", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null) {
                    lastRefreshText.setText(getResources().getString(R.string.goods_manager_list_refresh_status_none));
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.goods_manager_list_last_refresh) + lastRefreshTime);
                }
            }

            @Override
            public void onRefresh() {
                statusText.setText(getResources().getString(R.string.goods_manager_status_refreshing));
                // A pull-refresh starts over from page 1 and clears all paging flags and rows;
                // without network it only ends the spinner.
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    pageNumber = 1;
                    loadingMore = false;
                    loadedAll = false;
                    emptyResult = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.loadCardDetailList(cardCatesId, type, pageSize, pageNumber, title);
                } else {
                    stopRefreshing();
                }
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // loadNextPage runs first, so the checks below see the updated pageNumber and
                    // loadedAll. Example: with total 45 and pageSize 20 there are 3 pages, so page
                    // 1 moves to 2 and a request goes out. On page 3, loadedAll is set and the
                    // no-more state is shown.
                    loadNextPage();
                    if (emptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else {
                        // Before any reply totalPages is still 0, so 0 < 1 takes this branch and
                        // no request is sent.
                        if (loadedAll || totalPages < pageNumber) {
                            refreshLayout.setLoadingState(false, true, false);
                        } else {
                            if (checkNetworkAvailable()) {
                                loadingMore = true;
                                // loadingMore marks this request so that a failure can roll
                                // pageNumber back.
                                presenter.loadCardDetailList(cardCatesId, type, pageSize, pageNumber, title);
                            }
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    private void stopRefreshing() {
        // Only acts while the spinner is showing, so calling it from every reply is harmless when
        // no pull-refresh is active.
        if (refreshLayout.isRefreshing()) {
            // The spinner is stopped after 3000 ms. The isFinishing check skips touching views and
            // prefs if the activity is closing by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String now = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        // Saves the finish time that the pull callbacks show as the last refresh.
                        PrefsHelper.put(GoodsManagerActivity_CardPackageDetailList.this, "PRE_REFRESH_TIME_NO_37", now);
                        statusText.setText(getResources().getString(R.string.goods_manager_status_refresh_done));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onApiResult(String msg, int errorCode, Object dataTag) {
        // Error replies also end a pending pull-refresh.
        stopRefreshing();
        if (!handleSessionMessage(msg) && !handleLoginCode(errorCode)) {
            // The server reports "no data" as a message, matched in both its simplified and
            // traditional Chinese spellings. It is treated as an empty list only when the data tag
            // is this screen's title, the tag sent with every request here.
            if ("數据集为空".equals(msg) || "數據集為空".equals(msg)) {
                if (dataTag.equals(title)) {
                    emptyResult = true;
                    adapter.clear();
                    adapter.notifyDataSetChanged();

                    fab.hide();
                    refreshLayout.setLoadingState(false, false, true);
                }
            } else {
                if (loadingMore) {
                    loadingMore = false;
                    // A failed load-more had already advanced the page. Stepping back means the
                    // next attempt asks for the same page again, for example 2 → back to 1, then 2
                    // again.
                    pageNumber--;
                }
                showTimedDialog(msg, 3000, false);
            }
        } else {
            // A session or login error code opens the login-expired dialog instead of an error
            // message.
            showLoginExpiredDialog(true);
        }
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        if (pagination == null) return;
        // The raw total stored here is replaced on the next line by the page count.
        this.totalPages = pagination.getTotal();
        totalPages = (int) (Math.ceil(pagination.getTotal() / (double) pageSize));
        // The page number moves forward only while pages remain. Once the last page is reached,
        // loadedAll is set, so onLoadMore and onResume stop requesting more.
        if (totalPages > pageNumber) {
            pageNumber++;
        } else {
            loadedAll = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * Picks the colour of the remaining count. Zero or less is always overdue. When the total is
     * above 20, the count must exceed the MathUtils.multiply(total, 0.2) threshold to be normal.
     * When the total is 1 to 20, it needs at least 5, so total 12 with 4 left is overdue and with
     * 5 left is normal. A total of 0 or less with stock left is overdue.
     */
    protected int getRemainColorRes(int remain, int total) {
        if (remain <= 0) {
            return R.color.overdue;
        } else {
            if (total > 20) {
                if (remain > MathUtils.multiply(total, 0.2)) {
                    return R.color.normal;
                } else {
                    return R.color.overdue;
                }
            } else if (total <= 0) {
                return R.color.overdue;
            } else {
                if (remain >= 5) {
                    return R.color.normal;
                } else {
                    return R.color.overdue;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                // Back button: closes the screen, ignoring rapid repeat taps.
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.activity_common_fab_button:
                if (AppUtils.isFastClick()) return;
                // Floating button: scrolls the list back to the top.
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the rest of setup is skipped.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_header, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.icon_back);
        noticeFrame.setOnClickListener(this);

        type = getIntent().getStringExtra("KEY_TYPE");
        // Missing extras fall back to 0 for the numbers, so the header then shows a remaining
        // count of 0.
        cardCatesId = getIntent().getIntExtra("KEY_Card_Package_iCardCatesId", 0);
        remainCardNums = getIntent().getIntExtra("KEY_Card_Package_iRemainCardNums", 0);
        cardName = getIntent().getStringExtra("KEY_Card_Package_ncCardName");
        // The card name becomes title, which is both the subtitle and the data tag that
        // onApiResult compares against.
        title = cardName;
        showSubtitle(cardName);

        listView = (ListView) findViewById(R.id.activity_goods_manager_list);
        // The presenter is created before setupListView and setupRefresh, whose callbacks call it.
        // The first request waits until onResume, after fab is assigned, because replies use fab.
        presenter = new GoodsPresenter(GoodsManagerActivity_CardPackageDetailList.this, this);
        setupListView();
        setupRefresh();
        fab = (FloatingActionButton) findViewById(R.id.activity_common_fab_button);
        fab.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flags are static, so they are cleared here; otherwise the next opening of this
        // screen would start out marked as loaded or empty.
        loadedAll = false;
        emptyResult = false;
        pageNumber = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate. A request goes out
        // only while pages remain and the list is still empty, and it uses the current pageNumber.
        if (checkNetworkAvailable() && !loadedAll && adapter.getCount() == 0) {
            presenter.loadCardDetailList(cardCatesId, type, pageSize, pageNumber, title);
        }
    }

    @Override
    public void showAdvertising(AdvertisingListModel resultData) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel resultData) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel result) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail result) {

    }


    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel resultData) {
        // A null reply changes nothing, and it does not stop a running refresh either.
        if (resultData == null) return;

        fab.show();

        // Kept for loadNextPage, which works out totalPages from it on the next load-more.
        pagination = resultData.getPagination();
        // A successful reply clears the flag, so a later error does not undo this page.
        loadingMore = false;

        if (resultData.getData().size() > 0) {
            // The first page replaces the list. If the total is below one page, for example 12 <
            // 20, the no-more state is set at once. Exactly 20 keeps the normal state, and the
            // next load-more finds ceil(20/20) = 1 page, which is not above 1, so it sets
            // loadedAll.
            if (pageNumber == 1) {
                emptyResult = false;
                adapter.clear();
                adapter.addAll(resultData.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                if (resultData.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    loadedAll = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages are added to the end of the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(resultData.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page after the first means the end was reached; an empty first page clears
            // the list and shows the empty state.
            if (pageNumber != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        // Ends a pull-refresh spinner after any non-null reply.
        stopRefreshing();
    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel result) {

    }

    //MARK 以下接口不提供处理
    @Override
    public void showCancelBidResult(String message, boolean success) {
    }

    @Override
    public void showTryBidResult(String message, boolean success) {
    }

    @Override
    public void showCreateAssignGoodsResult(String message, boolean success) {
    }

    @Override
    public void showPlaceAdBidResult(String message, boolean success) {
    }

    @Override
    public void showCheckReleaseResult(String message, boolean success) {
    }

    @Override
    public void showCreateGoodsResult(String message, boolean success) {
    }

    @Override
    public void showEditGoodsResult(String message, boolean success) {
    }

    @Override
    public void showDeleteGoodsResult(String message, boolean success) {
    }

    @Override
    public void showReduceAdBidResult(String message, boolean success) {
    }

    @Override
    public void showShelfStatusResult(int tag, String message, boolean success) {
    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel resultData) {
    }

}
