/*
 * Shows a paged, pull-to-refresh list of the user's advertising bids and lets each row stop its
 * bid, open a raise-bid form, or open the goods detail page. Pull-down refresh, load-more, resume
 * and a successful stop all call presenter.loadBiddingList, and the answers come back through
 * showAdvertising, showCancelBidResult and onApiResult. Those paths share currentPage, totalPages,
 * reachedEnd and dataEmpty: refresh paths reset them to page 1, advancePage moves forward, and a
 * failed later page steps back. The other GoodsManagerView callbacks are left empty here.
 */
package com.i7391.i7391App.fragment.advertisingList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingAdd;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListItem;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GoodsManagerView so the presenter created in initView can deliver list results and
 * stop-bid results back to this fragment.
 */
@SuppressLint("ValidFragment")
public class AdvertisingListFragment_1 extends BaseFragment implements GoodsManagerView{

    /**
     * This is replaced on every initView, so it always points at this fragment instance as its
     * view callback.
     */
    private GoodsPresenter presenter;
   /**
    * Handles both pull-down refresh and pull-up load-more. In this class the second flag of
    * setLoadingState is set for the no-more-pages case and the third for the empty-dataset case.
    */
   private MyRefreshLayout refreshLayout;
   /**
    * Updated by the refresh listener to show the refreshing, idle or pulling text.
    */
   private TextView refreshStateText;
   /**
    * Shows the time of the last completed refresh, read from the preference that finishRefresh
    * writes.
    */
   private TextView refreshTimeText;
   /**
    * Rebuilt in initListView on every initView, so it holds only the rows loaded since the view
    * was last created.
    */
   private BaseListAdapter<AdvertisingListItem> adapter;
   private ListView listView;
   private FloatingActionButton fab;

    /**
     * Kept across onCreateView calls so the same view tree is reused instead of being inflated
     * again.
     */
    private View contentView ;
    /**
     * Holds the pagination of the last non-null showAdvertising result. It stays null until the
     * first result, and advancePage does nothing until then.
     */
    private Pagination pagination;
    /**
     * Being static, these flags are shared by every instance of this class. onDestroy and the
     * refresh paths set them back to false.
     */
    private static boolean reachedEnd=false,dataEmpty=false;
    // 當前頁數,之後要+1
    private int totalPages ,pageSize = 20,currentPage = 1,listType = 1;

    /**
     * Root view height minus list height from the previous layout pass, starting at 0. A smaller
     * new value is taken as the keyboard closing.
     */
    private int keyboardHeight= 0;
    /**
     * The bid input that took focus during the last bind of the touched row. The layout listener
     * clears its focus when the keyboard closes.
     */
    private EditText focusedEditText = null;

    /**
     * The list position whose bid input was last touched. -1 means no row asks for focus when rows
     * are bound again.
     */
    private int focusedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call. Later calls reuse the retained view.
        if (contentView ==null){
            contentView =inflater.inflate(R.layout.advertising_content_fragment_layout, container, false);
        }
        // A reused view can still be attached to the previous container. Returning it while it has
        // a parent would make the new container's addView throw, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        // Set before initView because the presenter, the adapter and the dialogs all take this
        // context.
        context = getActivity();
        initView();

        return contentView;
    }

    /**
     * Runs on every onCreateView, so the presenter, the adapter and the refresh listeners are
     * replaced each time while the view tree itself may be reused.
     */
    private void initView() {
        fab = contentView.findViewById(R.id.fab);

        // This list never uses the button, and nothing in this class shows it again.
        fab.hide();

        // Passed as the request tag on every loadBiddingList call. onApiResult compares an
        // incoming requestTag with it to tell this list's failures from other results.
        tag = "商品詳情交易記錄";
        presenter = new GoodsPresenter(context, this);
        initListView();
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout = contentView.findViewById(R.id.fragment_container);
        refreshStateText = contentView.findViewById(R.id.refresh_state_text);
        refreshTimeText = contentView.findViewById(R.id.refresh_time_text);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStateText.setText(getResources().getString(R.string.refresh_state_refreshing));
                // Clears any no-more or empty footer before page 1 is requested again.
                refreshLayout.setLoadingState(false,false,false);
                // When offline or detached, no request is sent and finishRefresh only closes the
                // indicator.
                if (checkNetwork()&&isAdded()){
                    currentPage = 1;
                    reachedEnd = false;
                    dataEmpty = false;
                    presenter.loadBiddingList(listType ,pageSize ,currentPage,tag);
                }else{
                    finishRefresh();
                }

            }

            @Override
            public void onPullBelowThreshold() {
                refreshStateText.setText(getResources().getString(R.string.refresh_state_idle));
                // If no refresh time has been saved yet, the initial text is shown. Otherwise the
                // saved time is shown after the prefix text.
                String friendlyTime = (String) PrefsHelper.get(context,"PRE_REFRESH_TIME_NO_35","");
                if("".equals(friendlyTime) || friendlyTime == null){
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_initial));
                }else{
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_pre) + friendlyTime);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStateText.setText(getResources().getString(R.string.refresh_state_Pulling));
                // Same time display as the idle state, paired with the pulling text.
                String friendlyTime = (String) PrefsHelper.get(context,"PRE_REFRESH_TIME_NO_35","");
                if("".equals(friendlyTime) || friendlyTime == null){
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_initial));
                }else{
                    refreshTimeText.setText(getResources().getString(R.string.refresh_time_pre) + friendlyTime);
                }
            }
        });
        // ========================================= 上拉載入回調接口==================================================
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (checkNetwork()&&isAdded()){
                    advancePage();
                    if (dataEmpty) {
                        refreshLayout.setLoadingState(false, false, true);
                    }else if (reachedEnd || totalPages < currentPage) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetwork() && isAdded()) {
                            presenter.loadBiddingList(listType, pageSize, currentPage, tag);
                        }
                    } }else{
                    // When offline or detached, the footer is reset and nothing is requested.
                    refreshLayout.setLoadingState(false,false,false);
                }
            }
        });
    }


    private void initListView() {
        listView = contentView.findViewById(R.id.bidding_record_list);
        // The retained list view keeps its listener, so it is registered only on the first call.
        if (adapter == null) {
        // Watches layout changes to spot the soft keyboard closing. For example, root 1920 minus
        // list 1000 gives 920. After the list grows to 1600 the difference is 320, which is less
        // than 920, so the focused bid input loses focus.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int keyboardHeightContainListHeight = listView.getRootView().getHeight();
                int listHeight = listView.getHeight();
                int keyboardHeightNew = keyboardHeightContainListHeight - listHeight;
                // 根据高度差判断软键盘的显示和隐藏
                if (keyboardHeightNew < keyboardHeight && focusedEditText != null) {
                    // 隐藏
                    focusedEditText.clearFocus();
                }
                // 更新键盘高度
                keyboardHeight = keyboardHeightNew;
            }
        });
        }
        //出價紀錄的配接器
       adapter = new BaseListAdapter<AdvertisingListItem>(context,R.layout.advertisinglist_item) {
            // Rows are recycled, so every bind resets visibility and state and sets new listeners
            // that capture this row's item.
            @Override
            protected void convert(ViewHolder holder, final AdvertisingListItem item) {
                // The bid input panel. The bid button opens it, and the stop button closes it.
                final LinearLayout layout = (LinearLayout)holder.getView(R.id.bid_layout);
                final EditText bidEdit = (EditText)holder.getView(R.id.input_edit_text);
                //-------------------------------- 设置总框显示数据---------------------------------------------------
                holder.setText(R.id.bid_id_text,"廣告編號："+item.getiID()).
                setText(R.id.goods_no_text,"商品編號："+item.getVcGoodsNo()).
                setText(R.id.type_text,item.isContinue() ? getResources().getString(R.string.text_bid_type_continue):getResources().getString(R.string.text_bid_type_once)).
                setText(R.id.name_text, SpanUtils.levelIconSpan(context,item.getNcGoodsName(),item.getcGoodsCates())).
                setText(R.id.bidFlag_time,"開始時間："+item.getdBidingTime()).
                setText(R.id.show_index_text,item.getiShowIndex()+"").
                setText(R.id.bid_price_text,item.getiBidPrice()+"").
                setVisible(R.id.top_devide_one,holder.getPosition() != 0);
                //-------------------------------- 设置子框显示数据-----------------------------------------------------
                final CheckBox checkBox =(CheckBox)holder.getView(R.id.bid_title_text) ;
                checkBox.setText(item.getNcBidTitle());
                //-------------------------------- 设置操作框显示数据-----------------------------------------------------
                final TextView stopButton = (TextView)holder.getView(R.id.stop_btn);
                final TextView bidButton = (TextView)holder.getView(R.id.bid_btn);
                // A recycled view keeps its previous state, so each bind puts the row back to
                // collapsed: unchecked, divider shown, detail button hidden, panel gone and the
                // raise-bid label restored.
                checkBox.setChecked(false);
                holder.setVisible(R.id.top_devide_two,true);
                holder.setVisible(R.id.detail_btn,false);
                layout.setVisibility(View.GONE);
                bidButton.setText(getResources().getString(R.string.bid_up));
                //点击停止竞价按钮后弹出弹窗
                stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap within AppUtils' fast-click window is ignored, for this
                        // button and for the others below.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        //统计
                        trackEvent("bidding management", "stop button", "");
                        //进行停止操作
                        if(layout.getVisibility() == View.VISIBLE) {
                            // While the bid panel is open, pressing stop only hides the keyboard,
                            // closes the panel and restores the label. The stop dialog appears
                            // only on a press with the panel closed.
                            AppUtils.hideSoftInputForView(context, bidEdit);
                            layout.setVisibility(View.GONE);
                            bidButton.setText(getResources().getString(R.string.bid_up));
                            return;
                        }
                        // The dialog is not shown if the activity is finishing or the fragment is
                        // no longer attached.
                        if(((Activity)context).isFinishing() || !isAdded()){
                            return;
                        }
                        AppUtils.showMessageDialog((Activity) context, "", "是否確定停止競價", getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_confirm_recharge), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()){
                                    case R.id.dialog_confirm:
                                        if (checkNetwork()){
                                            // The result arrives in showCancelBidResult. The
                                            // dialog is dismissed whether or not the request was
                                            // sent.
                                            presenter.cancelUserBid(item.getiID());
                                        }
                                        AppUtils.dismissDialog();
                                        break;
                                    case R.id.dialog_cancel:
                                        AppUtils.dismissDialog();
                                        break;
                                }
                            }
                        });
                    }
                });
                bidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        //统计
                        trackEvent("bidding management", "bidding", "");
                        //出价竞价进行启达到广告出价页
                        if(layout.getVisibility() == View.VISIBLE){
                            String bidPrice = bidEdit.getText().toString().trim();
                            if(bidPrice == null || "".equals(bidPrice)){
                                // An input that is empty after trimming shows a message for 2
                                // seconds and stops there.
                                showTimedMessage(getResources().getString(R.string.text_advertisinglist_bidfragment3), 2000,false);
                                return ;
                            }
                            // The new bid must be strictly higher than the current bid price. A
                            // number too large for an Integer is refused with a message.
                            int enteredPrice;
                            try {
                                enteredPrice = Integer.valueOf(bidPrice);
                            } catch (NumberFormatException e) {
                                showTimedMessage(getResources().getString(R.string.goodsmanager_groceries_sales_toollong_price), 2000,false);
                                return ;
                            }
                            if(enteredPrice <= item.getiBidPrice()){
                                showTimedMessage(getResources().getString(R.string.text_advertisinglist_bidfragment4), 2000,false);
                                return ;
                            }
                            Intent intent = new Intent(context,GoodsManagerActivity_AdvertisingAdd.class);
                            intent.putExtra("KEY_ADVERTIS_ITEM",item);
                            intent.putExtra("KEY_ADVERTIS_bidprice",bidPrice);
                            startActivity(intent);

                        }else {
                            // The first press opens the panel and switches the label to the submit
                            // text. The next press submits.
                            layout.setVisibility(View.VISIBLE);
                            bidButton.setText(getResources().getString(R.string.bid_text));
                        }
                    }
                });
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Checking the box swaps the second divider for the detail button, and
                        // unchecking swaps them back.
                        holder.setVisible(R.id.top_devide_two,!checkBox.isChecked());
                        holder.setVisible(R.id.detail_btn,checkBox.isChecked());

                    }
                });
                holder.setOnClickListener(R.id.detail_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // The goods detail page is opened by the row's goods number.
                        Intent intent = new Intent(context,GoodsDetailFragmentActivity.class);
                        intent.putExtra("KEY_GOODS_NO",item.getVcGoodsNo());
                        startActivity(intent);
                    }
                });
                //獲得焦點  為了方便選中focus
                bidEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Records which row was touched. Returning false lets the input still
                        // handle the touch and take focus normally.
                        focusedPosition = holder.getPosition();
                        return false;
                    }
                });
                // When rows are bound again, for example after notifyDataSetChanged, only the
                // touched row asks for focus again and is recorded for the keyboard listener. All
                // other rows drop focus.
                if (holder.getPosition() == focusedPosition) {
                    bidEdit.requestFocus();
                    focusedEditText = bidEdit;
                } else {
                    bidEdit.clearFocus();
                }


            }
        };
        listView.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static flags and the page counter are reset so that a later instance of this class
        // starts from page 1.
        reachedEnd = false;
        dataEmpty = false;
        currentPage =1;
    }

    /**
     * The list is reloaded from the first page on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only currentPage is reset here. reachedEnd and dataEmpty keep their values until
        // showAdvertising, a refresh or a stop changes them.
        if (checkNetwork()&&isAdded()){
            currentPage = 1;
            presenter.loadBiddingList(listType ,pageSize ,currentPage,tag);
        }
    }


    /**
     * The refresh indicator is held for 3 seconds before it closes. The check inside runs after
     * the delay because the fragment may have been detached or its activity may be finishing by
     * then. The saved time feeds the text shown in onPullBelowThreshold and onPullPastThreshold.
     */
    private void finishRefresh() {
        // Nothing happens unless a pull-down refresh is showing, so results from load-more do not
        // save a refresh time.
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(((Activity)context).isFinishing() || !isAdded()){
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.resetNow();
                    // 保存此次刷新的時間
                    String friendlyTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                    // Saved under the same preference key that the pull callbacks read.
                    PrefsHelper.put(context,"PRE_REFRESH_TIME_NO_35", friendlyTime);
                }
            }, 3000);
        }
    }

    @Override
    public void showAdvertising(AdvertisingListModel advertisingListModel) {
        // A null model is ignored, and the refresh indicator is not closed in that case.
        if (advertisingListModel == null) {
            return;
        }
        // Stored for advancePage, which computes the page count from it on the next load-more.
        pagination = advertisingListModel.getPagination();
        // totalPages is only set in advancePage, so this compares with the count from the last
        // load-more. While totalPages is still 0, it never matches.
        if(currentPage == totalPages){
            reachedEnd = true;
        }
        //等於零就是沒有資料  大於零就是有資料
        if (advertisingListModel.getData().size() > 0) {
            // Page 1 replaces the whole list and scrolls back to the top.
            if (currentPage == 1) {
                dataEmpty = false;
                adapter.clear();
                adapter.addAll(advertisingListModel.getData());
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // getTotal is compared with pageSize, the same count advancePage divides. For
                // example, a total of 12 is less than 20, so the footer shows no more pages. A
                // total of 20 or more keeps load-more open.
                if (advertisingListModel.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true,false);
                } else {
                    reachedEnd =false;
                    dataEmpty = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                // Later pages are appended to the rows already shown.
                refreshLayout.setLoadingState(false, false,false);
                adapter.addAll(advertisingListModel.getData());
                adapter.notifyDataSetChanged();
            }
        } else if(currentPage != 1){
            refreshLayout.setLoadingState(false,true,false);
        }else{
            // An empty first page clears the list and shows the empty-dataset state.
            AppLog.logError("没有订單");
            adapter.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setLoadingState(false,false, true);
        }

        // Every non-null result ends with an attempt to close the pull-down indicator.
        finishRefresh();
    }

    @Override
    public void showCancelBidResult(String jsonString, boolean isSuccess) {
        // When isSuccess is true, jsonString is parsed, and its boolean "status" decides between
        // reloading and showing the "info" message.
        if(isSuccess){
            try {
                JSONObject data = new JSONObject(jsonString);
                // After a successful stop, the list is reloaded from page 1 with both flags
                // cleared, so the stopped bid's new state is shown.
                if (data.getBoolean("status")){
                    trackEvent("bidding management", "stop success", "");
                    if(checkNetwork()&&isAdded()){
                        currentPage = 1;
                        reachedEnd = false;
                        dataEmpty = false;
                        presenter.loadBiddingList(listType ,pageSize ,1,tag);
                    }

                }else {
                    trackEvent("bidding management", "stop fail", "");
                    // When either helper reports an expired session or token, the login-expired
                    // dialog is shown instead of the message.
                    if(handleSessionExpired(data.getString("info")) || handleTokenError(getErrCode(data))){
                        showLoginExpiredDialog(false);
                        return ;
                    }
                    showTimedMessage(data.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                trackEvent("bidding management", "stop fail", "");
                e.printStackTrace();
            }
        }else{
            // When isSuccess is false, jsonString is shown directly as the message text.
            trackEvent("bidding management", "stop fail", "");
            showTimedMessage(jsonString, 3000, false);
        }
    }


    /**
     * This list does not use the remaining GoodsManagerView callbacks, and they do nothing here.
     */
    @Override
    public void showTryBidResult(String jsonString, boolean isSuccess) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel goodsManagerGoodsListModel) {

    }

    @Override
    public void showCreateAssignGoodsResult(String jsonString, boolean isSuccess) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel advertisingBuyGoodsListModel) {

    }


    @Override
    public void showPlaceAdBidResult(String jsonString, boolean isSuccess) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail detail) {

    }

    @Override
    public void showCheckReleaseResult(String jsonString, boolean isSuccess) {

    }


    @Override
    public void showShelfStatusResult(int flag, String jsonString, boolean isSuccess) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel gameUnitModel) {

    }

    @Override
    public void showCreateGoodsResult(String jsonString, boolean isSuccess) {

    }

    @Override
    public void showEditGoodsResult(String jsonString, boolean isSuccess) {

    }

    @Override
    public void showDeleteGoodsResult(String jsonString, boolean isSuccess) {

    }


    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel cardPackageDetailModel) {

    }

    @Override
    public void showReduceAdBidResult(String jsonString, boolean isSuccess) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel cardPackageListModel) {

    }

    // 計算總頁數，還有下一頁時頁數+1
    public void advancePage() {
        // Before the first list result there is no pagination, so currentPage and reachedEnd stay
        // unchanged.
        if (pagination == null) {
            return;
        }
        totalPages = pagination.getTotal();
        // Rounds up to whole pages. For example, a total of 45 with pageSize 20 gives ceil(2.25) =
        // 3, and a total of 40 gives exactly 2.
        totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
        // A page is advanced only while it is below the total page count. Otherwise reachedEnd is
        // set and currentPage stays put, so onLoadMore shows the no-more state instead of requesting
        // again.
        if (totalPages > currentPage) {
            // For example, with totalPages 3, page 2 becomes 3. The next call at page 3 sets
            // reachedEnd instead.
            currentPage++;
        } else {
            reachedEnd = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * Every API result closes any open refresh first. Results carrying this fragment's tag are
     * checked for login expiry and for the empty-dataset text. Results with any other requestTag are
     * shown as a message.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        finishRefresh();
        // This throws if requestTag is null.
        if (requestTag.equals(tag)) {
            if(handleSessionExpired(message) || handleTokenError(errCode)){
                showLoginExpiredDialog(false);
                return ;
            }
            // Either spelling of the empty-dataset message clears the list and shows the empty
            // state instead of a message.
            if("數据集为空".equals(message) || "數據集為空".equals(message)){
                dataEmpty = true;
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false,false,true);
            }else{
                // A failed later page is requested again by the next load-more.
                if (currentPage > 1) {
                    // For example, if page 3 fails after advancePage moved to it, currentPage
                    // drops back to 2. The next load-more then advances to 3 and requests it
                    // again.
                    currentPage = currentPage - 1;
                }
                refreshLayout.setLoadingState(false,false,false);
                showTimedMessage(message, 3000, false);
            }

        } else {
            // Results whose tag is not this fragment's are only shown as a 3-second message, with
            // no expiry check.
            showTimedMessage(message, 3000, false);
        }
    }

}
