/*
 * Lets the user enter a promotion search keyword and keeps a per-user history of the last five
 * keywords. CacheApi loads the stored list and hands it back through showTags, which fills the
 * history list. Submitting a keyword or tapping a history row goes through saveHistory, which
 * stores the updated list and then opens PromotionSearchListActivity. The history is stored in
 * preferences under a key built from the user id read in onCreate, and an EventBus message with
 * code 0 closes the screen.
 */
package com.i7391.i7391App.activity.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.TagListView;
import com.i7391.i7391App.model.MessageEvent;
import com.i7391.i7391App.presenter.CacheApi;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.util.ListViewUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ObjectCodec;
import com.i7391.i7391App.util.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PromotionSearchActivity extends BaseActivity implements View.OnClickListener, TagListView, AdapterView.OnItemClickListener {

    private int myPromotionType;
    private ArrayList<String> historyList;
    private CacheApi historyPresenter;
    /**
     * Static, so it is shared across instances; it falls back to 0 when no id is stored, so every
     * user without a stored id shares the key suffix 0.
     */
    private static int userId;
    private BaseListAdapter<String> historyAdapter;
    private ListView historyListView;
    private ClearEditText searchInput2;

    /**
     * Gives the field focus and asks the window to keep the soft keyboard visible, so the user can
     * type as soon as the screen opens.
     */
    public static void focusEditText(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNCHANGED | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        setSearchVisible(false);
        LayoutInflater.from(this).inflate(R.layout.layout_promotion_keyword, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.promotion_input));
        title = getResources().getString(R.string.promotion_input);
        myPromotionType = getIntent().getIntExtra("Key_my_promotion", 0);

        showNoticeImage(R.mipmap.promotion_notice2);
        noticeFrame.setOnClickListener(this);
        // The banner link to the user's own promotions appears only for type 0.
        if (myPromotionType == 0) {
            showBannerText(getResources().getString(R.string.nav_my_promotion));
            bannerText.setOnClickListener(this);
        }

        searchInput2 = (ClearEditText) findViewById(R.id.search_input_2);
        focusEditText(this, searchInput2);
        findViewById(R.id.search_trash_can).setOnClickListener(this);

        historyList = new ArrayList<>();
        userId = 0;
        try {
            // The cast result is unboxed into an int, so a null value throws NullPointerException
            // during unboxing, which is caught to fall back to 0.
            userId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
        } catch (NullPointerException e) {
            userId = 0;
        }
        searchInput2.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done and Search actions, the enter key (IME_NULL) and the field's own id all
                // submit; saveHistory ignores an empty keyword, so nothing opens in that case.
                if (actionId == R.id.search_input_2 || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    String keyword;
                    keyword = searchInput2.getText().toString();
                    saveHistory(keyword);
                    return true;
                }
                return false;
            }
        });
        searchInput2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Show the saved history again once the input is cleared
                if (TextUtils.isEmpty(s.toString())) {
                    // historyPresenter is created further down in onCreate, so this watcher
                    // depends on no text change happening before that point.
                    historyPresenter.loadCachedList("SearchHistoryKeyPromotion", true, userId);
                }
            }
        });
        historyAdapter = new BaseListAdapter<String>(this, R.layout.item_search_history) {
            @Override
            protected void convert(ViewHolder viewHolder, String keyword) {
                viewHolder.setText(R.id.search_history_text, keyword);
            }
        };
        historyListView = (ListView) findViewById(R.id.search_filter_tag_demo);
        historyListView.setOnItemClickListener(this);
        historyPresenter = new CacheApi(this, this);
        // Initial history load; the result arrives through showTags.
        historyPresenter.loadCachedList("SearchHistoryKeyPromotion", true, userId);
        EventBus.getDefault().register(this);
    }

    public void openSearchList(@NonNull String keyword) {
        if (checkNetworkAvailable()) {
            Intent intent = new Intent(this, PromotionSearchListActivity.class);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        }
        // History is reloaded even when offline and no search opens, so the shown list is rebuilt
        // from storage after every save.
        historyPresenter.loadCachedList("SearchHistoryKeyPromotion", true, userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where onCreate returned early for the splash redirect and
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only code 0 closes this screen; other events are ignored.
        if (event != null && event.getCode() == 0) {
            finish();
        }
    }

    @Override
    public void onApiResult(String errorMessage, int errorCode, Object obj) {

    }

    @Override
    public void showTags(List<String> tagsList) {
        // historyList and the adapter are refilled together so that a position in onItemClick
        // indexes the same keyword shown in that row.
        historyList.clear();
        historyAdapter.clear();
        historyList.addAll(tagsList);
        historyAdapter.addAll(tagsList);
        historyListView.setAdapter(historyAdapter);
        // Resizes the list to the height of its rows after each refill.
        ListViewUtils.setListHeight(historyListView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        saveHistory(historyList.get(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.search_trash_can:
                if (AppUtils.isFastClick()) return;
                // Clears the in-memory list and the stored entry, then reloads so that the shown
                // list reflects whatever remains in storage.
                historyList.clear();
                historyAdapter.clear();
                //清空缓存
                PrefsHelper.remove(this, "SearchHistoryKeyPromotion_" + userId);
                historyPresenter.loadCachedList("SearchHistoryKeyPromotion", true, userId);
                break;
            case R.id.banner_text:
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    // A missing or empty access token sends the user to login instead of opening
                    // their promotions.
                    if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
                        gotoLogin(true);
                    } else {
                        Intent intent = new Intent(this, PromotionMineActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void saveHistory(String key) {
        if (!TextUtils.isEmpty(key)) {
            // An existing copy is removed first, so the keyword moves to the front instead of
            // appearing twice.
            if (!historyList.isEmpty() && historyList.contains(key)) {
                historyList.remove(key);
            }
            historyList.add(0, key);
            // Keeps at most five entries by dropping the oldest one: adding f to [a, b, c, d, e]
            // gives [f, a, b, c, d], and re-adding c gives [c, a, b, d, e].
            if (historyList.size() > 5) {
                historyList.remove(5);
            }
            try {
                // The key matches the one the trash can removes. The search screen opens only if
                // serialization succeeded, so an IOException leaves the user on this screen.
                PrefsHelper.put(this, "SearchHistoryKeyPromotion_" + userId, ObjectCodec.serialize(historyList));
                openSearchList(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
