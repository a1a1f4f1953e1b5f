/*
 * Manages the remote shopping cart: adding, updating and removing items, reading one item's count,
 * and listing the cart, each reporting back to a ShoppingCartView. The four item-level calls post
 * a token parameter map keyed by GoodsNo and run without the progress dialog; only loadCart shows
 * and dismisses it. Item-level results are the raw body with a success flag, while loadCart parses
 * the JSON into ShoppingCartItem objects wrapped in a ShoppingCartModel with a Pagination.
 * Failures report the fixed server-failure message with false or code 0.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.ShoppingCartView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartItem;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartModel;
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

public class ShoppingCartApi extends BasePresenter {

    private ShoppingCartView view;
    private Context context;

    public ShoppingCartApi(Context context, ShoppingCartView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }

    /** 添加商品到购物车 */
    public void addToCart(String GoodsNo, int GoodsNum) {
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("GoodsNo", GoodsNo);
        // The int count is sent as decimal text, e.g. 3 becomes "3".
        map.put("GoodsNum", GoodsNum + "");

        HttpHelper.post("https://app.api.gamemart.example/api/shopcart/addshopcart", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                view.showCartAdded("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                view.showCartAdded(response.body(), true);
            }
        }, false, context, true);
    }

    /** 更新购物车 */
    public void updateCartItem(String GoodsNo, int GoodsNum, final int oldGoodsNum) {
        // oldGoodsNum and the requested GoodsNum are both handed back on either outcome, so the
        // view gets both counts whether the update succeeds or fails.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("GoodsNo", GoodsNo);
        map.put("GoodsNum", GoodsNum + "");

        HttpHelper.post("https://app.api.gamemart.example/api/shopcart/updateshopcart", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                view.showCartItemUpdated("伺服器不給力", false, oldGoodsNum, GoodsNum);
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                view.showCartItemUpdated(response.body(), true, oldGoodsNum, GoodsNum);
            }
        }, false, context, true);
    }

    /** 从购物车移除商品 */
    public void removeFromCart(String GoodsNo) {
        Map<String, String> map = buildTokenParams("order", "evaluation");
        // Removal sends only GoodsNo; no count is part of the request.
        map.put("GoodsNo", GoodsNo);

        HttpHelper.post("https://app.api.gamemart.example/api/shopcart/deleteshopcart", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                view.showCartItemRemoved("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                view.showCartItemRemoved(response.body(), true);
            }
        }, false, context, true);
    }

    /** 购物车内商品数量 */
    public void getGoodsNumber(String GoodsNo) {
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("GoodsNo", GoodsNo);

        HttpHelper.post("https://app.api.gamemart.example/api/shopcart/getgoodsnumbygoodsno", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                view.showCartGoodsNum("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                view.showCartGoodsNum(response.body(), true);
            }
        }, false, context, true);
    }

    /** 购物车商品列表 */
    public void loadCart(final int pageSize, final int pageNo, final String tag) {
        // pageSize and pageNo are not sent with the GET; they only feed the Pagination built on
        // success, and tag is only echoed back on errors.
        showDialog();

        HttpHelper.get("https://app.api.gamemart.example/api/shopcart/getshopcartlist", new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    // A true "status" reads the "data" array; false reports the "info" text with
                    // the error code instead.
                    boolean ok = object.getBoolean("status");
                    if (ok) {
                        JSONArray items = object.getJSONArray("data");
                        List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
                        for (int i = 0; i < items.length(); i++) {
                            list.add(new ShoppingCartItem(items.getJSONObject(i)));
                        }
                        // Pagination gets pageNo, the number of returned items, then pageSize:
                        // e.g. pageNo 2, pageSize 10 and 4 items give Pagination(2, 4, 10). An
                        // empty "data" array gives an empty list and a count of 0.
                        view.showShoppingCart(new ShoppingCartModel(new Pagination(pageNo, list.size(), pageSize), list));
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), tag);
                    }
                } catch (JSONException e) {
                    // A non-JSON body, missing fields, or a malformed item reach here and report
                    // the parse-error message with code 0.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }
}
