/*
 * Shows a paged, filterable list of goods for sale, opened for a card, a keyword or a game
 * according to the KEY_GOODSTYPE_SHOW_LIST extra. onCreate builds the views and adapters, then
 * loadFromIntent asks GoodsApi for page 1 and, for cards or games, the popup options. The
 * presenter answers through showGoodsInfo, showCardPoints, showGameServer and onApiResult. Filter
 * popups, pull-to-refresh and load-more change the shared query fields and repeat one searchGoods
 * call with currentPage reset or advanced. GoodsListAdapter reads pagination, userType and the ad
 * fields to place a Facebook banner, or a Google one if Facebook fails, in one row.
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFilterView;
import com.i7391.i7391App.presenter.GoodsApi;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.GoodsInfoModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.model.goodsfilter.CardFilter;
import com.i7391.i7391App.model.goodsfilter.GoodsCard;
import com.i7391.i7391App.model.goodsfilter.GoodsCardPointsModel;
import com.i7391.i7391App.model.goodsfilter.GoodsGameServer;
import com.i7391.i7391App.model.goodsfilter.GoodsGameServerModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;
import com.i7391.i7391App.uilibrary.util.ListViewUtils;
import com.i7391.i7391App.uilibrary.popuwindow.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity implements GoodsFilterView, View.OnClickListener {


    /**
     * Banner built by loadFacebookAd. It is destroyed and set to null on a load error or in
     * onDestroy, and GoodsListAdapter attaches it to the ad row once facebookAdLoaded is true.
     */
    AdView facebookAd;
    /**
     * Fallback banner, created only from the Facebook error path. The adapter shows it when
     * googleAdLoaded is true and facebookAdLoaded is false.
     */
    com.google.android.gms.ads.AdView googleAd;

    /**
     * Stays true until the adapter first binds the ad row, which triggers loadFacebookAd and
     * clears it, so one banner request is made per screen. onCreate sets it back to true.
     */
    boolean firstAdLoad = true;

    /**
     * Set by the ad listeners. On success each listener also calls notifyDataSetChanged, so the ad
     * row is bound again and can pick up the banner.
     */
    boolean facebookAdLoaded = false;
    boolean googleAdLoaded = false;

    private RelativeLayout cardFilterLayout;
    private RelativeLayout levelFilterLayout;

    /**
     * Paging data from the latest goods response. It is null until the first page arrives, and
     * loadNextPage does nothing while it is null. The adapter reads its total to choose the ad
     * row.
     */
    Pagination pagination;

    /**
     * Which popup is open: 0 type, 1 card value, 2 user level, 3 server. The popup adapters read
     * it both to tick the current choice and to decide what a tap changes. Being static, it is
     * shared by every instance of this class.
     */
    private static int filterType;

    private List<CardFilter> typeFilters;

    /**
     * Sent with every search and replaced by the cPostType of the first item in each non-empty
     * response.
     */
    private String postType = "S";
    private List<CardFilter> levelFilters;
    private BaseListAdapter<CardFilter> typeFilterAdapter;
    private List<GoodsCard> cardFilters;
    private BaseListAdapter<GoodsCard> cardFilterAdapter;

    /**
     * Index of the ad row: 4 when the total is 5 or more, total minus 1 for 1 to 4 items, and -1
     * after an empty search. It is static and read by GoodsListAdapter.
     */
    static int selectedIndex = -1;
    private RelativeLayout serverFilterLayout;
    private TextView serverText;
    private List<GoodsGameServer> serverFilters;
    private BaseListAdapter<GoodsGameServer> serverFilterAdapter;

    private MyRefreshLayout refreshLayout;
    /**
     * Items requested per page. It is also the divisor for the page count in loadNextPage and the
     * threshold that marks page 1 as the only page.
     */
    private int pageSize = 20;
    /**
     * One-based page sent with each search. Every filter change, refresh and intent load resets it
     * to 1, and loadNextPage advances it.
     */
    private int currentPage = 1;
    /**
     * Assigned only in loadNextPage as ceil(total / pageSize), so it stays 0 until the first
     * load-more. For example, 45 items give 3 pages.
     */
    private int totalPages;
    /**
     * Set once no further page exists. While it is true, load-more shows the end state instead of
     * searching. Every new search from page 1 clears it. It is static, so it is shared across
     * instances.
     */
    private static boolean reachedEnd = false;
    /**
     * Set when a search comes back as an empty data set. Load-more then shows the empty state
     * instead of requesting again. New searches from page 1 clear it.
     */
    private static boolean needsReload = false;
    /**
     * Query fields are passed in this order to every searchGoods call, and 0 or "0" means no
     * filter for that field. gameId, cardId or searchKey comes from the intent, and the popups set
     * typeId, userType, cardPointsId and serverId.
     */
    private int gameId = 0;
    private int serverId = 0;
    private int typeId = 0;
    private String typeFilterKey = "0";
    private String levelFilterKey = "0";
    private String priceFilterKey = "0";
    private String statusFilterKey = "0";
    private String orderFilterKey = "0";
    private int cardId = 0;
    private int cardPointsId = 0;
    private String sortOrder = "0";
    private String searchKey = "";
    /**
     * The popup most recently shown. showFilterPopup builds a new one each time, and onClick
     * checks it to avoid reopening the popup that is already showing.
     */
    private CustomPopupWindow filterPopup;
    private ListView listView;
    private ListView popupListView;
    private BaseListAdapter<GoodsInfoData> goodsAdapter;
    private TextView refreshTimeText;
    private TextView refreshStatusText;
    private FloatingActionButton floatingButton;
    private TextView cardText;
    private TextView typeText;
    private RelativeLayout typeFilterLayout;
    private TextView levelText;
    /**
     * User level, sent with each search and used by the adapter to format prices.
     * refreshUserTypeLabel sets it from the logged-in user or to 1, and the level popup sets it to
     * 1 to 4.
     */
    int userType;
    private GoodsApi presenter;
    /**
     * The KEY_GOODSTYPE_SHOW_LIST extra. Only "card", "unknown" (keyword search) and "game" are
     * handled; any other value loads nothing and leaves the filter bars as laid out.
     */
    private String listType;

    /**
     * Reads the start value for the current listType from the intent and sends an analytics event
     * with it. When online, it requests page 1 with the current filters. Card and game lists also
     * request their card values or servers, which fill the popup lists through showCardPoints and
     * showGameServer. Both callers set currentPage to 1 first.
     */
    private void loadFromIntent() {
        if ("card".equals(listType)) {
            // 点卡面额
            cardId = getIntent().getIntExtra("GOODS_CARD_OR_GAME_DETAIL_ID", 0);
            sendEvent("search", "card_" + cardId, "");
            if (checkNetworkAvailable()) {
                // The card values are requested alongside page 1, so the card popup offers only
                // the "all" entry until showCardPoints has run.
                presenter.getCardPoints(cardId);
                presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
            }
        } else if ("unknown".equals(listType)) {
            // 關鍵字
            searchKey = getIntent().getStringExtra("GOODS_SEARCH_KEY");
            sendEvent("search", "keyword_" + searchKey, "");
            if (checkNetworkAvailable()) {
                presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
            }
        } else if ("game".equals(listType)) {
            // 遊戲帳號 id
            gameId = getIntent().getIntExtra("GOODS_CARD_OR_GAME_DETAIL_ID", 0);
            sendEvent("search", "game_" + gameId, "");
            if (checkNetworkAvailable()) {
                // The servers for this game fill the server popup once showGameServer runs; until
                // then only "all servers" is offered.
                presenter.getGameServers(gameId);
                presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
            }
        }
    }


    /**
     * Builds a new Google banner and starts loading it. It is called only when the Facebook banner
     * reports an error. Success sets googleAdLoaded and rebinds the list so the ad row can attach
     * the banner. Failure clears the flag, and no further fallback is tried.
     */
    private void loadGoogleAd() {
        googleAd = new com.google.android.gms.ads.AdView(this);
        googleAd.setAdSize(AdSize.f);
        googleAd.setAdUnitId(getString(R.string.google_ad_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        googleAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                googleAdLoaded = false;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                googleAdLoaded = true;
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        googleAd.loadAd(adRequest);
    }

    /**
     * Finds the four filter bars and sets which ones show. A card list hides server and type. A
     * keyword list shows type and hides server and card. A game list shows server and type and
     * hides card. The level bar is left as laid out. This must run before refreshUserTypeLabel and
     * bindClickListeners, which use these views.
     */
    private void initFilterLayouts() {
        serverText = (TextView) findViewById(R.id.tv_server_filter);
        typeText = (TextView) findViewById(R.id.tv_type_filter);
        cardText = (TextView) findViewById(R.id.tv_card_filter);
        levelText = (TextView) findViewById(R.id.tv_level_filter);

        serverFilterLayout = (RelativeLayout) findViewById(R.id.rl_goods_server);
        typeFilterLayout = (RelativeLayout) findViewById(R.id.rl_goods_type);
        cardFilterLayout = (RelativeLayout) findViewById(R.id.rl_goods_card);
        levelFilterLayout = (RelativeLayout) findViewById(R.id.rl_goods_level);

        if ("card".equals(listType)) {
            serverFilterLayout.setVisibility(View.GONE);
            typeFilterLayout.setVisibility(View.GONE);
        } else if ("unknown".equals(listType)) {
            serverFilterLayout.setVisibility(View.GONE);
            typeFilterLayout.setVisibility(View.VISIBLE);
            cardFilterLayout.setVisibility(View.GONE);
        } else if ("game".equals(listType)) {
            serverFilterLayout.setVisibility(View.VISIBLE);
            typeFilterLayout.setVisibility(View.VISIBLE);
            cardFilterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the logged-in user's type into userType and shows its name on the level bar. With no
     * user, userType becomes 1 with the common label. A type outside 1 to 4 keeps its value but
     * shows the common label.
     */
    private void refreshUserTypeLabel() {
        if (ShopApplication.getUserInfo() != null) {
            UserInfor userInfor = ShopApplication.getUserInfo();
            userType = userInfor.getTiUserType();
            switch (userInfor.getTiUserType()) {
                case 1:
                    levelText.setText(getResources().getString(R.string.type_common));
                    break;
                case 2:
                    levelText.setText(getResources().getString(R.string.type_valued));
                    break;
                case 3:
                    levelText.setText(getResources().getString(R.string.type_vip));
                    break;
                case 4:
                    levelText.setText(getResources().getString(R.string.type_proxy));
                    break;
                default:
                    levelText.setText(getResources().getString(R.string.type_common));
                    break;
            }
        } else {
            userType = 1;
            levelText.setText(getResources().getString(R.string.type_common));
        }
    }

    /**
     * Destroys any earlier Facebook banner and starts loading a new one. On error it destroys the
     * banner, clears the flag and falls back to loadGoogleAd. On success it sets facebookAdLoaded
     * and rebinds the list so GoodsListAdapter can place the banner. The adapter calls it the
     * first time it binds the ad row.
     */
    final void loadFacebookAd() {
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }
        facebookAd = new AdView(this, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_90);

        // Load a new ad
        facebookAd.loadAd();
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (facebookAd != null) {
                    facebookAd.destroy();
                    facebookAd = null;
                }
                facebookAdLoaded = false;

                loadGoogleAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAdLoaded = true;
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Builds the fixed popup options. Type ids are one more than the typeId sent to the server, so
     * choosing id 1 ("all") sends 0 and id 12 sends 11. The server and card lists each start with
     * a single "all" entry with id 0. This must run before loadFromIntent, since the option
     * responses append to these lists.
     */
    private void initDefaultFilters() {

        typeFilters = new ArrayList<>();
        typeFilters.add(new CardFilter(1, getResources().getString(R.string.filter_all)));
        typeFilters.add(new CardFilter(12, getResources().getString(R.string.type_smurf)));
        typeFilters.add(new CardFilter(2, getResources().getString(R.string.type_others)));
        typeFilters.add(new CardFilter(3, getResources().getString(R.string.type_ghead)));
        typeFilters.add(new CardFilter(4, getResources().getString(R.string.type_oget)));
        typeFilters.add(new CardFilter(5, getResources().getString(R.string.type_regist)));
        typeFilters.add(new CardFilter(6, getResources().getString(R.string.type_gold)));
        typeFilters.add(new CardFilter(7, getResources().getString(R.string.type_glod)));
        typeFilters.add(new CardFilter(8, getResources().getString(R.string.type_gem)));
        typeFilters.add(new CardFilter(10, getResources().getString(R.string.type_crystal)));
        typeFilters.add(new CardFilter(9, getResources().getString(R.string.type_tgold)));

        // Level ids equal the userType values 1 to 4, so the level popup ticks the row whose id
        // matches userType.
        levelFilters = new ArrayList<>();
        levelFilters.add(new CardFilter(1, getResources().getString(R.string.type_common)));
        levelFilters.add(new CardFilter(2, getResources().getString(R.string.type_valued)));
        levelFilters.add(new CardFilter(3, getResources().getString(R.string.type_vip)));
        levelFilters.add(new CardFilter(4, getResources().getString(R.string.type_proxy)));

        // The "all servers" entry carries serverId 0, the same value as no server filter, so
        // choosing it clears that filter.
        serverFilters = new ArrayList<>();
        GoodsGameServer allServersFilter = new GoodsGameServer();
        allServersFilter.setbIsEnabled(false);
        allServersFilter.setdCreateTime("");
        allServersFilter.setiGameId(0);
        allServersFilter.setiServerId(0);
        allServersFilter.setNcServerName(getResources().getString(R.string.filter_servers_all));
        serverFilters.add(allServersFilter);

        // The "all cards" entry carries cardPointsId 0, so choosing it clears the card value
        // filter.
        cardFilters = new ArrayList<>();
        GoodsCard allCardsFilter = new GoodsCard();
        allCardsFilter.setbIsEnabled(false);
        allCardsFilter.setiCardCatesID(0);
        allCardsFilter.setiCardPointsID(0);
        allCardsFilter.setiGameID(0);
        allCardsFilter.setiShowIndex(0);
        allCardsFilter.setNcCardPoints(getResources().getString(R.string.filter_cards_all));
        cardFilters.add(allCardsFilter);
    }

    /**
     * Creates the three popup adapters. Each row ticks the current choice. A tap is ignored if it
     * comes too fast or the device is offline. Otherwise it stores the choice, updates the bar
     * text, closes the popup and searches again from page 1 with reachedEnd and needsReload
     * cleared. typeFilterAdapter serves both the type popup (filterType 0) and the level popup
     * (filterType 2).
     */
    private void initFilterAdapters() {
        typeFilterAdapter = new BaseListAdapter<CardFilter>(this, R.layout.pop_list_item) {
            @Override
            protected void convert(ViewHolder holder, final CardFilter filter) {
                holder.setText(R.id.tv_type_name, filter.getName());
                // filterType tells which list this adapter currently holds, and the tick is left
                // untouched for any other value.
                switch (filterType) {
                    case 0:
                        // With no type filter the first row, "all", is ticked. Otherwise the row
                        // whose id is typeId + 1 is ticked; for example, typeId 5 ticks id 6.
                        if (typeId == 0 && holder.getPosition() == 0) {
                            holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                            holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                        } else if (typeId + 1 == filter.getFilterId()) {
                            holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                            holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.iv_goods_origin_img, View.INVISIBLE);
                        }
                        break;
                    case 2:
                        // For example, userType 3 ticks the third level row.
                        if (userType == filter.getFilterId()) {
                            holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                            holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.iv_goods_origin_img, View.INVISIBLE);
                        }
                        break;
                }

                holder.setOnClickListener(R.id.pop_list_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;
                        if (checkNetworkAvailable()) {
                            switch (filterType) {
                                case 0:
                                    // The stored type is one less than the row id, matching the
                                    // offset used by the tick check above.
                                    typeId = filter.getFilterId() - 1;
                                    typeText.setText(filter.getName());
                                    // Emptying the adapter removes the rows before dismissal.
                                    // onClick refills it from typeFilters or levelFilters when a
                                    // popup opens again.
                                    typeFilterAdapter.clear();

                                    if (filterPopup.isShowing()) {
                                        filterPopup.dismiss();
                                    }
                                    break;
                                case 2:
                                    userType = filter.getFilterId();
                                    levelText.setText(filter.getName());
                                    typeFilterAdapter.clear();

                                    if (filterPopup.isShowing()) {
                                        filterPopup.dismiss();
                                    }
                                    break;
                            }
                            // Restarting paging makes showGoodsInfo treat the response as page 1,
                            // replacing the list instead of appending to it.
                            reachedEnd = false;
                            needsReload = false;
                            currentPage = 1;
                            presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
                        }
                    }
                });
            }
        };

        cardFilterAdapter = new BaseListAdapter<GoodsCard>(this, R.layout.pop_list_item) {
            @Override
            protected void convert(ViewHolder holder, final GoodsCard filter) {
                holder.setText(R.id.tv_type_name, filter.getNcCardPoints());

                if (filterType == 1) {
                    // While cardPointsId is 0 the "all" row at position 0 is ticked; otherwise the
                    // row with the same card-points id is ticked.
                    if (cardPointsId == 0 && holder.getPosition() == 0) {
                        holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                        holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                    } else if (cardPointsId == filter.getiCardPointsID()) {
                        holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                        holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.iv_goods_origin_img, View.INVISIBLE);
                    }
                }

                holder.setOnClickListener(R.id.pop_list_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;

                        // A tap acts only while the card popup is the one open and the device is
                        // online.
                        if (filterType == 1 && checkNetworkAvailable()) {
                            cardPointsId = filter.getiCardPointsID();
                            cardText.setText(filter.getNcCardPoints());

                            if (filterPopup.isShowing()) {
                                filterPopup.dismiss();
                            }
                            currentPage = 1;
                            reachedEnd = false;
                            needsReload = false;
                            presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
                        }
                    }
                });
            }
        };

        serverFilterAdapter = new BaseListAdapter<GoodsGameServer>(this, R.layout.pop_list_item) {
            @Override
            protected void convert(ViewHolder holder, final GoodsGameServer server) {
                holder.setText(R.id.tv_type_name, server.getNcServerName());

                switch (filterType) {
                    case 3:
                        // While serverId is 0 the "all servers" row at position 0 is ticked;
                        // otherwise the row with the same server id is ticked.
                        if (serverId == 0 && holder.getPosition() == 0) {
                            holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                            holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                        } else if (serverId == server.getiServerId()) {
                            holder.setImageResource(R.id.iv_goods_origin_img, R.mipmap.image_tick);
                            holder.setVisibility(R.id.iv_goods_origin_img, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.iv_goods_origin_img, View.INVISIBLE);
                        }
                        break;
                    // This adapter is only filled when filterType is 3; any other value is logged
                    // and leaves the tick unchanged.
                    default:
                        AppLog.logError("程序出錯了");
                }

                holder.setOnClickListener(R.id.pop_list_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;

                        switch (filterType) {
                            case 3:
                                if (checkNetworkAvailable()) {
                                    // The chosen server id becomes the server filter, and 0 means
                                    // all servers.
                                    GoodsListActivity.this.serverId = server.getiServerId();
                                    serverText.setText(server.getNcServerName());

                                    if (filterPopup.isShowing()) {
                                        filterPopup.dismiss();
                                    }
                                    currentPage = 1;
                                    reachedEnd = false;
                                    needsReload = false;
                                    presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
                                }
                                break;
                            default:
                                AppLog.logError("程序出錯了");
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * Routes the floating button, the notice frame and the four filter bars to onClick. The bar
     * fields must already be found, so this runs last in onCreate setup.
     */
    private void bindClickListeners() {
        floatingButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        serverFilterLayout.setOnClickListener(this);
        typeFilterLayout.setOnClickListener(this);
        cardFilterLayout.setOnClickListener(this);
        levelFilterLayout.setOnClickListener(this);
    }

    /**
     * Wires pull-to-refresh and load-more. A refresh clears the list, scrolls to the top and
     * searches page 1 again, or only ends the spinner when offline. The pull callbacks swap the
     * hint text and show the last refresh time that stopRefreshing saved under
     * PRE_REFRESH_TIME_NO_1.
     */
    private void initRefreshLayout() {

        refreshLayout = (MyRefreshLayout) findViewById(R.id.swipe_refresh);

        refreshStatusText = (TextView) findViewById(R.id.refresh_text);
        refreshTimeText = (TextView) findViewById(R.id.refresh_time);

        refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatusText.setText(getResources().getString(R.string.mr_refreshing));
                // In this screen the second flag is set when no more pages remain, the third after
                // an empty result, and all false for the normal state.
                refreshLayout.setLoadingState(false, false, false);
                if (checkNetworkAvailable()) {
                    currentPage = 1;
                    reachedEnd = false;
                    needsReload = false;
                    goodsAdapter.clear();
                    listView.smoothScrollToPosition(0);
                    presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
                } else {
                    stopRefreshing();
                }
            }

            @Override
            public void onPullPastThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.mr_release));

                String preRefreshTime = (String) PrefsHelper.get(GoodsListActivity.this, "PRE_REFRESH_TIME_NO_1", "");
                // An empty or missing stored time shows the first-refresh hint instead of a
                // last-refresh time.
                if (!"".equals(preRefreshTime) && preRefreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.mr_lastrefresh) + preRefreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.mr_onlyrefresh));
                }
            }

            @Override
            public void onPullBelowThreshold() {
                refreshStatusText.setText(getResources().getString(R.string.mr_pulltorefresh));

                String preRefreshTime = (String) PrefsHelper.get(GoodsListActivity.this, "PRE_REFRESH_TIME_NO_1", "");
                if (!"".equals(preRefreshTime) && preRefreshTime != null) {
                    refreshTimeText.setText(getResources().getString(R.string.mr_lastrefresh) + preRefreshTime);
                } else {
                    refreshTimeText.setText(getResources().getString(R.string.mr_onlyrefresh));
                }
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // loadNextPage runs first so that totalPages and currentPage are current before
                // the checks below. For example, with 45 items and pageSize 20 there are 3 pages,
                // so pages 2 and 3 are requested. Once page 3 arrives, showGoodsInfo sets
                // reachedEnd and the next pull shows the end state.
                if (checkNetworkAvailable()) {
                    loadNextPage();
                    // An earlier empty result stops paging in the empty state. No further page
                    // stops it in the end state. Otherwise the page just chosen by loadNextPage is
                    // fetched.
                    if (needsReload) {
                        refreshLayout.setLoadingState(false, false, true);
                    } else if (reachedEnd || totalPages < currentPage) {
                        refreshLayout.setLoadingState(false, true, false);
                    } else {
                        if (checkNetworkAvailable()) {
                            presenter.searchGoods(postType, gameId, serverId, typeId, typeFilterKey, levelFilterKey, priceFilterKey, statusFilterKey, orderFilterKey, cardId, cardPointsId, sortOrder, userType, searchKey, pageSize, currentPage);
                        }
                    }
                } else {
                    refreshLayout.setLoadingState(false, false, false);
                }
            }
        });
    }

    /**
     * Uses the GoodsListActivity constructor, so each row reads this screen's pagination, ad
     * fields and userType.
     */
    private void initListAdapter() {
        goodsAdapter = new GoodsListAdapter(this, GoodsListActivity.this, R.layout.list_item_goods);
        listView.setAdapter(goodsAdapter);
    }

    /**
     * Builds a fresh popup that drops down under triggerView and lists viewAdapter's rows. The
     * list height is fitted through ListViewUtils, a slide-in animation plays, and a translucent
     * mask covers the screen behind it. The new popup replaces filterPopup, which the tap handlers
     * later dismiss.
     */
    private void showFilterPopup(BaseAdapter viewAdapter, View triggerView) {
        View dropView = getLayoutInflater().inflate(R.layout.layout_popup_window, null, false);
        popupListView = (ListView) dropView.findViewById(R.id.listView_filter);
        popupListView.setAdapter(viewAdapter);
        ListViewUtils.setListViewHeight(popupListView, viewAdapter, 9);
        filterPopup = new CustomPopupWindow(dropView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setFocusable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable());

        TranslateAnimation animation = new TranslateAnimation(0, 0, -dropView.getMeasuredHeight(), 0);
        animation.setDuration(400l);
        dropView.startAnimation(animation);

        filterPopup.setAnimationStyle(R.style.popupAnimation);
        filterPopup.setMaskColor(Color.parseColor("#a0000000"));
        filterPopup.enableMask();
        filterPopup.setAnchorView(triggerView);
        filterPopup.showAsDropDown(triggerView, 0, 0);
        filterPopup.update();
    }

    @Override
    public void onApiResult(final String message, int resultCode, Object request) {
        // The presenter reports failures by text: message is the error kind and request tells which
        // request failed. "篩選" is the goods search, and an empty search result clears the list and
        // shows the empty footer.
        stopRefreshing();
        // Both spellings of the empty-set message are matched.
        if ("數据集为空".equals(message) || "數據集為空".equals(message)) {
            if ("篩選".equals(request)) {
                // An empty search resets the ad row index and sets needsReload so load-more stops
                // asking. It also empties the list and hides the floating button.
                selectedIndex = -1;
                needsReload = true;
                goodsAdapter.clear();
                goodsAdapter.notifyDataSetChanged();
                floatingButton.hide();
                refreshLayout.setLoadingState(false, false, true);
            } else if ("獲取點卡面額失敗".equals(request)) {
                // Card value and server failures are only logged, so the popups keep whatever
                // options they already hold.
                AppLog.logInfoWithTag("獲取點卡面額失敗", message);
            } else if ("獲取遊戲區服失敗".equals(request)) {
                AppLog.logInfoWithTag("獲取遊戲區服失敗", message);
            }
        } else if ("json解析錯誤".equals(message)) {
            if ("篩選".equals(request)) {
                // A parse error for a search empties the list without changing the paging flags.
                goodsAdapter.clear();
            } else if ("獲取點卡面額失敗".equals(request)) {
                AppLog.logInfoWithTag("獲取點卡面額失敗", message);
            } else if ("獲取遊戲區服失敗".equals(request)) {
                AppLog.logInfoWithTag("獲取遊戲區服失敗", message);
            }
        }
    }

    /**
     * Handles the bars and buttons bound in bindClickListeners. A filter bar ignores a tap while
     * its own popup is showing. It sets filterType before refilling the adapter, so the rows bind
     * with the right tick and tap action, then opens a new popup. The type and level bars share
     * typeFilterAdapter and only swap its contents.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick())
                    return;
                // The notice frame closes the screen.
                finish();
                break;
            case R.id.fab_goods_list:
                if (AppUtils.isFastClick())
                    return;
                // The floating button scrolls the goods list back to the top.
                listView.smoothScrollToPosition(0);
                break;
            case R.id.rl_goods_type:
                if (AppUtils.isFastClick())
                    return;
                if (filterType == 0 && filterPopup != null && filterPopup.isShowing())
                    return;
                filterType = 0;
                typeFilterAdapter.clear();
                typeFilterAdapter.addAll(typeFilters);
                showFilterPopup(typeFilterAdapter, typeText);
                break;
            case R.id.rl_goods_card:
                if (AppUtils.isFastClick())
                    return;
                if (filterType == 1 && filterPopup != null && filterPopup.isShowing())
                    return;
                filterType = 1;
                cardFilterAdapter.clear();
                cardFilterAdapter.addAll(cardFilters);
                showFilterPopup(cardFilterAdapter, cardText);
                break;
            case R.id.rl_goods_level:
                if (AppUtils.isFastClick())
                    return;
                if (filterType == 2 && filterPopup != null && filterPopup.isShowing())
                    return;
                filterType = 2;
                typeFilterAdapter.clear();
                typeFilterAdapter.addAll(levelFilters);
                showFilterPopup(typeFilterAdapter, levelText);
                break;
            case R.id.rl_goods_server:
                if (AppUtils.isFastClick())
                    return;
                if (filterType == 3 && filterPopup != null && filterPopup.isShowing())
                    return;
                filterType = 3;
                serverFilterAdapter.clear();
                serverFilterAdapter.addAll(serverFilters);
                // Unlike the other bars, the server popup does not open while any other filter
                // popup is still showing.
                if (filterPopup == null || filterPopup != null && !filterPopup.isShowing())
                    showFilterPopup(serverFilterAdapter, serverText);
                break;
        }
    }

    /**
     * The call order matters. redirectToSplash may end setup early. initFilterLayouts finds
     * levelText before refreshUserTypeLabel. The adapters and refresh layout exist before any
     * response, and the default option lists exist before loadFromIntent sends the first requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_goods_list, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.filter_goods));
        showNoticeImage(R.drawable.cart);
        // Initializes the Google ads SDK with the app id before any Google banner can be
        // requested.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        listType = getIntent().getStringExtra("KEY_GOODSTYPE_SHOW_LIST");
        // refreshUserTypeLabel, called a few lines below, replaces this value.
        userType = ShopApplication.getCurrencyType();

        presenter = new GoodsApi(this, this);
        listView = (ListView) findViewById(R.id.listView_goods);
        floatingButton = (FloatingActionButton) findViewById(R.id.fab_goods_list);
        // Resetting the ad state makes the first bind of the ad row request a new banner.
        firstAdLoad = true;
        googleAdLoaded = false;
        facebookAdLoaded = false;
        initFilterLayouts();
        refreshUserTypeLabel();
        initFilterAdapters();
        initListAdapter();
        initRefreshLayout();
        initDefaultFilters();
        bindClickListeners();

        if (checkNetworkAvailable()) {
            currentPage = 1;
            loadFromIntent();
        }


    }

    /**
     * Resets the static paging flags so a later instance starts from page 1, then empties the
     * adapter and destroys the Facebook banner before the platform teardown.
     */
    @Override
    protected void onDestroy() {
        reachedEnd = false;
        needsReload = false;
        currentPage = 1;
        // Any exception while clearing is caught and logged, so super.onDestroy is still reached.
        try {
            if (goodsAdapter != null && goodsAdapter.getCount() > 0) {
                goodsAdapter.clear();
            }
        } catch (Exception e) {
            AppLog.logError("非空判斷報空指針。。。看不懂啥情況。。。");
        }
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }
        super.onDestroy();
    }


    /**
     * Sends a screen view on each resume. Page 1 is reloaded only when ShopApplication reports a
     * login, which picks up the new user's level. Clearing that flag afterwards makes the reload
     * happen once per login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("goods list", "", "");

        if (ShopApplication.isLoggedIn() && checkNetworkAvailable()) {
            refreshUserTypeLabel();
            currentPage = 1;
            loadFromIntent();
            ShopApplication.setLoggedIn(false);
        }
    }


    /**
     * Applies a search response. Page 1 replaces the list and scrolls to the top, and later pages
     * are appended. It also picks the ad row index and the postType for later searches, sets the
     * loading state, and finally ends the refresh spinner. A null response is ignored.
     */
    @Override
    public void showGoodsInfo(@Nullable GoodsInfoModel data) {
        if (data == null) {
            return;
        }
        floatingButton.show();
        pagination = data.getPagination();

        // The ad row follows the total count. For example, a total of 12 gives index 4 (the fifth
        // row), a total of 3 gives index 2 (the last row), and a total of 0 keeps the previous
        // value.
        if (pagination.getTotal() >= 5) {
            selectedIndex = 4;
        } else if (pagination.getTotal() > 0 && pagination.getTotal() < 5) {
            selectedIndex = pagination.getTotal() - 1;
        }

        // totalPages is only set by loadNextPage, so this can fire only after load-more has run;
        // with 3 pages, it sets reachedEnd when page 3 arrives.
        if (currentPage == totalPages)
            reachedEnd = true;
        if (data.getData() != null && data.getData().size() > 0)
            postType = data.getData().get(0).getcPostType();
        List<GoodsInfoData> goods = data.getData();
        if (goods != null && goods.size() > 0) {
            if (currentPage == 1) {
                needsReload = false;
                goodsAdapter.clear();
                goodsAdapter.addAll(goods);
                goodsAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                // A total smaller than one page means page 1 holds everything, so the end state is
                // shown; for example, a total of 12 with pageSize 20.
                if (data.getPagination().getTotal() < pageSize) {
                    refreshLayout.setLoadingState(false, true, false);
                } else {
                    reachedEnd = false;
                    needsReload = false;
                    refreshLayout.setLoadingState(false, false, false);
                }
            } else {
                refreshLayout.setLoadingState(false, false, false);
                goodsAdapter.addAll(goods);
                goodsAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty later page ends paging, and an empty page 1 clears the list and shows the
            // empty state.
            if (currentPage != 1) {
                refreshLayout.setLoadingState(false, true, false);
            } else {
                AppLog.logError("没有订單");
                goodsAdapter.clear();
                goodsAdapter.notifyDataSetChanged();
                refreshLayout.setLoadingState(false, false, true);
            }
        }

        stopRefreshing();
    }

    /**
     * Rebuilds the server options. The list is cut back to its "all servers" entry when it holds
     * more, then each enabled server from the response is appended. Disabled servers never appear,
     * and repeated responses do not duplicate entries.
     */
    @Override
    public void showGameServer(@Nullable GoodsGameServerModel data) {
        List<GoodsGameServer> gameServerList = data.getData();
        // Recreates the list if it was never built, so the "all" entry always comes first.
        if (serverFilters == null) {
            serverFilters = new ArrayList<>();
            GoodsGameServer allServersFilter = new GoodsGameServer();
            allServersFilter.setbIsEnabled(false);
            allServersFilter.setdCreateTime("");
            allServersFilter.setiGameId(0);
            allServersFilter.setiServerId(0);
            allServersFilter.setNcServerName(getResources().getString(R.string.filter_servers_all));
            serverFilters.add(allServersFilter);
        }
        if (serverFilters.size() > 1) {
            serverFilters.clear();
            GoodsGameServer allServersFilter = new GoodsGameServer();
            allServersFilter.setbIsEnabled(false);
            allServersFilter.setdCreateTime("");
            allServersFilter.setiGameId(0);
            allServersFilter.setiServerId(0);
            allServersFilter.setNcServerName(getResources().getString(R.string.filter_servers_all));
            serverFilters.add(allServersFilter);
        }
        for (int i = 0; i < gameServerList.size(); i++) {
            GoodsGameServer server = gameServerList.get(i);
            if (server.isbIsEnabled())
                serverFilters.add(server);
        }
    }

    /**
     * Advances currentPage when a further page exists; otherwise it sets reachedEnd. onLoadMore
     * calls it before deciding whether to search.
     */
    public void loadNextPage() {
        if (pagination == null)
            return;
        totalPages = pagination.getTotal();
        // The division is done in double so a partial last page counts. For example, 41 items with
        // pageSize 20 give 3 pages, while 40 give 2.
        totalPages = (int) Math.ceil((double) pagination.getTotal() / (double) pageSize);
        if (totalPages > currentPage) {
            currentPage++;
        } else {
            reachedEnd = true;
            AppLog.logError("沒有更多了");
        }
    }

    /**
     * When the pull-to-refresh spinner is active, this ends it after 3000 ms. It then saves the
     * friendly current time under PRE_REFRESH_TIME_NO_1 for the pull hints and resets the status
     * text. The isFinishing check skips all of this if the screen is closing by then.
     */
    private void stopRefreshing() {

        if (refreshLayout.isRefreshing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.resetNow();
                        String curTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
                        PrefsHelper.put(GoodsListActivity.this, "PRE_REFRESH_TIME_NO_1", curTime);
                        refreshStatusText.setText(getResources().getString(R.string.mr_release));
                    }
                }
            }, 3000);
        }
    }

    /**
     * Rebuilds the card value options. The list is cut back to its "all cards" entry when it holds
     * more, then every entry from the response is appended without filtering.
     */
    @Override
    public void showCardPoints(@Nullable GoodsCardPointsModel data) {

        if (cardFilters.size() > 1) {
            cardFilters.clear();
            GoodsCard allCardsFilter = new GoodsCard();
            allCardsFilter.setbIsEnabled(false);
            allCardsFilter.setiCardCatesID(0);
            allCardsFilter.setiCardPointsID(0);
            allCardsFilter.setiGameID(0);
            allCardsFilter.setiShowIndex(0);
            allCardsFilter.setNcCardPoints(getResources().getString(R.string.filter_cards_all));
            cardFilters.add(allCardsFilter);
        }

        cardFilters.addAll(data.getData());
    }


}
