/*
 * Shows a screen of four swipeable card-list pages under matching tab buttons, a horizontal strip
 * of recommended cards, and a quick-search box whose results appear in a list over the page.
 * onCreateView inflates the layout once and runs initViews, which builds the presenter, the
 * recommendation adapter, the tabs, the pager and then the search listeners. The pager must exist
 * before initSearch, because initSearch attaches a page listener to it. The HomeView callbacks
 * showBanner and showHotCards fill the strip and the search list. selectTab keeps the buttons, the
 * pager and a stored index in step, and onResume uses that index to restore the tab when a
 * one-shot preference flag asks for it.
 */
package com.i7391.i7391App.fragment.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.HomeView;
import com.i7391.i7391App.model.MainCardFragmentModel;
import com.i7391.i7391App.model.MainGamesBannerModel;
import com.i7391.i7391App.model.homefragment.RecommCardsItem;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.presenter.CardPresenter;
import com.i7391.i7391App.adapter.MainPagerAdapter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.backhandler.BackHandlerHelper;
import com.i7391.i7391App.uilibrary.backhandler.FragmentBackHandler;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTabRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is also the back handler for its host, the HomeView that receives search and banner
 * data, and the listener for tab-button taps.
 */
@SuppressLint("ValidFragment")
public class MainFragment_Card extends BaseFragment implements FragmentBackHandler, HomeView,
        NaviTabRadioButton.OnIndexClickListener {

    /**
     * These are static, so every instance of this class shares them, and each run of initViews
     * replaces them.
     */
    private static FragmentManager childFragmentManager;
    private static CardListFragmentOne firstPageFragment;
    private static CardListFragmentTwo secondPageFragment;
    private static CardListFragmentThree thirdPageFragment;
    private static FourthPageFragment fourthPageFragment;

    private ListView searchListView;
    private BaseListAdapter<SearchHotCardsOrHotGames> searchAdapter;
    CardPresenter searchPresenter;
    /**
     * Mirrors the rows in searchAdapter in the same order, so SearchResultAdapter can compare a
     * row's type with the row before it when it decides where to show section headers.
     */
    List<SearchHotCardsOrHotGames> searchResults = new ArrayList<>();

    /**
     * The array slots 0 to 3 match both the button indexes set in initTabs and the pager page
     * positions.
     */
    private NaviTabRadioButton[] tabButtons;
    /**
     * The last selected page index, which onIndexClick uses to ignore taps on the tab that is
     * already selected.
     */
    private int currentPosition;
    private View contentView;
    private RecyclerView recommRecyclerView;
    private RecyclerAdapter<RecommCardsItem> recommAdapter;
    private List<RecommCardsItem> recommList;
    private FrameLayout recommLayout;

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private ArrayList<BaseFragment> pageFragments;

    private LinearLayout searchHintLayout;

    /**
     * Holds the search text as it was just before the latest edit, so afterTextChanged can tell
     * whether the text really changed.
     */
    private String searchKeyword = "";

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化相关view
     */
    private void initViews() {

        // The presenter is given this fragment as its HomeView, so its results come back through
        // showBanner and showHotCards.
        searchPresenter = new CardPresenter(this, context);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false);
        recommLayout = (FrameLayout) contentView.findViewById(R.id.layout_topgames_filternav_recomm);
        recommRecyclerView = (RecyclerView) contentView.findViewById(R.id.rcy_topgames_filternav_recomm);
        recommRecyclerView.setLayoutManager(linearLayoutManager);
        // This must run after the RecyclerView lookup, because initRecommAdapter sets its adapter
        // on recommRecyclerView.
        initRecommAdapter();

        initTabs();

        // This is set before initPager, because the pager adapter is built on this child manager.
        childFragmentManager = getChildFragmentManager();

        initPager();

        searchHintLayout = (LinearLayout) contentView.findViewById(R.id.search_hint_card);

        showRightText(getResources().getString(R.string.card_search));
        inputEdit.setHint(getResources().getString(R.string.search_input_prompt3));
        // The right-hand text button starts hidden and disabled, and touching the input reveals
        // it. inputEdit, rightText, leftView and rightView are inherited from BaseFragment.
        rightText.setVisibility(View.INVISIBLE);
        rightText.setOnClickListener(this);
        rightText.setEnabled(false);
        initSearch();

    }

    private void initTabs() {
        tabButtons = new NaviTabRadioButton[4];
        tabButtons[0] = (NaviTabRadioButton) contentView.findViewById(R.id.index_0);
        tabButtons[1] = (NaviTabRadioButton) contentView.findViewById(R.id.index_1);
        tabButtons[2] = (NaviTabRadioButton) contentView.findViewById(R.id.index_2);
        tabButtons[3] = (NaviTabRadioButton) contentView.findViewById(R.id.index_3);

        tabButtons[0].setTitle(getString(R.string.card_recommend));
        // Each button's index equals its array slot, so the index passed to onIndexClick can go
        // straight to selectTab.
        tabButtons[0].setIndex(0);
        tabButtons[0].setTopRightIVShow(false);
        tabButtons[0].setNaviTabuttonOnClickListener(this);

        tabButtons[1].setTitle(getString(R.string.card_origin));
        tabButtons[1].setIndex(1);
        tabButtons[1].setTopRightIVShow(false);
        tabButtons[1].setNaviTabuttonOnClickListener(this);

        tabButtons[2].setTitle(getString(R.string.card_hot));
        tabButtons[2].setIndex(2);
        tabButtons[2].setTopRightIVShow(false);
        tabButtons[2].setNaviTabuttonOnClickListener(this);

        tabButtons[3].setTitle(getString(R.string.txt_hot_games));
        tabButtons[3].setIndex(3);
        tabButtons[3].setTopRightIVShow(false);
        tabButtons[3].setNaviTabuttonOnClickListener(this);
    }

    private void initPager() {
        pageFragments = new ArrayList<>();
        firstPageFragment = new CardListFragmentOne(context);
        secondPageFragment = new CardListFragmentTwo(context);
        thirdPageFragment = new CardListFragmentThree(context);
        fourthPageFragment = new FourthPageFragment(context);
        pageFragments.add(firstPageFragment);
        pageFragments.add(secondPageFragment);
        pageFragments.add(thirdPageFragment);
        pageFragments.add(fourthPageFragment);
        pagerAdapter = new MainPagerAdapter(childFragmentManager, pageFragments);
        viewPager = (ViewPager) contentView.findViewById(R.id.card_index_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is more than the three off-screen pages that four pages can ever have, so
        // every page stays alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    private void initSearch() {
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        setInputVisible(true);

        searchListView = (ListView) contentView.findViewById(R.id.card_search_gameName);

        // The adapter receives this fragment so it can read searchResults and string resources.
        searchAdapter = new SearchResultAdapter(MainFragment_Card.this, context, R.layout.search_item_card_game);
        searchListView.setAdapter((SearchResultAdapter)searchAdapter);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The old text is saved here. If the box was already empty, the hint is shown and
                // the results are cleared and hidden.
                searchKeyword = s.toString();
                if (searchKeyword == null || "".equals(searchKeyword)) {
                    searchHintLayout.setVisibility(View.VISIBLE);
                    searchAdapter.clear();
                    searchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString();
                // When the edit leaves the box empty, the results are cleared and the hint comes
                // back in place of the list.
                if (word == null || "".equals(word)) {
                    searchAdapter.clear();
                    searchHintLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }

                // Text that ends up the same as before sends no request. For example, selecting
                // "a" and typing "a" over it is skipped.
                if (word.equals(searchKeyword))
                    return;
                else if (searchKeyword == null && "".equals(searchKeyword)) {
                    if (checkNetwork() && isAdded()) {
                        searchPresenter.quickSearch(word, 12);
                    }
                } else if (word == null || "".equals(word)) {
                    searchHintLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    return;
                } else {
                    // Any other non-empty change starts a quick search, but only when the network
                    // check passes and the fragment is still attached.
                    if (checkNetwork() && isAdded()) {
                        searchPresenter.quickSearch(word, 12);
                    }
                }
            }
        });

        inputEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch logs a tracking event and makes sure the right-hand button is
                // visible and enabled. Returning false lets the EditText still handle the touch
                // for focus and the cursor.
                trackEvent("card", "search", "");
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

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action hides the soft keyboard and searches the trimmed text, and
                // returns true to consume the action. Blank text returns false, so the default
                // handling goes ahead.
                String keyword = v.getText().toString().trim();
                if (keyword != null && !"".equals(keyword)) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

                    if (keyword.isEmpty()) {
                        searchAdapter.clear();
                        searchListView.setVisibility(View.GONE);
                    } else {
                        if (checkNetwork() && isAdded()) {
                            searchPresenter.quickSearch(keyword, 12);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        searchListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results list hides the keyboard while the list is showing.
                // Returning false keeps scrolling and row clicks working.
                if(searchListView.getVisibility() == View.VISIBLE){
                AppUtils.hideSoftInputForView(context, searchListView);}
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes are mirrored onto the tab buttons. When selectTab calls setCurrentItem
                // here, it passes the page that is already current.
                currentPosition = position;
                switch (position) {
                    case 0:
                        selectTab(0);
                        break;
                    case 1:
                        selectTab(1);
                        break;
                    case 2:
                        selectTab(2);
                        break;
                    case 3:
                        selectTab(3);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // An open search list takes back presses first. Otherwise BackHandlerHelper decides
        // whether this fragment handles the press.
        if (searchListView.getVisibility() == View.VISIBLE) {
            clearSearch();
            return true;
        }
        return BackHandlerHelper.handleBackPress(this);
    }

    @Override
    public void onClick(View view) {
        // the right-hand text button closes the search
        if (view.getId() == R.id.right_text) {
            // AppUtils.isFastClick filters out rapid repeated taps.
            if (AppUtils.isFastClick()) {
                return;
            }
            clearSearch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is reused. It is detached from its old parent first,
        // because a View can have only one parent, and so initViews runs once for each instance.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        }
        // When rootView is non-null, inflate attaches the layout to it and returns rootView
        // itself.
        contentView = inflater.inflate(R.layout.mainfragment_card, rootView);
        // context must be set before initViews, because the presenter, the adapters and the layout
        // managers are built from it.
        context = getActivity();
        initViews();
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // This lets a back key pressed while contentView has focus close the search through
        // keyListener.
        contentView.setOnKeyListener(keyListener);
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen( "card", "","");
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        // The flag is stored as a string. "1" restores the tab last saved by selectTab, and
        // anything else falls back to tab 0. For example, a flag of "1" with a saved position of 2
        // reopens the third tab.
        int position = Integer.parseInt((String) PrefsHelper.get(context, "KEY_main_card_position_appoint", "0"));
        if(position == 1){
            currentPosition = (int) PrefsHelper.get(context, "KEY_main_card_position", 0);
            selectTab(currentPosition);
        }else{
            currentPosition = 0;
            selectTab(currentPosition);
        }

        if (checkNetwork() && isAdded()) {
            // The home data is reloaded on every resume while the device is online and the
            // fragment is attached.
            searchPresenter.loadHomeData();
        }
        // The flag is reset right after use, so later resumes open tab 0 unless the flag is set to
        // "1" again.
        PrefsHelper.put(context, "KEY_main_card_position_appoint", "0");
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of BACK is consumed, and only while results are showing. All other
            // keys and events pass through.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (searchListView.getVisibility() == View.VISIBLE) {
                    clearSearch();
                    return true;
                } else
                    return false;
            } else
                return false;
        }
    };

    /**
     * 清除搜索相关内容
     */
    private void clearSearch() {
        // Emptying the text also fires the TextWatcher, which shows the hint again. The list is
        // cleared and hidden here as well.
        inputEdit.setText("");
        searchAdapter.clear();
        searchListView.setVisibility(View.GONE);
        inputEdit.clearFocus();
        if (rightView.getVisibility() == View.VISIBLE) {
            rightView.setVisibility(View.GONE);
        }
        rightText.setVisibility(View.INVISIBLE);
        rightText.setEnabled(false);
        // The button is left invisible and disabled until the next touch on the input re-enables
        // it.
        AppUtils.hideSoftInputForView(context, inputEdit);
    }

    private void selectTab(int index) {
        int buttonLength = tabButtons.length;
        // Exactly the button at index is marked selected and bold, and every other button is
        // cleared.
        for (int i = 0; i < buttonLength; i++) {
            if (i == index) {
                tabButtons[i].setSelectedButton(true);
                tabButtons[i].setSelectedTextViewBlod(true);
            } else {
                tabButtons[i].setSelectedButton(false);
                tabButtons[i].setSelectedTextViewBlod(false);
            }
        }
        viewPager.setCurrentItem(index);
        // The index is saved so that onResume can restore it when the appoint flag is "1".
        PrefsHelper.put(context, "KEY_main_card_position", index);
    }

    @Override
    public void showCards(MainCardFragmentModel model) {

    }

    @Override
    public void showBanner(MainGamesBannerModel bannerModel) {
        // A single list is reused across calls and emptied before each fill.
        if (recommList == null) {
            recommList = new ArrayList<>();
        } else {
            recommList.clear();
        }

        // On success the strip is shown and the adapter's contents are replaced by the new data.
        // On failure the strip is hidden.
        if (bannerModel.isSuccess()) {
            recommLayout.setVisibility(View.VISIBLE);
            recommList.addAll(bannerModel.getData());
            recommAdapter.clear();
            recommAdapter.addAll(recommList);
        } else {
            recommList.clear();
            recommLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIndexClick(int index) {
        // Tapping the tab that is already selected does nothing.
        if (currentPosition != index) {
            currentPosition = index;
            selectTab(index);
        }
    }

    private void initRecommAdapter() {
        recommAdapter = new RecyclerAdapter<RecommCardsItem>(context, R.layout.item_filter_recomm_card) {
            @Override
            protected void convert(RecyclerViewHolder holder, final RecommCardsItem item) {
                // The right icon is shown only on the first card of the strip.
                holder.setVisible(R.id.iv_right_icon, holder.getPosition() == 0);
                IMBaseImageView cardImg = (IMBaseImageView) holder.getView(R.id.iconUrl);
                cardImg.setDefaultImageRes(R.drawable.default_cards_hori);
                cardImg.setCorner(20);
                cardImg.setImageUrl(item.getImageUrl());
                holder.setText(R.id.codeName, item.getText());
                holder.setOnClickListener(R.id.ll_card, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // The item is final so this click listener can open the goods list for the
                        // card bound in this row.
                        openGoodsList(item);
                    }
                });
            }
        };
        recommRecyclerView.setAdapter(recommAdapter);
    }

    private void openGoodsList(RecommCardsItem HotCardsItem) {
        // The goods list opens only when the network check passes and the fragment is attached. It
        // receives the item's BId and the list type "card".
        if (checkNetwork() && isAdded()) {
            Intent goodsIntent = new Intent(getActivity(), GoodsListActivity.class);
            goodsIntent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", HotCardsItem.getBId());
            goodsIntent.putExtra("KEY_GOODSTYPE_SHOW_LIST","card");
            startActivity(goodsIntent);
        }
    }

    @Override
    public void showHotCards(List<SearchHotCardsOrHotGames> hotCardsItems) {

        //如果数据是空的，那么直接返回
        if (hotCardsItems == null || hotCardsItems.size() == 0) {
            return;
        } else {
            //与热门游戏结合，需要排序
            List<SearchHotCardsOrHotGames> newList = sortByType(hotCardsItems);


            // searchResults is filled before the adapter, because the adapter's convert reads it
            // to place the headers.
            searchResults.clear();
            searchResults.addAll(newList);
            searchAdapter.clear();
            searchAdapter.addAll(newList);
            searchListView.setVisibility(View.VISIBLE);
            // INVISIBLE hides the hint but keeps its layout space.
            searchHintLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 给数据重新排序，卡片放在游戏前面
     */
    private List<SearchHotCardsOrHotGames> sortByType(List<SearchHotCardsOrHotGames> list) {
        // A null list is returned as null.
        if ( list == null) {
            return null;
        }
        List<SearchHotCardsOrHotGames> cards = new ArrayList<>();
        List<SearchHotCardsOrHotGames> games = new ArrayList<>();
        List<SearchHotCardsOrHotGames> result = new ArrayList<>();
        // The pass groups items stably, with type "1" first and type "2" after, each in its
        // original order. For example, [g1, c1, g2, c2] becomes [c1, c2, g1, g2], and an item of
        // type "3" is left out.
        for (int i = 0; i < list.size(); i++) {
            SearchHotCardsOrHotGames searchResult = list.get(i);
            if ("1".equals(searchResult.getType())) {
                cards.add(searchResult);
            } else if ("2".equals(searchResult.getType())) {
                games.add(searchResult);
            }
        }
        result.addAll(cards);
        result.addAll(games);
        return result;
    }

    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {

    }

}
