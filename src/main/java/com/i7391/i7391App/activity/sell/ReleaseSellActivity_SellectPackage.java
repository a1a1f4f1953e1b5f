/*
 * Runs the screen where a seller picks which goods to list: a horizontal row of recently listed
 * items, a tag list that filters a four-column goods grid, and a keyword search whose suggestion
 * list covers the tag area while it has results. The activity passes itself to
 * ReleaseSellPresenter, which fetches data and returns it through showLatelySell, showSellGoods
 * and showSearchSellGoods. The selected tag lives in the static sellTag; findViews must set it
 * before onResume, which sends its first character when loading goods. Every list leads to
 * ReleaseSellActivity_Package with the chosen goods id and name.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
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
import com.i7391.i7391App.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ReleaseSellActivity_SellectPackage extends BaseActivity implements ReleaseSellView, View.OnClickListener {


    /**
     * Created in onCreate only after the views exist; the ReleaseSellView callbacks below write
     * into adapters that findViews has already built.
     */
    private ReleaseSellPresenter releaseSellPresenter;

    /**
     * Hidden whenever the recent-items request fails or returns no items.
     */
    private LinearLayout mlatelyAreaLayout;
    /**
     * The tag and goods area; set INVISIBLE while search suggestions are shown and VISIBLE again
     * when the search text becomes empty.
     */
    private LinearLayout mTagAreaLayout;

    private RecyclerView mLatelyRV;
    private RecyclerAdapter<ReleaseSellLatelyItem> mLatelyAdpater;

    /**
     * Rows whose text equals sellTag get the highlight icon and colour, so this adapter must be
     * redrawn after sellTag changes.
     */
    private BaseListAdapter<String> mTagAdapter;
    private ListView tagListView;

    /**
     * Four-column grid of goods for the selected tag, filled by showSellGoods.
     */
    private RecyclerView mGoodsRV;
    private RecyclerAdapter<ReleaseSellGoodsItem> mGoodsAdapter;

    /**
     * Suggestion list for typed keywords; GONE until showSearchSellGoods receives a non-empty
     * result.
     */
    private ListView searchListView;
    private BaseListAdapter<SearchReleaseSellGoodsItem> searchAdapter;
    private ClearEditText searchEditText;
    private TextView cleanButton;
    /**
     * Holds the search text as it was just before the latest edit, so afterTextChanged can tell
     * whether the text really changed.
     */
    private String keyWord = "";





    /**
     * Static, so one value is shared by every instance of this screen; findViews resets it to the
     * first tag each time an instance is created.
     */
    private static String sellTag = "";


    String[] mTagnames ;
    private List<String> tagList;
    /**
     * While true, the tag list's scroll listener keeps scrolling toward position 0 and clears the
     * flag once the first row is visible.
     */
    private boolean scrolltoTop = false;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns early, no layout, views or presenter are set up for this instance.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // Inflates the screen's content into rootView, which BaseActivity supplies.
        LayoutInflater.from(this).inflate(R.layout.activity_main_bottomkeyboard, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.fragment_sell_nochosen));
        showNoticeImage(R.drawable.unimessage);
        findViews();

        // The activity is passed in both arguments; because it implements ReleaseSellView, the
        // presenter's results come back through the show methods below.
        releaseSellPresenter = new ReleaseSellPresenter(this, this);

        if (checkNetworkAvailable()) {
            releaseSellPresenter.checkRelease();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (checkNetworkAvailable()) {

            // Runs on every resume, so coming back from the package screen refreshes the recent
            // row and the grid for the current tag; nothing is requested when offline.
            releaseSellPresenter.loadRecentlyReleased(2);
            // Only the tag's first character is sent: a tag "Cards" becomes "C". charAt(0) needs a
            // non-empty sellTag, which findViews provides from the first tag_names entry.
            releaseSellPresenter.loadReleaseGoods(2, 0, "" + sellTag.charAt(0));
        }
    }

    /**
     * The order matters: the search listeners need cleanButton and searchEditText, tagList must
     * exist before sellTag is read from it and before the tag adapter is filled, and initListeners
     * comes last because the tag click handler uses mTagAdapter.
     */
    private void findViews() {


        cleanButton = findViewById(R.id.clearButton);
        searchEditText = findViewById(R.id.searchEditText);
        initSearchListeners();





        mlatelyAreaLayout = findViewById(R.id.lately_layout);

        mLatelyRV = findViewById(R.id.rv_lately_sell);
        mLatelyRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagListView = findViewById(R.id.rv_tags);
        mGoodsRV = findViewById(R.id.rv_goods);
        mGoodsRV.setLayoutManager(new GridLayoutManager(this, 4));

        mTagAreaLayout = findViewById(R.id.lately_layout2);

        searchListView = findViewById(R.id.sear_list_view);

        // Hooks every non-EditText view inside the tag area so that touching it drops focus from
        // the search box and hides the keyboard.
        setUpUI(mTagAreaLayout);






        mTagnames = getResources().getStringArray(R.array.tag_names);
        setTagNames(mTagnames);
        // An empty tag_names array would make this get(0) throw, so the array must hold at least
        // one entry.
        sellTag = tagList.get(0);
        initAdapters();
        initListeners();
    }


    /**
     * Copies the array into a fresh list; the parameter shadows the field of the same name.
     */
    private void setTagNames(String[] mTagnames) {
        tagList = new ArrayList<>();
        for (int i = 0; i < mTagnames.length; i++) {
            tagList.add(mTagnames[i]);
        }
    }


    private void initSearchListeners() {
        cleanButton.setOnClickListener(this);
        // The clear button stays disabled until the search box is first touched.
        cleanButton.setEnabled(false);

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows and enables the clear button on the first touch; returning false lets the
                // EditText still take focus and place the cursor.
                if (View.VISIBLE != cleanButton.getVisibility()) {
                    cleanButton.setVisibility(View.VISIBLE);
                    cleanButton.setEnabled(true);
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Records the text as it was before the edit. If it was empty, the suggestions are
                // cleared and the tag area is shown again before the new text is handled.
                keyWord = s.toString();
                if (keyWord == null || "".equals(keyWord)) {


                    mTagAreaLayout.setVisibility(View.VISIBLE);
                    searchAdapter.clear();
                    searchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty result restores the tag area and hides suggestions. Otherwise a request
                // is sent only when the text differs from keyWord: typing "ab" into "abc" sends
                // searchReleaseGoods("abc", 2), while an edit that leaves the text unchanged sends
                // nothing.
                String newKeyWord = s.toString();
                if (newKeyWord == null || "".equals(newKeyWord)) {
                    searchAdapter.clear();
                    mTagAreaLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    return;
                }
                if (!newKeyWord.equals(keyWord)) {
                    if (newKeyWord == null || "".equals(newKeyWord)) {
                        return;
                    }
                    if (keyWord == null && "".equals(keyWord)) {
                        releaseSellPresenter.searchReleaseGoods(newKeyWord, 2);
                    } else {
                        if (newKeyWord == null || "".equals(newKeyWord)) {
                            mTagAreaLayout.setVisibility(View.VISIBLE);
                            searchListView.setVisibility(View.GONE);

                        } else {
                            releaseSellPresenter.searchReleaseGoods(newKeyWord, 2);
                        }
                    }
                }
            }
        });


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The text is trimmed first, so blank input returns false and leaves the keyboard
                // action to default handling. Otherwise the keyboard is hidden, a search is sent,
                // and true consumes the action.
                String str = v.getText().toString().trim();
                if (str == null || "".equals(str)) {
                    return false;
                }
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                if (str.isEmpty()) {
                    searchAdapter.clear();
                    searchListView.setVisibility(View.GONE);
                } else {
                    releaseSellPresenter.searchReleaseGoods(str, 2);
                }
                return true;
            }
        });
    }


    private void initListeners() {
        noticeFrame.setOnClickListener(this);

        tagListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll event while the flag is set asks for another smooth scroll to the
                // top, until row 0 is the first visible item.
                if (scrolltoTop && firstVisibleItem != 0) {
                    tagListView.smoothScrollToPosition(0);
                } else if (scrolltoTop && firstVisibleItem == 0) {
                    scrolltoTop = false;
                }
            }
        });

        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a tag stores it and reloads the grid for its first character. The tag
                // list is redrawn even when offline, so the highlight can move while the grid
                // still shows the previous tag's goods.
                sellTag = tagList.get(position);
                if (checkNetworkAvailable()) {
                    releaseSellPresenter.loadReleaseGoods(2, 0, "" + sellTag.charAt(0));
                }

                mTagAdapter.notifyDataSetChanged();
            }
        });

        searchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the visible suggestion list hides the keyboard; returning false keeps
                // scrolling and row clicks working.
                if (searchListView.getVisibility() == View.VISIBLE) {
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectPackage.this, searchListView);
                }
                return false;

            }
        });
    }


    private void initAdapters() {
        // Recent-items row: only the first item shows the divider, the image is looked up by the
        // item's id, and the delivery button opens the package screen for that item.
        mLatelyAdpater = new RecyclerAdapter<ReleaseSellLatelyItem>(this, R.layout.item_sell_lately) {

            @Override
            protected void convert(RecyclerViewHolder holder, final ReleaseSellLatelyItem item) {
                holder.setVisible(R.id.v_divider, holder.getPosition() == 0);
                IMBaseImageView cardImage = (IMBaseImageView) holder.getView(R.id.iv_card_info);
                cardImage.setDefaultImageRes(R.drawable.default_card);
                cardImage.setCorner(20);
                cardImage.setImageUrl("https://pic.shop.example/card/card_pic_" + item.getiID() + ".jpg");
                holder.setText(R.id.te_card_name, item.getNcName());
                holder.setOnClickListener(R.id.btn_delivery, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when AppUtils.isFastClick reports a repeated tap, so a
                        // double tap does not open the screen twice.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        Intent i = new Intent(ReleaseSellActivity_SellectPackage.this, ReleaseSellActivity_Package.class);
                        i.putExtra("KEY_GOODS_ID", item.getiID());
                        i.putExtra("KEY_GOODS_NAME", item.getNcName());
                        startActivity(i);
                    }
                });
            }

        };
        mLatelyRV.setAdapter(mLatelyAdpater);

        // The tag rows take the highlight colour and icon only where the text equals sellTag;
        // every other row is reset, because rows are reused.
        mTagAdapter = new BaseListAdapter<String>(this, R.layout.row_myfragment) {
            @Override
            protected void convert(ViewHolder helper, String item) {
                TextView tagTextView = (TextView) helper.getView(R.id.textView_op);
                if (sellTag.equals(item)) {
                    helper.setVisible(R.id.iconImage, true);
                    tagTextView.setTextColor(ContextCompat.getColor(ReleaseSellActivity_SellectPackage.this, R.color.colorR2));
                } else {
                    helper.setVisible(R.id.iconImage, false);
                    tagTextView.setTextColor(ContextCompat.getColor(ReleaseSellActivity_SellectPackage.this, R.color.colorM3));
                }
                tagTextView.setText(item);

            }
        };
        tagListView.setAdapter(mTagAdapter);
        // Filled after setAdapter, so the list shows the tags as soon as it is populated.
        mTagAdapter.addAll(tagList);


        // Goods-grid cards: the image and the extras come from the card category id. The buy
        // button also does nothing when offline or when the activity is finishing.
        mGoodsAdapter = new RecyclerAdapter<ReleaseSellGoodsItem>(this, R.layout.item_sell_goods) {

            @Override
            protected void convert(final RecyclerViewHolder holder, final ReleaseSellGoodsItem item) {
                IMBaseImageView cardImage = (IMBaseImageView) holder.getView(R.id.iv_goods_card);
                cardImage.setDefaultImageRes(R.drawable.default_card);
                cardImage.setCorner(20);
                cardImage.setImageUrl("https://pic.shop.example/card/card_pic_" + item.getiCardCatesID() + ".jpg");
                holder.setText(R.id.te_goods_name, item.getNcCardName());
                holder.setOnClickListener(R.id.buy_card, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (!checkNetworkAvailable()) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }

                        Intent i = new Intent(ReleaseSellActivity_SellectPackage.this, ReleaseSellActivity_Package.class);
                        i.putExtra("KEY_GOODS_ID", item.getiCardCatesID());
                        i.putExtra("KEY_GOODS_NAME", item.getNcCardName());
                        startActivity(i);
                    }
                });
            }
        };

        mGoodsRV.setAdapter(mGoodsAdapter);


        // Suggestion rows: the first row carries the "today hot" header text and later rows hide
        // it. A tapped row opens the package screen under the same guards as the grid.
        searchAdapter = new BaseListAdapter<SearchReleaseSellGoodsItem>(this, R.layout.item_tips_search) {
            @Override
            protected void convert(ViewHolder helper, final SearchReleaseSellGoodsItem item) {

                if (helper.getPosition() == 0) {
                    helper.setText(R.id.tv_item_title, ReleaseSellActivity_SellectPackage.this.getString(R.string.common_search_today_hot));
                    helper.setVisible(R.id.tv_item_title, true);

                } else {
                    helper.setVisible(R.id.tv_item_title, false);

                }
                helper.setText(R.id.tv_goods_name, item.getNcCardName());

                helper.setOnClickListener(R.id.item_sell, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (!checkNetworkAvailable()) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }
                        Intent i = new Intent(ReleaseSellActivity_SellectPackage.this, ReleaseSellActivity_Package.class);
                        i.putExtra("KEY_GOODS_ID", item.getiCardCatesID());
                        i.putExtra("KEY_GOODS_NAME", item.getNcCardName());
                        startActivity(i);

                    }
                });
            }
        };
        searchListView.setAdapter(searchAdapter);
    }


    @Override
    public void showLatelySell(ReleaseSellLatelyModel releaseSellLatelyModel) {
        // A failed response, null data or an empty list all clear the row and hide its area;
        // otherwise the area is shown and its contents are replaced.
        if (releaseSellLatelyModel.isSuccess()) {
            if (releaseSellLatelyModel.getData() == null || releaseSellLatelyModel.getData().size() <= 0) {
                mLatelyAdpater.clear();
                mlatelyAreaLayout.setVisibility(View.GONE);
            } else {
                mlatelyAreaLayout.setVisibility(View.VISIBLE);
                mLatelyAdpater.clear();
                mLatelyAdpater.addAll(releaseSellLatelyModel.getData());
            }
        } else {
            mLatelyAdpater.clear();
            mlatelyAreaLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel searchReleaseSellGoodsModel) {

        // Clears before checking, so an empty or null result empties the list but leaves its
        // visibility and the tag area as they were.
        searchAdapter.clear();
        if (searchReleaseSellGoodsModel == null || searchReleaseSellGoodsModel.getData().size() == 0) {
            return;
        }
        searchAdapter.addAll(searchReleaseSellGoodsModel.getData());
        searchListView.setVisibility(View.VISIBLE);
        mTagAreaLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void showSellGoods(ReleaseSellGoodsModel releaseSellGoodsModel) {
        // Replaces the grid's contents instead of adding to them, then redraws the tags so the
        // highlight matches the tag whose goods are shown.
        if (mGoodsAdapter.getItemCount() != 0) {
            mGoodsAdapter.clear();
        }
        mGoodsAdapter.addAll(releaseSellGoodsModel.getData());
        mTagAdapter.notifyDataSetChanged();
        mGoodsRV.setVisibility(View.VISIBLE);
    }


    @Override
    public void onApiResult(String errorMsg, int retCode, Object data) {
        // Session or login failure codes open the login-expired dialog; any other error message is
        // shown in a dialog for 3000 ms.
        if (handleSessionMessage(errorMsg) || handleLoginCode(retCode)) {
            showLoginExpiredDialog(false);
        } else {
            showTimedDialog(errorMsg, 3000, false);
        }
    }


    /**
     * The presenter's title, unit, server and card-value callbacks have no effect on this screen.
     */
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
    public void showSellGameUnit(ReleaseSellGameUnitModel mReleaseSellGameUnitModel) {

    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel mReleaseSellGameServerModel) {

    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel mReleaseSellCardValueModel) {

    }

    @Override
    public void onClick(View v) {
        // notice_frame acts as a back button and finishes the activity; clearButton resets the
        // search. Both ignore repeated fast taps.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.clearButton:
                if (AppUtils.isFastClick()) {
                    return;
                }
                clearSearch();
                break;

            default:
                break;
        }
    }


    private void clearSearch() {
        // Setting empty text fires the text watcher, which clears the suggestions and shows the
        // tag area again, before the views below are hidden.
        searchEditText.setText("");
        searchListView.setVisibility(View.GONE);
        searchEditText.clearFocus();
        cleanButton.setVisibility(View.GONE);
        cleanButton.setEnabled(false);
        //隐藏软键盘
        AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectPackage.this, searchInput);
    }


    /**
     * Walks the view tree recursively. Each non-EditText view gets a touch listener that hides the
     * clear button when the search box is empty, drops its focus and hides the keyboard. It
     * returns false, so the touched view still handles the event, but any touch listener the view
     * already had is replaced.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if ("".equals(searchEditText.getText().toString()) || searchEditText.getText().toString() == null) {
                        cleanButton.setVisibility(View.GONE);
                    }
                    searchEditText.clearFocus();
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectPackage.this, view);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

}
