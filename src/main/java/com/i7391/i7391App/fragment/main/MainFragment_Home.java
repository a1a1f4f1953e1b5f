/*
 * Builds and drives the shop's home tab: an auto-paging image carousel, four horizontal product
 * rows, a three-column recommendation grid, a fixed grid of shortcut tiles, a scrolling
 * announcement strip and a banner ad slot. onCreateView inflates the layout once, and initViews
 * wires the views, adapters and pull-to-refresh, then shows any home model ShopApplication already
 * holds. onResume creates the HomePresenter and asks it for home data and site notices; the
 * presenter answers through showHomeFragment, showHomeNotice and onApiResult, which refill the
 * adapters and end the refresh. Clicks either go through openBanner, which dispatches on banner
 * type, or switch MainActivity tabs after writing a sub-position to PrefsHelper. The QR scan icon
 * runs a camera permission flow whose outcome reaches the SelectionListener held in
 * permissionCallback.
 */
package com.i7391.i7391App.fragment.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.WebViewActivity;
import com.i7391.i7391App.activity.bonus.BonusLuckdrawActivity;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.activity.goods.SearchActivity;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.activity.message.sitenotice.SiteNoticeActivity;
import com.i7391.i7391App.activity.promotion.PromotionActivity;
import com.i7391.i7391App.activity.promotion.PromotionListActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.HomeFragmentView;
import com.i7391.i7391App.model.SiteNoticeItem;
import com.i7391.i7391App.model.SiteNoticeModel;
import com.i7391.i7391App.model.homefragment.Banner;
import com.i7391.i7391App.model.homefragment.HomeFragmentModel;
import com.i7391.i7391App.model.homefragment.HomeMoreChoices;
import com.i7391.i7391App.model.homefragment.HotCardsOrHotGames;
import com.i7391.i7391App.presenter.HomePresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.convenientbanner.BannerPageAdapter.Holder;
import com.i7391.i7391App.uilibrary.convenientbanner.CBViewHolderCreator;
import com.i7391.i7391App.uilibrary.convenientbanner.ConvenientBanner;
import com.i7391.i7391App.uilibrary.convenientbanner.OnPageClickListener;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.verticalbannerview.VerticalBannerAdapter;
import com.i7391.i7391App.uilibrary.verticalbannerview.VerticalBannerView;
import com.i7391.i7391App.uilibrary.views.GroupManagerGridView;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * 首頁
 */
@SuppressLint("ValidFragment")
public class MainFragment_Home extends BaseFragment implements HomeFragmentView {
    /**
     * Carousel entries in page order. BannerClickListener indexes this list with the clicked page
     * position, so it must stay aligned with the URL list handed to initBanner.
     */
    private List<Banner> banners;
    private ConvenientBanner banner;
    /**
     * Fixed shortcut tiles built in initMoreChoices. Each tile's position value, not its index in
     * this list, selects the branch in the grid click switch.
     */
    private List<HomeMoreChoices> moreChoices;
    private GroupManagerGridView moreChoicesGrid;
    private BaseListAdapter<HomeMoreChoices> moreChoicesAdapter;

    private TextView mobileGameEntry;
    private TextView onlineGameEntry;
    private TextView steamGameEntry;
    private TextView cardListEntry;

    private LinearLayout contentLayout;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private TextView refreshStatusText;
    private TextView refreshTimeText;

    private LinearLayout announcementLayout;
    private VerticalBannerView announcementView;
    private TextView announcementEntry;

    /**
     * Online-game row data, copied from the model in showHomeData and fed to onlineGameAdapter.
     */
    private List<Banner> bannerOnline;

    private RecyclerView recommendRecycler;
    private RecyclerAdapter<Banner> recommendAdapter;
    private List<Banner> recommendBanners;

    private RecyclerView hotCardsRecycler;
    private List<HotCardsOrHotGames> hotCards;
    private RecyclerAdapter<HotCardsOrHotGames> hotCardsAdapter;

    private RecyclerView hotGamesRecycler;
    private List<HotCardsOrHotGames> hotGames;
    private RecyclerAdapter<HotCardsOrHotGames> hotGamesAdapter;

    private RecyclerView steamRecycler;
    private List<Banner> steamBanners;
    private RecyclerAdapter<Banner> steamAdapter;

    private RecyclerView onlineGameRecycler;
    private RecyclerAdapter<Banner> onlineGameAdapter;

    private AppLovinAdView appLovinAdView;
    private AdView adMobView;
    /**
     * Replaced on every loadFacebookAd call, and the old view is removed from adContainer and
     * destroyed first. Listener callbacks compare the reporting ad against this field by identity,
     * so events from a replaced view are ignored.
     */
    private com.facebook.ads.AdView facebookAdView;
    private RelativeLayout adContainer;
    /**
     * Inflated once and kept for the life of the fragment. onCreateView returns it again after
     * detaching it from its old parent, so the views, adapters and listeners set up in initViews
     * survive view recreation.
     */
    private View contentView;
    private HomePresenter presenter;
    /**
     * Set in onAttach by casting the host, so the host must be a MainActivity. Used to switch tabs
     * from tile and entry clicks.
     */
    private MainActivity mainActivity;
    /**
     * Receives the result of the most recent permission request. Each startPermissionRequest call
     * replaces it.
     */
    private SelectionListener permissionCallback;

    /**
     * Created lazily on the first non-empty notice list. While it is null the strip has never been
     * filled, which is why onPause, onResume and onStop check it before touching announcementView.
     */
    private AnnouncementAdapter announcementAdapter;

    /**
     * Rebuilds the carousel with one page per URL, in the same order as banners, and restarts auto
     * paging every 5000 ms. It runs on every showHomeData, so each refresh replaces the pages and
     * the click listener.
     */
    private void initBanner(List<String> data) {
        banner = (ConvenientBanner) contentView.findViewById(R.id.banner10);
        //自定義你的Holder，實現更多自定義界面，例如displayer爲RoundedImageView，實現圓角圖片效果。
        banner.setPages(
                new CBViewHolderCreator<NetworkImageHolder>() {
                    @Override
                    public NetworkImageHolder createHolder() {
                        return new NetworkImageHolder();
                    }
                }, data);

        banner.setPageIndicator(new int[]{R.drawable.selected_bg, R.drawable.unselect_bg});//设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的IndicatorView,不需要圆点指示器可用不设
        banner.setPageTransformer(ConvenientBanner.PageTransformerType.DefaultTransformer);//设置翻页的效果，不需要翻页效果可用不设。
        banner.setOnItemClickListener(new BannerClickListener());
        banner.notifyDataSetChanged();
        banner.startTurning(5000L);
    }

    /**
     * Creates each carousel page. createView makes a centre-cropped IMBaseImageView. updateView
     * sets the default banner drawable and a zero corner radius before passing the page's URL to
     * the image view.
     */
    private class NetworkImageHolder implements Holder<String> {
        private IMBaseImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new IMBaseImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, String data) {
            imageView.setDefaultImageRes(R.drawable.default_banner);
            imageView.setCorner(0);
            imageView.setImageUrl(data);
        }
    }

    /**
     * Maps a clicked page back to its Banner. Example: a click on the third page gives position 2,
     * so banners.get(2) is opened. This relies on initBanner receiving URLs built from banners in
     * the same order.
     */
    private class BannerClickListener implements OnPageClickListener {
        @Override
        public void onItemClick(int position) {

            Banner bannerItem = banners.get(position);

            openBanner(bannerItem);
        }

    }

    /**
     * Order matters here. Views must be looked up before initAdapters attaches adapters to them,
     * and the adapters must exist before showHomeData at the end calls clear and addAll on them.
     */
    private void initViews() {
        adMobView = contentView.findViewById(R.id.adMobView);
        adContainer = contentView.findViewById(R.id.adContainer);

        // The title bar's search text, customer-service icon and QR scan icon all route to this
        // fragment's onClick, which switches on the view id.
        setLeftTextVisible(true);
        showIconTip(R.drawable.ico_qrscan);
        showRightIcon(R.drawable.ico_customer);

        leftText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        iconLayout.setOnClickListener(this);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.main_10_contentLayout);
        swipeRefreshLayout = (MySwipeRefreshLayout) contentView.findViewById(R.id.main_10_swipeRefreshLayout);
        refreshStatusText = (TextView) contentView.findViewById(R.id.tv_refresh_main_status);
        refreshTimeText = (TextView) contentView.findViewById(R.id.tv_refresh_main_date);

        cardListEntry = (TextView) contentView.findViewById(R.id.tv_main_10_card_entry);
        mobileGameEntry = (TextView) contentView.findViewById(R.id.tv_main_10_mobile_entry);
        onlineGameEntry = (TextView) contentView.findViewById(R.id.tv_main_10_online_game_entry);
        steamGameEntry = (TextView) contentView.findViewById(R.id.tv_main_10_steam_entry);

        moreChoicesGrid = (GroupManagerGridView) contentView.findViewById(R.id.grdMoreChoices);

        announcementLayout = (LinearLayout) contentView.findViewById(R.id.announcementLayout);
        // Hidden until showHomeNotice receives a non-empty notice list.
        announcementLayout.setVisibility(View.GONE);
        announcementView = (VerticalBannerView) contentView.findViewById(R.id.vcview);
        announcementEntry = (TextView) contentView.findViewById(R.id.tv_main_10_announcement_entry);

        // Each row gets its own LinearLayoutManager because a RecyclerView layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager hotCardsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager hotGamesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager steamLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager onlineGameLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        hotCardsRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_main_10_hot_cards);
        hotGamesRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_main_10_hot_game);
        steamRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_main_10_steam);
        onlineGameRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_main_10_online_game);
        recommendRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_main_10_recommend);

        hotCardsRecycler.setLayoutManager(hotCardsLayoutManager);
        hotGamesRecycler.setLayoutManager(hotGamesLayoutManager);
        steamRecycler.setLayoutManager(steamLayoutManager);
        onlineGameRecycler.setLayoutManager(onlineGameLayoutManager);
        // Recommendations are laid out three per row, unlike the other rows, which scroll
        // horizontally.
        recommendRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        hotCardsRecycler.setFocusable(false);
        steamRecycler.setFocusable(false);
        hotGamesRecycler.setFocusable(false);
        onlineGameRecycler.setFocusable(false);
        recommendRecycler.setFocusable(false);


        initMoreChoices();
        initAdapters();
        bindClickListeners();
        initSwipeRefresh();

        // A home model ShopApplication already holds is shown at once, so the page has content
        // before the network answers. When it is null, the page waits for the presenter.
        HomeFragmentModel model = ShopApplication.getHomeFragmentModel();
        if (model != null) {
            showHomeData(model);
        }
    }

    /**
     * Does nothing if the fragment has no context or is detached. Otherwise it tears down any
     * previous Facebook view so that only one lives in adContainer, then creates, adds and loads a
     * new 90-high banner. On error it falls back to loadAdMobAd; on success it shows the
     * container.
     */
    private void loadFacebookAd() {
        if (context == null || !isAdded()) {
            return;
        }

        if (facebookAdView != null) {
            adContainer.removeView(facebookAdView);
            facebookAdView.destroy();
            facebookAdView = null;
        }

        // Instantiate a AdView object.
        facebookAdView = new com.facebook.ads.AdView(context, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        // Add the ad view to your activity layout
        adContainer.addView(facebookAdView);
        // Request an ad
        facebookAdView.loadAd();

        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                AppLog.logError("FB 广告加载失敗 errorCode = " + error.getErrorCode() + error.getErrorMessage());

                // Only an error from the current view triggers the AdMob fallback. A late error
                // from a view that has since been replaced is only logged.
                if(ad == facebookAdView){
                    loadAdMobAd();
                    return;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                AppLog.logError("FB 广告完成加载");
                // The container is made visible only when the view currently held in
                // facebookAdView finishes loading.
                if (ad == facebookAdView) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                if (ad == facebookAdView) {

                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                if (ad == facebookAdView) {

                }
            }
        });
    }


    /**
     * The four section entries and the announcement entry share onClick, which tells them apart by
     * view id.
     */
    private void bindClickListeners() {
        cardListEntry.setOnClickListener(this);
        mobileGameEntry.setOnClickListener(this);
        steamGameEntry.setOnClickListener(this);
        onlineGameEntry.setOnClickListener(this);
        announcementEntry.setOnClickListener(this);
    }

    /**
     * Builds five tiles, all created open, so the adapter shows their enabled images. Their
     * position values are 0, 1, 2, 4 and 5, and the click switch uses those values. For example,
     * the fourth tile in the list carries 4 and runs case 4.
     */
    private void initMoreChoices() {
        moreChoices = new ArrayList<>();
        moreChoices.add(new HomeMoreChoices(R.drawable.more_points_card_enable, R.drawable.more_points_card_unable, true, getResources().getString(R.string.buy_points_card), 0, getResources().getString(R.string.enable)));
        moreChoices.add(new HomeMoreChoices(R.drawable.more_package_card_enable, R.drawable.more_package_card_unable, true, getResources().getString(R.string.buy_game_package), 1, getResources().getString(R.string.enable)));
        moreChoices.add(new HomeMoreChoices(R.drawable.more_virtual_treasure_chest_enable, R.drawable.more_virtual_treasure_chest_unable, true, getResources().getString(R.string.virtual_treasure), 2, getResources().getString(R.string.enable)));
        moreChoices.add(new HomeMoreChoices(R.drawable.more_money_single_enable, R.drawable.more_money_single_unable, true, getResources().getString(R.string.more_payment_agency), 4, getResources().getString(R.string.enable)));
        moreChoices.add(new HomeMoreChoices(R.drawable.more_report, R.drawable.more_report, true, getResources().getString(R.string.more_report_jincheng), 5, getResources().getString(R.string.enable)));
    }
    
    /**
     * Gives pull feedback in two states. Below the threshold it shows the "pull" text; past the
     * threshold it shows the "release" text. Both show the last refresh time stored under
     * PRE_REFRESH_TIME_NO_3 by stopRefreshing. onRefresh asks the presenter for home data, or ends
     * the refresh right away when offline or detached.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (MySwipeRefreshLayout) contentView.findViewById(R.id.main_10_swipeRefreshLayout);
        refreshStatusText = (TextView) contentView.findViewById(R.id.tv_refresh_main_status);
        refreshTimeText = (TextView) contentView.findViewById(R.id.tv_refresh_main_date);
        swipeRefreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullBelowThreshold() {              
                refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh));
                String lastRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_3", "");
                // An empty string is the default passed to PrefsHelper.get, so it means no refresh
                // has finished yet, and the "never refreshed" text is shown instead of a time.
                if (("").equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.never_refresh));
                }
                else {
                    refreshTimeText.setText(getResources().getString(R.string.last_refresh) + lastRefreshTime);
                }
            }

            @Override
            public void onPullPastThreshold() {                
                refreshStatusText.setText(getResources().getString(R.string.release_to_refresh));
                String lastRefreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_3", "");
                if (("").equals(lastRefreshTime) || lastRefreshTime == null) {
                    refreshTimeText.setText(getResources().getString(R.string.never_refresh));
                }
                else {
                    refreshTimeText.setText(getResources().getString(R.string.last_refresh) + lastRefreshTime);
                }
            }

            @Override
            public void onRefresh() {               
                refreshStatusText.setText(getResources().getString(R.string.refreshing));
                if (checkNetwork() && isAdded()) {
                    // Passes true only when ShopApplication holds no home model yet. The same rule
                    // is used for the session-expired retry in onApiResult.
                    presenter.loadHomeData(ShopApplication.getHomeFragmentModel() == null);                 
                }
                else {
                    // stopRefreshing acts only if the layout reports it is refreshing, so this
                    // ends the spinner the pull just started.
                    stopRefreshing();
                }
            }
        });
    }

    /**
     * Returns early when offline, when the host activity is finishing or when the fragment is
     * detached. Otherwise it dispatches on the banner type. getData1 carries a URL for type -1, a
     * numeric id for types 0, 1, 2 and 4 (parsed with Integer.parseInt, which throws
     * NumberFormatException on non-numeric text), and a goods number string for type 3. Any other
     * type does nothing. Example: type 2 with data1 "15" opens GoodsListActivity with id 15 and
     * list type "card".
     */
    private void openBanner(Banner bannerItem) {
        if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
            return;
        }

        int bType = bannerItem.getType();
        switch (bType) {
            case -1:     // 網頁
                Intent webIntent = new Intent(context, WebViewActivity.class);
                webIntent.putExtra("KEY_WEBVIEW_LOADURL", bannerItem.getData1());
                startActivity(webIntent);
                break;
            case 0:     //手遊專區
                Intent gameListIntent = new Intent(context, GoodsListActivity.class);
                gameListIntent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", Integer.parseInt(bannerItem.getData1()));
                gameListIntent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "game");
                startActivity(gameListIntent);
                break;
            case 1:     //熱門遊戲點數卡，超值優惠的卡片和遊戲
            case 2:
                Intent cardListIntent = new Intent(context, GoodsListActivity.class);
                cardListIntent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", Integer.parseInt(bannerItem.getData1()));
                cardListIntent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                startActivity(cardListIntent);
                break;
            case 3:     //點數卡，手遊專區，火線推薦商品，線上遊戲的 商品詳情
                Intent goodsDetailIntent = new Intent(context, GoodsDetailFragmentActivity.class);
                goodsDetailIntent.putExtra("KEY_GOODS_NO", bannerItem.getData1());
                startActivity(goodsDetailIntent);
                break;
            case 4:     //活動
                Intent promotionIntent = new Intent(context, PromotionActivity.class);
                promotionIntent.putExtra("KEY_PROMOTION_ACTIVITY_ID", Integer.parseInt(bannerItem.getData1()));
                startActivity(promotionIntent);
                break;
        }
    }

    // 判斷權限，允許打開相機權限後的回應
    private void onPermissionGranted() {
        // All three forwarders drop the result when no callback has been set.
        if (permissionCallback != null)
            permissionCallback.onGranted();
    }

    // 拒絕權限，且未選擇不再詢問後的回應
    private void showPermissionRationale(List<String> permissions) {
        if (permissionCallback != null)
            permissionCallback.onDenied(permissions);
    }

    // 拒絕相機權限，且否選擇不再詢問後的回應
    private void showPermissionDenied(List<String> permissions) {
        if (permissionCallback != null)
            permissionCallback.onDeniedForever(permissions);
    }

    /**
     * Copies the model's six lists into fields, rebuilds the carousel from the banner image URLs,
     * then replaces each row's contents with clear followed by addAll. getBanners must return a
     * non-null list, because the loop iterates it directly.
     */
    private void showHomeData(HomeFragmentModel homeFragmentModel) {
        long before = System.currentTimeMillis();

        banners = homeFragmentModel.getBanners();
        bannerOnline = homeFragmentModel.getBannerOnline();
        recommendBanners = homeFragmentModel.getBannerRecomend();
        steamBanners = homeFragmentModel.getBannerSteam();
        hotCards = homeFragmentModel.getHotCards();
        hotGames = homeFragmentModel.getHotGames();

        List<String> urls = new ArrayList<>();
        // URLs are collected in banner order, so page n of the carousel stays tied to
        // banners.get(n) for click handling.
        for (Banner bannerItem : banners) {
            urls.add(bannerItem.getImgUrl());
        }
        initBanner(urls);

        hotCardsAdapter.clear();
        hotCardsAdapter.addAll(hotCards);

        steamAdapter.clear();
        steamAdapter.addAll(steamBanners);

        hotGamesAdapter.clear();
        hotGamesAdapter.addAll(hotGames);

        recommendAdapter.clear();
        recommendAdapter.addAll(recommendBanners);

        onlineGameAdapter.clear();
        onlineGameAdapter.addAll(bannerOnline);
    }

    /**
     * Acts only while the layout reports refreshing. After 1000 ms it checks the host again, then
     * resets the spinner, stores the current time formatted by DateTimeUtils under
     * PRE_REFRESH_TIME_NO_3 for the next pull's display, and restores the "pull" text. It is
     * reached from onRefresh's offline path, onApiResult and showHomeFragment.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout.isRefreshing()) {     
            // 延迟 1 秒执行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after the user has left, so the activity and
                    // attachment are checked again before any view or resource is touched.
                    if (((Activity) context).isFinishing() || !isAdded()) {
                        return;
                    }
                    else {                                             
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.resetNow();
                        String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_3", refreshTime);
                        refreshStatusText.setText(getResources().getString(R.string.pull_to_refresh));            
                    }
                }
            }, 1000);
        }
    }

    /**
     * Creates the six adapters and attaches them. The four product rows and the recommendation
     * grid start empty until showHomeData fills them. The tile grid is filled here from
     * moreChoices, because its content does not come from the server.
     */
    private void initAdapters() {
        hotCardsAdapter = new RecyclerAdapter<HotCardsOrHotGames>(context, R.layout.item_home_hot_products) {
            @Override
            protected void convert(RecyclerViewHolder holder, final HotCardsOrHotGames hotCardsOrHotGames) {
                // The view with id line_left is shown only on the item at position 0 of the row.
                holder.setVisible(R.id.line_left, holder.getPosition() == 0);

                IMBaseImageView imageView = (IMBaseImageView) holder.getView(R.id.product_IMageView);
                imageView.setDefaultImageRes(R.drawable.default_img_1);
                imageView.setCorner(20);
                // The image path is built from getBId alone. Example: BId 12 gives the file
                // card_pic_12.jpg under the card picture folder. Items without a matching file
                // keep the default drawable set just above.
                imageView.setImageUrl("https://pic.gameshop.example/card/card_pic_" + hotCardsOrHotGames.getBId() + ".jpg");

                holder.setText(R.id.tv_goods_title, hotCardsOrHotGames.getText());

                holder.setOnClickListener(R.id.layout_productMain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click that AppUtils.isFastClick flags is dropped before tracking, so a
                        // rapid double tap does not open two screens.
                        if(AppUtils.isFastClick()){
                            return;
                        }
                        trackEvent("home", "card list click", "");
                        if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                            return;
                        }

                        Intent intent = new Intent(context, GoodsListActivity.class);
                        // Uses the same extras as openBanner does for types 1 and 2, so
                        // GoodsListActivity receives the BId as its id and "card" as the list
                        // type.
                        intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", hotCardsOrHotGames.getBId());
                        intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card");
                        startActivity(intent);
                    }
                });
            }
        };

        // Steam row items are Banners, so clicks go through openBanner and the banner's type
        // decides where they go. The click is tracked under the same event label as the
        // online-game row.
        steamAdapter = new RecyclerAdapter<Banner>(context, R.layout.item_home_hot_products_111) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Banner banner) {
                holder.setVisible(R.id.line_left, holder.getPosition() == 0);

                holder.setText(R.id.tv_title, banner.getNcTitle());

                IMBaseImageView imageView = (IMBaseImageView) holder.getView(R.id.product_IMageView);
                imageView.setDefaultImageRes(R.drawable.default_img_1);
                imageView.setCorner(10);
                imageView.setImageUrl(banner.getImgUrl());

                holder.setOnClickListener(R.id.layout_productMain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppUtils.isFastClick()){
                            return;
                        }
                        trackEvent("home", "online game click", "");
                        openBanner(banner);
                    }
                });
            }
        };

        // Same as the hot-card row, except that images come from the game folder (game_pic_ plus
        // BId) and the list type is "game", matching openBanner's type 0.
        hotGamesAdapter = new RecyclerAdapter<HotCardsOrHotGames>(context, R.layout.item_home_hot_products) {
            @Override
            protected void convert(RecyclerViewHolder holder, final HotCardsOrHotGames hotCardsOrHotGames) {
                holder.setVisible(R.id.line_left, holder.getPosition() == 0);

                IMBaseImageView imageView = (IMBaseImageView) holder.getView(R.id.product_IMageView);
                imageView.setDefaultImageRes(R.drawable.default_img_1);
                imageView.setCorner(20);
                imageView.setImageUrl("https://pic.gameshop.example/game/game_pic_" + hotCardsOrHotGames.getBId() + ".jpg");

                holder.setText(R.id.tv_goods_title, hotCardsOrHotGames.getText());

                holder.setOnClickListener(R.id.layout_productMain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppUtils.isFastClick()){
                            return;
                        }
                        trackEvent("home", "mobile game click", "");
                        if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                            return;
                        }

                        Intent intent = new Intent(context, GoodsListActivity.class);
                        intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", hotCardsOrHotGames.getBId());
                        intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "game");
                        startActivity(intent);
                    }
                });
            }
        };

        // Each tile shows its enabled or disabled image depending on isOpen. A click switches on
        // the tile's position value, set in initMoreChoices, and not on its grid index.
        moreChoicesAdapter = new BaseListAdapter<HomeMoreChoices>(context, R.layout.item_homefragment_more_choices_grddview) {
            @Override
            protected void convert(final ViewHolder holder, final HomeMoreChoices item) {
                int resImgId = item.isOpen() ? item.getImgEnable() : item.getImgUnable();
                holder.setImageResource(R.id.imgMoreChoices, resImgId);
                holder.setText(R.id.tvMoreChoices, item.getName());

                holder.setOnClickListener(R.id.llMoreChoices, new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {
                        // Every branch drops fast repeat clicks first. Branches that check isOpen
                        // show the tile's closed message for 3000 ms when it is closed.
                        switch (item.getPostion()) {
                            case 0:
                                AppLog.logError("點數卡");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                trackEvent("home", "card head", "");
                                // Cases 0 and 1 differ only in the sub-position they store, 0
                                // versus 3. Both set the "appoint" flag to "1" before switching
                                // MainActivity to tab 1.
                                PrefsHelper.put(context, "KEY_main_card_position_appoint", "1");
                                PrefsHelper.put(context, "KEY_main_card_position", 0);
                                mainActivity.setCurrentTab(1);
                                break;
                            case 1:
                                AppLog.logError("產包");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                trackEvent("home", "game package head", "");
                                PrefsHelper.put(context, "KEY_main_card_position_appoint", "1");
                                PrefsHelper.put(context, "KEY_main_card_position", 3);
                                mainActivity.setCurrentTab(1);
                                break;
                            case 2:
                                AppLog.logError(getResources().getString(R.string.virtual_treasure));
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                trackEvent("home", "get virtual treasure head", "");
                                if (item.isOpen()) {
                                    // Even when the tile is open, the screen opens only if the
                                    // network is available and the host is still alive; otherwise
                                    // the click is silently ignored.
                                    if (checkNetwork() && !((Activity) context).isFinishing() && isAdded()) {
                                        Intent intent = new Intent(context, PromotionListActivity.class);
                                        intent.putExtra("Key_my_promotion", 0);
                                        startActivity(intent);
                                    }
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                                break;
                            case 3:
                                AppLog.logError("輕鬆遊");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                trackEvent("home", "gameportal head", "");
                                if (item.isOpen()) {

                                    if (checkNetwork() && !((Activity) context).isFinishing() && isAdded()) {
                                        Intent intent = new Intent(context, WebViewActivity.class);
                                        intent.putExtra("KEY_WEBVIEW_LOADURL", "http://www.gameportal.example");
                                        startActivity(intent);
                                    }
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                                break;
                            case 4:
                                AppLog.logError("遊戲資訊");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                trackEvent("home", "press center head", "");
                                if (item.isOpen()) {

                                    if (checkNetwork() && !((Activity) context).isFinishing() && isAdded()) {
                                        Intent intent = new Intent(context, WebViewActivity.class);
                                        intent.putExtra("KEY_WEBVIEW_LOADURL", "https://bbs.gameshop.example/");
                                        startActivity(intent);
                                    }
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                                break;
                            case 5:
                                AppLog.logError("紅利抽獎");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                // The lottery event is tracked only for an open tile. A user who
                                // is not logged in is sent to goToLogin(true) instead of the
                                // lottery screen.
                                if (item.isOpen()) {
                                    trackEvent("home", "lottery", "");
                                    if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                                        return;
                                    }

                                    if (isLoggedIn()) {
                                        Intent intent = new Intent(context, BonusLuckdrawActivity.class);
                                        startActivity(intent);
                                    } else {
                                        goToLogin(true);
                                    }
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                                break;

                            case 20: //手游专区
                                AppLog.logError("手遊專區");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                // Same effect as the mobile-game entry in onClick: stores game
                                // sub-position 3, then switches to tab 2.
                                PrefsHelper.put(context, "KEY_main_game_position", 3);
                                mainActivity.setCurrentTab(2);
                                break;
                            case 21: // 宝物商城
                                AppLog.logError("寶物商城");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }

                                if (item.isOpen()) {
                                    showTimedMessage("寶物商城", 3000, true);
                                    return;
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                            case 22: // 便民服务
                                AppLog.logError("便民服務");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }

                                if (item.isOpen()) {
                                    showTimedMessage("便民服務", 3000, true);
                                    return;
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                            case 23: // 代儲專區
                                AppLog.logError("代儲專區");
                                if (AppUtils.isFastClick()) {
                                    return;
                                }

                                // Unlike cases 21 and 22, the open branch here ends with break
                                // rather than return. The effect is the same because nothing
                                // follows the switch.
                                if (item.isOpen()) {
                                    showTimedMessage("代儲專區", 3000, true);
                                    break;
                                } else {
                                    showTimedMessage(item.getClosedMessage(), 3000, true);
                                    return;
                                }
                            case 100:
                                if (AppUtils.isFastClick()) {
                                    return;
                                }

                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("KEY_WEBVIEW_LOADURL", "http://trade.goodsmarket.example/GoodsDetail_S04-180709-1593414224_1.shtml");
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }
        };

        // Only the button inside each recommendation cell is given a click listener. That listener
        // passes the cell's Banner to openBanner.
        recommendAdapter = new RecyclerAdapter<Banner>(context, R.layout.item_home_recommened) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Banner banner) {
                holder.setText(R.id.tv_title, banner.getNcTitle());
                holder.setText(R.id.tv_content, banner.getSubTitle());
                IMBaseImageView imageView = (IMBaseImageView) holder.getView(R.id.iv_products);
                imageView.setDefaultImageRes(R.drawable.default_img_1);
                imageView.setCorner(20);
                imageView.setImageUrl(banner.getImgUrl());

                View btn = holder.getView(R.id.btn_recommend);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppUtils.isFastClick()){
                            return;
                        }
                        trackEvent("home", "recommendation click", "");
                        openBanner(banner);
                    }
                });
            }
        };

        // Built like steamAdapter, with Banner items, a corner radius of 10 and clicks routed
        // through openBanner, but fed from bannerOnline.
        onlineGameAdapter = new RecyclerAdapter<Banner>(context, R.layout.item_home_hot_products_111) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Banner banner) {
                holder.setVisible(R.id.line_left, holder.getPosition() == 0);

                holder.setText(R.id.tv_title, banner.getNcTitle());

                IMBaseImageView imageView = (IMBaseImageView) holder.getView(R.id.product_IMageView);
                imageView.setDefaultImageRes(R.drawable.default_img_1);
                imageView.setCorner(10);
                imageView.setImageUrl(banner.getImgUrl());

                holder.setOnClickListener(R.id.layout_productMain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppUtils.isFastClick()){
                            return;
                        }
                        trackEvent("home", "online game click", "");
                        openBanner(banner);
                    }
                });
            }
        };

        // Adapters are attached before any data arrives. Only the tile grid is filled here, with
        // clear and addAll.
        recommendRecycler.setAdapter(recommendAdapter);
        moreChoicesGrid.setAdapter(moreChoicesAdapter);
        hotCardsRecycler.setAdapter(hotCardsAdapter);
        steamRecycler.setAdapter(steamAdapter);
        hotGamesRecycler.setAdapter(hotGamesAdapter);
        onlineGameRecycler.setAdapter(onlineGameAdapter);

        moreChoicesAdapter.clear();
        moreChoicesAdapter.addAll(moreChoices);
    }

    /**
     * Ends the refresh spinner first, whatever the request. For the home-data tag, if
     * handleSessionExpired returns true the home request is sent again at once; otherwise the
     * message is shown for 3000 ms. Other tags only stop the spinner.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        stopRefreshing();

        if ("獲取首頁數據失敗".equals(requestTag)) {
            if (handleSessionExpired(message)) {
                presenter.loadHomeData(ShopApplication.getHomeFragmentModel() == null);
                return;
            }
            showTimedMessage(message, 3000, false);
        }
    }

    /**
     * Only permissions not yet granted are requested. If all are already granted, the callback's
     * onGranted runs directly.
     */
    public void checkAndRequestPermissions(@NonNull String[] permissions) {   // 檢查並請求尚未取得的權限
        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : permissions) {
            // getContext must be non-null here, so this must only run while the fragment is
            // attached.
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(permission);
        }

        if (!permissionsNeeded.isEmpty()) {
            // Before API 23 there are no runtime requests. A permission missing there produces no
            // callback at all. Request code 1 is the only code onRequestPermissionsResult handles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 詢問所有的權限
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
            }
        } else
            onPermissionGranted();
    }

    /**
     * The callback is stored before the check because checkAndRequestPermissions may call
     * onGranted synchronously when everything is already granted.
     */
    public void startPermissionRequest(String[] permission, SelectionListener callback) {
        setPermissionCallback(callback);
        checkAndRequestPermissions(permission);
    }

    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    /**
     * A null model shows a server-error message for 3000 ms and returns. Otherwise the data is
     * shown first and the pull-to-refresh is ended after it.
     */
    @Override
    public void showHomeFragment(HomeFragmentModel homeFragmentModel) {
        if (homeFragmentModel == null){
            showTimedMessage("伺服器不給力", 3000, false);
            return;
        }
        showHomeData(homeFragmentModel);
        stopRefreshing();
    }


    /**
     * Feeds the vertical announcement strip. Each row is inflated from
     * layout_home_announcement_item. Notices of type 1 are drawn orange and bold, and all others
     * grey. A tap opens the notice URL in WebViewActivity when online and attached.
     */
    class AnnouncementAdapter extends VerticalBannerAdapter<SiteNoticeItem> {

        public AnnouncementAdapter(List<SiteNoticeItem> datas) {
            super(datas);
        }


        @Override
        public View createView(VerticalBannerView banner) {
            // Inflated with no parent; the VerticalBannerView that calls createView is what places
            // the row.
            return LayoutInflater.from(banner.getContext()).inflate(R.layout.layout_home_announcement_item, null);
        }

        @Override
        public void bindView(View view, final SiteNoticeItem siteNoticeItem) {
            // Rows may be bound after the host starts finishing, so binding is skipped in that
            // case to avoid touching resources.
            if (((Activity) context).isFinishing() || !isAdded()) {
                return;
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.tvcview);
            int type = siteNoticeItem.getType();
            tvTitle.setTextColor(ContextCompat.getColor(type == 1 ? context : context, type == 1 ? R.color.orange : R.color.grayText));
            tvTitle.getPaint().setFakeBoldText(siteNoticeItem.getType() == 1);
            tvTitle.setText(siteNoticeItem.getTitle());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                        return;
                    }
                    trackEvent("member center", "announcement click", "");

                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("KEY_WEBVIEW_LOADURL", siteNoticeItem.getUrl());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Ignored when offline or detached. A non-empty list shows the strip. The adapter is created
     * and attached on the first call; later calls stop scrolling and swap in the new data.
     * Scrolling then starts again. A null or empty list hides the strip.
     */
    @Override
    public void showHomeNotice(SiteNoticeModel siteNoticeModel) {
        if (!checkNetwork() || !isAdded()) {
            return;
        }

        List<SiteNoticeItem> data = siteNoticeModel.getData();

        if (data != null && data.size() != 0) {

            announcementLayout.setVisibility(View.VISIBLE);

            if (announcementAdapter == null) {
                announcementAdapter = new AnnouncementAdapter(siteNoticeModel.getData());
                announcementView.setAdapter(announcementAdapter);
            } else {
                // Scrolling is stopped before setData so the list is swapped while the view is
                // idle, and it is restarted a few lines below.
                announcementView.stopScroll();
                announcementAdapter.setData(siteNoticeModel.getData());
            }

            announcementLayout.setVisibility(View.VISIBLE);
            announcementView.startScroll();

        } else {

            announcementLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast throws ClassCastException when the fragment is attached to any activity other
        // than MainActivity.
        mainActivity = (MainActivity) context;
    }

    /**
     * super.onClick runs first for every view. The switch then handles this fragment's own ids,
     * and unknown ids fall through to default.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.icon_layout:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("home", "home_scan", "");
                AppLog.logError("二维碼掃描");

                // 判斷手機是否有權限，並給照相機權限跳出
                startPermissionRequest(new String[]{Manifest.permission.CAMERA}, new SelectionListener() {
                    @Override
                    public void onDeniedForever(List<String> permission) {
                        String message = "";
                        // The message is chosen from the first denied permission. Only CAMERA and
                        // READ_EXTERNAL_STORAGE have texts; any other permission leaves the
                        // message empty.
                        if (permission.get(0).equals(Manifest.permission.CAMERA))
                            message = getResources().getString(R.string.MSG_RATIONALE_FOR_CAMMERA_PERMISSION);
                        else if (permission.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            message = getResources().getString(R.string.MSG_RATIONALE_FOR_READ_EXTERNAL_PERMISSION);
                        // 提示前往設定開啟權限
                        new AlertDialog.Builder(context)
                                .setMessage(message)
                                .setPositiveButton(getResources().getString(R.string.MSG_FOR_GO_TO_SETTING), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onDenied(List<String> permission) {
                        String message = "";
                        if (permission.get(0).equals(Manifest.permission.CAMERA))
                            message = getResources().getString(R.string.MSG_RATIONALE_FOR_CAMMERA_PERMISSION);
                        else if (permission.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            message = getResources().getString(R.string.MSG_RATIONALE_FOR_READ_EXTERNAL_PERMISSION);
                        // 提示前往設定開啟權限
                        new AlertDialog.Builder(context)
                                .setMessage(message)
                                .setPositiveButton(getResources().getString(R.string.MSG_FOR_GO_TO_SETTING), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                })
                                .show();
                    }

                    // 同意相機權限後的回應
                    @Override
                    public void onGranted() {
                        if (isCameraAvailable()) {
                            if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                                return;
                            }
                            Intent openCameraIntent = new Intent(context, MipcaActivityCapture.class);
                            startActivity(openCameraIntent);
                        } else {
                            showMessageDialog(getResources().getString(R.string.MSG_RATIONALE_FOR_CAMMERA_PERMISSION));
                        }
                    }
                });
                break;

            case R.id.right_icon:

                if(AppUtils.isFastClick()){
                    return;
                }

                // Customer service opens only when online and the host is alive. The URL extra is
                // handed to CustomerServiceActivity as is.
                if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                    return;
                }
                Intent h5_Intent =
                        new Intent(context, CustomerServiceActivity.class);
                h5_Intent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_COMPANY_ID&arg=YOUR_ARG_ID&u_cust_id=11111&u_cust_name=11111");
                startActivity(h5_Intent);
                break;

            case R.id.left_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("home", "search input box", "");

                if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                    return;
                }

                // 搜尋商品
                startActivity(new Intent(context, SearchActivity.class));
                break;

            case R.id.tv_main_10_card_entry:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("home", "card list entry", "");

                // The card entry switches straight to tab 1 without writing any sub-position,
                // unlike the card tiles in the grid.
                if (mainActivity != null && !mainActivity.isFinishing()) {
                    mainActivity.setCurrentTab(1);
                }

                break;
            case R.id.tv_main_10_mobile_entry:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("home", "mobile game entry", "");

                if (((Activity) context).isFinishing()) {
                    return;
                }
                // The mobile, online and steam entries each store a game sub-position in
                // KEY_main_game_position (3, 4 and 1) before switching MainActivity to tab 2.
                PrefsHelper.put(context, "KEY_main_game_position", 3);
                if (mainActivity != null && !mainActivity.isFinishing()) {
                    mainActivity.setCurrentTab(2);
                }
                break;
            case R.id.tv_main_10_online_game_entry:
                if (AppUtils.isFastClick()) {
                    return;
                }
                AppLog.logError("线上游戏");
                trackEvent("home", "online game entry", "");

                PrefsHelper.put(context, "KEY_main_game_position", 4);
                mainActivity.setCurrentTab(2);
                break;
            case R.id.tv_main_10_steam_entry:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("home", "steam game entry", "");

                PrefsHelper.put(context, "KEY_main_game_position", 1);
                mainActivity.setCurrentTab(2);
                break;
            case R.id.tv_main_10_announcement_entry:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("home", "announcement entry", "");

                if (!checkNetwork() || ((Activity) context).isFinishing() || !isAdded()) {
                    return;
                }
                Intent intent = new Intent(context, SiteNoticeActivity.class);
                context.startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * When contentView already exists, it is detached from its previous parent and returned,
     * because a view can have only one parent. The fragment's views are therefore built only once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent(); // 取得上層的 parent view
            if (parent != null) {
                parent.removeView(contentView); // 從上層移除已建立的 view
            }
            return contentView; // 回傳 fragment 內容給上層的 activity
        }
        contentView = inflater.inflate(R.layout.fragment_main_zz_10, rootView);

        // context must be set before initViews, because the layout managers, adapters and resource
        // lookups there all use it.
        context = getActivity();
        initViews();
        return contentView;
    }

    /**
     * Presenter work is cancelled first so no callback arrives during teardown. Carousel paging is
     * then stopped and the ad views are destroyed, with the Facebook view's reference cleared.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.dismissDialog();
            presenter.cancelRequests(context);
        }
        super.onDestroy();

        if (banner != null) {
            banner.stopTurning();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        if(appLovinAdView != null){
            appLovinAdView.destroy();
        }

    }

    @Override
    public void onDestroyView() {
        // Detaches the Facebook ad view from adContainer when the view hierarchy goes away, while
        // contentView itself is kept for reuse by onCreateView.
        adContainer.removeView(facebookAdView);
        super.onDestroyView();
    }

    /**
     * Stops work that runs while visible: announcement scrolling, carousel paging and the AppLovin
     * view when one exists. onResume restarts each of them.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (announcementAdapter != null) {
            announcementView.stopScroll();
        }

        if (banner != null) {
            banner.stopTurning();
        }
        if(appLovinAdView != null){
            appLovinAdView.pause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the code used by checkAndRequestPermissions, is handled. An empty
        // grantResults array, as for an interrupted request, produces no callback.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();

                // Denied entries are collected by index from the aligned arrays. Example:
                // permissions [CAMERA] with results [DENIED] gives the denied list [CAMERA].
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                if (deniedPermissions.isEmpty()) {
                    onPermissionGranted();
                } else {
                    // If any denied permission returns false from
                    // shouldShowRequestPermissionRationale, the whole denied list goes to
                    // onDeniedForever and the rationale callback is skipped.
                    for (String denied : deniedPermissions) {
                        // 狀態一: 被拒絕且選擇了不再詢問，此時 shouldShowRequestPermissionRationale return false
                        if (!shouldShowRequestPermissionRationale(denied)) {
                            showPermissionDenied(deniedPermissions);
                            return;
                        }
                    }
                    showPermissionRationale(deniedPermissions);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is created on the first resume only and kept for later resumes. onDestroy
        // cancels its requests.
        if (presenter == null) {
            presenter = new HomePresenter(this, context);
        }

        trackScreen("home", "", "");

        if (checkNetwork() && isAdded()) {

            // Defaults to true so that a failure while reading the held model still leads to a
            // full load. The value is true whenever ShopApplication holds no home model.
            boolean ignoreCache = true;
            try {
                ignoreCache = ShopApplication.getHomeFragmentModel() == null || "".equals(ShopApplication.getHomeFragmentModel());
            } catch (Exception e) {

            }

            presenter.loadHomeData(ignoreCache);

            presenter.loadSiteNotices();
        }

        // A short-lived thread posts message 4369 to handler, so loadFacebookAd runs on the thread
        // that owns handler rather than on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 4369;
                handler.sendMessage(msg);
            }
        }).start();

        if (appLovinAdView != null) {
            appLovinAdView.resume();
        }

        // What onPause stopped starts again here (a start is always followed by a resume).
        // Carousel paging restarts at the same 5000 ms interval that initBanner uses.
        if (banner != null) {
            banner.startTurning(5000L);
        }

        if (announcementAdapter != null) {
            announcementView.startScroll();
        }
    }

    /**
     * Fallback after a Facebook ad error; also reachable through handler message 4370. It loads a
     * fresh AdRequest into the AdMob view from the layout, shows the view when the ad loads and
     * hides it when loading fails.
     */
    private void loadAdMobAd() {
        if (context == null || !isAdded()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adMobView.setVisibility(View.GONE);
                AppLog.logError("AdMob 广告加载失敗 errorCode = " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobView.setVisibility(View.VISIBLE);
                AppLog.logError("AdMob 广告完成加载");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    // 4369: 載入 Facebook 廣告；4370: 載入 AdMob 廣告
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case 4369:
                    loadFacebookAd();
                    break;
                case 4370:
                    loadAdMobAd();
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        // Announcement scrolling is stopped here as well as in onPause. onResume starts it again.
        super.onStop();

        if (announcementAdapter != null) {
            announcementView.stopScroll();
        }
    }
}
