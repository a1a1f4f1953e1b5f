/*
 * Searches games by keyword and passes the results to MainGamesView as a MainGamesModel. The
 * loading dialog is raised here directly through the shared counter. The reply envelope is checked
 * for status, and each data element becomes a SearchHotCardsOrHotGames in server order. Like the
 * home data request, it forwards onCacheSuccess to onSuccess and passes the same trailing
 * HttpHelper flags.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.i7391.i7391App.callback.MainGamesView;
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

/**
 * 類描述：TopSearchActivity對應的Presenter
 */

public class TopSearchPresenter extends BasePresenter {
    private Context context;
    private MainGamesView view;

    public TopSearchPresenter(MainGamesView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    /**
     * 根據關鍵字查詢遊戲的api
     *
     * @param keyword api搜索參數；關鍵字
     */
    public void searchTopGames(@Nullable String keyword) {
        // 默認顯示loading dialog
        if (dialogShowCount == 0 && loadingDialog != null) {
            // Counting the dialog here keeps an overlapping search from showing it again while the
            // count is nonzero. The callbacks call dismissDialog to take it down.
            dialogShowCount++;
            loadingDialog.show();
        }

        // A null keyword is joined as the text "null", giving ".../TopSearch/null/"; the keyword
        // is URL-encoded.
        HttpHelper.get("https://app.api.shop.example/api/search/TopSearch/" + Uri.encode(keyword) + "/", new StringCallback() {
            // A cached reply is parsed exactly like a network one. If both arrive, showMainGames
            // is called twice.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // A network failure gives a fixed message with code 0 and the same title as the
                // other failure paths.
                view.onApiResult("伺服器不給力", 0, "加載熱門遊戲");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject statusJSONObject = new JSONObject(response.body());

                    boolean status = statusJSONObject.getBoolean("status");
                    // An empty data array is not treated as an error: the view gets a model with
                    // an empty list.
                    if (status) {
                        JSONArray dataJSONArray = statusJSONObject.getJSONArray("data");

                        List<SearchHotCardsOrHotGames> result = new ArrayList<>();

                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject dataJSONObject = dataJSONArray.getJSONObject(i);
                            SearchHotCardsOrHotGames hotCardsOrHotGames = new SearchHotCardsOrHotGames(dataJSONObject);
                            result.add(hotCardsOrHotGames);
                        }

                        // Model對象傳遞給View，更新UI
                        MainGamesModel model = new MainGamesModel(result);
                        view.showMainGames(model);
                    } else {
                        // On a false status the info text is shown and also logged. A missing info
                        // key throws and ends in the parse-error message.
                        view.onApiResult(statusJSONObject.getString("info"), 0, "加載熱門遊戲");
                        AppLog.logError(statusJSONObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Every JSONException, such as a missing status or data key, ends here after
                    // the dialog has already been dismissed.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "加載熱門遊戲");
                }
            }
        }, true, context, false);
    }
}
