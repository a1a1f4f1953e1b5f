/*
 * Shows the paged message thread of one order between its buyer and seller, and lets the user copy
 * a message or start a new one. Each resume or pull-to-refresh resets paging to page 1 and asks
 * ContactSellerPresenter for messages. The presenter answers through showContactSeller with data
 * and pagination, or through onApiResult with an error or an empty-result message. Load-more calls
 * advancePage first, which uses the pagination kept from the last response, before asking for the
 * next page. The static flags reachedEnd and emptyResult steer load-more and are cleared by
 * onDestroy. The send button asks for fixed questions, and showFixedQuestions opens one of two
 * send screens.
 */
package com.i7391.i7391App.activity.message.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailForOrderActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ContactSellerView;
import com.i7391.i7391App.model.ContactSeller;
import com.i7391.i7391App.model.ContactSellerModel;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.presenter.ContactSellerPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PopupLocator;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

import java.io.Serializable;

/**
 * <p>描述：交易詳情留言列表</p>
 */
public class OrderMsgListNewActivity extends BaseActivity implements ContactSellerView, View.OnClickListener {

    /**
     * Hidden in onCreate and again when the thread is empty; no code in this class shows it.
     */
    private FloatingActionButton fab;
    private LinearLayout goodsLayout;
    private IMBaseImageView goodsImage;
    private TextView goodsTitle;
    private Button sendButton;
    private String orderId;
    private String goodsNo;
    private String goodsName;
    private String goodsCates;
    private String goodsImageUrl;
    /**
     * Seller and buyer ids from the intent, 0 when the extra is absent; compared with userId to
     * tell which side of the order the user is on.
     */
    private int buyerId, sellerId;
    /**
     * Logged-in user id from the ACCESS_UID preference; onCreate closes the screen when it is 0.
     */
    private int userId;

    /**
     * Static, so any instance of this screen sees the value another one left; onDestroy clears it.
     * advancePage sets it once pageNo is on the last page.
     */
    private static boolean reachedEnd;
    /**
     * Set when the server reports an empty data set; onLoadMore then shows the empty state instead
     * of requesting.
     */
    private static boolean emptyResult;
    /**
     * Page total computed by advancePage from the pagination total; 0 until the first load-more.
     */
    private int pageCount;
    private int pageSize = 20;
    /**
     * 1-based number of the page requested next; refresh and resume set it back to 1.
     */
    private int pageNo = 1;

    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;
    private ListView listView;
    private BaseListAdapter<ContactSeller> adapter;
    private ContactSellerPresenter presenter;
    /**
     * Pagination of the latest showContactSeller response; while it is null advancePage does
     * nothing.
     */
    private Pagination pagination;

    /**
     * Puts the trimmed text on the system clipboard through the text-only setText call; str and
     * context must not be null.
     */
    public static void copyToClipboard(String str, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(str.trim());
    }

    private void setupAdapter() {
        // Row 0 also shows a header naming the other party. Messages written by userId go in the
        // right-hand layout with a read marker, and the rest show the other party's role label.
        adapter = new BaseListAdapter<ContactSeller>(this, R.layout.list_order_message) {
            @Override
            protected void convert(ViewHolder holder, ContactSeller item) {
                holder.setVisible(R.id.desc_layout, holder.getPosition() == 0);

                if (holder.getPosition() == 0) {
                    // When userId matches neither buyerId nor sellerId, no header text is set.
                    if (userId == buyerId) { // 買家聯繫賣家
                        holder.setText(R.id.desc_text, "賣家 NO." + sellerId + "的留言");
                    } else if (userId == sellerId) { // 賣家聯繫買家
                        holder.setText(R.id.desc_text, "買家 NO." + buyerId + "的留言");
                    }
                }

                // The label always names the other side, which fits because it is visible only on
                // messages the user did not write.
                if (userId == buyerId) { // 買家身份去接「賣家聯繫買家」的留言
                    holder.setText(R.id.chat_name, "賣家");
                } else if (userId == sellerId) { // 賣家身份去接「買家聯繫賣家」的留言
                    holder.setText(R.id.chat_name, "買家");
                }

                // The two visibilities are opposite: own messages show the right layout and hide
                // the name, others the reverse.
                holder.setVisible(R.id.right_layout, item.getiUserID() == userId);
                holder.setVisible(R.id.chat_name, item.getiUserID() != userId);

                String message = item.getNcContent();
                // Own messages get a read marker in the hyperlink colour when read and the message
                // colour when unread; others get the plain text.
                if (item.getiUserID() == userId)
                    setReadStatusText((TextView) holder.getView(R.id.chat_content_right), message, item.isbIsRead() ? "(已讀)" : "(未讀)", item.isbIsRead() ? R.color.hyperlink : R.color.message);
                else
                    holder.setText(R.id.chat_content_right, message);

                holder.setText(R.id.datetime_text, item.getdCreateTime());

                holder.setOnClickListener(R.id.chat_content_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFastClick drops a tap that follows the previous one too soon, so one
                        // tap opens one popup.
                        if (AppUtils.isFastClick())
                            return;

                        showCopyPopup(holder.getView(R.id.chat_content_right), item.getNcContent());
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Wires the pull-to-refresh and load-more callbacks; must run after setupAdapter because
     * onRefresh clears the adapter.
     */
    private void setupRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshStatusText = (TextView) findViewById(R.id.refresh_status_text);
        refreshTimeText = (TextView) findViewById(R.id.refresh_time_text);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.status_pulling));
                // Last refresh time saved by finishRefreshDelayed; empty means no refresh has
                // finished yet, so the pull hint is shown instead.
                String time = (String) PrefsHelper.get(OrderMsgListNewActivity.this, "PRE_REFRESH_TIME_NO_13", "");
                if ("".equals(time) || time == null)
                    refreshTimeText.setText(getResources().getString(R.string.pull_tips));
                else
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time) + time);
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.status_release));
                String time = (String) PrefsHelper.get(OrderMsgListNewActivity.this, "PRE_REFRESH_TIME_NO_13", "");
                if ("".equals(time) || time == null)
                    refreshTimeText.setText(getResources().getString(R.string.pull_tips));
                else
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time) + time);

            }

            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.status_refreshing));
                // All three loading flags go false before page 1 is reloaded.
                refreshLayout.setLoadingState(false, false, false);

                // Without network nothing is requested, but the spinner is still stopped after the
                // usual 3 second delay.
                if (checkNetworkAvailable()) {
                    // Same reset as onResume: page 1, both flags cleared and the list emptied, so
                    // showContactSeller treats the answer as a first page.
                    pageNo = 1;
                    reachedEnd = false;
                    emptyResult = false;

                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.loadOrderMessages(orderId, pageSize, pageNo);
                } else
                    finishRefreshDelayed();
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // Runs before the checks below so pageNo and reachedEnd describe the next
                    // page. With total 45 and pageSize 20, pageCount is 3: from pageNo 1 it moves
                    // to 2 and page 2 is requested; at pageNo 3 it sets reachedEnd instead.
                    advancePage();

                    // An empty result from the first load ends load-more in the empty state
                    // without a request.
                    if (emptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }

                    // Requests only while the end is not reached and pageNo is still within
                    // pageCount.
                    if (!reachedEnd && pageCount >= pageNo) {
                        if (checkNetworkAvailable())
                            presenter.loadOrderMessages(orderId, pageSize, pageNo);
                    } else {
                        // End reached: the same state showContactSeller sets when a first page
                        // holds fewer than pageSize items.
                        refreshLayout.setLoadingState(false, true, false);
                    }
                } else {
                    // No network: all flags false and no request.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * Appends the read marker to the message and styles only the marker, then shows the view.
     */
    private void setReadStatusText(TextView textView, String message, String status, int color) {
        // Does nothing once the activity is finishing.
        if (isFinishing())
            return;

        String fullMessage = message + status;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullMessage);
        // The spans run from the message length to the full length, e.g. "hi" plus "(已讀)" gives
        // indexes 2 to 6, so only the marker is coloured; the true flag below makes 12 a dip size.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), message.length(), fullMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(12, true), message.length(), fullMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a small copy popup over the tapped bubble; tapping its text closes it and copies
     * copyContent.
     */
    private void showCopyPopup(View view, String copyContent) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_copy, null);
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        textView.setText(getResources().getString(R.string.copy_text));
        // The true argument makes the popup focusable; it then gets a transparent ColorDrawable
        // background.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Only the y computed by PopupLocator is kept: x is fixed at 30 pixels from the left and
        // the popup is shown 60 pixels above that y.
        final int[] xy = PopupLocator.computePopupPosition(view, contentView);
        xy[0] = 30;
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, xy[0], xy[1] - 60);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;

                // The popup is dismissed before the copy, and not touched while the activity is
                // finishing.
                if (!isFinishing() && popupWindow != null)
                    popupWindow.dismiss();

                copyToClipboard(copyContent, OrderMsgListNewActivity.this);
            }
        });
    }

    /**
     * Stops the spinner 3 seconds later, but only if a refresh is running at the time of the call.
     * It then saves a friendly time string under PRE_REFRESH_TIME_NO_13, which the pull callbacks
     * display.
     */
    private void finishRefreshDelayed() {
        if (refreshLayout.isRefreshing())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed Runnable can run after the activity has started finishing, so it
                    // checks first.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String formatDateTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(OrderMsgListNewActivity.this, "PRE_REFRESH_TIME_NO_13", formatDateTime);
                        refreshStatusText.setText(getResources().getString(R.string.status_pulling));
                    }
                }
            }, 3000);
    }

    @Override
    public void onApiResult(String message, int statusCode, Object tag) {
        // Every API result ends the refresh spinner, whatever its outcome.
        finishRefreshDelayed();
        // An expired session, known from the message or the status code, shows the login dialog.
        if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
            showLoginExpiredDialog(true);
        } else if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            // Only an empty result tagged with this screen's title clears the list; an empty
            // result from any other request is ignored. tag must not be null here.
            if (!tag.equals(title))
                return;

            // Read by onLoadMore, which then stops without a request.
            emptyResult = true;
            adapter.clear();
            adapter.notifyDataSetChanged();
            fab.hide();
            refreshLayout.setLoadingState(false, false, true);
        } else {
            // Any other message is shown for 3 seconds.
            showTimedDialog(message, 3000, false);
        }
    }

    /**
     * Moves pageNo forward only while more pages remain; on the last page it sets reachedEnd
     * instead, so onLoadMore stops asking for more. It does nothing until a first response has
     * supplied pagination.
     */
    public void advancePage() {
        if (pagination == null)
            return;

        pageCount = pagination.getTotal();
        // Pages round up: total 45 with pageSize 20 gives 2.25, so 3 pages; total 40 gives exactly
        // 2.
        pageCount = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        if (pageCount > pageNo)
            pageNo++;
        else {
            reachedEnd = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showContactSeller(ContactSellerModel result) {
        if (result == null)
            return;

        // Stored before anything else so the next load-more works from this response's total.
        pagination = result.getPagination();
        if (result.getData().size() > 0) {
            // pageNo 1 means first load, refresh or resume, so the contents are replaced rather
            // than appended.
            if (pageNo == 1) {
                emptyResult = false;
                adapter.clear();
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total below pageSize fits on this one page, e.g. 15 of 20, so the no-more
                // state is set; otherwise load-more stays open.
                if (result.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    reachedEnd = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages are appended to the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            if (pageNo == 1) { // 整頁空資料
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                // An empty first page shows the empty state.
                refreshLayout.setLoadingState(false, false, true);
            } else { // 分頁，當前無資料
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        // The spinner is stopped after every response, including an empty one.
        finishRefreshDelayed();
    }

    /**
     * This screen never sends a message, so the send reply callback is empty.
     */
    @Override
    public void showContactMessage(String result) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick())
                    return;

                finish();

                break;
            // Opens the goods detail screen for this order's goods, only with network.
            case R.id.goods_layout:
                if (AppUtils.isFastClick())
                    return;

                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsDetailForOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ORDER_ID", orderId);
                    bundle.putString("KEY_GOODS_NO", goodsNo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            case R.id.send_button:
                if (AppUtils.isFastClick())
                    return;

                // The reply arrives in showFixedQuestions, which picks the send screen.
                if (checkNetworkAvailable())
                    presenter.loadFixedQuestions(orderId);

                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when the base class sends the user to the splash screen.
        if (redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_order_message_list_new, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.mipmap.arrow_left);
        noticeFrame.setOnClickListener(this);

        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        goodsImageUrl = getIntent().getStringExtra("KEY_GOODS_SMALL_URL");
        sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
        buyerId = getIntent().getIntExtra("KEY_BUYER_ID", 0);
        // title is the tag onApiResult compares before clearing the list on an empty result.
        title = getResources().getString(R.string.btn_contact);

        userId = (int) PrefsHelper.get(OrderMsgListNewActivity.this, "ACCESS_UID", 0);
        // No logged-in user: the screen closes before any view is set up.
        if (userId == 0) {
            finish();
            return;
        }

        // The subtitle names the other party: a buyer sees the seller tag, a seller the buyer tag.
        if (userId == buyerId)
            showSubtitle(getResources().getString(R.string.item_seller_tag));
        else if (userId == sellerId)
            showSubtitle(getResources().getString(R.string.item_buyer_tag));

        listView = (ListView) findViewById(R.id.list_view);
        goodsLayout = (LinearLayout) findViewById(R.id.goods_layout);

        goodsImage = (IMBaseImageView) findViewById(R.id.goods_image);
        goodsTitle = (TextView) findViewById(R.id.goods_title);
        goodsImage.setDefaultImageRes(R.mipmap.default_goods);
        goodsImage.setCorner(20);
        goodsImage.setImageUrl(goodsImageUrl);
        // The goods title is built by SpanUtils from the goods name and its categories.
        goodsTitle.setText(SpanUtils.levelIconSpan(this, goodsName, goodsCates));

        sendButton = (Button) findViewById(R.id.send_button);
        presenter = new ContactSellerPresenter(this, this);
        // The adapter must exist before onResume, which clears it and starts the first load.
        setupAdapter();
        setupRefresh();

        fab = (FloatingActionButton) findViewById(R.id.button_new_item);
        fab.hide();

        goodsLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flags are static, so they are cleared here to keep a later instance from starting
        // with this one's end or empty state.
        reachedEnd = false;
        emptyResult = false;
        pageNo = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, which brings in messages sent from a send screen once
        // the user comes back.
        if (checkNetworkAvailable() && checkNetworkAvailable()) {
            pageNo = 1;
            reachedEnd = false;
            emptyResult = false;

            adapter.clear();
            listView.smoothScrollToPosition(0);
            presenter.loadOrderMessages(orderId, pageSize, pageNo);
        }
    }

    @Override
    public void showFixedQuestions(FixedQuestionListModel result) {
        // Without network no screen is opened.
        if (!checkNetworkAvailable())
            return;

        Intent intent;
        if (result.isSuccess()) {
            intent = new Intent(this, OrderMsgSendCardActivity.class);
            intent.putExtra("KEY_FIXED_QUESTION_LIST", (Serializable) result.getData());
        } else
            intent = new Intent(this, OrderMsgSendActivity.class);

        intent.putExtra("KEY_ORDER_ID", orderId);
        intent.putExtra("KEY_SELLER_ID", sellerId);
        intent.putExtra("KEY_BUYER_ID", buyerId);
        startActivity(intent);
    }

}
