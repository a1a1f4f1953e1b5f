/*
 * Sends the seller's goods-management requests (shelf changes, deletion, editing, publishing, ad
 * bidding and card package queries) to a remote API and hands each outcome to the GoodsManagerView
 * given at construction. POST requests start their parameters from buildTokenParams and add their
 * own keys, while GET requests put their values into the URL path. Every method except loadImage
 * and loadGameUnitList shows the shared progress dialog before sending and dismisses it in both
 * callbacks. Write operations pass the raw response body to the view with a true flag without
 * parsing it, while the loaders parse the JSON "status", "data", "info" and "pagination" fields
 * themselves. Failures found here reach the view either as a fixed message with a false flag or
 * through onApiResult with the caller's tag and code 0; a false server status passes on its "info"
 * text and the code from getErrCode.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListItem;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListItem;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListItem;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListItem;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListItem;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitItem;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理相关的接口请求
 */

public class GoodsPresenter extends BasePresenter {
    /**
     * Receives every result and error from the callbacks below. It is dereferenced with no null
     * check, so it must be non-null for as long as requests can complete.
     */
    private GoodsManagerView view;
    /**
     * Passed to every HttpHelper call, and used by loadImage to reach resources for the fallback
     * bitmap.
     */
    private Context context;

    /**
     * initDialog runs here with the same context, before any request method can call showDialog or
     * dismissDialog on it.
     */
    public GoodsPresenter(Context context, GoodsManagerView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * 上、下架商品
     *
     * @param type          上架或下架
     * @param goodsNoStr    商品编号列表
     * @param tag
     */
    public void updateShelfStatus(int type, String goodsNoStr, final int tag) {
        // The dialog shown here is dismissed in both onError and onSuccess, so each request closes
        // what it opened whichever way it ends.
        showDialog();
        // All POST methods in this class start from this same call and then add their own keys, so
        // the keys added below sit beside whatever buildTokenParams puts in the map.
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // The int is sent as its decimal text; for example, type 1 becomes "1".
        params.put("type", "" + type);
        params.put("goodsnolist", goodsNoStr);
        HttpHelper.post("https://app.api.market.example/api/sellergoodsoper/upordowntheshelf", params, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The caller's tag comes back unchanged with the result, so one view can tell
                // which of several shelf requests has answered.
                view.showShelfStatusResult(tag, "伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Here true only means a response body arrived. The body is handed on unparsed, so
                // the view must read its status itself to tell whether the shelf change succeeded.
                view.showShelfStatusResult(tag, response.body(), true);
            }
        }, false, context, true);
    }

    /**
     * 删除商品
     *
     * @param goodsNo
     * @param payPwd
     */
    public void deleteGoods(String goodsNo, String payPwd) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsno", goodsNo);
        params.put("paypwd", payPwd);
        HttpHelper.post("https://app.api.market.example/api/sellergoodsoper/delgoods", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // A network failure gives a fixed message with false; this is the only case in
                // which the view sees false from deleteGoods.
                view.showDeleteGoodsResult("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The body is logged through AppLog.logError even though the call succeeded, and
                // then passed on as it is.
                AppLog.logError(response.body());
                view.showDeleteGoodsResult(response.body(), true);
            }
        }, false, context, true);
    }

    /**
     * 加载图片，失败时显示默认图片
     *
     * @param url
     * @param imageView
     * @param defaultImageRes
     */
    public void loadImage(String url, final ImageView imageView, final int defaultImageRes) {

        // No progress dialog is used here, unlike the other requests, so loading many list images
        // does not open and close the shared dialog.
        HttpHelper.getBitmap(url, new BitmapCallback() {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        // The downloaded bitmap replaces whatever the ImageView held before, so a
                        // view that is reused for another row can be overwritten by a request that
                        // finishes late.
                        imageView.setImageBitmap(response.body());
                    }

                    @Override
                    public void onError(Response<Bitmap> response) {
                        // On failure the resource id given by the caller is decoded through this
                        // presenter's context, so defaultImageRes must name a drawable that
                        // BitmapFactory can decode.
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageRes);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onCacheSuccess(Response<Bitmap> response) {
                        // A cached bitmap goes through the same onSuccess path as a network
                        // result, so it is drawn the same way; a null response is skipped so
                        // nothing is drawn from it.
                        super.onCacheSuccess(response);
                        if (response != null) {
                            onSuccess(response);
                        }
                    }
                }
                , true);
    }

    /**
     * 降低广告竞价
     *
     * @param goodsNo
     * @param bidPrice
     * @param payPwd
     */
    public void reduceAdBid(String goodsNo, String bidPrice, String payPwd) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsno", goodsNo);
        params.put("bidprice", bidPrice);
        // The payment password is sent under "chargepwd" here, while deleteGoods and editGoods
        // send theirs under "paypwd"; keep each key as it is written for its endpoint.
        params.put("chargepwd", payPwd);
        HttpHelper.post("https://app.api.market.example/api/adbidding/advertisebidminus", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // As in the other write calls, the view gets false only on a network failure;
                // server-side refusals arrive in the body with true.
                view.showReduceAdBidResult("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showReduceAdBidResult(response.body(), true);
            }
        }, false, context, true);
    }

    /**
     * 广告位竞价
     *
     * @param bidTitle
     * @param goodsNo
     * @param bidPrice
     * @param isContinue
     * @param payPwd
     * @param deliverType
     * @param realName
     * @param postalAddress
     * @param postalCode
     * @param mobile
     */
    public void placeAdBid(String bidTitle, String goodsNo, String bidPrice, final int isContinue,
                           String payPwd, String deliverType, String realName, String postalAddress, String postalCode, String mobile) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("bidtitle", bidTitle);
        params.put("goodsno", goodsNo);
        params.put("bidprice", bidPrice);
        // isContinue is an int sent as text, for example 1 becomes "1"; nothing here limits its
        // range.
        params.put("iscontinue", "" + isContinue);
        params.put("chargepwd", payPwd);
        // deliverType goes out under "posttype", and the next three address fields under
        // "realname", "address" and "cropno"; the map keys, not the parameter names, decide what
        // the server receives.
        params.put("posttype", deliverType);
        params.put("realname", realName);
        params.put("address", postalAddress);
        params.put("cropno", postalCode);
        // The mobile argument is sent under the key "mobilebarcode".
        params.put("mobilebarcode", mobile);
        HttpHelper.post("https://app.api.market.example/api/adbidding/advertisebid", params, new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showPlaceAdBidResult("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        // The raw body reaches the view with true whatever the bid outcome was, so
                        // the view has to parse it to show success or failure.
                        view.showPlaceAdBidResult(response.body(), true);
                    }
                }
                , false, context, true);
    }

    /**
     * 编辑商品
     *
     * @param goodsNo
     * @param goodsName
     * @param goodsDesc
     * @param saleQuantity
     * @param goodsSumNum
     * @param markedPrice
     * @param sellPrice
     * @param sellOsPrice
     * @param wholesaleTwPrice
     * @param wholesaleOsPrice
     * @param cardInfos
     * @param delCardId
     * @param payPwd
     * @param goodsImg
     */
    public void editGoods(String goodsNo, String goodsName, String goodsDesc, String saleQuantity, int goodsSumNum
            , String markedPrice, String sellPrice, String sellOsPrice, String wholesaleTwPrice, String wholesaleOsPrice
            , String cardInfos, String delCardId, String payPwd, String goodsImg) {
        showDialog();
        // Every argument goes into the map as it is, apart from goodsSumNum, which is turned into
        // text; strings such as cardInfos and delCardId are not checked or reshaped here.
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsno", goodsNo);
        params.put("goodsname", goodsName);
        params.put("goodsdesc", goodsDesc);
        params.put("salequantity", saleQuantity);
        // For example, goodsSumNum 12 is sent as "12".
        params.put("goodssumnum", "" + goodsSumNum);
        params.put("markedprice", markedPrice);
        params.put("sellprice", sellPrice);
        params.put("sellosprice", sellOsPrice);
        params.put("wholesaletwprice", wholesaleTwPrice);
        params.put("wholesaleosprice", wholesaleOsPrice);
        params.put("cardinfos", cardInfos);
        params.put("delcardid", delCardId);
        params.put("paypwd", payPwd);
        params.put("goodsimg", goodsImg);
        HttpHelper.post("https://app.api.market.example/api/creategoods/appeditgoods", params, new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showEditGoodsResult("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        // The edit result is handed on unparsed, like the other write calls in
                        // this class.
                        view.showEditGoodsResult(response.body(), true);
                    }
                }
                , false, context, true);
    }

    /**
     * 试竞价
     *
     * @param goodsNo
     * @param goodsName
     */
    public void tryBid(String goodsNo, String goodsName) {
        showDialog();
        // Both values are joined into the path as they are given, with no parameters map and no
        // token parameters; goodsNo "A1" and goodsName "Sword" give ".../userbidtry/A1/Sword".
        HttpHelper.get("https://app.api.market.example/api/adbidding/userbidtry/" + goodsNo + "/" + goodsName
                , new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showTryBidResult("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        // Unlike most handlers here, this one does not log the body before passing
                        // it to the view.
                        view.showTryBidResult(response.body(), true);
                    }
                }
                , false, context, true);
    }

    /**
     * 检查是否可以发布商品
     */
    public void checkRelease() {
        showDialog();
        // The request carries no arguments of its own, so the answer depends on whatever
        // HttpHelper sends with a GET.
        HttpHelper.get("https://app.api.market.example/api/creategoods/checkrelease"
                , new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showCheckReleaseResult("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        // The check result is logged and passed on raw; the view decides whether
                        // publishing may go on.
                        view.showCheckReleaseResult(response.body(), true);
                    }
                }
                , false, context, true);
    }

    /**
     * 发布指定用户的商品
     *
     * @param goodsName
     * @param goodsDesc
     * @param goodsNo
     * @param num
     * @param assignUserId
     * @param sellPrice
     * @param sellOsPrice
     * @param wholesaleTwPrice
     * @param wholesaleOsPrice
     * @param goodsImg
     * @param saleQuantity
     */
    public void createAssignGoods(String goodsName, String goodsDesc, String goodsNo, int num
            , int assignUserId, String sellPrice, String sellOsPrice, String wholesaleTwPrice, String wholesaleOsPrice
            , String goodsImg, String saleQuantity) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsname", goodsName);
        params.put("goodsdesc", goodsDesc);
        params.put("goodsno", goodsNo);
        // num and assignUserId are ints and go out as their decimal text, for example 3 becomes
        // "3".
        params.put("num", "" + num);
        // The key here is all lower case, "assignuserid", while createGoods sends "assignuserId";
        // keep each spelling as it is.
        params.put("assignuserid", "" + assignUserId);
        params.put("sellprice", sellPrice);
        params.put("sellosprice", sellOsPrice);
        params.put("wholesaletwprice", wholesaleTwPrice);
        params.put("wholesaleosprice", wholesaleOsPrice);
        params.put("goodsimg", goodsImg);
        params.put("salequantity", saleQuantity);
        HttpHelper.post("https://app.api.market.example/api/creategoods/appcreateassigngoods", params, new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showCreateAssignGoodsResult("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        // Only a network failure produces false; every other outcome is the raw
                        // body with true.
                        view.showCreateAssignGoodsResult(response.body(), true);
                    }
                }
                , false, context, true);
    }

    /**
     * 加载商品详情
     *
     * @param goodsNo
     * @param tag
     */
    public void loadGoodsInfo(String goodsNo, final String tag) {
        showDialog();
        // goodsNo is appended as the last path segment, so ".../getgoodsinfo/" plus "A1" gives
        // ".../getgoodsinfo/A1".
        HttpHelper.get("https://app.api.market.example/api/creategoods/getgoodsinfo/" + goodsNo
                , new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, tag);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        // A null response only closes the dialog; the view gets no callback at all
                        // in that case.
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                Boolean bool = jo.getBoolean("status");
                                if (bool) {
                                    JSONArray data = jo.getJSONArray("data");
                                    // Only the first element of "data" is used. If the array is
                                    // empty, getJSONObject(0) throws JSONException, and the catch
                                    // below reports the parse error message with code 0.
                                    GoodsManagerGoodsDetail detail = new GoodsManagerGoodsDetail(data.getJSONObject(0));
                                    view.showManagerGoodsDetail(detail);
                                } else {
                                    // A false status passes the server's "info" text and the code
                                    // from getErrCode, with the caller's tag, so the view can
                                    // treat server errors apart from the local code 0 cases.
                                    view.onApiResult(jo.getString("info"), getErrCode(jo), tag);
                                }
                            } catch (JSONException e) {
                                // Any missing or mistyped field, including "status", "data" or
                                // "info", ends here with a fixed message and code 0.
                                view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , false, context, true);
    }

    /**
     * 加载单位列表
     *
     * @param gameId
     */
    public void loadGameUnitList(int gameId) {
        // Runs with no progress dialog, so it can fire alongside another request without touching
        // the shared dialog.
        HttpHelper.get("https://app.api.market.example/api/creategoods/getgameunitlist/" + gameId, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                // A network failure reaches the view as a model that carries the message, through
                // the same method as a good result.
                view.showManagerGameUnit(new ReleaseSellGameUnitModel(true, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                try {
                    JSONObject jo = new JSONObject(response.body());
                    // Only a true status reaches the view. A false status, or a JSONException
                    // caught below, ends with no call to the view at all.
                    if (jo.getBoolean("status")) {
                        JSONArray ja = jo.getJSONArray("data");
                        List<ReleaseSellGameUnitItem> list = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject child = ja.getJSONObject(i);
                            // Each entry is wrapped first, and the wrapper's enabled flag is
                            // tested. For example, three units with one disabled leave two in the
                            // list.
                            ReleaseSellGameUnitItem item = new ReleaseSellGameUnitItem(child);
                            // 只保留启用的单位
                            if (item.isbIsEnabled()) {
                                list.add(item);
                            }
                        }
                        // The list is sent even when it is empty, because this loader has no
                        // empty-result branch, unlike the paged loaders below.
                        view.showManagerGameUnit(new ReleaseSellGameUnitModel(true, list));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * 获取当前用户可竞价的商品
     */
    public void loadBiddableGoodsList() {
        showDialog();
        HttpHelper.get(
                "https://app.api.market.example/api/creategoods/getusercanbidgoodslist"
                , new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        // A network failure while loading biddable goods is reported through
                        // showAdBuyGoods, like server and parse failures.
                        view.showAdBuyGoods(new AdvertisingBuyGoodsListModel("伺服器不給力", false));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        try {
                            // This handler has no null check on response, unlike the paged
                            // loaders; it reads the body directly.
                            JSONObject jo = new JSONObject(response.body());
                            Boolean bool = jo.getBoolean("status");
                            if (bool) {
                                List<AdvertisingBuyGoodsListItem> list = new ArrayList<>();
                                JSONArray ja = jo.getJSONArray("data");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject item = ja.getJSONObject(i);
                                    AdvertisingBuyGoodsListItem data = new AdvertisingBuyGoodsListItem(item);
                                    list.add(data);
                                }
                                // Every entry in "data" is kept in order; an empty array still
                                // yields a model with an empty list and true.
                                view.showAdBuyGoods(new AdvertisingBuyGoodsListModel(list, true));
                            } else {
                                // A false status gives a model holding the server's "info" text
                                // with false, and the same text is logged.
                                view.showAdBuyGoods(new AdvertisingBuyGoodsListModel(jo.getString("info"), false));
                                AppLog.logError(jo.getString("info"));
                            }
                        } catch (JSONException e) {
                            // Parse failures use the same model type with false, so the view
                            // handles every outcome in one method.
                            view.showAdBuyGoods(new AdvertisingBuyGoodsListModel("數據解析錯誤，請聯繫客服", false));
                            e.printStackTrace();
                        }
                    }
                }
                , false, context, true);
    }

    /**
     * 根据商品id获取竞价列表信息
     *
     * @param goodsNo
     * @param pageSize
     * @param pageIndex
     */
    public void loadBiddingList(int listType, int pageSize, int pageIndex, final String tag) {
        showDialog();
        // The path order is listType, then pageIndex, then pageSize, which is the reverse of the
        // parameter order. For example, listType 1, pageSize 20 and pageIndex 2 give
        // ".../biddinglist/1/2/20".
        HttpHelper.get("https://app.api.market.example/api/adbidding/biddinglist/" + listType + "/" + pageIndex + "/" + pageSize
                , new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // Network failures go through onApiResult with code 0 and the caller's
                        // tag, as in the other paged loaders.
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, tag);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        // A null response is ignored after the dialog closes; no result reaches
                        // the view.
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                Boolean bool = jo.getBoolean("status");
                                if (bool) {
                                    List<AdvertisingListItem> list = new ArrayList<>();
                                    JSONArray ja = jo.getJSONArray("data");
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject item = ja.getJSONObject(i);
                                        AdvertisingListItem data = new AdvertisingListItem(item);
                                        list.add(data);
                                    }
                                    // "pagination" is read only when the page has items, so an
                                    // empty page never needs that field to be present.
                                    if (list.size() > 0) {
                                        // The Pagination is built from the server's "pagination"
                                        // string as it is, with no further checks here.
                                        Pagination pt = new Pagination(jo.getString("pagination"));
                                        view.showAdvertising(new AdvertisingListModel(list, pt));
                                    } else {
                                        if (pageIndex != 1) {
                                            // An empty page after the first is still passed on as
                                            // a normal result, with a Pagination built from
                                            // pageIndex and two zeros; for example, an empty page
                                            // 3 gives Pagination(3, 0, 0). This lets the view
                                            // treat it as the end of the list rather than an
                                            // error.
                                            view.showAdvertising(new AdvertisingListModel(list, new Pagination(pageIndex, 0, 0)));
                                        } else {
                                            // An empty first page is reported through onApiResult
                                            // with code 0, so an empty dataset and a loading
                                            // failure share the same channel here.
                                            view.onApiResult("數据集为空", 0, tag);
                                        }
                                    }
                                } else {
                                    // A false status gives the server's "info" and getErrCode's
                                    // code, and the text is also logged.
                                    view.onApiResult(jo.getString("info"), getErrCode(jo), tag);
                                    AppLog.logError(jo.getString("info"));
                                }
                            } catch (JSONException e) {
                                view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , false, context, true);
    }

    /**
     * 获取我的卡包详情列表
     *
     * @param cardsId
     * @param goodsName
     * @param pageSize
     * @param pageIndex
     * @param tag
     */
    public void loadCardDetailList(int cardsId, String goodsName, int pageSize, int pageIndex, final String tag) {
        showDialog();
        // Path segments are cardsId, goodsName, pageIndex, then pageSize, so pageSize comes last
        // even though it comes first among the parameters. For example, cardsId 5, goodsName
        // "Gold", pageSize 10 and pageIndex 1 give ".../getmycarddetaillist/5/Gold/1/10".
        HttpHelper.get("https://app.api.market.example/api/goods/cardmanage/getmycarddetaillist/" + cardsId + "/" + goodsName
                        + "/" + pageIndex + "/" + pageSize
                , new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, tag);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                Boolean bool = jo.getBoolean("status");
                                if (bool) {
                                    List<GoodsManagerCardPackageDetailListItem> list = new ArrayList<>();
                                    JSONArray ja = jo.getJSONArray("data");
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject item = ja.getJSONObject(i);
                                        GoodsManagerCardPackageDetailListItem data = new GoodsManagerCardPackageDetailListItem(item);
                                        list.add(data);
                                    }
                                    // This uses the same page rules as loadBiddingList: items
                                    // parse "pagination", an empty page after the first gets
                                    // Pagination(pageIndex, 0, 0), and an empty first page is
                                    // reported as an empty dataset.
                                    if (list.size() > 0) {
                                        Pagination pt = new Pagination(jo.getString("pagination"));
                                        view.showCardPackageDetail(new GoodsManagerCardPackageDetailListModel(list, pt));
                                    } else {
                                        if (pageIndex != 1) {
                                            view.showCardPackageDetail(new GoodsManagerCardPackageDetailListModel(list, new Pagination(pageIndex, 0, 0)));
                                        } else {
                                            view.onApiResult("數据集为空", 0, tag);
                                        }
                                    }
                                } else {
                                    view.onApiResult(jo.getString("info"), getErrCode(jo), tag);
                                    AppLog.logError(jo.getString("info"));
                                }
                            } catch (JSONException e) {
                                // Parse failures, including a missing "pagination" on a page with
                                // items, arrive here with code 0.
                                view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , false, context, true);
    }

    /**
     * 获取我的卡包列表
     */
    public void loadCardList(String goodsName, int pageSize, int pageIndex, final String tag) {
        showDialog();
        // Path segments are goodsName, pageIndex, then pageSize; goodsName "Gold", pageSize 20 and
        // pageIndex 2 give ".../getmycardlist/Gold/2/20".
        HttpHelper.get("https://app.api.market.example/api/goods/cardmanage/getmycardlist/" + goodsName + "/" + pageIndex + "/"
                        + pageSize
                , new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, tag);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                Boolean bool = jo.getBoolean("status");
                                if (bool) {
                                    List<GoodsManagerCardPackageListItem> list = new ArrayList<>();
                                    JSONArray ja = jo.getJSONArray("data");
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject item = ja.getJSONObject(i);
                                        GoodsManagerCardPackageListItem data = new GoodsManagerCardPackageListItem(item);
                                        list.add(data);
                                    }
                                    // This uses the same empty-page handling as the other paged
                                    // loaders, so callers paging forward see an empty later page
                                    // as a result and not as an error.
                                    if (list.size() > 0) {
                                        Pagination pt = new Pagination(jo.getString("pagination"));
                                        view.showCardPackages(new GoodsManagerCardPackageListModel(list, pt));
                                    } else {
                                        if (pageIndex != 1) {
                                            view.showCardPackages(new GoodsManagerCardPackageListModel(list, new Pagination(pageIndex, 0, 0)));
                                        } else {
                                            // An empty page 1 reaches the view only as the
                                            // empty-dataset message with code 0 and this call's
                                            // tag.
                                            view.onApiResult("數据集为空", 0, tag);
                                        }
                                    }
                                } else {
                                    view.onApiResult(jo.getString("info"), getErrCode(jo), tag);
                                    AppLog.logError(jo.getString("info"));
                                }
                            } catch (JSONException e) {
                                view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , false, context, true);
    }

    /**
     * 根据状态获取商品列表
     *
     * @param status
     * @param pageSize
     * @param pageIndex
     */
    public void loadGoodsList(int status, int pageSize, int pageIndex, final String tag) {
        showDialog();
        // Path segments are status, pageIndex, then pageSize; status 1, pageSize 20 and pageIndex
        // 1 give ".../goodlist/1/1/20".
        HttpHelper.get("https://app.api.market.example/api/usercenter/goodlist/" + status + "/" + pageIndex + "/" + pageSize
                , new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, tag);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                Boolean bool = jo.getBoolean("status");
                                if (bool) {
                                    List<GoodsManagerGoodsListItem> list = new ArrayList<>();
                                    JSONArray ja = jo.getJSONArray("data");
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject item = ja.getJSONObject(i);
                                        GoodsManagerGoodsListItem data = new GoodsManagerGoodsListItem(item);
                                        list.add(data);
                                    }
                                    // This follows the same paging rules as the other list loaders
                                    // in this class.
                                    if (list.size() > 0) {
                                        Pagination pt = new Pagination(jo.getString("pagination"));
                                        view.showManagerGoodsList(new GoodsManagerGoodsListModel(list, pt));
                                    } else {
                                        if (pageIndex != 1) {
                                            view.showManagerGoodsList(new GoodsManagerGoodsListModel(list, new Pagination(pageIndex, 0, 0)));
                                        } else {
                                            view.onApiResult("數据集为空", 0, tag);
                                        }
                                    }
                                } else {
                                    view.onApiResult(jo.getString("info"), getErrCode(jo), tag);
                                    AppLog.logError(jo.getString("info"));
                                }
                            } catch (JSONException e) {
                                // JSON errors anywhere in the body, including inside a
                                // GoodsManagerGoodsListItem constructor if it throws
                                // JSONException, are reported with the parse error message and
                                // code 0.
                                view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , false, context, true);
    }

    /**
     * 发布商品
     */
    public void createGoods(String goodsName, String goodsDesc, int gameId, int gameAreaId, String saleQuantity, int unitId
            , int totalCount, String goodsImg, String surviceImgPath, String goodsCates, String deliverType, String marketPrice
            , String priceTW, String priceOS, String wholesaleTwPrice, String wholesaleOsPrice, int isEnoughBuying
            , int assignUserId, int isAutoRank, int rankSet, String rankSetDesc, String accountName, String roleName
            , String profession, int rank, int gender, int isReally, int isResetPwd, int isBindSafeCard, int isHavingAffidavit
            , int cardCatesId, int cardPointId, String cardInfos, int type) {
        // Every argument is put into one parameter map before the POST, with ints turned into
        // decimal text; no values are checked here.
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsname", goodsName);
        params.put("goodsdesc", goodsDesc);
        params.put("gameid", "" + gameId);
        // Several keys differ from the argument names: gameAreaId goes out as "serverid", unitId
        // as "gameunitid" and totalCount as "goodssumnum".
        params.put("serverid", "" + gameAreaId);
        params.put("salequantity", saleQuantity);
        params.put("gameunitid", "" + unitId);
        params.put("goodssumnum", "" + totalCount);
        params.put("goodsimg", goodsImg);
        params.put("surviceimgpath", surviceImgPath);
        params.put("goodscates", goodsCates);
        // deliverType goes out under "posttype", while the int argument type goes out under
        // "delivertype" further down; the two are different fields.
        params.put("posttype", deliverType);
        params.put("markedprice", marketPrice);
        // priceTW and priceOS are sent as "sellprice" and "sellosprice", and marketPrice as
        // "markedprice".
        params.put("sellprice", priceTW);
        params.put("sellosprice", priceOS);
        params.put("wholesaletwprice", wholesaleTwPrice);
        params.put("wholesaleosprice", wholesaleOsPrice);
        params.put("isenoughbuying", "" + isEnoughBuying);
        // The key is written "assignuserId", with a capital I, which differs from the one
        // createAssignGoods uses; keep the spelling as it is.
        params.put("assignuserId", "" + assignUserId);
        params.put("isautorank", "" + isAutoRank);
        params.put("rankset", "" + rankSet);
        params.put("ranksetdesc", rankSetDesc);
        params.put("accountname", accountName);
        params.put("rolename", roleName);
        params.put("profession", profession);
        params.put("rank", "" + rank);
        params.put("gender", "" + gender);
        params.put("isreally", "" + isReally);
        params.put("isresetpwd", "" + isResetPwd);
        params.put("isbindsafecard", "" + isBindSafeCard);
        params.put("ishavingaffidavit", "" + isHavingAffidavit);
        params.put("cardcatesid", "" + cardCatesId);
        params.put("cardpointid", "" + cardPointId);
        params.put("cardinfos", cardInfos);
        // The int argument type is sent here as "delivertype"; for example, type 2 becomes "2".
        params.put("delivertype", "" + type);
        HttpHelper.post(
                "https://app.api.market.example/api/creategoods/apprecreategoods"
                , params
                , new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        dismissDialog();
                        view.showCreateGoodsResult("伺服器不給力", false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        AppLog.logError(response.body());
                        // The body is logged and passed on raw with true, so the view must read
                        // the server's own status to know whether the goods were created.
                        view.showCreateGoodsResult(response.body(),true);
                    }
                }
                , false, context, true);
    }

    /**
     * 取消竞价
     *
     * @param bid
     */
    public void cancelUserBid(int bid) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // bid is an int and is sent as its decimal text, for example 42 becomes "42".
        params.put("bid", "" + bid);
        HttpHelper.post("https://app.api.market.example/api/adbidding/userbidcancel", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showCancelBidResult("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The cancel result reaches the view unparsed with true, and only a network
                // failure gives false.
                view.showCancelBidResult(response.body(), true);
            }
        }, false, context, true);
    }
}
