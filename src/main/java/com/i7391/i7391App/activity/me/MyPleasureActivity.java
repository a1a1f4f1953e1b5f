/*
 * Shows the signed-in user's MyPleasure entries in a paged ListView with pull-to-refresh and
 * load-more, and lets the user refuse an entry or open its goods detail screen. Pages are
 * requested through PleasurePresenter.loadAssignList(pageSize, page, title), and replies come back
 * through the PleasureView callbacks showPleasure, showPleasureMessage and onApiResult. Those
 * paths share currentPage, pagination, totalPages and the static flags noMoreData and emptyResult.
 * Refresh, resume and a successful refusal reset the page to 1, load-more advances it through
 * loadNextPage, and an error reply steps it back. showPleasure and onApiResult both end the
 * refresh spinner through finishRefresh.
 */
package com.i7391.i7391App.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.PleasureView;
import com.i7391.i7391App.model.MyPleasure;
import com.i7391.i7391App.model.MyPleasureModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.PleasurePresenter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.listview.QuickListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the close and back-to-top views, and as the PleasureView that the
 * presenter reports to.
 */
public class MyPleasureActivity extends BaseActivity implements OnClickListener, PleasureView {

    private QuickListAdapter<MyPleasure> adapter;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStateText, refreshTimeText;
    private FloatingActionButton backToTopButton;
    private ListView listView;
    private DecimalFormat priceFormat;
    private UserInfor userInfo;
    /**
     * The page number is 1-based and is sent as-is to loadAssignList.
     */
    private int currentPage = 1;
    /**
     * Both flags are static, so they belong to the class rather than to one screen instance; this
     * is why onDestroy resets them along with currentPage.
     */
    private static boolean noMoreData = false;//是否没有更多数据
    private static boolean emptyResult = false;//是否没有数据
    private PleasurePresenter presenter;
    /**
     * Holds the pagination from the last non-null showPleasure reply. It stays null until the
     * first page arrives, and loadNextPage does nothing while it is null.
     */
    private Pagination pagination;

    /**
     * totalPages stays 0 until loadNextPage computes it from pagination.
     */
    private int pageSize = 20, totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the splash redirect happens, nothing below runs, so no view or field of this screen
        // is set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_pleasure, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_goods_pleasure));
        showNoticeImage(R.drawable.ic_act_email);
        noticeFrame.setOnClickListener(this);
        // title is also the request tag: it is passed to every loadAssignList call and compared
        // with the tag in onApiResult, so it must be set before any request is made.
        title = getResources().getString(R.string.title_goods_pleasure);
        // The user info is read once here; convert uses its user type to pick the price prefix and
        // format for every row.
        userInfo = ShopApplication.loadUserInfor();
        // Two fixed decimals, e.g. 12.5 becomes "12.50".
        priceFormat = new DecimalFormat("0.00");
        presenter = new PleasurePresenter(this, this);
        noticeFrame.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        backToTopButton = (FloatingActionButton) findViewById(R.id.back_to_top);
        backToTopButton.setOnClickListener(this);
        // setupAdapter calls listView.setAdapter, so listView must be found before this call.
        setupAdapter();
        setupRefreshLayout();
    }

    private void setupAdapter() {
        adapter = new QuickListAdapter<MyPleasure>(this, R.layout.list_item_goods_pleasure) {

            @Override
            protected void convert(ViewHolder vh, final MyPleasure pleasure) {
                vh.setText(R.id.pleasure_goods_no, pleasure.getVcGoodsNo());
                // 狀態：按售賣狀態設置狀態文字與按鈕顯示
                switch (Integer.parseInt(pleasure.getTiSellStatus())) {
                    // parseInt throws NumberFormatException for a non-numeric status. A number
                    // outside 1 to 5 matches no case, so this switch then changes nothing on the
                    // row.
                    case 1:
                        vh.setText(R.id.pleasure_status, getResources().getString(R.string.not_available));
                        vh.setVisible(R.id.pleasure_del_btn, false); //拒絕
                        vh.setVisible(R.id.pleasure_buy_btn, false);//購買
                        vh.setVisible(R.id.pleasure_got_btn, false);//查看詳情
                        break;
                    case 2:
                        vh.setText(R.id.pleasure_status, getResources().getString(R.string.available));
                        vh.setVisible(R.id.pleasure_del_btn, true); //拒絕
                        vh.setVisible(R.id.pleasure_buy_btn, true);//購買
                        vh.setVisible(R.id.pleasure_got_btn, true);//查看詳情
                        break;
                    case 3:
                        vh.setText(R.id.pleasure_status, getResources().getString(R.string.progressing));
                        vh.setVisible(R.id.pleasure_del_btn, true); //拒絕
                        vh.setVisible(R.id.pleasure_buy_btn, true);//購買
                        vh.setVisible(R.id.pleasure_got_btn, true);//查看詳情
                        break;
                    case 4:
                        vh.setText(R.id.pleasure_status, getResources().getString(R.string.finished));
                        vh.setVisible(R.id.pleasure_del_btn, false); //拒絕
                        vh.setVisible(R.id.pleasure_buy_btn, false);//購買
                        vh.setVisible(R.id.pleasure_got_btn, false);//查看詳情
                        break;
                    case 5:
                        vh.setText(R.id.pleasure_status, getResources().getString(R.string.has_bought));
                        vh.setVisible(R.id.pleasure_del_btn, false); //拒絕
                        vh.setVisible(R.id.pleasure_buy_btn, false);//購買
                        vh.setVisible(R.id.pleasure_got_btn, false);//查看詳情
                        break;
                }
                // 商品售賣狀態，有值時覆蓋上面的顯示
                if ("OnOffer".equals(pleasure.getGoodsSellStatus())) {
                    // goodsSellStatus overrides the numeric status when it matches one of the
                    // three strings. For example, status 1 hides all buttons, but "OnOffer" then
                    // shows them again with the available text. A null or other value keeps the
                    // switch's result, because equals is called on the constant.
                    vh.setText(R.id.pleasure_status, getResources().getString(R.string.available));
                    vh.setVisible(R.id.pleasure_del_btn, true); //拒絕
                    vh.setVisible(R.id.pleasure_buy_btn, true);//購買
                    vh.setVisible(R.id.pleasure_got_btn, true);//查看詳情
                } else if ("Transaction".equals(pleasure.getGoodsSellStatus())) {
                    vh.setText(R.id.pleasure_status, getResources().getString(R.string.progressing));
                    vh.setVisible(R.id.pleasure_del_btn, true); //拒絕
                    vh.setVisible(R.id.pleasure_buy_btn, true);//購買
                    vh.setVisible(R.id.pleasure_got_btn, true);//查看詳情
                } else if ("SellOut".equals(pleasure.getGoodsSellStatus())) {
                    vh.setText(R.id.pleasure_status, getResources().getString(R.string.finished));
                    vh.setVisible(R.id.pleasure_del_btn, false); //拒絕
                    vh.setVisible(R.id.pleasure_buy_btn, false);//購買
                    vh.setVisible(R.id.pleasure_got_btn, false);//查看詳情
                }
                vh.setText(R.id.goods_item_title, SpanUtils.levelIconSpan(MyPleasureActivity.this, pleasure.getNcGoodsName(), pleasure.getcGoodsCates()));
                vh.setText(R.id.pleasure_date, pleasure.getdCreateTime());
                // 會員類型
                String preText;
                // A non-numeric price string makes Double.valueOf throw, and the row is not bound.
                double price = Double.valueOf(pleasure.getDcPrice());
                // For user type 1 and any unknown type, the price is cast to int, which truncates
                // it (12.99 shows as "12"). Types 2 to 4 show "12.99" through priceFormat, each
                // with its own prefix string.
                switch (userInfo.getTiUserType()) {
                    case 1:
                        preText = getResources().getString(R.string.text_price_pre_experience);
                        vh.setText(R.id.pleasure_price, "" + (int) price);
                        break;
                    case 2:
                        preText = getResources().getString(R.string.text_price_pre_client);
                        vh.setText(R.id.pleasure_price, priceFormat.format(price));
                        break;
                    case 3:
                        preText = getResources().getString(R.string.text_profit_pre_sale);
                        vh.setText(R.id.pleasure_price, priceFormat.format(price));
                        break;
                    case 4:
                        preText = getResources().getString(R.string.text_profit_pre_enterprise);
                        vh.setText(R.id.pleasure_price, priceFormat.format(price));
                        break;
                    default:
                        preText = getResources().getString(R.string.text_price_pre_experience);
                        vh.setText(R.id.pleasure_price, "" + (int) price);
                        break;
                }
                vh.setText(R.id.pleasure_nums, "" + pleasure.getiUserID());
                // Shown as remaining over total, e.g. "3/10".
                vh.setText(R.id.pleasure_remains, pleasure.getiRemainNums() + "/" + pleasure.getiTotalNums());
                vh.setText(R.id.pleasure_item_pre_price, preText);

                //點擊事件
                //拒絕購買
                vh.setOnClickListener(R.id.pleasure_del_btn, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog listener branches on the ID of the clicked dialog view. On
                        // confirm, denyPurchase is sent only when the network is available, and
                        // the dialog is dismissed either way. The row's goods number and user ID
                        // come from the final pleasure captured when the row was bound.
                        AppUtils.showMessageDialog(MyPleasureActivity.this, "", "您確定要拒絕購買嗎？", "", "", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_cancel:
                                        AppUtils.dismissDialog();
                                        break;
                                    case R.id.dialog_confirm:
                                        if (checkNetworkAvailable()) {
                                            presenter.denyPurchase(pleasure.getVcGoodsNo(), pleasure.getiUserID());
                                        }
                                        AppLog.logError("拒絕購買");
                                        AppUtils.dismissDialog();
                                        break;
                                }
                            }
                        });
                    }
                });

                //立即購買
                vh.setOnClickListener(R.id.pleasure_buy_btn, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (checkNetworkAvailable()) {
                            // The goods number is passed as a string extra under KEY_GOODS_NO. The
                            // row-tap handler below puts it under the same key through a Bundle,
                            // so the detail screen receives the same extra from both paths.
                            Intent intent = new Intent(MyPleasureActivity.this, GoodsDetailFragmentActivity.class);
                            intent.putExtra("KEY_GOODS_NO", pleasure.getVcGoodsNo());
                            startActivity(intent);
                            AppLog.logError("立即購買");
                        }
                    }
                });

                //查看詳情
                vh.setOnClickListener(R.id.goods_container, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (checkNetworkAvailable()) {
                            // Tapping the row opens the same detail screen as the buy button, with
                            // the same fast-click and network guards.
                            Intent intent = new Intent(MyPleasureActivity.this, GoodsDetailFragmentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_GOODS_NO", pleasure.getVcGoodsNo());
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    }
                });

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Registers two listeners. The refresh listener updates the hint texts while pulling and
     * reloads page 1 on release; the load listener requests the next page.
     */
    private void setupRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshStateText = (TextView) findViewById(R.id.pull_refresh_state_text);
        refreshTimeText = (TextView) findViewById(R.id.pull_refresh_time_text);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullPastThreshold() {
                refreshStateText.setText(getResources().getString(R.string.refresh_state_release));
                // PRE_REFRESH_TIME_NO_5 is the key that finishRefresh writes. When it was never
                // written, the default "" makes the "none" text show.
                String refreshTime = (String) PrefsHelper.get(MyPleasureActivity.this, "PRE_REFRESH_TIME_NO_5", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time) + refreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_none));
                }
            }

            @Override
            public void onPullBelowThreshold() {
                // Same as onPullPastThreshold, except that it shows the pull prompt instead of the
                // release prompt.
                refreshStateText.setText(getResources().getString(R.string.refresh_state_pull));
                String refreshTime = (String) PrefsHelper.get(MyPleasureActivity.this, "PRE_REFRESH_TIME_NO_5", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time) + refreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_none));
                }
            }

            @Override
            public void onRefresh() {
                refreshStateText.setText(getResources().getString(R.string.refresh_state_loading));
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    // Resetting the page and both flags before the request makes showPleasure take
                    // its currentPage == 1 branch, which replaces the list instead of appending to
                    // it.
                    currentPage = 1;
                    noMoreData = false;
                    emptyResult = false;
                    presenter.loadAssignList(pageSize, currentPage, title);
                } else {
                    // Without a network no request is made, so the spinner is stopped here instead
                    // of by a reply.
                    finishRefresh();
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // 加載
                if (checkNetworkAvailable()) {
                    // loadNextPage runs first and either advances currentPage or sets noMoreData.
                    // Example: a total of 45 with pageSize 20 gives 3 pages; from page 2 it moves
                    // to 3 and page 3 is requested, and from page 3 it sets noMoreData, so the
                    // else branch below runs. While pagination is still null, totalPages is 0, and
                    // the test below fails.
                    loadNextPage();
                    if (emptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else {
                        if (!noMoreData && totalPages >= currentPage) {
                            if (checkNetworkAvailable()) {
                                presenter.loadAssignList(pageSize, currentPage, title);
                            }
                        } else {
                            refreshLayout.setLoadingState(false, true, false);
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * Acts only while the layout is refreshing. The reset happens 3000 ms later, and the
     * isFinishing check skips it once the screen is closing. It also stores a friendly time string
     * under the key that the pull callbacks read.
     */
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(MyPleasureActivity.this, "PRE_REFRESH_TIME_NO_5", refreshTime);
                        refreshStateText.setText(getResources().getString(R.string.refresh_state_release));
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onApiResult(String msg, int errCode, Object tag) {
        finishRefresh();
        if (handleSessionMessage(msg) || handleLoginCode(errCode)) {
            showLoginExpiredDialog(false);
        } else {
            // The empty-set message is matched in both character forms. It clears the list only
            // when the returned tag equals this screen's title, so a reply meant for another list
            // is ignored.
            if ("數据集为空".equals(msg) || "數據集為空".equals(msg)) {
                if (tag.equals(title)) {
                    emptyResult = true;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    backToTopButton.hide();
                    refreshLayout.setLoadingState(false, false, true);
                }
            } else {
                // This undoes the advance that loadNextPage made before a load-more request, so
                // the next pull asks for the same page again. Example: load-more moved the page
                // from 2 to 3, the request fails, and currentPage returns to 2.
                if (tag.equals(title) && currentPage > 1) {
                    currentPage--;
                }
                showTimedDialog(msg, 3000, false);
            }
        }
    }

    /**
     * Treats pagination.getTotal() as an item count and rounds the page count up. Example: 41
     * items with pageSize 20 gives ceil(2.05) = 3. The page only advances while it is below that
     * count; otherwise noMoreData is set and currentPage is left as it is.
     */
    public void loadNextPage() {
        if (pagination == null) {
            return;
        }
        totalPages = pagination.getTotal();
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        if (totalPages > currentPage) {
            currentPage += 1;
        } else {
            noMoreData = true;
            AppLog.logError("沒有更多了");
            return;
        }
    }

    @Override
    public void showPleasure(MyPleasureModel model) {
        if (model == null) { //數據為空時不進行處理。
            return;
        }
        backToTopButton.show();
        pagination = model.getPagination();
        if (model.getData().size() > 0) {
            // Page 1 is a first load or a refresh, so the list is replaced and scrolled to the
            // top.
            if (currentPage == 1) { //刷新……
                emptyResult = false;
                adapter.clear();
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total smaller than the page size means this page already holds every item,
                // e.g. 12 items with pageSize 20.
                if (model.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMoreData = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else { //加載更多
                // A later page is appended to the rows already shown.
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(model.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty reply after page 1 means the end was reached, and the existing rows stay.
            // On page 1 it means there is no data, so the list is cleared.
            if (currentPage != 1) { //之前有數據
                refreshLayout.setLoadingState(false, true, false);
            } else { //沒有數據
                AppLog.logError("没有订單");
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }
        finishRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.back_to_top:
                if (AppUtils.isFastClick()) {
                    return;
                }
                listView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the static paging state so that the next instance of this screen starts again
        // from page 1.
        super.onDestroy();
        noMoreData = false;
        emptyResult = false;
        currentPage = 1;
    }


    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the first page load happens here rather than
        // in onCreate.
        super.onResume();
        sendScreenView("my exclusive", "", "");

        //訪問網絡
        if (checkNetworkAvailable()) {
            // This runs on every resume and reloads the list from page 1 unless the last page was
            // already reached.
            if (!noMoreData) {
                currentPage = 1;
                presenter.loadAssignList(pageSize, currentPage, title);
            }
        }
    }

    @Override
    public void showPleasureMessage(String msg) {
        try {
            JSONObject response = new JSONObject(msg);
            final boolean status = response.getBoolean("status");
            if (status) {
                //重新展示數據
                currentPage = 1;
                noMoreData = false;
                emptyResult = false;
                presenter.loadAssignList(pageSize, 1, title);
                showTimedDialog(response.getString("info"), 1000, true);
            } else {
                if (handleLoginCode(getErrCode(response)) || handleSessionMessage(response.getString("info"))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(response.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            showTimedDialog("拒絕購買失敗", 3000, false);
            e.printStackTrace();
        }
    }
}
