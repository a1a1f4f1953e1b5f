/*
 * Shows the replies to one appeal as a paged list that can be refreshed by pulling down and
 * extended by loading more at the bottom. onResume and onRefresh ask AppealPresenter for page 1.
 * The presenter calls back showAppealReply with data or onApiResult with a message. Those
 * callbacks fill the adapter, record the pagination and end the refresh animation through
 * finishRefresh. advancePage uses the stored pagination to pick the next page for load-more.
 * Images attached to staff replies open in a full-screen swipeable popup through showImagePreview.
 */
package com.i7391.i7391App.activity.appeal;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.AppealView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealReply_Extrainfo;
import com.i7391.i7391App.model.appeal.AppealReply_Item;
import com.i7391.i7391App.model.appeal.AppealTypeModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.presenter.AppealPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.image.PhotoView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.List;

/**
 * Acts as the AppealView for AppealPresenter and as the click listener for the reply button and
 * the top-bar notice frame. Of the view callbacks, only showAppealReply and onApiResult do
 * anything here.
 */
public class AppealReplyDetailActivity extends BaseActivity implements AppealView, View.OnClickListener {
    private AppealPresenter presenter;
    private LinearLayout listContainer, emptyContainer;
    private TextView twPhoneView, hkdPhoneView, malaysiaPhoneView, mainlandPhoneView;
    private TextView appealTitleView, appealContentView;
    private Button replyButton;
    private PopupWindow imagePopup;

    /*****
     * 設置顯示每頁多少項目，以及當前頁，預設為每頁顯示20項目，第1頁
     **********/
    private int pageSize = 20, totalPages, pageIndex = 1;
    /**
     * Pagination from the most recent showAppealReply. It stays null until the first successful
     * response, and advancePage does nothing while it is null.
     */
    private Pagination pagination;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusView, refreshTimeView;
    private ListView listView;
    private BaseListAdapter<AppealReply_Item> adapter;
    /**
     * These flags are static, so every instance of this activity shares them. onDestroy resets
     * them so that a new instance does not start out believing the list is exhausted or empty.
     */
    private static boolean noMoreData = false, emptyResult = false;
    /**
     * Appeal whose replies are listed; it comes from the KEY_APPEAL_ID extra and is sent with
     * every request and to the reply screen.
     */
    private int appealId;
    /**
     * Title and content of the appeal itself, replaced on each showAppealReply. The first list row
     * and the empty view read it.
     */
    private AppealReply_Extrainfo extraInfo;
    private FloatingActionButton fab;

    /**
     * 初始化列表
     **/
    private void setupListView() {
        listView = (ListView) findViewById(R.id.listView);
        // Each row shows one reply. Row 0 also carries the appeal header, and the last row carries
        // the contact phone footer. When the list has exactly one item, that row shows both.
        adapter = new BaseListAdapter<AppealReply_Item>(AppealReplyDetailActivity.this, R.layout.appeal_reply_item) {
            @Override
            protected void convert(ViewHolder viewHolder, final AppealReply_Item item) {
                // Visibility is set on every bind because recycled row views keep the state of the
                // position they last showed.
                viewHolder.setVisible(R.id.topContainer, viewHolder.getPosition() == 0);
                viewHolder.setVisible(R.id.buttomContainer, viewHolder.getPosition() == adapter.getCount() - 1);

                // 顯示主旨及內文
                if (viewHolder.getPosition() == 0) {
                    // extraInfo is assigned in showAppealReply before the adapter is notified, so
                    // it is set by the time row 0 is bound.
                    viewHolder.setText(R.id.appealTitleView, extraInfo.getVcAppalTitle());
                    viewHolder.setText(R.id.appealContentView, extraInfo.getVcAppalContent());
                }

                // 顯示留言電話
                if (viewHolder.getPosition() == adapter.getCount() - 1) {
                    // The footer shows three phone numbers from the app config. The empty view
                    // further below also shows the Malaysia number.
                    viewHolder.setText(R.id.twPhoneView, ShopApplication.getAppConfig().getAppealTWPhone());
                    viewHolder.setText(R.id.hkdPhoneView, ShopApplication.getAppConfig().getAppealHKDPhone());
                    viewHolder.setText(R.id.mainlandPhoneView, ShopApplication.getAppConfig().getAppealMainlandPhone());
                }

                // 顯示內容
                viewHolder.setVisible(R.id.fromBoss, item.getiAdiminID() == 0);
                // An admin ID of 0 marks a reply written by the user and shows the user block. Any
                // positive ID marks a staff reply and shows the staff block.
                viewHolder.setVisible(R.id.byBoss, item.getiAdiminID() > 0);
                // The record image area appears only for staff replies whose record URL is neither
                // null nor an empty string.
                viewHolder.setVisible(R.id.recordImageContainer, item.getiAdiminID() > 0 && item.getVcRecordURL() != null && !"".equals(item.getVcRecordURL()));
                viewHolder.setText(R.id.byBossContentView, item.getVcCounent());
                viewHolder.setText(R.id.timeView, item.getdCreateTime());
                // AppUtils.isFastClick drops rapid repeat taps, so a double tap cannot open two
                // preview popups on top of each other.
                viewHolder.setOnClickListener(R.id.image, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) return;
                        // 顯示大圖
                        showImagePreview(item.getVcRecordURL(), 0);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /****
     * 初始化顯示上拉刷新的畫面
     ********/
    private void setupRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshStatusView = (TextView) findViewById(R.id.refreshStatusView);
        refreshTimeView = (TextView) findViewById(R.id.refreshTimeView);

        // The two pull callbacks change only the status text. onRefresh is the one that reloads
        // data.
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusView.setText(getResources().getString(R.string.refreshTip1));
                // The time of the last completed refresh is stored under this key by
                // finishRefresh. With nothing stored, the "never refreshed" text appears;
                // otherwise the stored friendly time is appended to the prefix text.
                String refreshTime = (String) (PrefsHelper.get(AppealReplyDetailActivity.this, "PRE_REFRESH_TIME_NO_29", ""));
                if ("".equals(refreshTime) || refreshTime == null) {
                    refreshTimeView.setText(getResources().getString(R.string.refreshTip4));
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.refreshTip5) + refreshTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusView.setText(getResources().getString(R.string.refreshTip2));
                String refreshTime = (String) (PrefsHelper.get(AppealReplyDetailActivity.this, "PRE_REFRESH_TIME_NO_29", ""));
                if ("".equals(refreshTime) || refreshTime == null) {
                    refreshTimeView.setText(getResources().getString(R.string.refreshTip4));
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.refreshTip5) + refreshTime);
                }
            }

            @Override
            public void onRefresh() {
                refreshStatusView.setText(getResources().getString(R.string.refreshTip3));
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    // A pull-down starts over: it resets the page and both flags, then empties the
                    // list before requesting page 1. Because the response arrives with pageIndex
                    // == 1, showAppealReply replaces the list rather than appending to it.
                    pageIndex = 1;
                    noMoreData = false;
                    emptyResult = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.loadComplaintReplies(pageSize, pageIndex, appealId, title);
                } else {
                    // Without a network there is no response to end the animation, so the refresh
                    // is closed here.
                    finishRefresh();
                }
            }
        });

        // Load-more moves pageIndex forward first and then checks the flags. The second
        // loading-state flag is passed when no more pages are left, and the third when the result
        // set is empty.
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    advancePage();
                    if (emptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                        return;
                    }
                    // advancePage sets noMoreData when the current page is already the last one,
                    // so requests stop there. Example: 45 replies give 3 pages, and pulling up on
                    // page 3 sets the flag and sends nothing.
                    if (noMoreData || totalPages < pageIndex) {
                        refreshLayout.setLoadingState(false, true, false);
                        return;
                    }
                    if (checkNetworkAvailable())
                        presenter.loadComplaintReplies(pageSize, pageIndex, appealId, title);
                } else {
                    // When the network is missing, the footer is reset without changing pageIndex.
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /*****
     * 刷新完成後的更新狀態及時間
     ***********/
    private void finishRefresh() {
        // This only acts while the refresh animation is running, so callers can invoke it after
        // every response.
        if (refreshLayout.isRefreshing()) {
            // The animation is held open for 3000 ms after the data arrives. The isFinishing check
            // keeps the delayed task from touching views of an activity that is closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        // This saves the completion time that the pull callbacks show next time.
                        PrefsHelper.put(AppealReplyDetailActivity.this, "PRE_REFRESH_TIME_NO_29", refreshTime);
                        refreshStatusView.setText(getResources().getString(R.string.refreshTip1));
                    }
                }
            }, 3000);
        }
    }

    /****
     * 關閉loading動畫，若錯誤訊息為資料不存在，則顯示空的外觀
     ****/
    @Override
    public void onApiResult(String message, int statusCode, Object data) {
        // 關閉loading動畫
        finishRefresh();

        // 檢查session是否失效
        if (!handleSessionMessage(message) && !handleLoginCode(statusCode)) {
            // The server reports an empty dataset as a message rather than as data. Both character
            // variants of that message are accepted.
            if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                // data is compared with title, the tag this screen passes as the last argument of
                // loadComplaintReplies. The list is emptied only when the empty result belongs to
                // this screen's request.
                if (data.equals(title)) {
                    emptyResult = true;
                    if (adapter != null && adapter.getCount() > 0) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.setLoadingState(false, false, true);
                }
            } else {
                // For any other error, this undoes the page step taken by advancePage so that the
                // next load-more asks for the same page again. Example: a failed request for page
                // 2 sets pageIndex back to 1, and the next pull advances to 2 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showTimedDialog(message, 3000, false);
            }
        } else {
            // This path runs when handleSessionMessage or handleLoginCode reports an expired
            // session.
            showLoginExpiredDialog(true);
        }
    }

    /****
     * 設置pageIndex的值，若還有下一頁，則+1
     **********/
    public void advancePage() {
        // This returns before any response has set pagination, so pageIndex and noMoreData stay
        // unchanged until then.
        if (pagination == null) return;
        totalPages = pagination.getTotal();
        // The page count is the total number of items divided by pageSize, rounded up. Example: a
        // total of 45 with pageSize 20 gives 45 / 20 = 2.25, which is rounded up to 3 pages.
        totalPages = (int) Math.ceil(Double.parseDouble(pagination.getTotal() + "") / Double.parseDouble(pageSize + ""));
        // Past the last page, pageIndex stays where it is and noMoreData is set, so onLoadMore
        // stops requesting.
        if (totalPages > pageIndex) {
            pageIndex += 1;
        } else {
            noMoreData = true;
            AppLog.logDebug("沒有更多了");
        }
    }

    /****
     * 顯示大圖
     ****/
    public void showImagePreview(final List<String> imageUrls, final int position) {
        // Builds a full-screen popup with one zoomable PhotoView page per URL, opened at the given
        // position.
        View contentView = LayoutInflater.from(AppealReplyDetailActivity.this).inflate(R.layout.image_popup, null);

        final ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.image);
        final TextView pageCounter = (TextView) contentView.findViewById(R.id.pageCounterView);

        // A page gap of 15 dp is converted to pixels. Example: at density 2.0 it becomes 30 px.
        viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView imageView = new PhotoView(AppealReplyDetailActivity.this);
                imageView.enable();
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // pic_no_data is passed to HttpHelper.loadImage as the fallback image.
                HttpHelper.loadImage(imageUrls.get(position), imageView, R.drawable.pic_no_data);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        // Tapping any image closes the popup, and its dismiss listener then
                        // restores the window attributes.
                        if (imagePopup != null)
                            imagePopup.dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View container, Object object) {
                return container == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The counter is one-based. Example: position 0 with 3 URLs shows "1/3", and
        // onPageSelected updates it as the user swipes.
        pageCounter.setText((position + 1) + "/" + imageUrls.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                pageCounter.setText((pos + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The start page is selected after the adapter is attached, because the adapter must
        // supply the page count first.
        viewPager.setCurrentItem(position);
        imagePopup = new PopupWindow(AppealReplyDetailActivity.this);
        imagePopup.setBackgroundDrawable(new BitmapDrawable());
        imagePopup.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // While the popup is open, the activity window alpha is set to 0 with FLAG_DIM_BEHIND
        // added.
        lp.alpha = 0.0f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The window alpha goes back to 1 on every dismissal, whether the popup was closed
                // by a tap on an image or another way.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        imagePopup.setContentView(contentView);
        imagePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        imagePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        imagePopup.setAnimationStyle(R.style.PopupAnimation);
        imagePopup.showAtLocation(noticeIcon, Gravity.BOTTOM, 0, 0);
        imagePopup.update();
    }

    @Override
    public void showAppealTypes(AppealTypeModel appealTypeModel) {
        // 此activity不需要
    }

    @Override
    public void showRecentOrders(AppealRecentOrdersModel appealRecentOrdersModel) {
        // 此activity不需要
    }

    @Override
    public void showAppealReplySent(String message, boolean isSuccess) {
        // 此activity不需要
    }

    @Override
    public void showAppealSubmitted(String message, boolean isSuccess) {
        // 此activity不需要
    }

    @Override
    public void showAppealList(AppealListModel appealListModel) {
        // 此activity不需要
    }

    @Override
    public void showAppealReply(AppealReplyModel appealReplyModel) {
        // A null model is ignored. Because finishRefresh is not reached in that case, any refresh
        // animation keeps running.
        if (appealReplyModel == null) return;
        // get pagination
        pagination = appealReplyModel.getPagination();
        // get extra data
        extraInfo = appealReplyModel.getExtrainfo();
        // A non-empty page shows the list and hides the empty view. Page 1 replaces the adapter
        // contents, and later pages are appended.
        if (appealReplyModel.getData().size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            if (pageIndex == 1) {
                emptyResult = false;
                adapter.clear();
                adapter.addAll(appealReplyModel.getData());
                adapter.notifyDataSetChanged();
                // A total below pageSize means everything fits on the first page, so load-more is
                // shown as finished. Example: 12 replies with pageSize 20.
                if (appealReplyModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // This appends a later page after the footer is reset. pageIndex was already
                // advanced by onLoadMore.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(appealReplyModel.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty first page switches to the empty view and fills it from extraInfo and the
            // app config, so the appeal text and phone numbers still appear. An empty later page
            // only marks the end of the list.
            if (pageIndex == 1) {
                listContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                appealTitleView.setText(extraInfo.getVcAppalTitle());
                appealContentView.setText(extraInfo.getVcAppalContent());
                twPhoneView.setText(ShopApplication.getAppConfig().getAppealTWPhone());
                hkdPhoneView.setText(ShopApplication.getAppConfig().getAppealHKDPhone());
                malaysiaPhoneView.setText(ShopApplication.getAppConfig().getAppealMalaysiaPhone());
                mainlandPhoneView.setText(ShopApplication.getAppConfig().getAppealMainlandPhone());
                AppLog.logDebug("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
            } else {
                // On an empty later page, pageIndex stays on the page that came back empty.
                refreshLayout.setLoadingState(false, true, false);
            }
        }

        // 刷新结束
        finishRefresh();
    }

    /*****
     * 按钮事件
     ***********/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.replyButton:
                // A fast repeat tap is ignored. Without a network, the reply screen is not opened.
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, AppealReplyActivity.class);
                    // The reply screen receives the same appeal ID. When the user comes back,
                    // onResume reloads page 1, so the new reply appears.
                    intent.putExtra("KEY_APPEAL_ID", appealId);
                    startActivity(intent);
                }
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                // The notice frame acts as the back control for this screen.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查登入有效期，若需要登入返回true
        if (redirectToSplash(savedInstanceState)) return;

        // redirectToSplash returns before this point when login is needed, so none of the views or
        // the presenter exist on that path.
        LayoutInflater.from(AppealReplyDetailActivity.this).inflate(R.layout.appeal_reply, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.appeal_reply_title));
        // title also serves as the request tag that onApiResult compares against the response
        // data.
        title = getResources().getString(R.string.appeal_reply_title);
        showNoticeImage(R.drawable.nav_bar_service);
        noticeFrame.setOnClickListener(this);
        // A missing extra gives an appealId of 0, which is still sent in requests.
        appealId = getIntent().getIntExtra("KEY_APPEAL_ID", 0);
        listView = (ListView) findViewById(R.id.listView);
        listContainer = (LinearLayout) findViewById(R.id.listContainer);
        emptyContainer = (LinearLayout) findViewById(R.id.emptyContainer);
        twPhoneView = (TextView) findViewById(R.id.twPhoneView);
        hkdPhoneView = (TextView) findViewById(R.id.hkdPhoneView);
        malaysiaPhoneView = (TextView) findViewById(R.id.malaysiaPhoneView);
        mainlandPhoneView = (TextView) findViewById(R.id.mainlandPhoneView);
        appealTitleView = (TextView) findViewById(R.id.appealTitleView);
        appealContentView = (TextView) findViewById(R.id.appealContentView);
        replyButton = (Button) findViewById(R.id.replyButton);
        // The presenter must exist before setupRefresh, because the refresh and load-more
        // listeners call it.
        presenter = new AppealPresenter(this, this);
        setupListView();
        setupRefresh();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating action button is kept hidden on this screen.
        fab.setVisibility(View.GONE);
        replyButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the shared static state, together with pageIndex, so that the next instance
        // starts from a blank state.
        noMoreData = false;
        emptyResult = false;
        pageIndex = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume does the first load and reloads after returning from the reply screen. It
        // starts over from page 1, so the reply replaces the list.
        if (checkNetworkAvailable()) {
            // The screen view is reported only when a network is available, the same condition
            // that allows the page-1 reload.
            sendScreenView("appeal feedback content", "", "");
            pageIndex = 1;
            noMoreData = false;
            // 假如还有下一页，则继续请求列表
            if (!noMoreData)
                presenter.loadComplaintReplies(pageSize, pageIndex, appealId, title);
        }
    }
}
