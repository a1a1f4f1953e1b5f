/*
 * Shows a paged, pull-to-refresh list of promotions and opens the detail screen for a tapped row.
 * Pages are requested from the presenter with pageSize, currentPage and title; showPromotionList
 * replaces the list for page 1 and appends for later pages, while onApiResult handles the
 * empty-data and error replies. currentPage, totalPages, noMore and loadedAll are shared by the
 * refresh and load-more listeners, checkNextPage and the result callbacks, and together decide
 * whether another page is requested. Result callbacks end in finishRefreshDelayed, which stops a
 * running refresh and saves the time shown on the next pull.
 */
package com.i7391.i7391App.activity.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.PromotionView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.promotion.PromotionApplyModel;
import com.i7391.i7391App.model.promotion.PromotionCanApplyModel;
import com.i7391.i7391App.model.promotion.PromotionDetailModel;
import com.i7391.i7391App.model.promotion.PromotionListItem;
import com.i7391.i7391App.model.promotion.PromotionListModel;
import com.i7391.i7391App.model.promotion.PromotionMineModel;
import com.i7391.i7391App.model.promotion.PromotionThumbUpModel;
import com.i7391.i7391App.presenter.PromotionApi;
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

public class PromotionListActivity extends BaseActivity implements PromotionView, View.OnClickListener {
	/**
	 * 0 when the extra is absent; only then is the banner link to the user's own promotions shown
	 * and wired up.
	 */
	private int myPromotionMode; // 我的領取

	private BaseListAdapter<PromotionListItem> adapter;
	private PromotionApi presenter;

	// UI elements
	private RelativeLayout searchLayout;
	private FloatingActionButton floatingButton;
	private TextView refreshStatusText, refreshTimeText;
	private MyRefreshLayout refreshLayout;
	private ListView listView;

	// Pagination
	private Pagination pagination;
	/**
	 * Items per request; also the divisor when checkNextPage turns the item total into a page
	 * count.
	 */
	private int pageSize = 20;
	private int totalPages;
	/**
	 * 1-based page sent with the next request; checkNextPage advances it before a load-more
	 * request and a pull refresh resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * noMore is set when checkNextPage finds no further page; loadedAll when onApiResult gets the
	 * empty-data message for this list.
	 */
	private boolean noMore = false;
	private boolean loadedAll = false;

	private void initAdapter() {
		adapter = new BaseListAdapter<PromotionListItem>(this, R.layout.item_promotion_list) {
			// Binds one row: the header section is visible only at position 0, the button label
			// follows tiStatus, and both clickable areas open the detail screen.
			@Override
			protected void convert(final ViewHolder vh, final PromotionListItem item) {
				// 區頭
				vh.setVisible(R.id.layoutHeader, vh.getPosition() == 0);
				// 圖片
				IMBaseImageView imageView = (IMBaseImageView) vh.getView(R.id.news_news_list_view_item_iv_thumbnail);
				imageView.setDefaultImageRes(R.drawable.image_channel_default);
				imageView.setCorner(0);
				imageView.setImageUrl(item.getVcActivityImage());

				// 活動狀態
				int status = item.getTiStatus();
				// Same tiStatus rules as the detail screen: status 1 counts as open only while
				// iDayDiff is positive, otherwise it shows the ended label.
				switch (status) {
				case 0: // invalid
					vh.setBackgroundRes(R.id.btn_more, R.drawable.button_radius_grey);
					vh.setText(R.id.btn_more, "無效活動");
					break;
				case 1: // ongoing
					if (item.getiDayDiff() > 0) {
						vh.setBackgroundRes(R.id.btn_more, R.drawable.buttom_radius_blue);
						vh.setText(R.id.btn_more, "領取虛寶");
					} else {
						vh.setBackgroundRes(R.id.btn_more, R.drawable.button_radius_grey);
						vh.setText(R.id.btn_more, "已結束");
					}
					break;
				case 2: // ended
					vh.setBackgroundRes(R.id.btn_more, R.drawable.button_radius_grey);
					vh.setText(R.id.btn_more, "領取完畢");
					break;
				default:
					break;
				}

				// 內容
				vh.setText(R.id.tv_short_title, item.getNcShortTitle());
				// Negative counts are displayed as "0"; for example iRemainNum -2 shows 0 and 15
				// shows 15.
				vh.setText(R.id.news_aviliable_numresult, item.getiRemainNum()>=0?""+item.getiRemainNum():"0");
				vh.setText(R.id.news_days_numresult, item.getiDayDiff()>=0?""+item.getiDayDiff():"0");

				// Puts the item's id under the same extra key PromotionActivity reads, and only
				// starts it when the network check passes.
				vh.setOnClickListener(R.id.btn_more, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtils.isFastClick()) return;
						// check network
						if (checkNetworkAvailable()) {
							Intent intent = new Intent(PromotionListActivity.this, PromotionActivity.class);
							intent.putExtra("KEY_PROMOTION_ACTIVITY_ID", item.getiActivityId());
							startActivity(intent);
						}
					}

				});
				vh.setOnClickListener(R.id.linearLayout1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtils.isFastClick()) return;
						// check network
						if (checkNetworkAvailable()) {
							Intent intent = new Intent(PromotionListActivity.this, PromotionActivity.class);
							intent.putExtra("KEY_PROMOTION_ACTIVITY_ID", item.getiActivityId());
							startActivity(intent);
						}
					}

				});
			}
		};
		listView.setAdapter(adapter);
	}

	private void bindViews() {
		refreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
		refreshStatusText = (TextView) findViewById(R.id.fb_refresh_title);
		refreshTimeText = (TextView) findViewById(R.id.fb_refresh_time);

		// header search view
		searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
		searchLayout.setVisibility(View.VISIBLE);
		searchLayout.setOnClickListener(this);

		refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onPullPastThreshold() {
				refreshStatusText.setText(getResources().getString(R.string.refresh_release));
				// Reads the friendly time saved by finishRefreshDelayed; until one has been saved
				// the begin-update text is shown instead.
				String friendly_time = (String) PrefsHelper.get(PromotionListActivity.this, "PRE_REFRESH_TIME_NO_17", "");
				if (!"".equals(friendly_time) && null != friendly_time) {
					refreshTimeText.setText(getResources().getString(R.string.refresh_last_update) + friendly_time);
				} else {
					refreshTimeText.setText(getResources().getString(R.string.refresh_begin_update));
				}
			}

			@Override
			public void onPullBelowThreshold() {
				refreshStatusText.setText(getResources().getString(R.string.refresh_push_down));
				String friendly_time = (String) PrefsHelper.get(PromotionListActivity.this, "PRE_REFRESH_TIME_NO_17", "");
				if (!"".equals(friendly_time) && null != friendly_time) {
					refreshTimeText.setText(getResources().getString(R.string.refresh_last_update) + friendly_time);
				} else {
					refreshTimeText.setText(getResources().getString(R.string.refresh_begin_update));
				}
			}

			@Override
			public void onRefresh() {
				refreshStatusText.setText(getResources().getString(R.string.refresh_ing));
				refreshLayout.setLoadingState(false, false, false);
				if (checkNetworkAvailable()) {
					// A refresh restarts from page 1: flags are cleared and the adapter emptied
					// before the request, so the reply is handled as a first page.
					currentPage = 1;
					noMore = false;
					loadedAll = false;
					adapter.clear();
					listView.smoothScrollToPosition(0);
					presenter.getPromotionList(pageSize, currentPage,title);
				} else {
					// Offline, no request is sent but the spinner is still ended through the
					// delayed finish.
					finishRefreshDelayed();
				}
			}
		});

		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {
				if (checkNetworkAvailable()) {
					// checkNextPage advances currentPage first, so the request below asks for the
					// following page. With no pagination yet, totalPages stays 0 and the no-more
					// branch is taken.
					checkNextPage();
					if (loadedAll) {
						refreshLayout.setLoadingState(false, false, true);
						return;
					}

					// Example: with 45 items there are 3 pages; load-more requests pages 2 and 3,
					// then checkNextPage sets noMore and the layout gets the second loading flag
					// instead of a request.
					if (noMore || totalPages < currentPage) {
						refreshLayout.setLoadingState(false, true, false);
					} else {
						if (checkNetworkAvailable()) {
							presenter.getPromotionList(pageSize, currentPage, title);
						}
					}
				} else {
					refreshLayout.setLoadingState(false, false, false);
				}
			}
		});

	}

	private void finishRefreshDelayed() {
		// Does nothing unless a pull refresh is in progress, so load-more results leave the layout
		// alone.
		if (refreshLayout.isRefreshing()) {
			// finish refreshing
			// create delay
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The 3000 ms delay keeps the spinner up briefly; this check skips touching
					// views once the activity is finishing.
					if (isFinishing())
						return;
					refreshLayout.setRefreshing(false);
					refreshLayout.resetNow();

					long timeMillis = System.currentTimeMillis();

					// 保存最後刷新時間
					String refresh_time = DateTimeUtils.formatFriendlyTime(timeMillis);
					// Saved under the same key the pull listeners read for their last-update text.
					PrefsHelper.put(PromotionListActivity.this, "PRE_REFRESH_TIME_NO_17", refresh_time);
					refreshStatusText.setText(getResources().getString(R.string.refresh_release));

				}
			}, 3000);
		}
	}

	@Override
	public void onApiResult(String message, int code, Object tag) {
		finishRefreshDelayed();
		// The empty-data message is matched in both character forms; any other message text is
		// shown to the user as an error.
		if ("數据集为空".equals(message)||"數據集為空".equals(message)) {
			// Acts only when the tag equals title, the value this screen passes to
			// getPromotionList; the list is emptied, the floating button hidden, and loadedAll
			// then blocks further load-more requests.
			if (tag.equals(title)) {
				loadedAll = true;
				adapter.clear();
				adapter.notifyDataSetChanged();
				floatingButton.hide();
				refreshLayout.setLoadingState(false, false, true);
			}
		} else {
			showTimedDialog(message, 3000, false);
		}
	}

	public void checkNextPage() {
		if (null == pagination)
			return;
		totalPages = pagination.getTotal();
		// total is the item count; convert it to a page count
		totalPages = (int) Math.ceil(pagination.getTotal() / (double) pageSize);
		// Example: 45 items with pageSize 20 gives ceil(2.25) = 3 pages; currentPage 2 becomes 3,
		// and at 3 noMore is set instead.
		if (totalPages > currentPage) {
			currentPage++;
		} else {
			noMore = true;
			AppLog.logError("沒有更多了");
		}
	}

	@Override
	public void showPromotionList(PromotionListModel model) {
		// A null model is ignored without changing any state.
		if (model == null)
			return;
		floatingButton.show();
		// Kept for checkNextPage on the next load-more.
		pagination = model.getPagination();
		if (model.getData().size() > 0) {
			if (currentPage == 1) {
				loadedAll = false;
				adapter.clear();
				adapter.addAll(model.getData());
				adapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(0);

				// Example: a total of 12 is below pageSize 20, so every item is already on page 1
				// and load-more is closed at once.
				if (model.getPagination().getTotal() < pageSize) {
					refreshLayout.setLoadingState(false, true, false);
				} else {
					noMore = false;
					loadedAll = false;
					refreshLayout.setLoadingState(false, false, false);
				}
			} else {
				refreshLayout.setLoadingState(false, false, false);
				adapter.addAll(model.getData());
				adapter.notifyDataSetChanged();
			}
		} else {
			// An empty first page clears the list and sets the third loading flag, as the
			// empty-data reply does; an empty later page only closes load-more.
			if (currentPage == 1) {
				AppLog.logError("没有订單");
				adapter.clear();
				adapter.notifyDataSetChanged();
				refreshLayout.setLoadingState(false, false, true);
			} else {
				refreshLayout.setLoadingState(false, true, false);
			}
		}
		// Reached for every non-null result, so a pending pull refresh is always finished.
		finishRefreshDelayed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) return;
			finish();
			break;
		case R.id.banner_text:
			if (AppUtils.isFastClick()) return;
			if (checkNetworkAvailable()) {
				// The user's own promotions need a non-empty access token; otherwise login is
				// opened.
				if (ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())) {
					Intent personalIntent = new Intent(PromotionListActivity.this, PromotionMineActivity.class);
					startActivity(personalIntent);
				} else {
					gotoLogin(true);
				}
			}
			break;
		case R.id.layout_search:
			Intent intent = new Intent(PromotionListActivity.this, PromotionSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.fab_notice:
			if (AppUtils.isFastClick()) return;
			listView.smoothScrollToPosition(0);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) return;
		LayoutInflater.from(this).inflate(R.layout.activity_promotion_list, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.text_promotion_hot));
		// Used both as the subtitle and as the value sent with list requests and compared in
		// onApiResult.
		title = getResources().getString(R.string.text_promotion_hot);

		myPromotionMode = getIntent().getIntExtra("Key_my_promotion", 0);
		showNoticeImage(R.drawable.ic_nav_promotion_on);
		noticeFrame.setOnClickListener(this);
		if (myPromotionMode == 0) {
			showBannerText(getResources().getString(R.string.text_promotion_my));
			bannerText.setOnClickListener(this);
		}
		// Must be assigned before initAdapter, which attaches the adapter to this list.
		listView = (ListView) findViewById(R.id.lvPromotionList);
		presenter = new PromotionApi(this, this);
		initAdapter();
		bindViews();

		// init floating button
		floatingButton = (FloatingActionButton) findViewById(R.id.fab_notice);
		// showPromotionList shows this button and onApiResult hides it when the list is empty;
		// tapping it scrolls back to the top.
		floatingButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// reset flags
		noMore = false;
		loadedAll = false;
		currentPage = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();

		sendScreenView("virtual treasure list", "", "");

		// get promotions
		if (checkNetworkAvailable() && (noMore == false) && currentPage == 1) {
			// Loads only while still on page 1 with noMore unset, so returning from a detail
			// screen after paging further keeps the list as it was.
			presenter.getPromotionList(pageSize, currentPage,title);
		}
	}

	@Override
	public void showPromotionDetail(PromotionDetailModel model) {
		
	}

	@Override
	public void showPromotionCanApply(PromotionCanApplyModel model) {
		
	}

	@Override
	public void showMyPromotions(PromotionMineModel model) {
		
	}

	@Override
	public void showPromotionThumbUp(PromotionThumbUpModel model) {
		
	}

	@Override
	public void showPromotionApply(PromotionApplyModel model) {
		
	}
}
