/*
 * Shows the user's fund transactions as a paged list that can be filtered by category. Requests go
 * to BillDetailApi.loadBillDetails(type, pageSize, pageIndex, title), and the replies come back
 * through showBillDetail or onApiResult. Those callbacks fill the row adapter and set the refresh
 * layout's loading state. The filter popup, pull-to-refresh, load-more and onResume all reset or
 * advance the same paging state: pageIndex, totalPages, the last pagination and the two static
 * flags. onCreate builds the list, refresh layout and filter menu before onResume sends the first
 * request.
 */
package com.i7391.i7391App.activity.me;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.BillDetailView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.fundmanagement.BillDetail;
import com.i7391.i7391App.model.fundmanagement.BillDetailFilter;
import com.i7391.i7391App.model.fundmanagement.BillDetailModel;
import com.i7391.i7391App.presenter.BillDetailApi;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.popuwindow.ListViewAdaptWidth;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 資金明細
 */
public class BillDetailActivity extends BaseActivity implements BillDetailView, View.OnClickListener{

    /**
     * Created the first time the filter menu is opened and reused after that; each filter row's
     * click handler dismisses it.
     */
    private PopupWindow filterPopup;
    private ListView billListView;
    private FloatingActionButton floatingButton;

    private List<BillDetailFilter> filterList;
    private BaseListAdapter<BillDetailFilter> filterAdapter;
    private BaseListAdapter<BillDetail> billAdapter;

    /**
     * billCatesType is the filter id sent with every request (0 for the "all" entry). totalPages
     * is only recomputed in loadNextPage, so it stays 0 until a pagination has been received.
     */
    private int billCatesType, totalPages;
    /**
     * pageIndex is 1-based; the value 1 means the next reply replaces the list instead of being
     * appended to it.
     */
    private int pageSize = 20, pageIndex = 1;

    /**
     * These flags are static, so every instance of this screen shares them; onDestroy clears them
     * so the next instance starts from a fresh state.
     */
    private static boolean isNoMoreData = false, isEmptyState = false;
    private BillDetailApi billPresenter;
    /**
     * The pagination from the most recent non-null reply; loadNextPage does nothing until this has
     * been set.
     */
    private Pagination pagination;
    /**
     * Set in onResume from the user's type and shown beside every amount, whatever currency the
     * row itself carries.
     */
    private String currencyUnit;

    //下拉刷新，上拉加载
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText, lastRefreshText;


    /**
     * Binds one transaction per row and attaches the adapter to billListView, which must already
     * be found.
     */
    private void setupBillList() {
        billAdapter = new BaseListAdapter<BillDetail>(this, R.layout.item_bill_detail) {
            @Override
            protected void convert(ViewHolder helper, final BillDetail item) {
                // The order-number view is shown on every bind; only orderNoLayout below is
                // toggled per item.
                helper.setImageResource(R.id.billTypeIdImg, item.getImgResource());

                helper.setVisible(R.id.txvOrderNo, true);

                //手續費
                double doubleDcPoundage = (item.getDcPoundage() != null && !"".equals(item.getDcPoundage()))?
                        Double.valueOf(item.getDcPoundage()):0;
                // A fee of exactly 0, or a null or empty fee string, hides the whole fee block.
                // Any other value is shown as its raw string together with the fee's own currency.
                if (doubleDcPoundage !=0 ){
                    helper.setText(R.id.txvDcPoundage, ""+item.getDcPoundage());
                    helper.setText(R.id.txvDcPoundageType, ""+item.getPoundageCurrency());
                    helper.setVisible(R.id.poundageLayout, true);
                }else {
                    helper.setVisible(R.id.poundageLayout, false);
                }

                //資金
                double doubleDcOperPay = (item.getDcOperPay() != null && !"".equals(item.getDcOperPay()))?
                        Double.valueOf(item.getDcOperPay()):0;
                // Only a strictly positive amount is green and gets a "+" prefix, so "12.5" is
                // shown as "+12.5". Zero and negative amounts take the red branch and are shown as
                // the raw string.
                if (doubleDcOperPay > 0){
                    helper.setTextColor(R.id.txvDcOperPay, ContextCompat.getColor(BillDetailActivity.this, R.color.green_57B535));
                    helper.setText(R.id.txvDcOperPay, "+"+item.getDcOperPay());

                    helper.setText(R.id.txvDcOperPayType, currencyUnit);
                }else {
                    helper.setTextColor(R.id.txvDcOperPay, ContextCompat.getColor(BillDetailActivity.this, R.color.red_FF0000));
                    helper.setText(R.id.txvDcOperPay, item.getDcOperPay());

                    helper.setText(R.id.txvDcOperPayType, currencyUnit);
                }

                //資金明細類型
                helper.setText(R.id.txvBillCatesName, item.getiBillCatesName());

                //時間
                helper.setText(R.id.dBillDate, item.getdBillDate());

                //注單號
                if (item.getVcOrderNo() != null && !"".equals(item.getVcOrderNo())){
                    // Prefixes the localized order-number label; the layout is shown only when an
                    // order number is present.
                    helper.setText(R.id.txvOrderNo, getResources().getString(R.string.bet_detail_order_no)+item.getVcOrderNo());
                    helper.setVisible(R.id.orderNoLayout, true);
                }else {
                    helper.setVisible(R.id.orderNoLayout, false);
                }

            }
        };

        billListView.setAdapter(billAdapter);

    }

    /**
     * 设置过滤menu.
     */
    private void setupFilterMenu() {
        filterList = new ArrayList<>();
        filterList.add(new BillDetailFilter(getResources().getString(R.string.all_order), 0, R.mipmap.bill_detail_all));
        filterList.add(new BillDetailFilter(getResources().getString(R.string.deposit), 2, R.mipmap.bill_detail_deposit));
        filterList.add(new BillDetailFilter(getResources().getString(R.string.withdrawal), 1, R.mipmap.bill_detail_withdrawals));
        filterList.add(new BillDetailFilter(getResources().getString(R.string.Casher), 3, R.mipmap.bill_detail_casher));
        filterList.add(new BillDetailFilter(getResources().getString(R.string.internal_transfer), 4, R.mipmap.internal_transfer));
        filterAdapter = new BaseListAdapter<BillDetailFilter>(this, R.layout.item_conent_filter) {
            @Override
            protected void convert(ViewHolder helper, final BillDetailFilter item) {
                helper.setImageResource(R.id.filterImg, item.getTiBillCatesTypeIdImg());
                helper.setText(R.id.filterName, item.getiBillCatesName());

                // Hides the divider line only for an entry whose type id is 202; every other entry
                // gets a divider.
                if (item.getTiBillCatesTypeId() != 202){
                    helper.setVisible(R.id.line, true);
                }else {
                    helper.setVisible(R.id.line, false);
                }

                helper.setOnClickListener(R.id.layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen filter is stored even when offline, so the next refresh,
                        // load-more or onResume uses it.
                        billCatesType = item.getTiBillCatesTypeId();
                        if (checkNetworkAvailable()){
                            // Resets paging to page 1, clears both flags and empties the list
                            // before requesting, so results from the old filter are never mixed
                            // with the new one.
                            pageIndex = 1;
                            isNoMoreData = false;
                            isEmptyState = false;
                            billAdapter.clear();
                            billListView.smoothScrollToPosition(0);
                            billPresenter.loadBillDetails(billCatesType, pageSize , pageIndex, title);
                        }
                        // Dismisses the popup whether or not a request was sent.
                        filterPopup.dismiss();
                    }
                });
            }
        };

        filterAdapter.addAll(filterList);
    }

    /**
     * Wires pull-to-refresh (reload from page 1) and load-more (advance pageIndex, then request)
     * on the shared refresh layout.
     */
    private void setupRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);
        refreshStatusText = (TextView)findViewById(R.id.refresh_status_textview);
        lastRefreshText = (TextView) findViewById(R.id.last_time_textview);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh));
                // Reads the time written by stopRefreshWithDelay; an empty or missing value shows
                // the "never updated" text.
                String refreshTime = (String) PrefsHelper.get(BillDetailActivity.this, "PRE_REFRESH_TIME_NO_9", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + refreshTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.never_updated));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.release_to_refresh));

                String refreshTime = (String) PrefsHelper.get(BillDetailActivity.this, "PRE_REFRESH_TIME_NO_9", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + refreshTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.never_updated));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.refreshing));
                // Clears every loading-state flag before reloading, so a previous "no more" or
                // empty footer does not stay on screen while page 1 loads.
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    pageIndex = 1;
                    isNoMoreData = false;
                    isEmptyState = false;
                    billAdapter.clear();
                    billListView.smoothScrollToPosition(0);
                    billPresenter.loadBillDetails(billCatesType, pageSize, pageIndex, title);
                }else {
                    // When offline, no request is sent, so nothing else would stop the spinner;
                    // this call ends it after the delay.
                    stopRefreshWithDelay();
                }
            }
        });

        // From how showBillDetail calls it, setLoadingState's second flag marks "no further page"
        // and its third marks "empty list".
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {

                if (!checkNetworkAvailable()){
                    refreshLayout.setLoadingState(false, false, false);
                    return;
                }
                // Must run before the checks below, because it advances pageIndex and may set
                // isNoMoreData. Example: with no pagination yet, totalPages stays 0, so 0 < 1
                // shows the no-more state and no request is sent.
                loadNextPage();

                if (isEmptyState) {
                    refreshLayout.setLoadingState(false, false, true);
                    return;
                }

                // Example: 45 records at 20 per page gives 3 pages. On page 3, loadNextPage sets
                // isNoMoreData, so no fourth request is made.
                if (isNoMoreData || totalPages < pageIndex) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    if (checkNetworkAvailable()) {
                        billPresenter.loadBillDetails(billCatesType, pageSize , pageIndex, title);
                    }
                }

            }
        });

    }

    /**
     * Stops the spinner 3 seconds later and only if it is still refreshing. It also records the
     * friendly time that the pull callbacks show as the last refresh.
     */
    private void stopRefreshWithDelay() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the activity is finishing, so views and preferences of a
                    // closing screen are not touched.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        final String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(BillDetailActivity.this, "PRE_REFRESH_TIME_NO_9", refreshTime);
                        refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void showBillDetail(BillDetailModel model) {

        // A null model leaves the list, the flags and the spinner as they are.
        if (model == null){
            return;
        }

        floatingButton.show();

        pagination = model.getPagination();
        // A non-empty page 1 replaces the list, and a non-empty later page is appended. An empty
        // later page shows the no-more state, and an empty page 1 clears the list and shows the
        // empty state.
        if (model.getData().size() > 0) {
            if (pageIndex == 1) {
                isEmptyState = false;
                billAdapter.clear();
                billAdapter.addAll(model.getData());
                billAdapter.notifyDataSetChanged();
                billListView.smoothScrollToPosition(0);
                // Compares the total record count with pageSize. Example: total 12 with pageSize
                // 20 fits on one page, so the footer shows no-more at once.
                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                }else {
                    isNoMoreData = false;
                    isEmptyState = false;
                    refreshLayout.setLoadingState(false, false, false);
                }

            } else {
                refreshLayout.setLoadingState(false, false, false);
                billAdapter.addAll(model.getData());
                billAdapter.notifyDataSetChanged();
            }
        } else if (pageIndex != 1){
            refreshLayout.setLoadingState(false, true, false);
        }else{
            AppLog.logError("没有订單");
            billAdapter.clear();
            billAdapter.notifyDataSetChanged();
            refreshLayout.setLoadingState(false, false, true);
        }

        // Every path that reaches here ends the refresh spinner, whether the page was full,
        // partial or empty.
        stopRefreshWithDelay();
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Stops the spinner first, because each branch below may return early.
        stopRefreshWithDelay();
        // A session or login-code failure only shows the expired-login dialog; no list state is
        // changed.
        if (handleSessionMessage(message) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
            return;
        }
        // An empty result set is matched in both simplified and traditional spellings. It clears
        // the list only when the returned tag equals this screen's title; either way no error
        // dialog is shown.
        if ("數据集为空".equals(message) || "數據集為空".equals(message) ) {
            if (tag.equals(title)){
                isEmptyState = true;
                billAdapter.clear();
                billAdapter.notifyDataSetChanged();
                floatingButton.hide();
                refreshLayout.setLoadingState(false, false, true);
            }

            return;
        }
        if (pageIndex > 1) {
            pageIndex--;
        }
        showTimedDialog(message, 3000, false);

    }

    /**
     * Called from load-more before the request is sent. It either advances pageIndex or marks that
     * no further page exists.
     */
    public void loadNextPage() {
        if (pagination == null){
            return;
        }

        totalPages = pagination.getTotal();
        // The page count is the total divided by pageSize and rounded up, so 41 records at 20 per
        // page gives 3 pages. The value assigned on the line above is overwritten here.
        totalPages = (int)Math.ceil((double)pagination.getTotal()/pageSize);
        if (totalPages > pageIndex) {
            pageIndex++;
        } else {
            isNoMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }


    /**
     * The popup and its list are built only on the first call, so an adapter passed on later calls
     * is not used.
     */
    public void showFilterPopup(View anchor, BaseAdapter adapter) {
        if (filterPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow_our_project_filter, null);
            ListViewAdaptWidth listView = (ListViewAdaptWidth) contentView.findViewById(R.id.projectFilter);
            listView.setAdapter(adapter);
            filterPopup = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // Together with outside-touchable, the background lets a tap outside the popup close
            // it.
            filterPopup.setBackgroundDrawable(new ColorDrawable());
            filterPopup.setOutsideTouchable(true);
        }

        int[] location = new int[2];;
        anchor.getLocationOnScreen(location);

        int xOffest = 0;
        // Places the popup's top edge at the anchor's bottom edge on screen, aligned to the right
        // side of the window.
        int yOffest = location[1] + anchor.getMeasuredHeight();

        filterPopup.setAnimationStyle(R.style.Animation_PopupWindow_ScaleAlpha_Right);
        filterPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, xOffest, yOffest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                // Each action is ignored when AppUtils reports a fast repeat click.
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.banner_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The filter menu opens under the banner text; onCreate registers bannerText as the
                // click target.
                showFilterPopup(bannerText, filterAdapter);
                break;
            case R.id.floatingButton:
                if (AppUtils.isFastClick()) {
                    return;
                }
                billListView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirected to the splash screen, no layout, presenter or listeners are created, so
        // none of the setup below runs.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_content_filtration, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.bill_details));
        // title is sent with every request and compared against the data of empty-set replies in
        // onApiResult.
        title = getResources().getString(R.string.bill_details);
        showBannerText(getResources().getString(R.string.all));
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.arrow_down);
        // setCompoundDrawables uses the drawable's bounds, so the bounds are set from its minimum
        // size first or the arrow would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bannerText.setCompoundDrawables(null, null, drawable, null);
        showNoticeImage(R.mipmap.ic_nav_previous);

        bannerText.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        billListView = (ListView) findViewById(R.id.contentListView);
        floatingButton = (FloatingActionButton) findViewById(R.id.floatingButton);

        // Starts on the "all" filter, whose id is 0.
        billCatesType = 0;
        billPresenter = new BillDetailApi(this, this);
        // The list, refresh layout and filter menu must all exist before onResume, which runs
        // after onCreate and sends the first request.
        setupBillList();
        setupRefreshLayout();
        floatingButton.setOnClickListener(this);

        setupFilterMenu();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static flags so a later instance does not start in a no-more or empty state
        // left over from this one.
        isNoMoreData = false;
        isEmptyState = false;
        pageIndex = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Defaults to the NTD abbreviation, which stays in place when there is no user info or the
        // user type is unknown.
        currencyUnit = getResources().getString(R.string.NTD_abbr);
        UserInfor userInfor = ShopApplication.loadUserInfor();
        if (userInfor != null ){
            switch (userInfor.getTiUserType()){

                case 1: //台湾
                    currencyUnit = getResources().getString(R.string.NTD_abbr);
                    break;
                case 2: //港澳币
                    currencyUnit = getResources().getString(R.string.HKD_abbr);
                    break;
                case 3: //大陆
                    currencyUnit = getResources().getString(R.string.RMB_abbr);
                    break;
                case 4: //马来西亚
                    currencyUnit = getResources().getString(R.string.MR);
                    break;
                default:
                    currencyUnit = getResources().getString(R.string.NTD_abbr);
                    break;
            }
        }

        // Also runs after returning from another screen, so it reloads page 1 with the current
        // filter unless every page has already been loaded.
        if (checkNetworkAvailable() && !isNoMoreData){
            pageIndex = 1;
            billPresenter.loadBillDetails(billCatesType, pageSize , pageIndex, title);
        }

    }
}
