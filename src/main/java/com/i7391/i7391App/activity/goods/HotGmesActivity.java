/*
 * Shows a pull-to-refresh grid of hot games and opens a game's goods list when a tile is tapped.
 * onResume asks TopSearchPresenter for "HOTGAMES" when the network is available, and so does each
 * pull-to-refresh. The presenter answers through showMainGames with data or through onApiResult
 * otherwise. Both answers, and a refresh tried while offline, end in finishRefreshDelayed, which
 * stops the spinner after three seconds and saves a formatted refresh time. The pull callbacks
 * read that time back under the same preference key to label the header, so the key string must
 * match where it is written and where it is read.
 */
package com.i7391.i7391App.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.MainGamesView;
import com.i7391.i7391App.model.MainGamesModel;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.presenter.TopSearchPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.views.GroupManagerGridView;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class HotGmesActivity extends BaseActivity implements MainGamesView {

    private MySwipeRefreshLayout swipeRefreshLayout;
    private TextView refreshTimeView;
    private TextView refreshHintView;

    /**
     * Starts as an empty list in onCreate and is replaced by the list from each successful
     * response.
     */
    private List<SearchHotCardsOrHotGames> hotGames;
    private BaseListAdapter<SearchHotCardsOrHotGames> gamesAdapter;
    private GroupManagerGridView gridView;
    private TopSearchPresenter gamesPresenter;

    /**
     * Does nothing unless the layout is refreshing, so a load started from onResume while no pull
     * is in progress leaves the header alone. Otherwise it waits 3000 ms, then stops and resets
     * the layout, saves the current time as formatted by DateTimeUtils.formatFriendlyTime, and
     * puts the release hint back.
     */
    private void finishRefreshDelayed() {
        if (swipeRefreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have been closed during the three-second delay, so the view
                    // and preference updates are skipped then.
                    if (isFinishing()) {
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.resetNow();
                    String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                    PrefsHelper.put(HotGmesActivity.this, "PRE_REFRESH_TIME_NO_4", refreshTime);
                    refreshHintView.setText(getResources().getString(R.string.str_refresh_released));
                }
            }, 3000L);
        }
    }

    /**
     * Each tile shows the item's text and loads an image whose URL is built from the item's BId,
     * with rounded corners and a default picture. Tapping a tile opens GoodsListActivity with that
     * BId as the detail id and "game" as the list type.
     */
    private void setupGrid() {
        gamesAdapter = new BaseListAdapter<SearchHotCardsOrHotGames>(HotGmesActivity.this, R.layout.grid_item) {
            @Override
            protected void convert(ViewHolder viewHolder, final SearchHotCardsOrHotGames item) {
                IMBaseImageView imageView = (IMBaseImageView) viewHolder.getConvertView().findViewById(R.id.glide_image);
                imageView.setDefaultImageRes(R.drawable.default_image);
                imageView.setCorner(20);
                imageView.setImageUrl("https://pic.gamestore.example/game/game_pic_" + item.getBId() + ".jpg");
                AppLog.logError("https://pic.gamestore.example/game/game_pic_" + item.getBId() + ".jpg");
                viewHolder.setText(R.id.goods_name, item.getText());
                viewHolder.setOnClickListener(R.id.rl_grid_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 防止频繁点击
                        if (AppUtils.isFastClick()) {
                            // Taps that follow the previous one too quickly are ignored, so one
                            // double tap cannot open two list screens.
                            return;
                        }
                        if (checkNetworkAvailable()) {
                            AppLog.logError("點擊的id：" + item.getBId());
                            Intent intent = new Intent(HotGmesActivity.this, GoodsListActivity.class);
                            intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", item.getBId());
                            intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "game");
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        gridView.setAdapter(gamesAdapter);
    }

    /**
     * The notice icon, set to the add picture in onCreate, is used as the close button on this
     * screen. A tap finishes the activity unless it follows another tap too quickly.
     */
    private void setupBackButton() {
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * The views are looked up here, so this must run after the layout is inflated in onCreate. The
     * two pull callbacks set the same header text: a hint plus the last saved refresh time, or a
     * "not refreshed yet" text.
     */
    private void setupRefresh() {
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshHintView = (TextView) findViewById(R.id.load_more_foot_view_loading_return);
        refreshTimeView = (TextView) findViewById(R.id.load_more_foot_view_loading_center);
        swipeRefreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullPastThreshold() {
                // 释放刷新
                refreshHintView.setText(getResources().getString(R.string.str_refresh_released));
                String refreshTime = (String) PrefsHelper.get(HotGmesActivity.this, "PRE_REFRESH_TIME_NO_4", "");
                // An empty stored value, which is the default when nothing was saved yet, selects
                // the "not refreshed yet" text.
                if (!"".equals(refreshTime) && refreshTime != null) {
                    refreshTimeView.setText(getResources().getString(R.string.str_refresh_time) + refreshTime);
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.str_refresh_not_refresh_time_yet));
                }
            }

            @Override
            public void onPullBelowThreshold() {
                // 下拉刷新
                refreshHintView.setText(getResources().getString(R.string.refresh_pull_down));
                String refreshTime = (String) PrefsHelper.get(HotGmesActivity.this, "PRE_REFRESH_TIME_NO_4", "");
                if (!"".equals(refreshTime) && refreshTime != null) {
                    refreshTimeView.setText(getResources().getString(R.string.str_refresh_time) + refreshTime);
                } else {
                    refreshTimeView.setText(getResources().getString(R.string.str_refresh_not_refresh_time_yet));
                }
            }

            @Override
            public void onRefresh() {
                // 正在刷新
                refreshHintView.setText(getResources().getString(R.string.refresh_loading));
                if (checkNetworkAvailable()) {
                    gamesPresenter.searchTopGames("HOTGAMES");
                } else {
                    // No request is sent while offline, so no answer will arrive to stop the
                    // spinner; this call ends the refresh instead.
                    finishRefreshDelayed();
                }
            }
        });
    }

    @Override
    public void onApiResult(String message, int statusCode, Object request) {
        finishRefreshDelayed();
        // A dialog is shown only when request is exactly this string. Other errors only
        // stop the refresh.
        if ("加載熱門遊戲".equals(request)) {
            showTimedDialog(message, 3000, false);
        }
    }

    @Override
    public void showMainGames(MainGamesModel mainGamesModel) {
        // The refresh is stopped before the null check, so even an empty answer ends the spinner.
        finishRefreshDelayed();
        if (mainGamesModel == null) {
            return;
        }
        hotGames = mainGamesModel.getData();
        // The adapter is cleared first and then given the new list.
        gamesAdapter.clear();
        gamesAdapter.setData(hotGames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, setup stops at once and no view, presenter or listener is
        // created.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_goods_display, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.act_title_hot_game));
        showNoticeImage(R.drawable.add_icon_picture);
        // The presenter is created before setupRefresh, because the onRefresh callback uses it.
        // gridView is found before setupGrid, which attaches the adapter to it.
        gamesPresenter = new TopSearchPresenter(this, this);
        gridView = (GroupManagerGridView) findViewById(R.id.gv_goods_display);
        hotGames = new ArrayList<>();
        setupGrid();
        setupRefresh();
        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a game's list, so the grid is reloaded
        // each time the screen comes back.
        sendScreenView("hot game", "", "");
        if (checkNetworkAvailable()) {
            gamesPresenter.searchTopGames("HOTGAMES");
        }
    }

}
