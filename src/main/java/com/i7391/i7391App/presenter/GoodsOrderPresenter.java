/*
 * Runs the network requests behind ordering goods: fetching one goods item's detail, the user's
 * saved roles for a game, and the logged-in user's data, and creating either a single order or a
 * shopping-cart order. Each public method builds a URL or parameter map and hands it to HttpHelper
 * with an anonymous StringCallback. That callback reports the outcome to the single UserRoleView
 * held in the field. The read methods parse a JSON object whose boolean "status" picks the branch,
 * while both order-creation methods pass the raw reply body to the view unparsed.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.net.Uri;

import com.i7391.i7391App.callback.UserRoleView;
import com.i7391.i7391App.model.UserCommUsedRoleItem;
import com.i7391.i7391App.model.UserCommUsedRoleModel;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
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

public class GoodsOrderPresenter extends BasePresenter {

    private Context context;
    private UserRoleView view;

    // 構造函數
    public GoodsOrderPresenter(Context context, UserRoleView view) {

        this.context = context;
        this.view = view;

        // Prepares the loading dialog from the given context; the detail and role requests below
        // show it and dismiss it in their callbacks.
        initDialog(context);
    }

    /**
     * 請求所選商品信息
     *
     * @param GoodsCate
     * @param GoodsNo
     */
    public void loadGoodsDetail(String GoodsCate, int GoodsNo) {

        // The dialog is dismissed first in both onSuccess and onError, so every outcome closes it
        // before the view is told.
        showDialog();

        HttpHelper.get("https://app.api.shop.example/api/goods/" + GoodsCate + "/" + GoodsNo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                dismissDialog();

                try {
                    JSONObject object = new JSONObject(response.body());
                    // A true status builds a GoodsInfoDetail from the "data" string; a false one
                    // sends the server's "info" text and parsed error code to onApiResult. A body
                    // that isn't JSON, or one missing any key read here, throws JSONException and
                    // goes to the catch.
                    if (object.getBoolean("status")) {
                        GoodsInfoDetail item = new GoodsInfoDetail(object.getString("data"));
                        view.showGoodsDetail(item);
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), "連接失敗失敗");
                    }
                } catch (JSONException e) {
                    // Parse failures carry error code 0, the same code onError uses for a failed
                    // request.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "連接失敗失敗");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "連接失敗失敗");
            }
        }, false, context, true);
    }

    /**
     * 获取用户常用角色（最多5个）
     *
     * @param gameId
     */
    public void loadUserCommUsedRoles(String gameId) {

        showDialog();

        HttpHelper.get("https://app.api.shop.example/api/order/getUserCommUsedRole/" + gameId, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // A cached reply is routed through onSuccess, so cached and fresh data take the
                // same path; a null response is not forwarded.
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        JSONArray data = object.getJSONArray("data");
                        List<UserCommUsedRoleItem> list = new ArrayList<>();
                        // At most five roles are kept. With 8 entries in "data", len is 5 and
                        // items 0 to 4 are read; with 3 entries all 3 are read; an empty array
                        // yields an empty list that is still reported as success.
                        int len = data.length() > 5 ? 5 : data.length();
                        for (int i = 0; i < len; i++) {
                            list.add(new UserCommUsedRoleItem(data.getJSONObject(i)));
                        }
                        view.showUsedRole(new UserCommUsedRoleModel(true, list));
                    } else {
                        // A false status, a parse error and a network error all reach the view the
                        // same way, as a model with false and a null list, so the view cannot tell
                        // them apart and must not read the list when the flag is false.
                        view.showUsedRole(new UserCommUsedRoleModel(false, null));
                    }
                } catch (JSONException e) {
                    view.showUsedRole(new UserCommUsedRoleModel(false, null));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showUsedRole(new UserCommUsedRoleModel(false, null));
            }
        }, true, context, true);
    }

    /**
     * 獲取當前登錄用戶數據
     */
    public void loadUserCenter() {
        // No dialog is used here; cached replies are forwarded to onSuccess as in
        // loadUserCommUsedRoles.
        HttpHelper.get("https://app.api.shop.example/api/usercenter", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    AppLog.logError("UserInfo = " + response.body());
                    JSONObject object = new JSONObject(response.body());
                    // Both branches send the "data" string and the parsed error code; only the
                    // boolean tells the view whether it holds user data or a failure payload.
                    // Network errors go to onApiResult rather than showResult, so the view has to
                    // handle both.
                    if (object.getBoolean("status")) {
                        view.showResult(object.getString("data"), getErrCode(object), true);
                    } else {
                        view.showResult(object.getString("data"), getErrCode(object), false);
                    }
                } catch (JSONException e) {
                    view.showResult("數據解析錯誤，請聯繫客服", 0, false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                view.onApiResult("伺服器不給力", 0, "獲取當前登錄用戶數據失敗");
            }
        }, true, context, true);
    }

    /**
     * 下單信息
     *
     * @param goodsCate       游戏分类代号
     * @param iAssignUserId   指定购买用户编号
     * @param sellerId        卖家用户编号
     * @param goodsNo         商品编号
     * @param goodsNum        商品数量
     * @param gameServerId    游戏服务器id
     * @param accountRoleName 角色名
     * @param accountRoleLevel
     * @param accountRoleMemo
     */
    public void createSubOrder(String goodsCate, final int iAssignUserId, int sellerId, String goodsNo, int goodsNum, String gameServerId, String accountRoleName, String accountRoleLevel, String accountRoleMemo) {
        // The typed role name, level and memo are URL-encoded before they are joined into the
        // query string, so "&", "=" or spaces in them do not change the query.
        HttpHelper.get("https://app.api.shop.example/api/order/suborder" + "?GoodsCate=" + goodsCate + "&iAssignUserId=" + iAssignUserId + "&SellerUserID=" + sellerId + "&GoodsNo=" + goodsNo + "&iNum=" + goodsNum + "&iServerID=" + gameServerId + "&AccountRoleName=" + Uri.encode(accountRoleName) + "&AccountRoleLevel=" + Uri.encode(accountRoleLevel) + "&AccountRoleMemo=" + Uri.encode(accountRoleMemo), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is logged and passed to showRoleMessage unparsed; a network error sends
                // a fixed message through the same method, so the view tells the two apart by
                // content.
                AppLog.logError(response.body());
                view.showRoleMessage(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                view.showRoleMessage("伺服器不給力");
            }
        }, false, context, true);
    }

    /**
     * 購物車信息
     *
     * @param GoodsNos
     * @param sererIds
     * @param GoodsNum
     * @param accountRoleName
     * @param accountRoleLevel
     * @param accountRoleMemo
     */
    public void createShopcartOrder(String GoodsNos, String sererIds, int GoodsNum, String accountRoleName, String accountRoleLevel, String accountRoleMemo) {
        // The token parameters come first, then the cart fields as given; the count becomes its
        // decimal string, so 3 is sent as "3".
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("GoodsNos", GoodsNos);
        params.put("sererIds", sererIds);
        params.put("GoodsNums", GoodsNum + "");
        params.put("accountRoleName", accountRoleName);
        params.put("accountRoleLevel", accountRoleLevel);
        params.put("accountRoleMemo", accountRoleMemo);

        HttpHelper.post("https://app.api.shop.example/api/shopcart/shopcartcreateorder", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                view.showRoleMessage(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // A failed request with a non-null response is forwarded to onSuccess, so the view
                // gets the error response's body through showRoleMessage just like a normal reply.
                // No dialog is shown or dismissed anywhere in this method.
                super.onError(response);
                if (response != null) {
                    onSuccess(response);
                }
            }
        }, false, context, true);
    }
}
