/*
 * Lets the user search goods by keyword. It shows hot tags, search history or results in one of
 * three ViewStub panels, and switchPanel chooses which one is visible. A keyword can be submitted
 * by the keyboard's search key, a tag, a history row or a hot word, and each of these goes through
 * addSearchHistory. That method moves the word to the front of the history, trims the list, saves
 * it to preferences under a key per user and opens GoodsListActivity. onResume, an emptied input
 * box and clearing the history each ask SearchHistoryPresenter to load history; showTags, the
 * TagListView callback, then fills the history panel or falls back to hot tags.
 */
package com.i7391.i7391App.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.TagListView;
import com.i7391.i7391App.model.SearchModel;
import com.i7391.i7391App.presenter.SearchHistoryPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.util.ListViewUtils;
import com.i7391.i7391App.uilibrary.tagview.TagGroup;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DensityUtils;
import com.i7391.i7391App.util.KeyboardUtils;
import com.i7391.i7391App.util.ObjectCodec;
import com.i7391.i7391App.util.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TagGroup.TagClickListener, TagListView, AdapterView.OnItemClickListener {

    private LinearLayout rootLayout;
    private ViewStub hotTagStub;
    private View hotTagView;
    private TagGroup hotTagGroup;

    /**
     * In-memory history, newest first. showTags keeps it in the same order as the history
     * adapter's rows, so onItemClick can index it by row position.
     */
    private ArrayList<String> searchHistory;
    private ViewStub resultStub;
    private View resultView;
    private ListView resultList;

    private BaseListAdapter<SearchModel> resultAdapter;
    private BaseListAdapter<String> historyAdapter;

    private ViewStub historyStub;
    private View historyView;
    private ListView historyList;

    private TextView clearHistoryButton;
    private SearchHistoryPresenter searchHistoryPresenter;
    private List<String> hotWords;

    /**
     * Static, so every instance of this activity shares it. onCreate sets it from "ACCESS_UID",
     * and it forms the suffix of the history preference key, so each user keeps a separate
     * history.
     */
    private static int userId;


    /**
     * Null or empty keywords are ignored. Example: with history [a, b, c] and keyword b, the old b
     * is removed and b is inserted at the front, giving [b, a, c]; the list is saved and then b is
     * searched. The save and the search share one try block, so an IOException from
     * ObjectCodec.serialize also skips the search.
     */
    private void addSearchHistory(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (!searchHistory.isEmpty()) {
                // 刪除已有的key word
                if (searchHistory.contains(keyword)) {
                    searchHistory.remove(keyword);
                }
            }
            // 在開頭添加新的 key word
            searchHistory.add(0, keyword);
            trimHistory(searchHistory);
            try {
                // 存儲搜索記錄
                PrefsHelper.put(this, "SearchHistoryKey_" + userId, ObjectCodec.serialize(searchHistory));
                // 進行搜索
                searchKeyword(keyword);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Acts unless the window is already set to hide the keyboard. It asks for the keyboard to be
     * hidden, then writes UNSPECIFIED back into the attributes, so the next touch can do the same
     * again.
     */
    public static void resetSoftInputMode(Activity act) {
        if (act.getWindow().getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            act.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            act.getWindow().getAttributes().softInputMode =
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Builds a "热搜" label and one TextView per non-empty word, each with 5 dp side margins.
     * Tapping a word submits it the same way as a typed keyword, unless the tap follows the
     * previous one too quickly.
     */
    private void addHotWords(List<String> hotKeys) {
        // 創建熱搜標簽
        TextView hotLabelView = new TextView(this);
        LinearLayout.LayoutParams hotLabelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hotLabelParams.setMargins(DensityUtils.dpToPx(this, 5.0F), 0, DensityUtils.dpToPx(this, 5.0F), 0);
        hotLabelView.setLayoutParams(hotLabelParams);
        hotLabelView.setText("热搜");
        // 創建熱搜詞
        for (int i = 0; i < hotKeys.size(); i++) {
            final String word = hotKeys.get(i);
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            TextView wordView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dpToPx(this, 5.0F), 0, DensityUtils.dpToPx(this, 5.0F), 0);
            wordView.setLayoutParams(params);
            wordView.setText(word);
            wordView.setBackgroundResource(R.drawable.edittext_bg2);
            wordView.setClickable(true);
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    addSearchHistory(word);
                }
            });
        }

    }

    /**
     * The field is made focusable, also in touch mode, before requestFocus, because requestFocus
     * has no effect on a view that cannot take focus. Then the window is asked to keep the soft
     * keyboard visible.
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Meant to keep only the five newest entries at the front. Example: after a word is added to a
     * five-item list the size is 6; at i = 5 the sixth entry is removed, the size falls to 5 and
     * the loop ends.
     */
    private void trimHistory(ArrayList<String> data) {
        if (data.size() > 5) {  // 去掉尾部的值，只保留5個最新搜索
            for (int i = 0; i < data.size(); i++) {
                if (i >= 5) {
                    data.remove(i);
                }
            }
        }
    }

    /**
     * Index 0 shows hot tags, 1 shows history and 2 shows results; any other value does nothing.
     * Each stub is inflated only the first time its panel is needed, because a ViewStub can be
     * inflated only once; later calls just make the panel visible again. The panels that already
     * exist are hidden. historyList and clearHistoryButton stay null until index 1 is used once.
     */
    public void switchPanel(int panelIndex) {
        switch (panelIndex) {
            case 0:
                if (hotTagView == null) {
                    hotTagView = hotTagStub.inflate();
                    hotTagGroup = (TagGroup) hotTagView.findViewById(R.id.tag_group);
                    hotTagGroup.setOnTagClickListener(SearchActivity.this);
                } else {
                    hotTagView.setVisibility(View.VISIBLE);
                }
                if (historyView != null && historyView.getVisibility() != View.GONE) {
                    historyView.setVisibility(View.GONE);
                }
                if (resultView != null && resultView.getVisibility() != View.GONE) {
                    resultView.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (historyView == null) {
                    historyView = historyStub.inflate();
                    historyList = (ListView) historyView.findViewById(R.id.lv_search_history);
                    historyList.setOnItemClickListener(SearchActivity.this);
                    clearHistoryButton = (TextView) historyView.findViewById(R.id.clear_search_history);
                    clearHistoryButton.setOnClickListener(SearchActivity.this);
                } else {
                    historyView.setVisibility(View.VISIBLE);
                    clearHistoryButton.setOnClickListener(SearchActivity.this);
                }
                if (hotTagView != null) {
                    hotTagView.setVisibility(View.GONE);
                }
                if (resultView != null) {
                    resultView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (resultView == null) {
                    // The results list gets resultAdapter only when it is first inflated; later
                    // showings reuse the same list and adapter.
                    resultView = resultStub.inflate();
                    resultList = (ListView) resultView.findViewById(R.id.lv_search_result);
                    resultList.setAdapter(resultAdapter);
                } else if (resultView.getVisibility() == View.GONE) {
                    resultView.setVisibility(View.VISIBLE);
                }
                if (historyView != null) {
                    historyView.setVisibility(View.GONE);
                }
                if (hotTagView != null) {
                    hotTagView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTagClick(final String key) {
        addSearchHistory(key);
    }

    /**
     * The banner text is the cancel button: it hides the keyboard, stores 0 under "whatfragment"
     * and closes the screen. Clearing the history empties the in-memory list, the adapter and the
     * saved preference entry, then reloads so that showTags draws the empty state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.banner_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                KeyboardUtils.hideKeyboard(searchInput, this);
                PrefsHelper.put(this, "whatfragment", 0);
                finish();
                break;
            case R.id.clear_search_history:
                // 防止频繁点击
                if (AppUtils.isFastClick()) {
                    return;
                }
                searchHistory.clear();
                historyAdapter.clear();
                PrefsHelper.remove(this, "SearchHistoryKey_" + userId);
                searchHistoryPresenter.loadSearchHistory(true, userId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, setup stops before any view, listener or presenter is created.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_search, rootView);
        applyDefaultStatusBarColor();
        showBannerText(getResources().getString(R.string.goods_search_cancel));
        bannerText.setVisibility(View.VISIBLE);
        bannerText.setOnClickListener(SearchActivity.this);
        // The search box is made visible before showKeyboard gives it focus.
        setSearchVisible(true);
        noticeContainer.setVisibility(View.GONE);
        // 弹出键盘
        showKeyboard(SearchActivity.this, searchInput);


        // 获取uid
        userId = 0;
        try {
            // If the stored value is null, the cast and unboxing throw NullPointerException, and
            // the catch falls back to user 0.
            userId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
        } catch (NullPointerException e) {
            userId = 0;
        }
        // userId is read before the presenter is created and before any listener can pass it on,
        // and searchHistory exists before any callback can use it.
        searchHistoryPresenter = new SearchHistoryPresenter(this, this);
        hotWords = new ArrayList<>();
        searchHistory = new ArrayList<>();

        //点击屏幕空白区域，隐藏键盘
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        // The tree is walked from the root layout, so a touch on any view except a text box hides
        // the keyboard.
        setUpUI(rootLayout);
        // 监听输入框内容
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box reloads the history, and its callback switches back to the
                // history panel.
                if (TextUtils.isEmpty(editable.toString())) {
                    searchHistoryPresenter.loadSearchHistory(true, userId);
                }
            }
        });
        hotTagStub = (ViewStub) findViewById(R.id.view_stub_hot_tags);
        historyStub = (ViewStub) findViewById(R.id.view_stub_search_history);
        resultStub = (ViewStub) findViewById(R.id.view_stub_search_result);
        resultAdapter = new BaseListAdapter<SearchModel>(SearchActivity.this, R.layout.search_result_list_item) {
            @Override
            protected void convert(ViewHolder viewHolder, SearchModel item) {
            }
        };
        historyAdapter = new BaseListAdapter<String>(SearchActivity.this, R.layout.search_history_list_item) {
            @Override
            protected void convert(ViewHolder viewHolder, String item) {
                viewHolder.setText(R.id.tv_search_history_item, item);
            }
        };
        // 软键盘上的 search
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The custom action id, IME_NULL (the hardware Enter key), DONE and SEARCH all
                // submit the current text; a key's up event is consumed so it submits only once.
                // An empty text is ignored by addSearchHistory.
                if (actionId == R.id.ime_action_search
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // 获取输入的关键词
                    String keyword = searchInput.getText().toString();
                    addSearchHistory(keyword);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (searchHistory != null && searchHistory.size() > 0) {
            String history = searchHistory.get(position);
            sendEvent("home search page", "history", "");
            addSearchHistory(history);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("home search page", "", "");
        // Reloads on every resume, so a search made before leaving is listed when the user
        // returns.
        searchHistoryPresenter.loadSearchHistory(true, userId);
    }

    /**
     * 設置點擊屏幕后，隱藏鍵盤
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // The listener returns false, so the touch still reaches the view's own handling after
            // the keyboard is dealt with.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    resetSoftInputMode(SearchActivity.this);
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

    /**
     * 搜索关键词
     */
    public void searchKeyword(@NonNull String keyword) {
        AppUtils.hideSoftInputForView(this, searchInput);
        sendEvent("home", "search button", "");
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, GoodsListActivity.class);
            intent.putExtra("GOODS_SEARCH_KEY", keyword);
            intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "unknown");
            startActivity(intent);
        }
    }


    @Override
    public void onApiResult(String message, int statusCode, Object request) {

    }

    @Override
    public void showTags(List<String> history) {
        switchPanel(1);
        if (history != null && !history.isEmpty()) {
            if (!searchHistory.isEmpty()) {
                addHotWords(hotWords);
            }
            if (historyList.getAdapter() != null) {
                historyAdapter.clear();
            }
            // searchHistory and the adapter get the same list, keeping row positions aligned for
            // onItemClick.
            searchHistory.clear();
            searchHistory.addAll(history);
            historyAdapter.setData(history);
            historyList.setAdapter(historyAdapter);
            ListViewUtils.setListHeight(historyList);
        } else { // 為空的時候
            // With no hot words the empty history panel stays visible. The history list is emptied
            // in both cases.
            if (!hotWords.isEmpty()) {
                // 展示热词
                switchPanel(0);
            }
            if (historyList.getAdapter() != null) {
                historyAdapter.clear();
            }
            searchHistory.clear();
            historyAdapter.clear();
            historyList.setAdapter(historyAdapter);
            ListViewUtils.setListHeight(historyList);
        }
    }
}
