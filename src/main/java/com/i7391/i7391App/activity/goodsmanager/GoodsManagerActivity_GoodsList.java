/*
 * Lists the user's goods one status tab at a time, with pull-to-refresh, page-by-page loading and
 * action buttons on each row for delete, shelve, take down, modify, bid, restock, relist and
 * exclusive offers. onCreate builds the tabs, adapter and refresh layout. onResume then asks
 * GoodsPresenter for release permissions and the first page, and the replies come back through the
 * GoodsManagerView callbacks. Paging state (tabType, pageIndex, pagination, allLoaded, listEmpty)
 * is shared by the refresh, load-more, tab and callback code, and each path that starts over sets
 * pageIndex back to 1 before calling loadGoodsList. Row actions are gated by the permission fields
 * that showCheckReleaseResult fills, and a successful shelf or delete result reloads the first
 * page.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.PopupLocator;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListItem;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTypeButton;
import com.i7391.i7391App.uilibrary.views.navitabbutton.OrderHandleButton;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理列表
 */
public class GoodsManagerActivity_GoodsList extends BaseActivity implements
    View.OnClickListener, GoodsManagerView, NaviTypeButton.OnTypeClickListener {

  private ListView listView;
  private LinearLayout contentLayout;
  private MyRefreshLayout refreshLayout;
  /**
   * Built and attached in initAdapter. Refresh, tab changes and successful operations clear it,
   * and showManagerGoodsList fills it, replacing rows for page 1 and appending for later pages.
   */
  private BaseListAdapter<GoodsManagerGoodsListItem> adapter;
  private FloatingActionButton fab;
  /**
   * Created in onCreate only after the login check. Every list, release-check, shelf and delete
   * request made here goes through it.
   */
  private GoodsPresenter presenter;
  private TextView refreshStatusText, refreshTimeText;
  /**
   * Paging info from the latest showManagerGoodsList reply. It stays null until the first page
   * arrives, and loadNextPage does nothing while it is null.
   */
  private Pagination pagination;
  /**
   * Holds the latest assign popup so the click handler of its entry can dismiss it.
   */
  private PopupWindow popupWindow;

  /**
   * List filter sent to loadGoodsList. The starting value 2 is the custom type of naviButtons[0],
   * the tab onCreate selects, and onTypeClick replaces it with the tapped tab's typeID.
   */
  private int tabType = 2;
  /**
   * Items per request. It is also the divisor loadNextPage uses to turn the total into a page
   * count, and the threshold below which showManagerGoodsList treats page 1 as the only page.
   */
  private int pageSize = 20;
  /**
   * 1-based page to request. loadNextPage advances it before a load-more request, and every full
   * reload sets it back to 1.
   */
  private int pageIndex = 1;
  /**
   * Static, so one value is shared by all instances and outlives any single activity, which is why
   * onCreate and onDestroy reset it. loadNextPage sets it once no page exists beyond pageIndex,
   * and from then on onLoadMore and the onResume reload stop requesting.
   */
  private static boolean allLoaded;
  /**
   * Page count computed by loadNextPage. It is still 0 when load-more runs before any reply, so 0
   * < pageIndex holds and the no-more footer shows.
   */
  private int totalPages;
  /**
   * Static like allLoaded. onApiResult sets it when the server reports an empty data set, and
   * onLoadMore checks it first, so an empty tab shows the empty footer instead of sending another
   * request.
   */
  private static boolean listEmpty;

  /**
   * Set to "0.00" in onCreate and used for user types 2 to 4, so a price of 12.5 is shown as
   * 12.50.
   */
  private DecimalFormat priceFormat;
  /**
   * Read from the stored user info in onCreate, where 0 sends the user to login. It picks the
   * currency shown on each row and, when it is 2, skips the identity-verification block in both
   * action gates.
   */
  private int userType;
  private NaviTypeButton[] naviButtons;

  private GoodsManagerGoodsListItem selectedItem;//當前正在操作的商品

  /**
   * canRelease, cardSalePower, canActPractice, canStorage and reason come from the release-check
   * reply in showCheckReleaseResult. idCardValid and bailValid come from the stored user info in
   * onCreate. The row buttons and the exclusive popup consult these fields before acting, and the
   * boolean ones stay false until a successful reply sets them.
   */
  private boolean canRelease;
  private int idCardValid;
  private int cardSalePower;
  private boolean canActPractice;
  private int bailValid;
  private boolean canStorage;
  private String reason;

  /**
   * Builds the adapter whose convert binds one item: the header text, category, stock colour,
   * price and currency, then up to three action buttons and the exclusive link, chosen by sell
   * status. All three buttons share one listener that acts on the typeID each button carries, so a
   * button's typeID decides its action, not its slot. This must run after listView is found,
   * because it ends by attaching the adapter.
   */
  private void initAdapter() {
    adapter = new BaseListAdapter<GoodsManagerGoodsListItem>(this, R.layout.activity_goods_manager_goodslist_item) {
      @Override
      protected void convert(final ViewHolder holder, final GoodsManagerGoodsListItem item) {
        // Only the first row hides its divider, so no line sits above the top item.
        holder.setVisible(R.id.vDivider, holder.getPosition() != 0);

        // Index is the button's slot from 0 to 2. TypeID is its action, as read by the listener's
        // switch below: 0 delete, 1 shelve, 2 modify, 3 take down, 4 bid, 6 bid management, 7
        // restock, 8 relist.
        final int index0 = 0, index1 = 1, index2 = 2;
        final OrderHandleButton btn0 = ((OrderHandleButton) holder.getView(R.id.btn0));
        final OrderHandleButton btn1 = ((OrderHandleButton) holder.getView(R.id.btn1));
        final OrderHandleButton btn2 = ((OrderHandleButton) holder.getView(R.id.btn2));
        // Each bind first hides all buttons and the exclusive link. What shows then depends only
        // on this item, even when the holder's views were last bound to a different item.
        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        holder.setVisible(R.id.conExclusive, false);

        holder.setText(R.id.tv_order_no, item.getVcGoodsNo());
        holder.setText(R.id.tv_title, SpanUtils.levelIconSpan(GoodsManagerActivity_GoodsList.this, item.getNcGoodsName(), item.getcGoodsCates()));


        // Categories "04" and "09" take their labels from the card category and point info, and
        // all others from the game and server info. The listener parses the same codes as 4 and 9.
        if ("04".equals(item.getcGoodsCates()) || "09".equals(item.getcGoodsCates())) {
          holder.setText(R.id.tv_category, formatCategoryTitle(item.getType().getCardCatesInfo().getTitle(), item.getType().getCardPointInfo().getTitle()));
        } else {
          holder.setText(R.id.tv_category, formatCategoryTitle(item.getType().getGameInfo().getTitle(), item.getType().getGameServer().getTitle()));
        }

        // Assigned items show the target member's number. Others get an empty string, so no
        // earlier text stays in the view.
        holder.setText(R.id.tv_exclusive, item.isbIsAssign() ? "會員NO." + item.getiAssignUserId() + "的專屬" : "");

        // Stock reads remaining/total, e.g. 3/10, and getStockColor picks its colour.
        holder.setText(R.id.tv_stock, item.getiRemainNums() + "/" + item.getiTotalNums());
        holder.setTextColor(R.id.tv_stock, ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, getStockColor(item.getiRemainNums(), item.getiTotalNums())));

        //设置状态文字颜色
        holder.setTextColor(R.id.tv_status, ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.goods_status_text));

        //设置底部文字
        switch (userType) {
          // User type 1 and any unknown type show a whole-number price in TWD, and the cast drops
          // any fraction (99.9 shows as 99). Types 2, 3 and 4 use priceFormat with HKD, RMB and
          // MYR.
          case 1:
            holder.setText(R.id.tv_price_num, (int) item.getiPrice() + "");
            holder.setText(R.id.tv_price_unit, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.currency_twd));
            break;
          case 2:
            holder.setText(R.id.tv_price_num, GoodsManagerActivity_GoodsList.this.priceFormat.format(item.getiPrice()) + "");
            holder.setText(R.id.tv_price_unit, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.currency_hkd));
            break;
          case 3:
            holder.setText(R.id.tv_price_num, GoodsManagerActivity_GoodsList.this.priceFormat.format(item.getiPrice()) + "");
            holder.setText(R.id.tv_price_unit, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.currency_rmb));
            break;
          case 4:
            holder.setText(R.id.tv_price_num, GoodsManagerActivity_GoodsList.this.priceFormat.format(item.getiPrice()) + "");
            holder.setText(R.id.tv_price_unit, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.currency_myr));
            break;
          default:
            holder.setText(R.id.tv_price_num, (int) item.getiPrice() + "");
            holder.setText(R.id.tv_price_unit, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.currency_twd));
            break;
        }

        //显示按钮部分
        holder.setVisible(R.id.conOperate, true);

        //根据商品状态分别设置按钮
        switch (item.getTiSellStatus()) {
          // Status 1 is the warehouse. Every branch that fills buttons ends in break, which leaves
          // the whole switch, so no status falls into the next one's assignments.
          case 1://倉庫中
            holder.setText(R.id.tv_status, "倉庫中");

            // Assigned warehouse items get only delete and shelve: no modify button and no
            // exclusive link.
            if (item.isbIsAssign()) {
              btn0.setIndex(index0);
              btn0.setTypeID(0);
              btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_delete));
              btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
              btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
              btn0.setUnreadNotify(0);
              btn0.setVisibility(View.VISIBLE);

              btn1.setIndex(index1);
              btn1.setTypeID(1);
              btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_shelf));
              btn1.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn1.setUnreadNotify(0);
              btn1.setVisibility(View.VISIBLE);
              break;
            }

            // Unassigned warehouse items get delete, modify and shelve, with shelve in the third
            // slot, and also the exclusive link.
            btn0.setIndex(index0);
            btn0.setTypeID(0);
            btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_delete));
            btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn0.setUnreadNotify(0);
            btn0.setVisibility(View.VISIBLE);

            btn1.setIndex(index1);
            btn1.setTypeID(2);
            btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_modify));
            btn1.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn1.setUnreadNotify(0);
            btn1.setVisibility(View.VISIBLE);

            btn2.setIndex(index2);
            btn2.setTypeID(1);
            btn2.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_shelf));
            btn2.setBackgroundRes(R.drawable.bg_btn_solid_orange);
            btn2.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
            btn2.setUnreadNotify(0);
            btn2.setVisibility(View.VISIBLE);

            holder.setVisible(R.id.conExclusive, true);
            holder.setTextColor(R.id.conExclusive, ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            holder.setText(R.id.conExclusive, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_exclusive_label));
            break;
          // Status 2 (on sale) and status 3 (trading) share one layout. When dOverdue has passed,
          // the row shows the expired text with delete and restock instead. Otherwise it gets take
          // down, and unassigned items also get modify, either a bid or a bid-management button,
          // and the exclusive link.
          case 2:
            // isExpired returns false for a null or unparseable date, so such items take the
            // normal on-sale path.
            if (isExpired(item.getdOverdue())) {
              holder.setText(R.id.tv_status, "已過期");

              btn0.setIndex(index0);
              btn0.setTypeID(0);
              btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_delete));
              btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
              btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
              btn0.setUnreadNotify(0);
              btn0.setVisibility(View.VISIBLE);

              btn1.setIndex(index1);
              btn1.setTypeID(7);
              btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_restock));
              btn1.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn1.setUnreadNotify(0);
              btn1.setVisibility(View.VISIBLE);
              break;
            }

            holder.setText(R.id.tv_status, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_status_on_sale));

            // Assigned on-sale items offer only take down.
            if (item.isbIsAssign()) {
              btn0.setIndex(index0);
              btn0.setTypeID(3);
              btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_take_down));
              btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
              btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
              btn0.setUnreadNotify(0);
              btn0.setVisibility(View.VISIBLE);
              break;
            }

            btn0.setIndex(index0);
            btn0.setTypeID(3);
            btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_take_down));
            btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn0.setUnreadNotify(0);
            btn0.setVisibility(View.VISIBLE);

            btn1.setIndex(index1);
            btn1.setTypeID(2);
            btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_modify));
            btn1.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn1.setUnreadNotify(0);
            btn1.setVisibility(View.VISIBLE);

            //竞价未截止且有出价时显示竞价管理
            if (!isExpired(item.getdBidOverdue()) && item.getiBidPrice() > 0) {
              // A null or unparseable dBidOverdue also counts as not expired here, so any positive
              // bid price then brings up the management button.
              btn2.setIndex(index2);
              btn2.setTypeID(6);
              btn2.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_bid_manage));
              btn2.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn2.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn2.setUnreadNotify(0);
              btn2.setVisibility(View.VISIBLE);
            } else {
              btn2.setIndex(index2);
              btn2.setTypeID(4);
              btn2.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_bid));
              btn2.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn2.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn2.setUnreadNotify(0);
              btn2.setVisibility(View.VISIBLE);
            }

            holder.setVisible(R.id.conExclusive, true);
            holder.setTextColor(R.id.conExclusive, ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            holder.setText(R.id.conExclusive, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_exclusive_label));
            break;
          // Same layout as status 2 but with the trading label. An expired dOverdue again swaps
          // the buttons for delete and restock.
          case 3:
            if (isExpired(item.getdOverdue())) {
              holder.setText(R.id.tv_status, "已過期");

              btn0.setIndex(index0);
              btn0.setTypeID(0);
              btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_delete));
              btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
              btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
              btn0.setUnreadNotify(0);
              btn0.setVisibility(View.VISIBLE);

              btn1.setIndex(index1);
              btn1.setTypeID(7);
              btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_restock));
              btn1.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn1.setUnreadNotify(0);
              btn1.setVisibility(View.VISIBLE);
              break;
            }

            holder.setText(R.id.tv_status, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_status_trading));

            if (item.isbIsAssign()) {
              btn0.setIndex(index0);
              btn0.setTypeID(3);
              btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_take_down));
              btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
              btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
              btn0.setUnreadNotify(0);
              btn0.setVisibility(View.VISIBLE);
              break;
            }

            btn0.setIndex(index0);
            btn0.setTypeID(3);
            btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_take_down));
            btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn0.setUnreadNotify(0);
            btn0.setVisibility(View.VISIBLE);

            btn1.setIndex(index1);
            btn1.setTypeID(2);
            btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_modify));
            btn1.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn1.setUnreadNotify(0);
            btn1.setVisibility(View.VISIBLE);

            //竞价未截止且有出价时显示竞价管理
            if (!isExpired(item.getdBidOverdue()) && item.getiBidPrice() > 0) {
              btn2.setIndex(index2);
              btn2.setTypeID(6);
              btn2.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_bid_manage));
              btn2.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn2.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn2.setUnreadNotify(0);
              btn2.setVisibility(View.VISIBLE);
            } else {
              btn2.setIndex(index2);
              btn2.setTypeID(4);
              btn2.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_bid));
              btn2.setBackgroundRes(R.drawable.bg_btn_solid_orange);
              btn2.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.theme_orange));
              btn2.setUnreadNotify(0);
              btn2.setVisibility(View.VISIBLE);
            }

            holder.setVisible(R.id.conExclusive, true);
            holder.setTextColor(R.id.conExclusive, ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            holder.setText(R.id.conExclusive, GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_exclusive_label));
            break;
          // Sold-out items get only delete and relist (typeID 8).
          case 4://售完
            holder.setText(R.id.tv_status, "售完");

            btn0.setIndex(index0);
            btn0.setTypeID(0);
            btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_delete));
            btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn0.setUnreadNotify(0);
            btn0.setVisibility(View.VISIBLE);

            btn1.setIndex(index1);
            btn1.setTypeID(8);
            btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_republish));
            btn1.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn1.setUnreadNotify(0);
            btn1.setVisibility(View.VISIBLE);
            break;
          // Forced-off rows show the status text in red. Besides delete, unassigned items can also
          // be modified.
          case 5://强制下架
            holder.setText(R.id.tv_status, "強制下架");
            holder.setTextColor(R.id.tv_status, ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.stock_low_red));
            btn0.setIndex(index0);
            btn0.setTypeID(0);
            btn0.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_delete));
            btn0.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
            btn0.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
            btn0.setUnreadNotify(0);
            btn0.setVisibility(View.VISIBLE);
            if (!item.isbIsAssign()) {
              btn1.setIndex(index1);
              btn1.setTypeID(2);
              btn1.setText(GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.goods_manager_btn_modify));
              btn1.setBackgroundRes(R.drawable.bg_btn_stroke_orange);
              btn1.setTabTextColor(ContextCompat.getColor(GoodsManagerActivity_GoodsList.this, R.color.tab_text_orange));
              btn1.setUnreadNotify(0);
              btn1.setVisibility(View.VISIBLE);
            }
            break;
          // Status 6 sets no buttons, so the visibility check below hides the action row.
          case 6:
            break;
          default://默认不显示按钮
            holder.setVisible(R.id.conOperate, false);
            break;
        }

        // When nothing in the action row ended up visible, for example for status 6, the row is
        // hidden and the margin view shows in its place. Otherwise the margin is hidden.
        if (btn0.getVisibility() == View.GONE
            && btn1.getVisibility() == View.GONE
            && btn2.getVisibility() == View.GONE
            && holder.getView(R.id.conExclusive).getVisibility() == View.GONE) {
          holder.setVisible(R.id.conOperate, false);
          holder.setVisible(R.id.vMargin, true);
        } else {
          holder.setVisible(R.id.vMargin, false);
        }

        // A new listener is made for each bind and captures this row's item. It ignores index and
        // lets typeID pick the action, and AppUtils.isFastClick drops fast repeated taps before
        // any check runs.
        OrderHandleButton.OnOrderHandleClickListener listener = new OrderHandleButton.OnOrderHandleClickListener() {
          @Override
          public void onOrderHandle(int index, final int typeID) {
            if (AppUtils.isFastClick()) {
              return;
            }

            // The category string is parsed as a number, so "04" becomes 4 and "09" becomes 9,
            // matching the cases below.
            final int cateCode = Integer.valueOf(item.getcGoodsCates());

            // This permission gate runs before any action. With canRelease, point cards (4) need a
            // nonzero cardSalePower to relist, and categories 5 and 11 need bailValid 1 to modify
            // or relist. Without canRelease, idCardValid 1 shows the server's reason for every
            // action, and idCardValid 0, 2 or 3 blocks modify and relist unless userType is 2.
            // Example: canRelease false, idCardValid 0, userType 1 means modify is refused but
            // delete goes ahead.
            if (canRelease) {
              if (cateCode == 4 && cardSalePower == 0 &&
                  (typeID == 5 || typeID == 8)) {
                showErrorDialog("您暫時無權發佈該類型的點數卡");
                return;
              } else if ((cateCode == 5 || cateCode == 11) && bailValid != 1
                  && (typeID == 2 || typeID == 5 || typeID == 8)) {
                showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                return;
              }
            } else {
              if (idCardValid == 1) {
                showTimedDialog(reason, 2000, false);
                return;
              } else if ((idCardValid == 3 || idCardValid == 0 || idCardValid == 2)
                  && userType != 2
                  && (typeID == 2 || typeID == 5 || typeID == 8)) {
                showErrorDialog("您暫時無權發佈該商品，請先通過身份驗證");
                return;
              }
            }

            selectedItem = item;

            switch (typeID) {
              // Delete. An item with no stock left, or in any category other than 4 and 9, gets a
              // plain confirmation. Categories 4 and 9 with stock left need a typed reason from
              // showReasonDialog. Both paths end in presenter.deleteGoods, whose reply reaches
              // showDeleteGoodsResult.
              case 0://删除
                sendEvent("my product", "delete button", "");

                // iRemainNums at or below 0 means nothing is left, so no reason is asked whatever
                // the category.
                if (item.getiRemainNums() <= 0) {
                  AppUtils.showMessageDialog(GoodsManagerActivity_GoodsList.this, "", "您確認要刪除該商品嗎？",
                      GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.dialog_btn_cancel),
                      GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.dialog_btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      switch (v.getId()) {
                        case R.id.dialog_cancel:
                          AppUtils.dismissDialog();
                          break;
                        case R.id.dialog_confirm:
                          // The dialog is dismissed whether or not the network check passes. The
                          // empty second argument means no reason is given.
                          if (checkNetworkAvailable()) {
                            presenter.deleteGoods(item.getVcGoodsNo(), "");
                          }
                          AppUtils.dismissDialog();
                          break;
                        default:
                          break;
                      }
                    }
                  });
                  break;
                }

                if (cateCode != 4 && cateCode != 9) {
                  AppUtils.showMessageDialog(GoodsManagerActivity_GoodsList.this, "",
                      "您確認要刪除該商品嗎？",
                      GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.dialog_btn_cancel),
                      GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.dialog_btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      switch (v.getId()) {
                        case R.id.dialog_cancel:
                          AppUtils.dismissDialog();
                          break;
                        case R.id.dialog_confirm:
                          if (checkNetworkAvailable()) {
                            presenter.deleteGoods(item.getVcGoodsNo(), "");
                          }
                          AppUtils.dismissDialog();
                          break;
                        default:
                          break;
                      }
                    }
                  });
                  break;
                }

                //卡密商品需输入理由
                showReasonDialog(item);
                break;
              // Shelve asks for shelf status 1. The last argument, 1, matches the value
              // showShelfStatusResult maps to the shelve events.
              case 1://上架
                sendEvent("my product", "shelf button", "");

                if (checkNetworkAvailable()) {
                  presenter.updateShelfStatus(1, item.getVcGoodsNo(), 1);
                }
                break;
              // Modify opens an edit screen chosen by the parsed category. Each screen gets the
              // goods kind, number, category string and cardSalePower, and a category with no case
              // here, such as 10, does nothing.
              case 2://修改 依据品类进入相应页面
                sendEvent("my product", "modify", "");

                switch (cateCode) {
                  case 1:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Refresh_Game_GameCurrency.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);

                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 6:
                  case 7:
                  case 2:
                  case 8:
                  case 11:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 3:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Refresh_Game_Account.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 9:
                  case 4:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Refresh_Card_Package.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);

                      // For card packages the title drops the last slash segment and joins the
                      // rest with " - ", so "A/B/C" becomes "A - B". A kind without a slash is
                      // passed unchanged.
                      if (item.getcGoodsKind().contains("/")) {
                        int lastSlashIndex = item.getcGoodsKind().lastIndexOf("/");
                        intent.putExtra("KEY_GOODS_TITLE", item.getcGoodsKind().substring(0, lastSlashIndex).replace("/", " - "));
                      } else
                        intent.putExtra("KEY_GOODS_TITLE", item.getcGoodsKind());
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 5:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Refresh_Game_GameLeveling.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  default:
                    break;
                }
                break;
              // Take down. If the item is being advertised, the user confirms first; otherwise
              // shelf status 2 is requested at once. Both paths pass 2, the value
              // showShelfStatusResult maps to the take-down events.
              case 3://下架
                sendEvent("my product", "obtained button", "");

                if (item.isbIsAdvertise()) {//有竟价商品 给提示
                  AppUtils.showMessageDialog(GoodsManagerActivity_GoodsList.this, "",
                      "商品編號爲" + item.getVcGoodsNo() + "的商品正在競價中，確認要下架嗎？",
                      GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.dialog_btn_cancel),
                      GoodsManagerActivity_GoodsList.this.getResources().getString(R.string.dialog_btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      switch (v.getId()) {
                        case R.id.dialog_cancel:
                          AppUtils.dismissDialog();
                          break;
                        case R.id.dialog_confirm:
                          if (checkNetworkAvailable()) {
                            presenter.updateShelfStatus(2, item.getVcGoodsNo(), 2);
                          }
                          AppUtils.dismissDialog();
                          break;
                        default:
                          break;
                      }
                    }
                  });
                  return;
                }

                if (checkNetworkAvailable()) {
                  presenter.updateShelfStatus(2, item.getVcGoodsNo(), 2);
                }
                break;
              // Bid opens the ad-buy screen with only the goods number.
              case 4://竞价
                sendEvent("my product", "bidding", "");

                if (checkNetworkAvailable()) {
                  Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_AdvertisingBuy.class);
                  intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());

                  GoodsManagerActivity_GoodsList.this.startActivity(intent);
                }
                break;
              // Bid management opens the advertising list without passing this item's number.
              case 6://竞价管理
                sendEvent("my product", "bidding management", "");
                if (checkNetworkAvailable()) {
                  Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_AdvertisingList.class);
                  GoodsManagerActivity_GoodsList.this.startActivity(intent);
                }
                break;
              // Restock reuses shelf status 1 but with value 3, so its result is reported with the
              // restock events rather than the shelve events.
              case 7://进货
                sendEvent("my product", "restock button", "");

                if (checkNetworkAvailable()) {
                  presenter.updateShelfStatus(1, item.getVcGoodsNo(), 3);
                }
                break;
              // Relist uses the same category mapping as modify but opens the re-release screens,
              // with the same extras and the same card-package title rule.
              case 8://重新发布
                sendEvent("my product", "resale", "");

                switch (cateCode) {
                  case 1:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_ReReleaseSell_Game_GameCurrency.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);

                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 6:
                  case 7:
                  case 2:
                  case 8:
                  case 11:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 3:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_ReReleaseSell_Game_Account.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 9:
                  case 4:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_ReReleaseSell_Card_Package.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);

                      if (item.getcGoodsKind().contains("/")) {
                        int lastSlashIndex = item.getcGoodsKind().lastIndexOf("/");
                        intent.putExtra("KEY_GOODS_TITLE", item.getcGoodsKind().substring(0, lastSlashIndex).replace("/", " - "));
                      } else
                        intent.putExtra("KEY_GOODS_TITLE", item.getcGoodsKind());
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  case 5:
                    if (checkNetworkAvailable()) {
                      Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_ReReleaseSell_Game_GameLeveling.class);
                      intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
                      intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                      intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
                      intent.putExtra("KEY_icardsalepower", cardSalePower);
                      GoodsManagerActivity_GoodsList.this.startActivity(intent);
                    }
                    break;
                  default:
                    break;
                }

                break;
              default:
                break;
            }
          }
        };

        // The same listener goes on all three buttons; it tells them apart only by typeID.
        btn0.setOnOrderHandleClickListener(listener);
        btn1.setOnOrderHandleClickListener(listener);
        btn2.setOnOrderHandleClickListener(listener);

        // The exclusive link opens the assign popup, anchored on the link itself and titled for
        // opening an exclusive offer.
        holder.setOnClickListener(R.id.conExclusive, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (AppUtils.isFastClick()) {
              return;
            }
            showAssignPopup(holder.getView(R.id.conExclusive),
                "開設專屬",
                1,
                "",
                item);

          }
        });

        // A long press on the goods number offers to copy it. Returning false leaves the long
        // press unconsumed.
        holder.setOnLongClickListener(R.id.tv_order_no, new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            showCopyPopup(holder.getView(R.id.tv_order_no), item.getVcGoodsNo());
            return false;
          }
        });

        // Tapping elsewhere on the row opens the goods detail screen for this goods number, after
        // the fast-tap and network checks.
        holder.setOnClickListener(R.id.root, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (AppUtils.isFastClick()) {
              return;
            }

            if (checkNetworkAvailable()) {
              Intent intent=new Intent(GoodsManagerActivity_GoodsList.this, GoodsDetailFragmentActivity.class);
              intent.putExtra("KEY_GOODS_NO",item.getVcGoodsNo());
              GoodsManagerActivity_GoodsList.this.startActivity(intent);
            }
          }
        });
      }
    };
    // Attaching here means listView must already be found by the time initAdapter runs.
    listView.setAdapter(adapter);
  }

  /**
   * Only list, release-check, shelf, delete and API-error replies are acted on here; the other
   * GoodsManagerView callbacks have empty bodies.
   */
  @Override
  public void showAdvertising(AdvertisingListModel model) {

  }

  @Override
  public void showCancelBidResult(String message, boolean isSuccess) {

  }

  @Override
  public void showTryBidResult(String message, boolean isSuccess) {

  }

  @Override
  public void showCreateAssignGoodsResult(String message, boolean isSuccess) {

  }

  @Override
  public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {

  }

  @Override
  public void showPlaceAdBidResult(String message, boolean isSuccess) {

  }

  @Override
  public void showManagerGoodsDetail(GoodsManagerGoodsDetail model) {

  }

  @Override
  public void showManagerGameUnit(ReleaseSellGameUnitModel model) {

  }

  @Override
  public void showCreateGoodsResult(String message, boolean isSuccess) {

  }

  @Override
  public void showEditGoodsResult(String message, boolean isSuccess) {

  }

  @Override
  public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {

  }

  @Override
  public void showReduceAdBidResult(String message, boolean isSuccess) {

  }

  @Override
  public void showCardPackages(GoodsManagerCardPackageListModel model) {

  }

  /**
   * 初始化刷新Layout
   */
  private void initRefreshLayout() {
    refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);
    refreshStatusText = (TextView) findViewById(R.id.tv_refreshStatusAndUpdateTime);
    refreshTimeText = (TextView) findViewById(R.id.tv_lastUpdateTime);

    // Wires up pull-to-refresh and load-more. Both end in presenter.loadGoodsList, whose reply
    // reaches showManagerGoodsList or onApiResult, and both of those call finishRefreshDelayed to
    // stop the spinner.
    refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onPullBelowThreshold() {
        refreshStatusText.setText(getResources().getString(R.string.refresh_pull_down));
        // Shows the time that finishRefreshDelayed saved under this key, or the never-refreshed
        // text when nothing has been saved yet.
        String updateTime = (String) PrefsHelper.get(GoodsManagerActivity_GoodsList.this, "PRE_REFRESH_TIME_NO_39", "");
        if ("".equals(updateTime) || updateTime == null)
          refreshTimeText.setText(getResources().getString(R.string.refresh_never));
        else
          refreshTimeText.setText(getResources().getString(R.string.refresh_last_time) + updateTime);
      }

      @Override
      public void onPullPastThreshold() {
        // Same last-time lookup as below the threshold; only the status text changes to the
        // release prompt.
        refreshStatusText.setText(getResources().getString(R.string.refresh_release));
        String updateTime = (String) PrefsHelper.get(GoodsManagerActivity_GoodsList.this, "PRE_REFRESH_TIME_NO_39", "");
        if ("".equals(updateTime) || updateTime == null)
          refreshTimeText.setText(getResources().getString(R.string.refresh_never));
        else
          refreshTimeText.setText(getResources().getString(R.string.refresh_last_time) + updateTime);
      }

      @Override
      public void onRefresh() {
        refreshStatusText.setText(getResources().getString(R.string.refresh_loading));
        // Resets the footer before reloading. setLoadingState(false, false, false) is the state
        // showManagerGoodsList uses while more pages may follow.
        refreshLayout.setLoadingState(false, false, false);
        if (checkNetworkAvailable()) {
          // Starts again from page 1 and clears both static flags, since the reloaded tab may
          // again have more pages or items.
          pageIndex = 1;
          allLoaded = false;//因为下拉回到初始 列表会有内容 因此允许加载更多
          listEmpty = false;
          adapter.clear();
          listView.smoothScrollToPosition(0);
          presenter.loadGoodsList(tabType, pageSize, pageIndex, title);
        } else {
          // When offline, no request is sent, but the spinner is still stopped after the usual
          // delay.
          finishRefreshDelayed();
        }
      }
    });

    refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
      @Override
      public void onLoadMore() {
        if (checkNetworkAvailable()) {
          // loadNextPage first moves pageIndex on to the next page or sets allLoaded, and the
          // checks below act on that outcome. Example: a total of 45 with pageSize 20 gives 3
          // pages; load-more from page 1 or 2 fetches the next page, while from page 3 it sets
          // allLoaded and shows the no-more footer.
          loadNextPage();

          if (listEmpty) {
            // setLoadingState(false, false, true) is the empty-list footer, which onApiResult and
            // showManagerGoodsList also set.
            refreshLayout.setLoadingState(false, false, true);
          } else if (allLoaded || totalPages < pageIndex) {
            // setLoadingState(false, true, false) is the no-more-pages footer, which
            // showManagerGoodsList also sets.
            refreshLayout.setLoadingState(false, true, false);
          } else {
            if (checkNetworkAvailable())
              presenter.loadGoodsList(tabType, pageSize, pageIndex, title);
          }
        } else {
          // When offline, the footer goes back to its idle state so the loading indicator stops.
          refreshLayout.setLoadingState(false, false, false);
        }
      }
    });
  }

  /**
   * Sets up five status tabs with titles, indices and the custom types 2, 5, 1, 3 and 4, which
   * match the sell-status numbers convert switches on. The first tab's type, 2, is also tabType's
   * starting value. contentLayout must already be found, since this method makes it visible.
   */
  private void initNaviButtons() {
    naviButtons = new NaviTypeButton[5];
    naviButtons[0] = (NaviTypeButton) findViewById(R.id.tab1);
    naviButtons[1] = (NaviTypeButton) findViewById(R.id.tab2);
    naviButtons[2] = (NaviTypeButton) findViewById(R.id.tab3);
    naviButtons[3] = (NaviTypeButton) findViewById(R.id.tab4);
    contentLayout.setVisibility(View.VISIBLE);
    naviButtons[4] = (NaviTypeButton) findViewById(R.id.tab5);

    naviButtons[0].setTitle(getString(R.string.goods_manager_tab_on_sale));
    naviButtons[0].setIndexID(0);
    naviButtons[0].setmCustomType(2);
    naviButtons[0].setSelectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_selected_line));
    naviButtons[0].setUnselectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_unselected_line));
    naviButtons[0].setNaviTypeButtonOnClickListener(this);

    naviButtons[1].setTitle(getString(R.string.goods_manager_tab_forced_off));
    naviButtons[1].setIndexID(1);
    naviButtons[1].setmCustomType(5);
    naviButtons[1].setSelectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_selected_line));
    naviButtons[1].setUnselectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_unselected_line));
    naviButtons[1].setNaviTypeButtonOnClickListener(this);

    naviButtons[2].setTitle(getString(R.string.goods_status_warehouse));
    naviButtons[2].setIndexID(2);
    naviButtons[2].setmCustomType(1);
    naviButtons[2].setSelectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_selected_line));
    naviButtons[2].setUnselectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_unselected_line));
    naviButtons[2].setNaviTypeButtonOnClickListener(this);

    naviButtons[3].setTitle(getString(R.string.goods_manager_tab_trading));
    naviButtons[3].setIndexID(3);
    naviButtons[3].setmCustomType(3);
    naviButtons[3].setSelectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_selected_line));
    naviButtons[3].setUnselectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_unselected_line));
    naviButtons[3].setNaviTypeButtonOnClickListener(this);

    naviButtons[4].setTitle(getString(R.string.goods_status_sold_out));
    naviButtons[4].setIndexID(4);
    naviButtons[4].setmCustomType(4);
    naviButtons[4].setSelectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_selected_line));
    naviButtons[4].setUnselectedImage(ContextCompat.getDrawable(GoodsManagerActivity_GoodsList.this, R.drawable.ic_tab_unselected_line));
    naviButtons[4].setNaviTypeButtonOnClickListener(this);
  }

  /**
   * 判断是否过期
   *
   * @param endTime 结束时间
   */
  private boolean isExpired(String endTime) {
    // Formats the current time in the same pattern and lets compareDeadline compare the two
    // strings. Only a deadline strictly earlier than now, at one-second precision, counts as
    // expired; an equal, later, null or unparseable endTime returns false.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String curDate = simpleDateFormat.format(new java.util.Date());

    return compareDeadline(endTime, curDate) == -1;
  }

  //比较两个时间：1 第一个较晚，-1 第一个较早，0 相同或解析失败
  private int compareDeadline(String DATE1, String DATE2) {
    // Both strings must follow yyyy-MM-dd HH:mm:ss. Any parse failure, including a null argument,
    // is caught and returns 0. The log lines only report the result and change nothing.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date dt1 = df.parse(DATE1);
      Date dt2 = df.parse(DATE2);
      if (dt1.getTime() > dt2.getTime()) {
        AppLog.logError("未过期");
        return 1;
      } else if (dt1.getTime() < dt2.getTime()) {
        AppLog.logError("已過期");
        return -1;
      } else {
        AppLog.logError("未过期");
        return 0;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      AppLog.logError("未过期");
    }
    return 0;
  }

  /**
   * Clears every tab, then selects index only if it is in range, so an out-of-range index leaves
   * all tabs unselected. Before initNaviButtons has run, it does nothing.
   */
  private void selectNaviButton(int index) {
    if (naviButtons == null) return;

    for (int i = 0; i < naviButtons.length; i++) {
      naviButtons[i].setSelectedButton(false);
    }

    if (index >= 0 && index < naviButtons.length) {
      naviButtons[index].setSelectedButton(true);
    }
  }

  /**
   * Order matters here. redirectToSplash may end setup early, the layout is inflated into rootView
   * before any findViewById, and a missing user or user type 0 goes to login before the presenter
   * and views are created. contentLayout and listView are found before initNaviButtons and
   * initAdapter, which use them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (redirectToSplash(savedInstanceState)) {
      return;
    }

    LayoutInflater.from(this).inflate(R.layout.activity_order_list, rootView);
    applyDefaultStatusBarColor();
    showSubtitle(getResources().getString(R.string.goods_manager_title));
    title = getResources().getString(R.string.goods_manager_title);

    showNoticeImage(R.drawable.ic_header_back);
    noticeFrame.setOnClickListener(this);

    // allLoaded is static and may still hold a value from an earlier instance, so it is cleared
    // here.
    allLoaded = false;
    priceFormat = new DecimalFormat("0.00");

    // Starts from the value passed by the caller; showCheckReleaseResult later replaces it with the
    // server's icardsalepower.
    cardSalePower = getIntent().getIntExtra("KEY_icardsalepower", 0);

    // User type and the verification flags come from the stored user info. Without that info,
    // userType stays 0 and the check below sends the user to login.
    if (ShopApplication.loadUserInfor() != null) {
      userType = ShopApplication.loadUserInfor().getTiUserType();
      idCardValid = ShopApplication.loadUserInfor().getbIsValidateIDCard();

      bailValid = ShopApplication.loadUserInfor().getbIsBailValid();
    }

    if (userType == 0) {
      gotoLogin(false);
      return;
    }

    presenter = new GoodsPresenter(this, this);

    contentLayout = (LinearLayout) findViewById(R.id.conContent);
    listView = (ListView) findViewById(R.id.list);

    initNaviButtons();
    initAdapter();
    initRefreshLayout();

    fab = (FloatingActionButton) findViewById(R.id.fab);
    fab.setOnClickListener(this);
    // Selects the first tab, whose type 2 matches tabType's starting value, so the highlight
    // matches the first request.
    selectNaviButton(0);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clears the static flags and the page, so a later instance starts from page 1 with load-more
    // allowed.
    allLoaded = false;
    listEmpty = false;
    pageIndex = 1;
  }

  @Override
  protected void onResume() {
    super.onResume();

    sendScreenView("my product", "", "");

    if (checkNetworkAvailable()) {
      // Release permissions are fetched again on every resume, so the action gates use the latest
      // reply.
      presenter.checkRelease();

      // onResume runs on first show and on every return from an edit, bid or relist screen. Once
      // allLoaded is true, or a later page has been loaded, the list is not reloaded here;
      // refresh, tab change or a successful operation resets it.
      if (!allLoaded && pageIndex == 1) {
        presenter.loadGoodsList(tabType, pageSize, pageIndex, title);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The floating button only scrolls the list back to the top.
      case R.id.fab:
        listView.smoothScrollToPosition(0);
        break;
      // The back icon set in onCreate closes the screen, with fast repeated taps ignored.
      case R.id.notice_frame:
        if (AppUtils.isFastClick()) {
          return;
        }
        finish();
        break;
    }
  }

  @Override
  public void onTypeClick(int index, int typeID) {
    // Tapping the tab that is already selected does nothing and keeps the loaded pages.
    if (tabType == typeID) {
      return;
    }
    tabType = typeID;
    selectNaviButton(index);
    refreshList();
  }

  /**
   * Starts the current tab over at page 1 and scrolls to the top. When offline, nothing changes,
   * including the list.
   */
  private void refreshList() {
    if (checkNetworkAvailable()) {
      pageIndex = 1;
      adapter.clear();
      listView.smoothScrollToPosition(0);
      allLoaded = false;//因为下拉回到初始 列表会有内容 因此允许加载更多
      presenter.loadGoodsList(tabType, pageSize, pageIndex, title);
    }
  }

  /**
   * Turns the total from pagination into a page count by rounding total/pageSize up, then either
   * advances pageIndex or sets allLoaded. Example: a total of 41 with pageSize 20 gives 2.05, so 3
   * pages; a total of 0 gives 0 pages and sets allLoaded at once. Here only onLoadMore calls it,
   * before deciding whether to send a request.
   */
  public void loadNextPage() {
    if (pagination == null) {
      return;
    }

    totalPages = pagination.getTotal();

    // Using doubles keeps the fraction so Math.ceil can round up; integer division would give 2
    // for 41/20.
    double totalItems = pagination.getTotal();
    double itemsPerPage = pageSize;
    totalPages = (int) Math.ceil(totalItems / itemsPerPage);

    if (totalPages > pageIndex) {
      pageIndex = pageIndex + 1;
    } else {
      allLoaded = true;
      AppLog.logError("沒有更多了");
    }
  }

  //刷新结束
  private void finishRefreshDelayed() {
    // Acts only while the layout is refreshing, so calls after a load-more or after a refresh has
    // already ended do nothing. The stop runs one second later and is skipped if the activity is
    // finishing by then.
    if (refreshLayout.isRefreshing()) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {

          if (!GoodsManagerActivity_GoodsList.this.isFinishing()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.resetNow();

            //最后一次刷新时间
            String now = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
            // This key is also read by onPullBelowThreshold and onPullPastThreshold to show the last refresh
            // time.
            PrefsHelper.put(GoodsManagerActivity_GoodsList.this, "PRE_REFRESH_TIME_NO_39", now);

            refreshStatusText.setText(getResources().getString(R.string.refresh_pull_down));
          }
        }
      }, 1000);

    }
  }

  /**
   * Reads the release-check reply. With status true, the data object supplies the permission
   * fields; with status false, a session or login error brings up the login-expired dialog. A
   * failed request leaves the earlier values in place. The fields are set one at a time, so if a
   * later required key is missing, getBoolean throws and the fields set before it keep their new
   * values.
   */
  @Override
  public void showCheckReleaseResult(String value, boolean isSuccess) {
    //此返回值作为能否刊登和发布的权限判断
    if (!isSuccess) {
      return;
    }

    try {
      JSONObject json = new JSONObject(value);
      boolean status = json.getBoolean("status");

      if (status) {
        json = json.getJSONObject("data");

        canRelease = json.getBoolean("bcanrelease");
        // optInt gives 0 when icardsalepower is absent, which the gates treat as having no
        // point-card sale power.
        cardSalePower = json.optInt("icardsalepower");

        canActPractice = json.getBoolean("bcanactpractice");
        canStorage = json.getBoolean("bcanstorage");
        reason = json.getString("nvreason");

      } else {
        // On status false, the info text and the error code are checked for session or login
        // problems. Any other failure is not shown.
        if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
          showLoginExpiredDialog(false);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * value names the operation (1 shelve, 2 take down, 3 restock) and here only chooses the
   * analytics event. On status true, it shows the server info for one second and reloads page 1 of
   * the current tab. On status false, session and login errors come first, then either a fixed
   * message for one error code or the server's info. A reply that is not valid JSON shows a fixed
   * failure message.
   */
  @Override
  public void showShelfStatusResult(int value, String message, boolean isSuccess) {
    if (isSuccess) {
      try {
        JSONObject json = new JSONObject(message);
        boolean status = json.getBoolean("status");

        if (status) {
          if (value == 1) {
            sendEvent("my product", "shelf success", "");
          } else if (value == 2) {
            sendEvent("my product", "obtained success", "");
          } else if (value == 3) {
            sendEvent("my product", "restock success", "");
          }

          showTimedDialog(json.getString("info"), 1000, true);

          //操作成功后刷新列表
          if (checkNetworkAvailable()) {
            // Same reset as pull-to-refresh, so the list and both static flags match the reloaded
            // first page.
            pageIndex = 1;
            allLoaded = false;
            listEmpty = false;
            adapter.clear();
            presenter.loadGoodsList(tabType, pageSize, pageIndex, title);
          }

        } else {
          if (value == 1) {
            sendEvent("my product", "shelf fail", "");
          } else if (value == 2) {
            sendEvent("my product", "obtained fail", "");
          } else if (value == 3) {
            sendEvent("my product", "restock fail", "");
          }
          int errorCode = getErrCode(json);//错误码

          if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
            showLoginExpiredDialog(false);
          } else {
            if (errorCode == -230105501) {
              showTimedDialog("該種類商品已達到發佈上限，無法上架", 3000, false);
            } else
              showTimedDialog(json.getString("info"), 3000, false);
          }
        }
      } catch (JSONException je) {
        if (value == 1) {
          sendEvent("my product", "shelf fail", "");
        } else if (value == 2) {
          sendEvent("my product", "obtained fail", "");
        } else if (value == 3) {
          sendEvent("my product", "restock fail", "");
        }

        showTimedDialog("下架失敗", 3000, true);
        je.printStackTrace();
      }
    } else {
      if (value == 1) {
        sendEvent("my product", "shelf fail", "");
      } else if (value == 2) {
        sendEvent("my product", "obtained fail", "");
      } else if (value == 3) {
        sendEvent("my product", "restock fail", "");
      }
      // When the request itself failed, message is shown as received.
      showTimedDialog(message, 3000, false);
    }
  }

  @Override
  public void showManagerGoodsList(GoodsManagerGoodsListModel model) {
    // Stores pagination for loadNextPage, then replaces the list on page 1 or appends on later
    // pages. An empty page 1 clears the list and shows the empty footer, while an empty later page
    // shows no-more. The method always ends by stopping any refresh spinner.
    pagination = model.getPagination();
    // The floating button shows on every list reply; onApiResult hides it when the server reports
    // an empty set.
    fab.show();
    if (model.getData().size() > 0) {
      if (pageIndex == 1) {//第一页
        listEmpty = false;
        adapter.clear();
        adapter.addAll(model.getData());
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);

        // A total below pageSize means everything fits on page 1, so the footer goes straight to
        // no-more; for example, a total of 7 with pageSize 20. A total of exactly 20 takes the
        // other branch, and the next load-more then finds one page and sets allLoaded.
        if (model.getPagination().getTotal() < pageSize) {
          refreshLayout.setLoadingState(false, true, false);
        } else {
          allLoaded = false;
          listEmpty = false;
          refreshLayout.setLoadingState(false, false, false);
        }
      } else {
        refreshLayout.setLoadingState(false, false, false);
        adapter.addAll(model.getData());
        adapter.notifyDataSetChanged();
      }
    } else {
      if (pageIndex != 1) {
        refreshLayout.setLoadingState(false, true, false);
      } else {
        AppLog.logError("没有订單");
        adapter.clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setLoadingState(false, false, true);
      }
    }

    finishRefreshDelayed();
  }

  /**
   * Success reloads page 1 the same way a shelf change does. On failure, session and login errors
   * show the login-expired dialog and others show the server's info. A reply that is not valid
   * JSON shows a fixed delete-failed message.
   */
  @Override
  public void showDeleteGoodsResult(String value, boolean isSuccess) {
    if (isSuccess) {
      try {
        JSONObject json = new JSONObject(value);
        boolean status = json.getBoolean("status");

        if (status) {

          sendEvent("my product", "delete success", "");

          showTimedDialog(json.getString("info"), 1000, true);
          if (checkNetworkAvailable()) {
            pageIndex = 1;
            allLoaded = false;
            listEmpty = false;
            adapter.clear();
            presenter.loadGoodsList(tabType, pageSize, pageIndex, title);
          }
        } else {
          sendEvent("my product", "delete fail", "");
          int errorCode = getErrCode(json);//错误码

          if (handleSessionMessage(json.getString("info")) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(false);
          } else
            showTimedDialog(json.getString("info"), 3000, false);
        }
      } catch (JSONException je) {
        sendEvent("my product", "delete fail", "");
        showTimedDialog("刪除失敗", 3000, true);
        je.printStackTrace();
      }
    } else {
      sendEvent("my product", "delete fail", "");
      showTimedDialog(value, 3000, false);
    }

  }

  @Override
  public void onApiResult(String json, int responseCode, Object object) {
    // Runs for every reply, so a refresh spinner stops even when the reply belongs to another
    // request.
    finishRefreshDelayed();

    // Only a tag equal to title, the tag every loadGoodsList call here passes, touches the list.
    // Session or login errors show the dialog and return early, keeping the current rows. Either
    // wording of the empty-data-set message sets listEmpty, shows the empty footer and hides the
    // floating button. Every other case for this tag, including a null or empty json, clears the
    // rows.
    if (object.equals(title)) {
      if (json != null && !"".equals(json)) {
        if (handleSessionMessage(json) || handleLoginCode(responseCode)) {
          showLoginExpiredDialog(false);
          return;
        }

        if ("數据集为空".equals(json) || "數據集為空".equals(json)) {
          listEmpty = true;
          refreshLayout.setLoadingState(false, false, true);
          fab.hide();
          AppLog.logError("没有订單");
        }
      }
      adapter.clear();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Red when no stock is left or the total is 0 or below. Totals above 20 compare remainNum with
   * MathUtils.multiply(totalNum, 0.2) and are green only when remainNum is strictly above it.
   * Totals from 1 to 20 need at least 5 left, so for a total of 10, 5 left is green and 4 is red.
   */
  protected int getStockColor(int remainNum, int totalNum) {
    if (remainNum <= 0) {
      return R.color.stock_low_red;
    } else {
      if (totalNum > 20) {
        return (remainNum > MathUtils.multiply(totalNum, 0.2)) ? R.color.stock_enough_green : R.color.stock_low_red;
      } else {
        if (totalNum <= 0) {
          return R.color.stock_low_red;
        } else {
          return (remainNum >= 5) ? R.color.stock_enough_green : R.color.stock_low_red;
        }
      }
    }
  }

  //弹出原因
  protected void showReasonDialog(final GoodsManagerGoodsListItem item) {
    // Shows a non-cancellable dialog, animated from the bottom, that asks why a card item with
    // stock left is being deleted. Nothing is shown while the activity is finishing.
    if (isFinishing()) return;
    // custom dialog
    final View convertView = getLayoutInflater().inflate(R.layout.dialog_goods_manager_card_package_delete_background, null);
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setWindowAnimations(R.style.DialogBottomAnimation);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    dialog.setContentView(convertView);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    if (!isFinishing()) {
      dialog.show();

      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      int screenWidth = dm.widthPixels;
      WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
      // The width is five sixths of the screen: 1080 px gives 1080 - 180 = 900. It is centred and
      // wraps its content in height.
      layoutParams.width = screenWidth - screenWidth / 6;
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      layoutParams.gravity = Gravity.CENTER;

      dialog.getWindow().setAttributes(layoutParams);

      final EditText editText = (EditText) convertView.findViewById(R.id.et_input);
      final TextView tvMessage =(TextView) convertView.findViewById(R.id.tv_message);
      TextView tvCancel = (TextView) convertView.findViewById(R.id.btn_cancel);
      TextView tvOK = (TextView) convertView.findViewById(R.id.btn_ok);

      // The error line starts invisible rather than gone, so it keeps its space and the dialog
      // does not change size when the error appears.
      tvMessage.setVisibility(View.INVISIBLE);
      tvCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (AppUtils.isFastClick()) {
            return;
          }

          // Cancel only closes the dialog, and the item is kept.
          if (dialog != null && !isFinishing())
            dialog.dismiss();
        }
      });
      tvOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (AppUtils.isFastClick()) {
            return;
          }

          String content = editText.getText().toString().trim();
          // Input that is blank after trimming shows the reason-empty message and keeps the dialog
          // open. Otherwise deleteGoods is sent with the text, and the dialog closes even when
          // offline, in which case no request is made.
          if (content == null || "".equals(content)) {
            tvMessage.setText(getResources().getString(R.string.goods_delete_reason_empty));
            tvMessage.setVisibility(View.VISIBLE);
            return;
          } else {
            if (checkNetworkAvailable()) {
              presenter.deleteGoods(item.getVcGoodsNo(), content);
            }
          }

          if (dialog != null && !isFinishing())
            dialog.dismiss();
        }
      });
    }
  }

  /**
   * 弹出专属窗口
   */
  private void showAssignPopup(final View v, String assignTitle, int openOrEdit, String info,final GoodsManagerGoodsListItem item) {
    // Shows a one-entry popup with assignTitle near v, at x 20 and the y that PopupLocator
    // computes, with the delete entry hidden. Tapping the entry closes the popup, runs a
    // permission gate, and then opens the assign screen for the item's category.
    View contentView = LayoutInflater.from(this).inflate(R.layout.order_handle_popupwindow_item, null);

    TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
    LinearLayout llDelete = (LinearLayout) contentView.findViewById(R.id.con_delete);
    textView.setText(assignTitle);
    llDelete.setVisibility(View.GONE);
    // Stored in the field so the entry's handler can dismiss it. Being focusable with a background
    // drawable also lets a touch outside close it.
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setBackgroundDrawable(new ColorDrawable());
    int[] xy = PopupLocator.computePopupPosition(v, contentView);
    popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 20, xy[1]);

    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (AppUtils.isFastClick()) {
          return;
        }

        sendEvent("my product", "exclusive", "");

        if (!isFinishing() && popupWindow != null) {
          popupWindow.dismiss();
        }

        int cateCode = Integer.valueOf(item.getcGoodsCates());

        // Same gate as the row buttons, but with no action type: point cards with cardSalePower 0,
        // categories 5 and 11 without bailValid 1, and identity blocks all apply whatever is being
        // done.
        if (canRelease) {
          if (cateCode == 4 && cardSalePower == 0) {
            showErrorDialog("您暫時無權發佈該類型的點數卡");
            return;
          } else if ((cateCode == 5 || cateCode == 11) && bailValid != 1) {
            showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
            return;
          }
        } else {
          if (idCardValid == 1) {
            showTimedDialog(reason, 2000, false);
            return;
          } else if ((idCardValid == 3 || idCardValid == 0 || idCardValid == 2)
              && userType != 2) {
            showErrorDialog("您暫時無權發佈該商品，請先通過身份驗證");
            return;
          }
        }

        switch (cateCode) {
          case 1:
            if (checkNetworkAvailable()) {
              Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Assign_Game_GameCurrency.class);
              intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
              intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
              intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
              intent.putExtra("KEY_icardsalepower", cardSalePower);
              startActivity(intent);
            }
            break;
          case 6:
          case 7:
          case 2:
          case 8:
            if (checkNetworkAvailable()) {
              Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
              intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
              intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
              intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
              intent.putExtra("KEY_icardsalepower", cardSalePower);
              startActivity(intent);
            }
            break;
          case 3:
            if (checkNetworkAvailable()) {
              Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Assign_Game_Account.class);
              intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
              intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
              intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
              intent.putExtra("KEY_icardsalepower", cardSalePower);
              startActivity(intent);
            }
            break;
          case 9:
          case 4:
            if (checkNetworkAvailable()) {
              Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Assign_Card_Package.class);
              intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
              intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
              intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
              intent.putExtra("KEY_icardsalepower", cardSalePower);

              if (item.getcGoodsKind().contains("/")) {
                int lastSlashIndex = item.getcGoodsKind().lastIndexOf("/");

                intent.putExtra("KEY_GOODS_TITLE", item.getcGoodsKind().substring(0, lastSlashIndex).replace("/", " - "));
              } else
                intent.putExtra("KEY_GOODS_TITLE", item.getcGoodsKind());
              startActivity(intent);
            }
            break;
          // Category 5 also needs canActPractice from the release check, even after passing the
          // gate above.
          case 5://代练
            if (!canActPractice) {
              showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
              return;
            }

            if (checkNetworkAvailable()) {
              Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Assign_Game_GameLeveling.class);
              intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
              intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
              intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
              intent.putExtra("KEY_icardsalepower", cardSalePower);
              startActivity(intent);
            }
            break;
          // Category 11 needs canStorage and then uses the same assign screen as categories 2, 6,
          // 7 and 8.
          case 11://代储
            if (!canStorage) {
              showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
              return;
            }

            if (checkNetworkAvailable()) {
              Intent intent = new Intent(GoodsManagerActivity_GoodsList.this, GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
              intent.putExtra("KEY_GOODS_NAME", item.getcGoodsKind());
              intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
              intent.putExtra("KEY_GOODS_CATES", item.getcGoodsCates());
              intent.putExtra("KEY_icardsalepower", cardSalePower);
              startActivity(intent);
            }
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * 弹出复制窗口
   */
  private void showCopyPopup(final View v, final String copyText) {
    // Places a copy popup at x 40, 60 px above the y that PopupLocator computes. Tapping it closes
    // the popup and copies copyText.
    View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_copy, null);

    TextView textView = (TextView) contentView.findViewById(R.id.text);
    textView.setText(getResources().getString(R.string.copy));
    final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popup.setBackgroundDrawable(new ColorDrawable());

    int[] xy = PopupLocator.computePopupPosition(v, contentView);
    xy[0] = 40;
    popup.showAtLocation(v, Gravity.TOP | Gravity.START, xy[0], xy[1] - 60);

    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (AppUtils.isFastClick()) {
          return;
        }

        if (!isFinishing() && popup != null) {
          popup.dismiss();
        }

        copyToClipboard(copyText, GoodsManagerActivity_GoodsList.this);
      }
    });
  }

  /**
   * 复制字符串
   *
   * @param text    要复制的文本
   * @param context 上下文
   */
  public static void copyToClipboard(String text, Context context) {

    // Uses the android.content ClipboardManager's setText, so leading and trailing whitespace is
    // removed before the text reaches the clipboard.
    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // 将文本内容放到系统剪贴板里。
    cm.setText(text.trim());
  }

  /**
   * Builds "title/sub", cutting title to 4 characters and sub to 7 and adding "..." to any part
   * that was cut. Example: "ABCDEFG" and "123456789" give "ABCD.../1234567...". A null or empty
   * title leaves only the sub part, and a null or empty sub leaves "title/" with its slash.
   */
  private String formatCategoryTitle(String title, String sub) {
    String category = "";
    if (title != null && !"".equals(title)) {
      category = title.length() > 4 ? title.substring(0, 4) + ".../" : title + "/";
    }

    if (sub != null && !"".equals(sub))
      category += (sub.length() > 7 ? sub.substring(0, 7) + "..." : sub);

    return category;
  }
}
