/*
 * Shows the user's orders for one list type, chosen by four tabs, as a paged list with
 * pull-to-refresh and load-more, and turns each order's flags and status code into up to three
 * action buttons. A list request goes through OrderListApi with pageSize 20 and the page in
 * pageIndex. The answer arrives in showOrders, or in onApiResult on failure, and both then end any
 * pull refresh. Status-button taps store the row's order in selectedOrder and then either open
 * another screen or call OrderActionPresenter, whose results come back in the show… callbacks and
 * mostly reload page 1. The list type, paging flags and bonus caches are static, so onDestroy and
 * the reload paths reset them, and the stored currency type picks the price format or sends the
 * user to login.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.presenter.OrderListApi;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.callback.OrdersListView;
import com.i7391.i7391App.model.BonusInfo;
import com.i7391.i7391App.model.Order;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.model.OrdersListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.CommonAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NewNaviTabButton;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.utils.ToastUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderListMoreActivity extends BaseActivity implements View.OnClickListener, OrderManagerView, OrdersListView, NewNaviTabButton.OnTabClickListener {


    /**
     * Order list type sent to loadOrders: the intent's KEY_ORDER_CUSTOMTYPE (default 1) at start,
     * then the index ID of a tapped tab (1, 7, 8 or 9). Being static, it is shared by every
     * instance of this activity and keeps its value after one is destroyed.
     */
    private static int orderType;
    /**
     * Currency setting from preferences: 0 sends the user to login, 1 shows whole prices with 元, 2
     * shows HKD and 3 shows RMB with two decimals, and any other value is treated like 1. onResume
     * reads it again.
     */
    private int currencyType;

    private OrderListApi ordersListPresenter;
    private OrderActionPresenter orderActionPresenter;
    private OrderActionPresenter priceBonusPresenter;
    /**
     * Page size and 1-based page number sent with each list request; every reload sets pageIndex
     * back to 1 and loadNextPage advances it.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Pagination of the last successful list response; loadNextPage reads its total as an item
     * count. It is null until the first response, and loadNextPage then changes nothing.
     */
    private Pagination pagination;
    private int totalPages;
    /**
     * End-of-list flag, set by loadNextPage when no further page exists and cleared on reloads.
     * While it is set, onResume skips its reload and load-more only shows the end state. Both
     * flags are static, so onDestroy clears them.
     */
    private static boolean noMorePages = false;
    /**
     * Set when the server reports an empty data set; load-more then shows the empty state instead
     * of sending a request.
     */
    private static boolean noOrderData = false;
    /**
     * Two-decimal format used for HKD and RMB prices, e.g. 12.5 prints as 12.50.
     */
    private DecimalFormat priceFormat;
    /**
     * This is the order whose status button was tapped last. The price dialog and the price-agree
     * result act on it, so every button handler sets it before acting.
     */
    private Order selectedOrder;

    /* ---------- Widgets ------------ */
    private NewNaviTabButton[] tabButtons;


    private MyRefreshLayout refreshLayout;
    private TextView refreshHint;
    private TextView refreshTime;

    private ListView listView;
    private FloatingActionButton fab;
    private CommonAdapter<Order> orderAdapter;
    /**
     * Per-goods bonus records and the goods numbers seen so far, filled by ensureBonusInfo while
     * rows are drawn. They are static, so onCreate replaces them with new lists.
     */
    private static List<BonusInfo> bonusInfoList;
    private static List<String> goodsNoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取到保存的数据
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // Reached only when redirectToSplash returned false; in that case no views, adapter or
        // presenters are created. The list layout goes into the base activity's rootView.
        LayoutInflater.from(this).inflate(R.layout.activity_my_order_list, rootView);

        showSubtitle(getResources().getString(R.string.my_order_list_title));

        showNoticeImage(R.drawable.top_default_left_back_img);

        noticeFrame.setOnClickListener(this);
        // title is both the subtitle text and the tag passed with every list request; onApiResult
        // reacts only to results tagged with it.
        title = getResources().getString(R.string.my_order_list_title);

        // Reset because this static flag may still be set by an earlier instance.
        noMorePages = false;
        priceFormat = new DecimalFormat("0.00");

        // New bonus caches for this screen; the static lists would otherwise keep entries from an
        // earlier instance.
        bonusInfoList = new ArrayList<>();
        goodsNoList = new ArrayList<>();

        // Initial list type; the default 1 matches the index ID of the first tab.
        orderType = getIntent().getIntExtra("KEY_ORDER_CUSTOMTYPE", 1);
        currencyType = (Integer) PrefsHelper.get(this, "CURRENCY_TYPE", 0);

        // With the stored default 0 the user is sent to login, and the presenters, tabs and
        // adapter are never built.
        if (currencyType == 0) {
            gotoLogin(false);
        } else {
            // Both presenters report back to this activity through the OrdersListView and
            // OrderManagerView callbacks further down.
            ordersListPresenter = new OrderListApi(this, this);
            orderActionPresenter = new OrderActionPresenter(this, this);
            priceBonusPresenter = new OrderActionPresenter(this, this);
            listView = (ListView) findViewById(R.id.listView);

            // Order matters: initTabs must run before switchOrderType uses tabButtons, and
            // initAdapter before initRefresh's callbacks or switchOrderType touch orderAdapter.
            // switchOrderType then sends the first page-1 request.
            initTabs();

            initAdapter();
            initRefresh();

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(this);

            switchOrderType(orderType);
        }
    }

    //初始化下拉刷新
    private void initRefresh() {
        // Wires the pull header and the load-more footer. Both pull callbacks show the last
        // refresh time that finishRefreshDelayed saved under PRE_REFRESH_TIME_NO_12, or the
        // never-refreshed hint while nothing is stored.
        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_container);
        refreshHint = (TextView) findViewById(R.id.refresh_hint);
        refreshTime = (TextView) findViewById(R.id.refresh_time);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshHint.setText(getResources().getString(R.string.xlistview_header_hint_normal));
                String refreshSimple = (String) PrefsHelper.get(MyOrderListMoreActivity.this, "PRE_REFRESH_TIME_NO_12", "");
                // The saved time is used only when non-empty; before the first refresh PrefsHelper
                // returns the empty default.
                if (!"".equals(refreshSimple) && refreshSimple != null) {
                    refreshTime.setText(getResources().getString(R.string.xlistview_header_last_time) + refreshSimple);
                } else {
                    refreshTime.setText(getResources().getString(R.string.xlistview_header_hint_never));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshHint.setText(getResources().getString(R.string.xlistview_header_hint_ready));
                String refreshSimple = (String) PrefsHelper.get(MyOrderListMoreActivity.this, "PRE_REFRESH_TIME_NO_12", "");
                if (!"".equals(refreshSimple) && refreshSimple != null) {
                    refreshTime.setText(getResources().getString(R.string.xlistview_header_last_time) + refreshSimple);
                } else {
                    refreshTime.setText(getResources().getString(R.string.xlistview_header_hint_never));
                }
            }

            @Override
            public void onRefresh() {
                // A pull refresh restarts paging: page 1, both flags cleared and the list emptied
                // before the request, so showOrders fills it anew. Offline, the spinner is only
                // stopped after the 2000 ms delay of finishRefreshDelayed.
                refreshHint.setText(getResources().getString(R.string.xlistview_header_hint_onrefresh));
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    pageIndex = 1;
                    noMorePages = false;
                    noOrderData = false;
                    orderAdapter.clear();
                    listView.smoothScrollToPosition(0);
                    ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
                } else {
                    finishRefreshDelayed();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // loadNextPage runs first so pageIndex already names the page to fetch. For
                // example, with 45 orders and pageIndex 2 it becomes 3 and page 3 is requested,
                // while at pageIndex 3 noMorePages is set and the end state is shown instead.
                if (checkNetworkAvailable()) {
                    loadNextPage();
                    // The empty state takes priority over the end state. totalPages < pageIndex
                    // also holds when pagination was still null, since totalPages then stays 0 and
                    // pageIndex is at least 1.
                    if (noOrderData) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (noMorePages || totalPages < pageIndex) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
                        }
                    }
                } else {
                    // Offline, the footer is just reset; pageIndex stays unchanged because
                    // loadNextPage was not called.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });


    }

    /**
     * Ends a running pull refresh 2000 ms later and does nothing when no refresh is showing. The
     * delayed step saves the current time, in friendly form, as the last refresh time for the pull
     * header. It is skipped once the activity is finishing, so it never touches the views of a
     * closing screen.
     */
    private void finishRefreshDelayed() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String refreshSimple = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(MyOrderListMoreActivity.this, "PRE_REFRESH_TIME_NO_12", refreshSimple);
                        refreshHint.setText(getResources().getString(R.string.xlistview_header_hint_normal));
                    }
                }
            }, 2000);
        }
    }

    ////////////////////////////////////////////////////////////
    /* ========= POP COPY ORDER NO ======== */
    ////////////////////////////////////////////////////////////
    /*
     * 複製
     * */
    public static void copyToClipboard(String value, Context context) {
        // Removes leading and trailing whitespace before copying, and copies as plain text through
        // android.content.ClipboardManager.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(value.trim());
    }

    /*
    * 顯示複製按鈕
    * */
    private void showCopyPopup(View view, final String text) {
        // Shows a small copy popup just above the given view; tapping its label copies the text
        // and closes the popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_copy, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int popupWidth = 150;
        int popupHeight = 120;
        // Fixed size of 150 by 120 pixels. It is focusable and outside-touchable with a background
        // drawable, so a tap outside closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView, popupWidth, popupHeight, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        TextView tvCopy = (TextView) contentView.findViewById(R.id.text);
        tvCopy.setText("複製");

        int[] location = new int[2];
        // 获取View在屏幕的左上角的坐标
        view.getLocationOnScreen(location);
        // The left edge lines up with the view and the top is raised by the popup height, e.g. a
        // view at y 600 puts the popup at y 480, directly above it.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text is the string captured when the popup was built, here the row's
                // order number.
                copyToClipboard(text, MyOrderListMoreActivity.this);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the row adapter. convert fills one row from an Order: order number with long-press
     * copy, name with category icon, seller ID, time, quantity and price, then up to three status
     * buttons with their click handlers. Each handler captures its row's order, so a click acts on
     * the order drawn in that row.
     */
    private void initAdapter() {
        orderAdapter = new CommonAdapter<Order>(this, R.layout.my_order_list_item) {
            @Override
            protected void convert(ViewHolder holder, final Order order) {

                final TextView orderNoText = (TextView) holder.getView(R.id.vcOrderNo);
                orderNoText.setText(order.getVcOrderNo());

                orderNoText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns false, so the long press is not consumed.
                        showCopyPopup(orderNoText, order.getVcOrderNo());
                        return false;
                    }
                });

                holder.setText(R.id.goodsName, SpanUtils.levelIconSpan(MyOrderListMoreActivity.this, order.getGoodsName(), order.getcGoodsCates()));
                holder.setText(R.id.iSellerUserID, "" + order.getiSellerUserID());
                holder.setText(R.id.dCreateTime, order.getdCreateTime());

                holder.setText(R.id.iBuyNums, getResources().getString(R.string.order_inventory_front) + order.getiBuyNums() + getResources().getString(R.string.order_inventory_behind));

                // The price string is parsed as a double; a non-numeric value makes Double.valueOf
                // throw NumberFormatException. Currency 1 and unknown values drop the fraction by
                // casting, e.g. 12.99 shows as 12 元, while currency 2 shows 12.99 HKD.
                double money = Double.valueOf(order.getDcPrice());
                String moneyType;
                if (currencyType == 1) {
                    moneyType = "元";
                    holder.setText(R.id.Price, "" + (int) money);
                } else if (currencyType == 2) {
                    moneyType = "HKD";
                    holder.setText(R.id.Price, priceFormat.format(money));
                } else if (currencyType == 3) {
                    moneyType = "RMB";
                    holder.setText(R.id.Price, priceFormat.format(money));
                } else {
                    moneyType = "元";
                    holder.setText(R.id.Price, "" + (int) money);
                }
                holder.setText(R.id.PriceType, moneyType);

                // Every button, badge and the tip are reset before the status logic because
                // ListView reuses row views; without this a row could keep buttons from the order
                // drawn in it before.
                holder.setVisible(R.id.llStatus, true);

                holder.setVisible(R.id.tvTip, false);
                holder.setVisible(R.id.tvBonusInfo, false);

                holder.setVisible(R.id.rlStatus1, false);
                holder.setVisible(R.id.rlStatus2, false);
                holder.setVisible(R.id.rlStatus3, false);

                holder.setVisible(R.id.iNotReadMsgNums1, false);
                holder.setVisible(R.id.iNotReadMsgNums2, false);
                holder.setVisible(R.id.iNotReadMsgNums3, false);

                // Called only to record the goods number and a bonus placeholder; the returned
                // record is not used here.
                ensureBonusInfo(order);

                // The server's status text is shown by default; the service-in branch and status
                // 05 replace it with the order_detail_status1 string.
                holder.setText(R.id.ncOrderStateStr, order.getNcOrderStateStr());

                // Two flags outrank the status code: service involvement or a cancel referral
                // shows only a contact-seller button with the unread badge.
                if (order.isbIsServiceIn()) {
                    holder.setText(R.id.ncOrderStateStr, getString(R.string.order_detail_status1));
                    setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                    holder.setVisible(R.id.rlStatus1, true);
                    holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                    holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                    holder.setTextSize(R.id.tvStatus1, 13);
                    holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                } else if (order.isbIsReferCancel()) {
                    setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                    holder.setVisible(R.id.rlStatus1, true);
                    holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                    holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                    holder.setTextSize(R.id.tvStatus1, 13);
                    holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                } else {
                    // Otherwise cOrderStatus picks the buttons. Codes are compared as two-digit
                    // strings, so a value such as "1" matches no branch and the row shows no
                    // button.
                    String orderStatus = order.getcOrderStatus();
                    if (orderStatus.equals("01")) {
                        //待支付
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_pay));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.white));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_yellow_3);
                    } else if (orderStatus.equals("02")) {
                        setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                    } else if (orderStatus.equals("03")) {
                        // Categories 04 and 09 get up to three buttons: card key, contact seller
                        // with its badge in the second slot, and receive while the buyer has not
                        // yet judged the order. Other categories get contact seller and, on the
                        // same condition, receive in the second slot.
                        if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                            //游戏点卡-查看卡密
                            holder.setVisible(R.id.rlStatus1, true);
                            holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_card_key));
                            holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                            holder.setTextSize(R.id.tvStatus1, 13);
                            holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);

                            setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums2), order.getiNotReadMsgNums());
                            holder.setVisible(R.id.rlStatus2, true);
                            holder.setText(R.id.tvStatus2, getResources().getString(R.string.order_status_seller));
                            holder.setTextColor(R.id.tvStatus2, getResources().getColor(R.color.app_text_main_color));
                            holder.setTextSize(R.id.tvStatus2, 13);
                            holder.setBackgroundRes(R.id.tvStatus2, R.drawable.packing_white_3);

                            if (!order.isbIsBuyerJudged()) {
                                holder.setVisible(R.id.rlStatus3, true);
                                holder.setText(R.id.tvStatus3, getResources().getString(R.string.order_status_receive));
                                holder.setTextColor(R.id.tvStatus3, getResources().getColor(R.color.white));
                                holder.setTextSize(R.id.tvStatus3, 13);
                                holder.setBackgroundRes(R.id.tvStatus3, R.drawable.packing_yellow_3);
                            }
                        } else {
                            //待收货
                            setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                            holder.setVisible(R.id.rlStatus1, true);
                            holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                            holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                            holder.setTextSize(R.id.tvStatus1, 13);
                            holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);

                            if (!order.isbIsBuyerJudged()) {
                                holder.setVisible(R.id.rlStatus2, true);
                                holder.setText(R.id.tvStatus2, getResources().getString(R.string.order_status_receive));
                                holder.setTextColor(R.id.tvStatus2, getResources().getColor(R.color.white));
                                holder.setTextSize(R.id.tvStatus2, 13);
                                holder.setBackgroundRes(R.id.tvStatus2, R.drawable.packing_yellow_3);
                            }
                        }
                    } else if (orderStatus.equals("04")) {
                        //不显示按钮
                    } else if (orderStatus.equals("05")) {
                        // Status 05 shows the same state text as the service-in case, plus a
                        // contact-seller button.
                        holder.setText(R.id.ncOrderStateStr, getString(R.string.order_detail_status1));
                        setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                    } else if (orderStatus.equals("06")) {
                        //游戏点卡-查看卡密
                        if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                            holder.setVisible(R.id.rlStatus1, true);
                            holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_card_key));
                            holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                            holder.setTextSize(R.id.tvStatus1, 13);
                            holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                        }
                    } else if (orderStatus.equals("07")) {
                        // Status 07 shows two buttons; the click handlers make the first open
                        // payment and the second cancel the pending payment.
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_over));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);

                        holder.setVisible(R.id.rlStatus2, true);
                        holder.setText(R.id.tvStatus2, getResources().getString(R.string.order_status_cancle));
                        holder.setTextColor(R.id.tvStatus2, getResources().getColor(R.color.app_text_main_color));
                        holder.setTextSize(R.id.tvStatus2, 13);
                        holder.setBackgroundRes(R.id.tvStatus2, R.drawable.packing_white_3);
                    } else if (orderStatus.equals("08")) {
                        setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                    } else if (orderStatus.equals("09")) {
                        setMessageBadge((TextView) holder.getView(R.id.iNotReadMsgNums1), order.getiNotReadMsgNums());
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_seller));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                    } else if (orderStatus.equals("10")) {
                        //改價待確認
                        holder.setText(R.id.tvTip, "改價待確認");
                        // Status 10 adds a tip and a pay-style button, but its tap fetches the
                        // changed price and does not open payment.
                        holder.setVisible(R.id.tvTip, true);
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_pay));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.white));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_yellow_3);
                    } else if (orderStatus.equals("11")) {
                        holder.setVisible(R.id.rlStatus1, true);
                        holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_pay));
                        holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.white));
                        holder.setTextSize(R.id.tvStatus1, 13);
                        holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_yellow_3);
                    } else if (orderStatus.equals("12")) {
                        if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                            holder.setVisible(R.id.rlStatus1, true);
                            holder.setText(R.id.tvStatus1, getResources().getString(R.string.order_status_card_key));
                            holder.setTextColor(R.id.tvStatus1, getResources().getColor(R.color.app_text_main_color));
                            holder.setTextSize(R.id.tvStatus1, 13);
                            holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
                        }
                    }
                }

                // The button row collapses when all three containers are GONE, as for status 04,
                // or for 06 and 12 outside categories 04 and 09.
                if (holder.getView(R.id.rlStatus1).getVisibility() == View.GONE &&
                        holder.getView(R.id.rlStatus2).getVisibility() == View.GONE &&
                        holder.getView(R.id.rlStatus3).getVisibility() == View.GONE
                        ) {
                    holder.setVisible(R.id.llStatus, false);
                }

                // This handler repeats the rendering decision tree, so a change to what a status
                // shows must be matched here. AppUtils.isFastClick drops rapid repeat taps, and
                // selectedOrder is set before any action because the price dialog and its
                // callbacks read it.
                holder.setOnClickListener(R.id.tvStatus1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;

                        selectedOrder = order;

                        if (order.isbIsServiceIn()) {
                            //有客服介入
                            ToastUtils.show("聯絡賣家");
                            openContactSeller(order);
                        } else if (order.isbIsReferCancel()) {
                            ToastUtils.show("聯絡賣家");
                            openContactSeller(order);
                        } else {
                            String orderStatus = order.getcOrderStatus();
                            if (orderStatus.equals("01")) {
                                //待支付
                                ToastUtils.show("付款");
                                openPayment(order);
                            } else if (orderStatus.equals("02")) {
                                //联系卖家
                                ToastUtils.show("聯絡賣家");
                                openContactSeller(order);
                            } else if (orderStatus.equals("03")) {
                                if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                                    //游戏点卡-- 查看卡密
                                    ToastUtils.show("查看卡密");
                                    openCardKey(order);
                                } else {
                                    //非游戏点卡 --联系卖家
                                    ToastUtils.show("聯絡賣家");
                                    openContactSeller(order);
                                }
                            } else if (orderStatus.equals("04")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("05")) {
                                //联系卖家
                                ToastUtils.show("聯絡賣家");
                                openContactSeller(order);
                            } else if (orderStatus.equals("06")) {
                                //游戏点卡-- 查看卡密
                                if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                                    ToastUtils.show("查看卡密");
                                    openCardKey(order);
                                }
                            } else if (orderStatus.equals("07")) {
                                ToastUtils.show("完成付款");
                                openPayment(order);
                            } else if (orderStatus.equals("08")) {
                                //联系卖家
                                ToastUtils.show("聯絡賣家");
                                openContactSeller(order);
                            } else if (orderStatus.equals("09")) {
                                //联系卖家
                                ToastUtils.show("聯絡賣家");
                                openContactSeller(order);
                            } else if (orderStatus.equals("10")) {
                                //获取卖家改价后的价格
                                ToastUtils.show("賣家想改價的訂單");
                                if (checkNetworkAvailable()) {
                                    // Only requests the price; the answer comes back in
                                    // showLastPrice, which opens the price-change dialog for
                                    // selectedOrder.
                                    orderActionPresenter.loadPriceDetail(order.getVcOrderNo());
                                }
                            } else if (orderStatus.equals("11")) {
                                //付款
                                ToastUtils.show("付款");
                                openPayment(order);
                            } else if (orderStatus.equals("12")) {
                                //游戏点卡-- 查看卡密
                                if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                                    ToastUtils.show("查看卡密");
                                    openCardKey(order);
                                }
                            }
                        }
                    }
                });

                // Second button: contact seller for categories 04 and 09 in status 03, receive for
                // other categories in status 03, and cancel for status 07. Other statuses draw no
                // second button, so their branches do nothing.
                holder.setOnClickListener(R.id.tvStatus2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;

                        selectedOrder = order;

                        if (order.isbIsServiceIn() || order.isbIsReferCancel()) {
                            //不显示该按钮
                        } else {
                            String orderStatus = order.getcOrderStatus();
                            if (orderStatus.equals("01")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("02")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("03")) {
                                //游戏点卡 --联系卖家，非游戏点卡 --领取商品
                                if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                                    ToastUtils.show("聯絡賣家");
                                    openContactSeller(order);
                                } else {
                                    if (!order.isbIsBuyerJudged()) {
                                        ToastUtils.show("領收商品");
                                        openReceive(order);
                                    }
                                }
                            } else if (orderStatus.equals("04")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("05")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("06")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("07")) {
                                //取消交易
                                ToastUtils.show("取消交易");
                                if (checkNetworkAvailable())
                                    orderActionPresenter.cancelPayOrder(order.getVcOrderNo());
                            } else if (orderStatus.equals("08")) {
                                //不显示该按钮

                            } else if (orderStatus.equals("09")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("10")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("11")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("12")) {
                                //不显示该按钮
                            }
                        }
                    }
                });

                // The third button is drawn only for status 03 in categories 04 and 09, where it
                // opens the receive screen if the buyer has not judged the order.
                holder.setOnClickListener(R.id.tvStatus3, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;

                        selectedOrder = order;

                        if (order.isbIsServiceIn() || order.isbIsReferCancel()) {
                            //不显示该按钮
                        } else {
                            String orderStatus = order.getcOrderStatus();
                            if (orderStatus.equals("01")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("02")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("03")) {
                                //游戏点卡 --领取商品
                                if (order.getcGoodsCates().equals("04") || order.getcGoodsCates().equals("09")) {
                                    if (!order.isbIsBuyerJudged()) {
                                        ToastUtils.show("領收商品");
                                        openReceive(order);
                                    }
                                }
                            } else if (orderStatus.equals("04")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("05")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("06")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("07")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("08")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("09")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("10")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("11")) {
                                //不显示该按钮
                            } else if (orderStatus.equals("12")) {
                                //不显示该按钮
                            }
                        }
                    }
                });


                // Tapping the order body opens the detail screen for this order number, and only
                // when the network is available.
                holder.setOnClickListener(R.id.llOrderDetail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;

                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(MyOrderListMoreActivity.this, LookOrderNewActivity.class);
                            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
                            startActivity(intent);
                        }
                    }
                });

            }
        };

        listView.setAdapter(orderAdapter);
    }


    /**
     * Opens the receive screen with the order number, goods image, name, category and goods
     * number.
     */
    private void openReceive(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderReceiveActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());
            intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
            intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
            intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());
            // Invoice flag is 1 only when iCardSalePower is 8, the seller's currency is 1 and the
            // user's currency is 1; e.g. power 8, seller currency 1, user currency 2 gives 0.
            intent.putExtra("KEY_ORDER_INVOICE", order.getiCardSalePower() == 8 && order.getTiSellerCurrency() == 1 && currencyType == 1 ? 1 : 0);
            startActivity(intent);
        }
    }


    /**
     * Badge rules: a null view is ignored, 0 hides the badge, 1 to 99 show the number on the round
     * background, and anything above 99 shows 99+ on the other background, e.g. 150 gives 99+.
     * Negative counts are shown as plain digits.
     */
    private void setMessageBadge(TextView textView, int msgNum) {
        if (textView != null) {
            if (msgNum == 0) {
                textView.setVisibility(View.GONE);
            } else {
                String messageNum;
                if (msgNum > 99) {
                    messageNum = "99+";
                    textView.setBackgroundResource(R.drawable.message_num_uncircular);
                } else {
                    messageNum = Integer.toString(msgNum);
                    textView.setBackgroundResource(R.drawable.message_num_circular);
                }
                textView.setText(messageNum);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openPayment(Order order) {
        // The screen-view event is sent even offline; the payment screen itself opens only with
        // network.
        sendScreenView("order list", "paying payment button", "");
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderPayTypeListActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            startActivity(intent);
        }
    }


    private void openCardKey(Order order) {
        if (checkNetworkAvailable()) {
            // Passes only the order number to the card screen.
            Intent intent = new Intent(MyOrderListMoreActivity.this, OrderCardActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            startActivity(intent);
        }
    }


    private void openContactSeller(Order order) {
        if (checkNetworkAvailable()) {
            // Passes goods number, name, category, order number, seller ID and image URL to the
            // message list.
            Intent intent = new Intent(this, OrderMsgListNewActivity.class);
            intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());
            intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
            intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_SELLER_ID", order.getiSellerUserID());
            intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());
            startActivity(intent);
        }
    }


//////////////////////////////////////////////////////////////
//////////////////////Event Handlers////////////////////////////
//////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // The back icon calls gotoMain(4) unless the tap is too fast; the floating button scrolls
        // the list back to the top.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (!AppUtils.isFastClick()) {
                    gotoMain(4);
                }
                break;
            case R.id.fab:
                listView.smoothScrollToPosition(0);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Read again so that a currency change made elsewhere applies to prices drawn after
        // returning here.
        currencyType = (Integer) PrefsHelper.get(this, "CURRENCY_TYPE", 0);

        // Only list types 3, 4 and 5 send a screen-view name; other values send none.
        switch (orderType) {
            case 3:
                sendScreenView("order list paying", "", "");
                break;
            case 4:
                sendScreenView("order list handing over", "", "");
                break;
            case 5:
                sendScreenView("order list receiving", "", "");
                break;
        }

        if (currencyType == 0) {
            gotoLogin(false);
        } else {
            if (checkNetworkAvailable()) {
                // This also runs right after onCreate, so the list is reloaded from page 1 on
                // each return. Once the last page has been reached, nothing is reloaded.
                if (!noMorePages) {
                    pageIndex = 1;
                    ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
                }
            }
        }
    }


    @Override
    public void showOrders(OrdersListModel result) {
        // Keeps the pagination for loadNextPage and shows the scroll-to-top button, which
        // onApiResult hides when the list is empty.
        pagination = result.getPagination();
        fab.show();

        if (result.getData().size() > 0) {
            // Page 1 replaces the list and scrolls to the top. If the total is below pageSize,
            // e.g. 12 orders with pageSize 20, the footer shows the end state at once. Later pages
            // are appended.
            if (pageIndex == 1) {
                noOrderData = false;
                orderAdapter.clear();
                orderAdapter.addAll(result.getData());
                orderAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                if (result.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMorePages = false;
                    noOrderData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                orderAdapter.addAll(result.getData());
                orderAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page means the end has been passed; an empty first page empties the
            // list and shows the empty state.
            if (pageIndex != 1) { //没有数据了
                refreshLayout.setLoadingState(false, true, false);
            } else {
                ToastUtils.show("没有订單");
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        // Runs after every response, so a pull refresh always stops.
        finishRefreshDelayed();
    }


    @Override
    protected void onDestroy() {
        // The two paging flags are static, so they are cleared here for the next instance;
        // pageIndex is reset along with them.
        super.onDestroy();
        noMorePages = false;
        noOrderData = false;
        pageIndex = 1;
    }


    /**
     * Turns the item total into a page count by rounding up, e.g. a total of 45 with pageSize 20
     * gives 3 pages. Below the last page it advances pageIndex; on the last page it sets
     * noMorePages and shows a no-more toast. Without pagination it changes nothing.
     */
    public void loadNextPage() {
        if (pagination != null) {
            totalPages = pagination.getTotal();
            totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);
            if (totalPages > pageIndex) {
                pageIndex += 1;
            } else {
                noMorePages = true;
                ToastUtils.show("沒有更多了");
            }
        }
    }


/* -------- ORDER ACTION CALLBACK ------------ */

    @Override
    public void showLastPrice(OrderManagerLastPriceModel result) {
        // Fills the dialog with the changed and the original price strings from the response.
        showPriceChangeDialog(result.getData().getChanged_price(), result.getData().getOriginal_price());
    }


    /**
     * Builds a custom centred dialog, but only while the activity is not finishing, so no dialog
     * is opened on a closing screen.
     */
    protected void showPriceChangeDialog(String changePrice, String originalPrice) {
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_seller_change_price_new, null);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.setContentView(view);
            // Outside taps do not close it; only the close icon, refuse or agree do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog is seven eighths of the screen width, e.g. 1080 px gives 1080 - 135 = 945
            // px.
            params.width = width - width / 8;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setWindowAnimations(R.style.popupStyleCenter);

            TextView text = (TextView) view.findViewById(R.id.text);
            TextView refuse = (TextView) view.findViewById(R.id.tvRefuse);
            TextView agree = (TextView) view.findViewById(R.id.tvAgree);
            ImageView imageView = (ImageView) view.findViewById(R.id.call_off);

            String moneyType;
            // Prices are parsed and then formatted like the list rows: currency 1 and unknown
            // values cut to whole units, 2 and 3 keep two decimals.
            double originalPriceValue = Double.valueOf(originalPrice);
            double changePriceValue = Double.valueOf(changePrice);
            String orderPrintPrice = "";
            String changePrintPrice = "";
            switch (currencyType) {
                case 1:
                    moneyType = "元";
                    orderPrintPrice = "" + (int) originalPriceValue;
                    changePrintPrice = "" + (int) changePriceValue;
                    break;
                case 2:
                    moneyType = "HKD";
                    orderPrintPrice = priceFormat.format(originalPriceValue);
                    changePrintPrice = priceFormat.format(changePriceValue);
                    break;
                case 3:
                    moneyType = "RMB";
                    orderPrintPrice = priceFormat.format(originalPriceValue);
                    changePrintPrice = priceFormat.format(changePriceValue);
                    break;
                default:
                    moneyType = "元";
                    orderPrintPrice = "" + (int) originalPriceValue;
                    changePrintPrice = "" + (int) changePriceValue;
                    break;
            }


            String htmlMessage = "賣家已將該訂單價格修改為<font color=\"#686868\"><b>" + changePrintPrice + "</b></font>" + moneyType +
                    "(原價<font color=\"#686868\"><b>" + orderPrintPrice + "</b></font>" + moneyType + ")，請確認是否繼續操作？";


            // Both prices appear bold and coloured, rendered through Html.fromHtml.
            String message = "賣家已將該訂單價格修改為<font color=\"#ff5f4a\"><b>" + changePrintPrice + "</b></font>" + moneyType +
                    "(原價<font color=\"#ff5f4a\"><b>" + orderPrintPrice + "</b></font>" + moneyType + ")，請確認是否繼續操作？";

            text.setText(Html.fromHtml(message));


            // The close icon only dismisses the dialog; no request is sent.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;

                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Refuse and agree act on selectedOrder, set by the tap that opened this dialog. The
            // dialog closes even when no request was sent because the network was unavailable.
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;

                    if (checkNetworkAvailable()) {
                        orderActionPresenter.refuseBuyerPriceChange(selectedOrder.getVcOrderNo());
                    }

                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });


            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;

                    if (checkNetworkAvailable()) {
                        // The agree result arrives in showPriceChangeAgreed, which reloads the
                        // list and opens payment on success.
                        orderActionPresenter.agreeBuyerPriceChange(selectedOrder.getVcOrderNo());
                    }

                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void showPriceDetailError(String message, int statusCode) {
        // Session and login failures, as recognised by the base helpers, show the login-expired
        // dialog; any other error text is shown for 2000 ms.
        if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
            showLoginExpiredDialog(false);
        } else {
            showTimedMessageDialog(message, 2000, false);
        }
    }


    @Override
    public void showPriceChangeRefused(String message, int statusCode) {
        // Success is signalled by the message text true; the list then reloads from page 1 so the
        // order shows its new status.
        if (message.equals("true")) {
            showTimedMessageDialog("拒絕改價成功", 2000, true);
            if (checkNetworkAvailable()) {
                pageIndex = 1;
                noMorePages = false;
                noOrderData = false;
                orderAdapter.clear();
                ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
            }
        } else {
            if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
                showLoginExpiredDialog(false);
            } else {
                showTimedMessageDialog(message, 2000, false);
            }
        }
    }

    @Override
    public void showPriceChangeAgreed(String message, int statusCode, boolean success) {
        // On success the list reloads from page 1 and payment opens for the order that was tapped.
        if (success) {
            pageIndex = 1;
            noMorePages = false;
            noOrderData = false;
            orderAdapter.clear();
            ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
            // selectedOrder still refers to the order from the dialog, so payment opens for it
            // even though the adapter was just cleared.
            openPayment(selectedOrder);
        } else {
            if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
                showLoginExpiredDialog(false);
            } else {
                showTimedMessageDialog(message, 2000, true);
            }
        }
    }


    @Override
    public void showPayOrderCancelled(String message, int statusCode) {
        if (message.equals("true")) {
            // Reloads the list from page 1 so the order shows its new status.
            pageIndex = 1;
            noMorePages = false;
            noOrderData = false;
            orderAdapter.clear();
            ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
            // The reload request is sent before the success message is shown.
            showTimedMessageDialog("取消交易成功", 2000, true);
        } else {
            if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
                showLoginExpiredDialog(false);
            } else {
                showTimedMessageDialog(message, 2000, false);
            }
        }
    }


    @Override
    public void onApiResult(String message, int statusCode, Object tag) {
        // Ends any pull refresh and logs a screen-view event whose label joins code and message,
        // e.g. 500 and error give 500_error.
        finishRefreshDelayed();
        sendScreenView("order list", "receiving and rating confirm fail", statusCode + "_" + message);

        // Only failures whose tag equals the title are handled, which is the tag every list
        // request here sends.
        if (tag.equals(title)) {
            if (message != null && !"".equals(message)) {
                if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
                    showLoginExpiredDialog(false);
                } else {
                    // Either spelling of the empty-data-set message marks the list empty, hides
                    // the floating button and shows the empty footer.
                    if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                        noOrderData = true;
                        refreshLayout.setLoadingState(false, false, true);
                        fab.hide();
                        ToastUtils.show("没有订單");
                    }
                }
            }
            // Any result for a list request, empty or otherwise, ends with the list cleared.
            orderAdapter.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    ////////////////////////////////////////////////////////////
    //////////////////////Helpers////////////////////////////
    ////////////////////////////////////////////////////////////

    private BonusInfo ensureBonusInfo(Order order) {

        // Records the order's goods number once in goodsNoList and keeps one BonusInfo per goods
        // number. It returns the stored record only once that record is marked OK; otherwise it
        // returns null, and a new goods number first gets a placeholder that is not OK, with 0 and
        // an empty string. While a record is not OK and the network is available, missing user
        // info sends the user to login. E.g. two rows of the same goods add one entry to each
        // list.
        if (goodsNoList == null) {
            goodsNoList = new ArrayList<String>();
        }

        if (!goodsNoList.contains(order.getVcGoodNo())) {
            goodsNoList.add(order.getVcGoodNo());
        }


        if (bonusInfoList != null) {
            // Linear search by goods number; the first match decides the result.
            for (BonusInfo bonusInfo : bonusInfoList) {
                if (order.getVcGoodNo().equals(bonusInfo.getVcGoodsNo())) {
                    if (!bonusInfo.isBonusInfoOK()) {
                        String goodsCates = order.getcGoodsCates();
                        if (checkNetworkAvailable()) {
                            UserInfor userInfor = ShopApplication.getUserInfo();
                            if (userInfor != null) {
                                if (goodsCates.equals("04") && userInfor.getiIsCardWholeSaler() == 1) {
                                    // 點卡批發商：暫不處理
                                }
                            } else {
                                gotoLogin(false);
                            }
                        }
                        return null;

                    } else {
                        return bonusInfo;
                    }
                }
            }
            // No match means the goods number is new, so a placeholder record is appended.
            bonusInfoList.add(new BonusInfo(order.getVcGoodNo(), false, 0, ""));

            String goodsCates = order.getcGoodsCates();
            if (checkNetworkAvailable()) {
                UserInfor userInfor = ShopApplication.getUserInfo();
                if (userInfor != null) {
                    if (goodsCates.equals("04") && userInfor.getiIsCardWholeSaler() == 1) {
                        // 點卡批發商：暫不處理
                    }
                } else {
                    gotoLogin(false);
                }
            }

        } else {
            // A null cache is recreated holding only this order's placeholder.
            bonusInfoList = new ArrayList<>();
            bonusInfoList.add(new BonusInfo(order.getVcGoodNo(), false, 0, ""));
            String goodsCates = order.getcGoodsCates();
            if (checkNetworkAvailable()) {
                UserInfor userInfor = ShopApplication.getUserInfo();
                if (userInfor != null) {
                    if (goodsCates.equals("04") && userInfor.getiIsCardWholeSaler() == 1) {
                        // 點卡批發商：暫不處理
                    }
                } else {
                    gotoLogin(false);
                }
            }
        }

        return null;
    }

    /**
     * Sets up four tabs whose index IDs 1, 7, 8 and 9 are the list types sent to loadOrders;
     * switchOrderType maps the same four values back to these tabs. All four share the same
     * selected and unselected images.
     */
    private void initTabs() {
        tabButtons = new NewNaviTabButton[4];
        tabButtons[0] = (NewNaviTabButton) findViewById(R.id.mTabButtons1);
        tabButtons[1] = (NewNaviTabButton) findViewById(R.id.mTabButtons2);
        tabButtons[2] = (NewNaviTabButton) findViewById(R.id.mTabButtons3);
        tabButtons[3] = (NewNaviTabButton) findViewById(R.id.mTabButtons4);

        tabButtons[0].setTitle(getString(R.string.order_trading_in_commodities));
        tabButtons[0].setIndexID(1);
        tabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
        tabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
        tabButtons[0].setNewNaviTabuttonOnClickListener(this);

        tabButtons[1].setTitle(getString(R.string.order_freeze));
        tabButtons[1].setIndexID(7);
        tabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
        tabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
        tabButtons[1].setNewNaviTabuttonOnClickListener(this);

        tabButtons[2].setTitle(getString(R.string.order_complete_the_deal));
        tabButtons[2].setIndexID(8);
        tabButtons[2].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
        tabButtons[2].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
        tabButtons[2].setNewNaviTabuttonOnClickListener(this);

        tabButtons[3].setTitle(getString(R.string.order_cancel_the_transaction));
        tabButtons[3].setIndexID(9);
        tabButtons[3].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
        tabButtons[3].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
        tabButtons[3].setNewNaviTabuttonOnClickListener(this);
    }


    /**
     * Clears every tab and highlights the one matching index; any other value leaves none
     * highlighted. Then, only with network, it restarts paging at page 1 for that list type.
     * Offline, the highlight changes but the old rows stay.
     */
    private void switchOrderType(int index) {
        tabButtons[0].setSelectedButton(false);
        tabButtons[1].setSelectedButton(false);
        tabButtons[2].setSelectedButton(false);
        tabButtons[3].setSelectedButton(false);

        switch (index) {
            case 1:
                tabButtons[0].setSelectedButton(true);
                break;
            case 7:
                tabButtons[1].setSelectedButton(true);
                break;
            case 8:
                tabButtons[2].setSelectedButton(true);
                break;
            case 9:
                tabButtons[3].setSelectedButton(true);
                break;
        }

        if (checkNetworkAvailable()) {
            orderType = index;
            pageIndex = 1;
            orderAdapter.clear();
            listView.smoothScrollToPosition(0);
            noMorePages = false;
            ordersListPresenter.loadOrders(orderType, pageSize, pageIndex, title, false);
        }
    }

    @Override
    public void onTabClick(int selectedItemIndex) {
        // A tap on the tab already selected is ignored, so it causes no reload.
        if (orderType != selectedItemIndex) {
            orderType = selectedItemIndex;
            switchOrderType(orderType);
        }
    }

    /**
     * The remaining OrderManagerView callbacks have no use on this screen and do nothing.
     */
    @Override
    public void showCardInfoUpdated(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelRejected(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelRequested(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrderDelivered(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrderEvaluated(String s, int errCode, boolean success) {
    }

    @Override
    public void showPriceLimits(String s, boolean success) {
    }

    @Override
    public void showSellerPriceChanged(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelAgreed(String s, int errCode, boolean success) {
    }
}
