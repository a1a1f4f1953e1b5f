/*
 * Shows a paged, pull-to-refresh list of physical prize records. onCreate, onResume and the
 * refresh listener request page 1 through PrizePresenter, tagging each request with title. Results
 * come back in showLuckdrawList, which fills or appends to the adapter, and failures come back in
 * onApiResult. Load-more first calls advancePage, which turns the last received Pagination
 * into a page count and moves page_index forward, then requests the next page or sets the end
 * state. Result and failure handling end by stopping the refresh spinner after a delay and storing
 * the refresh time that the pull callbacks display.
 */
package com.i7391.i7391App.activity.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.BonusView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;
import com.i7391.i7391App.presenter.PrizePresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

/**
 * 实物领奖记录
 */
public class BonusLuckdrawRealListActivity extends BaseActivity implements BonusView, View.OnClickListener {

    /**
     * Static, so these flags are shared by every instance of this activity and outlive it, which
     * is why onDestroy resets them. noData marks an empty first result, and noMoreData marks that
     * the last page has been reached.
     */
    private static boolean noData = false, noMoreData = false;
    /**
     * page_index is 1-based. total_page stays 0 until advancePage has seen a Pagination, so a
     * load-more before any result meets total_page < page_index and requests nothing.
     */
    private int total_page, page_size = 20, page_index = 1;
    private PrizePresenter presenter;
    private ListView listview;
    private MyRefreshLayout refreshLayout;
    private TextView refreshText, refreshTime;
    private BaseListAdapter<BonusLuckdrawListItem> adapter;
    private FloatingActionButton fab;
    private Pagination page_info;
    /**
     * Passed unchanged to every loadPrizeDetails call made by this screen.
     */
    private int status = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports a redirect, setup stops here, so no views are inflated and
        // presenter stays null.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_bonus_luckdraw_list, rootView);
        applyDefaultStatusBarColor();
        //title設置
        showSubtitle(getResources().getString(R.string.exchange_records_button_content));
        showNoticeImage(R.drawable.add_address);
        // title is set before any request because it is passed to loadPrizeDetails and later
        // compared in onApiResult to recognise this screen's failures.
        title = getResources().getString(R.string.exchange_records_button_content);
        presenter = new PrizePresenter(this, this);
        listview = (ListView) findViewById(R.id.list_view);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // The adapter must exist before initRefresh, whose refresh callback clears it, and fab
        // must be found before bindClickListeners attaches to it.
        initAdapter();
        initRefresh();
        bindClickListeners();
        if (checkNetworkAvailable()) {
            page_index = 1;
            loadList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("lottery real thing", "", "");
        if (ShopApplication.isLoggedIn()) {
            if (checkNetworkAvailable()) {
                // Logged-in users reload page 1 on every resume, so a first start can request page
                // 1 both here and in onCreate; page-1 results replace the adapter contents rather
                // than append, so the rows are not doubled.
                page_index = 1;
                loadList();
                ShopApplication.setLoggedIn(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Reset here because the static flags would otherwise carry over into the next instance of
        // this screen.
        noMoreData = false;
        noData = false;
        page_index = 1;
        try {
            if (adapter != null && adapter.getCount() > 0) {
                adapter.clear();
            }
        } catch (Exception e) {
            AppLog.logError("非空判斷報空指針。。。看不懂啥情況。。。");
        }

        super.onDestroy();
    }

    private void loadList() {
        if (checkNetworkAvailable()) {
            presenter.loadPrizeDetails(page_index, page_size, status, title);
        }
    }

    private void bindClickListeners() {
        fab.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    private void initRefresh() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshText = (TextView) findViewById(R.id.refresh_text);
        refreshTime = (TextView) findViewById(R.id.refresh_time);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshText.setText(getResources().getString(R.string.refreshing));

                // Resets the loading state with all three flags false, since the list is about to
                // be reloaded from page 1.
                refreshLayout.setLoadingState(false, false, false);

                if (checkNetworkAvailable()) {
                    page_index = 1;
                    noMoreData = false;
                    noData = false;
                    // Flags and adapter are cleared before the request so the page-1 result starts
                    // from an empty list; without network only the spinner is stopped.
                    adapter.clear();
                    listview.smoothScrollToPosition(0);
                    presenter.loadPrizeDetails(page_index, page_size, status, title);
                } else {
                    stopRefreshDelayed();
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshText.setText(getResources().getString(R.string.release_to_refresh));

                // Reads the friendly time stored by stopRefreshDelayed; an empty value means no
                // refresh has finished yet, so the never-refreshed text is shown.
                String time = (String) PrefsHelper.get(BonusLuckdrawRealListActivity.this, "PRE_REFRESH_TIME_NO_12", "");
                if (!"".equals(time) && time != null) {
                    refreshTime.setText(getResources().getString(R.string.refresh_last_time) + time);
                } else {
                    refreshTime.setText(getResources().getString(R.string.refresh_never));
                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshText.setText(getResources().getString(R.string.pull_to_refresh));

                String time = (String) PrefsHelper.get(BonusLuckdrawRealListActivity.this, "PRE_REFRESH_TIME_NO_12", "");
                if (!"".equals(time) && time != null) {
                    refreshTime.setText(getResources().getString(R.string.refresh_last_time) + time);
                } else {
                    refreshTime.setText(getResources().getString(R.string.refresh_never));
                }
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetworkAvailable()) {
                    // advancePage runs before the checks so page_index and noMoreData reflect the
                    // latest Pagination; for example a total of 45 with page_size 20 gives
                    // total_page 3, so from page 3 on no request is made.
                    advancePage();
                    if (noData) {//沒有資料
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (noMoreData || total_page < page_index) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            presenter.loadPrizeDetails(page_index, page_size, status, title);
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<BonusLuckdrawListItem>(this, R.layout.item_bonus_luckdraw_viewholder) {
            @Override
            protected void convert(final ViewHolder holder, final BonusLuckdrawListItem item) {

                // The header view is shown only on the first row of the list.
                holder.setVisible(R.id.draw_item_head, holder.getPosition() == 0);
                holder.setText(R.id.type, item.getNcPrizeName());
                holder.setText(R.id.time, item.getdCreateTime());

                IMBaseImageView item_image = (IMBaseImageView) holder.getView(R.id.item_head_img);// 圖片
                item_image.setDefaultImageRes(R.drawable.imglogo);
                item_image.setCorner(10);
                item_image.setImageUrl(item.getVcPicURL());

                if (item.getTiPrizeCates() == 2) {

                    holder.setVisible(R.id.tv_send_status, true);
                    // 无地址空状态
                    if (item.getmItemMallPrize().getNcAddress() == null || "".equals(item.getmItemMallPrize().getNcAddress())) {
                        holder.setText(R.id.tv_send_status, getResources().getString(R.string.what_the_fool_status));
                        holder.setImageResource(R.id.img_send_status, R.drawable.ic_luckdraw_loss);
                        holder.setText(R.id.tv_status_explain, getResources().getString(R.string.empty_address_explain));
                    } else {
                        holder.setImageResource(R.id.img_send_status, R.drawable.ic_luckdraw_win);
                        holder.setText(R.id.tv_status_explain, getResources().getString(R.string.search_sent_order_status_explain));
                        // 送奖状态
                        switch (item.getTiSendStatus()) {
                            case 0:
                                holder.setText(R.id.tv_send_status, getResources().getString(R.string.what_the_fool_status));
                                break;
                            case 1:
                                holder.setText(R.id.tv_send_status, getResources().getString(R.string.what_the_fool_status));
                                break;
                            case 2:
                                holder.setText(R.id.tv_send_status, getResources().getString(R.string.sent_status));
                                break;

                            default:
                                holder.setText(R.id.tv_send_status, getResources().getString(R.string.what_the_fool_status));
                                break;
                        }
                    }
                } else {
                    holder.setVisible(R.id.tv_send_status, false);
                }

                holder.setOnClickListener(R.id.tv_check_address, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps within AppUtils.isFastClick's window are ignored so the
                        // address screen is not opened twice.
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(BonusLuckdrawRealListActivity.this, BonusLuckdrawRealAddressActivity.class);
                            // The address screen receives this record's iID and prize name under
                            // these keys.
                            intent.putExtra("KEY_LUCK_ID", item.getiID());
                            intent.putExtra("KEY_GOODS_NAME", item.getNcPrizeName());
                            startActivity(intent);
                        }
                    }
                });
            }
        };

        listview.setAdapter(adapter);
    }

    private void stopRefreshDelayed() {
        // Does nothing unless a pull refresh is in progress, so load-more results leave the stored
        // refresh time unchanged.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 3000 ms delay can outlive the activity, so the views are only touched
                    // while it is not finishing.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        // This stored time is what onPullPastThreshold and onPullBelowThreshold
                        // show as the last refresh.
                        PrefsHelper.put(BonusLuckdrawRealListActivity.this, "PRE_REFRESH_TIME_NO_12", time);
                        refreshText.setText(getResources().getString(R.string.pull_to_refresh));
                    }
                }
            }, 3000L);
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        stopRefreshDelayed();
        // Only failures tagged with this screen's title are handled. A session or login failure
        // shows the expired-login dialog and returns, keeping the current rows; any other failure
        // clears the list, and the empty-dataset message in either script also sets noData and
        // hides fab.
        if (tag.equals(title)) {
            if (message != null && !"".equals(message)) {
                if (handleSessionMessage(message) || handleLoginCode(code)) {
                    showLoginExpiredDialog(false);
                    return;
                } else if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
                    noData = true;
                    refreshLayout.setLoadingState(false, false, true);
                    fab.hide();
                    AppLog.logError("没有订單");
                }
            }
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void advancePage() {
        if (page_info == null) return;
        total_page = page_info.getTotal();
        // Pagination total is treated as an item count, giving ceil(total / page_size) pages; for
        // example 41 items at 20 per page gives 3. page_index only advances while pages remain,
        // otherwise noMoreData is set and the index stays where it is.
        total_page = (int) Math.ceil(page_info.getTotal() / (double) page_size);
        if (total_page > page_index) {
            page_index++;
        } else {
            noMoreData = true;
            AppLog.logError("沒有更多了");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                // Both clicks ignore rapid repeats; the notice frame closes the screen and fab
                // scrolls the list back to the top.
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.fab:
                if (AppUtils.isFastClick()) {
                    return;
                }
                listview.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * The other BonusView callbacks are left empty; this screen reacts only to list results and
     * list failures.
     */
    @Override
    public void showLuckdraws(BonusLuckdrawsModel luckdrawsModel) {
    }

    @Override
    public void showLuckdrawHistory(BonusLuckdrawHistoryModel luckdrawHistory) {
    }

    @Override
    public void showLuckdrawList(BonusLuckdrawListModel model) {
        if (model == null) return;
        fab.show();

        // page_info is kept for the next advancePage. total_page here still comes from the
        // previous advancePage, so it is 0 on the first load and noMoreData is not set then.
        page_info = model.getPagination();
        if (page_index == total_page) noMoreData = true;
        if (model.getData().size() > 0) {
            if (page_index == 1) {
                noData = false; // 重置空狀態
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listview.smoothScrollToPosition(0);
                // A page-1 total below page_size means every record fits on one page, so the
                // end-of-list state is set; otherwise both flags are cleared so further pages can
                // load.
                if (model.getPagination().getTotal() < page_size) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    noData = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages are appended below the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page 1 clears the list and sets the third loading-state flag; an empty
            // later page sets the second flag instead and keeps the rows.
            if (page_index == 1) {
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        // Called on every result so an active pull-refresh spinner always stops, three seconds
        // later.
        stopRefreshDelayed();
    }

    @Override
    public void showLuckdrawResult(String msg, boolean success) {
    }

    @Override
    public void showItemPrizeClaimed(String msg, boolean success) {
    }

    @Override
    public void showItemMallPrize(String msg, boolean success) {
    }

    @Override
    public void showBonusDetail(BonusDetailModel bd) {
    }
}
