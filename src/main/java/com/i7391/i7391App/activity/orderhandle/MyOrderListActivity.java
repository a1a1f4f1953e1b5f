/*
 * Shows a buyer's orders split across four status tabs, and lets the buyer act on each order from
 * buttons in its row. A tab choice or a scroll request goes through OrderListApi with orderType,
 * pageNo and a page size of 20. The results come back in showOrders, which fills the adapter, or
 * in onApiResult, which clears it. OrderActionPresenter runs the price-change detail, agree,
 * refuse and cancel requests, and their callbacks reset paging to page 1 and reload. Paging state
 * is shared between the listeners and callbacks, and the static flags outlive a single instance,
 * which is why onCreate and onDestroy reset them. In onCreate the tab buttons, adapter and refresh
 * listeners must all exist before selectOrderType runs, because it clears the adapter and issues
 * the first load.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.presenter.OrderListApi;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.callback.OrdersListView;
import com.i7391.i7391App.model.BonusInfo;
import com.i7391.i7391App.model.Order;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.model.OrdersListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.adapter.base.CommonAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NewNaviTabButton;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单 - 买家中心-订单按订单状态分类
 */
public class MyOrderListActivity extends BaseActivity implements View.OnClickListener, OrdersListView,
			OrderManagerView , NewNaviTabButton.OnTabClickListener {

	// 列表分页每页数量
	private int pageSize = 20;

	// 列表分页页号，起始值为1
	private int pageNo = 1;

	// 列表全部加载标记
	private static boolean allLoaded = false;

	/**
	 * Becomes true only in onApiResult, on an empty-dataset message. onLoadMore then shows the
	 * empty footer state instead of requesting, until onRefresh, a price or cancel callback, or a
	 * non-empty first page clears it. Being static, it is shared by every instance of this screen.
	 */
	private static boolean noMoreData = false;

	// 列表总页数
	private int totalPages;

	// 表列分页信息
	private Pagination pagination;

	// 货币类型（1=元, 2=HKD, 3=RMB）
	private int currencyType;

	// 价格格式化（HKD, RMB）
	private DecimalFormat priceFormat;

	// 选中的订单
	private Order selectedOrder;

	/**
	 * Scrolls the list back to the top when tapped. showOrders shows it on every response, and
	 * onApiResult hides it when the server reports an empty dataset.
	 */
	private FloatingActionButton fab;

	// 订单数据适配器
	private CommonAdapter<Order> orderAdapter;

	private ListView orderListView;
	
	/**
	 * Slots 0 to 3 hold the tabs for order types 3, 4, 5 and 6, in that order; selectOrderType
	 * relies on this mapping.
	 */
	private NewNaviTabButton[] tabButtons;

	/************************** 下拉刷新 *********************************/

	// 内容容器
	private MyRefreshLayout refreshLayout;

	// 下拉刷新状态提示
	private TextView refreshHintView;

	// 下拉刷新最后刷新时间
	private TextView refreshTimeView;

	/*************************** API对象 *****/
	private OrderListApi orderListApi;
	/**
	 * Sends the price-detail, agree, refuse and cancel requests started from row buttons and from
	 * the price-change dialog. Its results arrive in the show* callbacks further down.
	 */
	private OrderActionPresenter orderActionApi;
	private OrderActionPresenter extraApi;
	/**
	 * Passed with every list load. onApiResult only handles results whose tag equals this value,
	 * so results tagged otherwise are ignored there.
	 */
	private String requestTag;

	/*************************** 状态量存储 *****/
	private static List<BonusInfo> bonusInfos;

	/**
	 * Filled by findBonusInfo with each distinct goods number of the rows rendered so far. It is
	 * static, so it holds across instances until onCreate replaces it.
	 */
	private static List<String> goodNos;

	// 订单列表类型
	private static int orderType;

	/**
	 * Setup runs only when redirectToSplash returns false. When no currency type is stored, the
	 * stored value reads as 0, the user is sent to login, and no API objects, views or listeners
	 * are created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!redirectToSplash(savedInstanceState)) {
			// 初始化
			LayoutInflater.from(this).inflate(R.layout.activity_my_order_list, rootView);

			// 初始化Title

			showSubtitle(getResources().getString(R.string.my_order_list_title));

			showNoticeImage(R.drawable.top_default_left_back_img);

			noticeFrame.setOnClickListener(this);

			// 请求标记
			requestTag = getResources().getString(R.string.my_order_list_title);
			
			// allLoaded is static and may still hold a previous instance's value, so it is cleared
			// before any load is issued.
			allLoaded = false;

			// Used for HKD and RMB amounts; it always gives two decimals, so 12.5 becomes "12.50"
			// and 3 becomes "3.00".
			priceFormat = new DecimalFormat("0.00");
			
			bonusInfos = new ArrayList<>();
			goodNos = new ArrayList<>();

			// 获取传递订单列表类型（3=付款中, 4=交貨中, 5=待收货, 6=取消）
			Intent intent = getIntent();
			// When the extra is missing, the screen opens on type 3, the first tab.
			orderType = intent.getIntExtra("KEY_ORDER_CUSTOMTYPE", 3);
			currencyType = (int) PrefsHelper.get(this, "CURRENCY_TYPE", 0);
			
			if (currencyType == 0) {
				gotoLogin(false);
			} else {
				// API
				orderListApi = new OrderListApi(this, this);
				orderActionApi = new OrderActionPresenter(this, this);
				extraApi = new OrderActionPresenter(this, this);
				
				orderListView = (ListView)findViewById(R.id.listView);
				
				//tab buttons init
				initTabButtons();
	
				// 列表适配器初始化
				initOrderAdapter();
	
				// 刷新和加载监听器
				initRefresh();
	
				fab = (FloatingActionButton)findViewById(R.id.fab);
				fab.setOnClickListener(this);
				// This must come after initOrderAdapter and initTabButtons, because it highlights
				// a tab, clears orderAdapter and loads the first page for orderType.
				selectOrderType(orderType);
			}
		}
	}

	/**
	 * Connects both gestures to the list. Pull-down restarts from page 1, and scrolling to the
	 * bottom asks loadNextPage whether another page exists before requesting it.
	 */
	private void initRefresh() {
		// 下提刷新初始化
		refreshLayout = (MyRefreshLayout)findViewById(R.id.swipe_container);

		// 刷新状态提示
		refreshHintView = (TextView)findViewById(R.id.refresh_hint);
		refreshTimeView = (TextView)findViewById(R.id.refresh_time);

		// 下拉刷新监听器
		refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onPullBelowThreshold() {
				// 未准备 - 下拉状态提示
				refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_normal));

				// 从缓存中读出上一次刷新时间
				String lastRefreshTime = (String) PrefsHelper.get(MyOrderListActivity.this, "PRE_REFRESH_TIME_NO_11",
					"");

				// The time shown is the friendly string that finishRefreshLater stored. A null or
				// empty value shows the "never refreshed" hint instead.
				if (!"".equals(lastRefreshTime) && lastRefreshTime != null) {
					refreshTimeView.setText(getResources().getString(R.string.xlistview_header_last_time)
							+ lastRefreshTime);
				} else {
					refreshTimeView.setText(getResources().getString(R.string.xlistview_header_hint_never));
				}
			}

			@Override
			public void onPullPastThreshold() {
				// 准备 - 下拉状态提示
				refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_ready));

				// 从缓存中读出上一次刷新时间
				String lastRefreshTime = (String) PrefsHelper.get(MyOrderListActivity.this, "PRE_REFRESH_TIME_NO_11",
					"");

				if (!"".equals(lastRefreshTime) && lastRefreshTime != null) {
					refreshTimeView.setText(getResources().getString(R.string.xlistview_header_last_time)
							+ lastRefreshTime);
				} else {
					refreshTimeView.setText(getResources().getString(R.string.xlistview_header_hint_never));
				}
			}

			// Refreshing resets every piece of paging state, meaning the page number, both flags
			// and the adapter contents, so that showOrders treats the reply as a fresh first page.
			// When offline, it only schedules the spinner to stop.
			@Override
			public void onRefresh() {
				// 刷新中 - 下拉状态提示
				refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_onrefresh));

				// 当刷新时，底部加载可见性控制
				refreshLayout.setLoadingState(false, false, false);

				if (checkNetworkAvailable()) {

					// 当前页号
					pageNo = 1;
					
					// 列表全部加载标记
					allLoaded = false;
					noMoreData = false;
					
					// 清空列表适配器
					orderAdapter.clear();
					
					orderListView.smoothScrollToPosition(0);
					
					// 加载订单
					orderListApi.loadOrders(orderType, pageSize, pageNo, requestTag, false);
				} else {
					// 刷新完成，后期再处理完成UI状态
					finishRefreshLater();
				}
			}
		});

		// 列表加载监听器
		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener(){
			// loadNextPage moves pageNo forward before the checks below. For example, with a total
			// of 45 and pages of 20 there are 3 pages: scrolls move pageNo from 1 to 2 and from 2
			// to 3, and the next scroll sets allLoaded, so nothing more is requested. If no
			// response has arrived yet, pagination is null and totalPages is 0, so the "no more"
			// state is shown.
			@Override
			public void onLoadMore() {
				
				if (checkNetworkAvailable()) {
					
					// 页号更新，当前页号+1
					loadNextPage();
					
					if(noMoreData){
						
						refreshLayout.setLoadingState(false, false, true);
						
					} else {
					
						// 没有更多数据
						if (allLoaded || totalPages < pageNo) {
			
							// This is the same footer state that showOrders uses when a later page
							// comes back empty or when the first page is shorter than a full page.
							refreshLayout.setLoadingState(false, true, false);
							
						} else {
							
							if (checkNetworkAvailable()) {
								
								// 加载订单
								orderListApi.loadOrders(orderType, pageSize, pageNo, requestTag, false);
							}
						}
						
					}
					
				} else {
					refreshLayout.setLoadingState(false, false, false);
				}
			}
		});
	}

	/**
	 * 延时完成刷新
	 */
	private void finishRefreshLater() {
		// 刷新
		if (refreshLayout.isRefreshing()) {
			// 延迟2秒返回刷新状态
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					// 释放刷新状态
					if(!isFinishing()){
						
						// The delayed task checks isFinishing first, because the 2000 ms delay can
						// outlast the activity.
						refreshLayout.setRefreshing(false);

						// 刷新完成处理
						refreshLayout.resetNow();
	
						// 更新刷新时间
						String now = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
						// The stored string is what onPullBelowThreshold and onPullPastThreshold
						// read back under the same key.
						PrefsHelper.put(MyOrderListActivity.this, "PRE_REFRESH_TIME_NO_11", now);
	
						// 刷新完成 - 下拉状态提示
						refreshHintView.setText(getResources().getString(R.string.xlistview_header_hint_normal));
					}
				}
			}, 2000);
		}
	}
	
	/**
	 * Trims surrounding whitespace and puts the plain text on the system clipboard through the
	 * older ClipboardManager.setText call. The text must not be null, because trim is called on
	 * it.
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(final String text, Context context) {

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);

        clipboardManager.setText(text.trim());

    }
	
	/**
	 * Opens a small 150 by 120 pixel "複製" bubble just above the long-pressed view; tapping it
	 * copies the text and closes the bubble.
	 */
	private void showCopyPopup(View view, final String text) {
		
		View inflateView;
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		inflateView = layoutInflater.inflate(R.layout.popupwindow_for_copy, null);
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		final PopupWindow popupWindow = new PopupWindow(inflateView, 150, 120, true);
		
		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);
		
		// With a background drawable set and outside touches enabled, a tap outside the bubble
		// dismisses it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		
		TextView copyText = (TextView)inflateView.findViewById(R.id.text);
		
		copyText.setText("複製");
		
		int[] location = new int[2];

		view.getLocationOnScreen(location);
		
		// The y coordinate is the view's top edge on screen minus the popup height, so the bubble
		// sits directly above the order number. For example, a view top at 600 gives y = 480.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		
		copyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				copyToClipboard(text, MyOrderListActivity.this);
				
				popupWindow.dismiss();
			}
		});
	}
	

	/**
	 * 列表适配器初始化
	 */
	private void initOrderAdapter() {
		// Each row goes through the same fixed order of steps. Plain fields are filled first, then
		// every optional part is hidden, then the part that fits the order's flags and status is
		// shown again, and finally the click handlers are bound. Rows are recycled views, so
		// without the hiding step a previous order's buttons or badges would remain visible.
		orderAdapter = new CommonAdapter<Order>(this, R.layout.my_order_list_item) {
			@Override
			protected void convert(ViewHolder holder, final Order order) {

				// 订单号
				final TextView orderNoView = (TextView) holder.getView(R.id.vcOrderNo);
				
				orderNoView.setText(order.getVcOrderNo());
				
				orderNoView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						showCopyPopup(orderNoView, order.getVcOrderNo());
						
						// Returning false leaves the long press unconsumed after the popup opens.
						return false;
					}
				});

				// 商品名称
				holder.setText(R.id.goodsName, SpanUtils.levelIconSpan(MyOrderListActivity.this,
					order.getGoodsName(), order.getcGoodsCates()));

				// 卖家ID
				holder.setText(R.id.iSellerUserID, "" + order.getiSellerUserID());

				// 开始日期
				holder.setText(R.id.dCreateTime, order.getdCreateTime());

				// 购买数量
				holder.setText(R.id.iBuyNums,
					getResources().getString(R.string.order_inventory_front) + order.getiBuyNums()
							+ getResources().getString(R.string.order_inventory_behind));

				// 单价
				double value = Double.valueOf(order.getDcPrice());
				// Currency type 1, and any unrecognised type, truncates the price to a whole
				// number, so "25.80" shows as "25". HKD and RMB keep two decimals, giving "25.80".
				String priceType = null;

				// 货币类型（1=元, 2=HKD, 3=RMB）
				if (currencyType == 1) {

					priceType = "元";
					holder.setText(R.id.Price, "" + (int) value);

				} else if (currencyType == 2) {

					priceType = "HKD";
					holder.setText(R.id.Price, priceFormat.format(value));

				} else if (currencyType == 3) {

					priceType = "RMB";
					holder.setText(R.id.Price, priceFormat.format(value));

				} else {
					priceType = "元";
					holder.setText(R.id.Price, "" + (int) value);
				}

				holder.setText(R.id.PriceType, priceType);
				
				// This is the reset step: the status bar starts visible, and the tip, bonus text,
				// all three buttons and all three badges start hidden, before the branches below
				// show what applies.
				holder.setVisible(R.id.llStatus, true);
				
				holder.setVisible(R.id.tvTip, false);
				
				holder.setVisible(R.id.tvBonusInfo, false);
				
				holder.setVisible(R.id.rlStatus1, false);
				holder.setVisible(R.id.rlStatus2, false);
				holder.setVisible(R.id.rlStatus3, false);
				
				holder.setVisible(R.id.iNotReadMsgNums1, false);
				holder.setVisible(R.id.iNotReadMsgNums2, false);
				holder.setVisible(R.id.iNotReadMsgNums3, false);
				
				// bonus信息
				findBonusInfo(order);
				
				// 显示订单状态
				holder.setText(R.id.ncOrderStateStr, order.getNcOrderStateStr());
					
				/********** 订单状态处理 **************/
				if (order.isbIsServiceIn()) {
					
					// 客服介入
					holder.setText(R.id.ncOrderStateStr, getString(R.string.order_detail_status1));
					
					// 消息数
					TextView iNotReadMsgNums1 = (TextView) holder.getView(R.id.iNotReadMsgNums1);
					// Service intervention is checked first and then a cancel request; either one
					// overrides the status code and shows only the contact-seller button with its
					// unread badge.
					setUnreadBadge(iNotReadMsgNums1, order.getiNotReadMsgNums());
					
					// 状态1 联系卖家（此时显示）
					holder.setVisible(R.id.rlStatus1, true);
					holder.setText(R.id.tvStatus1,
						getResources().getString(R.string.order_status_seller));
					holder.setTextColor(R.id.tvStatus1, getResources().getColor(
						R.color.app_text_main_color));
					holder.setTextSize(R.id.tvStatus1, 13);
					holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
										
				} else if(order.isbIsReferCancel()){
					
					// 消息数
					TextView iNotReadMsgNums1 = (TextView) holder.getView(R.id.iNotReadMsgNums1);
					setUnreadBadge(iNotReadMsgNums1, order.getiNotReadMsgNums());
					
					// 状态1 联系卖家（此时显示）
					holder.setVisible(R.id.rlStatus1, true);
					holder.setText(R.id.tvStatus1,
						getResources().getString(R.string.order_status_seller));
					holder.setTextColor(R.id.tvStatus1, getResources().getColor(
						R.color.app_text_main_color));
					holder.setTextSize(R.id.tvStatus1, 13);
					holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
										
				} else {

					// 订单状态
					String status = order.getcOrderStatus();
					
					// This branch runs only when neither flag is set, so the status code alone
					// decides the buttons. cOrderStatus must not be null here, since equals is
					// called on it.
					if (status.equals("01")) {
						
						// 状态1 待付款（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_pay));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.white));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_yellow_3);
											
					} else if (status.equals("02")) {
						
						// 消息数
						TextView iNotReadMsgNums1 = (TextView) holder
								.getView(R.id.iNotReadMsgNums1);
						setUnreadBadge(iNotReadMsgNums1,
							order.getiNotReadMsgNums());
						
						// 状态1 联系卖家（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_seller));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
											
					} else if (status.equals("03")) {
						
						// Categories "04" and "09" are the card-key goods, as the click handlers
						// below also treat them. For status 03 they get card-key, contact and,
						// while the buyer has not yet judged the order, receive in slot 3. Other
						// goods get contact, plus receive in slot 2. The tvStatus2 and tvStatus3
						// click handlers depend on this placement.
						if (order.getcGoodsCates().equals("04")
							|| order.getcGoodsCates().equals("09")) {
							
							// 状态1 查看卡密（此时显示）
							holder.setVisible(R.id.rlStatus1, true);
							holder.setText(R.id.tvStatus1, getResources().getString(
								R.string.order_status_card_key));
							holder.setTextColor(R.id.tvStatus1, getResources()
									.getColor(R.color.app_text_main_color));
							holder.setTextSize(R.id.tvStatus1, 13);
							holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
							
							// 消息数
							TextView iNotReadMsgNums2 = (TextView) holder
									.getView(R.id.iNotReadMsgNums2);
							setUnreadBadge(iNotReadMsgNums2,
								order.getiNotReadMsgNums());
							
							// 状态2 联系卖家（此时显示）
							holder.setVisible(R.id.rlStatus2, true);
							holder.setText(R.id.tvStatus2, getResources()
									.getString(R.string.order_status_seller));
							holder.setTextColor(R.id.tvStatus2, getResources().getColor(
								R.color.app_text_main_color));
							holder.setTextSize(R.id.tvStatus2, 13);
							holder.setBackgroundRes(R.id.tvStatus2, R.drawable.packing_white_3);
							
							// 买家未评价时显示确认收货
							if (!order.isbIsBuyerJudged()) {
								
								// 状态3 确认收货（此时显示）
								holder.setVisible(R.id.rlStatus3, true);
								holder.setText(R.id.tvStatus3, getResources()
										.getString(
											R.string.order_status_receive));
								holder.setTextColor(R.id.tvStatus3, getResources()
										.getColor(R.color.white));
								holder.setTextSize(R.id.tvStatus3, 13);
								holder.setBackgroundRes(R.id.tvStatus3, R.drawable.packing_yellow_3);
								
							}
							
						} else {
							
							// 消息数
							TextView iNotReadMsgNums1 = (TextView) holder
									.getView(R.id.iNotReadMsgNums1);
							setUnreadBadge(iNotReadMsgNums1,
								order.getiNotReadMsgNums());
							
							// 状态1 联系卖家（此时显示）
							holder.setVisible(R.id.rlStatus1, true);
							holder.setText(R.id.tvStatus1,
								getResources().getString(R.string.order_status_seller));
							holder.setTextColor(R.id.tvStatus1, getResources().getColor(
								R.color.app_text_main_color));
							holder.setTextSize(R.id.tvStatus1, 13);
							holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
							
							// 买家未评价时显示确认收货
							if (!order.isbIsBuyerJudged()) {
								
								// 状态2 确认收货（此时显示）
								holder.setVisible(R.id.rlStatus2, true);
								holder.setText(R.id.tvStatus2, getResources()
										.getString(
											R.string.order_status_receive));
								holder.setTextColor(R.id.tvStatus2, getResources()
										.getColor(R.color.white));
								holder.setTextSize(R.id.tvStatus2, 13);
								holder.setBackgroundRes(R.id.tvStatus2, R.drawable.packing_yellow_3);
								
							}
							
						}
						
					} else if (status.equals("04")) {
						
						// 不作处理
						
					} else if (status.equals("05")) {
						
						// Status 05 replaces the server's state text with the same label used for
						// service intervention.
						holder.setText(R.id.ncOrderStateStr, getString(R.string.order_detail_status1));
						
						// 消息数
						TextView iNotReadMsgNums1 = (TextView) holder
								.getView(R.id.iNotReadMsgNums1);
						setUnreadBadge(iNotReadMsgNums1,
							order.getiNotReadMsgNums());
						
						// 状态1 联系卖家（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_seller));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
										
					} else if (status.equals("06")) {
						
						// For status 06, only card-key goods get a button; other orders show none,
						// so their status bar is hidden further down.
						if (order.getcGoodsCates().equals("04")
							|| order.getcGoodsCates().equals("09")) {
							
							// 状态1 查看卡密（此时显示）
							holder.setVisible(R.id.rlStatus1, true);
							holder.setText(R.id.tvStatus1, getResources().getString(
								R.string.order_status_card_key));
							holder.setTextColor(R.id.tvStatus1, getResources()
									.getColor(R.color.app_text_main_color));
							holder.setTextSize(R.id.tvStatus1, 13);
							holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
							
						}
						
					} else if (status.equals("07")) {
						
						// 状态1 完成付款（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_over));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
												
						// 状态2 取消交易（此时显示）
						holder.setVisible(R.id.rlStatus2, true);
						holder.setText(R.id.tvStatus2,
							getResources().getString(R.string.order_status_cancle));
						holder.setTextColor(R.id.tvStatus2, getResources().getColor(
							R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus2, 13);
						holder.setBackgroundRes(R.id.tvStatus2, R.drawable.packing_white_3);
										
					} else if (status.equals("08")) {
						
						// 消息数
						TextView iNotReadMsgNums1 = (TextView) holder
								.getView(R.id.iNotReadMsgNums1);
						setUnreadBadge(iNotReadMsgNums1,
							order.getiNotReadMsgNums());
						
						// 状态1 联系卖家（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_seller));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
										
					} else if (status.equals("09")) {
						
						// 消息数
						TextView iNotReadMsgNums1 = (TextView) holder
								.getView(R.id.iNotReadMsgNums1);
						setUnreadBadge(iNotReadMsgNums1,
							order.getiNotReadMsgNums());
						
						// 状态1 联系卖家（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_seller));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
										
					} else if (status.equals("10")) {
						
						// 改價待確認
						holder.setText(R.id.tvTip, "改價待確認");
						
						// For status 10, the tip is shown together with a pay-styled button.
						// Clicking that button fetches the changed price instead of opening
						// payment.
						holder.setVisible(R.id.tvTip, true);
						
						// 状态1 待付款（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_pay));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.white));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_yellow_3);
										
					} else if (status.equals("11")) {
						
						// 状态1 待付款（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						holder.setText(R.id.tvStatus1,
							getResources().getString(R.string.order_status_pay));
						holder.setTextColor(R.id.tvStatus1, getResources().getColor(
							R.color.white));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_yellow_3);
												
					} else if (status.equals("12")
							&& (order.getcGoodsCates().equals("04")
								|| order.getcGoodsCates().equals("09"))) {
						
						// 状态1 查看卡密（此时显示）
						holder.setVisible(R.id.rlStatus1, true);
						// Status 12 shows a button only for card-key goods. Any status code not
						// listed, and status 04, leaves every button hidden.
						holder.setText(R.id.tvStatus1, getResources().getString(
							R.string.order_status_card_key));
						holder.setTextColor(R.id.tvStatus1, getResources()
								.getColor(R.color.app_text_main_color));
						holder.setTextSize(R.id.tvStatus1, 13);
						holder.setBackgroundRes(R.id.tvStatus1, R.drawable.packing_white_3);
						
					}
				}
				
				/************* 无状态按钮时隐藏状态栏 ********/
				if (holder.getView(R.id.rlStatus1).getVisibility() == View.GONE
						&& holder.getView(R.id.rlStatus2).getVisibility() == View.GONE
						&& holder.getView(R.id.rlStatus3).getVisibility() == View.GONE) {
					
					// Reached when no branch showed a button, for example status 04, so the row
					// drops its empty action bar.
					holder.setVisible(R.id.llStatus, false);
				}
				
				/************ 事件监听器 **********/
				// 点击状态1
				holder.setOnClickListener(R.id.tvStatus1, new View.OnClickListener(){
					// Fast repeated taps are ignored. selectedOrder is recorded before acting,
					// because the price-change dialog's agree and refuse buttons read it later.
					// The branch order mirrors the rendering above, so each action matches the
					// label the row shows.
					@Override
					public void onClick(View v) {
						
						if (!AppUtils.isFastClick()) {
							
							// 选中的订单
							selectedOrder = order;
							
							if (order.isbIsServiceIn()) {
								
								// 联系卖家
								ToastUtils.show("聯絡賣家");
								openOrderMessages(order);
								
							} else if(order.isbIsReferCancel()) {
								
								// 联系卖家
								ToastUtils.show("聯絡賣家");
								openOrderMessages(order);
								
							} else {
					
								// 订单状态
								String status = order.getcOrderStatus();
								
								if (status.equals("01")) {
									
									// 付款
									ToastUtils.show("付款");
									openPayment(order);
									
								} else if (status.equals("02")) {
									
									// 联系卖家
									ToastUtils.show("聯絡賣家");
									openOrderMessages(order);
													
								} else if (status.equals("03")) {
									
									// 判断是否为卡密
									if (order.getcGoodsCates().equals("04")
										|| order.getcGoodsCates().equals("09")) {
										
										// 查看卡密
										ToastUtils.show("查看卡密");
										openCardKey(order);
										
									} else {
										
										// 联系卖家
										ToastUtils.show("聯絡賣家");
										openOrderMessages(order);
									}
													
								} else if (status.equals("04")) {
									
									// 不作处理
													
								} else if (status.equals("05")) {
									
									// 联系卖家
									ToastUtils.show("聯絡賣家");
									openOrderMessages(order);
										
								} else if (status.equals("06")) {
									
									// 判断是否为卡密
									if (order.getcGoodsCates().equals("04")
										|| order.getcGoodsCates().equals("09")) {
										
										// 查看卡密
										ToastUtils.show("查看卡密");
										openCardKey(order);
									}
													
								} else if (status.equals("07")) {
									
									// 完成付款
									ToastUtils.show("完成付款");
									openPayment(order);
													
								} else if (status.equals("08")) {
									
									// 联系卖家
									ToastUtils.show("聯絡賣家");
									openOrderMessages(order);
													
								} else if (status.equals("09")) {
									
									// 联系卖家
									ToastUtils.show("聯絡賣家");
									openOrderMessages(order);
													
								} else if (status.equals("10")) {
									
									// 卖家改价
									ToastUtils.show("賣家想改價的訂單");
									// The reply arrives in showLastPrice, which opens the dialog
									// for selectedOrder; a failure goes to showPriceDetailError.
									if (checkNetworkAvailable()) {
										// 调用接口获取-修改价格信息
										orderActionApi.loadPriceDetail(order.getVcOrderNo());
									}
													
								} else if (status.equals("11")) {
	
									// 待付款
									ToastUtils.show("付款");
									openPayment(order);
													
								} else if (status.equals("12")
										&& (order.getcGoodsCates().equals("04")
											|| order.getcGoodsCates().equals("09"))) {
									
									// 查看卡密
									ToastUtils.show("查看卡密");
									openCardKey(order);
													
								}
							}
						}
					}
				});

				// 点击状态2
				holder.setOnClickListener(R.id.tvStatus2, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						if (!AppUtils.isFastClick()) {
							
							// 选中的订单
							selectedOrder = order;
							
							// Slot 2 only acts for status 03 and 07 without service intervention
							// or a cancel request. For 03 it is receive on ordinary goods and
							// contact on card-key goods; for 07 it is cancel.
							if (!order.isbIsServiceIn() && !order.isbIsReferCancel()) {
								
								// 订单状态
								String status = order.getcOrderStatus();
								
								if (!status.equals("01") && !status.equals("02")) {
									
									if (status.equals("03")) {
										
										// 判断是否为卡密
										if (!order.getcGoodsCates().equals("04")
											&& !order.getcGoodsCates().equals("09")) {
											
											// 买家未评价时确认收货
											if (!order.isbIsBuyerJudged()) {
												
												// 确认收货
												openOrderReceive(order);
												ToastUtils.show("領收商品");
											}
											
										} else {
											
											// 联系卖家
											ToastUtils.show("聯絡賣家");
											openOrderMessages(order);
										}
										
									} else if (status.equals("07")) {
										
										// 取消交易
										ToastUtils.show("取消交易");
										if (checkNetworkAvailable()) {
											// 调用接口取消交易
											orderActionApi.cancelPayOrder(order.getVcOrderNo());
										}
									}
								}
							}
						}
					}
				});
				
				// 点击状态3
				holder.setOnClickListener(R.id.tvStatus3, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						if (!AppUtils.isFastClick()) {
							
							// 选中的订单
							selectedOrder = order;
							
							// 卡密订单待收货且买家未评价时确认收货
							if (!order.isbIsServiceIn() && !order.isbIsReferCancel()
									&& order.getcOrderStatus().equals("03")
									&& (order.getcGoodsCates().equals("04")
										|| order.getcGoodsCates().equals("09"))
									&& !order.isbIsBuyerJudged()) {
								
								// 确认收货
								ToastUtils.show("領收商品");
								openOrderReceive(order);
							}
						}
					}
				});
				
				// 点击订单详情
				holder.setOnClickListener(R.id.llOrderDetail, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens the order detail screen, keyed by order number, when the network
						// is available.
						if (!AppUtils.isFastClick()) {
							if (checkNetworkAvailable()) {
								Intent intent = new Intent(
										MyOrderListActivity.this,
										LookOrderNewActivity.class);
								intent.putExtra("KEY_ORDER_ID",
									order.getVcOrderNo());
								startActivity(intent);
							}
						}
					}
				});
			}
		};

		// 设置适配器
		orderListView.setAdapter(orderAdapter);
	}

	/**
	 * 跳转确认收货
	 * 
	 * @param order 选中的订单
	 */
	private void openOrderReceive(Order order) {
		// Passes order and goods data to the receive screen, and does nothing when offline.
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderReceiveActivity.class);
			intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
			intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());
			intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
			intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
			intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());

			// 是否开发票
			boolean invoice = order.getiCardSalePower() == 8
					&& order.getTiSellerCurrency() == 1
					&& currencyType == 1;
			intent.putExtra("KEY_ORDER_INVOICE", invoice ? 1 : 0);

			startActivity(intent);
		}
	}

	/**
	 * 设置消息未读数
	 * 
	 * @param textView UI
	 * @param number 未读数
	 */
	private void setUnreadBadge(TextView textView, int number) {
		// A zero count hides the badge. Counts from 1 to 99 show the number on the circular
		// background, and larger counts show "99+" on the wider background, so 150 displays as
		// "99+". A null view is ignored.
		if (textView != null) {
			if (number == 0) {
				textView.setVisibility(View.GONE);
			} else {
				String text;
				if (number > 99) {
					text = "99+";
					textView.setBackgroundResource(R.drawable.message_num_uncircular);
				} else {
					text = Integer.toString(number);
					textView.setBackgroundResource(R.drawable.message_num_circular);
				}

				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 订单付款方式
	 * 
	 * @param order 当前选中的订单
	 */
	private void openPayment(Order order) {
		// When offline, nothing happens. Otherwise the order number is the only data passed to the
		// payment-method screen.
		if (checkNetworkAvailable()) {
			sendEvent("order list", "paying payment button", "");

			Intent intent = new Intent(this, OrderPayTypeListActivity.class);
			intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
			startActivity(intent);
		}
	}

	/**
	 * 跳转卡密
	 * 
	 * @param order 当前选中的订单
	 */
	private void openCardKey(Order order) {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderCardActivity.class);
			intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
			startActivity(intent);
		}
	}

	/**
	 * 打开订单留言（联系卖家）Activity
	 * 
	 * @param order
	 */
	private void openOrderMessages(Order order) {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderMsgListNewActivity.class);
			intent.putExtra("KEY_GOODS_NO", order.getVcGoodNo());
			intent.putExtra("KEY_GOODS_NAME", order.getGoodsName());
			intent.putExtra("KEY_GOODS_CATES", order.getcGoodsCates());
			intent.putExtra("KEY_ORDER_ID", order.getVcOrderNo());
			intent.putExtra("KEY_SELLER_ID", order.getiSellerUserID());
			intent.putExtra("KEY_GOODS_SMALL_URL", order.getSmallImageUrl());

			startActivity(intent);
		}
	}
	

	@Override
	public void onClick(View v) {
		// The floating button scrolls the list to the top. The title's back image calls
		// gotoMain(4), guarded against fast repeated taps.
		switch (v.getId()) {
			case R.id.fab:
				orderListView.smoothScrollToPosition(0);
				break;
			case R.id.notice_frame:
				// 防止暴力点击
				if (!AppUtils.isFastClick()) {
					gotoMain(4);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The currency is read again on every resume, so rows rendered afterwards use the stored
		// value; a missing value (0) sends the user to login.
		currencyType = (int) PrefsHelper.get(this, "CURRENCY_TYPE", 0);

		switch (orderType) {
			case 3:
				sendScreenView("order list paying", "", "");
				break;
			case 4:
				sendScreenView("order list handing over", "", "");
				break;
			case 5:
				sendScreenView("order list receiving", "", "");
				break;
			default:
				break;
		}


		if (currencyType == 0) {

			gotoLogin(false);

		} else {
			
			// 刷新数据
			if (checkNetworkAvailable()) {
				// Page 1 is requested again only while allLoaded is false. The callbacks that
				// clear the adapter without reloading, such as showPriceChangeAgreed, also clear
				// allLoaded, so the list refills here.
				if(!allLoaded){
					// 执行一次API
					pageNo = 1;
					orderListApi.loadOrders(orderType, pageSize, pageNo, requestTag, false);
				}
			}
			
		}

	}

	/**
	 * Receives one page of orders. On page 1, the adapter's contents are replaced and the footer
	 * state is decided from the total. On later pages, rows are appended. An empty page 1 clears
	 * the list and shows the empty state, while an empty later page shows the "no more" state.
	 */
	@Override
	public void showOrders(OrdersListModel model) {
		
		pagination = model.getPagination();
		
		fab.show();
		
		if (model.getData().size() > 0) {
			
			if(pageNo == 1){
				
				noMoreData = false;
				
				orderAdapter.clear();
				orderAdapter.addAll(model.getData());
				orderAdapter.notifyDataSetChanged();
				
				orderListView.smoothScrollToPosition(0);
				
				// 判断是否全部加载（没有更多数据）
				if (model.getPagination().getTotal() < pageSize) {
					
					refreshLayout.setLoadingState(false, true, false);
				} else {
					
					allLoaded = false;
					noMoreData = false;
					refreshLayout.setLoadingState(false, false, false);
					
				}
				
			} else {
				
				refreshLayout.setLoadingState(false, false, false);
				
				orderAdapter.addAll(model.getData());
				orderAdapter.notifyDataSetChanged();
				
			}

		} else {
			
			if(pageNo != 1){
				
				refreshLayout.setLoadingState(false, true, false);
				
			} else {
			
				ToastUtils.show("没有订單");
				orderAdapter.clear();
				orderAdapter.notifyDataSetChanged();
				
				refreshLayout.setLoadingState(false, false, true);
			}

		}
		// This ends a pull-down spinner, if one is running, after the usual 2000 ms delay.
		finishRefreshLater();
	}

	@Override
	protected void onDestroy() {
		// The static flags are reset so the next instance of this screen does not start with this
		// one's paging state.
		super.onDestroy();
		
		allLoaded = false;
		noMoreData = false;
		pageNo = 1;
	}

	/**
	 * 修改页码
	 */
	public void loadNextPage() {
		// The total is read as an item count. For example, 41 items at 20 per page gives
		// ceil(2.05) = 3 pages, so pageNo rises until it reaches 3, and then allLoaded is set and
		// a toast is shown. While pagination is null, neither pageNo nor the flags change.
		if (pagination != null) {
			totalPages = pagination.getTotal();
			totalPages = (int) Math.ceil(((double) pagination.getTotal() / pageSize));
			if (totalPages > pageNo) {
				// 页号更新，当前页号+1
				pageNo++;
			} else {
				allLoaded = true;
				ToastUtils.show("沒有更多了");
			}
		}
	}

	/**
	 * Opens the confirmation dialog with the new and original prices from the detail response.
	 */
	@Override
	public void showLastPrice(OrderManagerLastPriceModel model) {
		// 展示改价信息弹框
		showChangePriceDialog(model.getData().getChanged_price(), model
			.getData().getOriginal_price());
	}

	/**
	 * 卖家改价弹框
	 * 
	 * @param changedPrice 卖家改价金额
	 * @param originalPrice 原价
	 */
	protected void showChangePriceDialog(String changedPrice, String originalPrice) {
		// Skipped when the activity is finishing. The dialog is shown first and then sized to
		// seven eighths of the screen width, so a 1080-pixel screen gives 1080 - 135 = 945. The
		// prices are parsed with Double.valueOf, so a non-numeric string throws
		// NumberFormatException.
		if(!isFinishing()) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_seller_change_price_new, null);
			final Dialog dialog = new Dialog(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = width - (width / 8);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().setWindowAnimations(R.style.popupStyleCenter);

			TextView text = (TextView)view.findViewById(R.id.text);
			TextView tvRefuse = (TextView) view.findViewById(R.id.tvRefuse);
			TextView tvAgree = (TextView) view.findViewById(R.id.tvAgree);
			ImageView call_off = (ImageView)view.findViewById(R.id.call_off);

			// 提示文字

			String plainMessage = "";

			double originalPriceValue = Double.valueOf(originalPrice);
			double changedPriceValue = Double.valueOf(changedPrice);
			String changedPriceText = "";
			String originalPriceText = "";
			String type = "";

			// The 元 formats cut decimals, as in the list.
			switch (currencyType) {
				case 1:
					type = "元";
					changedPriceText = "" + (int) changedPriceValue;
					originalPriceText = "" + (int) originalPriceValue;

					break;
				case 2:
					type = "HKD";
					changedPriceText = priceFormat.format(changedPriceValue);
					originalPriceText = priceFormat.format(originalPriceValue);

					break;
				case 3:
					type = "RMB";
					changedPriceText = priceFormat.format(changedPriceValue);
					originalPriceText = priceFormat.format(originalPriceValue);

					break;
				default:
					type = "元";
					changedPriceText = "" + (int) changedPriceValue;
					originalPriceText = "" + (int) originalPriceValue;

					break;
			}

			// 賣家已將該訂單價格修改為7元(原價25元)，請確認是否繼續操作？
			plainMessage = "賣家已將該訂單價格修改為<font color=\"#686868\"><b>"
					+ changedPriceText + "</b></font>" + type + "(原價<font color=\"#686868\"><b>" + originalPriceText + "</b></font>" + type
					+ ")，請確認是否繼續操作？";

			// Html.fromHtml renders both amounts bold and coloured. In currency type 1, a change
			// from "7.5" with an original of "25" reads as 7 and 25.
			text.setText(Html.fromHtml("賣家已將該訂單價格修改為<font color=\"#ff5f4a\"><b>"
					+ changedPriceText + "</b></font>" + type + "(原價<font color=\"#ff5f4a\"><b>" + originalPriceText + "</b></font>"
					+ type + ")，請確認是否繼續操作？"));
			
			// The close icon only dismisses the dialog and sends no request.
			call_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtils.isFastClick()) {
						if(dialog != null && !isFinishing()){
							dialog.dismiss();
						}
					}
				}
			});

			// 拒绝
			tvRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtils.isFastClick()) {
						// 拒绝改价
						if (checkNetworkAvailable()) {
							// Uses the order recorded by the tvStatus1 click that requested the
							// detail. The result arrives in showPriceChangeRefused, and the dialog
							// closes whether or not the request was sent.
							orderActionApi.refuseBuyerPriceChange(selectedOrder.getVcOrderNo());
						}
						if(dialog != null && !isFinishing()){
							dialog.dismiss();
						}
					}
				}
			});

			// 同意
			tvAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtils.isFastClick()) {
						if (checkNetworkAvailable()) {
							// The result arrives in showPriceChangeAgreed, which opens payment for
							// selectedOrder on success.
							orderActionApi.agreeBuyerPriceChange(selectedOrder.getVcOrderNo());
						}
						if(dialog != null && !isFinishing()){
							dialog.dismiss();
						}
					}
				}
			});
		}
	}

	@Override
	public void showPriceDetailError(String msg, int errorCode) {
		// Session or login failures open the expired-login dialog; any other message is shown for
		// 2000 ms.
		if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
			
			showLoginExpiredDialog(false);
			
		} else {
			
			showTimedDialog(msg, 2000, false);
			
		}
	}

	@Override
	public void showPriceChangeRefused(String msg, int errorCode) {
		// The literal message "true" marks success. The list then restarts from page 1, with both
		// flags cleared and the adapter emptied before the reload.
		if (msg.equals("true")) {
			
			// 刷新UI
			showTimedDialog("拒絕改價成功", 2000, true);
			
			// 更新列表
			if (checkNetworkAvailable()) {
				pageNo = 1;
				allLoaded = false;
				noMoreData = false;
				orderAdapter.clear();
				orderListApi.loadOrders(orderType, pageSize, pageNo, requestTag, false);
			}
			
		} else if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
			
			showLoginExpiredDialog(false);
			
		} else {
			
			showTimedDialog(msg, 2000, false);
			
		}
	}

	@Override
	public void showPriceChangeAgreed(String msg, int errorCode,
			boolean success) {
		// When success is true, paging is reset and the adapter cleared, then the payment
		// screen opens for selectedOrder. No reload is issued here, so the list refills on resume.
		if (success) {
			
			// 更新列表
			pageNo = 1;
			allLoaded = false;
			noMoreData = false;
			orderAdapter.clear();
			openPayment(selectedOrder);
			
		} else {
			
			// On failure, session or login problems open the expired-login dialog, and other
			// messages are shown for 2000 ms.
			if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
				showLoginExpiredDialog(false);
			} else {
				showTimedDialog(msg, 2000, true);
			}
		}
	}

	@Override
	public void showPayOrderCancelled(String msg, int errorCode) {
		// The literal message "true" marks success. Paging is reset and page 1 is reloaded before
		// the confirmation is shown.
		if (msg.equals("true")) {
			
			// 刷新UI
			pageNo = 1;
			allLoaded = false;
			noMoreData = false;
			orderAdapter.clear();
			orderListApi.loadOrders(orderType, pageSize, pageNo, requestTag, false);
			showTimedDialog("取消交易成功", 2000, true);
			
		} else if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
			
			showLoginExpiredDialog(false);
			
		} else {
			
			showTimedDialog(msg, 2000, true);
		}
	}

	@Override
	public void onApiResult(String msg, int errorCode, Object tag) {
		
		// Runs for every result, whatever its tag, so a pull-down spinner ends even when a request
		// fails. tag must not be null, since equals is called on it.
		finishRefreshLater();
		
		if (tag.equals(requestTag)) {
			
			if (msg != null && !"".equals(msg)) {
			
				if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
					
					showLoginExpiredDialog(false);
					
				} else {
					
					// Either spelling of the empty-dataset message puts the list in its empty
					// state: noMoreData is set, the empty footer is shown, the floating button is
					// hidden and a toast appears. Any other message falls through, and only the
					// list is cleared.
					if(msg.equals("數据集为空") || msg.equals("數據集為空")){
						noMoreData = true;
						refreshLayout.setLoadingState(false, false, true);
						fab.hide();
						ToastUtils.show("没有订單");

					}
					
				}
				
			}
			
			// 清空列表数据
			orderAdapter.clear();
			// The adapter is emptied for every result carrying this screen's tag, including a null
			// or empty message.
			orderAdapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Records the goods number in goodNos without duplicates, then looks for a BonusInfo with that
	 * number. A matching entry that is OK is returned. A match that is not OK returns null. With
	 * no match, a placeholder (goods number, false, 0, "") is added, so later rows for the same
	 * goods find it. Both lists are created on demand, and when online with no user info the user
	 * is sent to login.
	 */
	private BonusInfo findBonusInfo(Order order) {
		
		//先存入所有要查询的GoodNo
		if(goodNos == null){
			goodNos = new ArrayList<String>();
		}
		if(!goodNos.contains(order.getVcGoodNo())){
			goodNos.add(order.getVcGoodNo());
		}
		
		if (bonusInfos != null) {
			
			for (BonusInfo bonusInfo : bonusInfos) {
				
				if (order.getVcGoodNo().equals(bonusInfo.getVcGoodsNo())) {
					
					if (bonusInfo.isBonusInfoOK()) {
						
						return bonusInfo;
					} else {
						
						String categories = order.getcGoodsCates();
						if (checkNetworkAvailable()) {
							UserInfor userInfo = ShopApplication.getUserInfo();
							if (userInfo != null) {
								if (categories.equals("04")
										&& userInfo.getiIsCardWholeSaler() == 1) {
								}
							} else {
								gotoLogin(false);
							}
						}

						return null;
						
					}
				}
				
			}
			
			// 存入后续未知信息
			BonusInfo newBonusInfo = new BonusInfo(
					order.getVcGoodNo(), false, 0, "");
			
			// From here on, rows with this goods number take the matching branch above rather than
			// adding a second entry.
			bonusInfos.add(newBonusInfo);
				
			String categories = order.getcGoodsCates();

			if (checkNetworkAvailable()) {
				UserInfor userInfo = ShopApplication.getUserInfo();
				if (userInfo != null) {

					if (categories.equals("04")
							&& userInfo.getiIsCardWholeSaler() == 1) {
					}
					
				} else {
					
					gotoLogin(false);
				}
			}

			return null;

		} else {
			
			bonusInfos = new ArrayList<BonusInfo>();
			
			// 存入后续未知信息
			BonusInfo newBonusInfo = new BonusInfo(
					order.getVcGoodNo(), false, 0, "");
			
			bonusInfos.add(newBonusInfo);

			String categories = order.getcGoodsCates();

			if (checkNetworkAvailable()) {
				
				UserInfor userInfo = ShopApplication.getUserInfo();
				
				if (userInfo != null) {
					
					if (categories.equals("04")
							&& userInfo.getiIsCardWholeSaler() == 1) {
					}
					
				} else {
					
					gotoLogin(false);
					
				}
				
			}

		}

		return null;
	}
	
	private void initTabButtons(){

		// Creates four tabs whose index ids 3 to 6 are the order types passed to loadOrders. All
		// four share the same selected and unselected drawables, and each reports taps to
		// onTabClick.
		tabButtons = new NewNaviTabButton[4];

		tabButtons[0] = (NewNaviTabButton) findViewById(R.id.mTabButtons1);

		tabButtons[1] = (NewNaviTabButton) findViewById(R.id.mTabButtons2);

		tabButtons[2] = (NewNaviTabButton) findViewById(R.id.mTabButtons3);
		
		tabButtons[3] = (NewNaviTabButton) findViewById(R.id.mTabButtons4);
		
		tabButtons[0].setTitle(getString(R.string.me_in_the_payment));
		tabButtons[0].setIndexID(3);
		tabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
		tabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
		tabButtons[0].setNewNaviTabuttonOnClickListener(MyOrderListActivity.this);

		tabButtons[1].setTitle(getString(R.string.me_hand_over_the));
		tabButtons[1].setIndexID(4);
		tabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
		tabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
		tabButtons[1].setNewNaviTabuttonOnClickListener(MyOrderListActivity.this);

		tabButtons[2].setTitle(getString(R.string.me_to_receive_the));
		tabButtons[2].setIndexID(5);
		tabButtons[2].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
		tabButtons[2].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
		tabButtons[2].setNewNaviTabuttonOnClickListener(MyOrderListActivity.this);
		
		tabButtons[3].setTitle(getString(R.string.me_to_cancel_the));
		tabButtons[3].setIndexID(6);
		tabButtons[3].setSelectedImage(getResources().getDrawable(R.drawable.rectangular));
		tabButtons[3].setUnselectedImage(getResources().getDrawable(R.drawable.triangle_false));
		tabButtons[3].setNewNaviTabuttonOnClickListener(MyOrderListActivity.this);
		
	}
	
	/**
	 * Highlights the tab for indexID; an id outside 3 to 6 leaves no tab selected. Only when
	 * online does it switch orderType, reset to page 1, clear the list and reload. When offline,
	 * the highlight moves but orderType and the rows stay as they were.
	 */
	private void selectOrderType(int indexID) {

		tabButtons[0].setSelectedButton(false);
		
		tabButtons[1].setSelectedButton(false);
		
		tabButtons[2].setSelectedButton(false);
		
		tabButtons[3].setSelectedButton(false);
		
		switch (indexID) {
		case 3:
			tabButtons[0].setSelectedButton(true);
			break;
		case 4:
			tabButtons[1].setSelectedButton(true);
			break;
		case 5:
			tabButtons[2].setSelectedButton(true);
			break;
		case 6:
			tabButtons[3].setSelectedButton(true);
			break;
		default:
			break;
		}
		
		// 刷新数据
		if (checkNetworkAvailable()) {
			
			orderType = indexID;

			// 页号重置
			pageNo = 1;
			
			// 清空列表适配器
			orderAdapter.clear();
			
			orderListView.smoothScrollToPosition(0);
			
			// 列表全部加载标记
			allLoaded = false;
			
			// 执行一次API
			orderListApi.loadOrders(orderType, pageSize, pageNo, requestTag, false);
		}
	}
	
	@Override
	public void onTabClick(int indexID) {
		
		// Tapping the tab that is already selected does nothing, so the current list is not
		// reloaded.
		if (orderType != indexID) {
			
			selectOrderType(indexID);
		}
		
	}
	

    /**
     * The OrderManagerView callbacks from here to the end have empty bodies, so those results
     * cause no change on this screen.
     */
    @Override
    public void showCardInfoUpdated(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelRejected(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelRequested(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrderDelivered(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrderEvaluated(String s, int errCode, boolean success) {
    }

    @Override
    public void showPriceLimits(String s, boolean success) {
    }

    @Override
    public void showSellerPriceChanged(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelAgreed(String s, int errCode, boolean success) {
    }
}
