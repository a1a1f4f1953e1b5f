/*
 * Shows a paginated list of promotions that match a keyword passed in the launching Intent, and
 * opens a promotion's detail screen when a row or its status button is tapped. onCreate reads the
 * keyword, creates the PromotionApi presenter and the adapter, and wires the views. onResume then
 * asks for page 1. The presenter answers through showPromotionList on success or onApiResult on
 * failure. Pull-to-refresh resets paging to page 1, and load-more calls advancePage before
 * requesting the next page. All of these paths share currentPage, noMoreData, dataEmpty and
 * pagination, which together decide whether a result replaces the list or is appended to it.
 */
package com.i7391.i7391App.activity.promotion;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.PromotionView;
import com.i7391.i7391App.model.MessageEvent;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.promotion.PromotionApplyModel;
import com.i7391.i7391App.model.promotion.PromotionCanApplyModel;
import com.i7391.i7391App.model.promotion.PromotionDetailModel;
import com.i7391.i7391App.model.promotion.PromotionListItem;
import com.i7391.i7391App.model.promotion.PromotionListModel;
import com.i7391.i7391App.model.promotion.PromotionMineModel;
import com.i7391.i7391App.model.promotion.PromotionThumbUpModel;
import com.i7391.i7391App.presenter.PromotionApi;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 虛寶搜尋列表
 */
public class PromotionSearchListActivity extends BaseActivity implements PromotionView, View.OnClickListener {

    /**
     * Sent as the page size on every search request and used as the divisor when advancePage works
     * out the page count.
     */
    private int pageSize = 20;
    /**
     * One-based page index. When it equals 1, showPromotionList replaces the list instead of
     * appending to it; refresh and onDestroy set it back to 1.
     */
    private int currentPage = 1;
    /**
     * Set by advancePage once the last page is reached; while true, load-more shows the no-more
     * footer and onResume skips its request, until a refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Set when the API reports an empty data set for this screen's request tag; while true,
     * load-more shows the empty state instead of requesting.
     */
    private boolean dataEmpty = false;
    /**
     * Latest pagination from a successful result; it stays null until the first one arrives, and
     * until then advancePage leaves currentPage unchanged.
     */
    private Pagination pagination;
    private int totalPages;
    private PromotionApi presenter;
    private ListView listView;
    private BaseListAdapter<PromotionListItem> adapter;
    private FloatingActionButton scrollTopButton;
    private String keyword;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView lastRefreshTimeText;

    /**
     * Read from the "Key_my_promotion" Intent extra, defaulting to 0 when the extra is absent.
     */
    private int myPromotionFlag;//標題列是否顯示"我的虛寶"的flag



    private RelativeLayout backLayout;

    private void setupAdapter() {

        // Binds each PromotionListItem to a row of item_promotion_list, setting the image, status
        // button, title, counts and click targets.
        adapter = new BaseListAdapter<PromotionListItem>(this, R.layout.item_promotion_list) {

            @Override
            protected void convert(ViewHolder holder, PromotionListItem item) {

                //判断是否第一个item
                holder.setVisible(R.id.bottom, holder.getPosition() == 0);

                //设置活动圖片
                IMBaseImageView promotionImage = (IMBaseImageView) holder.getView(R.id.gridview_item_photo);
                // The placeholder shows until the image URL loads; corner radius 0 keeps the image
                // square.
                promotionImage.setDefaultImageRes(R.drawable.placeholder);
                promotionImage.setCorner(0);
                promotionImage.setImageUrl(item.getVcActivityImage());

                //设置状态
                switch (item.getTiStatus()) {
                    // Status 0 is shown as an invalid activity, and status 2 as fully claimed; any
                    // other value changes neither the text nor the background of the status view.
                    case 0:
                        holder.setBackgroundRes(R.id.item_promotion_status, R.drawable.background_promotion_not_started);
                        holder.setText(R.id.item_promotion_status, "無效活動");
                        break;
                    case 1: {
                        // Status 1 depends on the remaining days: 5 shows the claim label, while 0
                        // or a negative value shows the activity as ended.
                        if (item.getiDayDiff() > 0) {
                            holder.setBackgroundRes(R.id.item_promotion_status, R.drawable.background_promotion_run);
                            holder.setText(R.id.item_promotion_status, "領取虛寶");
                        } else {
                            holder.setBackgroundRes(R.id.item_promotion_status, R.drawable.background_promotion_not_started);
                            holder.setText(R.id.item_promotion_status, "已結束");
                        }
                        break;
                    }
                    case 2:
                        holder.setBackgroundRes(R.id.item_promotion_status, R.drawable.background_promotion_not_started);
                        holder.setText(R.id.item_promotion_status, "領取完畢");
                        break;
                }
                holder.setText(R.id.item_promotion_name, item.getNcShortTitle());
                // Negative counts are shown as "0", so a remaining number of -3 displays "0"; the
                // next line does the same for the day difference.
                holder.setText(R.id.item_promotion_surplus, item.getiRemainNum() >= 0 ? item.getiRemainNum() + "" : "0");
                holder.setText(R.id.item_promotion_limit, item.getiDayDiff() >= 0 ? item.getiDayDiff() + "" : "0");
                //状态按钮绑定活动id
                holder.setOnClickListener(R.id.item_promotion_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Repeated fast taps are ignored so the detail screen is not opened twice.
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        if (checkNetworkAvailable()) {
                            // The status button and the whole row both start PromotionActivity
                            // with the item's activity id under the same extra key.
                            Intent intent = new Intent(PromotionSearchListActivity.this, PromotionActivity.class);
                            intent.putExtra("KEY_PROMOTION_ACTIVITY_ID", item.getiActivityId());
                            startActivity(intent);
                        }
                    }
                });

                //活动item绑定活动id
                holder.setOnClickListener(R.id.item_promotion_parent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(PromotionSearchListActivity.this, PromotionActivity.class);
                            intent.putExtra("KEY_PROMOTION_ACTIVITY_ID", item.getiActivityId());
                            startActivity(intent);
                        }
                    }
                });


            }
        };

        // Attached to the list here, so the list can only be filled after setupAdapter has run.
        listView.setAdapter(adapter);
    }

    private void findViews() {

        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshStatusText = (TextView) findViewById(R.id.swipe_refresh_status_text);
        lastRefreshTimeText = (TextView) findViewById(R.id.swipe_refresh_time_text);

        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        // The back area is shown and routed to onClick, which finishes the activity.
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);

        findViewById(R.id.view_promotion_mine_line).setVisibility(View.VISIBLE);

        findViewById(R.id.tv_message_button).setOnClickListener(this);

        // Shows the searched keyword read-only in the search box, in black text.
        TextView tvKeyword = findViewById(R.id.edit_keyword);
        tvKeyword.setText(keyword);
        tvKeyword.setTextColor(Color.BLACK);

        //公用下拉刷新控件初始化
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.swipe_refresh_pull));
                // Last refresh time is read from preferences under the key that completeRefresh
                // writes; an empty value shows the never-refreshed text.
                String time = (String) PrefsHelper.get(PromotionSearchListActivity.this, "PRE_REFRESH_TIME_NO_40", "");
                if ("".equals(time) || time == null) {
                    //最近一次刷新实际为空
                    lastRefreshTimeText.setText(getResources().getString(R.string.swipe_refresh_no_refresh));
                } else {
                    lastRefreshTimeText.setText(getResources().getString(R.string.swipe_refresh_last_refresh_start) + time);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.swipe_refresh_release));
                String time = (String) PrefsHelper.get(PromotionSearchListActivity.this, "PRE_REFRESH_TIME_NO_40", "");
                if ("".equals(time) || time == null) {
                    //最近一次刷新实际为空
                    lastRefreshTimeText.setText(getResources().getString(R.string.swipe_refresh_no_refresh));
                } else {
                    lastRefreshTimeText.setText(getResources().getString(R.string.swipe_refresh_last_refresh_start) + time);
                }
            }

            @Override
            public void onRefresh() {

                refreshStatusText.setText(getResources().getString(R.string.swipe_refresh_refresh));
                // Pull-to-refresh and load-more both drive refreshLayout, which is set to its
                // normal loading state first.
                refreshLayout.setLoadingState(false, false, false);
                //重置信息
                if (checkNetworkAvailable()) {
                    // Paging state is reset and the list cleared before asking for page 1, so the
                    // result takes the replace path in showPromotionList.
                    currentPage = 1;
                    noMoreData = false;
                    dataEmpty = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.searchPromotionsByKey(pageSize, currentPage, keyword, title);
                } else {
                    // Without a network, the refresh only ends the spinner and keeps the current
                    // items.
                    completeRefresh();
                }
            }
        });

        //公用上拉加载監聽控件初始化
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {

                if (checkNetworkAvailable()) {
                    // The page is advanced first, so the checks below see the page about to be
                    // requested; if that was the last page, noMoreData is already set.
                    advancePage();

                    if (dataEmpty) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (noMoreData || totalPages < currentPage) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            //网络可用的情況下才進行上拉加載
                            presenter.searchPromotionsByKey(pageSize, currentPage, keyword, title);
                        }
                    }
                } else {
                    // With no network, load-more just returns the layout to its normal state.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });

    }

    /**
     * Only acts while a pull-to-refresh is running: after 3 seconds it hides the spinner, saves a
     * friendly timestamp for the pull hints and restores the pull text, skipping all of it if the
     * activity is finishing.
     */
    private void completeRefresh() {
        //下拉刷新结束
        if (refreshLayout.isRefreshing()) {


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    if (!PromotionSearchListActivity.this.isFinishing()) {

                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        //记录刷新结束的时间
                        String curTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(PromotionSearchListActivity.this, "PRE_REFRESH_TIME_NO_40", curTime);
                        refreshStatusText.setText(getResources().getString(R.string.swipe_refresh_pull));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onApiResult(String message, int resultCode, Object tag) {
        // Any API result first ends a pending pull-to-refresh.
        completeRefresh();
        // The empty-data message is matched in both of its spellings; every other message goes to
        // a dialog.
        if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            // The tag is compared with title because every search call here passes title as its
            // tag.
            if (tag.equals(title)) {
                dataEmpty = true;
                //拉去不到数据清空当前list加载缺省页
                adapter.clear();
                adapter.notifyDataSetChanged();
                scrollTopButton.hide();

                // Clears the list, hides the scroll-to-top button and swaps the normal empty
                // layout for the empty-search view.
                refreshLayout.setLoadingState(false, false, true);
                findViewById(R.id.promotion_list_null_layout).setVisibility(View.GONE);
                findViewById(R.id.promotion_list_null_book_view).setVisibility(View.VISIBLE);
            }

        } else {
            // Other errors are shown in a timed dialog for 3 seconds without changing paging
            // state.
            showTimedDialog(message, 3000, false);
        }

    }

    /**
     * Page count is the rounded-up total divided by pageSize: a total of 45 with pageSize 20 gives
     * 3 pages, so page 2 moves to 3, while page 3 sets noMoreData.
     */
    public void advancePage() {

        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);
        if (totalPages > currentPage) {
            currentPage = currentPage + 1;
        } else {
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showPromotionList(PromotionListModel promotionList) {

        //如果得到的活动列表为空,则直接返回不再进行操作
        if (promotionList == null) {
            return;
        }

        scrollTopButton.show();
        // Pagination is stored before the size check so the next advancePage uses the newest
        // total.
        this.pagination = promotionList.getPagination();

        if (promotionList.getData().size() > 0) {
            //对其进行判断，如果是首次加载，那么则直接适配，如果不是首次加载，那么跟之前的数据进行融合

            if (currentPage == 1) {

                dataEmpty = false;
                adapter.clear();
                adapter.addAll(promotionList.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // A total below pageSize fits on one page, for example 12 with 20, so the layout
                // gets the same no-more state as load-more at the end.
                if (promotionList.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    dataEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(promotionList.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            //没有取得数据
            if (currentPage == 1) {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);//显示缺省页
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        // Called on every non-null result so a running refresh ends whether or not items arrived.
        completeRefresh();
    }

    /**
     * This screen only lists search results; the other PromotionView callbacks are left with empty
     * bodies.
     */
    @Override
    public void showPromotionDetail(PromotionDetailModel promotionDetail) {

    }

    @Override
    public void showPromotionCanApply(PromotionCanApplyModel promotionCanApply) {

    }

    @Override
    public void showMyPromotions(PromotionMineModel myPromotions) {

    }

    @Override
    public void showPromotionThumbUp(PromotionThumbUpModel promotionThumbUp) {

    }

    @Override
    public void showPromotionApply(PromotionApplyModel promotionApply) {

    }

    @Override
    public void onClick(View v) {

        // Every branch below ignores fast repeated taps before acting.
        switch (v.getId()) {
            case R.id.layout_back:
                //返回键监听
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            // bannerText only gets this listener when myPromotionFlag is 0, so this branch is
            // reachable only in that case.
            case R.id.banner_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    //如果有網路就可以點
                    if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
                        //如果没有登录就去登录
                        gotoLogin(true);
                    } else {
                        //已登陆
                        startActivity(new Intent(PromotionSearchListActivity.this, PromotionMineActivity.class));
                    }
                }
                break;

            case R.id.promotion_list_null_jump:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_message_button:
                //回到首頁按鈕點擊
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The event is posted on the default bus before finishing, so its subscribers
                // receive it as this screen closes.
                EventBus.getDefault().post(new MessageEvent(0, ""));
                finish();
                break;
            case R.id.scroll_top_button:
                //置顶

                if (AppUtils.isFastClick()) {
                    return;
                }
                // Returns the list to its first item.
                listView.smoothScrollToPosition(0);

                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, no views, presenter or adapter are set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // The content layout is inflated into rootView supplied by BaseActivity.
        LayoutInflater.from(this).inflate(R.layout.activity_promotion_search_list, rootView);

        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.virtual_treasure));
        // title is reused as the request tag that onApiResult checks.
        title = getResources().getString(R.string.virtual_treasure);

        //為0時標題列顯示"我的虛寶"
        myPromotionFlag = getIntent().getIntExtra("Key_my_promotion", 0);

        //顯示公告圖示
        showNoticeImage(R.drawable.promotion_notice);
        noticeFrame.setOnClickListener(this);

        // Only a flag of 0 shows the "my promotions" banner and routes its clicks to onClick.
        if (myPromotionFlag == 0) {
            showBannerText(getResources().getString(R.string.promotion_mine));
            bannerText.setOnClickListener(this);
        }

        // The keyword extra is passed to every search as read, including when it is absent.
        keyword = getIntent().getStringExtra("keyword");

        //实例化activity中的布局元素
        listView = (ListView) findViewById(R.id.listView);

        //实例化presenter
        presenter = new PromotionApi(this, this);
        // The adapter is created before findViews because the refresh callbacks there clear it.
        setupAdapter();

        findViews();
        // The scroll-to-top button is looked up after findViews and is only used later from result
        // callbacks and clicks.
        scrollTopButton = (FloatingActionButton) findViewById(R.id.scroll_top_button);
        scrollTopButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁时还原默认值
        noMoreData = false;
        dataEmpty = false;
        currentPage = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen view each time the activity resumes.
        sendScreenView("virtual treasure list", "", "");

        // Each resume requests the first page while still on it, unless the last page has already
        // been reached. Later pages are not fetched again, so their items are not appended twice.
        if (checkNetworkAvailable() && !noMoreData && currentPage == 1) {
            presenter.searchPromotionsByKey(pageSize, currentPage, keyword, title);
        }
    }
}
