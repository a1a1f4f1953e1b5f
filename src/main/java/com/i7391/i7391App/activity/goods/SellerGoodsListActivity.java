/*
 * Shows one seller's goods as a paged list, with pull-to-refresh, load-more, a popup for choosing
 * one of four filter types, and a back-to-top button. Every load calls GoodsApi.getSellerGoods
 * with the current sellerId, filterType, pageIdx and PAGE_LIMIT. Results come back through
 * showGoodsInfo for data and through onApiResult for empty-data and parse-error messages. The
 * refresh listeners, the load-more listener and the filter popup share the paging fields pageIdx,
 * totalPage, pagination, isLastPage and isEmptyPage, and every fresh query resets them to page 1
 * before calling the API. GoodsListAdapter reads filterType while binding rows to choose how
 * prices are formatted.
 */
package com.i7391.i7391App.activity.goods;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFilterView;
import com.i7391.i7391App.model.GoodsInfoModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.model.goodsfilter.CardFilter;
import com.i7391.i7391App.model.goodsfilter.GoodsCardPointsModel;
import com.i7391.i7391App.model.goodsfilter.GoodsGameServerModel;
import com.i7391.i7391App.presenter.GoodsApi;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.popuwindow.CustomPopupWindow;
import com.i7391.i7391App.uilibrary.util.ListViewUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class SellerGoodsListActivity extends BaseActivity implements GoodsFilterView, View.OnClickListener {

	private TextView tv_filterOption; // 篩選選項

	private RelativeLayout rl_filter_title;
	private RelativeLayout rl_filter_cardType;
	private RelativeLayout rl_filter_gameServer;
	private RelativeLayout rl_filter_favorite;
	private RelativeLayout rl_filter_all;

	/** 滑動重新整理元件 */
	private MyRefreshLayout refreshView;
	private TextView tv_pullMsg; // 下拉提示文字
	private TextView tv_updateTime; // 更新時間
	
	/** 商品列表 */
	private ListView listView;
	/**
	 * Holds the loaded goods. Results for page 1 replace its contents, and later pages are
	 * appended.
	 */
	private BaseListAdapter<GoodsInfoData> adapter;

	private FloatingActionButton fab; // 回頂部

	/** 篩選Adapter */
	private BaseListAdapter<CardFilter> filterAdapter;
	/**
	 * The four fixed filter choices, built once in initFilterData. They are copied into
	 * filterAdapter each time the popup opens, because choosing an item clears that adapter.
	 */
	private List<CardFilter> filterList;

	private GoodsApi api;

	/**
	 * Package-private so GoodsListAdapter can read it while binding rows. Values 1 to 4 match the
	 * CardFilter ids and the user-type cases in initFilterTypeText.
	 */
	int filterType;// 篩選類別
	/**
	 * Static, so the value is shared by every instance of this screen. onDestroy resets this flag,
	 * isEmptyPage and pageIdx.
	 */
	private static boolean isLastPage = false; // 是否為最後一頁
	private static boolean isEmptyPage = false; // 是否為空頁
	private int PAGE_LIMIT = 20; // 每頁筆數限制
	private int pageIdx = 1; // 頁碼
	/**
	 * Only loadNextPage sets this, as ceil(total / PAGE_LIMIT), so it stays 0 until the first
	 * load-more.
	 */
	private int totalPage; // 總頁數
	/**
	 * The last pagination received in showGoodsInfo. loadNextPage does nothing while it is null.
	 */
	private Pagination pagination;// 頁碼資訊物件
	
	private CustomPopupWindow filterPopupWindow;
	private ListView filterListView;
	/** 賣家ID */
	private int sellerId;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// When redirectToSplash returns true, setup stops here and no view, adapter or API is
		// initialised.
		if (redirectToSplash(bundle)) return;

		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.activity_seller_goods_list, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.title_seller_order));
		showNoticeImage(R.drawable.reloadicon);

		// 初始化api
		api = new GoodsApi(this, this);
		
		listView = (ListView) findViewById(R.id.listView);
		fab = (FloatingActionButton) findViewById(R.id.fab);

		// initAdapter needs listView, found above, and initFilterTypeText needs tv_filterOption
		// from initFilterView, so these calls must keep this order.
		initAdapter();
		initRefreshLayout();
		initFilterView();
		initFilterTypeText();
		initFilterAdapter();
		initFilterData();
		setListeners();
		
		// 初始化頁面資料
		this.filterType = ShopApplication.getFilterType();
		// The value stored in ShopApplication overrides the one initFilterTypeText just set, and 0
		// is treated as type 1.
		if (filterType == 0) filterType = 1;
		for (CardFilter f : filterList) {
			if (f.getFilterId() == filterType) tv_filterOption.setText(f.getName());
		}
		// Without a network nothing loads here. onResume only reloads when ShopApplication flags
		// that a refresh is needed.
		if (checkNetworkAvailable()) doSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreenView("seller goods list", "", "");
		// Reloads from page 1 only when a refresh has been flagged, then clears the flag so the
		// reload runs once. initFilterTypeText resets filterType from the user type, which
		// replaces any choice made in the popup.
		if (ShopApplication.isRefreshNeeded() && checkNetworkAvailable()){
            initFilterTypeText();
            pageIdx = 1;
            doSearch();
            ShopApplication.setRefreshNeeded(false);
        }
	}
	
	@Override
	protected void onDestroy() {
		// These flags are static and outlive this instance, so they are reset here. Otherwise the
		// next instance of the screen would start with stale paging state.
		isLastPage = false;
		isEmptyPage = false;
		pageIdx = 1;
		
		if (adapter != null && adapter.getCount() > 0) {
			adapter.clear();
		}
		
		super.onDestroy();
	}

	private void doSearch() {
		// sellerId is re-read from the intent on every search. A missing KEY_SELLER_ID gives 0,
		// which closes the screen instead of querying.
		sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
		sendEvent("search","seller_"+sellerId,"");
		if (sellerId != 0) {
			api.getSellerGoods(sellerId, filterType, pageIdx, PAGE_LIMIT);
		} else {
			finish();
		}
	}

	private void initFilterView() {
		tv_filterOption = (TextView) findViewById(R.id.tv_filterOption);

		rl_filter_title = (RelativeLayout) findViewById(R.id.rl_filter_title);
		rl_filter_cardType = (RelativeLayout) findViewById(R.id.rl_filter_cardType);
		rl_filter_gameServer = (RelativeLayout) findViewById(R.id.rl_filter_gameServer);
		rl_filter_favorite = (RelativeLayout) findViewById(R.id.rl_filter_favorite);
		rl_filter_all = (RelativeLayout) findViewById(R.id.rl_filter_all);
		
		// Only the filter-type row is used on this screen; the title, card-type and game-server
		// rows are hidden.
		rl_filter_title.setVisibility(View.GONE);
		rl_filter_cardType.setVisibility(View.GONE);
		rl_filter_gameServer.setVisibility(View.GONE);
		rl_filter_all.setVisibility(View.VISIBLE);
	}

	private void initFilterTypeText() {
		if (ShopApplication.getUserInfo() != null) {
			switch (ShopApplication.getUserInfo().getTiUserType()) {
			// default comes before case 1 and falls into it, so any user type other than 2 to 4
			// selects type 1.
			default:
			case 1:
				filterType = 1;
				tv_filterOption.setText(getResources().getString(R.string.home_filter_item1));
				break;
			case 2:
				filterType = 2;
				tv_filterOption.setText(getResources().getString(R.string.home_filter_item2));
				break;
			case 3:
				filterType = 3;
				tv_filterOption.setText(getResources().getString(R.string.home_filter_item3));
				break;
			case 4:
				filterType = 4;
				tv_filterOption.setText(getResources().getString(R.string.home_filter_item4));
				break;
			}
		} else {
			filterType = 1;
			tv_filterOption.setText(getResources().getString(R.string.home_filter_item1));
		}
	}

	/**
	 * 初始化RefreshLayout，並針對滑動Listener
	 */
	private void initRefreshLayout() {
		refreshView = (MyRefreshLayout) findViewById(R.id.refreshLayout);
		tv_pullMsg = (TextView) findViewById(R.id.tv_pullMsg);
		tv_updateTime = (TextView) findViewById(R.id.tv_updateTime);

		refreshView.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onPullBelowThreshold() {
				tv_pullMsg.setText(getResources().getString(R.string.label_msg_pull_down_refresh));
				// Shows the time that finishRefreshing saved under the same preferences key. When
				// nothing has been saved, the never-updated label is shown.
				String updateTime = (String) PrefsHelper.get(SellerGoodsListActivity.this, "PRE_REFRESH_TIME_NO_19", "");
				if ("".equals(updateTime) || updateTime == null) {
					tv_updateTime.setText(getResources().getString(R.string.label_last_update_none));
				} else {
					tv_updateTime.setText(getResources().getString(R.string.label_last_update) + updateTime);
				}
			}

			@Override
			public void onPullPastThreshold() {
				tv_pullMsg.setText(getResources().getString(R.string.label_msg_release_to_refresh));
				String updateTime = (String) PrefsHelper.get(SellerGoodsListActivity.this, "PRE_REFRESH_TIME_NO_19", "");
				if ("".equals(updateTime) || updateTime == null) {
					tv_updateTime.setText(getResources().getString(R.string.label_last_update_none));
				} else {
					tv_updateTime.setText(getResources().getString(R.string.label_last_update) + updateTime);
				}
			}

			@Override
			public void onRefresh() {
				tv_pullMsg.setText(getResources().getString(R.string.label_msg_no_release));
				// Page 1 replaces the list, so the paging flags and the adapter are reset before
				// the request. Without a network, the header is closed at once through
				// finishRefreshing.
				refreshView.setLoadingState(false, false, false);
				if (checkNetworkAvailable()) {
					pageIdx = 1; // 頁碼重設置1
					isLastPage = false; // 設定還有下一頁
					isEmptyPage = false; // 設定非空頁
					adapter.clear(); // 清除商品列表資料
					// 移動至頁面頂部
					listView.smoothScrollToPosition(0);
					api.getSellerGoods(sellerId, filterType, pageIdx, PAGE_LIMIT);
				}
				else { finishRefreshing(); }
			}
		});

		refreshView.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {
				if ((checkNetworkAvailable())) {
					// loadNextPage advances pageIdx before the checks below. For example, 45 items
					// give totalPage 3. At page 2 it moves to page 3, and page 3 is requested. At
					// page 3 it leaves pageIdx unchanged and sets isLastPage, so the no-more state
					// is shown instead of a request.
					loadNextPage();
					if (isEmptyPage) {
						refreshView.setLoadingState(false, false, true);
					} else {
						if (!isLastPage && totalPage >= pageIdx) {
							if (checkNetworkAvailable()) { api.getSellerGoods(sellerId, filterType, pageIdx, PAGE_LIMIT); }
						} else {
							refreshView.setLoadingState(false, true, false);
						}
					}
				} else {
					refreshView.setLoadingState(false, false, false);
				}
			}
		});
	}

	/**
	 * 設定商品資料容器Adapter
	 */
	private void initAdapter() {
		// The adapter gets this activity so that rows can read filterType and check the network
		// when clicked.
		adapter = new GoodsListAdapter(this, this, R.layout.list_item_goods);
		listView.setAdapter(adapter);
	}

	private void initFilterData() {
		filterList = new ArrayList<>();
		filterList.add(new CardFilter(1, getResources().getString(R.string.home_filter_item1)));
		filterList.add(new CardFilter(2, getResources().getString(R.string.home_filter_item2)));
		filterList.add(new CardFilter(3, getResources().getString(R.string.home_filter_item3)));
		filterList.add(new CardFilter(4, getResources().getString(R.string.home_filter_item4)));
	}

	private void setListeners() {
		fab.setOnClickListener(this);
		noticeFrame.setOnClickListener(this);
		rl_filter_favorite.setOnClickListener(this);
	}

	private void initFilterAdapter() {
		filterAdapter = new BaseListAdapter<CardFilter>(this, R.layout.list_item_home_filter) {
			@Override
			protected void convert(ViewHolder holder, final CardFilter filter) {
				holder.setText(R.id.tv_filter_item, filter.getName());
				// The check mark goes on the item whose id equals the current filterType.
				if (filterType == filter.getFilterId()) {
					holder.setImageResource(R.id.iv_selected, R.mipmap.ico_fun_check);
					holder.setVisibility(R.id.iv_selected, View.VISIBLE);
				} else {
					holder.setVisibility(R.id.iv_selected, View.INVISIBLE);
				}
				holder.setOnClickListener(R.id.rl_filter_item, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (AppUtils.isFastClick()) return;
						if (checkNetworkAvailable()) {
							filterType = filter.getFilterId();
							tv_filterOption.setText(filter.getName());
							// Clearing the items empties the popup list. onClick refills it from
							// filterList before the next show.
							filterAdapter.clear();
							// filterPopupWindow already exists whenever these rows can be clicked,
							// because the rows only appear inside it.
							if (filterPopupWindow.isShowing()) filterPopupWindow.dismiss();
							isLastPage = false;
							isEmptyPage = false;
							// A new filter starts again from page 1, with both paging flags
							// cleared, before the reload.
							pageIdx = 1;
							api.getSellerGoods(sellerId, filterType, pageIdx, PAGE_LIMIT);
						}
					}
				});
			}
		};
	}

	/**
	 * 初始化Popup，包含了Popup本身與內容Layout與Adapter
	 * @param adapter 篩選列表的Adapter
	 * @param anchorView Popup顯示的錨點View
	 */
	private void initFilterPopup(BaseAdapter adapter, View anchorView) {
		// A new layout and popup are built each time the filter opens. The showing check in
		// onClick prevents a second popup while one is open.
		View popupLayout = getLayoutInflater().inflate(R.layout.popupwindow_home_filter, null, false);
		filterListView = (ListView) popupLayout.findViewById(R.id.lv_filter);
		filterListView.setAdapter(adapter);
		ListViewUtils.setListViewHeight(filterListView, adapter, 9);
		filterPopupWindow = new CustomPopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		filterPopupWindow.setFocusable(true);
		filterPopupWindow.setBackgroundDrawable(new ColorDrawable());
		// Slides the content down from above by its measured height over 400 ms.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -popupLayout.getMeasuredHeight(), 0);
		ta.setDuration(400);
		popupLayout.startAnimation(ta);
		filterPopupWindow.setAnimationStyle(R.style.AnimationFade);
		filterPopupWindow.setMaskColor(Color.parseColor("#a0000000"));
		filterPopupWindow.enableMask();
		filterPopupWindow.setAnchorView(anchorView);
		filterPopupWindow.showAsDropDown(anchorView, 0, 0);
		filterPopupWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fab:
			if (AppUtils.isFastClick()) return;
			listView.smoothScrollToPosition(0);
			break;
		case R.id.rl_filter_favorite:
			if (AppUtils.isFastClick()) return;
			// Ignores the tap while the popup is already showing, so the popup is not built twice.
			if (filterPopupWindow != null && filterPopupWindow.isShowing()) return;
			filterAdapter.clear();
			filterAdapter.addAll(filterList);
			initFilterPopup(filterAdapter, tv_filterOption);
			break;
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) return;
			finish();
			break;
		}
	}

	@Override
	public void showGoodsInfo(@Nullable GoodsInfoModel model) {
		// A null model is ignored, and the pagination and list stay as they were.
		if(model==null){
			return;
		}
		fab.show();
		pagination = model.getPagination();
		if(pagination.getTotal()<5&&pagination.getTotal()>0){
			if(pagination.getTotal()<5){
				int i=pagination.getTotal();
			}
		}
		// totalPage is 0 until loadNextPage runs, so on the first load this check never marks the
		// last page.
		if (pageIdx == totalPage) { isLastPage = true; }
		if (model.getData().size() > 0) {
			if (pageIdx == 1) {
				isEmptyPage = false;
				adapter.clear();
				adapter.addAll(model.getData());
				adapter.notifyDataSetChanged();
				//移動至頁面頂部
				listView.smoothScrollToPosition(0);
				// On page 1, a total below PAGE_LIMIT means everything fits on one page, so the
				// footer goes straight to the no-more state. For example, a total of 12 with a
				// limit of 20 gives one page.
				if (model.getPagination().getTotal() < PAGE_LIMIT) {
					refreshView.setLoadingState(false, true, false);
				} else {
					isLastPage = false; // 設定還有下一頁
					isEmptyPage = false; // 設定非空頁
					refreshView.setLoadingState(false, false, false);
				}
			} else {
				refreshView.setLoadingState(false, false, false);
				adapter.addAll(model.getData());
				adapter.notifyDataSetChanged();
			}
		} else {
			// An empty later page means the end has been reached. An empty page 1 clears the list
			// and shows the empty state.
			if (pageIdx != 1) {
				refreshView.setLoadingState(false, true, false);
			} else {
				AppLog.logError("没有订單");
				adapter.clear();
				adapter.notifyDataSetChanged();
				refreshView.setLoadingState(false, false, true);
			}
		}
		finishRefreshing();
	}

	/**
	 * 分頁：計算總頁數，若尚有下一頁則頁碼加一，否則標記為最後一頁
	 */
	public void loadNextPage() {
		if (pagination == null) { return; }
		totalPage = pagination.getTotal();
		// The page count is the item total divided by PAGE_LIMIT, rounded up. For example, 41
		// items give ceil(2.05) = 3 pages.
		totalPage = (int) Math.ceil((double) pagination.getTotal() / (double) PAGE_LIMIT);
		if(totalPage > pageIdx){
			pageIdx = pageIdx + 1;
		} else {
			isLastPage = true;
			AppLog.logError("沒有更多了");
		}
	}

	/**
	 * Acts only while a pull refresh is in progress; load-more ends through setLoadingState
	 * instead. After 3 seconds it closes the header, unless the activity is finishing. It also
	 * stores the friendly current time under the key that the pull callbacks read.
	 */
	private void finishRefreshing() {
		// 收起refreshLayout
		if (refreshView.isRefreshing()) {
			Handler pullDownRefreshHandler = new Handler();
			pullDownRefreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						refreshView.setRefreshing(false);
						refreshView.resetNow();
						String updateTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
						PrefsHelper.put(SellerGoodsListActivity.this, "PRE_REFRESH_TIME_NO_19", updateTime);
						tv_pullMsg.setText(getResources().getString(R.string.label_msg_pull_down_refresh));
					}
				}
			}, 3000L);
		}
	}

	@Override
	public void showCardPoints(@Nullable GoodsCardPointsModel model) {
	}

	@Override
	public void showGameServer(@Nullable GoodsGameServerModel model) {
	}

	@Override
	public void onApiResult(String message, int resultCode, Object request) {
		// Every API message first closes any pull refresh.
		finishRefreshing();
		if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
			// Only an empty data set for the filter request changes the list: the list is cleared
			// and the empty state is shown. isEmptyPage then makes later load-more calls show that
			// empty state without sending a request.
			if ("篩選".equals(request)) {
				isEmptyPage = true;
				adapter.clear();
				adapter.notifyDataSetChanged();
				fab.hide();
				refreshView.setLoadingState(false,false,true);
				return;
			} else if ("獲取點卡面額失敗".equals(request)) {
				AppLog.logInfoWithTag("獲取點卡面額失敗", message);
				return;
			} else if ("獲取遊戲區服失敗".equals(request)) {
				AppLog.logInfoWithTag("獲取遊戲區服失敗", message);
				return;
			}
		} else if ("json解析錯誤".equals(message)) {
			// A parse error on the goods query clears the loaded goods. Messages not matched in
			// this method are ignored.
			if ("篩選".equals(request)) {
				adapter.clear();
				return;
			} else if ("獲取點卡面額失敗".equals(request)) {
                AppLog.logInfoWithTag("獲取點卡面額失敗", message);
				return;
			} else if ("獲取遊戲區服失敗".equals(request)) {
                AppLog.logInfoWithTag("獲取遊戲區服失敗", message);
				return;
			}
		}
	}
}
