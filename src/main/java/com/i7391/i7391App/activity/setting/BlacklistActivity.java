/*
 * Shows the seller's blacklist as a paged list with pull-to-refresh and load-more, and lets the
 * user view an entry's details or remove it. onCreate wires the views and the presenter. onResume
 * requests page 1, and the presenter answers through showBlacklist or onApiResult. Each load-more
 * first moves currentPage forward through loadNextPage and then requests the next page. Removal
 * goes through a confirmation dialog to removeBlacklist, and a successful showBlacklistRemoved
 * reloads from page 1. All these paths share the paging state (currentPage, pagination, pageCount
 * and the two static flags), and the list-load callbacks call finishRefreshDelayed to end the
 * pull-to-refresh animation.
 */
package com.i7391.i7391App.activity.setting;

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
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.BlacklistView;
import com.i7391.i7391App.model.BlacklistItem;
import com.i7391.i7391App.model.BlacklistModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.presenter.BlacklistPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends BaseActivity implements BlacklistView, View.OnClickListener {

    private TextView emptyView;
    private ListView listView;
    private BlacklistPresenter apiClient;

    private MyRefreshLayout refreshLayout;
    private TextView refreshHintText;
    private TextView lastRefreshText;

    /**
     * Static, so its value outlives this instance and is seen by a later instance until onDestroy
     * or a refresh resets it. It is set to true when loadNextPage finds no further page.
     */
    private static boolean allPagesLoaded = false;
    /**
     * Static like allPagesLoaded. It is cleared on every refresh, reload and page-1 result, and
     * onLoadMore checks it first.
     */
    private static boolean noMoreData = false;
    private int pageSize = 20;
    /**
     * One-based page index sent to loadBlacklist. showBlacklist and onApiResult treat page 1 as a
     * replace of the list rather than an append.
     */
    private int currentPage = 1;
    /**
     * Paging info from the latest non-null showBlacklist. While it is null, loadNextPage changes
     * nothing.
     */
    private Pagination pagination;
    /**
     * Total number of pages, recomputed by loadNextPage from the pagination total and pageSize.
     */
    private int pageCount;

    private BaseListAdapter<BlacklistItem> adapter;
    private FloatingActionButton backToTopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns early when redirectToSplash reports a redirect, so no view, adapter or presenter
        // is set up in that case.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_blacklist, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.blacklist_title));
        showBannerText(getResources().getString(R.string.blacklist_add));
        bannerText.setTextColor(ContextCompat.getColor(this, R.color.theme_orange));
        // title is also the request tag passed to loadBlacklist, and onApiResult only handles
        // results whose tag equals it.
        title = getResources().getString(R.string.blacklist_title);

        showNoticeImage(R.drawable.ic_header_back);
        noticeFrame.setOnClickListener(this);
        bannerText.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_view);

        listView = findViewById(R.id.refresh_list);

        // The presenter reports back through this activity's BlacklistView callbacks.
        apiClient = new BlacklistPresenter(this, this);

        setupAdapter();
        setupRefresh();


        backToTopButton = findViewById(R.id.back_to_top);
        backToTopButton.setOnClickListener(this);

    }

    private void setupAdapter() {

        // Each row shows the user id. Tapping the id or the detail text opens showDetailDialog,
        // and the delete text asks for confirmation before anything is sent.
        adapter = new BaseListAdapter<BlacklistItem>(BlacklistActivity.this, R.layout.blacklist_item) {
            @Override
            protected void convert(ViewHolder holder, final BlacklistItem item) {

                holder.setText(R.id.user_id, item.getUserID());

                holder.setOnClickListener(R.id.text_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (AppUtils.isFastClick()) return;

                        showDetailDialog(item);

                    }
                });

                holder.setOnClickListener(R.id.user_id, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (AppUtils.isFastClick()) return;

                        showDetailDialog(item);

                    }
                });

                holder.setOnClickListener(R.id.text_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (AppUtils.isFastClick()) return;

                        sendEvent("seller blacklist", "delete button", "");


                        // Handles both buttons of the confirmation dialog. Confirm sends the
                        // removal only when the network check passes, and either button dismisses
                        // the dialog. The removal result arrives in showBlacklistRemoved.
                        View.OnClickListener onClickListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                switch (v.getId()) {
                                    case R.id.dialog_confirm:
                                        if (checkNetworkAvailable()) {

                                            apiClient.removeBlacklist(item.getUserID());

                                        }

                                        AppUtils.dismissDialog();
                                        break;

                                    case R.id.dialog_cancel:
                                        AppUtils.dismissDialog();
                                        break;


                                    default:
                                        break;

                                }
                            }
                        };


                        AppUtils.showMessageDialog(BlacklistActivity.this, "", "確定要清除列表中NO." + item.getUserID() + "的用戶嗎？", getResources().getString(R.string.dialog_btn_cancel), getResources().getString(R.string.dialog_btn_ok), onClickListener);


                    }
                });

            }
        };

        listView.setAdapter(adapter);

    }

    private void setupRefresh() {

        refreshLayout = findViewById(R.id.refresh_layout);

        refreshHintText = findViewById(R.id.refresh_hint_text);
        lastRefreshText = findViewById(R.id.last_refresh_text);


        // Pull-to-refresh restarts paging. With network it resets the page and both flags, empties
        // the list and requests page 1. Without network it only schedules the end of the refresh
        // animation.
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshHintText.setText(getResources().getString(R.string.refresh_loading));
                refreshLayout.setLoadingState(false, false, false);

                if (checkNetworkAvailable()) {

                    currentPage = 1;
                    allPagesLoaded = false;
                    noMoreData = false;

                    adapter.clear();
                    listView.smoothScrollToPosition(0);

                    apiClient.loadBlacklist(pageSize, currentPage, title);

                } else {
                    finishRefreshDelayed();
                }
            }

            @Override
            public void onPullBelowThreshold() {

                refreshHintText.setText(getResources().getString(R.string.refresh_pull_down));

                // Reads the time that finishRefreshDelayed stores under this key. An empty or
                // missing value shows the never-refreshed text instead.
                String lastRefreshTime = (String) PrefsHelper.get(BlacklistActivity.this, "PRE_REFRESH_TIME_NO_34", "");
                if (!"".equals(lastRefreshTime) && lastRefreshTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_last_time) + lastRefreshTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_never));
                }

            }


            @Override
            public void onPullPastThreshold() {

                refreshHintText.setText(getResources().getString(R.string.refresh_release));

                String lastRefreshTime = (String) PrefsHelper.get(BlacklistActivity.this, "PRE_REFRESH_TIME_NO_34", "");
                if (!"".equals(lastRefreshTime) && lastRefreshTime != null) {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_last_time) + lastRefreshTime);
                } else {
                    lastRefreshText.setText(getResources().getString(R.string.refresh_never));
                }

            }


        });


        // Load-more first advances currentPage through loadNextPage and then decides. In the
        // no-more-data or exhausted state only the footer state changes; otherwise the new page is
        // requested.
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {

                if (checkNetworkAvailable()) {

                    loadNextPage();

                    if (noMoreData) {

                        refreshLayout.setLoadingState(false, false, true);

                    } else if (allPagesLoaded || currentPage > pageCount) {

                        refreshLayout.setLoadingState(false, true, false);

                    } else {

                        if (checkNetworkAvailable()) {
                            apiClient.loadBlacklist(pageSize, currentPage, title);
                        }
                    }
                } else {

                    // Offline, the footer state is reset and no request is made.
                    refreshLayout.setLoadingState(false, false, false);
                }

            }
        });

    }

    /**
     * If a refresh is showing, ends it 3000 ms later: it stops the spinner, stores the current
     * friendly time under the key the pull callbacks read, and restores the pull hint. When no
     * refresh is in progress, nothing is scheduled.
     */
    private void finishRefreshDelayed() {

        if (refreshLayout.isRefreshing()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The delayed task can run after the activity has started finishing, and this
                    // check keeps it from touching the views then.
                    if (!isFinishing()) {

                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();

                        String lastRefreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(BlacklistActivity.this, "PRE_REFRESH_TIME_NO_34", lastRefreshTime);

                        refreshHintText.setText(getResources().getString(R.string.refresh_pull_down));

                    }

                }
            }, 3000);
        }
    }

    /**
     * Receives one page from the presenter. A non-empty page 1 replaces the list and later pages
     * append to it. An empty page 1 shows the empty view, and an empty later page marks the end of
     * paging.
     */
    @Override
    public void showBlacklist(BlacklistModel blacklistModel) {

        // A null model returns before finishRefreshDelayed, so a running refresh is not ended by
        // this call.
        if (blacklistModel == null) return;

        backToTopButton.show();

        // Stored for loadNextPage, which derives the page count from its total.
        pagination = blacklistModel.getPagination();

        if (blacklistModel.getData().size() > 0) {

            emptyView.setVisibility(View.GONE);

            if (currentPage == 1) {

                noMoreData = false;

                adapter.clear();
                adapter.addAll(blacklistModel.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);//滚动到顶部
                // Example: a total of 12 is below pageSize 20, so everything fits on page 1. The
                // footer then gets the same state that onLoadMore sets when paging is exhausted.
                if (blacklistModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    allPagesLoaded = false;
                    noMoreData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Pages after the first are appended to the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(blacklistModel.getData());
                adapter.notifyDataSetChanged();
            }

        } else {
            if (currentPage == 1) {
                emptyView.setVisibility(View.VISIBLE);
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);

            } else {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setLoadingState(false, true, false);
            }
        }

        finishRefreshDelayed();
    }

    /**
     * Only results tagged with this screen's title are handled, and the list is cleared for such a
     * message on page 1. A null requestTag would throw here.
     */
    @Override
    public void onApiResult(String message, int status, Object requestTag) {

        // Any running refresh is ended first, whether or not the tag matches.
        finishRefreshDelayed();

        if (requestTag.equals(title)) {

            if (message != null && !"".equals(message)) {

                // A session message or a login status code takes precedence over the empty-data
                // messages.
                if (handleSessionMessage(message) || handleLoginCode(status)) {
                    showLoginExpiredDialog(false);
                } else if ("數据集为空".equals(message) || "數據集為空".equals(message) || "數據為空".equals(message)) {
                    emptyView.setVisibility(View.VISIBLE);
                    AppLog.logError("没有订單");
                }
            }

            if (currentPage == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Handles the remove response. When isSuccess is false, responseBody is shown as the error
     * text. Otherwise the JSON status decides: success reloads from page 1, and on failure the
     * info text is checked for an expired session before it is shown.
     */
    @Override
    public void showBlacklistRemoved(String responseBody, boolean isSuccess) {

        if (isSuccess) {

            try {

                // A body that isn't JSON, or that lacks status or info, throws JSONException and
                // ends in the catch below.
                JSONObject jObject = new JSONObject(responseBody);

                if (jObject.getBoolean("status")) {

                    sendEvent("seller blacklist", "delete success", "");

                    showTimedDialog("刪除成功", 1000, true);

                    if (checkNetworkAvailable()) {

                        // Same reset as pull-to-refresh, so the removed entry is gone once page 1
                        // reloads.
                        currentPage = 1;
                        allPagesLoaded = false;
                        noMoreData = false;

                        adapter.clear();
                        listView.smoothScrollToPosition(0);

                        apiClient.loadBlacklist(pageSize, currentPage, title);

                    }

                } else {

                    sendEvent("seller blacklist", "delete fail", "");

                    if (handleSessionMessage(jObject.getString("info")) || handleLoginCode(getErrCode(jObject))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(jObject.getString("info"), 3000, false);
                    }
                }


            } catch (JSONException e) {

                sendEvent("seller blacklist", "delete fail", "");

                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }

        } else {

            sendEvent("seller blacklist", "delete fail", "");

            showTimedDialog(responseBody, 3000, false);

        }
    }


    /**
     * Moves currentPage forward by one when pagination says more pages exist; otherwise it sets
     * allPagesLoaded. It needs pagination from an earlier showBlacklist, and without it nothing
     * changes.
     */
    public void loadNextPage() {

        if (pagination == null) return;

        pageCount = pagination.getTotal();

        double total = pagination.getTotal();
        double size = pageSize;

        // Rounds up so that a partial last page counts. For example, 41 / 20 = 2.05 gives 3 pages.
        // Doubles are used because int division would truncate the result to 2.
        pageCount = (int) Math.ceil(total / size);

        if (pageCount > currentPage) {
            currentPage += 1;
        } else {
            allPagesLoaded = true;

            AppLog.logError("沒有更多了");
        }

    }

    /**
     * Shows a dialog with the entry's id, add time and reason, plus delete and close actions.
     * Delete closes this dialog and opens the same confirmation the list rows use.
     */
    protected void showDetailDialog(final BlacklistItem blacklistItem) {

        // This check and the one before show() keep a dialog from being shown over a finishing
        // activity.
        if (isFinishing()) return;

        sendEvent("seller blacklist", "view", "");

        View detailView = LayoutInflater.from(this).inflate(R.layout.dialog_blacklist_detail, null);

        TextView blackUserID = detailView.findViewById(R.id.black_userId);
        TextView textDetail = detailView.findViewById(R.id.text_reason);
        TextView textDelete = detailView.findViewById(R.id.tv_blacklist_delete);
        ImageView closeButton = detailView.findViewById(R.id.iv_blacklist_close);


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(detailView);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is the screen width minus 40 px, so 1080 gives 1040. The height wraps the
            // content.
            params.width = width - 40;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            dialog.getWindow().setWindowAnimations(R.style.DialogBottomAnimation);


            blackUserID.setText("NO." + blacklistItem.getUserID());
            textDetail.setText("添加時間：" + blacklistItem.getCreateTime() + "\n添加原因：" + "\n" + blacklistItem.getReason());

            textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppUtils.isFastClick()) return;

                    sendEvent("seller blacklist", "delete button", "");

                    // The detail dialog is closed before the confirmation dialog opens, so only
                    // one dialog is on screen.
                    if (dialog != null && !isFinishing()) dialog.dismiss();


                    View.OnClickListener onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            switch (v.getId()) {
                                case R.id.dialog_confirm:
                                    if (checkNetworkAvailable()) {

                                        apiClient.removeBlacklist(blacklistItem.getUserID());
                                    }

                                    AppUtils.dismissDialog();
                                    break;

                                case R.id.dialog_cancel:
                                    AppUtils.dismissDialog();
                                    break;


                                default:
                                    break;

                            }
                        }
                    };


                    AppUtils.showMessageDialog(BlacklistActivity.this, "", "確定要清除列表中NO." + blacklistItem.getUserID() + "的用戶嗎？", getResources().getString(R.string.dialog_btn_cancel), getResources().getString(R.string.dialog_btn_ok), onClickListener);


                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (AppUtils.isFastClick()) return;

                    if (dialog != null && !isFinishing()) dialog.dismiss();
                }
            });
        }


    }

    /**
     * Left empty: adding is done in BlacklistAddActivity, which this screen opens from the banner.
     */
    @Override
    public void showBlacklistAdded(String responseBody, boolean isSuccess) {

    }

    /**
     * Handles the banner, which opens the add screen, the back-to-top button, and the header back
     * frame, which finishes the activity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.banner_text:

                if (AppUtils.isFastClick()) return;

                sendEvent("seller blacklist", "add", "");

                // The flags are cleared so that onResume reloads after the add screen returns.
                // Paging restarts from page 1.
                allPagesLoaded = false;
                noMoreData = false;

                startActivity(new Intent(this, BlacklistAddActivity.class));

                break;

            case R.id.back_to_top:
                if (AppUtils.isFastClick()) return;
                listView.smoothScrollToPosition(0);//滚动到顶部
                break;

            case R.id.notice_frame:

                if (AppUtils.isFastClick()) return;
                finish();
                break;


            default:
                break;


        }

    }


    /**
     * Resets the paging state. The two flags are static, so without this a later instance would
     * start with this instance's values.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        allPagesLoaded = false;
        noMoreData = false;
        currentPage = 1;

    }


    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("seller blacklist", "", "");

        // Reloads from page 1 each time the screen becomes visible, including the first
        // start, unless every page has already been loaded.
        if (checkNetworkAvailable()) {

            if (!allPagesLoaded) {
                currentPage = 1;
                apiClient.loadBlacklist(pageSize, currentPage, title);
            }
        }
    }

}
