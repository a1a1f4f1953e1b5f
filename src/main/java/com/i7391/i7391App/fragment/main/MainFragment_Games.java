/*
 * Runs the games tab: a horizontal category strip, a vertical tag list, a 4-column game grid, and
 * a search box with a result list. Picking a category or tag calls SearchPresenter.loadTopSearch
 * with the platform code at the category index and the tag's first character, and the presenter
 * answers through showGames, which refills the grid. Typing calls quickSearch, and showHotGames
 * fills the result list over the hot-search area. The adapters and listeners share
 * selectedCategory, selectedTag and pendingScrollToTop, and the two highlight adapters read them
 * on every redraw. onCreateView must run initViews before onResume reads the views and a one-shot
 * saved category.
 */
package com.i7391.i7391App.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.GamesView;
import com.i7391.i7391App.model.MainGamesModel;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.presenter.SearchPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.backhandler.BackHandlerHelper;
import com.i7391.i7391App.uilibrary.backhandler.FragmentBackHandler;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MainFragment_Games extends BaseFragment implements GamesView, FragmentBackHandler {

    private RecyclerView categoryRecycler, gameGrid;
    private LinearLayout hotSearchContainer;
    private ListView suggestionList, searchResultList;
    private View contentView;
    private List<IdNamePair> categories;
    private List<String> suggestions;
    private RecyclerAdapter<IdNamePair> categoryAdapter;
    private RecyclerAdapter<SearchHotCardsOrHotGames> gameGridAdapter;
    private BaseListAdapter<String> suggestionAdapter;
    private BaseListAdapter<SearchHotCardsOrHotGames> searchResultAdapter;
    /**
     * Index of the chosen category; it equals the id of the IdNamePair entries (0 to 5) and
     * indexes platformCodes, so platformCodes needs at least six entries in the same order.
     */
    private int selectedCategory;
    /**
     * Tag strings from resources; the same strings fill suggestions, so suggestions.get(0) equals
     * categoryNames[0].
     */
    String[] categoryNames;
    private SearchPresenter presenter;
    /**
     * Search text as it was just before the latest edit; afterTextChanged compares against it so
     * text that did not change starts no new search.
     */
    private String lastQuery = "";
    /**
     * Static, so it is shared by all instances and outlives view recreation; empty means no tag is
     * highlighted, which is the state for category 0.
     */
    private static String selectedTag = "";
    private static String[] platformCodes;
    /**
     * Raised when the category changes or the tab resumes; the scroll listener keeps scrolling the
     * tag list up until row 0 is first visible, then lowers it.
     */
    private boolean pendingScrollToTop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    /**
     * Reuses one content view for the fragment's life: an existing view is detached from its old
     * parent before being returned, because a View may have only one parent. Only the first call
     * inflates and runs initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_main_5_games, rootView);
            context = getActivity();
            initViews();
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the category saved under KEY_main_game_position (default 0), redraws the strip and
     * reloads the grid for it. The key is then written back to 0, so a saved position affects one
     * resume only.
     */
    @Override
    public void onResume() {

        super.onResume();


        trackScreen("game", "", "");
        selectedCategory = (Integer) PrefsHelper.get(context, "KEY_main_game_position", 0);

        suggestionList.smoothScrollToPosition(0);
        categoryAdapter.notifyDataSetChanged();
        // Needs a non-empty first tag, otherwise charAt throws.
        char firstLetter = categoryNames[0].charAt(0);
        if (checkNetwork() && isAdded()) {


            categoryRecycler.smoothScrollToPosition(selectedCategory);
            // Category 0 queries with an empty tag and highlights nothing. Other categories
            // highlight the first tag and query with its first character; for example, category 2
            // sends platformCodes[2] and categoryNames[0].charAt(0).
            if (selectedCategory == 0) {
                selectedTag = "";

                presenter.loadTopSearch(
                        platformCodes[selectedCategory], "");
            } else {
                selectedTag = suggestions.get(0);


                presenter.loadTopSearch(
                        platformCodes[selectedCategory], "" + firstLetter);
            }
        }


        // Set whether or not a load started, so the tag list returns to the top either way.
        pendingScrollToTop = true;
        if (suggestions != null) {
            suggestionAdapter.notifyDataSetChanged();
        }


        // the saved category position is only used once
        PrefsHelper.put(context, "KEY_main_game_position", 0);


    }

    /**
     * Order matters: categories and suggestions must be filled before setupAdapters copies them
     * into the adapters, and the views must be found before adapters and listeners attach to them.
     */
    private void initViews() {

        setupSearchBar();

        platformCodes = getResources().getStringArray(R.array.game_platfom_codes);

        // The presenter and every adapter below take this context, so it must not be null; the
        // application context stands in when no Activity is attached.
        if (context == null) {

            context = ShopApplication.getAppContext();
        }

        presenter = new SearchPresenter(this, context);
        categoryRecycler = (RecyclerView) contentView
                .findViewById(R.id.game_recycler_idnamepair);
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(lm);

        suggestionList = (ListView) contentView.findViewById(R.id.game_list_suggestion);
        gameGrid = (RecyclerView) contentView.findViewById(R.id.game_recycler_grid);
        gameGrid.setLayoutManager(new GridLayoutManager(context, 4));

        hotSearchContainer = (LinearLayout) contentView
                .findViewById(R.id.game_layout_search);
        searchResultList = (ListView) contentView.findViewById(R.id.game_list_search_result);
        // Gives every non-EditText view in the hot-search area a touch handler that drops focus
        // from the search box and hides the keyboard.
        bindHideKeyboard(hotSearchContainer);


        categoryNames = getResources().getStringArray(R.array.game_category_names);
        fillSuggestions(categoryNames);
        fillCategories();
        // Reset here because the field is static and may still hold a tag from an earlier
        // instance.
        selectedTag = "";
        setupAdapters();
        bindListeners();
    }

    /**
     * Copies the array into a new mutable list. onResume and the category click read element 0, so
     * the array must not be empty.
     */
    private void fillSuggestions(String[] suggestions) {
        this.suggestions = new ArrayList<>();
        for (int i = 0; i < suggestions.length; i++) {
            this.suggestions.add(suggestions[i]);
        }
    }

    private void setupAdapters() {
        categoryAdapter = new RecyclerAdapter<IdNamePair>(context,
                R.layout.module_game_10_item_idnamepair) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, final IdNamePair item) {


                // Comparing selectedCategory with the item id works because ids equal strip
                // positions.
                viewHolder
                        .setTextColor(
                                R.id.game_text_idnamepair,
                                ContextCompat
                                        .getColor(
                                                context,
                                                selectedCategory == item.getId() ? R.color.dust_orange
                                                        : R.color.gray));
                viewHolder.setSelected(R.id.game_text_idnamepair,
                        selectedCategory == item.getId());
                viewHolder.setText(R.id.game_text_idnamepair,
                        item.getName());

                // The underline image shows on entry 0 only, whatever is selected, while the
                // vertical line marks the selected entry.
                viewHolder.setVisible(R.id.game_imgview_underline, item.getId() == 0);
                viewHolder.setVisible(R.id.game_imgview_vline, selectedCategory == item.getId());
                viewHolder.setOnClickListener(R.id.game_layout_item_container,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                // Tapping the category that is already selected does nothing, so
                                // no duplicate load starts.
                                if (selectedCategory == item.getId()) {


                                    return;
                                }

                                selectedCategory = item.getId();
                                categoryRecycler.smoothScrollToPosition(selectedCategory);
                                pendingScrollToTop = true;
                                if (suggestions != null) {

                                    suggestionAdapter.notifyDataSetChanged();

                                }
                                // Same rule as onResume: category 0 sends an empty tag, the others
                                // send the first character of the first tag.
                                if (item.getId() == 0) {
                                    selectedTag = "";
                                    if (checkNetwork() && isAdded()) {
                                        presenter.loadTopSearch(
                                                platformCodes[selectedCategory],
                                                selectedTag);
                                    }
                                } else {
                                    selectedTag = suggestions.get(0);
                                    if (checkNetwork() && isAdded()) {
                                        presenter.loadTopSearch(
                                                platformCodes[selectedCategory],
                                                "" + selectedTag.charAt(0));
                                    }
                                }


                                // Redraws every chip so the old highlight clears and the new one
                                // appears.
                                notifyDataSetChanged();

                            }
                        });
            }

        };
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.addAll(categories);

        suggestionAdapter = new BaseListAdapter<String>(context,
                R.layout.module_game_05_item_suggestion) {
            @Override
            protected void convert(ViewHolder viewHolder, final String item) {
                TextView textView = (TextView) viewHolder.getView(R.id.game_text_suggestion);

                // An empty selectedTag matches no entry unless an entry is itself empty, so
                // category 0 shows no tag highlight.
                if (selectedTag.equals(item)) {
                    viewHolder.setVisible(R.id.game_imgview_suggestion_line, true);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.dust_orange));
                } else {
                    viewHolder.setVisible(R.id.game_imgview_suggestion_line, false);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                }
                textView.setText(item);


            }
        };
        suggestionList.setAdapter(suggestionAdapter);
        suggestionAdapter.addAll(suggestions);

        gameGridAdapter = new GameCardAdapter(this, context,
                R.layout.module_game_06_item_grid);
        gameGrid.setAdapter(gameGridAdapter);

        searchResultAdapter = new BaseListAdapter<SearchHotCardsOrHotGames>(
                context, R.layout.module_game_08_item_search_result) {
            @Override
            protected void convert(ViewHolder viewHolder,
                                        final SearchHotCardsOrHotGames item) {


                // only the first row shows the search result title
                if (viewHolder.getPosition() == 0) {
                    viewHolder
                            .setText(
                                    R.id.game_text_first,
                                    getString(R.string.i7391_180_title_search_result));
                    viewHolder.setVisible(R.id.game_text_first, true);
                } else {
                    viewHolder.setVisible(R.id.game_text_first, false);
                }


                viewHolder
                        .setText(R.id.itemGoodsHorizontal_TextView_title,
                                item.getText());

                viewHolder
                        .setOnClickListener(
                                R.id.game_imgview_position,
                                new View.OnClickListener() {


                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtils.isFastClick()) {
                                            return;
                                        }
                                        // Same gate as GameCardAdapter: no network, a finishing
                                        // Activity or a detached fragment stops the navigation.
                                        if (!(checkNetwork() && !((Activity) context).isFinishing())
                                                || !isAdded()) {
                                            return;
                                        }


                                        Intent intent = new Intent(context, GoodsListActivity.class);

                                        intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", item.getBId());
                                        intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "game");
                                        context.startActivity(intent);
                                    }
                                });
            }


        };

        searchResultList.setAdapter(searchResultAdapter);
    }

    private void bindListeners() {
        // smoothScrollToPosition can stop short while the list is still changing. Because onScroll
        // fires over and over, re-issuing the scroll until firstVisibleItem is 0 makes sure the
        // list reaches the top. The flag is then cleared so the user can scroll freely.
        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // keep scrolling back to the top until the first item is shown
                if (pendingScrollToTop && firstVisibleItem != 0) {


                    suggestionList.smoothScrollToPosition(0);

                } else if (pendingScrollToTop && firstVisibleItem == 0) {


                    pendingScrollToTop = false;


                }


            }
        });


        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes suggestions directly because the adapter holds the same
                // strings in the same order. The current platform code is kept and only the first
                // character of the tapped tag is sent, so tapping "Abc" sends "A".
                selectedTag = suggestions.get(position);


                if (checkNetwork() && isAdded()) {
                    presenter.loadTopSearch(
                            platformCodes[selectedCategory],
                            "" + selectedTag.charAt(0));
                }


                suggestionAdapter.notifyDataSetChanged();
            }
        });
        searchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                if (searchResultList.getVisibility() == View.VISIBLE) {
                    AppUtils.hideSoftInputForView(context, searchResultList);
                }


                return false;
            }
        });
    }

    /**
     * Sets up the shared title bar (inputEdit, leftView, rightView, rightText) as a search bar.
     * The cancel text stays invisible and disabled until the box is touched, and onClick handles
     * its taps.
     */
    private void setupSearchBar() {
        inputEdit.setHint(getResources().getString(R.string.i7391_180_title_about_title));
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        setInputVisible(true);
        showRightText(getResources().getString(R.string.main_cancel));

        rightText.setVisibility(View.INVISIBLE);
        rightText.setOnClickListener(this);
        rightText.setEnabled(false);

        // Touching the box reveals the cancel text; returning false lets the EditText still take
        // focus and place the cursor.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                trackEvent("game", "search", "");


                if (rightView.getVisibility() != View.VISIBLE) {
                    rightView.setVisibility(View.VISIBLE);
                }
                if (rightText.getVisibility() != View.VISIBLE) {
                    rightText.setVisibility(View.VISIBLE);
                    rightText.setEnabled(true);
                }

                return false;
            }
        });

        // beforeTextChanged stores the old text in lastQuery and, if it was empty, switches back
        // to the hot-search area. afterTextChanged searches only when the new text is non-empty
        // and differs from lastQuery, so typing "a" into an empty box calls quickSearch("a", 0).
        // Clearing the box empties the results and shows the hot-search area again.
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editAbleStr) {
                String key = editAbleStr.toString();
                if (key != null && !"".equals(key)) {
                    // Skips text identical to the previous value, for example when setText writes
                    // back the same string.
                    if (key.equals(lastQuery) || (key == null || "".equals(key))) {

                        return;

                    }
                    // Every non-empty key that differs from lastQuery reaches a quickSearch call
                    // with 0.
                    if (lastQuery == null && "".equals(lastQuery)) {

                        presenter.quickSearch(key, 0);




                    } else if (key != null && !"".equals(key)) {
                        presenter.quickSearch(key, 0);

                    } else {
                        hotSearchContainer.setVisibility(View.VISIBLE);
                        searchResultList.setVisibility(View.GONE);

                    }
                } else {
                    searchResultAdapter.clear();
                    hotSearchContainer.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                lastQuery = s.toString();
                if (lastQuery == null || "".equals(lastQuery)) {
                    hotSearchContainer.setVisibility(View.VISIBLE);
                    searchResultAdapter.clear();
                    searchResultList.setVisibility(View.GONE);
                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // The keyword is trimmed first. A non-empty keyword hides the keyboard, starts a
        // quickSearch and consumes the action by returning true; a blank one returns false so the
        // default editor handling runs.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                String keyword = v.getText().toString().trim();


                if (keyword != null && !"".equals(keyword)) {

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    if (keyword.isEmpty()) {
                        searchResultAdapter.clear();
                        searchResultList.setVisibility(View.GONE);
                    } else {
                        presenter.quickSearch(keyword, 0);

                    }

                    return true;
                }


                return false;
            }
        });
    }

    /**
     * Builds exactly six entries with ids 0 to 5, which serve as strip positions and platformCodes
     * indexes. Clearing instead of replacing keeps the same list object.
     */
    private void fillCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        } else {
            categories.clear();
        }
        categories.add(new IdNamePair(0, getResources().getString(
                R.string.i7391_361_main_game_category_online)));
        categories.add(new IdNamePair(1, getResources().getString(
                R.string.i7391_362_main_game_category_mobile)));
        categories.add(new IdNamePair(2, getResources().getString(
                R.string.i7391_359_main_game_category_holograph)));
        categories.add(new IdNamePair(3, getResources().getString(
                R.string.i7391_356_main_game_category_number)));
        categories.add(new IdNamePair(4, getResources().getString(
                R.string.i7391_357_main_game_category_video)));
        categories.add(new IdNamePair(5, getResources().getString(
                R.string.i7391_358_main_game_category_computer)));

    }

    /**
     * setText("") fires the TextWatcher, whose empty-text path clears the results and shows the
     * hot-search area. The rest hides the result list, hides and disables cancel, and drops the
     * keyboard. Both the cancel tap and the back press use it.
     */
    private void resetSearch() {
        inputEdit.setText("");
        searchResultList.setVisibility(View.GONE);
        inputEdit.clearFocus();
        if (rightView.getVisibility() == View.VISIBLE) {
            rightView.setVisibility(View.GONE);
        }
        rightText.setVisibility(View.INVISIBLE);
        rightText.setEnabled(false);
        AppUtils.hideSoftInputForView(context, inputEdit);
    }

    /**
     * The presenter reports outcomes by requestTag, and only two fixed tags are acted on; any
     * other tag is ignored. The first empties the grid and makes it INVISIBLE, which keeps its
     * layout space. The second empties the results and brings back the hot-search area.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        if ("\u6240\u6709\u904a\u6232\u5217\u8868".equals(requestTag)) {

            gameGridAdapter.clear();

            gameGridAdapter.notifyDataSetChanged();
            gameGrid.setVisibility(View.INVISIBLE);
        }

        if ("\u641c\u7d22\u7d50\u679c\u70ba\u7a7a".equals(requestTag)) {
            searchResultAdapter.clear();
            searchResultList.setVisibility(View.GONE);
            hotSearchContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Walks the view tree recursively, giving each non-EditText view, ViewGroups included, a touch
     * listener. This replaces any touch listener the view had before. A touch with an empty box
     * hides the cancel controls; every touch clears focus and hides the keyboard. Returning false
     * leaves the view's own touch handling working.
     */
    public void bindHideKeyboard(final View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ("".equals(inputEdit.getText().toString())
                            || inputEdit.getText().toString() == null) {
                        if (rightView.getVisibility() == View.VISIBLE) {
                            rightView.setVisibility(View.GONE);
                        }
                        rightText.setVisibility(View.INVISIBLE);
                    }
                    inputEdit.clearFocus();
                    AppUtils.hideSoftInputForView(context, view);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                bindHideKeyboard(innerView);
            }
        }
    }

    /**
     * Replaces the grid contents with gameModel.getData() and shows the grid. The tag list is
     * redrawn too, so its highlight matches the selectedTag that started this load.
     */
    @Override
    public void showGames(MainGamesModel gameModel) {
        if (gameGridAdapter.getItemCount() != 0) {

            gameGridAdapter.clear();
        }

        gameGridAdapter.addAll(gameModel.getData());
        suggestionAdapter.notifyDataSetChanged();
        gameGrid.setVisibility(View.VISIBLE);


    }

    /**
     * While search results are showing, back closes the search and is consumed; otherwise the
     * press is handed to BackHandlerHelper.
     */
    @Override
    public boolean onBackPressed() {
        if (searchResultList.getVisibility() == View.VISIBLE) {
            resetSearch();
            return true;
        }
        return BackHandlerHelper.handleBackPress(this);
    }

    @Override
    public void onClick(View v) {

        // Only the cancel text registers this fragment as its click listener, in setupSearchBar.
        switch (v.getId()) {
            case R.id.right_text:
                if (AppUtils.isFastClick()) {

                    return;
                }
                resetSearch();
                break;
        }
    }


    /**
     * The results are always cleared first. A null or empty list leaves the list empty and changes
     * no visibility. A non-empty one shows the list and makes the hot-search area INVISIBLE,
     * keeping its layout space.
     */
    @Override
    public void showHotGames(List<SearchHotCardsOrHotGames> hotGameList) {
        searchResultAdapter.clear();


        if (hotGameList != null && hotGameList.size() != 0) {
            searchResultAdapter.addAll(hotGameList);
            searchResultList.setVisibility(View.VISIBLE);
            hotSearchContainer.setVisibility(View.INVISIBLE);
        }

    }

}
