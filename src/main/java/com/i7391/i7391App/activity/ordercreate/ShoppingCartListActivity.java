/*
 * Shows the user's shopping cart as a paged, pull-to-refresh list and lets them edit it: change
 * quantities, tick items and delete them. Loads start from onResume, pull-to-refresh or load-more,
 * each calling cartPresenter.loadCart with pageSize, pageIndex and title. Data returns through
 * showShoppingCart, and messages or errors through onApiResult. Update and removal results come
 * back through showCartItemUpdated and showCartItemRemoved, and a success there reloads from page
 * one. The adapter shares editMode, allSelected, priceMode, the selection list and cartPresenter
 * with this screen. The static paging flags noMorePages and emptyResult outlive any one instance,
 * and onDestroy resets them.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ShoppingCartView;
import com.i7391.i7391App.presenter.ShoppingCartApi;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartItem;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartListActivity extends BaseActivity implements ShoppingCartView, View.OnClickListener {

    private ListView listView;
    private MyRefreshLayout refreshLayout;
    private TextView refreshStatusView;
    private TextView refreshTimeView;

    private LinearLayout editBar;
    private ImageView selectAllIcon;
    private Button deleteButton;
    private RelativeLayout selectAllLayout;
    private TextView titleView;
    /**
     * Read by the adapter on every bind; only the banner button toggles it, and the delete action
     * builds a list only while it is true.
     */
    boolean editMode;
    /**
     * Set by updateSelectAllIcon, by the select-all button and by the adapter when a row is
     * deselected; delete reads it to decide whether to send every item or only the ticked ones.
     */
    boolean allSelected;
    private FloatingActionButton scrollTopButton;

    /**
     * Static, so values carry over to the next instance until onDestroy resets them; onResume
     * skips loading while noMorePages is true.
     */
    private static boolean noMorePages;
    private static boolean emptyResult;
    /**
     * Set only from page-one results, and set to null when page one is empty. Later pages go into
     * the adapter alone, so select-all, delete and updateSelectAllIcon work over page one's items.
     */
    private List<ShoppingCartItem> items;
    /**
     * Goods numbers the user has ticked. updateSelection keeps each number in the list only once,
     * so it holds everything exactly when its size equals items.size() and each item is in it.
     */
    private List<String> selectedGoodsNos;

    private BaseListAdapter<ShoppingCartItem> adapter;
    /**
     * Built in onCreate with US symbols and two decimals for plusPrice and minusPrice, so their
     * output parses back with Double.valueOf in the adapter.
     */
    private DecimalFormat priceFormat;
    /**
     * Currency type read once in onCreate; 1 makes prices whole numbers, and the adapter maps 1 to
     * 4 onto price labels.
     */
    int priceMode;

    /**
     * Package-visible so the adapter can send quantity updates through it.
     */
    ShoppingCartApi cartPresenter;
    private int totalPages;
    /**
     * Pagination from the latest result; its getTotal() is divided by pageSize to count pages.
     */
    private Pagination pagination;
    private int pageSize = 20;
    /**
     * 1-based page number; refresh, resume, quantity update and removal all reset it to 1, and
     * loadNextPage advances it.
     */
    private int pageIndex = 1;

    /**
     * Needs listView, so onCreate calls it after the list is found.
     */
    private void initAdapter() {
        adapter = new ShoppingCartAdapter(this, this, R.layout.list_item_shoppingcart);
        listView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        titleView = (TextView) findViewById(R.id.title);
        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_container);
        refreshStatusView = (TextView) findViewById(R.id.refresh_status);
        refreshTimeView = (TextView) findViewById(R.id.refresh_time);
        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {
                refreshStatusView.setText(getResources().getString(R.string.refresh_pull_to_refresh));
                // Key written by finishRefresh with a friendly time string; an empty value means
                // no refresh has finished yet.
                String time = (String) PrefsHelper.get(ShoppingCartListActivity.this, "PRE_REFRESH_TIME_NO_32", "");
                if ("".equals(time) || time == null) {
                    refreshTimeView.setText(getResources().getString(R.string.refresh_initialized));
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.refresh_last_refresh_time) + time);
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusView.setText(getResources().getString(R.string.refresh_release_to_refresh));
                String time = (String) PrefsHelper.get(ShoppingCartListActivity.this, "PRE_REFRESH_TIME_NO_32", "");
                if ("".equals(time) || time == null) {
                    refreshTimeView.setText(getResources().getString(R.string.refresh_initialized));
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.refresh_last_refresh_time) + time);
                }
            }

            // A refresh resets paging, empties the adapter, scrolls to the top and requests page
            // one; without network it only ends the spinner.
            @Override
            public void onRefresh() {
                refreshStatusView.setText(getResources().getString(R.string.refresh_refreshing));
                refreshLayout.setLoadingState(false, false, false);
                if (ShoppingCartListActivity.this.checkNetworkAvailable()) {
                    pageIndex = 1;
                    noMorePages = false;
                    emptyResult = false;
                    adapter.clear();
                    listView.smoothScrollToPosition(0);
                    cartPresenter.loadCart(pageSize, pageIndex, title);
                } else {
                    finishRefresh();
                }
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                if (ShoppingCartListActivity.this.checkNetworkAvailable()) {
                    loadNextPage();
                    if (emptyResult) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (!noMorePages && totalPages >= pageIndex) {
                        if (ShoppingCartListActivity.this.checkNetworkAvailable()) {
                            cartPresenter.loadCart(pageSize, pageIndex, title);
                        }
                    } else {
                        refreshLayout.setLoadingState(false, true, false);
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * Shows the select-all box as ticked only when every item of items is selected and nothing
     * else is. An empty or null list on either side always counts as not all selected.
     */
    private void updateSelectAllIcon() {
        //To show highlighted All Button icon, 所有項目都要在 selectedGoodsNos 中出現。
        if (items == null || items.size() <= 0 || selectedGoodsNos == null || selectedGoodsNos.size() <= 0) {
            // Either list empty or null resets the flag and shows the box unticked, even when
            // nothing is loaded.
            allSelected = false;
            selectAllIcon.setImageResource(R.drawable.btn_checkbox_off);
            return;
        }
        // Equal sizes plus each item being found proves a full match, because updateSelection
        // never stores duplicates. For items A and B with selection [B, A], both checks pass.
        boolean all = selectedGoodsNos.size() == items.size();
        for (int i = 0; all && i < items.size(); i++) {
            all = isSelected(items.get(i).getVcGoodsNo());
        }
        if (!all) {
            allSelected = false;
            selectAllIcon.setImageResource(R.drawable.btn_checkbox_off);
        } else {
            allSelected = true;
            selectAllIcon.setImageResource(R.drawable.btn_checkbox_on);
        }
    }

    // 判斷該 goodsNo 是否有在 selectedGoodsNos 中。
    final boolean isSelected(String goodsNo) {
        // Linear scan using equals on each stored number, so a null goodsNo simply finds no match.
        if (selectedGoodsNos == null || selectedGoodsNos.size() == 0) return false;
        for (int i = 0; i < selectedGoodsNos.size(); i++) {
            if (selectedGoodsNos.get(i).equals(goodsNo)) {
                return true;
            }
        }
        return false;
    }

    // 減法計算價格，priceMode 為 1 時以整數顯示。
    final String minusPrice(double priceA, double priceB) {
        // In mode 1 the fraction is cut off: 30.5 minus 10 gives "20", while other modes give
        // "20.50".
        double difference = MathUtils.subtract(priceA, priceB);
        if (priceMode == 1) {
            return "" + (int) difference;
        } else {
            return priceFormat.format(difference).toString();
        }
    }

    // 加法計算價格，priceMode 為 1 時以整數顯示。
    final String plusPrice(double priceA, double priceB) {
        // In mode 1 the fraction is cut off: 20.5 plus 10 gives "30", while other modes give
        // "30.50".
        double sum = MathUtils.add(priceA, priceB);
        if (priceMode == 1) {
            return "" + (int) sum;
        } else {
            return priceFormat.format(sum).toString();
        }
    }

    /*
     * 更新商品是否被選取的狀態
     * @param selected 選取被選取？
     * @param goodsNo 要選取的商品
     */
    final void updateSelection(boolean selected, String goodsNo) {
        // Creates the list on first use; selecting a number already present changes nothing, and
        // deselecting removes its single entry. Every call then recomputes the select-all icon.
        if (selectedGoodsNos == null) selectedGoodsNos = new ArrayList<String>();
        if (selected) { // 被選取
            if (selectedGoodsNos.contains(goodsNo)) {
                return;
            } else {
                selectedGoodsNos.add(goodsNo);
            }
        } else { // 取消選取
            if (selectedGoodsNos.contains(goodsNo)) {
                selectedGoodsNos.remove(selectedGoodsNos.indexOf(goodsNo));
            }
        }
        updateSelectAllIcon();
    }

    /**
     * Acts only while the spinner shows. After a one-second delay it stops the spinner, records
     * the current time for the pull labels and resets the status text, unless the screen is
     * already finishing.
     */
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(ShoppingCartListActivity.this, "PRE_REFRESH_TIME_NO_32", time);
                        refreshStatusView.setText(getResources().getString(R.string.refresh_pull_to_refresh));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Always ends the spinner first. For a matching tag, session or login codes open the
     * login-expired dialog, and either empty-data message switches the layout to its empty state.
     * Every matching result then empties the list.
     */
    @Override
    public void onApiResult(String msg, int code, Object tag) {
        finishRefresh();
        // A result is handled only when its tag equals this screen's title. Any other result is
        // dropped before the list is cleared.
        if (tag == null || "".equals(tag) || !tag.equals(title)) return;
        if (msg != null && !"".equals(msg)) {
            if (!handleSessionMessage(msg) && !handleLoginCode(code)) {
                if ("數据集为空".equals(msg) || "數據集為空".equals(msg)) {
                    emptyResult = true;
                    refreshLayout.setLoadingState(false, false, true);
                    scrollTopButton.hide();
                    AppLog.logError("没有订單");
                }
            } else {
                showLoginExpiredDialog(false);
            }
        }
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCartAdded(String json, boolean success) {

    }

    /**
     * Only a successful call whose JSON status is true clears the selection and reloads from page
     * one; a failed call, a false status or unparseable JSON all fall through to the failure event
     * and dialog.
     */
    @Override
    public void showCartItemRemoved(String json, boolean success) {
        try {
            if (success) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("status")) {
                    sendEvent("shopping modification", "delete success", "");
                    if (selectedGoodsNos != null) selectedGoodsNos.clear();
                    if (this.checkNetworkAvailable()) {
                        pageIndex = 1;
                        noMorePages = false;
                        emptyResult = false;
                        // The adapter is not cleared here; the page-one result in showShoppingCart
                        // replaces its contents.
                        listView.smoothScrollToPosition(0);
                        cartPresenter.loadCart(pageSize, pageIndex, title);
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("shopping modification", "delete fail", "");
        showTimedDialog("刪除失敗", 3000, false);
    }

    @Override
    public void showCartGoodsNum(String json, boolean success) {

    }

    /**
     * A true status reloads page one so that counts and totals come from the server. A false
     * status shows the server's info text, and a failed call shows the returned text itself.
     */
    @Override
    public void showCartItemUpdated(String json, boolean success, int oldGoodsNum, int goodsNum) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("status")) {
                    if (this.checkNetworkAvailable()) {
                        pageIndex = 1;
                        noMorePages = false;
                        emptyResult = false;
                        cartPresenter.loadCart(pageSize, 1, title);
                    }
                } else {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            }
        } else {
            showTimedDialog(json, 3000, false);
        }
    }

    /**
     * getTotal() is treated as an item count. For 45 items and a pageSize of 20, ceil(2.25) gives
     * 3 pages, so pageIndex moves from 1 to 2; at 3, noMorePages is set instead. With no result
     * yet it does nothing.
     */
    public void loadNextPage() {
        if (pagination == null) {
            return;
        }
        totalPages = pagination.getTotal();
        totalPages = (int) Math.ceil((double) (pagination.getTotal()) / pageSize);
        if (totalPages > pageIndex) {
            pageIndex++;
        } else {
            noMorePages = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * A page-one result replaces items and the adapter contents, while later pages are appended. A
     * page-one total under pageSize means there is only one page, so the end state is shown at
     * once. An empty page one hides the edit button and shows the empty text.
     */
    @Override
    public void showShoppingCart(ShoppingCartModel shoppingCart) {
        pagination = shoppingCart.getPagination();
        scrollTopButton.show();
        if (shoppingCart.getData().size() > 0) {
            if (pageIndex == 1) {
                items = shoppingCart.getData();
                emptyResult = false;
                bannerText.setVisibility(View.VISIBLE);
                adapter.clear();
                adapter.addAll(shoppingCart.getData());
                adapter.notifyDataSetChanged();
                if (shoppingCart.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    noMorePages = false;
                    emptyResult = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                adapter.addAll(shoppingCart.getData());
                adapter.notifyDataSetChanged();
            }
        } else {
            if (pageIndex == 1) {
                items = null;
                AppLog.logError("没有订單");
                bannerText.setVisibility(View.GONE);
                adapter.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
                refreshLayout.setOnEmptyText("購物車是空的");
            } else {
                refreshLayout.setLoadingState(false, true, false);
            }
        }
        // Reloads can drop or change items, so in edit mode the select-all box is checked again
        // against the new page-one items.
        if (editMode) updateSelectAllIcon();
        finishRefresh();
    }

    /**
     * If redirectToSplash takes over, nothing else is set up, so the fields stay null. The static
     * noMorePages is reset because an earlier instance may have left it true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_shoppingcart_list, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.btn_close);
        showSubtitle(getResources().getString(R.string.shopping_cart));
        showBannerText(getResources().getString(R.string.edit));
        bannerText.setTextColor(ContextCompat.getColor(ShoppingCartListActivity.this, R.color.default_text_color));
        priceMode = ShopApplication.getCurrencyType();
        noticeFrame.setOnClickListener(this);
        bannerText.setOnClickListener(this);
        editMode = false;
        cartPresenter = new ShoppingCartApi(this, this);
        noMorePages = false;
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        listView = (ListView) findViewById(R.id.list);
        selectAllLayout = (RelativeLayout) findViewById(R.id.select_all_layout);
        selectAllIcon = (ImageView) findViewById(R.id.select_all);
        deleteButton = (Button) findViewById(R.id.delete);
        editBar = (LinearLayout) findViewById(R.id.edit_bar);
        editBar.setVisibility(View.GONE);

        initAdapter();
        initRefreshLayout();

        scrollTopButton = (FloatingActionButton) findViewById(R.id.scroll_top);
        scrollTopButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    /**
     * Resets the static paging state so that the next instance starts loading from page one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        noMorePages = false;
        emptyResult = false;
        pageIndex = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("shopping", "", "");
        // Every resume reloads the cart unless paging has already reached the end. After a
        // return from the detail screen this starts again from page one.
        if (this.checkNetworkAvailable() && !noMorePages) {
            pageIndex = 1;
            cartPresenter.loadCart(pageSize, pageIndex, title);
        }
    }

    /**
     * Delete sends a comma-joined list of goods numbers, all page-one items when allSelected is
     * true or else the ticked ones, and the last character is cut to drop the trailing comma. The
     * banner button toggles edit mode, and select-all ticks or clears every page-one item.
     */
    @Override
    public void onClick(View view) {
        String goodsNos = "";
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.scroll_top:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.delete:
                if (AppUtils.isFastClick()) return;
                // Nothing is sent unless there are loaded items and at least one ticked number.
                if (items == null || items.size() == 0 || selectedGoodsNos == null || selectedGoodsNos.size() == 0) {
                    showTimedDialog("請選擇要刪除的商品", 2000, true);
                    return;
                }
                sendEvent("shopping modification", "delete button", "");
                if (this.checkNetworkAvailable()) {
                    if (allSelected && editMode) {
                        for (int i = 0; i < items.size(); i++) {
                            goodsNos += items.get(i).getVcGoodsNo() + ",";
                        }
                    } else if (!allSelected && editMode) {
                        for (int i = 0; i < selectedGoodsNos.size(); i++) {
                            goodsNos += selectedGoodsNos.get(i) + ",";
                        }
                    }
                    // Example: ticked "A1" and "B2" build "A1,B2," and this trims it to "A1,B2".
                    goodsNos = goodsNos.substring(0, goodsNos.length() - 1);
                    cartPresenter.removeFromCart(goodsNos);
                }
                break;
            case R.id.banner_text:
                if (AppUtils.isFastClick()) return;
                // Every tap on the banner clears allSelected, but the ticked numbers stay in
                // selectedGoodsNos.
                allSelected = false;
                // With no rows the tap does nothing, so edit mode can only start while items are
                // listed.
                if (adapter.getCount() > 0) {
                    if (!editMode) {
                        sendEvent("shopping", "modification", "");
                        editMode = true;
                        adapter.notifyDataSetChanged();
                        editBar.setVisibility(View.VISIBLE);
                        showBannerText(getResources().getString(R.string.done));
                        bannerText.setTextColor(ContextCompat.getColor(ShoppingCartListActivity.this, R.color.text_color_highlight));
                    } else {
                        editMode = false;
                        adapter.notifyDataSetChanged();
                        editBar.setVisibility(View.GONE);
                        showBannerText(getResources().getString(R.string.edit));
                        bannerText.setTextColor(ContextCompat.getColor(ShoppingCartListActivity.this, R.color.default_text_color));
                    }
                }
                break;
            case R.id.select_all_layout:
                if (AppUtils.isFastClick()) return;
                if (adapter.getCount() > 0) {
                    // Select-all toggles on allSelected: when it is set, the selection is emptied;
                    // otherwise the selection is rebuilt from every page-one item, so it holds no
                    // duplicates.
                    if (allSelected) {
                        if (selectedGoodsNos != null && selectedGoodsNos.size() > 0) {
                            selectedGoodsNos.clear();
                        }
                        allSelected = false;
                        selectAllIcon.setImageResource(R.drawable.btn_checkbox_off);
                    } else {
                        allSelected = true;
                        selectAllIcon.setImageResource(R.drawable.btn_checkbox_on);
                        if (selectedGoodsNos == null) {
                            selectedGoodsNos = new ArrayList<String>();
                        } else {
                            selectedGoodsNos.clear();
                        }
                        for (int i = 0; i < items.size(); i++) {
                            selectedGoodsNos.add(items.get(i).getVcGoodsNo());
                        }
                    }
                }
                // Redraws the rows so that each checkbox matches the new selection.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
