/*
 * Shows the question-and-answer thread of one goods leave-message in the member center, one page
 * of replies at a time, with pull-to-refresh and load-more. onCreate reads the intent extras,
 * compares the seller ID with the logged-in user to pick the seller view (viewerType 0) or the
 * buyer view (1), and builds the adapter and refresh listeners. onResume, pull-to-refresh and
 * load-more each call presenter.loadUserCenterQaDetail with pageIndex, and the presenter answers
 * through showMyLeaveMessage with data or onApiResult with a message. Those callbacks share the
 * paging state pageIndex, totalPages, pagination, isLastPage and isEmptyData, and advancePage
 * needs the pagination stored by the last response before a further page is asked for. The bottom
 * button loads fixed questions, and showLeaveFixedQuestions then opens the matching send screen.
 */
package com.i7391.i7391App.activity.message.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

import java.io.Serializable;

/**
 * 會員中心問與答詳情
 */

public class MyGoodsLeaveMessageDetailActivity extends BaseActivity implements LeaveMessageView, View.OnClickListener {

    /**
     * Tag sent with every detail request; onApiResult compares the returned tag with it to tell
     * these failures apart.
     */
    private static String REQUEST_TAG = "獲取會員中心問與答詳情";

    // 用來標記最後一筆紀錄
    private static boolean isLastPage = false;// 是否已經取得最後一筆紀錄
    /**
     * Both flags are static, so every instance of this activity shares them and they outlive it;
     * pull-to-refresh and onDestroy set them back to false.
     */
    private static boolean isEmptyData = false;// 是否沒有任何紀錄

    /**
     * Runs the detail and fixed-question requests and reports back through the LeaveMessageView
     * methods below.
     */
    private GoodsQaPresenter presenter;

    private LinearLayout goodsInfoLayout;
    private ImageView placeholderImage;
    private TextView titleView;// 商品標題

    private int leaveMessageId;// 留言的ID
    private String goodsNo;// 商品編號
    private String goodsName;// 商品名稱
    private String goodsCategories;// 商品類別
    private int sellerId;// 賣家ID
    /**
     * Chosen in onCreate; it picks the subtitle, the button text and the send screen, and is
     * passed to every detail request.
     */
    private int viewerType = 1;// 0:賣家視角，1:買家視角

    /**
     * Shows "reply" to the seller and "want to ask" to a buyer; its clicks go through the
     * bottom_btn case in onClick.
     */
    private Button actionButton;// 底部按鈕

    // 留言回覆狀態
    private int repliedState;

    /**
     * Taken from the latest showMyLeaveMessage; while it is null, advancePage changes nothing.
     */
    private Pagination pagination;
    /**
     * Derived in advancePage as the total record count divided by pageSize, rounded up.
     */
    private int totalPages;// 數據的總頁數

    // 列表頁面參數
    private int pageSize = 20;// 頁面顯示數據數量
    /**
     * advancePage moves it forward before a load-more, onApiResult steps it back after a failed
     * later page, and refresh, onResume and onDestroy put it back to 1.
     */
    private int pageIndex = 1;// 頁面加載的頁數，若需從第一頁重新加載則設置為1
    private MyRefreshLayout refreshLayout;// 自定義SwipeRefreshLayout
    private TextView pullStatusView;
    private TextView lastRefreshTimeView;
    private ListView listView;
    private BaseListAdapter<MyGoodsLeaveMessageItem> adapter;
    private FloatingActionButton scrollToTopButton;

    /**
     * Must run after listView is found; each row's labels depend on whether the logged-in user is
     * the seller, and its layout on repliedState and on whether the item came from the buyer.
     */
    private void setupAdapter() {

        adapter = new BaseListAdapter<MyGoodsLeaveMessageItem>(this, R.layout.goods_msg_detail_item) {

            @Override
            protected void convert(ViewHolder holder, final MyGoodsLeaveMessageItem model) {

                // 第一行顯示頂部標題
                holder.setVisible(R.id.item_time_panel, holder.getPosition() == 0);
                // Only the first row gets the header: the seller sees the asking buyer's number
                // taken from that row, anyone else sees the seller's number.
                if(holder.getPosition() == 0 && ShopApplication.loadUserInfor()!=null && !"".equals(ShopApplication.loadUserInfor()))
                {
                    if (sellerId == ShopApplication.loadUserInfor().getiUserID()) {
                        holder.setText(R.id.update_time, "買家 NO." + model.getAskUserId() + "的提問");
                    } else {
                        holder.setText(R.id.update_time, "賣家 NO." + sellerId + "的回答");
                    }
                }

                if (ShopApplication.loadUserInfor() != null && !"".equals(ShopApplication.loadUserInfor())) {
                    if (sellerId == ShopApplication.loadUserInfor().getiUserID()) {
                        holder.setText(R.id.tv_msg_role, "買家");
                    } else {
                        holder.setText(R.id.tv_msg_role, "賣家");
                    }
                }

                // repliedState comes from the KEY_IS_REPLIED extra. When it is 1 the buyer rows
                // carry the read mark, when 0 the seller rows do; buyer rows show goods_msg_buyer
                // and hide the role label, seller rows do the reverse. Any other value skips both
                // branches, so only the header, role label and time are set.
                if (repliedState == 1) {
                    // 已回覆 (左：買家 右：賣家)
                    if (model.isbIsBuyer()) {

                        holder.setVisible(R.id.goods_msg_buyer, true);
                        holder.setVisible(R.id.tv_msg_role, false);

                        // 買家 (留言內容（已讀標題）)
                        setColoredStatus((TextView) holder.getView(R.id.msg_content), model.getNcNotes(), !model.isbIsRead() ? "(未讀)" : "(已讀)", !model.isbIsRead() ? R.color.red_color : R.color.black);

                    } else {
                        holder.setVisible(R.id.goods_msg_buyer, false);
                        holder.setVisible(R.id.tv_msg_role, true);

                        // 賣家 (留言內容)
                        holder.setText(R.id.msg_content, model.getNcNotes());
                    }

                } else if (repliedState == 0) {

                    if (model.isbIsBuyer()) {
                        holder.setText(R.id.msg_content, model.getNcNotes());

                        // 買家 (留言內容)
                        holder.setVisible(R.id.goods_msg_buyer, true);
                        holder.setVisible(R.id.tv_msg_role, false);

                    } else {
                        // 賣家 (留言內容（已讀標題）)
                        setColoredStatus((TextView) holder.getView(R.id.msg_content), model.getNcNotes(), !model.isbIsRead() ? "(未讀)" : "(已讀)", !model.isbIsRead() ? R.color.red_color : R.color.black);

                        holder.setVisible(R.id.goods_msg_buyer, false);
                        holder.setVisible(R.id.tv_msg_role, true);
                    }
                }

                // 建立時間
                holder.setText(R.id.update_order_time, model.getdCreateTime());
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * The two pull callbacks show the last refresh time that finishRefreshDelayed saved under
     * PRE_REFRESH_TIME_NO_8, onRefresh restarts from page 1, and onLoadMore moves to the next
     * page.
     */
    private void setupRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout);
        pullStatusView = (TextView) findViewById(R.id.pull_text_status);// 上拉下拉狀態
        lastRefreshTimeView = (TextView) findViewById(R.id.txt_last_refresh_time);// 上次更新的時間

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onPullBelowThreshold() {
                pullStatusView.setText(getResources().getString(R.string.pull_PULL));
                // When no time has been saved yet, the pull_NONE_STATUS text is shown instead.
                String lastRefreshTime = (String) PrefsHelper.get(MyGoodsLeaveMessageDetailActivity.this, "PRE_REFRESH_TIME_NO_8", "");
                if (!"".equals(lastRefreshTime) && lastRefreshTime != null) {
                    lastRefreshTimeView.setText(getResources().getString(R.string.last_refresh_time) + lastRefreshTime);
                } else {
                    lastRefreshTimeView.setText(getResources().getString(R.string.pull_NONE_STATUS));
                }
            }

            @Override
            public void onPullPastThreshold() {
                pullStatusView.setText(getResources().getString(R.string.pull_RELEASE));
                String lastRefreshTime = (String) PrefsHelper.get(MyGoodsLeaveMessageDetailActivity.this, "PRE_REFRESH_TIME_NO_8", "");
                if (!"".equals(lastRefreshTime) && lastRefreshTime != null) {
                    lastRefreshTimeView.setText(getResources().getString(R.string.last_refresh_time) + lastRefreshTime);
                } else {
                    lastRefreshTimeView.setText(getResources().getString(R.string.pull_NONE_STATUS));
                }
            }

            @Override
            public void onRefresh() {
                pullStatusView.setText(getResources().getString(R.string.pull_REFRESHING));

                // 禁止加載更多功能
                refreshLayout.setLoadingState(false, false, false);

                // 是否有網絡的判斷
                if (checkNetworkAvailable()) {
                    // The page state and the adapter are reset before asking for page 1, so
                    // showMyLeaveMessage takes its pageIndex == 1 branch and replaces the list.
                    pageIndex = 1;// 重置起頁
                    isLastPage = false;// 狀態需要重置，不然將會一直無法再加載
                    isEmptyData = false;
                    adapter.clear();// 重置適配器
                    listView.smoothScrollToPosition(0);// 列表移動至頓部

                    // 獲取問與答列表
                    presenter.loadUserCenterQaDetail(viewerType, leaveMessageId, pageSize, pageIndex, REQUEST_TAG);
                } else {
                    // Without a network the spinner still closes, through the same 3-second delay
                    // used after a response.
                    finishRefreshDelayed();// 若無網絡則取消相關的加載動畫、畫面
                }
            }
        });

        // 觸發加載更多功能
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {

            @Override
            public void onLoadMore() {
                // 是否有網絡的判斷
                if (checkNetworkAvailable()) {
                    // The page number is advanced before the checks below. If pagination shows no
                    // further page, isLastPage is set instead and no request is sent; for example
                    // 45 records at 20 per page give 3 pages, so at page 3 the load stops.
                    advancePage();

                    // After an empty result, load-more only shows the empty state again and sends
                    // nothing.
                    if (isEmptyData) { // 說明本次數據返回為空
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }

                    // 沒有更多可加載了
                    if (isLastPage || totalPages < pageIndex) {
                        // The same "no more" state that showMyLeaveMessage sets when the first
                        // page is not full.
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            // 加載更多數據
                            presenter.loadUserCenterQaDetail(viewerType, leaveMessageId, pageSize, pageIndex, REQUEST_TAG);
                        }
                    }
                } else {// 若無網絡則取消相關的加載動畫、畫面
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * Builds txt followed by status and applies a colour span and a 12dp size span from
     * txt.length() to the end, so only status is styled; for "abc" plus "(未讀)" both spans cover
     * indexes 3 to 7. It returns early once the activity is finishing, before the colour is read
     * from this context.
     */
    private void setColoredStatus(TextView v, String txt, String status, int color) {

        if (isFinishing()) {
            return;
        }

        String msg = txt + status;
        SpannableStringBuilder style = new SpannableStringBuilder(msg);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), txt.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(12, true), txt.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(style);
        v.setVisibility(View.VISIBLE);
    }

    // 延遲完成刷新
    private void finishRefreshDelayed() {
        // Does nothing unless the refresh spinner is showing. Otherwise, 3000 ms later and only if
        // the activity is not finishing, it stops the spinner, stores the current friendly time
        // and resets the pull text.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String lastRefreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());// 更新刷新時間
                        // Saves the time that the two pull callbacks show next time.
                        PrefsHelper.put(MyGoodsLeaveMessageDetailActivity.this, "PRE_REFRESH_TIME_NO_8", lastRefreshTime);
                        pullStatusView.setText(getResources().getString(R.string.pull_PULL));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel model) {
        // A successful fixed-question response opens the card screen with its list; a failed one
        // falls back to the plain screen. The seller gets the answer screens, the buyer the question
        // screens. All get the goods number, seller ID, asking buyer and question ID.
        if (checkNetworkAvailable()) {

            Intent intent;
            if (model.isSuccess()) {// cardView
                intent = new Intent(this, viewerType == 0 ? GoodsMsgSendCardSellerActivity.class : GoodsMsgSendCardActivity.class);
                // The question list travels in the intent as a Serializable, so the cast fails at
                // runtime if the returned list type is not serializable.
                intent.putExtra("KEY_FIXED_QUESTION_LIST", (Serializable) model.getData());
            } else {
                intent = new Intent(this, viewerType == 0 ? GoodsMsgSendSellerActivity.class : GoodsMsgSendActivity.class);// 獲取常規問題失敗時直接以常規模式
            }
            intent.putExtra("KEY_GOODS_NO", goodsNo);
            intent.putExtra("KEY_SELLER_ID", sellerId);
            // The asking buyer is read from the first loaded item; with an empty list 0 is sent.
            intent.putExtra("KEY_BUYER_ID", adapter.getCount() > 0 ? adapter.getItem(0).getAskUserId() : 0);
            intent.putExtra("KEY_Goods_msg_basicid", leaveMessageId);
            startActivity(intent);
        }
    }

    /**
     * These callbacks are empty; this screen reacts only to showMyLeaveMessage,
     * showLeaveFixedQuestions and onApiResult.
     */
    @Override
    public void showAnswerSent(String message) {

    }

    @Override
    public void showNotAnswerUpdated(String message, boolean success) {

    }

    @Override
    public void showQaHidden(String message, boolean success) {

    }

    @Override
    public void showLeaveMessage(String message) {

    }

    @Override
    public void onApiResult(String message, int responseCode, Object tag) {

        // Called first on every outcome, so a refresh spinner never stays open after a response.
        finishRefreshDelayed();// 請求完畢後，若出現異常則必須取消相關的加載動畫、畫面

        // A session message or a login response code opens the login-expired dialog instead of any
        // of the handling below.
        if (!handleSessionMessage(message) && !handleLoginCode(responseCode)) {
            // Both spellings of the "data set is empty" message are accepted. When the message
            // carries this screen's tag, it marks the thread as empty, clears the list, hides the
            // scroll-to-top button and shows the empty state.
            if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                if (tag.equals(REQUEST_TAG)) {
                    isEmptyData = true;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    scrollToTopButton.hide();

                    refreshLayout.setLoadingState(false, false, true);
                }
            } else { // 其它結果
                // A failed later page goes back to the last page that arrived and ends the loading
                // footer, so the next load-more asks for that page again.
                if (tag.equals(REQUEST_TAG) && pageIndex > 1) {
                    pageIndex--;
                    refreshLayout.setLoadingState(false, false, false);
                }
                showTimedDialog(message, 3000, false);
            }
        } else {
            showLoginExpiredDialog(true);
        }
    }

    /**
     * Rounds the total up to whole pages; for 45 records at 20 per page that is ceil(2.25) = 3, so
     * page 2 advances to 3, while page 3 sets isLastPage. A total of 0 gives 0 pages and also sets
     * isLastPage.
     */
    public void advancePage() {

        if (null == pagination) {
            return;
        }

        // 是否已經取到最後一頁的紀錄
        totalPages = pagination.getTotal();
        totalPages = (int) Math.ceil((double) pagination.getTotal() / pageSize);

        if (totalPages > pageIndex) {
            pageIndex++;
        } else { // 最後一頁
            isLastPage = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel model) {

    }

    /**
     * The pagination is stored before anything else so that the next advancePage works from this
     * response.
     */
    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel model) {
        if (null == model) {
            return;
        }

        scrollToTopButton.show();
        pagination = model.getPagination();

        if (model.getData().size() > 0) {
            if (pageIndex == 1) {
                isEmptyData = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A first page with fewer records than pageSize (for example 15) turns load-more
                // off at once. A total of exactly 20 goes to the else branch; the next advancePage
                // then finds ceil(20/20) = 1 page and stops there.
                if (model.getPagination().getTotal() < pageSize) { // 若未滿一頁則禁止加載更多
                    refreshLayout.setLoadingState(false, true, false);
                } else { // 自定滑動加載到底會查看下一頁
                    isLastPage = false;
                    isEmptyData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else { // 原來有加載
                // A later page is added after the existing rows instead of replacing them.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else { // 若當前無數據
            // An empty later page only ends load-more; an empty first page clears the list and
            // shows the empty state.
            if (pageIndex != 1) { // 非第一頁禁止加載更多
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                adapter.clear();// 因為沒有數據需要清空適配器，通知刷新區域起到提示的作用
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        finishRefreshDelayed();// 完成下拉刷新
    }

    /**
     * Every case first ignores clicks that AppUtils.isFastClick rejects.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.goods_info_panel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, GoodsDetailFragmentActivity.class);
                    intent.putExtra("KEY_GOODS_NO", goodsNo);
                    startActivity(intent);
                }
                break;
            case R.id.bottom_btn:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The user ID comes from the ACCESS_UID preference; a NullPointerException while
                // unboxing it counts as not logged in, which sends the user to login.
                int currentUserID = 0;// 當前登入狀態
                try {
                    currentUserID = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
                } catch (NullPointerException e) {
                    currentUserID = 0;// 當前並未登入狀態
                }
                // 買家發送問題時先登入
                if (currentUserID == 0) {
                    gotoLogin(false);
                    return;
                }

                // 當前登入用戶不能對自己的商品進行提問; the seller's button replies instead
                if (currentUserID == sellerId && viewerType != 0) {
                    // Only a logged-in seller in the buyer view is blocked; in the seller view the
                    // seller goes on to load fixed questions and gets the seller send screens.
                    showTimedDialog("您無法對自己的商品進行提問", 2000, false);
                    return;
                }

                AppLog.logError("商品详情我要提問");
                if (checkNetworkAvailable()) {
                    // The answer comes back through showLeaveFixedQuestions, which opens the send
                    // screen.
                    presenter.loadFixedQuestions(goodsNo);
                }
                break;
            case R.id.scroll_to_top:// 回到頂部
                if (AppUtils.isFastClick()) {
                    return;
                }
                listView.smoothScrollToPosition(0);// 列表移動至頓部
                break;
            default:
                break;
        }
    }

    /**
     * Returns right after super.onCreate when redirectToSplash takes over. listView must be found
     * before setupAdapter, and the adapter must exist before setupRefresh's callbacks run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_goods_msg_detail, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.notice);
        noticeFrame.setOnClickListener(this);

        // Missing ID extras default to 0.
        leaveMessageId = getIntent().getIntExtra("KEY_GOODS_LEAVE_MESSAGE_iID", 0);

        // 初始化子類中的控件
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsCategories = getIntent().getStringExtra("KEY_GOODS_CATES");
        sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
        repliedState = getIntent().getIntExtra("KEY_IS_REPLIED", 0);

        goodsInfoLayout = (LinearLayout) findViewById(R.id.goods_info_panel);
        placeholderImage = (ImageView) findViewById(R.id.placeholder_image);
        placeholderImage.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.txt_title);

        listView = (ListView) findViewById(R.id.goods_msg_detail_listview);

        titleView.setText(SpanUtils.levelIconSpan(this, goodsName, goodsCategories));

        actionButton = (Button) findViewById(R.id.bottom_btn);

        // 商品賣家為當前用戶
        if (sellerId == ShopApplication.loadUserInfor().getiUserID()) {
            // The seller view sends viewerType 0 with each request and uses the seller send
            // screens.
            viewerType = 0;// 作為賣家身份
            showSubtitle(getResources().getString(R.string.qa_detail_for_buyer));

            actionButton.setText(getResources().getString(R.string.reply));
        } else {// 作為買家身份
            viewerType = 1;
            showSubtitle(getResources().getString(R.string.qa_detail_for_seller));
            actionButton.setText(getResources().getString(R.string.wantAsk));
        }
        goodsInfoLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        presenter = new GoodsQaPresenter(this, this);

        setupAdapter();
        setupRefresh();

        // 設置回到頂部
        scrollToTopButton = (FloatingActionButton) findViewById(R.id.scroll_to_top);
        scrollToTopButton.setOnClickListener(this);
    }

    /**
     * The static flags are reset here so that the next instance of this screen starts with loading
     * enabled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLastPage = false;
        isEmptyData = false;
        pageIndex = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("Q&A member center question details", "", "");
        // Reloads from the first page on each return to the screen, replacing the list, unless the
        // last page has already been reached.
        if (checkNetworkAvailable() && !isLastPage) {
            pageIndex = 1;
            presenter.loadUserCenterQaDetail(viewerType, leaveMessageId, pageSize, pageIndex, REQUEST_TAG);
        }
    }

    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel model) {

    }
}
