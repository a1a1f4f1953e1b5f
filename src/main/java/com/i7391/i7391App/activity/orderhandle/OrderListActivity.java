/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list, filtered by a custom type
 * chosen through a row of tabs, and turns each order into a row of action buttons. OrderListApi
 * fetches pages and answers through showOrders or onApiResult; OrderActionPresenter carries out
 * the row actions and reports back through the OrderManagerView callbacks, most of which reset
 * paging to page 1 and reload. The user's role on each order comes from comparing the stored
 * ACCESS_UID with the order's seller and buyer IDs, and the role, flags and status code decide
 * which buttons and notes a row shows. Paging state lives in pageIndex, pagination and the static
 * isLastPage and isListEmpty flags, which onDestroy resets. onCreate must build the presenters,
 * list and adapter before a tab is selected, because selecting a tab clears the adapter and
 * requests page 1.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.appeal.AppealTypeActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderCardSellerActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderChangePriceActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderEvaluateBuyersActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.callback.OrdersListView;
import com.i7391.i7391App.model.Order;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.model.OrdersListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.presenter.OrderListApi;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTypeButton;
import com.i7391.i7391App.uilibrary.views.navitabbutton.OrderHandleButton;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PopupLocator;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrdersListView for list results, OrderManagerView for action results, OnClickListener
 * for the notice frame and back-to-top button, and OnTypeClickListener for the tabs; title,
 * rootView and noticeFrame are used without being declared here, so they are inherited from
 * BaseActivity.
 */
public class OrderListActivity extends BaseActivity implements
        OrdersListView, View.OnClickListener, OrderManagerView, NaviTypeButton.OnTypeClickListener {


    /**
     * Tab buttons for the current list, four or five entries depending on role and type, built by
     * initNaviButtons. It stays null when initNaviButtons matches no seller case, which
     * selectNaviTab checks before touching it.
     */
    private NaviTypeButton[] naviButtons;
    /**
     * Holds the fifth tab; made visible only for the seller's five-tab set and hidden in every
     * other set.
     */
    private LinearLayout subNaviLayout;
    private ListView orderListView;
    private MyRefreshLayout refreshLayout;
    /**
     * Static, so one value is shared by every instance of this activity and outlives each of them.
     * loadNextPage sets it when no page remains; each reload to page 1, onCreate and onDestroy
     * clear it. While it is true, onResume skips its reload.
     */
    private static boolean isLastPage;

    /**
     * Rows are bound by the anonymous convert in initOrderAdapter; showOrders fills it and every
     * reload clears it first.
     */
    private BaseListAdapter<Order> orderAdapter;
    /**
     * Pattern 0.00 for the non-TWD currencies, e.g. 150.5 is shown as 150.50; it is created in
     * onCreate before any row is bound.
     */
    private DecimalFormat priceFormat;
    /**
     * One-based page number sent to loadOrders; reset to 1 on every reload and raised by one in
     * loadNextPage.
     */
    private int pageIndex;
    /**
     * Rows per request. With 20, a total of 45 orders needs three pages, as traced in
     * loadNextPage.
     */
    private int pageSize;

    /**
     * List filter sent with every loadOrders call and mapped to a tab position in onCreate;
     * static, so it is shared across instances. It starts from KEY_ORDER_CUSTOMTYPE, default 3,
     * and changes only through onTypeClick.
     */
    private static int orderCustomType;

    /**
     * Chooses the seller or buyer tab sets, the screen title, analytics screen names and whether
     * rows show the buyer's or the seller's number; fixed in onCreate.
     */
    private boolean isSeller = false;

    /**
     * Texts inside the pull-to-refresh header, updated by the refresh listener and by
     * finishRefreshing.
     */
    private TextView refreshStatusText;
    private TextView refreshTimeText;

    /**
     * Fetches order pages; each answer arrives in showOrders on success or onApiResult on error.
     */
    private OrderListApi orderListPresenter;
    /**
     * Runs the row actions (cancel payment, deliver, price-change answers, cancel answers) and
     * reports through the OrderManagerView methods further down.
     */
    private OrderActionPresenter orderOperationPresenter;
    /**
     * Paging info from the last showOrders call. It is null until the first page arrives, and
     * loadNextPage does nothing while it is null.
     */
    private Pagination pagination;
    /**
     * Page count derived in loadNextPage from the pagination total and pageSize; onLoadMore
     * compares it with pageIndex.
     */
    private int totalPages;
    /**
     * Static flag set when the server reports an empty dataset; while set, onLoadMore shows the
     * empty footer instead of loading.
     */
    private static boolean isListEmpty;
    /**
     * The latest action popup from showOrderActionPopup, dismissed when one of its options is
     * tapped.
     */
    private PopupWindow popupWindow;
    /**
     * Currency code read from ShopApplication in onCreate and onResume. Zero sends the user to
     * login, and convert re-reads it when it is 0 or less. Codes 1 to 4 choose the currency label
     * and number format of prices.
     */
    private int currencyType;
    /**
     * Shown whenever a page arrives and hidden when the dataset is reported empty.
     */
    private FloatingActionButton backToTopButton;
    /**
     * Order whose button was tapped last. Requests answered later, such as the price-change dialog
     * and showPriceChangeAgreed, read it after the network reply, so it must be set before the
     * request is sent.
     */
    private Order selectedOrder;

    /**
     * Defaults to the buyer view, 20 rows per page and page 1; onCreate may switch to the seller
     * view.
     */
    public OrderListActivity() {
        isSeller = false;
        pageSize = 20;
        pageIndex = 1;
    }

    /**
     * Puts the trimmed text on the clipboard through the plain-text setText of ClipboardManager;
     * e.g. " A123 " is copied as "A123". The copy popup uses it for order numbers.
     */
    public static void copyToClipboard(String str, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(str.trim());
    }

    /**
     * Builds the row adapter and attaches it to orderListView, which must already have been found;
     * all per-order button logic lives in its convert method.
     */
    private void initOrderAdapter() {


        orderAdapter = new BaseListAdapter<Order>(OrderListActivity.this, R.layout.order_model_item_new) {


            // Binds one order to a recycled row. Every button and the cancel note are first hidden
            // and then shown again only for the current order, so nothing from the order
            // previously shown in this row survives. The role comes from comparing the stored user
            // ID with the order's seller and buyer IDs, the seller check running first. Within a
            // role, the service-in flag is tested before refer-cancel, and refer-cancel before the
            // status code.
            @Override
            protected void convert(final ViewHolder holder, final Order order) {

                // The divider separates rows, so the first row (position 0) has none.
                holder.setVisible(R.id.order_divider, holder.getPosition() != 0);

                final TextView orderNoText = (TextView) holder.getView(R.id.order_no_text);
                orderNoText.setText(order.getVcOrderNo());

                // A long press on the order number opens a small popup whose single option copies
                // that number.
                orderNoText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyPopup(orderNoText, order.getVcOrderNo());
                        return false;
                    }
                });


                holder.setText(R.id.item_goods_name,
                        SpanUtils.levelIconSpan(OrderListActivity.this, order.getGoodsName(),
                                order.getcGoodsCates()));

                // Shows the other party's member number: sellers see the buyer's, buyers the
                // seller's.
                if (isSeller) {
                    holder.setText(R.id.member_no_text, "買家：NO." + order.getiBuyerUserID());
                } else {
                    holder.setText(R.id.member_no_text, "賣家：NO." + order.getiSellerUserID());
                }

                holder.setText(R.id.order_date_text, order.getdCreateTime());

                holder.setText(R.id.order_ticket_count,
                        getResources().getString(R.string.order_selling_count_prefix) + order.getiBuyNums() + getResources().getString(R.string.order_selling_count_postfix));

                // Double.valueOf throws NumberFormatException on a price string that is not
                // numeric, which would stop binding this row.
                double price = Double.valueOf(order.getDcPrice());

                String priceDescription = "";

                // Fetches the currency again if onCreate or onResume left it at 0 or below.
                if (currencyType <= 0) {
                    currencyType = ShopApplication.getCurrencyType();
                }

                // Codes 2 to 4 print two decimals through priceFormat; code 1 and any other code
                // use the TWD label and drop the fraction by an int cast. E.g. 150.75 shows as 150
                // with code 1 and as 150.75 with code 4.
                switch (currencyType) {
                    case 4:// US
                        priceDescription = getResources().getString(R.string.order_price_usd);
                        holder.setText(R.id.order_selling_price, priceFormat.format(price));
                        break;
                    case 3:// MY
                        priceDescription = getResources().getString(R.string.order_price_myr);
                        holder.setText(R.id.order_selling_price, priceFormat.format(price));
                        break;
                    case 2:// HKG
                        priceDescription = getResources().getString(R.string.order_price_hkd);
                        holder.setText(R.id.order_selling_price, priceFormat.format(price));
                        break;
                    case 1:// TW
                        priceDescription = getResources().getString(R.string.order_price_twd);
                        holder.setText(R.id.order_selling_price, (int) price + "");
                        break;
                    default:// default
                        priceDescription = getResources().getString(R.string.order_price_twd);
                        holder.setText(R.id.order_selling_price, (int) price + "");
                        break;
                }
                holder.setText(R.id.order_price_description, priceDescription);

                // Reset for recycling: the container is shown and the cancel note hidden; the
                // container is hidden again at the end if nothing below was made visible.
                holder.setVisible(R.id.operations_container, true);
                holder.setVisible(R.id.ticket_cancle_text, false);

                final OrderHandleButton firstButton = (OrderHandleButton) holder.getView(R.id.operation_first_button);
                final OrderHandleButton secondButton = (OrderHandleButton) holder.getView(R.id.operation_second_button);
                final OrderHandleButton thirdButton = (OrderHandleButton) holder.getView(R.id.operation_third_button);
                final OrderHandleButton fourthButton = (OrderHandleButton) holder.getView(R.id.operation_fourth_button);


                // All four buttons start GONE; each branch below reveals only the ones it sets up.
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);

                // Default status text from the server; several branches below replace it with a
                // local string.
                holder.setText(R.id.order_status_text, order.getNcOrderStateStr());


                holder.setVisible(R.id.ticket_cancle_text, false);

                // Read from preferences with 0 as default, so with no stored ID the row matches
                // neither role unless an order carries the ID 0.
                int userID = (Integer) PrefsHelper.get(OrderListActivity.this, "ACCESS_UID", 0);

                // Seller tree: service-in first, then a pending cancel request, then the status
                // code. When an order lists this user as both seller and buyer, this branch wins
                // and the buyer branch is never reached.
                if (userID == order.getiSellerUserID()) {//賣家角色
                    // While the service flag is set, the seller gets contact-buyer, preceded by
                    // take-card-number when the goods category is 04 or 09 and the deliver type is
                    // not 2.
                    if (order.isbIsServiceIn()) {
                        holder.setText(R.id.order_status_text, getString(R.string.order_list_status_cancle_seller));

                        if ("04".equals(order.getcGoodsCates()) || "09".equals(order.getcGoodsCates())) {
                            if (order.getTiDeliverType() == 2) {
                                //聯絡買家（賣家）
                                firstButton.setIndex(9);
                                // Each block gives index and typeID the same number; the shared
                                // listener switches on typeID, so the number, not the button's
                                // position, picks the action. Contact buttons show the order's
                                // unread message count, and every other button sets it to 0 so a
                                // badge from a recycled row does not linger.
                                firstButton.setTypeID(9);
                                firstButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                // Main-shaped buttons are paired with the secondary text color and
                                // sub-shaped buttons with the primary text color throughout this
                                // method.
                                firstButton.setBackgroundRes(R.drawable.shape_main_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                                firstButton.setVisibility(View.VISIBLE);
                            } else {
                                //提取卡號（賣家）
                                firstButton.setIndex(8);
                                firstButton.setTypeID(8);
                                firstButton.setText(getResources().getString(R.string.order_operation_seller_take_card));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);


                                //聯絡買家（賣家）
                                secondButton.setIndex(9);
                                secondButton.setTypeID(9);
                                secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                secondButton.setBackgroundRes(R.drawable.shape_main_button);
                                secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                secondButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //聯絡買家（賣家）
                            firstButton.setIndex(9);
                            firstButton.setTypeID(9);
                            firstButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                            firstButton.setBackgroundRes(R.drawable.shape_main_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                            firstButton.setVisibility(View.VISIBLE);
                        }
                    } else if (order.isbIsReferCancel()) {
                        if (order.getTiCancelRole() == 2) {
                            //客服協助（賣家）
                            firstButton.setIndex(10);
                            firstButton.setTypeID(10);
                            firstButton.setText(getResources().getString(R.string.order_operation_service));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //聯絡買家（賣家）
                            secondButton.setIndex(9);
                            secondButton.setTypeID(9);
                            secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                            secondButton.setBackgroundRes(R.drawable.shape_main_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                            secondButton.setVisibility(View.VISIBLE);
                        } else {
                            //拒絕取消（賣家）
                            firstButton.setIndex(11);
                            firstButton.setTypeID(11);
                            firstButton.setText(getResources().getString(R.string.order_operation_refuse_cancel));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //同意取消（賣家）
                            secondButton.setIndex(12);
                            secondButton.setTypeID(12);
                            secondButton.setText(getResources().getString(R.string.order_operation_agree_cancel));
                            secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            secondButton.setUnreadNotify(0);
                            secondButton.setVisibility(View.VISIBLE);


                            //聯絡買家（賣家）
                            thirdButton.setIndex(9);
                            thirdButton.setTypeID(9);
                            thirdButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                            thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                            thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            thirdButton.setUnreadNotify(order.getiNotReadMsgNums());
                            thirdButton.setVisibility(View.VISIBLE);

                            // This note is tappable: the ticket_cancle_text click handler below
                            // offers service help and the cancel reason for this same case.
                            holder.setVisible(R.id.ticket_cancle_text, true);
                            holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_cancel_apply));
                        }

                    } else {
                        // Status codes are compared as strings, so a null status matches none of
                        // them and leaves every button hidden. Status 01 gives the seller
                        // change-price (13) only.
                        String status = order.getcOrderStatus();
                        if ("01".equals(status)) {
                            //改價（賣家）
                            firstButton.setIndex(13);
                            firstButton.setTypeID(13);
                            firstButton.setText(getResources().getString(R.string.order_operation_change_price));
                            firstButton.setBackgroundRes(R.drawable.shape_main_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);
                        } else if ("02".equals(status)) {
                            //客服協助（賣家）
                            firstButton.setIndex(10);
                            // Status 02 gives service help, contact buyer and hand-over-goods
                            // (14). The note always shows, in one of two wordings and colors; only
                            // when isbIsCanCancelOrder is true does a tap on it open a popup.
                            firstButton.setTypeID(10);
                            firstButton.setText(getResources().getString(R.string.order_operation_service));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);


                            //聯絡買家（賣家）
                            secondButton.setIndex(9);
                            secondButton.setTypeID(9);
                            secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                            secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                            secondButton.setVisibility(View.VISIBLE);

                            //移交商品（賣家）
                            thirdButton.setIndex(14);
                            thirdButton.setTypeID(14);
                            thirdButton.setText(getResources().getString(R.string.order_operation_handle_over_goods));
                            thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                            thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            thirdButton.setUnreadNotify(0);
                            thirdButton.setVisibility(View.VISIBLE);


                            //申請取消
                            if (order.isbIsCanCancelOrder()) {
                                holder.setVisible(R.id.ticket_cancle_text, true);
                                holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_cancel_apply));
                            } else {
                                holder.setVisible(R.id.ticket_cancle_text, true);
                                holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.main_color_dark));
                                holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_already_cancel_apply));
                            }


                        } else if ("03".equals(status)) {
                            // Status 03 before the buyer has judged: the status text becomes the
                            // receiving string, and category 04 or 09 orders whose card info was
                            // taken get card-related buttons that depend on the deliver type;
                            // other orders get service help and contact.
                            if (!order.isbIsBuyerJudged()) {
                                holder.setText(R.id.order_status_text, getString(R.string.order_list_status_receiving));
                                if (("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates()))&&order.isbIsTakedCardInfo()) {
                                    // Deliver type 2 gets service help and contact only; other
                                    // deliver types add view-card (15) in front, which opens the
                                    // seller card screen with changing allowed.
                                    if (order.getTiDeliverType() == 2) {
                                        //客服協助（賣家）
                                        firstButton.setIndex(10);
                                        firstButton.setTypeID(10);
                                        firstButton.setText(getResources().getString(R.string.order_operation_service));
                                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        firstButton.setUnreadNotify(0);
                                        firstButton.setVisibility(View.VISIBLE);

                                        //聯絡買家（賣家）
                                        secondButton.setIndex(9);
                                        secondButton.setTypeID(9);
                                        secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                        secondButton.setBackgroundRes(R.drawable.shape_main_button);
                                        secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                        secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                        secondButton.setVisibility(View.VISIBLE);
                                    } else {
                                        //查看卡密（賣家）
                                        firstButton.setIndex(15);
                                        firstButton.setTypeID(15);
                                        firstButton.setText(getResources().getString(R.string.order_operation_view_card));
                                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        firstButton.setUnreadNotify(0);
                                        firstButton.setVisibility(View.VISIBLE);

                                        //客服協助（賣家）
                                        secondButton.setIndex(10);
                                        secondButton.setTypeID(10);
                                        secondButton.setText(getResources().getString(R.string.order_operation_service));
                                        secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        secondButton.setUnreadNotify(0);
                                        secondButton.setVisibility(View.VISIBLE);


                                        //聯絡買家（賣家）
                                        thirdButton.setIndex(9);
                                        thirdButton.setTypeID(9);
                                        thirdButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                        thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                        thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                        thirdButton.setUnreadNotify(order.getiNotReadMsgNums());

                                        thirdButton.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    //客服協助（賣家）
                                    firstButton.setIndex(10);
                                    firstButton.setTypeID(10);
                                    firstButton.setText(getResources().getString(R.string.order_operation_service));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);

                                    //聯絡買家（賣家）
                                    secondButton.setIndex(9);
                                    secondButton.setTypeID(9);
                                    secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                    secondButton.setBackgroundRes(R.drawable.shape_main_button);
                                    secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                    secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                    secondButton.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // Status 03 after the buyer has judged: the status text becomes
                                // the rating string, and the seller gets rate-buyer (17) after
                                // service help and contact.
                                holder.setText(R.id.order_status_text, getString(R.string.order_list_status_rating));
                                //客服協助（賣家）
                                firstButton.setIndex(10);
                                firstButton.setTypeID(10);
                                firstButton.setText(getResources().getString(R.string.order_operation_service));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);


                                // 聯絡買家（賣家）
                                secondButton.setIndex(9);
                                secondButton.setTypeID(9);
                                secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                secondButton.setVisibility(View.VISIBLE);


                                // 評價買家（賣家）
                                thirdButton.setIndex(17);
                                thirdButton.setTypeID(17);
                                thirdButton.setText(getResources().getString(R.string.order_operation_rating_buyer));
                                thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                thirdButton.setUnreadNotify(0);
                                thirdButton.setVisibility(View.VISIBLE);

                                // The note appears only for category 04 or 09 with card info taken
                                // and deliver type not 2. Its click handler offers view-card
                                // (popup type 3) for judged category 04 or 09 orders whose deliver
                                // type is not 2.
                                if (("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates()))&&order.isbIsTakedCardInfo()) {
                                    if(order.getTiDeliverType()!=2){
                                        holder.setVisible(R.id.ticket_cancle_text, true);
                                        holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_cancel_apply));
                                    }

                                }
                            }
                        } else if ("04".equals(status)) {

                        } else if ("05".equals(status)) {
                            // Status 05 repeats the service-in branch above: the same status text
                            // and the same contact or take-card-number buttons under the same
                            // category and deliver-type tests.
                            holder.setText(R.id.order_status_text, getString(R.string.order_list_status_cancle_seller));
                            if ("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates())) {
                                if (order.getTiDeliverType() == 2) {
                                    //聯絡買家（賣家）
                                    firstButton.setIndex(9);
                                    firstButton.setTypeID(9);
                                    firstButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                    firstButton.setBackgroundRes(R.drawable.shape_main_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                    firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                                    firstButton.setVisibility(View.VISIBLE);
                                } else {
                                    //提取卡號（賣家）
                                    firstButton.setIndex(8);
                                    firstButton.setTypeID(8);
                                    firstButton.setText(getResources().getString(R.string.order_operation_seller_take_card));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);


                                    //聯絡買家（賣家）
                                    secondButton.setIndex(9);
                                    secondButton.setTypeID(9);
                                    secondButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                    secondButton.setBackgroundRes(R.drawable.shape_main_button);
                                    secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                    secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                    secondButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //聯絡買家（賣家）
                                firstButton.setIndex(9);
                                firstButton.setTypeID(9);
                                firstButton.setText(getResources().getString(R.string.order_operation_contact_buyer));
                                firstButton.setBackgroundRes(R.drawable.shape_main_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                                firstButton.setVisibility(View.VISIBLE);
                            }
                        } else if ("06".equals(status)) {
                            // Status 06 always offers the seller complaint (16). Category 04 or 09
                            // with card info taken and deliver type not 2 also puts view-card with
                            // typeID 24 in front, which opens the seller card screen with changing
                            // disallowed.
                            if ("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates())) {
                                if (order.isbIsTakedCardInfo()) {
                                    if(order.getTiDeliverType()!=2){
                                        //查看卡密（賣家）
                                        firstButton.setIndex(24);
                                        firstButton.setTypeID(24);
                                        firstButton.setText(getResources().getString(R.string.order_operation_view_card));
                                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        firstButton.setUnreadNotify(0);
                                        firstButton.setVisibility(View.VISIBLE);

                                        //申請申訴（賣家）
                                        secondButton.setIndex(16);
                                        secondButton.setTypeID(16);
                                        secondButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                        secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        secondButton.setUnreadNotify(0);
                                        secondButton.setVisibility(View.VISIBLE);
                                    }else{
                                        //申請申訴（賣家）
                                        firstButton.setIndex(16);
                                        firstButton.setTypeID(16);
                                        firstButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        firstButton.setUnreadNotify(0);
                                        firstButton.setVisibility(View.VISIBLE);
                                    }



                                } else {
                                    //申請申訴（賣家）
                                    firstButton.setIndex(16);
                                    firstButton.setTypeID(16);
                                    firstButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //申請申訴（賣家）
                                firstButton.setIndex(16);
                                firstButton.setTypeID(16);
                                firstButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);
                            }
                        } else if ("07".equals(status)) {
                        } else if ("08".equals(status)) {
                        } else if ("09".equals(status)) {
                        } else if ("10".equals(status)) {
                            // Statuses 10 and 11 set only a status string and a main-colored note
                            // whose tap does nothing. Statuses 04, 07, 08 and 09 set nothing at
                            // all, so such rows end with the action container hidden.
                            holder.setText(R.id.order_status_text, getString(R.string.order_list_status_cancelled_handled));
                            holder.setVisible(R.id.ticket_cancle_text, true);
                            holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.main_color_dark));
                            holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_handled_cancel));
                        } else if ("11".equals(status)) {
                            holder.setText(R.id.order_status_text, getString(R.string.order_list_status_cancle_non_seller));
                            holder.setVisible(R.id.ticket_cancle_text, true);
                            holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.main_color_dark));
                            holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_not_handled_cancel));
                        }

                    }
                } else if (userID == order.getiBuyerUserID()) {//買家角色
                    // Buyer tree, tested in the same order as the seller's. With the service flag
                    // set, the buyer gets contact-seller (typeID 0) only.
                    if (order.isbIsServiceIn()) {
                        holder.setText(R.id.order_status_text, getString(R.string.order_list_status_cancle_seller));

                        //聯絡賣家（買家）
                        firstButton.setIndex(0);
                        firstButton.setTypeID(0);
                        firstButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                        firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                        firstButton.setVisibility(View.VISIBLE);

                    } else if (order.isbIsReferCancel()) {
                        // A cancel request is pending. Cancel role 1 gives service help (18) and
                        // contact; any other role lets the buyer refuse (19) or agree (20), keeps
                        // contact and shows the note, whose tap offers service help and the
                        // reason.
                        if (order.getTiCancelRole() == 1) {
                            //客服協助（買家）
                            firstButton.setIndex(18);
                            firstButton.setTypeID(18);
                            firstButton.setText(getResources().getString(R.string.order_operation_service));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //聯絡賣家（買家）
                            secondButton.setIndex(0);
                            secondButton.setTypeID(0);
                            secondButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                            secondButton.setBackgroundRes(R.drawable.shape_main_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                            secondButton.setVisibility(View.VISIBLE);

                        } else {
                            //拒絕取消（買家）
                            firstButton.setIndex(19);
                            firstButton.setTypeID(19);
                            firstButton.setText(getResources().getString(R.string.order_operation_refuse_cancel));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //同意取消（買家）
                            secondButton.setIndex(20);
                            secondButton.setTypeID(20);
                            secondButton.setText(getResources().getString(R.string.order_operation_agree_cancel));
                            secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            secondButton.setUnreadNotify(0);
                            secondButton.setVisibility(View.VISIBLE);


                            //聯絡賣家（買家）
                            thirdButton.setIndex(0);
                            thirdButton.setTypeID(0);
                            thirdButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                            thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                            thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            thirdButton.setUnreadNotify(order.getiNotReadMsgNums());
                            thirdButton.setVisibility(View.VISIBLE);

                            holder.setVisible(R.id.ticket_cancle_text, true);
                            holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_cancel_apply));
                        }

                    } else {
                        String status = order.getcOrderStatus();
                        // Status 01: close-trade (21) opens the cancel appeal screen, and pay (1)
                        // opens the payment-type list.
                        if ("01".equals(status)) {
                            //關閉交易（買家）
                            firstButton.setIndex(21);
                            firstButton.setTypeID(21);
                            firstButton.setText(getResources().getString(R.string.order_operation_close_trade));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //付款（買家）
                            secondButton.setIndex(1);
                            secondButton.setTypeID(1);
                            secondButton.setText(getResources().getString(R.string.order_operation_buyer_payment));
                            secondButton.setBackgroundRes(R.drawable.shape_main_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            secondButton.setUnreadNotify(0);
                            secondButton.setVisibility(View.VISIBLE);

                        } else if ("02".equals(status)) {
                            // Status 02: while cancelling is still allowed the buyer gets
                            // apply-cancel (22), service help and contact; otherwise service help
                            // and contact plus a fixed note saying the application was refused.
                            if (order.isbIsCanCancelOrder()) {
                                //申請取消（買家）
                                firstButton.setIndex(22);
                                firstButton.setTypeID(22);
                                firstButton.setText(getResources().getString(R.string.order_operation_apply_cancel));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);

                                //客服協助（買家）
                                secondButton.setIndex(18);
                                secondButton.setTypeID(18);
                                secondButton.setText(getResources().getString(R.string.order_operation_service));
                                secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                secondButton.setUnreadNotify(0);
                                secondButton.setVisibility(View.VISIBLE);

                                //聯絡賣家（買家）
                                thirdButton.setIndex(0);
                                thirdButton.setTypeID(0);
                                thirdButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                thirdButton.setUnreadNotify(order.getiNotReadMsgNums());
                                thirdButton.setVisibility(View.VISIBLE);

                            } else {
                                //客服協助（買家）
                                firstButton.setIndex(18);
                                firstButton.setTypeID(18);
                                firstButton.setText(getResources().getString(R.string.order_operation_service));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);

                                //聯絡賣家（買家）
                                secondButton.setIndex(0);
                                secondButton.setTypeID(0);
                                secondButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                secondButton.setBackgroundRes(R.drawable.shape_main_button);
                                secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                secondButton.setVisibility(View.VISIBLE);

                                holder.setVisible(R.id.ticket_cancle_text, true);
                                holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.main_color_dark));
                                holder.setText(R.id.ticket_cancle_text, "申請已被拒絕");
                            }
                        } else if ("03".equals(status)) {
                            // Status 03 for category 04 or 09. Before judging, deliver type 2 gets
                            // service help, contact and receive-goods (3); other deliver types
                            // replace service help with take-card (2) after contact, and show a
                            // note whose tap offers service help. After judging, take-card is
                            // added only when the deliver type is not 2.
                            if ("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates())) {
                                if (!order.isbIsBuyerJudged()) {
                                    if (order.getTiDeliverType() == 2) {
                                        //客服協助（買家）
                                        firstButton.setIndex(18);
                                        firstButton.setTypeID(18);
                                        firstButton.setText(getResources().getString(R.string.order_operation_service));
                                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        firstButton.setUnreadNotify(0);
                                        firstButton.setVisibility(View.VISIBLE);

                                        //聯絡賣家（買家）
                                        secondButton.setIndex(0);
                                        secondButton.setTypeID(0);
                                        secondButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                        secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                        secondButton.setVisibility(View.VISIBLE);


                                        //領收商品（買家）
                                        thirdButton.setIndex(3);
                                        thirdButton.setTypeID(3);
                                        thirdButton.setText(getResources().getString(R.string.order_operation_receive_goods));
                                        thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                        thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                        thirdButton.setUnreadNotify(0);
                                        thirdButton.setVisibility(View.VISIBLE);

                                    } else {
                                        //聯絡賣家（買家）
                                        firstButton.setIndex(0);
                                        firstButton.setTypeID(0);
                                        firstButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                        firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                                        firstButton.setVisibility(View.VISIBLE);

                                        //提取卡密（買家）
                                        secondButton.setIndex(2);
                                        secondButton.setTypeID(2);
                                        secondButton.setText(getResources().getString(R.string.order_operation_take_card));
                                        secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                        secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        secondButton.setUnreadNotify(0);
                                        secondButton.setVisibility(View.VISIBLE);


                                        //領收商品（買家）
                                        thirdButton.setIndex(3);
                                        thirdButton.setTypeID(3);
                                        thirdButton.setText(getResources().getString(R.string.order_operation_receive_goods));
                                        thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                        thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                        thirdButton.setUnreadNotify(0);
                                        thirdButton.setVisibility(View.VISIBLE);


                                        holder.setVisible(R.id.ticket_cancle_text, true);
                                        holder.setTextColor(R.id.ticket_cancle_text, ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                        holder.setText(R.id.ticket_cancle_text, getResources().getString(R.string.order_operation_cancel_apply));
                                    }

                                } else {

                                    //客服協助（買家）
                                    firstButton.setIndex(18);
                                    firstButton.setTypeID(18);
                                    firstButton.setText(getResources().getString(R.string.order_operation_service));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);

                                    //聯絡賣家（買家）
                                    secondButton.setIndex(0);
                                    secondButton.setTypeID(0);
                                    secondButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                    secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                    secondButton.setVisibility(View.VISIBLE);

                                    if (order.getTiDeliverType() != 2) {
                                        //提取卡密（買家）
                                        thirdButton.setIndex(2);
                                        thirdButton.setTypeID(2);
                                        thirdButton.setText(getResources().getString(R.string.order_operation_take_card));
                                        thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                        thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                        thirdButton.setUnreadNotify(0);
                                        thirdButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // Status 03 for other categories: service help and contact, plus
                                // receive-goods until the buyer has judged.
                                if (order.isbIsBuyerJudged()) {

                                    //客服協助（買家）
                                    firstButton.setIndex(18);
                                    firstButton.setTypeID(18);
                                    firstButton.setText(getResources().getString(R.string.order_operation_service));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);


                                    //聯絡賣家（買家）
                                    secondButton.setIndex(0);
                                    secondButton.setTypeID(0);
                                    secondButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                    secondButton.setBackgroundRes(R.drawable.shape_main_button);
                                    secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                    secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                    secondButton.setVisibility(View.VISIBLE);
                                } else {

                                    //客服協助（買家）
                                    firstButton.setIndex(18);
                                    firstButton.setTypeID(18);
                                    firstButton.setText(getResources().getString(R.string.order_operation_service));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);


                                    //聯絡賣家（買家）
                                    secondButton.setIndex(0);
                                    secondButton.setTypeID(0);
                                    secondButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                                    secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    secondButton.setUnreadNotify(order.getiNotReadMsgNums());
                                    secondButton.setVisibility(View.VISIBLE);


                                    //領收商品（買家）
                                    thirdButton.setIndex(3);
                                    thirdButton.setTypeID(3);
                                    thirdButton.setText(getResources().getString(R.string.order_operation_receive_goods));
                                    thirdButton.setBackgroundRes(R.drawable.shape_main_button);
                                    thirdButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                                    thirdButton.setUnreadNotify(0);
                                    thirdButton.setVisibility(View.VISIBLE);

                                }
                            }
                        } else if ("04".equals(status)) {

                        } else if ("05".equals(status)) {
                            // Status 05: contact-seller only, with the same status string the
                            // seller side uses for this status.
                            holder.setText(R.id.order_status_text, getString(R.string.order_list_status_cancle_seller));

                            //聯絡賣家（買家）
                            firstButton.setIndex(0);
                            firstButton.setTypeID(0);
                            firstButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                            firstButton.setBackgroundRes(R.drawable.shape_main_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                            firstButton.setVisibility(View.VISIBLE);


                        } else if ("06".equals(status)) {

                            // Status 06: buyer complaint (23), preceded by take-card for category
                            // 04 or 09 when the deliver type is not 2.
                            if ("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates())) {
                                if(order.getTiDeliverType()==2){
                                    //申請申訴（買家）
                                    firstButton.setIndex(23);
                                    firstButton.setTypeID(23);
                                    firstButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);
                                }else{

                                    //提取卡密（買家）
                                    firstButton.setIndex(2);
                                    firstButton.setTypeID(2);
                                    firstButton.setText(getResources().getString(R.string.order_operation_take_card));
                                    firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    firstButton.setUnreadNotify(0);
                                    firstButton.setVisibility(View.VISIBLE);


                                    //申請申訴（買家）
                                    secondButton.setIndex(23);
                                    secondButton.setTypeID(23);
                                    secondButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                    secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                                    secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                    secondButton.setUnreadNotify(0);
                                    secondButton.setVisibility(View.VISIBLE);
                                }




                            } else {
                                //申請申訴（買家）
                                firstButton.setIndex(23);
                                firstButton.setTypeID(23);
                                firstButton.setText(getResources().getString(R.string.order_operation_seller_complaint));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);
                            }


                        } else if ("07".equals(status)) {
                            //完成付款（買家）
                            firstButton.setIndex(4);
                            // Status 07: complete-payment (4) reopens the payment-type list, and
                            // cancel-trade (5) calls cancelPayOrder, answered by
                            // showPayOrderCancelled.
                            firstButton.setTypeID(4);
                            firstButton.setText(getResources().getString(R.string.order_operation_complete_payment));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);


                            //取消交易（買家）
                            secondButton.setIndex(5);
                            secondButton.setTypeID(5);
                            secondButton.setText(getResources().getString(R.string.order_operation_cancel_trade));
                            secondButton.setBackgroundRes(R.drawable.shape_sub_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            secondButton.setUnreadNotify(0);
                            secondButton.setVisibility(View.VISIBLE);
                        } else if ("08".equals(status)) {
                            //聯絡賣家（買家）
                            firstButton.setIndex(0);
                            // Statuses 08 and 09 give contact-seller only.
                            firstButton.setTypeID(0);
                            firstButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                            firstButton.setVisibility(View.VISIBLE);
                        } else if ("09".equals(status)) {
                            //聯絡賣家（買家）
                            firstButton.setIndex(0);
                            firstButton.setTypeID(0);
                            firstButton.setText(getResources().getString(R.string.order_operation_contact_seller));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(order.getiNotReadMsgNums());
                            firstButton.setVisibility(View.VISIBLE);

                        } else if ("10".equals(status)) {
                            // Status 10: a fixed note is set and shown, and pay uses typeID 6,
                            // which first loads the changed price and shows it in a dialog before
                            // any payment screen opens.
                            holder.setText(R.id.ticket_cancle_text, "改價待確認");
                            holder.setVisible(R.id.ticket_cancle_text, true);

                            //關閉交易（買家）
                            firstButton.setIndex(21);
                            firstButton.setTypeID(21);
                            firstButton.setText(getResources().getString(R.string.order_operation_close_trade));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //付款（買家）
                            secondButton.setIndex(6);
                            secondButton.setTypeID(6);
                            secondButton.setText(getResources().getString(R.string.order_operation_buyer_payment));
                            secondButton.setBackgroundRes(R.drawable.shape_main_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            secondButton.setUnreadNotify(0);
                            secondButton.setVisibility(View.VISIBLE);

                        } else if ("11".equals(status)) {

                            //關閉交易（買家）
                            firstButton.setIndex(21);
                            firstButton.setTypeID(21);
                            firstButton.setText(getResources().getString(R.string.order_operation_close_trade));
                            firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                            firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                            firstButton.setUnreadNotify(0);
                            firstButton.setVisibility(View.VISIBLE);

                            //付款（買家）
                            secondButton.setIndex(7);
                            // Status 11 differs from 10 by using typeID 7, which goes straight to
                            // the payment-type list, and by showing no note.
                            secondButton.setTypeID(7);
                            secondButton.setText(getResources().getString(R.string.order_operation_buyer_payment));
                            secondButton.setBackgroundRes(R.drawable.shape_main_button);
                            secondButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.secondary_text_color_dark));
                            secondButton.setUnreadNotify(0);
                            secondButton.setVisibility(View.VISIBLE);
                        }else if("12".equals(status)){
                            // Status 12: take-card only for category 04 or 09 with deliver type
                            // not 2; any other order gets no action and its container is hidden.
                            if (("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates()))&&order.getTiDeliverType()!=2) {
                                //提取卡密（買家）
                                firstButton.setIndex(2);
                                firstButton.setTypeID(2);
                                firstButton.setText(getResources().getString(R.string.order_operation_take_card));
                                firstButton.setBackgroundRes(R.drawable.shape_sub_button);
                                firstButton.setTabTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.primary_text_color_dark));
                                firstButton.setUnreadNotify(0);
                                firstButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {//不是该订单的买家也不是该订单的卖家
                    // Reached when the stored ID matches neither party, so no button was set up.
                    // The error is logged, a 3000 ms timed dialog is shown, and the return ends
                    // binding for this row before the container check and the listeners below.
                    AppLog.logError("服務器異常了，該訂單當前用戶既不是買家也不是賣家");
                    showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                    return;
                }

                // Collapses the action area when no button and no note is visible, e.g. seller or
                // buyer status 04.
                if(firstButton.getVisibility()==View.GONE && secondButton.getVisibility()==View.GONE && thirdButton.getVisibility()==View.GONE&&fourthButton.getVisibility()==View.GONE && holder.getView(R.id.ticket_cancle_text).getVisibility()==View.GONE){
                    holder.setVisible(R.id.operations_container, false);
                }

                // One listener serves the row's buttons and captures this row's order, so a tap
                // always acts on the order bound here last.
                OrderHandleButton.OnOrderHandleClickListener orderHandleClickListener
                        = new OrderHandleButton.OnOrderHandleClickListener() {
                    @Override
                    public void onOrderHandle(int index, int typeID) {
                        // isFastClick drops rapid repeat taps, so one tap cannot start two screens
                        // or send two requests.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Set before the switch so the asynchronous answers of typeID 6 and the
                        // later payment step find the order.
                        selectedOrder = order;
                        switch (typeID) {
                            // 买家
                            case 0:
                                AppLog.logError("聯絡賣家 - 買家");
                                openOrderMessages(order);
                                break;
                            // TypeIDs 1, 4 and 7 all open the payment-type list.
                            case 1:
                                AppLog.logError("付款 - 買家");
                                openPaymentTypes(order);
                                break;
                            case 2:
                                AppLog.logError("提取卡密 - 買家");
                                openOrderCard(order);
                                break;
                            case 3:
                                AppLog.logError("領收商品 - 買家");
                                openReceiveGoods(order);
                                break;
                            case 4:
                                AppLog.logError("完成付款 - 買家");
                                openPaymentTypes(order);
                                break;
                            case 5:
                                AppLog.logError("取消交易 - 買家");
                                // Each request is sent only when checkNetworkAvailable passes; the
                                // answer arrives in showPayOrderCancelled.
                                if (checkNetworkAvailable()) {
                                    orderOperationPresenter.cancelPayOrder(order.getVcOrderNo());
                                }
                                break;
                            case 6:
                                AppLog.logError("賣家想改價的訂單 - 買家");
                                // The answer arrives in showLastPrice, which opens
                                // showPriceChangedDialog for selectedOrder, or in
                                // showPriceDetailError.
                                if (checkNetworkAvailable()) {
                                    orderOperationPresenter.loadPriceDetail(order.getVcOrderNo());
                                }
                                break;
                            case 7:
                                AppLog.logError("付款 - 買家");
                                openPaymentTypes(order);
                                break;
                            // 卖家
                            case 8:
                                // TypeIDs 8 and 24 open the seller card screen with changing
                                // disallowed; 15 opens it with changing allowed.
                                AppLog.logError("提取卡號（買家未查看卡密） - 賣家");
                                openSellerCard(order, false);
                                break;
                            case 9:
                                AppLog.logError("聯絡買家 - 賣家");
                                openOrderMessages(order);
                                break;
                            case 10:
                                AppLog.logError("客服協助 - 賣家");
                                // TypeIDs 10, 16, 18 and 23 all open the appeal type screen, where
                                // the role is worked out again from the stored user ID.
                                openAppealType(order);
                                break;
                            case 11:
                                AppLog.logError("拒絕取消 - 賣家");
                                // Confirm sends rejectCancelOrder, answered by showCancelRejected,
                                // then dismisses; cancel only dismisses. The buyer's typeID 19
                                // builds the same dialog.
                                AppUtils.showMessageDialog(OrderListActivity.this, "", "您確定要拒絕取消嗎？",
                                        getResources().getString(R.string.btn_ok_4),
                                        getResources().getString(R.string.btn_cancle),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case R.id.dialog_cancel:
                                                        AppUtils.dismissDialog();
                                                        break;
                                                    case R.id.dialog_confirm:

                                                        if (checkNetworkAvailable()) {
                                                            orderOperationPresenter.rejectCancelOrder(order.getVcOrderNo());
                                                        }
                                                        AppUtils.dismissDialog();
                                                        break;
                                                }
                                            }
                                        });
                                break;
                            case 12:
                                AppLog.logError("同意取消 - 賣家");
                                // TypeIDs 12 and 20 both open showAgreeCancelDialog.
                                showAgreeCancelDialog(order);
                                break;
                            case 13:
                                AppLog.logError("改價 - 賣家");
                                // Sends an analytics event, then opens the change-price screen
                                // with both currency codes and the current price.
                                sendEvent("seller order list", "paying changing price button", "");
                                openChangePrice(order);
                                break;
                            case 14://移交商品
                                AppLog.logError("移交商品 - 賣家");
                                // Asks for confirmation first; only the confirm view logs the
                                // confirm event and sends deliverOrder, answered by
                                // showOrderDelivered.
                                AppUtils.showMessageDialog(OrderListActivity.this, "",
                                        "確定移交該商品至買家？", getResources().getString(R.string.btn_ok_4),
                                        getResources().getString(R.string.btn_cancle), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case R.id.dialog_cancel:
                                                        AppUtils.dismissDialog();
                                                        break;
                                                    case R.id.dialog_confirm:
                                                        sendEvent("seller order list", "handing over confirm button", "");
                                                        if (checkNetworkAvailable()) {
                                                            orderOperationPresenter.deliverOrder(order.getVcOrderNo());
                                                        }
                                                        AppUtils.dismissDialog();
                                                        break;
                                                }
                                            }
                                        });
                                break;
                            case 15:
                                AppLog.logError("查看卡密 - 賣家");
                                openSellerCard(order, true);
                                break;
                            case 16:
                                AppLog.logError("申請申訴 - 賣家");
                                openAppealType(order);
                                break;
                            case 17:
                                AppLog.logError("評價買家 - 賣家");
                                openEvaluateBuyers(order);
                                break;
                            case 18:
                                AppLog.logError("客服協助 - 買家");
                                openAppealType(order);
                                break;
                            case 19:
                                AppLog.logError("拒絕取消 - 買家");
                                AppUtils.showMessageDialog(OrderListActivity.this, "", "您確定要拒絕取消嗎？",
                                        getResources().getString(R.string.btn_ok_4),
                                        getResources().getString(R.string.btn_cancle),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case R.id.dialog_cancel:
                                                        AppUtils.dismissDialog();
                                                        break;
                                                    case R.id.dialog_confirm:

                                                        if (checkNetworkAvailable()) {
                                                            orderOperationPresenter.rejectCancelOrder(order.getVcOrderNo());
                                                        }
                                                        AppUtils.dismissDialog();
                                                        break;
                                                }
                                            }
                                        });
                                break;
                            case 20:
                                AppLog.logError("同意取消 - 買家");
                                showAgreeCancelDialog(order);
                                break;
                            case 21:
                                AppLog.logError("關閉交易 - 買家");
                                // TypeIDs 21 and 22 both open the cancel appeal screen.
                                openCancelAppeal(order);
                                break;
                            case 22:
                                AppLog.logError("申請取消 - 買家");
                                openCancelAppeal(order);
                                break;
                            case 23:
                                AppLog.logError("申請申訴 - 買家");
                                openAppealType(order);
                                break;
                            case 24:
                                AppLog.logError("查看卡密 - 賣家");
                                openSellerCard(order, false);
                                break;
                        }
                    }
                };

                // fourthButton is kept GONE in every branch above, so only these three buttons
                // need the listener.
                firstButton.setOnOrderHandleClickListener(orderHandleClickListener);
                secondButton.setOnOrderHandleClickListener(orderHandleClickListener);
                thirdButton.setOnOrderHandleClickListener(orderHandleClickListener);

                // Tapping the order body opens its detail screen, keyed by order number, when the
                // network is available.
                holder.setOnClickListener(R.id.order_action_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
                            startActivity(intent);
                        }
                    }
                });

                // The note's tap opens showOrderActionPopup only in the cases below and does
                // nothing elsewhere, e.g. for seller statuses 10 and 11. Popup type 1 means
                // service help, 2 apply-cancel and 3 view-card.
                holder.setOnClickListener(R.id.ticket_cancle_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // The user ID and the order's flags are read again at tap time rather than
                        // taken from binding.
                        int uid = (Integer) PrefsHelper.get(OrderListActivity.this, "ACCESS_UID", 0);
                        if (uid == order.getiSellerUserID()) {
                            if (order.isbIsServiceIn()) {
                            } else if (order.isbIsReferCancel()) {
                                // Seller with a cancel request whose role is not 2: service help
                                // plus a second option that shows the cancel reason.
                                if (order.getTiCancelRole() == 2) {
                                } else {
                                    //客服協助
                                    showOrderActionPopup(holder.getView(R.id.ticket_cancle_text),
                                            "客服協助", 1,
                                            "查看理由", order);
                                }

                            } else {

                                String status = order.getcOrderStatus();

                                if ("02".equals(status)) {
                                    // Only a still-cancellable 02 order offers apply-cancel; the
                                    // other 02 note does nothing when tapped.
                                    if (order.isbIsCanCancelOrder()) {
                                        showOrderActionPopup(holder.getView(R.id.ticket_cancle_text),
                                                "申請取消", 2,
                                                "", order);
                                    }
                                } else if ("03".equals(status)) {
                                    if (order.isbIsBuyerJudged() && ("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates()))) {
                                        if (order.getTiDeliverType() != 2) {
                                            showOrderActionPopup(holder.getView(R.id.ticket_cancle_text),
                                                    "查看卡密", 3,
                                                    "", order);
                                        }
                                    }
                                }
                            }
                        } else if (uid == order.getiBuyerUserID()) {

                            if (order.isbIsServiceIn()) {
                            } else if (order.isbIsReferCancel()) {
                                // A buyer with a cancel request whose role is not 1 gets the same
                                // two options as the seller case above.
                                if (order.getTiCancelRole() == 1) {
                                } else {
                                    //客服協助
                                    showOrderActionPopup(holder.getView(R.id.ticket_cancle_text),
                                            "客服協助", 1,
                                            "查看理由", order);
                                }
                            } else {
                                String status = order.getcOrderStatus();
                                if ("03".equals(status)) {
                                    // Matches the buyer status 03 case that showed the note:
                                    // category 04 or 09, not judged, deliver type not 2. The popup
                                    // then has only the service-help option.
                                    if (("04".equals(order.getcGoodsCates())||"09".equals(order.getcGoodsCates())) && !order.isbIsBuyerJudged() && order.getTiDeliverType() != 2) {
                                        //客服協助
                                        showOrderActionPopup(holder.getView(R.id.ticket_cancle_text),
                                                "客服協助", 1,
                                                "", order);
                                    }
                                }
                            }
                        } else {
                            AppLog.logError("服務器異常了，該訂單當前用戶既不是買家也不是賣家");
                            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                        }
                    }
                });
            }
        };

        orderListView.setAdapter(orderAdapter);

    }

    /**
     * Wires the pull-to-refresh header and the load-more footer; it needs orderAdapter,
     * orderListView and orderListPresenter to exist, which onCreate creates first.
     */
    private void initRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.order_list_swipe_container);
        refreshStatusText = (TextView) findViewById(R.id.refresh_status_text);
        refreshTimeText = (TextView) findViewById(R.id.refresh_time_text);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Shows the refreshing text and returns the footer to its normal state before any
                // reload.
                refreshStatusText.setText(getResources().getString(R.string.refreshing_now));
                refreshLayout.setLoadingState(false, false, false);

                // Online, a refresh restarts paging: page 1, both static flags cleared, rows
                // emptied and the list scrolled to the top before page 1 is requested.
                if (checkNetworkAvailable()) {
                    // Refreshing data
                    pageIndex = 1;
                    isLastPage = false;
                    isListEmpty = false;
                    orderAdapter.clear();
                    orderListView.smoothScrollToPosition(0);
                    orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                } else {
                    // Offline, the spinner is still stopped so the header does not stay in the
                    // refreshing state.
                    finishRefreshing();
                }
            }

            @Override
            public void onPullPastThreshold() {
                // Both pull callbacks show the last update time that finishRefreshing stores under
                // the same preferences key, or a no-record text when nothing is stored yet.
                refreshStatusText.setText(getResources().getString(R.string.refreshing_pull_down_show_update_time));
                String time = (String) PrefsHelper.get(OrderListActivity.this, "PRE_REFRESH_TIME_NO_33", "");
                if (!"".equals(time) && time != null) {
                    refreshTimeText.setText(getResources().getString(R.string.last_update_time_prefix) + time);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.last_update_time_no_record));

                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.pull_up_to_refresh));
                String time = (String) PrefsHelper.get(OrderListActivity.this, "PRE_REFRESH_TIME_NO_33", "");
                if (!"".equals(time) && time != null) {
                    refreshTimeText.setText(getResources().getString(R.string.last_update_time_prefix) + time);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.last_update_time_no_record));
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // loadNextPage runs first, so pageIndex and isLastPage already describe the next
                // page when the checks below run.
                if (checkNetworkAvailable()) {
                    loadNextPage();

                    // An empty dataset shows the empty footer. Past the last page, e.g. totalPages
                    // 3 and pageIndex 3 when loadNextPage found no more, the no-more footer
                    // appears; the same flag pattern is used in showOrders. Otherwise the advanced
                    // page is requested.
                    if (isListEmpty) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (isLastPage || totalPages < pageIndex) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                        }
                    }
                } else {
                    // Offline, the footer is returned to its normal state without loading.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });

    }

    /**
     * Builds the tab set for the current role and custom type. Each tab gets its position as index
     * ID and the custom type it loads; onTypeClick receives both, and selectNaviTab selects by
     * position. A seller type outside both case lists leaves naviButtons unset.
     */
    private void initNaviButtons() {
        if (isSeller) {
            switch (orderCustomType) {
                case 3:
                case 6:
                case 7:
                case 8:
                case 9:
                    // Seller set of five tabs loading custom types 6, 3, 7, 8 and 9 in that order;
                    // the fifth tab's layout is made visible.
                    naviButtons = new NaviTypeButton[5];

                    naviButtons[0] = (NaviTypeButton) findViewById(R.id.navi_button_1);
                    naviButtons[1] = (NaviTypeButton) findViewById(R.id.navi_button_2);
                    naviButtons[2] = (NaviTypeButton) findViewById(R.id.navi_button_3);
                    naviButtons[3] = (NaviTypeButton) findViewById(R.id.navi_button_4);

                    subNaviLayout.setVisibility(View.VISIBLE);
                    naviButtons[4] = (NaviTypeButton) findViewById(R.id.navi_button_5);

                    naviButtons[0].setTitle(getString(R.string.title_order_list_menu_waiting_rating));
                    naviButtons[0].setIndexID(0);
                    naviButtons[0].setmCustomType(6);
                    naviButtons[0].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[0].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[0].setNaviTypeButtonOnClickListener(this);

                    naviButtons[1].setTitle(getString(R.string.title_order_list_menu_paying));
                    naviButtons[1].setIndexID(1);
                    naviButtons[1].setmCustomType(3);
                    naviButtons[1].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[1].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[1].setNaviTypeButtonOnClickListener(this);

                    naviButtons[2].setTitle(getString(R.string.title_order_list_menu_changed_price));
                    naviButtons[2].setIndexID(2);
                    naviButtons[2].setmCustomType(7);
                    naviButtons[2].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[2].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[2].setNaviTypeButtonOnClickListener(this);

                    naviButtons[3].setTitle(getString(R.string.title_order_list_menu_rejected_price));
                    naviButtons[3].setIndexID(3);
                    naviButtons[3].setmCustomType(8);
                    naviButtons[3].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[3].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[3].setNaviTypeButtonOnClickListener(this);

                    naviButtons[4].setTitle(getString(R.string.title_v2_order_service));
                    naviButtons[4].setIndexID(4);
                    naviButtons[4].setmCustomType(9);
                    naviButtons[4].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[4].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[4].setNaviTypeButtonOnClickListener(this);
                    break;
                // Seller set of four tabs loading custom types 1, 4, 5 and 11; the fifth tab's
                // layout is hidden.
                case 1:
                case 4:
                case 5:
                case 11:
                    naviButtons = new NaviTypeButton[4];

                    naviButtons[0] = (NaviTypeButton) findViewById(R.id.navi_button_1);
                    naviButtons[1] = (NaviTypeButton) findViewById(R.id.navi_button_2);
                    naviButtons[2] = (NaviTypeButton) findViewById(R.id.navi_button_3);
                    naviButtons[3] = (NaviTypeButton) findViewById(R.id.navi_button_4);

                    subNaviLayout.setVisibility(View.GONE);

                    naviButtons[0].setTitle(getString(R.string.title_order_list_menu_all));
                    naviButtons[0].setIndexID(0);
                    naviButtons[0].setmCustomType(1);
                    naviButtons[0].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[0].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[0].setNaviTypeButtonOnClickListener(this);

                    naviButtons[1].setTitle(getString(R.string.title_order_list_menu_handing_over));
                    naviButtons[1].setIndexID(1);
                    naviButtons[1].setmCustomType(4);
                    naviButtons[1].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[1].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[1].setNaviTypeButtonOnClickListener(this);

                    naviButtons[2].setTitle(getString(R.string.order_list_status_receiving));
                    naviButtons[2].setIndexID(2);
                    naviButtons[2].setmCustomType(5);
                    naviButtons[2].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[2].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[2].setNaviTypeButtonOnClickListener(this);

                    naviButtons[3].setTitle(getString(R.string.order_list_status_rating));
                    naviButtons[3].setIndexID(3);
                    naviButtons[3].setmCustomType(11);
                    naviButtons[3].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[3].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[3].setNaviTypeButtonOnClickListener(this);
                    break;
            }
        } else {

            // Buyers always get four tabs and never the fifth. Types 1, 7, 8 and 9 use the set
            // loading 1, 7, 8 and 9; types 3, 4, 5 and 6 use the set loading 3, 4, 5 and 6; any
            // other type leaves the four buttons unconfigured.
            subNaviLayout.setVisibility(View.GONE);

            naviButtons = new NaviTypeButton[4];

            naviButtons[0] = (NaviTypeButton) findViewById(R.id.navi_button_1);
            naviButtons[1] = (NaviTypeButton) findViewById(R.id.navi_button_2);
            naviButtons[2] = (NaviTypeButton) findViewById(R.id.navi_button_3);
            naviButtons[3] = (NaviTypeButton) findViewById(R.id.navi_button_4);


            switch (orderCustomType) {
                case 1:
                case 7:
                case 8:
                case 9:
                    naviButtons[0].setTitle(getString(R.string.title_order_list_menu_all));
                    naviButtons[0].setIndexID(0);
                    naviButtons[0].setmCustomType(1);
                    naviButtons[0].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[0].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[0].setNaviTypeButtonOnClickListener(this);

                    naviButtons[1].setTitle(getString(R.string.title_order_list_menu_changed_price));
                    naviButtons[1].setIndexID(1);
                    naviButtons[1].setmCustomType(7);
                    naviButtons[1].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[1].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[1].setNaviTypeButtonOnClickListener(this);

                    naviButtons[2].setTitle(getString(R.string.title_order_list_menu_rejected_price));
                    naviButtons[2].setIndexID(2);
                    naviButtons[2].setmCustomType(8);
                    naviButtons[2].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[2].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[2].setNaviTypeButtonOnClickListener(this);

                    naviButtons[3].setTitle(getString(R.string.title_v2_order_service));
                    naviButtons[3].setIndexID(3);
                    naviButtons[3].setmCustomType(9);
                    naviButtons[3].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[3].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[3].setNaviTypeButtonOnClickListener(this);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:

                    naviButtons[0].setTitle(getString(R.string.title_order_list_menu_paying));
                    naviButtons[0].setIndexID(0);
                    naviButtons[0].setmCustomType(3);
                    naviButtons[0].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[0].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[0].setNaviTypeButtonOnClickListener(this);

                    naviButtons[1].setTitle(getString(R.string.title_order_list_menu_handing_over));
                    naviButtons[1].setIndexID(1);
                    naviButtons[1].setmCustomType(4);
                    naviButtons[1].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[1].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[1].setNaviTypeButtonOnClickListener(this);

                    naviButtons[2].setTitle(getString(R.string.order_list_status_receiving));
                    naviButtons[2].setIndexID(2);
                    naviButtons[2].setmCustomType(5);
                    naviButtons[2].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[2].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[2].setNaviTypeButtonOnClickListener(this);

                    naviButtons[3].setTitle(getString(R.string.title_order_list_menu_waiting_rating));
                    naviButtons[3].setIndexID(3);
                    naviButtons[3].setmCustomType(6);
                    naviButtons[3].setSelectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_white));
                    naviButtons[3].setUnselectedImage(ContextCompat.getDrawable(OrderListActivity.this, R.drawable.indicator_line_grey));
                    naviButtons[3].setNaviTypeButtonOnClickListener(this);

                    break;
            }
        }
    }

    @Override
    public void onTypeClick(int index, int customType) {
        // A tap on the tab of the active type is ignored; a new type is stored, tracked and
        // selected, and the selection reloads page 1.
        if (orderCustomType != customType) {
            orderCustomType = customType;
            trackTabEvent(orderCustomType);
            selectNaviTab(index);
        }
    }

    /**
     * Opens the buyer rating screen with the order and goods details; KEY_ORDER_INVOICE is 1 when
     * the seller currency code is 1 and 0 for any other code.
     */
    private void openEvaluateBuyers(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderEvaluateBuyersActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());
            intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
            intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
            intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());
            if(order.getTiSellerCurrency() == 1){
                intent.putExtra("KEY_ORDER_INVOICE", 1);
            }else{
            intent.putExtra("KEY_ORDER_INVOICE", 0);

            }

            startActivity(intent);
        }
    }

    /**
     * Sends a screen-view event for types 3, 4 and 5 in both roles and for type 11 for sellers
     * only; every other type and role sends nothing.
     */
    private void trackTabEvent(int customType) {
        switch (customType) {
            case 1:
                if (isSeller) {

                } else {

                }
                break;
            case 3:
                if (isSeller) {
                    sendScreenView("seller order list paying", "", "");
                } else {
                    sendScreenView("order list paying", "", "");
                }
                break;
            case 4:
                if (isSeller) {
                    sendScreenView("seller order list handing over", "", "");
                } else {
                    sendScreenView("order list handing over", "", "");
                }
                break;
            case 5:
                if (isSeller) {
                    sendScreenView("seller order list receiving", "", "");
                } else {
                    sendScreenView("order list receiving", "", "");
                }
                break;
            case 6:
                if (isSeller) {

                } else {

                }
                break;
            case 7:
                if (isSeller) {

                } else {

                }
                break;
            case 8:
                if (isSeller) {

                } else {

                }
                break;
            case 9:
                if (isSeller) {

                } else {

                }
                break;
            case 11:
                if (isSeller) {
                    sendScreenView("seller order list rating", "", "");
                } else {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the button at index selected and every other button unselected; an index outside the
     * array leaves them all unselected. Online, it then clears the rows, scrolls to the top and
     * requests page 1 for the current orderCustomType.
     */
    private void selectNaviTab(int index) {
        if (naviButtons == null) {
            return;
        }

        for (int i = 0; i < naviButtons.length; i++) {

            if (index >= 0 && index < naviButtons.length && i == index) {
                naviButtons[i].setSelectedButton(true);
            } else {
                naviButtons[i].setSelectedButton(false);
            }
        }

        if (checkNetworkAvailable()) {
            // Refreshing data
            pageIndex = 1;
            orderAdapter.clear();
            orderListView.smoothScrollToPosition(0);
            isLastPage = false;
            orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
        }
    }

    /**
     * Shows a popup near the tapped note with one or two options. For sellers, typeID picks what
     * the first option does (1 service help, 2 apply-cancel, 3 view-card); for buyers it always
     * opens service help. The second option shows the order's stored cancel reason.
     */
    private void showOrderActionPopup(View view, String content, int typeID, String content2, Order order) {
        LayoutInflater inflater = LayoutInflater.from(OrderListActivity.this);
        View popupContentView = inflater.inflate(R.layout.order_pop_center, null);

        TextView popupTitle1 = (TextView) popupContentView.findViewById(R.id.title_1);
        LinearLayout popupTitle2Layout = (LinearLayout) popupContentView.findViewById(R.id.title_2_layout);
        TextView popupTitle2 = (TextView) popupContentView.findViewById(R.id.title_2);

        popupTitle1.setText(content);

        // A null or empty second label hides the whole second-option layout, not just its text.
        if (content2 == null || "".equals(content2)) {
            popupTitle2Layout.setVisibility(View.GONE);
        } else {
            popupTitle2.setText(content2);
        }

        // Focusable popup sized to its content, kept in popupWindow so a tapped option can dismiss
        // it.
        popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for the popup to close on an outside touch on older
        // Android versions; an empty ColorDrawable makes it transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] pos = PopupLocator.computePopupPosition(view, popupContentView);
        // x is fixed at 20 pixels from the left edge; only y comes from PopupLocator.
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 20, pos[1]);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Dismissed before acting, skipped once the activity is finishing.
                if (!isFinishing() && popupWindow != null) {
                    popupWindow.dismiss();
                }

                // A missing user ID (0) closes this screen instead of acting.
                int uid = (Integer) PrefsHelper.get(OrderListActivity.this, "ACCESS_UID", 0);
                if (uid == 0) {
                    finish();
                    return;
                }

                if (uid == order.getiSellerUserID()) {
                    switch (v.getId()) {
                        case R.id.title_1:
                            if (typeID == 1) {
                                //客服協助
                                openAppealType(order);
                            } else if (typeID == 2) {
                                //申請取消
                                openCancelAppeal(order);
                            } else if (typeID == 3) {
                                //查看卡密
                                openSellerCard(order, true);
                            }
                            break;
                        case R.id.title_2:
                            // The reason dialog's title depends on which party the viewer is,
                            // tested buyer first; an empty or missing reason shows an error dialog
                            // instead.
                            if (order != null && order.getNcCancelDesc() != null
                                    && !"".equals(order.getNcCancelDesc())) {
                                if (uid == order.getiBuyerUserID()) {
                                    showTitledDialog("賣家取消理由", order.getNcCancelDesc());
                                } else if (uid == order.getiSellerUserID()) {
                                    showTitledDialog("買家取消理由", order.getNcCancelDesc());
                                }
                            } else {
                                showErrorDialog("伺服器不給力");
                            }
                            break;
                    }
                } else if (uid == order.getiBuyerUserID()) {
                    switch (v.getId()) {
                        case R.id.title_1:
                            //客服協助
                            openAppealType(order);
                            break;
                        case R.id.title_2:
                            if (order != null && order.getNcCancelDesc() != null
                                    && !"".equals(order.getNcCancelDesc())) {
                                if (uid == order.getiBuyerUserID()) {
                                    showTitledDialog("賣家取消理由", order.getNcCancelDesc());
                                } else if (uid == order.getiSellerUserID()) {
                                    showTitledDialog("買家取消理由", order.getNcCancelDesc());
                                }
                            } else {
                                showErrorDialog("伺服器不給力");
                            }
                            break;
                    }
                } else {
                    AppLog.logError("服務器異常了，該訂單當前用戶既不是買家也不是賣家");
                    showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                }

            }
        };

        popupTitle1.setOnClickListener(listener);
        popupTitle2.setOnClickListener(listener);
    }

    /**
     * Shows a one-option copy popup above the long-pressed order number; tapping the option
     * dismisses it and copies the order number captured at long-press time.
     */
    private void showCopyPopup(View view, final String orderNo) {
        LayoutInflater inflater = LayoutInflater.from(OrderListActivity.this);
        View popupContentView = inflater.inflate(R.layout.order_pop_up, null);

        TextView popupTitle1 = (TextView) popupContentView.findViewById(R.id.text);
        popupTitle1.setText(getResources().getString(R.string.btn_copy));

        final PopupWindow popup = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable());
        int[] pos = PopupLocator.computePopupPosition(view, popupContentView);
        // x is pinned at 40 pixels, and y is raised 60 pixels above the computed position.
        pos[0] = 40;
        // anchor on the attached view; the popup's own content view has no window token yet
        popup.showAtLocation(view, Gravity.START | Gravity.TOP, pos[0], pos[1] - 60);

        popupTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isFastClick()) {
                    return;
                }
                if (!isFinishing() && popup != null) {
                    popup.dismiss();
                }
                copyToClipboard(orderNo, OrderListActivity.this);
            }
        });
    }

    /**
     * Error path of the list request. The spinner is stopped first, and only answers tagged with
     * title, the tag every loadOrders call here passes, touch the list. Session errors open the
     * login-expired dialog and return with the rows kept; the empty-dataset message, in either
     * character form, sets isListEmpty, shows the empty footer and hides the back-to-top button.
     * Every other result with this tag ends with the rows cleared.
     */
    @Override
    public void onApiResult(String errorMsg, int statusCode, Object tag) {
        finishRefreshing();
        if (tag.equals(title)) {
            if (errorMsg != null && !"".equals(errorMsg)) {
                if (handleSessionMessage(errorMsg) || handleLoginCode(statusCode)) {
                    showLoginExpiredDialog(false);
                    return;
                } else {
                    if ("數据集为空".equals(errorMsg) || "數據集為空".equals(errorMsg)) {
                        isListEmpty = true;
                        refreshLayout.setLoadingState(false, false, true);
                        backToTopButton.hide();
                        AppLog.logError("没有订單");
                    }
                }
            }
            orderAdapter.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only while the spinner runs. After a 1000 ms delay, unless the activity is finishing,
     * it stops and resets the header and stores the current time as a friendly string under the
     * key the pull callbacks read.
     */
    private void finishRefreshing() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String updateTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(OrderListActivity.this, "PRE_REFRESH_TIME_NO_33", updateTime);
                        refreshStatusText.setText(getResources().getString(R.string.pull_up_to_refresh));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Opens the cancel appeal screen with the order number and both user IDs; used by the buyer's
     * close-trade and apply-cancel and by the seller's apply-cancel popup option.
     */
    private void openCancelAppeal(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderAppealCancleActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_BUYER_ID", order.getiBuyerUserID());
            intent.putExtra("KEY_SELLER_ID", order.getiSellerUserID());
            startActivity(intent);
        }
    }

    /**
     * Opens the appeal type screen with appeal type 2 and KEY_IS_BUYER taken from the stored user
     * ID: 1 for the order's buyer, 0 for its seller. No stored ID (0) closes this screen, and an
     * ID matching neither party returns without opening anything.
     */
    private void openAppealType(Order order) {
        if (checkNetworkAvailable()) {
            int isBuyer = 0;
            int uid = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
            if (uid == 0) {
                finish();
                return;
            }
            if (uid == order.getiSellerUserID()) {//賣家角色
                isBuyer = 0;
            } else if (uid == order.getiBuyerUserID()) {//買家角色
                isBuyer = 1;
            } else {//不是该订单的买家也不是该订单的卖家
                return;
            }

            Intent intent = new Intent(this, AppealTypeActivity.class);
            intent.putExtra("KEY_APPEAL_TYPE", 2);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_IS_BUYER", isBuyer);
            startActivity(intent);

        }
    }

    /**
     * Buyer card screen, keyed only by order number.
     */
    private void openOrderCard(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderCardActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            startActivity(intent);
        }
    }

    /**
     * Reached from the agree-cancel dialog's dialog_cancel view; passes the order number and both
     * user IDs.
     */
    private void openCancelAgreeEstimate(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderCancleAgreeEstimateActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_BUYER_ID", order.getiBuyerUserID());
            intent.putExtra("KEY_SELLER_ID", order.getiSellerUserID());
            startActivity(intent);
        }
    }

    /**
     * Passes both currency codes and the current price string along with the order number.
     */
    private void openChangePrice(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderChangePriceActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_Buyer_Currency", order.getTiBuyerCurrency());
            intent.putExtra("KEY_Seller_Currency", order.getTiSellerCurrency());
            intent.putExtra("KEY_ORDER_PRICES", order.getDcPrice());
            startActivity(intent);
        }
    }

    /**
     * Opens the order message list with the goods details and both user IDs; both contact buttons
     * use it.
     */
    private void openOrderMessages(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderMsgListNewActivity.class);
            intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());
            intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
            intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_SELLER_ID", order.getiSellerUserID());
            intent.putExtra("KEY_BUYER_ID", order.getiBuyerUserID());
            intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());
            startActivity(intent);
        }
    }

    /**
     * Logs a payment-button event, then opens the payment-type list for the order.
     */
    private void openPaymentTypes(Order order) {
        if (checkNetworkAvailable()) {
            sendEvent("order list", "paying payment button", "");
            Intent intent = new Intent(this, OrderPayTypeListActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            startActivity(intent);
        }
    }

    /**
     * Opens the receive-goods screen; KEY_ORDER_INVOICE is always 0 here, unlike
     * openEvaluateBuyers.
     */
    private void openReceiveGoods(Order order) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderReceiveActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());
            intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
            intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
            intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());
            int invoice = 0;
            intent.putExtra("KEY_ORDER_INVOICE", invoice);
            startActivity(intent);

        }
    }

    /**
     * isCanChangeBtn is passed as KEY_Seller_can_change_card: true from view-card (15) and popup
     * type 3, false from take-card-number (8) and typeID 24.
     */
    private void openSellerCard(Order order, boolean isCanChangeBtn) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, OrderCardSellerActivity.class);
            intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
            intent.putExtra("KEY_Seller_can_change_card", isCanChangeBtn);
            startActivity(intent);
        }
    }

    /**
     * Back goes to the main screen through gotoMain(4) instead of the default finish; a fast
     * repeat press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (AppUtils.isFastClick()) {
            return;
        }
        gotoMain(4);
    }

    /**
     * The notice frame returns to the main screen like back does; the floating button scrolls the
     * list to the top.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                gotoMain(4);
                break;
            case R.id.btn_back_to_top:
                orderListView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onResume() {
        // The currency is re-read on each resume so rows and the price dialog use the current one,
        // and the screen view of the current tab is sent again.
        super.onResume();
        currencyType = ShopApplication.getCurrencyType();

        trackTabEvent(orderCustomType);

        // A currency of 0 is treated as signed out. Otherwise page 1 is reloaded on each resume
        // unless the last page was reached.
        if (currencyType == 0) {
            gotoLogin(false);
        } else {
            // Loading data at the first time
            if (checkNetworkAvailable() && !isLastPage) {
                pageIndex = 1;
                orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
            }
        }
    }

    /**
     * Setup order matters: the presenters, subNaviLayout and orderListView must exist before
     * initNaviButtons, initOrderAdapter and initRefreshLayout use them, and title must be set
     * before selectNaviTab because it is the tag onApiResult checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class redirects to the splash screen, nothing else is set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.order_list_screen, rootView);
        applyDefaultStatusBarColor();

        showNoticeImage(R.drawable.ic_order_main);
        noticeFrame.setOnClickListener(this);

        // Cleared here because the static flag may still hold a value left by an earlier instance.
        isLastPage = false;

        priceFormat = new DecimalFormat("0.00");

        Intent intent = getIntent();
        // A missing KEY_ORDER_CUSTOMTYPE defaults to 3. KEY_IS_BUYER 0 or absent leaves the role
        // to ShopApplication; any other value forces the buyer view.
        orderCustomType = intent.getIntExtra("KEY_ORDER_CUSTOMTYPE", 3);
        if (intent.getIntExtra("KEY_IS_BUYER", 0) == 0) {
            isSeller = ShopApplication.isSellerRole();
        } else {
            isSeller = false;
        }

        currencyType = ShopApplication.getCurrencyType();

        // A currency of 0 sends the user to login, and none of the views below are set up.
        if (currencyType == 0) {
            gotoLogin(false);
        } else {

            // Both presenters report back to this activity, which implements their view
            // interfaces.
            orderListPresenter = new OrderListApi(this, this);
            orderOperationPresenter = new OrderActionPresenter(this, this);

            subNaviLayout = (LinearLayout) findViewById(R.id.navi_button_5_layout);

            orderListView = (ListView) findViewById(R.id.order_list);

            initNaviButtons();
            initOrderAdapter();
            initRefreshLayout();

            backToTopButton = (FloatingActionButton) findViewById(R.id.btn_back_to_top);
            backToTopButton.setOnClickListener(this);

            // Maps the custom type to the position of the tab that loads it in the set
            // initNaviButtons chose; e.g. a seller with type 3 gets the five-tab set, where
            // position 1 loads type 3. The selection also requests page 1, and an unlisted type
            // selects nothing.
            if (isSeller) {
                showSubtitle(getResources().getString(R.string.side_menu_seller_order_list));
                title = getResources().getString(R.string.side_menu_seller_order_list);
                switch (orderCustomType) {
                    case 1:
                        selectNaviTab(0);
                        break;
                    case 3:
                        selectNaviTab(1);
                        break;
                    case 4:
                        selectNaviTab(1);
                        break;
                    case 5:
                        selectNaviTab(2);
                        break;
                    case 6:
                        selectNaviTab(0);
                        break;
                    case 7:
                        selectNaviTab(2);
                        break;
                    case 8:
                        selectNaviTab(3);
                        break;
                    case 9:
                        selectNaviTab(4);
                        break;
                    case 11:
                        selectNaviTab(3);
                        break;

                }
            } else {
                // Buyer mapping: types 1 and 3 go to position 0, 4 and 7 to 1, 5 and 8 to 2, 6 and
                // 9 to 3, matching the two buyer tab sets.
                showSubtitle(getResources().getString(R.string.side_menu_buyer_order_list));
                title = getResources().getString(R.string.side_menu_buyer_order_list);
                switch (orderCustomType) {
                    case 1:
                        selectNaviTab(0);
                        break;
                    case 3:
                        selectNaviTab(0);
                        break;
                    case 4:
                        selectNaviTab(1);
                        break;
                    case 5:
                        selectNaviTab(2);
                        break;
                    case 6:
                        selectNaviTab(3);
                        break;
                    case 7:
                        selectNaviTab(1);
                        break;
                    case 8:
                        selectNaviTab(2);
                        break;
                    case 9:
                        selectNaviTab(3);
                        break;
                }
            }
        }
    }

    /**
     * Resets the static paging flags so the next instance starts from page 1.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLastPage = false;
        isListEmpty = false;
        pageIndex = 1;
    }

    /**
     * Derives the page count and either advances pageIndex or marks the last page; it does nothing
     * before the first page has arrived. E.g. total 45 with pageSize 20: 45 % 20 is 5, so
     * ceil(2.25) gives 3 pages, while a total of 40 divides evenly into 2. With 3 pages, pageIndex
     * 2 moves to 3, and pageIndex 3 sets isLastPage.
     */
    public void loadNextPage() {
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();

        if (totalPages % pageSize == 0) {
            totalPages = pagination.getTotal() / pageSize;
        } else {
            totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        }

        if (totalPages > pageIndex) {
            pageIndex++;
        } else {
            isLastPage = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * Success path of the list request. On page 1 a non-empty result replaces all rows and scrolls
     * to the top; later pages are appended. A total below pageSize on page 1 shows the no-more
     * footer at once, e.g. 12 orders with pageSize 20. An empty later page shows the no-more
     * footer, an empty page 1 clears the rows and shows the empty footer, and the spinner is
     * stopped last.
     */
    @Override
    public void showOrders(OrdersListModel model) {
        // Kept for loadNextPage.
        pagination = model.getPagination();

        backToTopButton.show();

        if (model.getData().size() > 0) {
            if (pageIndex == 1) {
                isListEmpty = false;
                orderAdapter.clear();
                orderAdapter.addAll(model.getData());
                orderAdapter.notifyDataSetChanged();
                orderListView.smoothScrollToPosition(0);

                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    isLastPage = false;
                    isListEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                orderAdapter.addAll(model.getData());
                orderAdapter.notifyDataSetChanged();
            }
        } else {
            if (pageIndex != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        finishRefreshing();
    }

    /**
     * Error while loading the changed price for typeID 6: session errors open the login-expired
     * dialog, and any other message is shown for 3000 ms.
     */
    @Override
    public void showPriceDetailError(String msg, int errorCode) {
        if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(false);
            return;
        }
        showTimedDialog(msg, 3000, false);
    }

    /**
     * Answer to refuseBuyerPriceChange. The string "true" means success, which shows a short
     * dialog and reloads page 1; any other string is an error message, checked for an expired
     * session first.
     */
    @Override
    public void showPriceChangeRefused(String result, int errorCode) {
        if ("true".equals(result)) {

            showTimedDialog("拒絕改價成功", 1000, true);

            if (checkNetworkAvailable()) {
                pageIndex = 1;
                isLastPage = false;
                isListEmpty = false;
                orderAdapter.clear();
                orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
            }
        } else {
            if (handleSessionMessage(result) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }
            showTimedDialog(result, 3000, false);
        }
    }

    /**
     * Left empty; this result changes nothing on this screen.
     */
    @Override
    public void showCancelRequested(String result, int errorCode, boolean isSuccess) {
    }

    /**
     * Answer to rejectCancelOrder with a JSON body. Status true shows success and reloads page 1;
     * status false shows info, or a fallback text when info is empty, and still reloads unless the
     * session has expired. isSuccess false does nothing, and a parse error shows the data error
     * dialog.
     */
    @Override
    public void showCancelRejected(String result, int errorCode, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    showTimedDialog("拒絕取消成功", 1000, true);
                    if (checkNetworkAvailable()) {
                        pageIndex = 1;
                        isLastPage = false;
                        isListEmpty = false;
                        orderAdapter.clear();
                        orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                    }
                } else {
                    String message = obj.getString("info");
                    if (message == null || "".equals(message)) {
                        showTimedDialog("同意拒絕取消申請失敗，請稍後再試", 3000, false);
                    } else {
                        // The code passed to handleLoginCode is read from the JSON body through
                        // getErrCode.
                        if (handleSessionMessage(message) || handleLoginCode(getErrCode(obj))) {
                            showLoginExpiredDialog(false);
                            return;
                        }
                        showTimedDialog(message, 3000, false);
                    }

                    if (checkNetworkAvailable()) {
                        pageIndex = 1;
                        isLastPage = false;
                        isListEmpty = false;
                        orderAdapter.clear();
                        orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                    }
                }
            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Answer to agreeCancelOrder, handled the same way as showCancelRejected with its own
     * messages.
     */
    @Override
    public void showCancelAgreed(String result, int errorCode, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    showTimedDialog("同意取消訂單成功", 1000, true);
                    if (checkNetworkAvailable()) {
                        pageIndex = 1;
                        isLastPage = false;
                        isListEmpty = false;
                        orderAdapter.clear();
                        orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                    }
                } else {
                    String message = obj.getString("info");
                    if (message == null || "".equals(message)) {
                        showTimedDialog("同意取消申請並評價失敗，請稍後再試", 3000, false);
                    } else {
                        if (handleSessionMessage(message) || handleLoginCode(getErrCode(obj))) {
                            showLoginExpiredDialog(false);
                            return;
                        }
                        showTimedDialog(message, 3000, false);
                    }

                    if (checkNetworkAvailable()) {
                        pageIndex = 1;
                        isLastPage = false;
                        isListEmpty = false;
                        orderAdapter.clear();
                        orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                    }
                }
            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Answer to agreeBuyerPriceChange. Success resets paging and clears the rows, then opens the
     * payment-type list for selectedOrder; no reload is requested here, and onResume requests page
     * 1 again when this screen returns online. Failures check the session first, then show the
     * message.
     */
    @Override
    public void showPriceChangeAgreed(String result, int errorCode, boolean isSuccess) {
        if (isSuccess) {
            pageIndex = 1;
            isLastPage = false;
            isListEmpty = false;
            orderAdapter.clear();
            openPaymentTypes(selectedOrder);

        } else {
            if (handleSessionMessage(result) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }

            showTimedDialog(result, 3000, true);
        }
    }

    /**
     * Answer to deliverOrder. Status true shows success with an event; status false logs a failure
     * event and shows info or the login-expired dialog. After either outcome page 1 is reloaded
     * when online. isSuccess false or a parse error logs the failure event and shows an error.
     */
    @Override
    public void showOrderDelivered(String result, int errorCode, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    showTimedDialog("移交成功", 1000, true);
                    sendEvent("seller goods list", "handing over confirm success", "");
                } else {
                    sendEvent("seller goods list", "handing over confirm fail", "");
                    if (handleSessionMessage(obj.getString("info")) || handleLoginCode(getErrCode(obj))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(obj.getString("info"), 3000, false);
                    }
                }
                if (checkNetworkAvailable()) {
                    pageIndex = 1;
                    isLastPage = false;
                    isListEmpty = false;
                    orderAdapter.clear();
                    orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
                }
            } catch (JSONException e) {
                sendEvent("seller goods list", "handing over confirm fail", "");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("seller goods list", "handing over confirm fail", "");
            showTimedDialog(result, 3000, false);
        }
    }

    @Override
    public void showSellerPriceChanged(String result, int errorCode, boolean isSuccess) {
    }

    @Override
    public void showOrderEvaluated(String result, int errorCode, boolean isSuccess) {
    }

    @Override
    public void showPayOrderCancelled(String result, int errorCode) {
        // The string "true" means success. The rows are not cleared here because showOrders
        // replaces them when pageIndex is 1. Any other string is shown as the error after the
        // session check.
        if ("true".equals(result)) {
            // Reloads from page 1.
            pageIndex = 1;
            isLastPage = false;
            isListEmpty = false;
            orderListPresenter.loadOrders(orderCustomType, pageSize, pageIndex, title, isSeller);
            showTimedDialog("取消交易成功", 1000, true);
        } else {
            if (handleSessionMessage(result) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }
            showTimedDialog(result, 3000, true);
        }
    }

    @Override
    public void showCardInfoUpdated(String result, int errorCode, boolean isSuccess) {
    }

    @Override
    public void showPriceLimits(String result, boolean isSuccess) {
    }

    /**
     * Dialog for agreeing to a cancel request, reached from typeIDs 12 and 20. Its dialog_cancel
     * view opens the agree-and-rate screen, its dialog_confirm view sends agreeCancelOrder
     * directly (answer in showCancelAgreed), and the close icon only dismisses. It returns at once
     * if the activity is finishing.
     */
    protected void showAgreeCancelDialog(final Order order) {
        if (isFinishing()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.order_agree_cancel_evaluation, null);

        final TextView text = (TextView) dialogView.findViewById(R.id.dialog_message);
        final TextView evaluationButton = (TextView) dialogView.findViewById(R.id.dialog_cancel);
        final TextView agreeButton = (TextView) dialogView.findViewById(R.id.dialog_confirm);
        final ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.dialog_close);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is five sixths of the screen, e.g. 1080 px gives 1080 - 180 = 900 px.
        lp.width = width - width / 6;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Scale_Bottom);

        text.setText("同意取消訂單，並互不評價");

        evaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Each dialog button dismisses the dialog before acting, skipping the dismiss
                // while the activity is finishing.
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
                openCancelAgreeEstimate(order);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
                if (checkNetworkAvailable()) {
                    orderOperationPresenter.agreeCancelOrder(order.getVcOrderNo(), 0, "2", "");
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Answer to loadPriceDetail from typeID 6: shows the changed and original prices for
     * confirmation.
     */
    @Override
    public void showLastPrice(OrderManagerLastPriceModel model) {
        showPriceChangedDialog(model.getData().getChanged_price(), model.getData().getOriginal_price());
    }

    /**
     * Dialog comparing the changed price with the original one, not closed by an outside touch.
     * confirm_key sends refuseBuyerPriceChange (answer in showPriceChangeRefused) and cancel_key
     * sends agreeBuyerPriceChange (answer in showPriceChangeAgreed), both for selectedOrder; the
     * close icon only dismisses.
     */
    protected void showPriceChangedDialog(String changed_price, String original_price) {
        if (isFinishing()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.order_price_changed_view, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Seven eighths of the screen width, e.g. 1080 px gives 1080 - 135 = 945 px.
        lp.width = width - width / 8;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Scale_Bottom);

        TextView des = (TextView) dialogView.findViewById(R.id.text);
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.confirm_key);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel_key);

        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.close_key);

        String currency = "";
        String originalPriceStr = "";
        String changedPriceStr = "";

        // Both prices must parse as numbers; Double.valueOf throws otherwise.
        double originalPriceDeb = Double.valueOf(original_price);
        double changedPriceDeb = Double.valueOf(changed_price);

        // Same formatting rules as the rows: codes 2 to 4 give two decimals, code 1 and any other
        // code drop the fraction. E.g. original 100 and changed 89.5 with code 1 give 100 and 89.
        switch (currencyType) {
            case 4:// US
                currency = getResources().getString(R.string.order_price_usd);
                originalPriceStr = priceFormat.format(originalPriceDeb);
                changedPriceStr = priceFormat.format(changedPriceDeb);
                break;
            case 3:// MY
                currency = getResources().getString(R.string.order_price_myr);
                originalPriceStr = priceFormat.format(originalPriceDeb);
                changedPriceStr = priceFormat.format(changedPriceDeb);
                break;
            case 2:// HKG
                currency = getResources().getString(R.string.order_price_hkd);
                originalPriceStr = priceFormat.format(originalPriceDeb);
                changedPriceStr = priceFormat.format(changedPriceDeb);
                break;
            case 1:// TW
                currency = getResources().getString(R.string.order_price_twd);
                originalPriceStr = (int) originalPriceDeb + "";
                changedPriceStr = (int) changedPriceDeb + "";
                break;
            default:// default
                currency = getResources().getString(R.string.order_price_twd);
                originalPriceStr = (int) originalPriceDeb + "";
                changedPriceStr = (int) changedPriceDeb + "";
                break;
        }

        String text = "賣家已將該訂單價格修改為<font color=\"#686868\"><b>"
                + changedPriceStr + "</b></font>" + currency
                + "(原價<font color=\"#686868\"><b>" + originalPriceStr + "</b></font>" + currency + ")，請確認是否繼續操作？";

        // Each price is bold and colored through font tags that Html.fromHtml turns into spans,
        // with the currency label after it.
        text = "賣家已將該訂單價格修改為<font color=\"#ff5f4a\"><b>"
                + changedPriceStr + "</b></font>" + currency
                + "(原價<font color=\"#ff5f4a\"><b>" + originalPriceStr + "</b></font>" + currency + ")，請確認是否繼續操作？";
        des.setText(Html.fromHtml(text));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    orderOperationPresenter.refuseBuyerPriceChange(selectedOrder.getVcOrderNo());
                }
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    orderOperationPresenter.agreeBuyerPriceChange(selectedOrder.getVcOrderNo());
                }
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

    }
}
