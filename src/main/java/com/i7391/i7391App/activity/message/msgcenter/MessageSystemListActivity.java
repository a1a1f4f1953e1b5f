/*
 * Shows one screen of system messages split into three tabs, where the user can open a message in
 * a dialog, mark one or all as read, delete one, or jump to the order it names. onResume, tab
 * changes, pull-to-refresh, load-more and a successful delete each set currentPage and call
 * presenter.loadSystemMessages. The presenter answers through the MessagesView callbacks:
 * showSystemMessages fills the adapter and onApiResult handles failures. Both set the footer state
 * of the refresh layout. The fields currentPage, pagination, messageType, reachedLastPage,
 * listEmpty and allMarkedRead carry the paging state between these paths. On load-more,
 * loadNextPage must run before the footer checks, because it advances currentPage and sets
 * reachedLastPage.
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
import com.i7391.i7391App.model.mainmessage.OrderMessagesModel;
import com.i7391.i7391App.model.mainmessage.SystemMessages;
import com.i7391.i7391App.model.mainmessage.SystemMessagesModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystemListActivity extends BaseActivity implements View.OnClickListener, MessagesView {

    /**
     * Static, so its value outlives one instance until onDestroy or onCreate resets it.
     * loadNextPage sets it once no later page exists. While it is true, onResume skips its reload
     * and load-more shows the end footer.
     */
    private static boolean reachedLastPage;
    /**
     * When true, convert draws every row as read, whatever the message's own flag says. It is set
     * after a mark-all reply and cleared by a tab switch, pull-to-refresh, a successful delete and
     * onDestroy.
     */
    private boolean allMarkedRead = false;

    /**
     * Static tab selector, 0, 1 or 2, passed to every loadSystemMessages call; initTabs starts it
     * at 0 for the first tab.
     */
    private static int messageType;
    /**
     * Set true by onApiResult when the server reports an empty data set; load-more then shows the
     * empty footer instead of sending a request.
     */
    private static boolean listEmpty; //數據集是个空白

    private RadioGroup tabGroup;
    private TextView firstTabIndicator, secondTabIndicator, thirdTabIndicator;

    /**
     * setLoadingState is called with three flags across this class: (false, true, false) marks the
     * end of the list, (false, false, true) the empty state, and all false the plain footer.
     */
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText, refreshTimeText;
    private FloatingActionButton fab;

    private ListView listView;
    private BaseListAdapter<SystemMessages> adapter;

    private OrderMessageApi presenter;
    private Pagination pagination;
    /**
     * pageSize is the row count per request. currentPage is the 1-based page last requested.
     * totalPages is computed by loadNextPage, for example a total of 45 gives ceil(45 / 20) = 3.
     */
    private int pageSize = 20, currentPage = 1, totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 检测到重置app */
        if (redirectToSplash(savedInstanceState)) {
            // When redirectToSplash reports true, onCreate stops here, so none of the views, the
            // adapter or the presenter below are set up.
            return;
        }

        // Inflates the screen into rootView from BaseActivity; every findViewById below depends on
        // this having run first.
        LayoutInflater.from(this).inflate(R.layout.activity_message_system, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.message_type4));

        // The image frame closes the screen and the banner text asks to mark everything read; both
        // clicks go to onClick below.
        showNoticeImage(R.mipmap.btn_red_envelope_circle);
        showBannerText("一鍵已讀");
        bannerText.setTextSize(13f);
        noticeFrame.setOnClickListener(this);
        bannerFrame.setOnClickListener(this);

        // The title doubles as the tag sent with each presenter request; the callbacks compare
        // their extra or callBackTitle against it and act only on matching results.
        title = getResources().getString(R.string.message_type4);
        // The static flag can still hold a value left by another instance; without this reset
        // onResume could skip the first load.
        reachedLastPage = false;

        // The activity is passed as both context and MessagesView, so request results come back to
        // the show* and onApiResult methods below.
        presenter = new OrderMessageApi(this, this);
        initTabs();
        initListView();
        initRefresh();

        // The button has to be found here, before onResume starts the first load, because
        // showSystemMessages and onApiResult call show and hide on it.
        fab = (FloatingActionButton) findViewById(R.id.fab_top);
        fab.setOnClickListener(this);
    }

    /**
     * 設置数据
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.listView1);
        // Binds each SystemMessages item to a listitem_message_type4 row; convert runs every time
        // a row is bound or rebound.
        adapter = new BaseListAdapter<SystemMessages>(this, R.layout.listitem_message_type4) {
            @Override
            protected void convert(ViewHolder holder, SystemMessages message) {
                // Only the first row shows line1 and every other row shows line2, so the top
                // separator differs from the rest.
                holder.setVisible(R.id.line1, holder.getPosition() == 0);
                holder.setVisible(R.id.line2, holder.getPosition() != 0);
                holder.setText(R.id.tvMsgContent, message.getNcMsgContent());

                // When allMarkedRead is set, all rows use the read text and colours. Otherwise
                // isbIsRead picks message_type6 with text_black_9 for a read message, or
                // message_type5 with text_black_3 for an unread one.
                if(allMarkedRead){
                    holder.setText(R.id.btnStatus, getResources().getString(R.string.message_type6));
                    holder.setTextColor(R.id.btnStatus, ContextCompat.getColor(MessageSystemListActivity.this, R.color.btn_status_bg_read));
                    holder.setTextColor(R.id.tvMsgContent, ContextCompat.getColor(MessageSystemListActivity.this, R.color.text_black_9));
                } else {
                    holder.setTextColor(R.id.tvMsgContent, message.isbIsRead()?
                            ContextCompat.getColor(MessageSystemListActivity.this, R.color.text_black_9) :
                            ContextCompat.getColor(MessageSystemListActivity.this, R.color.text_black_3));
                    holder.setText(R.id.btnStatus, message.isbIsRead()?
                            getResources().getString(R.string.message_type6) :
                            getResources().getString(R.string.message_type5));
                    holder.setTextColor(R.id.btnStatus, message.isbIsRead()?
                            ContextCompat.getColor(MessageSystemListActivity.this, R.color.btn_status_bg_read) :
                            ContextCompat.getColor(MessageSystemListActivity.this, R.color.btn_status_bg_not_read));
                }

                holder.setText(R.id.tvMsgTitle, message.getNcMsgTitle());
                holder.setText(R.id.tvPostTime, message.getdPostTime());
                holder.setOnClickListener(R.id.layTitles, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that AppUtils.isFastClick flags is dropped, so repeated taps open
                        // only one dialog.
                        if (AppUtils.isFastClick()) return;
                        // An unread row is restyled as read at once and the request is sent. Only
                        // the views change here, so when convert binds the row again it redraws it
                        // from isbIsRead or allMarkedRead.
                        if (!message.isbIsRead()) {
                            holder.setText(R.id.btnStatus, getResources().getString(R.string.message_type6));
                            holder.setTextColor(R.id.btnStatus, ContextCompat.getColor(MessageSystemListActivity.this, R.color.btn_status_bg_read));
                            holder.setTextColor(R.id.tvMsgContent, ContextCompat.getColor(MessageSystemListActivity.this, R.color.text_black_9));
                            presenter.markSystemMessageRead(message.getiMsgID(), "站內簡訊");
                        }
                        // The dialog opens for both read and unread messages.
                        showMessageDialog(message);
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    private void initTabs() {
        firstTabIndicator = (TextView) findViewById(R.id.tab_1_indicator_text);
        secondTabIndicator = (TextView) findViewById(R.id.tab_2_indicator_text);
        thirdTabIndicator = (TextView) findViewById(R.id.tab_3_indicator_text);

        messageType = 0;

        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        // check runs before the listener is attached, so it does not start a load; the first
        // request comes from onResume.
        tabGroup.check(R.id.fb_message_tab_all);
        firstTabIndicator.setVisibility(View.VISIBLE);
        secondTabIndicator.setVisibility(View.INVISIBLE);
        thirdTabIndicator.setVisibility(View.INVISIBLE);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any pull-to-refresh spinner still running is stopped after the usual delay when
                // the tab changes.
                finishRefreshDelayed();
                switch (checkedId) {
                    case R.id.fb_message_tab_all:
                        firstTabIndicator.setVisibility(View.VISIBLE);
                        secondTabIndicator.setVisibility(View.INVISIBLE);
                        thirdTabIndicator.setVisibility(View.INVISIBLE);
                        // With network, each tab resets to page 1, clears the flags and the rows,
                        // then loads its own messageType. Without network only the indicator
                        // moves, and the old rows and messageType stay as they were.
                        if (checkNetworkAvailable()) {
                            messageType = 0;
                            currentPage = 1;
                            allMarkedRead = false;
                            reachedLastPage = false;
                            listEmpty = false;
                            // Rows from the previous tab are removed before the request, so they
                            // are not shown while the new tab loads.
                            adapter.clear();
                            listView.smoothScrollToPosition(0);
                            presenter.loadSystemMessages(currentPage, pageSize, messageType, title);
                        }

                        break;
                    case R.id.fb_message_tab_receiving:
                        firstTabIndicator.setVisibility(View.INVISIBLE);
                        secondTabIndicator.setVisibility(View.VISIBLE);
                        thirdTabIndicator.setVisibility(View.INVISIBLE);

                        if (checkNetworkAvailable()) {
                            messageType = 1;
                            currentPage = 1;
                            allMarkedRead = false;
                            reachedLastPage = false;
                            listEmpty = false;
                            adapter.clear();
                            listView.smoothScrollToPosition(0);
                            presenter.loadSystemMessages(currentPage, pageSize, messageType, title);
                        }
                        break;
                    case R.id.fb_message_tab_followed:
                        firstTabIndicator.setVisibility(View.INVISIBLE);
                        secondTabIndicator.setVisibility(View.INVISIBLE);
                        thirdTabIndicator.setVisibility(View.VISIBLE);
                        if (checkNetworkAvailable()) {
                            messageType = 2;
                            currentPage = 1;
                            allMarkedRead = false;
                            reachedLastPage = false;
                            listEmpty = false;
                            adapter.clear();
                            listView.smoothScrollToPosition(0);
                            presenter.loadSystemMessages(currentPage, pageSize, messageType, title);
                        }
                        break;
                }

            }
        });
    }

    private void initRefresh() {

        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_container);
        refreshStatusText = (TextView) findViewById(R.id.refresh_status);
        refreshTimeText = (TextView) findViewById(R.id.refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_prompt));
                // The key holds the friendly time written by finishRefreshDelayed; the empty
                // default means no refresh has finished yet, so no_refresh_text is shown.
                String prefRefreshTime = (String) PrefsHelper.get(MessageSystemListActivity.this, "PRE_REFRESH_TIME_NO_22", "");

                // "".equals(null) is false, so a null value passes the first test and the null
                // check is what catches it.
                if (!"".equals(prefRefreshTime) && prefRefreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_text) + prefRefreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.no_refresh_text));
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_performing));
                String prefRefreshTime = (String) PrefsHelper.get(MessageSystemListActivity.this, "PRE_REFRESH_TIME_NO_22", "");
                if (!"".equals(prefRefreshTime) && prefRefreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_text) + prefRefreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.no_refresh_text));
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.refresh_status_just_done));
                /**
                 * 清空刷新頁尾,重置下拉加載數據*/
                refreshLayout.setLoadingState(false, false, false);

                // Refresh reloads page 1 of the current tab without clearing the rows first;
                // showSystemMessages replaces them when the reply arrives. Without network only
                // the spinner is stopped.
                if (checkNetworkAvailable()) {
                    currentPage = 1;
                    allMarkedRead = false;
                    reachedLastPage = false;
                    listEmpty = false;
                    presenter.loadSystemMessages(currentPage, pageSize, messageType, title);
                } else {
                    finishRefreshDelayed();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {

                if (checkNetworkAvailable()) {
                    // Runs first so the checks below see the updated page. With a total of 45,
                    // page 1 becomes 2 and is requested. At page 3 no page follows, so
                    // reachedLastPage is set and the end footer is shown.
                    loadNextPage();

                    // Empty wins over end-of-list: once onApiResult has reported no data, the
                    // empty footer is kept.
                    if (listEmpty) {
                        /** 顯示為空白 */
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }

                    // Before any pagination has arrived, loadNextPage returns early and totalPages
                    // is still 0. Since 0 < 1, the end footer is shown instead of a request.
                    if (reachedLastPage || (totalPages < currentPage)) {
                        /**  已經到底部 */
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            presenter.loadSystemMessages(currentPage, pageSize, messageType, title);
                        }
                    }

                } else {
                    // Without network the footer just returns to its plain state.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * 停止刷新 */
    private void finishRefreshDelayed() {
        // Acts only while the refresh spinner is showing; otherwise nothing happens and no refresh
        // time is saved.
        if (refreshLayout.isRefreshing()) {
            // The spinner stays for 3000 ms before it is stopped. The isFinishing check keeps the
            // delayed task from touching the views of a closing screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        // Stores the time shown by the next pull gesture in onPullBelowThreshold
                        // and onPullPastThreshold.
                        PrefsHelper.put(MessageSystemListActivity.this, "PRE_REFRESH_TIME_NO_22", refreshTime);
                    }
                }
            }, 3000);
        }

    }

    @Override
    public void showMessageMarkedRead(String message, int msgId, boolean isSuccess, String extra) {

    }

    @Override
    public void showSystemMessageMarkedRead(String message, int msgId, boolean isSuccess, String extra) {

        // Only results tagged with this screen's title count. A success is just logged, and a
        // failure is ignored.
        if (title.equals(extra)) {
            if (isSuccess) {
                AppLog.logError("置为已读成功");
            }
        }
    }

    @Override
    public void showOrderMessageDeleted(String message, int msgId, boolean isSuccess, String extra) {

    }

    /**
     * The success dialog and the read-all state are applied in two situations: when the JSON
     * status is true and when the reply cannot be parsed. A parsed reply with status false leaves
     * the rows unchanged, and a failed call for this screen shows its message.
     */
    @Override
    public void showAllSystemMessagesMarkedRead(String message, boolean isSuccess, String extra) {
        //全部已讀
        if (title.equals(extra) && isSuccess) {
            AppLog.logError("全部置為已讀成功");
            try {
                JSONObject json = new JSONObject(message);
                boolean returnState = json.getBoolean("status");
                if (returnState) {
                    showTimedDialog("操作成功", 1000, true);
                    // With the flag set, notifyDataSetChanged makes convert redraw every bound row
                    // as read.
                    allMarkedRead = true;
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showTimedDialog("操作成功", 1000, true);
                allMarkedRead = true;
                adapter.notifyDataSetChanged();
            }
        } else if (title.equals(extra)) {
            // A failed call tagged for this screen shows the message from the callback for 3
            // seconds.
            showTimedDialog(message, 3000, false);
        }
    }

    @Override
    public void showAllOrderMessagesMarkedRead(String message, boolean isSuccess, String extra) {

    }

    @Override
    public void showMessageDeleted(String message, int msgId, boolean isSuccess, String extra) {
        // There is no tag check here, so any delete result handled here acts. A status of true
        // reloads page 1 of the current tab with the flags cleared. A status of false shows the
        // raw reply, and unparsable JSON is only printed.
        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(message);
                boolean returnState = json.getBoolean("status");
                if (returnState) {
                    //調用方法，重新去拿列表數據填充
                    if (checkNetworkAvailable()) {
                        currentPage = 1;
                        allMarkedRead = false;
                        reachedLastPage = false;
                        listEmpty = false;
                        // The literal 1 matches the currentPage set just above.
                        presenter.loadSystemMessages(1, pageSize, messageType, title);
                    }
                } else {
                    showTimedDialog(message, 3000, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(message, 3000, false);
        }
    }

    @Override
    public void showOrderMessages(OrderMessagesModel orderMessages) {

    }

    @Override
    public void showSystemMessages(SystemMessagesModel systemMessages) {
        // Kept for loadNextPage, which works out from it whether another page exists.
        pagination = systemMessages.getPagination();
        // The scroll-to-top button is shown on every result; onApiResult hides it when the data
        // set is empty.
        fab.show();

        // There are four cases. A non-empty page 1 replaces the rows, and a non-empty later page
        // is appended. An empty later page shows the end footer, and an empty page 1 clears the
        // rows and shows the empty footer.
        if (systemMessages.getData().size() > 0) {
            if (currentPage == 1) {
                listEmpty = false;
                adapter.clear();
                adapter.addAll(systemMessages.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);

                // A total below 20 fits in one page, for example 12, so the end footer is shown
                // right away; reachedLastPage is left for loadNextPage to set.
                if (systemMessages.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    reachedLastPage = false;
                    listEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages are appended to the rows already shown, so currentPage must have
                // moved forward by exactly one since the last reply.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(systemMessages.getData());
                adapter.notifyDataSetChanged();
            }

        } else if (currentPage != 1) { //翻頁後沒有更多數據
            refreshLayout.setLoadingState(false, true, false);
        } else {
            AppLog.logError("没有订單");
            adapter.clear();
            adapter.notifyDataSetChanged();
            /**
             * 顯示為空白 */
            refreshLayout.setLoadingState(false, false, true);
        }

        // Every list reply ends the refresh spinner through the delayed stop.
        finishRefreshDelayed();
    }

    @Override
    public void onApiResult(String message, int messageCode, Object callBackTitle) {
        // The spinner is stopped for every result, including ones tagged for another caller.
        finishRefreshDelayed();

        // Results tagged with a different title belong to another caller and are ignored. When the
        // tag matches a result for the first page, the list is cleared for an empty message, an
        // expired login or the empty data set; any other failure keeps the rows shown.
        if (callBackTitle.equals(title)) {
            if (message != null && !"".equals(message)) {
                // When either handleSessionMessage or handleLoginCode reports true, the
                // login-expired dialog is shown. The code then falls through to the page-1
                // clearing below.
                if (handleSessionMessage(message) || handleLoginCode(messageCode)) {
                    showLoginExpiredDialog(false);

                } else if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                    // Both spellings of the empty-data message are accepted. The flag makes the
                    // next load-more show the empty footer without a request.
                    listEmpty = true;
                    /**
                     * 顯示為空白 */
                    refreshLayout.setLoadingState(false, false, true);
                    fab.hide();
                    AppLog.logError("没有订單");
                } else {
                    // A failed later page goes back to the last page that arrived and ends the
                    // loading footer, so the next load-more asks for that page again.
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.setLoadingState(false, false, false);
                    }
                    return;
                }
            }

            if (currentPage == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void loadNextPage() {
        if (pagination == null) return;
        totalPages = pagination.getTotal();
        // Only this second assignment counts. A total of 41 gives ceil(41 / 20.0) = 3, and the
        // double division keeps the ceiling from being lost to integer division.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);
        // currentPage advances only while a later page exists; otherwise the end is flagged and
        // the page stays as it is.
        if (totalPages > currentPage) {
            currentPage += 1;
        } else {
            reachedLastPage = true;
            AppLog.logError("沒有更多了");
        }
    }

    // 显示消息弹窗
    protected void showMessageDialog(final SystemMessages message) {
        // No dialog is built once the activity is finishing.
        if (isFinishing()) return;

        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_message, null);
        TextView tvMsgContent = (TextView) view.findViewById(R.id.tvMsgContent);
        TextView tvMsgTitle = (TextView) view.findViewById(R.id.tvMsgTitle);
        TextView tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
        TextView deleteButton = (TextView) view.findViewById(R.id.fabDeleteMessage);
        ImageView closeButton = (ImageView) view.findViewById(R.id.dialog_close);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The dialog is sized from the display width minus 40 pixels, with content height, and
        // centred on screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width - 40;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.DialogPop);

        tvMsgContent.setText(message.getNcMsgContent());
        tvMsgTitle.setText(message.getNcMsgTitle());
        // The reason field must hold a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise, and by then the dialog is already showing.
        int reasonCode =Integer.parseInt(message.getVcMsgReson());

        // 依訊息原因顯示訂單編號連結
        if(reasonCode == 12 || reasonCode == 13 || reasonCode == 14 || reasonCode == 16  ||reasonCode == 20 ){
            tvOrderNo.setText("訂單編號："+message.getVcOrderNo());
            tvOrderNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) return;
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }

                    // The dialog is dismissed before the network check, so without network it
                    // closes and no screen opens. OrderDetailActivity receives the order number
                    // under KEY_ORDER_ID.
                    if (checkNetworkAvailable()) {
                        Intent orderIntent = new Intent(MessageSystemListActivity.this, OrderDetailActivity.class);
                        orderIntent.putExtra("KEY_ORDER_ID", message.getVcOrderNo());
                        startActivity(orderIntent);
                    }
                }
            });
        }


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                // The delete is tagged with the message_type12 string, and its reply is handled by
                // showMessageDeleted. The dialog closes whether or not the request was sent.
                if (checkNetworkAvailable())
                    presenter.deleteSystemMessage(message.getiMsgID(), getResources().getString(R.string.message_type12));

                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks for confirmation first. Confirm sends the mark-all request tagged with title,
            // but only when network is available, and either button dismisses the shared AppUtils
            // dialog.
            case R.id.banner_frame:
                if (AppUtils.isFastClick()) return;
                AppUtils.showMessageDialog(this, "", "確認要全部標記爲已讀嗎？", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_confirm:
                                if (checkNetworkAvailable())
                                    presenter.markAllSystemMessagesRead(title);
                                AppUtils.dismissDialog();
                                break;
                            case R.id.dialog_cancel:
                                AppUtils.dismissDialog();
                                break;
                        }
                    }
                });
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.fab_top:
                // Scrolling to the top has no fast-click guard, unlike the other two buttons.
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reachedLastPage and listEmpty are static, so without this reset the next instance of the
        // screen would start with them set.
        reachedLastPage = false;
        listEmpty = false;
        currentPage = 1;
        allMarkedRead = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("notification center system message", "", "");

        // Each time the screen comes back to the front, the list is fetched again from page 1. Once
        // the last page has been reached, reloads stop here until a tab switch, pull-to-refresh or
        // delete clears reachedLastPage.
        if (checkNetworkAvailable() && !reachedLastPage) {
            // The rows are not cleared here; showSystemMessages replaces them when page 1 arrives.
            currentPage = 1;
            presenter.loadSystemMessages(currentPage, pageSize, messageType, title);
        }
    }
}
