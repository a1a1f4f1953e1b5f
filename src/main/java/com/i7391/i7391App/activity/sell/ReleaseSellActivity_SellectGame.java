/*
 * Shows a game picker for the sell flow. It has a row of recently sold games, five category tabs,
 * a letter index and a four-column grid of games, plus a search box whose results replace the
 * default layout. onCreate loads the user, builds the letter and tab lists, wires the views and
 * adapters, and then creates a ReleaseSellPresenter. onResume asks the presenter for the recent
 * list and for the goods of the current tab and letter, and the presenter answers through the
 * ReleaseSellView callbacks, which refill the adapters. Tapping a game in any of the three lists
 * starts ReleaseSellActivity_Game with that game's id and name.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.fragment.main.IdNamePair;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsItem;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyItem;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsItem;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏商品选择
 */
public class ReleaseSellActivity_SellectGame extends BaseActivity implements ReleaseSellView, View.OnClickListener {

    private TextView cancelButton;
    private ClearEditText searchEditText;
    /**
     * Holds the search text as it was just before the latest edit. beforeTextChanged sets it, and
     * afterTextChanged compares against it so that a search only fires when the text really
     * changed.
     */
    private String searchText = "";

    private LinearLayout latelyLayout;
    private RecyclerView latelyRecyclerView;
    private RecyclerAdapter<ReleaseSellLatelyItem> latelyAdapter;

    private RecyclerView gameTypeRecyclerView;
    private RecyclerAdapter<IdNamePair> gameTypeAdapter;

    private ListView letterListView;
    private BaseListAdapter<String> letterAdapter;

    private RecyclerView goodsRecyclerView;
    private RecyclerAdapter<ReleaseSellGoodsItem> goodsAdapter;

    private LinearLayout defaultLayout;
    private ListView searchResultListView;
    private BaseListAdapter<SearchReleaseSellGoodsItem> searchAdapter;

    private List<IdNamePair> gameTypes;

    /**
     * Id of the selected category tab, starting at 0. The tab ids equal their positions in
     * gameTypes, so this one value is used as the id to highlight, as the scroll position and as
     * the index into goodsTypeCodes.
     */
    private int selectedIndex;
    /**
     * Static, so every instance of this activity shares it. initLetters resets it to the first
     * letter on each onCreate. Only its first character is sent to the presenter.
     */
    private static String currentLetter = "";
    /**
     * Set when a tab is picked. While it is true, the letter list keeps scrolling back to its
     * first row, and the flag clears once that row is at the top.
     */
    private boolean autoScrolling = false;
    /**
     * Maps a tab index to the code sent to loadReleaseGoods. For example, selectedIndex 2 sends 4.
     * It has five entries to match the five tabs built in initGameTypes.
     */
    private static Integer[] goodsTypeCodes = {0, 5, 4, 1, 3};

    String[] letterArray;
    private List<String> letters;//首字母
    private UserInfor userInfor;
    private ReleaseSellPresenter presenter;

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {

    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BaseActivity redirects to the splash screen, onCreate stops here and nothing below
        // is set up.
        if (redirectToSplash(savedInstanceState)) return;
        // Inflates the screen layout into rootView, which BaseActivity provides, rather than
        // calling setContentView.
        LayoutInflater.from(this).inflate(R.layout.activity_release_sellect_game, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.release_sellect_game_title_txv));
        showNoticeImage(R.drawable.ic_guess_you_like);
        userInfor = ShopApplication.loadUserInfor();
        // Without stored user info the screen closes at once. The early return also means the
        // views and the presenter are never created.
        if (userInfor == null) {
            finish();
            return;
        }
        userInfor.getbIsBailValid();

        // Both lists must be filled before findViews, because initAdapters copies letters and
        // gameTypes into their adapters.
        letterArray = getResources().getStringArray(R.array.letters);
        //处理首字母列表
        initLetters(letterArray);
        initGameTypes();

        findViews();

        presenter = new ReleaseSellPresenter(ReleaseSellActivity_SellectGame.this, this);
        // The release check is only requested when a network is available. Offline, nothing is
        // requested at this point.
        if (checkNetworkAvailable()) presenter.checkRelease();
    }

    private void findViews() {
        cancelButton = (TextView) findViewById(R.id.cancel_group);
        searchEditText = (ClearEditText) findViewById(R.id.searchView);
        initSearchListeners();

        latelyLayout = (LinearLayout) findViewById(R.id.lately_layout);
        latelyRecyclerView = (RecyclerView) findViewById(R.id.lately_recycler);
        latelyRecyclerView.setLayoutManager(new LinearLayoutManager(ReleaseSellActivity_SellectGame.this, OrientationHelper.HORIZONTAL, false));

        gameTypeRecyclerView = (RecyclerView) findViewById(R.id.game_type_recycler);
        gameTypeRecyclerView.setLayoutManager(new LinearLayoutManager(ReleaseSellActivity_SellectGame.this, OrientationHelper.HORIZONTAL, false));

        letterListView = (ListView) findViewById(R.id.letter_list);

        goodsRecyclerView = (RecyclerView) findViewById(R.id.goods_recycler);
        // Lays the goods grid out in four columns.
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(ReleaseSellActivity_SellectGame.this, 4));

        defaultLayout = (LinearLayout) findViewById(R.id.defalt_ll);
        searchResultListView = (ListView) findViewById(R.id.search_result_list);

        // Runs before the adapters are attached, so it walks only the views already in the
        // inflated layout under defaultLayout.
        setUpUI(defaultLayout);
        //adapters
        initAdapters();
        //listeners
        bindListeners();
    }

    /**
     * Copies the resource array into a list and selects its first entry. An empty array would make
     * get(0) throw, so the letters resource must hold at least one entry.
     */
    private void initLetters(String[] letters) {
        this.letters = new ArrayList<>();
        for (int i = 0; i < letters.length; i++) {
            this.letters.add(letters[i]);
        }
        currentLetter = this.letters.get(0);
    }

    private void initAdapters() {
        latelyAdapter = new RecyclerAdapter<ReleaseSellLatelyItem>(this, R.layout.item_lately_sell) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, final ReleaseSellLatelyItem item) {
                // Only the first card shows the search_tv view. Every later card hides it.
                viewHolder.setVisible(R.id.search_tv, viewHolder.getPosition() == 0);
                IMBaseImageView game = (IMBaseImageView) viewHolder.getView(R.id.game_iiv);
                game.setDefaultImageRes(R.drawable.ic_app_logo);
                game.setCorner(20);
                // The image address is built from the game id, and ic_app_logo is shown as the
                // default image.
                game.setImageUrl("https://pic.i7391.com/game/game_pic_" + item.getiID() + ".jpg");
                viewHolder.setText(R.id.game_name_tv, item.getNcName());
                viewHolder.setOnClickListener(R.id.root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        Intent intent = new Intent(ReleaseSellActivity_SellectGame.this, ReleaseSellActivity_Game.class);
                        intent.putExtra("KEY_GOODS_ID", item.getiID());
                        intent.putExtra("KEY_GOODS_NAME", item.getNcName());
                        startActivity(intent);
                    }
                });
            }
        };
        latelyRecyclerView.setAdapter(latelyAdapter);

        gameTypeAdapter = new RecyclerAdapter<IdNamePair>(this, R.layout.item_game_type) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, final IdNamePair item) {
                // A tab is drawn highlighted and bold, with its vertical line shown, exactly when
                // its id equals selectedIndex.
                viewHolder.setTextColor(R.id.title_txv, selectedIndex == item.getId() ? ContextCompat.getColor(ReleaseSellActivity_SellectGame.this, R.color.textColorHighlight) : ContextCompat.getColor(ReleaseSellActivity_SellectGame.this, R.color.textColorGray2));
                viewHolder.setTextBold(R.id.title_txv, selectedIndex == item.getId());
                viewHolder.setText(R.id.title_txv, item.getName());
                viewHolder.setVisible(R.id.last_line, false);
                viewHolder.setVisible(R.id.vertical_line, selectedIndex == item.getId());
                viewHolder.setOnClickListener(R.id.game_type_root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap that AppUtils.isFastClick flags is ignored. Tapping the tab
                        // that is already selected does nothing.
                        if (AppUtils.isFastClick()) return;
                        if (selectedIndex != item.getId()) {
                            selectedIndex = item.getId();
                            // Scrolling to position selectedIndex works only because the tab ids
                            // match their adapter positions, as built in initGameTypes.
                            gameTypeRecyclerView.smoothScrollToPosition(selectedIndex);
                            autoScrolling = true;
                            if (letters != null)
                                letterAdapter.notifyDataSetChanged();
                            // Changing tab resets the letter filter to the first letter. The new
                            // tab's goods are then requested for page 1 with that letter's first
                            // character.
                            currentLetter = letters.get(0);
                            if (checkNetworkAvailable())
                                presenter.loadReleaseGoods(1, goodsTypeCodes[selectedIndex], currentLetter.charAt(0) + "");
                            // Called on the tab adapter itself, so every tab is rebound and the
                            // highlight moves to the new selection.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        gameTypeRecyclerView.setAdapter(gameTypeAdapter);
        gameTypeAdapter.addAll(gameTypes);

        letterAdapter = new BaseListAdapter<String>(this, R.layout.item_letter) {
            @Override
            protected void convert(ViewHolder viewHolder, String item) {
                TextView mLetter = (TextView) viewHolder.getView(R.id.letter_title);
                // Only the letter equal to currentLetter shows its marker view in the highlight
                // colour. All others are grey with no marker.
                if (currentLetter.equals(item)) {
                    viewHolder.setVisible(R.id.letter_view, true);
                    mLetter.setTextColor(ContextCompat.getColor(ReleaseSellActivity_SellectGame.this, R.color.textColorHighlight));
                } else {
                    viewHolder.setVisible(R.id.letter_view, false);
                    mLetter.setTextColor(ContextCompat.getColor(ReleaseSellActivity_SellectGame.this, R.color.textColorGray2));
                }
                mLetter.setText(item);
            }
        };
        letterListView.setAdapter(letterAdapter);
        letterAdapter.addAll(letters);

        goodsAdapter = new RecyclerAdapter<ReleaseSellGoodsItem>(this, R.layout.item_release_goods) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, final ReleaseSellGoodsItem item) {
                IMBaseImageView mIcon = (IMBaseImageView) viewHolder.getView(R.id.icon_iiv);
                mIcon.setDefaultImageRes(R.drawable.ic_app_logo);
                mIcon.setCorner(20);
                mIcon.setImageUrl("https://pic.i7391.com/game/game_pic_" + item.getiGameId() + ".jpg");
                viewHolder.setText(R.id.name_txv, item.getNcGameName());
                viewHolder.setOnClickListener(R.id.goods_root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        if (checkNetworkAvailable()) {
                            // Does not start the next screen if this activity is already
                            // finishing.
                            if (!ReleaseSellActivity_SellectGame.this.isFinishing()) {
                                Intent intent = new Intent(ReleaseSellActivity_SellectGame.this, ReleaseSellActivity_Game.class);
                                intent.putExtra("KEY_GOODS_ID", item.getiGameId());
                                intent.putExtra("KEY_GOODS_NAME", item.getNcGameName());
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        };
        goodsRecyclerView.setAdapter(goodsAdapter);

        searchAdapter = new BaseListAdapter<SearchReleaseSellGoodsItem>(this, R.layout.item_search_release_sell) {
            @Override
            protected void convert(ViewHolder viewHolder, final SearchReleaseSellGoodsItem item) {
                // The first result row carries the hot-search heading, and later rows hide it.
                if (viewHolder.getPosition() == 0) {
                    viewHolder.setVisible(R.id.hot_tv, true);
                    viewHolder.setText(R.id.hot_tv, getString(R.string.hot_search_title_txv));
                } else {
                    viewHolder.setVisible(R.id.hot_tv, false);
                }
                viewHolder.setText(R.id.search_name_txv, item.getNcGameName());
                viewHolder.setOnClickListener(R.id.search_root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        if (checkNetworkAvailable()) {
                            if (ReleaseSellActivity_SellectGame.this.isFinishing())
                                return;
                            Intent intent = new Intent(ReleaseSellActivity_SellectGame.this, ReleaseSellActivity_Game.class);
                            intent.putExtra("KEY_GOODS_ID", item.getiGameId());
                            intent.putExtra("KEY_GOODS_NAME", item.getNcGameName());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        searchResultListView.setAdapter(searchAdapter);
    }

    private void bindListeners() {
        // Clicks on noticeFrame, which BaseActivity provides, are routed to this activity's
        // onClick.
        noticeFrame.setOnClickListener(this);

        letterListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                return;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After a tab change, each scroll callback pushes the letter list back toward row
                // 0. The callback that finally reports row 0 as the first visible item clears
                // autoScrolling, which ends the loop.
                if (autoScrolling && firstVisibleItem != 0) {
                    letterListView.smoothScrollToPosition(0);
                } else if (autoScrolling && firstVisibleItem == 0) {
                    autoScrolling = false;
                }
            }
        });
        letterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a letter keeps the current tab and requests page 1 of its goods
                // filtered by that letter. The letter list is then rebound to move the highlight.
                currentLetter = letters.get(position);
                if (checkNetworkAvailable())
                    presenter.loadReleaseGoods(1, goodsTypeCodes[selectedIndex], currentLetter.charAt(0) + "");
                letterAdapter.notifyDataSetChanged();
            }
        });
        searchResultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the visible result list hides the keyboard. Returning false lets the
                // list still scroll and receive item clicks.
                if (searchResultListView.getVisibility() == View.VISIBLE)
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectGame.this, searchResultListView);
                return false;
            }
        });
    }

    private void initSearchListeners() {
        cancelButton.setOnClickListener(this);
        // The cancel button starts disabled and is only enabled once the search box is touched.
        cancelButton.setEnabled(false);
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on the search box reveals and enables cancel. Returning false
                // lets the edit text still take focus and place the cursor.
                if (cancelButton.getVisibility() != View.VISIBLE) {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setEnabled(true);
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Receives the text before the change. When it is empty, meaning the user starts
                // typing into a blank box, the default layout is shown and any old results are
                // cleared and hidden.
                searchText = s.toString();
                if (searchText == null || "".equals(searchText)) {
                    defaultLayout.setVisibility(View.VISIBLE);
                    searchAdapter.clear();
                    searchResultListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // When the text becomes empty, for example after the clear button or resetSearch,
                // results are cleared and the default layout returns.
                if (newText == null || "".equals(newText)) {
                    searchAdapter.clear();
                    defaultLayout.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    return;
                } else if (!newText.equals(searchText)) {
                    if (newText == null || "".equals(newText)) {
                    } else {
                        if (searchText == null && "".equals(searchText)) {
                            presenter.searchReleaseGoods(newText, 1);
                        } else {
                            if (newText != null && !"".equals(newText)) {
                                presenter.searchReleaseGoods(newText, 1);
                            } else {
                                defaultLayout.setVisibility(View.VISIBLE);
                                searchResultListView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is trimmed, and blank input returns false so the editor action falls
                // through to default handling. Otherwise the keyboard is hidden, page 1 is
                // searched and true marks the action as handled.
                String text = v.getText().toString().trim();
                if ("".equals(text) || text == null) {
                    return false;
                }
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                if (text.isEmpty()) {
                    searchAdapter.clear();
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    presenter.searchReleaseGoods(text, 1);
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the tab list with ids 0 to 4 in order. Those ids double as positions and as indexes
     * into goodsTypeCodes, so the order and count must stay in step with that array.
     */
    private void initGameTypes() {
        if (gameTypes == null)
            gameTypes = new ArrayList<>();
        else gameTypes.clear();

        gameTypes.add(new IdNamePair(0, getResources().getString(R.string.goods_hot_txv)));
        gameTypes.add(new IdNamePair(1, getResources().getString(R.string.goods_recommend_txv)));
        gameTypes.add(new IdNamePair(2, getResources().getString(R.string.goods_popular_txv)));
        gameTypes.add(new IdNamePair(3, getResources().getString(R.string.goods_hot_sale_txv)));
        gameTypes.add(new IdNamePair(4, getResources().getString(R.string.goods_fastest_service_txv)));
    }

    private void resetSearch() {
        // Setting empty text triggers the text watcher, which clears the search adapter and shows
        // defaultLayout again. The steps below then hide the results, drop focus, hide cancel and
        // close the keyboard.
        searchEditText.setText("");
        searchResultListView.setVisibility(View.GONE);
        searchEditText.clearFocus();
        cancelButton.setVisibility(View.GONE);
        cancelButton.setEnabled(false);
        AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectGame.this, searchInput);
    }

    @Override
    public void onApiResult(String result, int code, Object data) {
    }

    @Override
    public void showSellCategories(String result, boolean success) {
    }

    @Override
    public void showSellReleased(String result, boolean success) {
    }

    @Override
    public void showSellMaxPrice(String result, boolean success) {
    }

    @Override
    public void showSellReleaseLimit(String result, boolean success) {
    }

    @Override
    public void showSellReleaseCheck(String result, boolean success) {
    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {
        // The recent row is shown only for a successful model with at least one item. In every
        // other case the adapter is emptied and the whole row is hidden.
        if (model.isSuccess()) {
            if (model.getData() != null && model.getData().size() > 0) {
                latelyLayout.setVisibility(View.VISIBLE);
                latelyAdapter.clear();
                latelyAdapter.addAll(model.getData());
            } else {
                latelyAdapter.clear();
                latelyLayout.setVisibility(View.GONE);
            }
        } else {
            latelyAdapter.clear();
            latelyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {
        // Old results are always cleared first. A null model or an empty list then returns without
        // changing which layout is visible.
        searchAdapter.clear();
        if (model == null || model.getData().size() == 0)
            return;
        searchAdapter.addAll(model.getData());
        searchResultListView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the default layout's space while the results cover it.
        defaultLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {
        // Replaces the grid contents with the new page rather than appending to it. The letter
        // list is rebound so its highlight matches currentLetter.
        if (goodsAdapter.getItemCount() != 0)
            goodsAdapter.clear();
        goodsAdapter.addAll(model.getData());
        letterAdapter.notifyDataSetChanged();
        goodsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back_iiv_root has no listener set in this class. Its clicks reach here only if the
            // view is wired elsewhere to this listener.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.cancel_group:
                if (AppUtils.isFastClick()) return;
                resetSearch();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the recent list and the current tab's goods, so returning from
        // ReleaseSellActivity_Game refreshes both. This happens only when a network is available.
        sendScreenView("sale game selection", "", "");
        if (checkNetworkAvailable()) {
            presenter.loadRecentlyReleased(1);
            gameTypeRecyclerView.smoothScrollToPosition(selectedIndex);
            presenter.loadReleaseGoods(1, goodsTypeCodes[selectedIndex], currentLetter.charAt(0) + "");
        }
    }

    /**
     * Recursively gives every non-EditText view in the tree a touch listener, replacing any it
     * had. Touching such a view hides the cancel button when the box is empty, drops the search
     * focus and closes the keyboard. Returning false leaves the touch to the view's normal
     * handling.
     */
    public void setUpUI(final View view) {
        if (!(view instanceof EditText))
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if ("".equals(searchEditText.getText().toString()) || searchEditText.getText().toString() == null)
                        cancelButton.setVisibility(View.GONE);
                    searchEditText.clearFocus();
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectGame.this, view);
                    return false;
                }
            });
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
    }

}
