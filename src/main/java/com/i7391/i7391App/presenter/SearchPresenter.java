/*
 * Loads search content for a GamesView. One method fetches the hot list for a main type and a sub
 * type, the other runs a quick search for a query string and a numeric type. Both parse the same
 * status/data JSON envelope into SearchHotCardsOrHotGames items and forward cached responses to
 * onSuccess, so cached and network bodies take the same path. Results go to showGames or
 * showHotGames, and failures go to onApiResult with a label.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.i7391.i7391App.callback.GamesView;
import com.i7391.i7391App.model.MainGamesModel;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter extends BasePresenter {
    private GamesView view;
    private Context context;

    public SearchPresenter(GamesView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    /**
     * 根據類型獲取熱門主題內容
     */
    public void loadTopSearch(@Nullable String TopSearchMainType, @Nullable String TopSearchSubType) {
        // Shows the inherited dialog directly, and bumps the counter, only when the counter is
        // zero and the dialog exists.
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }
        // Both types are joined in as path segments without encoding; a null argument becomes the
        // text null, so main type A with a null sub type ends in /A/null.
        String urlStr = "https://app.api.gameshop.example/api/search/TopSearch/" + TopSearchMainType + "/" + TopSearchSubType;
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                // A cached body is handed to onSuccess so it is parsed and shown exactly like a
                // network response; the null check only guards that forward.
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // On this path the Context itself is the third argument, while every other failure
                // path in this method passes a fixed label.
                view.onApiResult("伺服器不給力", 0, context);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<SearchHotCardsOrHotGames> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            SearchHotCardsOrHotGames item = new SearchHotCardsOrHotGames(json);
                            list.add(item);
                        }
                        // An empty data array and a false status both end in the same generic
                        // server message; the server's info field is not read here.
                        if (list.size() > 0) {
                            MainGamesModel games = new MainGamesModel(list);
                            view.showGames(games);
                        } else {
                            view.onApiResult("伺服器不給力", 0, "所有遊戲列表");
                        }
                    } else {
                        view.onApiResult("伺服器不給力", 0, "所有遊戲列表");
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "所有遊戲列表");
                    e.printStackTrace();
                }
            }
        }, true, context, false);
    }

    /**
     * 根據type 獲取搜尋結果
     */
    public void quickSearch(String sq, int type) {
        // The query is percent-encoded with Uri.encode, so sq "a b" becomes a%20b; type is
        // appended as a plain integer.
        String urlStr = "https://app.api.gameshop.example/api/search/QuickSearch?MATCH=QUICKSEARCH&sq=" + Uri.encode(sq) + "&type=" + type;
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                // Cached bodies are forwarded to onSuccess here in the same way as in
                // loadTopSearch.
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "搜索結果為空");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<SearchHotCardsOrHotGames> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            SearchHotCardsOrHotGames item = new SearchHotCardsOrHotGames(json);
                            list.add(item);
                        }
                        // Unlike loadTopSearch, an empty result list is passed to showHotGames
                        // rather than treated as an error.
                        view.showHotGames(list);
                    } else {
                        // A false status forwards the server's info text and code; if info is
                        // missing, getString throws and the catch reports a parse error instead.
                        view.onApiResult(jsonObject.getString("info"), getErrCode(jsonObject), "搜索結果為空");
                        AppLog.logError("搜索結果為空");
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "搜索結果為空");
                    e.printStackTrace();
                }
            }
        }, true, context, false);
    }

}
