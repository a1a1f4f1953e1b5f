/*
 * Shows the user's bonus records as a paged list that can be filtered by bonus type, refreshed by
 * pulling down and extended by pulling up. Every request goes through
 * PrizePresenter.loadBonusDetails with the type, page size, page number and the screen title.
 * Results come back in showBonusDetail, and errors and empty sets come back in onApiResult.
 * currentPage, totalPages and pagination track the paging, while isLastPage and isEmptyResult are
 * static, so every instance shares them until onDestroy resets them. A filter choice, a refresh or
 * a resume restarts at page 1, while load-more first moves to the next page through loadNextPage.
 */
package com.i7391.i7391App.activity.bonus;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.callback.BonusView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.bonusmodel.BonusDetail;
import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusDetailTypeFilter;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;
import com.i7391.i7391App.presenter.PrizePresenter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.popuwindow.ListViewAdaptWidth;

import java.util.ArrayList;
import java.util.List;

public class BonusDetailActivity extends BaseActivity implements BonusView,View.OnClickListener {

    private BaseListAdapter<BonusDetail> adapter;
    private ListView listView;
    private PrizePresenter presenter;
    private FloatingActionButton scrollTopButton;

    /**
     * Rows per request, and also the divisor when the page count is derived.
     */
    private int pageSize = 20;
    /**
     * Starts at 1; load-more advances it before requesting, and a failed request steps it back.
     */
    private int currentPage = 1;//当前页码
    /**
     * Derived in loadNextPage from the total in pagination; it stays 0 until the first load-more.
     */
    private int totalPages; //总页数

    /**
     * Paging info from the latest non-null response; loadNextPage does nothing until this is set.
     */
    private Pagination pagination;
    /**
     * Static, so a value set here is seen by any other instance of this screen until onDestroy
     * resets it.
     */
    private static boolean isLastPage;
    private static boolean isEmptyResult;
    /**
     * Bonus type sent with every request; 0 is the all-types filter entry.
     */
    private int bonusType;//筛选

    private BaseListAdapter<BonusDetailTypeFilter> filterAdapter;
    private List<BonusDetailTypeFilter> filterItems;
    private PopupWindow filterPopup;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;//下拉刷新状态文字
    private TextView refreshTimeText;//下拉刷新时间文字

    private void setupDetailList() {
        adapter = new BaseListAdapter<BonusDetail>(this, R.layout.item_bonus_detail_layout) {
            @Override
            protected void convert(ViewHolder holder, final BonusDetail item) {
                // The commission view is hidden first and shown again below only for type 102.
                holder.setVisible(R.id.item_bonus_detail_commission_interest, false)
                        .setImageResource(R.id.item_bonus_detail_icon, item.getImgResource());

                // Type 202 is always red with the amount as given, checked before the sign. For
                // other types, a positive amount shows green with a plus sign (50 gives "+50"),
                // and zero or negative shows black as is (-30 gives "-30").
                if (item.getiBonusType() == 202) {
                    holder.setTextColor(R.id.item_bonus_detail_bonus, ContextCompat.getColor(BonusDetailActivity.this, R.color.red));
                    holder.setText(R.id.item_bonus_detail_bonus, "" + item.getiOperBonus());
                } else if (item.getiOperBonus() > 0) {
                    holder.setTextColor(R.id.item_bonus_detail_bonus, ContextCompat.getColor(BonusDetailActivity.this, R.color.green));
                    holder.setText(R.id.item_bonus_detail_bonus, "+" + item.getiOperBonus());
                } else {
                    holder.setTextColor(R.id.item_bonus_detail_bonus, ContextCompat.getColor(BonusDetailActivity.this, R.color.black_level_one));
                    holder.setText(R.id.item_bonus_detail_bonus, "" + item.getiOperBonus());
                }

                holder.setText(R.id.item_bonus_detail_name, item.getNcBonusTypeName())
                        .setText(R.id.item_bonus_detail_date, item.getdCreateTime());

                // Type 102 rows also show the order number after a localized label; every other
                // type hides both extra views.
                if (item.getiBonusType() == 102) {
                    holder.setVisible(R.id.item_bonus_detail_commission_interest, true)
                            .setVisible(R.id.item_bonus_detail_order, true)//显示是否有订单号
                            .setText(R.id.item_bonus_detail_order, getResources().getString(R.string.text_order_number_with_semicolon) + item.getVcOrderNo());

                }else{
                    holder.setVisible(R.id.item_bonus_detail_commission_interest, false)
                            .setVisible(R.id.item_bonus_detail_order, false);//显示是否有订单号
                }

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Builds the six filter entries and the popup adapter; each entry pairs a label, the type code
     * sent to the server and an icon.
     */
    private void setupTypeFilter(){

        filterItems = new ArrayList<BonusDetailTypeFilter>();

        filterItems.add(new BonusDetailTypeFilter(getResources().getString(R.string.bonus_detail_type_all),
                0, R.drawable.icon_bonus_list_type_all)/*空过滤*/);

        filterItems.add(new BonusDetailTypeFilter(getResources().getString(R.string.bonus_detail_type_manual_plus),
                101, R.drawable.icon_bonus_list_type_manul_plus));

        filterItems.add(new BonusDetailTypeFilter(getResources().getString(R.string.bonus_detail_type_order_plus),
                102, R.drawable.icon_bonus_list_type_order));

        filterItems.add(new BonusDetailTypeFilter(getResources().getString(R.string.bonus_detail_type_invitation_plus),
                103, R.drawable.icon_bonus_list_type_invitation));

        filterItems.add(new BonusDetailTypeFilter(getResources().getString(R.string.bonus_detail_type_manual_minus),
                201, R.drawable.icon_bonus_list_type_manul_minus));

        filterItems.add(new BonusDetailTypeFilter(getResources().getString(R.string.bonus_detail_type_withdraw),
                203, R.drawable.icon_bonus_list_type_withdraw));

        filterAdapter = new BaseListAdapter<BonusDetailTypeFilter>(this, R.layout.item_bonus_detail_type_filter_layout) {
            @Override
            protected void convert(ViewHolder holder, final BonusDetailTypeFilter item) {
                holder.setImageResource(R.id.item_bonus_detail_type_filter_icon, item.getiBonusTypeImg())
                        .setText(R.id.item_bonus_detail_type_filter_name, item.getiBonusTypeName());

                // The divider is hidden only under the last entry, position 5 of 6.
                if (holder.getPosition() != filterItems.size() - 1) {
                    holder.setVisible(R.id.item_bonus_detail_type_filter_divider, true);
                } else {
                    holder.setVisible(R.id.item_bonus_detail_type_filter_divider, false);
                }

                holder.setOnClickListener(R.id.item_bonus_detail_type_filter_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // The chosen type is kept even without network, so the next refresh or
                        // resume uses it; the popup closes either way.
                        bonusType = item.getiBonusType();

                        if (checkNetworkAvailable()) {
                            // A new filter restarts paging: page 1, both end flags cleared and the
                            // old rows removed before the request.
                            currentPage = 1;
                            isLastPage = false;
                            isEmptyResult = false;

                            adapter.clear();

                            listView.smoothScrollToPosition(0);
                            presenter.loadBonusDetails(bonusType, pageSize, currentPage,title);
                        }

                        filterPopup.dismiss();
                    }
                });
            }
        };

        filterAdapter.addAll(filterItems);
    }

    private void setupRefreshLayout() {

        refreshLayout = (MyRefreshLayout) findViewById(R.id.bonus_detail_swipe_container);
        refreshStatusText = (TextView) findViewById(R.id.refresh_status);
        refreshTimeText = (TextView) findViewById(R.id.refresh_update_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_canRefresh));

                // The threshold callbacks only update the header text. They show the time last
                // saved by finishRefreshDelayed under this preference key, or a no-update text
                // when none is stored.
                String refreshTime = (String) PrefsHelper.get(BonusDetailActivity.this, "PRE_REFRESH_TIME_NO_6", "");

                if ("".equals(refreshTime) || null == refreshTime) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_no_update_time));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_last_refresh_time) + refreshTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_releaseToRefresh));

                String refreshTime = (String) PrefsHelper.get(BonusDetailActivity.this, "PRE_REFRESH_TIME_NO_6", "");
                if ("".equals(refreshTime) || null == refreshTime) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_no_update_time));
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_status_last_refresh_time) + refreshTime);
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_refreshing));
                // Judging by its other uses in this class, the second flag marks no more pages and
                // the third an empty result; all false clears the footer.
                refreshLayout.setLoadingState(false, false, false);

                if (checkNetworkAvailable()) {
                    currentPage = 1;
                    isLastPage = false;
                    isEmptyResult = false;

                    adapter.clear();

                    listView.smoothScrollToPosition(0);
                    presenter.loadBonusDetails(bonusType, pageSize, currentPage,title);
                } else {
                    // Without network the spinner is still stopped after the usual delay.
                    finishRefreshDelayed();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // loadNextPage runs first, so before the branch below currentPage already
                    // points at the page to fetch, or isLastPage has been set.
                    loadNextPage();

                    if (isEmptyResult) {//数据集为空
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (isLastPage || totalPages < currentPage) {//没有更多了
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            presenter.loadBonusDetails(bonusType, pageSize, currentPage,title);
                        }
                    }
                } else {
                    // Without network the footer is reset and no page is requested.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });

    }

    /**
     * Stops the refresh spinner three seconds later, only if one is running. The callback checks
     * isFinishing so a closing screen is left alone, then stores a friendly-format time for the
     * pull header to show.
     */
    private void finishRefreshDelayed() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {

                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String timeArt = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(BonusDetailActivity.this, "PRE_REFRESH_TIME_NO_6", timeArt);

                        refreshStatusText.setText(getResources().getString(R.string.refresh_status_canRefresh));
                    }
                }
            }, 3000L);
        }
    }

    @Override
    public void showLuckdrawResult(String msg, boolean status) {

    }

    @Override
    public void showItemPrizeClaimed(String msg, boolean status) {

    }

    @Override
    public void showItemMallPrize(String msg, boolean status) {

    }

    @Override
    public void showBonusDetail(BonusDetailModel model) {
        // A null model returns before finishRefreshDelayed, so a running spinner is not stopped
        // here.
        if (model == null) {
            return;
        }

        scrollTopButton.show();

        // Kept for loadNextPage, which derives the page count from its total.
        pagination = model.getPagination();

        if (model.getData().size() > 0) {
            // Page 1 replaces the rows and scrolls to the top; any later page is appended.
            if (currentPage == 1) {
                isEmptyResult = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();

                listView.smoothScrollToPosition(0);

                // A total below pageSize fits on one page, so the footer shows no more; for
                // example 12 records with pageSize 20.
                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    isLastPage = false;
                    isEmptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }

        } else {//空结果集
            // An empty first page clears the list and shows the empty state; an empty later page
            // means paging has ended.
            if (currentPage == 1) {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }

        finishRefreshDelayed();
    }

    @Override
    public void showLuckdraws(BonusLuckdrawsModel model) {

    }

    @Override
    public void showLuckdrawList(BonusLuckdrawListModel model) {

    }

    @Override
    public void showLuckdrawHistory(BonusLuckdrawHistoryModel model) {

    }

    @Override
    public void onApiResult(String msg, int code, Object reqObject) {

        // The spinner is stopped on every API result, error or not.
        finishRefreshDelayed();

        // An expired session or a login code shows the login dialog instead of an error.
        if (handleSessionMessage(msg)) {
            showLoginExpiredDialog(true);
            return;
        }

        if (handleLoginCode(code)) {
            showLoginExpiredDialog(true);
        } else if ("數据集为空".equals(msg) || "數據集為空".equals(msg)) {//数据集为空
            if (reqObject.equals(title)) {
                isEmptyResult = true;
                adapter.clear();
                adapter.notifyDataSetChanged();

                scrollTopButton.hide();

                refreshLayout.setLoadingState(false, false, true);
            }
        } else {
            // loadNextPage has already advanced the page, so a failed load-more steps it back. A
            // failed page 3 leaves currentPage at 2, and the next pull retries page 3. Page 1 is
            // never decremented.
            if (currentPage > 1) {
                currentPage--;
            }
            showTimedDialog(msg, 3000, false);
        }
    }

    /**
     * Advances currentPage when a further page exists, otherwise sets isLastPage; it sends no
     * request itself.
     */
    public void loadNextPage() {
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();
        // Dividing as a double lets the ceiling count a partial last page: 45 records at 20 per
        // page give ceil(2.25) = 3 pages, where integer division would give 2.
        double totalOrders = pagination.getTotal();
        totalPages = (int) Math.ceil(totalOrders / pageSize);

        // At currentPage 3 of 3 the page stays put and isLastPage becomes true.
        if ((totalPages) > currentPage) {
            currentPage += 1;
        } else {
            isLastPage = true;
            AppLog.logError("沒有更多了");
        }

    }

    /**
     * The popup is built once on first use and reused afterwards, so the adapter argument only
     * matters on that first call.
     */
    public void showFilterPopup(View view, BaseAdapter adapter) {
        if (filterPopup == null) {
            View popContentView = LayoutInflater.from(this).inflate(R.layout.popup_layout,null);
            ListViewAdaptWidth listView = (ListViewAdaptWidth) popContentView.findViewById(R.id.listview_popup);
            listView.setAdapter(adapter);

            //设置popupWindow弹出窗体的宽
            filterPopup = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            filterPopup.setBackgroundDrawable(new ColorDrawable());//使得菜单外部的区域也可以响应点击事件
            filterPopup.setOutsideTouchable(true);//点击其他区域可以收回
        }

        // Example: an anchor whose top is at 200 px on screen, with a measured height of 120 px,
        // puts the popup at y = 320, against the right edge.
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        // The Y offset is the anchor's bottom edge on screen.
        int offsetY = position[1] + view.getMeasuredHeight();

        filterPopup.setAnimationStyle(R.style.popupAnimation);
        filterPopup.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, offsetY);//相对于屏幕弹出

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame://跳转关闭
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();

                break;

            case R.id.banner_text://类型筛选
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The popup is anchored under the notice bar rather than under the tapped text.
                showFilterPopup(noticeLayout, filterAdapter);

                break;

            case R.id.home_scroll_to_top://点击返回顶部
                if (AppUtils.isFastClick()) {
                    return;
                }

                listView.smoothScrollToPosition(0);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_bonus_detail_layout, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.rewardIntegral_bonus_list));
        // title is also the request tag that onApiResult compares against, so it is set before any
        // load.
        title = getResources().getString(R.string.rewardIntegral_bonus_list);

        showBannerText(getResources().getString(R.string.bonus_detail_type_title));
        Drawable width18DpArrow = ContextCompat.getDrawable(this, R.drawable.notice_drop_arrow);
        // setCompoundDrawables needs bounds already set on the drawable, so the arrow gets its
        // minimum size as bounds first.
        width18DpArrow.setBounds(0, 0, width18DpArrow.getMinimumWidth(), width18DpArrow.getMinimumHeight());
        bannerText.setCompoundDrawables(null, null, width18DpArrow, null);

        showNoticeImage(R.drawable.nav_close);
        bannerText.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.recommend_list);
        // The list starts on the all-types filter.
        bonusType = 0;

        // Created before the listeners that call it are attached.
        presenter = new PrizePresenter(this, this);

        setupDetailList();//初始化列表
        setupRefreshLayout();//初始化下拉刷新

        scrollTopButton = (FloatingActionButton) findViewById(R.id.home_scroll_to_top);
        scrollTopButton.setOnClickListener(this);

        // No request is made here; the first load happens in onResume.
        setupTypeFilter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("integral", "", "");

        if (!checkNetworkAvailable()) {
            return;
        }

        // Resuming after the last page was reached skips reloading; otherwise paging restarts
        // from page 1, so coming back refreshes the list from the first page.
        if (isLastPage) {//到底了，不再请求网络
            return;
        }

        // The request reuses the current bonusType, so a chosen filter survives leaving and
        // returning; showBonusDetail replaces the rows for page 1.
        currentPage = 1;
        presenter.loadBonusDetails(bonusType, pageSize, currentPage , title);
    }

    @Override
    protected void onDestroy() {
        // The static flags outlive this instance, so they are reset here for the next time the
        // screen opens.
        super.onDestroy();

        isLastPage = false;
        isEmptyResult = false;
        currentPage = 1;
    }

}
