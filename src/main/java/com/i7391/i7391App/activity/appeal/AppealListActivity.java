/*
 * Shows the signed-in user's appeals as a paged list with pull-to-refresh and load-more, filled
 * through AppealPresenter callbacks. onResume and onRefresh request page 1. onLoadMore first calls
 * loadNextPage to advance pageIndex, then requests that page. Replies arrive in showAppealList,
 * which replaces or appends rows, or in onApiResult for errors and empty sets. noMorePages and
 * isEmptyResult are static, so they are shared by every instance and outlive one screen until
 * onDestroy resets them. Tapping a row opens its reply detail, and back or the notice icon returns
 * to AppealManagerActivity.
 */
package com.i7391.i7391App.activity.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.ActivityStack;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.AppealView;
import com.i7391.i7391App.presenter.AppealPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.appeal.AppealListItem;
import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealTypeModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

public class AppealListActivity extends BaseActivity implements AppealView, OnClickListener {

	private MyRefreshLayout refreshLayout;

	private TextView statusText;
	private TextView lastRefreshText;

	private FloatingActionButton fabTop;

	/**
	 * Rows requested per page; it is also the divisor in loadNextPage's page count.
	 */
	private int pageSize = 20;

	/**
	 * One-based page to request next; loadNextPage moves it forward before a load-more request,
	 * and onApiResult moves it back if that request fails.
	 */
	private int pageIndex = 1;

	/**
	 * Static, so it keeps its value across instances of this activity until onDestroy clears it.
	 */
	private static boolean noMorePages = false;

	private static boolean isEmptyResult = false;

	private BaseListAdapter<AppealListItem> adapter;

	private AppealPresenter presenter;

	/**
	 * Paging data from the latest reply; it stays null until the first list arrives, so
	 * loadNextPage does nothing before then.
	 */
	private Pagination pagination;

	private int totalPages;

	private ListView listView;

	@Override
	public void showAppealList(AppealListModel ret) {

		if (ret == null)
			return;

		fabTop.show();

		// Kept so that loadNextPage can work out the page count on the next load-more.
		pagination = ret.getPagination();

		if (ret.getData().size() > 0) {

			// Page 1 replaces the whole list, while later pages are appended below the existing
			// rows.
			if (pageIndex == 1) {

				isEmptyResult = false;
				adapter.clear();
				adapter.addAll(ret.getData());
				adapter.notifyDataSetChanged();

				listView.smoothScrollToPosition(0);

				// A total below one page, e.g. 12 < 20, means nothing is left, so the footer is
				// set the same way onLoadMore sets it when no pages remain.
				if (ret.getPagination().getTotal() < pageSize) {
					refreshLayout.setLoadingState(false, true, false);
				} else {
					noMorePages = false;
					isEmptyResult = false;
					refreshLayout.setLoadingState(false, false, false);
				}

			} else {
				refreshLayout.setLoadingState(false, false, false);
				adapter.addAll(ret.getData());
				adapter.notifyDataSetChanged();
			}

		} else {

			// An empty later page only ends paging. An empty first page clears the rows and uses
			// the empty-state flags that onApiResult also uses.
			if (pageIndex != 1) {
				refreshLayout.setLoadingState(false, true, false);
			} else {
				AppLog.logError("没有订單");
				adapter.clear();
				adapter.notifyDataSetChanged();
				refreshLayout.setLoadingState(false, false, true);
			}
		}

		// Reached on every non-null reply, so a pull-to-refresh spinner is always stopped here.
		finishRefresh();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.notice_frame:

			if (AppUtils.isFastClick())
				return;

			// Same navigation as onBackPressed: opens the manager screen, then closes this one and
			// calls ActivityStack.finishAll.
			startActivity(new Intent(this, AppealManagerActivity.class));
			this.finish();
			ActivityStack.finishAll();

			break;

		case R.id.fab:

			if (AppUtils.isFastClick())
				return;

			listView.smoothScrollToPosition(0);

			break;
		}

	}

	private void initList() {

		listView = (ListView) findViewById(R.id.list);

		adapter = new BaseListAdapter<AppealListItem>(this, R.layout.item_appeal_list) {

			@Override
			protected void convert(ViewHolder holder, final AppealListItem item) {

				// Maps operator state 0, 1 and 2 to the processing, finished and messaged labels.
				switch (item.getbOperaterState()) {
				case 0:
					holder.setText(R.id.text_status, getResources().getString(R.string.appeal_processing));
					break;
				case 1:
					holder.setText(R.id.text_status, getResources().getString(R.string.appeal_finished));
					break;
				case 2:
					holder.setText(R.id.text_status, getResources().getString(R.string.appeal_messaged));
					break;
				}

				// The order number row is shown only when the number is non-null and non-empty.
				if (item.getVcOrderNo() != null && !"".equals(item.getVcOrderNo())) {

					holder.setVisible(R.id.layout_order_no, true);
					holder.setText(R.id.text_order_number, item.getVcOrderNo());

				} else {
					holder.setVisible(R.id.layout_order_no, false);
				}

				holder.setText(R.id.text_appeal_date, item.getdAppalDateTime());

				holder.setText(R.id.text_classify, item.getNvTypeName());

				holder.setText(R.id.text_desc, item.getVcAppalTitle());

				holder.setOnClickListener(R.id.layout_detail, new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (AppUtils.isFastClick())
							return;

						// The detail screen opens only when the network check passes, and it
						// receives this row's ID under KEY_APPEAL_ID.
						if (checkNetworkAvailable()) {

							Intent intent = new Intent(AppealListActivity.this, AppealReplyDetailActivity.class);
							intent.putExtra("KEY_APPEAL_ID", item.getiID());
							startActivity(intent);
						}
					}
				});
			}
		};

		listView.setAdapter(adapter);
	}

	private void initRefresh() {
		refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);

		statusText = (TextView) findViewById(R.id.status_text);

		lastRefreshText = (TextView) findViewById(R.id.last_refresh_text);

		refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {

				statusText.setText(getResources().getString(R.string.hud_refreshing));
				refreshLayout.setLoadingState(false, false, false);

				if (checkNetworkAvailable()) {

					// A full refresh resets paging and both flags before requesting page 1, so
					// showAppealList takes its replace-the-list path.
					pageIndex = 1;
					noMorePages = false;
					isEmptyResult = false;
					adapter.clear();
					listView.smoothScrollToPosition(0);
					presenter.loadComplaints(pageSize, pageIndex, title);

				} else {
					finishRefresh();
				}
			}

			@Override
			public void onPullBelowThreshold() {

				statusText.setText(getResources().getString(R.string.last_refresh_normal));

				// Reads the time that finishRefresh stores under this key; a missing or empty
				// value shows the no-refresh text.
				String time = (String) PrefsHelper.get(AppealListActivity.this, "PRE_REFRESH_TIME_NO_25", "");

				if ("".equals(time) || time == null) {
					lastRefreshText.setText(getResources().getString(R.string.last_refresh_none));
				} else {
					lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + time);
				}
			}

			@Override
			public void onPullPastThreshold() {

				statusText.setText(getResources().getString(R.string.last_refresh_readly));

				String time = (String) PrefsHelper.get(AppealListActivity.this, "PRE_REFRESH_TIME_NO_25", "");

				if ("".equals(time) || time == null) {
					lastRefreshText.setText(getResources().getString(R.string.last_refresh_none));
				} else {
					lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + time);
				}
			}
		});

		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {

				if (checkNetworkAvailable()) {

					// This advances pageIndex, or sets noMorePages, before the checks below use
					// them. For example, with 45 items there are 3 pages; a call made at page 3
					// sets noMorePages and sends no request.
					loadNextPage();

					// An empty first result holds the empty state and sends no request.
					if (isEmptyResult) {
						refreshLayout.setLoadingState(false, false, true);
						return;
					}

					if (!noMorePages) {

						if (totalPages >= pageIndex) {
							if (checkNetworkAvailable())
								presenter.loadComplaints(pageSize, pageIndex, title);
						} else {
							refreshLayout.setLoadingState(false, true, false);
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

	// Works out the page count and moves to the next page, or marks that there are no more pages
	public void loadNextPage() {

		if (pagination == null)
			return;

		totalPages = pagination.getTotal();

		double totalCount = pagination.getTotal();
		// The double operand avoids integer division. For example, 45 / 20.0 = 2.25, which rounds
		// up to 3 pages, where int division would give 2.
		totalPages = (int) Math.ceil(totalCount / pageSize);

		// At or past the last page only the flag is set. Otherwise the index moves forward, e.g.
		// from 1 to 2 when there are 3 pages.
		if (totalPages <= pageIndex) {
			noMorePages = true;
			AppLog.logError("沒有更多了");
		} else {
			pageIndex++;
			return;
		}
	}

	private void finishRefresh() {

		// Nothing is scheduled unless a pull-to-refresh is showing, so load-more replies leave the
		// header alone.
		if (refreshLayout.isRefreshing()) {

			new Handler().postDelayed(new Runnable() {
				public void run() {

					// The delayed task may run after the activity has started closing, so it stops
					// early in that case.
					if (isFinishing()) {
						return;
					}

					refreshLayout.setRefreshing(false);

					refreshLayout.resetNow();

					String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());

					// Stores the friendly time that the pull callbacks show as the last refresh
					// time.
					PrefsHelper.put(AppealListActivity.this, "PRE_REFRESH_TIME_NO_25", time);

					statusText.setText(getResources().getString(R.string.last_refresh_normal));

				}
			}, 3000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this returns true, the layout and presenter are never set up.
		if (redirectToSplash(savedInstanceState))
			return;

		LayoutInflater.from(this).inflate(R.layout.activity_appeal_list, rootView, true);

		applyDefaultStatusBarColor();

		showSubtitle(getResources().getString(R.string.txt_appeal_list));

		// The title is sent with each request and compared against the response in onApiResult to
		// match empty-set replies to this screen.
		title = getResources().getString(R.string.txt_appeal_list);

		showNoticeImage(R.drawable.ic_appeal_add);
		noticeFrame.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		presenter = new AppealPresenter(this, this);

		initList();
		initRefresh();

		fabTop = (FloatingActionButton) findViewById(R.id.fab);
		fabTop.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flags are static and would otherwise carry over to the next instance of this
		// activity.
		noMorePages = false;
		isEmptyResult = false;
		pageIndex = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (checkNetworkAvailable()) {

			sendScreenView("appeal feedback center", "", "");

			// Each resume reloads the list from the first page, including when coming back from a
			// detail screen.
			if (!noMorePages) {
				pageIndex = 1;
				presenter.loadComplaints(pageSize, pageIndex, title);
			}
		}
	}

	@Override
	public void onApiResult(String message, int statusCode, Object response) {

		finishRefresh();

		if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
			showLoginExpiredDialog(true);
		} else {

			if ("數据集为空".equals(message) || "數據集為空".equals(message)) {

				// Only an empty-set reply carrying this screen's title clears the list and hides
				// the scroll-to-top button.
				if (response.equals(title)) {

					isEmptyResult = true;
					adapter.clear();
					adapter.notifyDataSetChanged();
					fabTop.hide();
					refreshLayout.setLoadingState(false, false, true);
				}

			} else {
				// The failed request was for a page that loadNextPage had already advanced to, so
				// moving back lets the next load-more ask for that page again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				showTimedDialog(message, 3000, false);
			}
		}
	}

	@Override
	public void showAppealTypes(AppealTypeModel ret) {

	}

	@Override
	public void showRecentOrders(AppealRecentOrdersModel ret) {

	}

	@Override
	public void showAppealReplySent(String result, boolean isSuccess) {

	}

	@Override
	public void showAppealSubmitted(String result, boolean isSuccess) {

	}

	@Override
	public void showAppealReply(AppealReplyModel ret) {

	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, AppealManagerActivity.class));
		this.finish();
		ActivityStack.finishAll();
	}
}
