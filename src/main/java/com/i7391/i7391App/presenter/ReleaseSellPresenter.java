/*
 * Drives the sell-listing flow of a ReleaseSellView: each public method issues one HTTP request to
 * its own endpoint and reports the outcome to a matching view callback. Methods that parse JSON
 * turn the "data" array into item lists wrapped in model objects; the others pass the raw response
 * body with a success flag and leave parsing to the view. Some requests show the inherited loading
 * dialog first, and their handlers, along with searchReleaseGoods, dismiss it on both error and
 * success. submitRelease is the only POST and signs its form with the token built in
 * BasePresenter.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.net.Uri;

import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueItem;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerItem;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitItem;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsItem;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyItem;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsItem;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellPresenter extends BasePresenter {
    /**
     * Receives every result; each callback is invoked from inside an HTTP response handler.
     */
    private ReleaseSellView view;
    /**
     * Separate from BasePresenter's private copy; passed to every HttpHelper call and to
     * onApiResult when loadReleaseGoods hits a network error.
     */
    private Context context;

    /**
     * initDialog runs here, so context must be an Activity and the dialog exists before any load
     * method is called.
     */
    public ReleaseSellPresenter(Context context, ReleaseSellView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * Types 1 and 2 append type, gameId and keyword, e.g. type 1, gameId 15, keyword "abc" ends
     * the path in "/1/15/abc"; type 3 drops the keyword and ends with a slash; any other type
     * returns without sending a request. The keyword is appended as given, not encoded.
     */
    public void loadReleaseGoods(int type, int gameId, String keyword) {
        String url = "https://app.api.i7391.com/api/creategoods/getusercanreleasegoods/";
        // The dialog is only shown by the first call
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }
        switch (type) {
            case 1:
                url = url + type + "/" + gameId + "/" + keyword;
                break;
            case 2:
                url = url + type + "/" + gameId + "/" + keyword;
                break;
            case 3:
                url = url + type + "/" + gameId + "/";
                break;
            default:
                return;
        }
        HttpHelper.get(url,
                new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, context);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A missing or non-boolean "status" throws and reaches the parse-error
                            // branch below.
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<ReleaseSellGoodsItem> sellGoodsItems = new ArrayList<>();
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    ReleaseSellGoodsItem sellGoodsItem = new ReleaseSellGoodsItem(itemJson);
                                    sellGoodsItems.add(sellGoodsItem);
                                }
                                // An empty data array still counts as success here, unlike the
                                // other list loaders, which attach an empty-data message.
                                view.showSellGoods(new ReleaseSellGoodsModel(true, sellGoodsItems, ""));
                            } else {
                                // getString throws when "info" is absent, sending this case to the
                                // parse-error branch instead; the error code comes from
                                // getErrCode, so a missing code becomes 0.
                                String info = jsonObject.getString("info");
                                view.onApiResult(info, getErrCode(jsonObject), "所有遊戲列表");
                            }
                        } catch (JSONException e) {
                            view.onApiResult("數據解析錯誤，請聯繫客服", 0, "所有遊戲列表");
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }

    /**
     * The model's first flag is false only for network and parse failures, both with a null list;
     * an unsuccessful status or an empty list still gives true with a list object and a message,
     * so the view must check the message as well as the flag.
     */
    public void loadCardValue(int cardId) {
        showDialog();
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getcardpoint/" + cardId,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        // Network failures carry a timeout-style message and a null list.
                        view.showSellCardValue(new ReleaseSellCardValueModel(false, null, "伺服器鏈接超時"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Created before the status check so the failure branch can hand the
                            // view an empty list instead of null.
                            List<ReleaseSellCardValueItem> sellCardValueItems = new ArrayList<>();
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    ReleaseSellCardValueItem sellCardValueItem = new ReleaseSellCardValueItem(itemJson);
                                    sellCardValueItems.add(sellCardValueItem);
                                }
                                // For example, "data":[] yields true, an empty list and the
                                // empty-data message.
                                if (sellCardValueItems.size() > 0) {
                                    view.showSellCardValue(new ReleaseSellCardValueModel(true, sellCardValueItems, ""));
                                } else {
                                    view.showSellCardValue(new ReleaseSellCardValueModel(true, sellCardValueItems, "數據爲空"));
                                }
                            } else {
                                // The server's "info" text becomes the message; if it is missing,
                                // getString throws into the catch.
                                view.showSellCardValue(new ReleaseSellCardValueModel(true, sellCardValueItems, jsonObject.getString("info")));
                            }
                        } catch (JSONException e) {
                            view.showSellCardValue(new ReleaseSellCardValueModel(false, null, "數據解析錯誤，請聯繫客服"));
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Same result rules as loadCardValue: false with a null list only for a network error or
     * unparseable JSON.
     */
    public void loadGameServers(int gameId) {
        showDialog();
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getreleaseserverbygame/" + gameId,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showSellGameServer(new ReleaseSellGameServerModel(false, null, "伺服器不給力"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            List<ReleaseSellGameServerItem> serverItems = new ArrayList<>();
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    ReleaseSellGameServerItem serverItem = new ReleaseSellGameServerItem(itemJson);
                                    serverItems.add(serverItem);
                                }
                                if (serverItems.size() > 0) {
                                    view.showSellGameServer(new ReleaseSellGameServerModel(true, serverItems, ""));
                                } else {
                                    view.showSellGameServer(new ReleaseSellGameServerModel(true, serverItems, "數據爲空"));
                                }
                            } else {
                                // An unsuccessful status reports true with an empty list and the
                                // server's "info" text.
                                view.showSellGameServer(new ReleaseSellGameServerModel(true, serverItems, jsonObject.getString("info")));
                            }
                        } catch (JSONException e) {
                            view.showSellGameServer(new ReleaseSellGameServerModel(false, null, "數據解析錯誤，請聯繫客服"));
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Page, unit id and limit become three path segments, e.g. 1, 7 and "10" end the path in
     * "/1/7/10"; the body reaches the view unparsed.
     */
    public void loadReleaseLimit(int page, int gameUnitId, String limit) {
        showDialog();
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getuserreleaselimit/" + page + "/" + gameUnitId + "/" + limit,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showSellReleaseLimit("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        // Any HTTP success passes the raw body with true; the view interprets its
                        // content.
                        view.showSellReleaseLimit(response.body(), true);
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Raw body with a true flag on HTTP success, after the dialog is dismissed; network errors
     * give a fixed message and false.
     */
    public void checkRelease() {
        showDialog();
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/checkrelease",
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showSellReleaseCheck("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        view.showSellReleaseCheck(response.body(), true);
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Runs without the loading dialog, so it neither shows nor dismisses it.
     */
    public void loadMaxPrice() {
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getmaxprice",
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        view.showSellMaxPrice("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        AppLog.logError(response.body());
                        view.showSellMaxPrice(response.body(), true);
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Also runs without the loading dialog.
     */
    public void loadGameUnits(int gameId) {
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getgameunitlist/" + gameId,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // Network errors reach the view as a model built from true and the error
                        // message only.
                        view.showSellGameUnit(new ReleaseSellGameUnitModel(true, "伺服器不給力"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        AppLog.logError(response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<ReleaseSellGameUnitItem> sellGameUnitItems = new ArrayList<>();
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    ReleaseSellGameUnitItem sellGameUnitItem = new ReleaseSellGameUnitItem(itemJson);
                                    // Only units whose enabled flag is set reach the view; three
                                    // units with one disabled yield a two-item model.
                                    if (sellGameUnitItem.isbIsEnabled()) {
                                        sellGameUnitItems.add(sellGameUnitItem);
                                    }
                                }
                                // The view is called only on this path; an unsuccessful status or
                                // a JSON error produces no callback at all.
                                view.showSellGameUnit(new ReleaseSellGameUnitModel(true, sellGameUnitItems));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Raw category body plus a success flag, with no dialog and no parsing here.
     */
    public void loadReleaseCategories(int gameId) {
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getusercanreleasegoodscate/" + gameId,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        view.showSellCategories("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        view.showSellCategories(response.body(), true);
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Each parsed item also receives pageNumber alongside its JSON.
     */
    public void loadRecentlyReleased(int pageNumber) {
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getrecentlyreleasedgoods/" + pageNumber,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // Network failure: false flag, null list, empty message.
                        view.showLatelySell(new ReleaseSellLatelyModel(false, null, ""));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            List<ReleaseSellLatelyItem> sellLatelyItems = new ArrayList<>();
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first five entries are shown
                                int count = 5;
                                // Eight entries give count 5, three give 3, and zero give 0, which
                                // leads to the empty-data message.
                                if (jsonArray.length() <= 5) {
                                    count = jsonArray.length();
                                }
                                for (int index = 0; index < count; index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    ReleaseSellLatelyItem sellLatelyItem = new ReleaseSellLatelyItem(itemJson, pageNumber);
                                    sellLatelyItems.add(sellLatelyItem);
                                }
                                if (sellLatelyItems.size() > 0) {
                                    view.showLatelySell(new ReleaseSellLatelyModel(true, sellLatelyItems, ""));
                                } else {
                                    view.showLatelySell(new ReleaseSellLatelyModel(true, sellLatelyItems, "數據爲空"));
                                }
                            } else {
                                // An unsuccessful status gives true, a null list and the server's
                                // "info" text; a missing "info" throws into the catch.
                                view.showLatelySell(new ReleaseSellLatelyModel(true, null, jsonObject.getString("info")));
                            }
                        } catch (JSONException e) {
                            // A parse failure still reports true, with a null list and an empty
                            // message, while a network error reports false.
                            view.showLatelySell(new ReleaseSellLatelyModel(true, null, ""));
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }

    /**
     * Every argument becomes a form field of nearly the same name, with ints turned into strings,
     * and the map from buildTokenParams("order", "evaluation") supplies api_token.
     */
    public void submitRelease(String goodsname,
                              String goodsdesc,
                              int gameid,
                              int serverid,
                              String salequantity,
                              int gameunitid,
                              int goodssumnum,
                              String goodsimg,
                              String goodscates,
                              String posttype,
                              String markedprice,
                              String sellprice,
                              String sellosprice,
                              String wholesaletwprice,
                              String wholesaleosprice,
                              int isenoughbuying,
                              int assignuserId,
                              int isautorank,
                              int rankset,
                              String ranksetdesc,
                              String accountname,
                              String rolename,
                              String profession,
                              int rank,
                              int gender,
                              int isreally,
                              int isresetpwd,
                              int isbindsafecard,
                              int ishavingaffidavit,
                              int cardcatesid,
                              int cardpointid,
                              String cardinfos,
                              int delivertype) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsname", goodsname);
        params.put("goodsdesc", goodsdesc);
        params.put("gameid", "" + gameid);
        params.put("serverid", "" + serverid);
        // Concatenating "" leaves a String unchanged except that null becomes the text "null",
        // whereas fields put directly keep a null value.
        params.put("salequantity", "" + salequantity);
        params.put("gameunitid", "" + gameunitid);
        params.put("goodssumnum", "" + goodssumnum);
        params.put("goodsimg", goodsimg);
        params.put("goodscates", goodscates);
        params.put("posttype", posttype);
        params.put("markedprice", "" + markedprice);
        params.put("sellprice", "" + sellprice);
        params.put("sellosprice", "" + sellosprice);
        params.put("wholesaletwprice", "" + wholesaletwprice);
        params.put("wholesaleosprice", "" + wholesaleosprice);
        params.put("isenoughbuying", "" + isenoughbuying);
        params.put("assignuserId", "" + assignuserId);
        params.put("isautorank", "" + isautorank);
        params.put("rankset", "" + rankset);
        params.put("ranksetdesc", ranksetdesc);
        params.put("accountname", accountname);
        params.put("rolename", rolename);
        params.put("profession", profession);
        params.put("rank", "" + rank);
        params.put("gender", "" + gender);
        params.put("isreally", "" + isreally);
        params.put("isresetpwd", "" + isresetpwd);
        params.put("isbindsafecard", "" + isbindsafecard);
        params.put("ishavingaffidavit", "" + ishavingaffidavit);
        params.put("cardcatesid", "" + cardcatesid);
        params.put("cardpointid", "" + cardpointid);
        params.put("cardinfos", cardinfos);
        params.put("delivertype", "" + delivertype);
        // The raw reply goes to showSellReleased; true here means only that the HTTP call
        // completed, not that the server accepted the listing.
        HttpHelper.post("https://app.api.i7391.com/api/creategoods/appcreategoods",
                params,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showSellReleased("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        view.showSellReleased(response.body(), true);
                    }
                },
                false,
                context,
                true);
    }


    /**
     * Uri.encode escapes the keyword so spaces or slashes cannot split the path, e.g. "a b"
     * becomes "a%20b".
     */
    public void searchReleaseGoods(String keyword, int gameId) {
        HttpHelper.get("https://app.api.i7391.com/api/creategoods/getusercanreleasegoodsbykey/" + gameId + "/" + Uri.encode(keyword),
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        // Network and parse failures both report through onApiResult with code 0
                        // and the same label string.
                        view.onApiResult("伺服器不給力", 0, "搜索結果為空");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // This method never shows the dialog itself; dismissDialog closes it only
                        // if another request left it showing.
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            List<SearchReleaseSellGoodsItem> sellGoodsItems = new ArrayList<>();
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    SearchReleaseSellGoodsItem sellGoodsItem = new SearchReleaseSellGoodsItem(itemJson);
                                    sellGoodsItems.add(sellGoodsItem);
                                }
                                view.showSearchSellGoods(new SearchReleaseSellGoodsModel(true, sellGoodsItems, ""));
                            } else {
                                // An unsuccessful status yields the same success model with an
                                // empty list, so the view sees it as no matches.
                                view.showSearchSellGoods(new SearchReleaseSellGoodsModel(true, sellGoodsItems, ""));
                            }
                        } catch (JSONException e) {
                            view.onApiResult("數據解析錯誤，請聯繫客服", 0, "搜索結果為空");
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }
}
