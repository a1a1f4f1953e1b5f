/*
 * Shows the user's order messages in a paged, pull-to-refresh list that can be filtered to all,
 * unread or read messages. From the list the user can mark one message or all of them as read,
 * open the order, or delete a message. Requests go through OrderMessageApi with the screen title
 * as the request tag, and results come back through the MessagesView callbacks, mainly
 * showOrderMessages for data and onApiResult for failures, each of which checks that tag. The
 * refresh, load-more, tab and resume paths share the paging state: reload paths reset it to page 1
 * before requesting, while load-more first advances it through updatePaging. filterType,
 * noMoreData and dataEmpty are static, so they outlive one activity instance and are reset again
 * in onCreate, initFilterTabs and onDestroy.
 */
package com.i7391.i7391App.activity.message.msgcenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.orderhandle.OrderDetailActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.MessagesView;
import com.i7391.i7391App.presenter.OrderMessageApi;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.mainmessage.OrderMessages;
import com.i7391.i7391App.model.mainmessage.OrderMessagesModel;
import com.i7391.i7391App.model.mainmessage.SystemMessagesModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageOrderListActivity extends BaseActivity implements View.OnClickListener, MessagesView {

    private MyRefreshLayout refreshLayout;
    private FloatingActionButton floatingButton;
    private OrderMessageApi orderMessageApi;
    private BaseListAdapter<OrderMessages> adapter;
    private ListView listView;

    /**
     * Static, so the value persists across instances in the same process; initFilterTabs sets it
     * back to 0 on every creation, and the value is passed to every loadOrderMessages call.
     */
    private static int filterType = 0; // 0:all, 1: unread, 2: read
    private Pagination pagination;
    private TextView refreshHintText;
    private TextView lastRefreshText;

    private RadioGroup filterGroup;
    private TextView allTab;
    private TextView unreadTab;
    private TextView readTab;

    /**
     * Rows requested per page; also the divisor in updatePaging and the threshold in
     * showOrderMessages for deciding that one page holds everything.
     */
    private int pageSize = 20;
    /**
     * One-based page number of the most recent request; reload paths set it to 1, updatePaging
     * advances it, and onApiResult steps it back when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Page count derived from the last pagination in updatePaging; until that runs it stays 0,
     * which makes the load-more check fall through to the no-more state.
     */
    private int totalPages;
    /**
     * Static like filterType; once set by updatePaging it blocks the reload in onResume and
     * further load-more requests until a tab change, a pull refresh or a deletion clears it.
     */
    private static boolean noMoreData;

    /**
     * Set only when the server reports an empty data set, which makes load-more show the no-data
     * footer instead of asking again.
     */
    private static boolean dataEmpty;
    /**
     * When true, convert paints every row as read regardless of each item's own flag; any reload
     * from page 1 sets it back to false.
     */
    private boolean allRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a redirect the rest of setup is skipped, so none of the views or the API object exist
        // for this instance.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // The list layout is inflated into the base activity's rootView, so the findViewById calls
        // in the init methods below depend on this running first.
        LayoutInflater.from(this).inflate(R.layout.activity_load_more_list, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.user_trans_message));
        showNoticeImage(R.drawable.icon_notice);
        // The banner text acts as the mark-all-read button, handled under banner_frame in onClick.
        showBannerText("一鍵已讀");
        bannerText.setTextSize(13);
        noticeFrame.setOnClickListener(this);
        bannerFrame.setOnClickListener(this);

        // title doubles as the request tag for every load, mark-all and mark-one call; the
        // callbacks ignore results whose tag differs.
        title = getResources().getString(R.string.user_trans_message);
        noMoreData = false; // 每個tab要再確認是否noMoreData
        orderMessageApi = new OrderMessageApi(this, this);

        // The tabs are set up before the list and refresh views; initFilterTabs only touches the
        // tab views, and its listener first runs when the user picks another tab.
        initFilterTabs();
        initListView();
        initRefresh();

        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingButton.setOnClickListener(this);
    }

    // reset paging and read state while leaving
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These static flags would otherwise carry the finished paging state into the next
        // instance of this screen.
        noMoreData = false;
        dataEmpty = false;
        pageIndex = 1;

        allRead = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("notification center transaction message", "", "");

        // Runs on every resume, not just the first, so returning from the order detail screen
        // reloads from page 1 unless paging has reached the end.
        if (checkNetworkAvailable() && !noMoreData) {
            pageIndex = 1;
            orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title);
        }
    }

    /**
     * Binds each OrderMessages item to a row and wires a row tap that marks the item read and
     * opens the detail dialog.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.msg_list);
        adapter = new BaseListAdapter<OrderMessages>(MessageOrderListActivity.this, R.layout.layout_message_list_item) {
            @Override
            protected void convert(final ViewHolder holder, final OrderMessages item) {
                // Only the first row shows line1 and every later row shows line2, so position 0
                // gets a different separator than the rest.
                holder.setVisible(R.id.line1, holder.getPosition() == 0); // 第一個才顯示
                holder.setVisible(R.id.line2, holder.getPosition() != 0);
                holder.setText(R.id.message, item.getNcContent());
                holder.setText(R.id.noticeLabel, item.getNcGoodsName());

                // allRead overrides the per-item flag after a mark-all succeeds, because
                // showAllOrderMessagesMarkedRead only redraws the rows and does not reload them.
                if (allRead) {
                    holder.setTextColor(R.id.noticeLabel, ContextCompat.getColor(MessageOrderListActivity.this, R.color.tab_grey));
                    holder.setText(R.id.unread, getResources().getString(R.string.message_list_item_isRead));
                    holder.setTextColor(R.id.unread, ContextCompat.getColor(MessageOrderListActivity.this, R.color.message_item_text_read));

                } else {
                    holder.setTextColor(R.id.noticeLabel, item.isbIsRead() ? ContextCompat.getColor(MessageOrderListActivity.this, R.color.tab_grey) : ContextCompat.getColor(MessageOrderListActivity.this, R.color.dim_grey));
                    holder.setText(R.id.unread, item.isbIsRead() ? getResources().getString(R.string.message_list_item_isRead) : getResources().getString(R.string.message_list_item_notRead));
                    holder.setTextColor(R.id.unread, item.isbIsRead() ? ContextCompat.getColor(MessageOrderListActivity.this, R.color.message_item_text_read) : ContextCompat.getColor(MessageOrderListActivity.this, R.color.message_item_text_unread));
                }

                holder.setText(R.id.msg_time, item.getdMsgTime());

                // The listener captures this holder and item, so each bind replaces the listener
                // of the recycled row view.
                holder.setOnClickListener(R.id.message_list_item_container, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // The read-state change is applied to the holder's views only and the
                        // request is sent once per tap on an unread item; already-read items open
                        // the dialog without a request.
                        if (!item.isbIsRead()) {
                            holder.setText(R.id.unread, getResources().getString(R.string.message_list_item_isRead));
                            holder.setTextColor(R.id.unread, ContextCompat.getColor(MessageOrderListActivity.this, R.color.message_item_text_read));
                            holder.setTextColor(R.id.noticeLabel, ContextCompat.getColor(MessageOrderListActivity.this, R.color.tab_grey));
                            orderMessageApi.markOrderMessageRead(item.getiMsgID(), "交易簡訊");
                        }

                        showOrderDialog(item);
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Resets the filter to "all", checks the matching radio button, and makes the underline of the
     * chosen tab the only visible one.
     */
    private void initFilterTabs() {
        allTab = findViewById(R.id.tab_all);
        unreadTab = findViewById(R.id.tab_unRead);
        readTab = findViewById(R.id.tab_already);

        filterType = 0;
        filterGroup = findViewById(R.id.send_verify_code_radioGroup);
        // filterType is already 0 and the listener is attached only afterwards, so this initial
        // check sends no request of its own.
        filterGroup.check(R.id.rb_filter_all);

        allTab.setVisibility(View.VISIBLE);
        unreadTab.setVisibility(View.INVISIBLE);
        readTab.setVisibility(View.INVISIBLE);

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // A pending pull refresh is stopped before switching so the spinner does not stay
                // up for the previous filter.
                stopRefreshing();

                // Each branch moves the visible underline first; the reset and reload run only
                // with network, so offline the tab highlight changes while filterType and the list
                // keep their previous values.
                switch (checkId) {
                    case R.id.rb_filter_all:
                        allTab.setVisibility(View.VISIBLE);
                        unreadTab.setVisibility(View.INVISIBLE);
                        readTab.setVisibility(View.INVISIBLE);

                        if (checkNetworkAvailable()) {
                            filterType = 0;
                            pageIndex = 1;

                            allRead = false;

                            noMoreData = false;
                            dataEmpty = false;
                            // Clearing the adapter before the request keeps rows of the old filter
                            // from showing while page 1 of the new filter loads.
                            adapter.clear();
                            listView.smoothScrollToPosition(0);

                            orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title);
                        }

                        break;

                    case R.id.rb_filter_unread:
                        allTab.setVisibility(View.INVISIBLE);
                        unreadTab.setVisibility(View.VISIBLE);
                        readTab.setVisibility(View.INVISIBLE);

                        if (checkNetworkAvailable()) {
                            filterType = 1;
                            pageIndex = 1;
                            allRead = false;
                            noMoreData = false;
                            dataEmpty = false;
                            adapter.clear();
                            listView.smoothScrollToPosition(0);

                            orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title);
                        }

                        break;

                    case R.id.rb_filter_read:
                        allTab.setVisibility(View.INVISIBLE);
                        unreadTab.setVisibility(View.INVISIBLE);
                        readTab.setVisibility(View.VISIBLE);

                        if (checkNetworkAvailable()) {
                            filterType = 2;
                            pageIndex = 1;
                            allRead = false;
                            noMoreData = false;
                            dataEmpty = false;
                            adapter.clear();
                            listView.smoothScrollToPosition(0);

                            orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title);
                        }

                        break;
                }
            }
        });
    }

    /**
     * Wires pull-down refresh, which reloads page 1 of the current filter, and pull-up load-more,
     * which requests the next page.
     */
    private void initRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.msgRefresh);
        refreshHintText = (TextView) findViewById(R.id.tv_refresh_hint);
        lastRefreshText = (TextView) findViewById(R.id.tv_last_refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHintText.setText(getResources().getString(R.string.refresh_loading));
                // Resets the footer before a reload so a previous no-more or no-data footer does
                // not remain on the refreshed list.
                refreshLayout.setLoadingState(false, false, false);

                if (checkNetworkAvailable()) {
                    pageIndex = 1;
                    allRead = false;
                    noMoreData = false;
                    dataEmpty = false;
                    orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title);

                } else {
                    // Offline, the request is skipped and stopRefreshing ends the spinner after
                    // its delay.
                    stopRefreshing();
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshHintText.setText(getResources().getString(R.string.refresh_pull_down));
                // The stored time is written by stopRefreshing; an empty or missing value shows
                // the never-refreshed text instead of a timestamp.
                String lastRefreshTime = (String) PrefsHelper.get(MessageOrderListActivity.this, "PRE_REFRESH_TIME_NO_23", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null){
                    lastRefreshText.setText(getResources().getString(R.string.ListView_pull_up_last_refresh_time_null));
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.ListView_pull_up_last_refresh_time) + lastRefreshTime);
                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshHintText.setText(getResources().getString(R.string.ListView_pull_down));
                String lastRefreshTime = (String) PrefsHelper.get(MessageOrderListActivity.this, "PRE_REFRESH_TIME_NO_23", "");
                if ("".equals(lastRefreshTime) || lastRefreshTime == null){
                    lastRefreshText.setText(getResources().getString(R.string.ListView_pull_up_last_refresh_time_null));
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.ListView_pull_up_last_refresh_time) + lastRefreshTime);
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // updatePaging runs before the checks, so pageIndex already points at the page
                    // to fetch; with 45 items it goes 1 to 2, then 2 to 3, and the next pull sets
                    // noMoreData.
                    updatePaging();

                    if (dataEmpty) {
                        refreshLayout.setLoadingState(false, false, true); // 顯示無資料，不提示無更多資料
                        return;
                    }

                    // Reached with totalPages 3 and pageIndex 3, the request for page 3 is sent;
                    // with noMoreData set, or with totalPages still 0 because no pagination has
                    // arrived, it shows the no-more footer instead.
                    if (!noMoreData && totalPages >= pageIndex) {
                        if (checkNetworkAvailable()) {
                            orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title); // 送請求
                        }
                    } else {
                        // The second flag is the same no-more-data state used by showOrderMessages
                        // when the last page has been reached.
                        refreshLayout.setLoadingState(false, true, false);
                    }

                } else {
                    refreshLayout.setLoadingState(false,  false, false);
                }
            }
        });
    }

    /**
     * Handles a successful load: page 1 replaces the list and scrolls to the top, later pages
     * append, and an empty page either ends paging or shows the no-data footer.
     */
    @Override
    public void showOrderMessages(OrderMessagesModel result) {
        pagination = result.getPagination();
        // A successful load shows the scroll-to-top button again, which onApiResult hides for an
        // empty data set.
        floatingButton.show();

        if (result.getData().size() > 0) {
            if (pageIndex == 1) {
                dataEmpty = false;
                adapter.clear();
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // With total 15 and pageSize 20 everything fits on page 1, so the no-more footer
                // is shown right away; noMoreData itself is left unchanged here.
                if (result.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    dataEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }

            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }

        } else {
            // An empty later page ends paging in the footer only, while an empty first page clears
            // the list and shows the no-data footer.
            if (pageIndex != 1) {
                refreshLayout.setLoadingState(false, true, false);

            } else {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false,  true); // 顯示無資料; 不提示無更多資料
            }
        }

        // Every load result ends the pull spinner, including empty ones.
        stopRefreshing();
    }

    /**
     * Ends the pull refresh after a fixed 3000 ms delay and records the current friendly time
     * under the preference key that the pull callbacks read back.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can run after the user leaves, so it touches the views and
                    // the stored time only while the activity is not finishing.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String nowTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(MessageOrderListActivity.this, "PRE_REFRESH_TIME_NO_23", nowTime);
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onApiResult(String result, int errorCode, Object tag) {
        stopRefreshing();

        if (tag.equals(title)) {
            if (result == null || "".equals(result)) {
                // do nothing
            } else {
                // An expired session, detected from the message text or the error code, shows the
                // login-expired dialog and then falls through to clearing page 1.
                if (handleSessionMessage(result) || handleLoginCode(errorCode)) {
                    showLoginExpiredDialog(false);

                } else {
                    // Both spellings of the empty-data-set message count as "no messages":
                    // load-more is blocked, the no-data footer is shown and the scroll-to-top
                    // button is hidden.
                    if ("數据集为空".equals(result) || "數據集為空".equals(result)) {
                        dataEmpty = true;
                        refreshLayout.setLoadingState(false, false, true); // 顯示無資料; 不提示無更多資料
                        floatingButton.hide();
                        AppLog.logError("没有订單");
                    } else {
                        // A failed later page goes back to the last page that arrived and ends the
                        // loading footer, so the next load-more asks for that page again.
                        if (pageIndex > 1) {
                            pageIndex--;
                            refreshLayout.setLoadingState(false, false, false);
                        }
                        return;
                    }
                }
            }

            // A tagged error result for the first page clears the list, for an empty result, an
            // expired login or the empty data set; any other failure has kept the rows shown.
            if (pageIndex == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showOrderMessageDeleted(String result, int msgId, boolean successful, String requestTag) {
        if (successful) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("status")) {
                    if (checkNetworkAvailable()) {
                        pageIndex = 1;
                        allRead = false;
                        noMoreData = false;
                        dataEmpty = false;
                        orderMessageApi.loadOrderMessages(pageIndex, pageSize, filterType, title);
                    }

                } else {
                    // When the status is false, the raw response body is shown for 3 seconds; a
                    // body that is not JSON is only printed to the log.
                    showTimedDialog(result, 3000, false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showTimedDialog(result, 3000, false);
        }
    }

    @Override
    public void showMessageMarkedRead(String result, int msgId, boolean successful, String requestTag) {
        if (title.equals(requestTag) && successful) {
            // 單則標記已讀
            AppLog.logError("置为已读成功");
        }
    }

    @Override
    public void showAllOrderMessagesMarkedRead(String result, boolean successful, String requestTag) {
        if (title.equals(requestTag) && successful) {
            AppLog.logError("全部置為已讀成功");

            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("status")) {
                    showTimedDialog("操作成功", 1000, true);
                    allRead = true;
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showTimedDialog("操作成功", 1000, true);
                allRead = true;
                adapter.notifyDataSetChanged();
            }

        } else if (title.equals(requestTag)) {
            // An unsuccessful request with this screen's tag shows the response text for 3
            // seconds.
            showTimedDialog(result, 3000, false);
        }
    }

    /**
     * Turns the last received pagination into a page count and either moves pageIndex forward or
     * marks paging as finished; without a pagination it does nothing.
     */
    public void updatePaging() {
        if (pagination == null) {
            return;
        }

        totalPages = pagination.getTotal();
        // The count is rounded up so a partial last page counts: a total of 45 with pageSize 20
        // gives ceil(2.25) = 3 pages.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);
        // Advances pageIndex only while pages remain; on the last page it sets noMoreData instead,
        // which stops onResume and onLoadMore from requesting again.
        if (totalPages > pageIndex) {
            pageIndex = pageIndex + 1;

        } else {
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * Builds a modal dialog for one message with links to the order and to close, plus a delete
     * link whose visibility depends on the order state.
     */
    protected void showOrderDialog(final OrderMessages msg) {
        if (isFinishing()) {
            return;
        }

        // The layout is inflated with a null parent because the dialog supplies its own window
        // root.
        View template = LayoutInflater.from(this).inflate(R.layout.dialog_order_msg, null);
        TextView tvName = template.findViewById(R.id.noticeLabel);
        TextView tvContent = template.findViewById(R.id.message);
        TextView tvDel = template.findViewById(R.id.delMsg);
        TextView tvOrder = template.findViewById(R.id.order);
        ImageView ivClose = template.findViewById(R.id.close);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(template);
        // Only the close icon or one of the links dismisses the dialog, since touches outside are
        // ignored.
        dialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            // The window attributes are changed after show(), so the size, gravity and animation
            // are applied to the window that is already showing.
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得螢幕寬高
            int screenWidth = dm.widthPixels;

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The width is in pixels: a screen 1080 pixels wide gives a dialog 1040 pixels wide.
            lp.width = screenWidth - 40; // 設置dialog 寬高
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setWindowAnimations(R.style.bottomPickerStyle); // 設置dialog彈出/退出動畫的style

            tvName.setText(msg.getNcGoodsName());
            tvContent.setText(msg.getNcContent());

            // Delete is hidden for order states 2 and 12, and for state 3 only once the
            // buyer-judged flag is set; every other state shows it.
            if (msg.getcOrderState() == 2 || msg.getcOrderState() == 12) {
                tvDel.setVisibility(View.GONE);
            } else {
                if (msg.getcOrderState() == 3) {
                    if (msg.isbIsBuyerJudged()) {
                        tvDel.setVisibility(View.GONE);
                    } else {
                        tvDel.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvDel.setVisibility(View.VISIBLE);
                }
            }

            // Tapping the goods name behaves like the order link, closing the dialog and opening
            // OrderDetailActivity with the message's order number.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }

                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }

                    if (checkNetworkAvailable()) {
                        Intent intent = new Intent(MessageOrderListActivity.this, OrderDetailActivity.class);
                        intent.putExtra("KEY_ORDER_ID", msg.getVcOrderNo());
                        startActivity(intent);
                    }
                }
            });

            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }

                    // The dialog is closed whether or not the delete request could be sent; the
                    // list is reloaded later in showOrderMessageDeleted.
                    if (checkNetworkAvailable()) {
                        orderMessageApi.deleteOrderMessage(msg.getiMsgID(), getResources().getString(R.string.msg_delOneMessage));
                    }

                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });

            tvOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }

                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }

                    if (checkNetworkAvailable()) {
                        Intent intent = new Intent(MessageOrderListActivity.this, OrderDetailActivity.class);
                        intent.putExtra("KEY_ORDER_ID", msg.getVcOrderNo());
                        startActivity(intent);
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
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
    }

    /**
     * Handles the floating scroll-to-top button, the notice frame, which closes this screen, and
     * the banner, which asks before marking all messages read.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This case has no fast-click guard, since a repeated scroll to the top does no harm.
            case R.id.fab: // 回到頂部
                listView.smoothScrollToPosition(0);
                break;

            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }

                finish();
                break;

            case R.id.banner_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Mark-all-read asks for confirmation first; the result arrives in
                // showAllOrderMessagesMarkedRead with the title as tag.
                AppUtils.showMessageDialog(MessageOrderListActivity.this, "", "確認要全部標記爲已讀嗎？", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_confirm:
                                // The confirm dialog is dismissed even when offline, in which case
                                // no request is sent.
                                if (checkNetworkAvailable()) {
                                    orderMessageApi.markAllOrderMessagesRead(title);
                                }

                                AppUtils.dismissDialog();
                                break;

                            case R.id.dialog_cancel:
                                AppUtils.dismissDialog();
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * The system-message callbacks of MessagesView are left empty because this screen only issues
     * order-message requests.
     */
    @Override
    public void showSystemMessages(SystemMessagesModel result) {

    }

    @Override
    public void showMessageDeleted(String result, int msgId, boolean successful, String requestTag) {

    }

    @Override
    public void showAllSystemMessagesMarkedRead(String result, boolean successful, String requestTag) {

    }

    @Override
    public void showSystemMessageMarkedRead(String result, int msgId, boolean successful, String requestTag) {

    }
}
