/*
 * Fetches goods listings and filter options (card denominations, game servers) for a
 * GoodsFilterView. Each method shows the dialog, issues a GET through HttpHelper, parses the JSON
 * envelope (boolean "status", "data", "info", "pagination") in an anonymous StringCallback, and
 * reports through either a show* method or onApiResult. Each onApiResult call carries a fixed
 * label as its third argument: "篩選" for the two list requests and a per-request label for the
 * others. Every callback hands cached responses to its own onSuccess. As a result, cached and
 * network data go through the same parsing and the same view calls.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.i7391.i7391App.callback.GoodsFilterView;
import com.i7391.i7391App.model.GoodsInfoModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.model.goodsfilter.GoodsCard;
import com.i7391.i7391App.model.goodsfilter.GoodsCardPointsModel;
import com.i7391.i7391App.model.goodsfilter.GoodsGameServer;
import com.i7391.i7391App.model.goodsfilter.GoodsGameServerModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsApi extends BasePresenter {

    private GoodsFilterView view;
    private Context context;

    /**
     * initDialog runs only when the inherited loadingDialog is still null, so the same dialog
     * setup is never repeated.
     */
    public GoodsApi(GoodsFilterView view, Context context) {
        this.context = context;
        this.view = view;
        if (loadingDialog == null) {
            initDialog(context);
        }
    }

    /**
     * Requests one page of a seller's goods for one game. The URL path is
     * sellerid/gameid/page/pageSize, so seller 12, game 3, page 2, size 20 gives
     * ".../getsellergoods/12/3/2/20".
     */
    public void getSellerGoods(@NonNull int sellerid, @NonNull int gameid, @Nullable int page, @Nullable int pageSize) {
        String url = "https://app.api.shop.example/api/search/getsellergoods/" + sellerid + "/" + gameid + "/" + page + "/" + pageSize;
        AppLog.logError(url);
        showDialog();
        HttpHelper.get(url, new StringCallback() {
            // Routes a cached body into onSuccess so cached data is parsed and shown like a
            // network reply. If both arrive, the view can be updated twice.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null)
                    onSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                // On transport failure the dialog is dismissed first, and the view gets a fixed
                // message with code 0 rather than a server code.
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "篩選");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    // A missing "status", "data" or "pagination" key, or a body that is not JSON,
                    // raises JSONException and ends in the parse-error branch below.
                    if (object.getBoolean("status")) {
                        JSONArray array = object.getJSONArray("data");
                        List<GoodsInfoData> goods = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject goodsDetailObj = array.getJSONObject(i);
                            GoodsInfoData data = new GoodsInfoData(goodsDetailObj);
                            goods.add(data);
                        }

                        // "pagination" is read only when the page has items; an empty page never
                        // touches that key.
                        if (goods.size() > 0) {
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            GoodsInfoModel model = new GoodsInfoModel(goods, pagination);
                            view.showGoodsInfo(model);
                        } else {
                            // An empty first page is reported as an empty-result message through
                            // onApiResult. An empty later page instead yields an empty model with
                            // Pagination(page, 0, 0); for example, page 3 gives Pagination(3, 0,
                            // 0), which lets the view treat it as the end of the list rather than
                            // an error.
                            if (page == 1) {
                                view.onApiResult("數据集为空", getErrCode(object), "篩選");
                            } else {
                                view.showGoodsInfo(new GoodsInfoModel(goods, new Pagination(page, 0,0)));

                            }
                        }
                    } else {
                        // A false status logs the server's "info" text and forwards it with the
                        // code from getErrCode.
                        AppLog.logError(object.getString("info"));
                        view.onApiResult(object.getString("info"), getErrCode(object), "篩選");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Parse failures are reported with code 0, the same code used for network
                    // errors.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "篩選");
                }
            }
        }, true, context, true);
    }

    /**
     * All fields are joined with "-" into one path segment; only the search key (passed as sort)
     * is URL-encoded. A value that itself contains "-" changes how the fields are split, so the
     * other string filters need to be free of "-" and "/".
     */
    public void searchGoods(@NonNull String gameType, @NonNull int gameId, @NonNull int typeId, @NonNull int unitId, @NonNull String goodsNos, @NonNull String gameServers, @NonNull String cardPoints, @NonNull String levels, @NonNull String regions, @NonNull int priceSX, @NonNull int priceXX, @NonNull String seller, @NonNull int status, @NonNull String sort, @Nullable int pageSize, @Nullable int pageIndex) {
        // With gameType "card", gameId 5 and the rest filled in, the path begins "card-5-…" and
        // ends "-pageSize-pageIndex". The field order must match what the server splits on.
        String url = "https://app.api.shop.example/api/search/GoodSearch/" + gameType + "-" + gameId + "-" + typeId + "-" + unitId + "-" + goodsNos + "-" + gameServers + "-" + cardPoints + "-" + levels + "-" + regions + "-" + priceSX
                + "-" + priceXX + "-" + seller + "-" + status + "-" + Uri.encode(sort) + "-" + pageSize + "-" + pageIndex;

        AppLog.logError(url);
        showDialog();
        // Same callback handling as getSellerGoods, except that pageIndex decides between an
        // empty-result message and an empty end-of-list model.
        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null)
                    onSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "篩選");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        JSONArray array = object.getJSONArray("data");
                        List<GoodsInfoData> goods = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject goodsDetailObj = array.getJSONObject(i);
                            GoodsInfoData data = new GoodsInfoData(goodsDetailObj);
                            goods.add(data);
                        }

                        if (goods.size() > 0) {
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            GoodsInfoModel model = new GoodsInfoModel(goods, pagination);
                            view.showGoodsInfo(model);
                        } else {
                            // Only pageIndex 1 counts as "no results". Any other index returns an
                            // empty model with Pagination(pageIndex, 0, 0).
                            if (pageIndex == 1) {
                                view.onApiResult("數据集为空", getErrCode(object), "篩選");
                            } else {
                                view.showGoodsInfo(new GoodsInfoModel(goods, new Pagination(pageIndex, 0, 0)));
                            }
                        }
                    } else {
                        AppLog.logError(object.getString("info"));
                        view.onApiResult(object.getString("info"), getErrCode(object), "篩選");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "篩選");
                }
            }
        }, true, context, true);
    }

    /**
     * Loads the card denominations for a game and passes them to showCardPoints. Failures go to
     * onApiResult labelled "獲取點卡面額失敗".
     */
    public void getCardPoints(int gameId) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/goods/getcardpoints/" + gameId, new StringCallback() {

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
                view.onApiResult("伺服器不給力", 0, "獲取點卡面額失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject resObj = new JSONObject(response.body());
                    if (resObj.getBoolean("status")) {
                        JSONArray resArr = resObj.getJSONArray("data");
                        List<GoodsCard> data = new ArrayList<>();
                        // Each array entry becomes one GoodsCard, in server order.
                        for (int i = 0; i < resArr.length(); i++) {
                            JSONObject obj = resArr.getJSONObject(i);
                            data.add(new GoodsCard(obj));
                        }
                        // There is no empty check here, so an empty "data" array still reaches
                        // showCardPoints as an empty model.
                        GoodsCardPointsModel model = new GoodsCardPointsModel(data);
                        view.showCardPoints(model);
                        AppLog.logInfo("獲取點卡面額成功");
                    } else {
                        view.onApiResult(resObj.getString("info"), getErrCode(resObj), "獲取點卡面額失敗");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取點卡面額失敗");
                }
            }
        }, true, context, true);
    }

    /**
     * Loads the game servers for a game id. It follows the same envelope and error handling as
     * getCardPoints, with the label "獲取遊戲區服失敗".
     */
    public void getGameServers(int gameId) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/gameserver/" + gameId, new StringCallback() {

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
                view.onApiResult("伺服器不給力", 0, "獲取遊戲區服失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject resObj = new JSONObject(response.body());
                    if (resObj.getBoolean("status")) {
                        JSONArray resArr = resObj.getJSONArray("data");
                        List<GoodsGameServer> data = new ArrayList<>();
                        for (int i = 0; i < resArr.length(); i++) {
                            JSONObject obj = resArr.getJSONObject(i);
                            data.add(new GoodsGameServer(obj));
                        }
                        // As with card points, an empty array still produces a model and calls
                        // showGameServer.
                        GoodsGameServerModel model = new GoodsGameServerModel(data);
                        view.showGameServer(model);
                    } else {
                        view.onApiResult(resObj.getString("info"), getErrCode(resObj), "獲取遊戲區服失敗");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取遊戲區服失敗");
                }
            }
        }, true, context, true);
    }
}
