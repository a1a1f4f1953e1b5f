/*
 * Shows the user's TWL appeal entries as a paged list with pull-to-refresh and load-more, fed by
 * AppealPresenter2. Paging works as in the appeal list: loadNextPage advances pageIndex before
 * each load-more request, showAppealList replaces page 1 or appends later pages, and onApiResult
 * handles errors and empty sets. noMorePages and isEmptyResult are static and are reset in
 * onDestroy. Tapping a row opens a dialog built in showDetailDialog instead of a new screen. The
 * notice icon simply finishes the activity.
 */
package com.i7391.i7391App.activity.appeal;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.AppealTwlView;
import com.i7391.i7391App.presenter.AppealPresenter2;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.appealtwl.AppealListItem_TWL;
import com.i7391.i7391App.model.appealtwl.AppealListModel_TWL;
import com.i7391.i7391App.model.appealtwl.AppealModel_TWL;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

public class AppealListTWLActivity extends BaseActivity implements AppealTwlView, OnClickListener {

	private MyRefreshLayout refreshLayout;

	private TextView statusText;
	private TextView lastRefreshText;

	private FloatingActionButton fabTop;

	private int pageSize = 20;

	/**
	 * One-based page to request next; loadNextPage moves it forward, and onApiResult moves it back
	 * when a load-more request fails.
	 */
	private int pageIndex = 1;

	private static boolean noMorePages = false;

	private static boolean isEmptyResult = false;

	private BaseListAdapter<AppealListItem_TWL> adapter;

	private AppealPresenter2 presenter;

	/**
	 * Stays null until the first reply arrives, and loadNextPage returns early while it is null.
	 */
	private Pagination pagination;

	private int totalPages;

	private ListView listView;

	@Override
	public void showAppealList(AppealListModel_TWL ret) {

		if (ret == null)
			return;

		fabTop.show();

		pagination = ret.getPagination();

		if (ret.getData().size() > 0) {

			// Page 1 replaces the rows and scrolls to the top, while later pages are appended.
			if (pageIndex == 1) {

				isEmptyResult = false;
				adapter.clear();
				adapter.addAll(ret.getData());
				adapter.notifyDataSetChanged();

				listView.smoothScrollToPosition(0);

				// A first page whose total is under pageSize, e.g. 8 < 20, sets the same footer
				// state used when no pages remain.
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

			// An empty later page only ends paging. An empty first page clears the rows and shows
			// the empty state.
			if (pageIndex != 1) {
				refreshLayout.setLoadingState(false, true, false);
			} else {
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

			if (AppUtils.isFastClick())
				return;

			// Unlike the appeal list, this only closes the screen and does not open the manager
			// screen.
			AppealListTWLActivity.this.finish();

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

		adapter = new BaseListAdapter<AppealListItem_TWL>(this, R.layout.item_appeal_twl_list) {

			@Override
			protected void convert(ViewHolder holder, final AppealListItem_TWL item) {

				// Only the first row shows the top divider
				holder.setVisible(R.id.line1, holder.getPosition() == 0);
				// The two divider views swap, so every row after the first shows the second
				// divider.
				holder.setVisible(R.id.line2, holder.getPosition() != 0);
				holder.setText(R.id.text_type, item.getNcContent());

				// The listener is attached to the whole row view, so a tap anywhere on the row
				// opens the dialog.
				holder.getConvertView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (AppUtils.isFastClick())
							return;

						showDetailDialog(item);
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

					// Resets paging and flags so that the reply takes showAppealList's page-1
					// replace path.
					pageIndex = 1;
					noMorePages = false;
					isEmptyResult = false;
					adapter.clear();
					listView.smoothScrollToPosition(0);
					presenter.loadAppealList(pageSize, pageIndex, title);

				} else {
					finishRefresh();
				}
			}

			@Override
			public void onPullBelowThreshold() {

				statusText.setText(getResources().getString(R.string.last_refresh_normal));

				// This screen keeps its last-refresh time under its own key, separate from the
				// appeal list's key.
				String time = (String) PrefsHelper.get(AppealListTWLActivity.this, "PRE_REFRESH_TIME_NO_38", "");

				if ("".equals(time) || time == null) {
					lastRefreshText.setText(getResources().getString(R.string.last_refresh_none));
				} else {
					lastRefreshText.setText(getResources().getString(R.string.last_refresh_time) + time);
				}
			}

			@Override
			public void onPullPastThreshold() {

				statusText.setText(getResources().getString(R.string.last_refresh_readly));

				String time = (String) PrefsHelper.get(AppealListTWLActivity.this, "PRE_REFRESH_TIME_NO_38", "");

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

					// Advances pageIndex or sets noMorePages before the checks below. For example,
					// with 30 items, ceil(30 / 20.0) = 2 pages; a call at page 1 moves to page 2
					// and requests it.
					loadNextPage();

					if (isEmptyResult) {
						refreshLayout.setLoadingState(false, false, true);
						return;
					}

					if (!noMorePages) {

						if (totalPages >= pageIndex) {
							if (checkNetworkAvailable())
								presenter.loadAppealList(pageSize, pageIndex, title);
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
		// Floating division rounds a partial page up, e.g. 41 / 20.0 = 2.05, which becomes 3.
		totalPages = (int) Math.ceil(totalCount / pageSize);

		if (totalPages <= pageIndex) {
			noMorePages = true;
			AppLog.logError("沒有更多了");
		} else {
			pageIndex++;
			return;
		}
	}

	private void finishRefresh() {

		// Only a visible pull-to-refresh is finished, after a 3000 ms delay.
		if (refreshLayout.isRefreshing()) {

			new Handler().postDelayed(new Runnable() {
				public void run() {

					// Avoids touching views and preferences once the activity is finishing.
					if (isFinishing()) {
						return;
					}

					refreshLayout.setRefreshing(false);

					refreshLayout.resetNow();

					String time = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());

					PrefsHelper.put(AppealListTWLActivity.this, "PRE_REFRESH_TIME_NO_38", time);

					statusText.setText(getResources().getString(R.string.last_refresh_normal));

				}
			}, 3000);
		}
	}

	protected void showDetailDialog(final AppealListItem_TWL item) {
		if (isFinishing())
			return;

		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_detail_appeal_twl, null);
		ImageView imgClose = (ImageView) layout.findViewById(R.id.close);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(layout);
		// Touching outside does not close the dialog, so the close image is the only control for
		// it that is wired here.
		dialog.setCanceledOnTouchOutside(false);

		// Checked again right before show, because showing a dialog on a finishing activity can
		// fail.
		if (isFinishing()) {
			return;
		} else {
			dialog.show();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog's window attributes are set after show. The width is the screen minus 40
		// pixels, e.g. 1080 becomes 1040.
		lp.width = screenWidth - 40;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setWindowAnimations(R.style.DialogBannerAnimationFade);

		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AppUtils.isFastClick())
					return;

				if (null != dialog && !isFinishing()) {
					dialog.dismiss();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (redirectToSplash(savedInstanceState))
			return;

		LayoutInflater.from(this).inflate(R.layout.activity_appeal_list, rootView, true);

		applyDefaultStatusBarColor();

		showSubtitle(getResources().getString(R.string.txt_direct_twl_list));

		// Sent as the request's third argument and matched against the response in onApiResult.
		title = getResources().getString(R.string.txt_direct_twl_list);

		showNoticeImage(R.drawable.ic_appeal_add);
		noticeFrame.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		presenter = new AppealPresenter2(this, this);

		initList();
		initRefresh();

		fabTop = (FloatingActionButton) findViewById(R.id.fab);
		fabTop.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The static flags would otherwise keep their values into the next instance.
		noMorePages = false;
		isEmptyResult = false;
		pageIndex = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (checkNetworkAvailable()) {
			// Loads only while still on page 1, so returning after paging further does not reload
			// the list.
			if (!noMorePages && pageIndex == 1)
				presenter.loadAppealList(pageSize, pageIndex, title);
		}
	}

	@Override
	public void onApiResult(String message, int statusCode, Object response) {

		finishRefresh();

		if (handleSessionMessage(message) || handleLoginCode(statusCode)) {
			showLoginExpiredDialog(true);
		} else {

			if ("數据集为空".equals(message) || "數據集為空".equals(message)) {

				// An empty-set message counts only when the response equals this screen's title.
				if (response.equals(title)) {

					isEmptyResult = true;
					adapter.clear();
					adapter.notifyDataSetChanged();
					fabTop.hide();
					refreshLayout.setLoadingState(false, false, true);
				}

			} else {
				// Undoes loadNextPage's advance so that the failed page is requested again on the
				// next load-more.
				if (pageIndex > 1) {
					pageIndex--;
				}
				showTimedDialog(message, 3000, false);
			}
		}
	}

	@Override
	public void showAppealDetail(AppealModel_TWL ret) {

	}

}
