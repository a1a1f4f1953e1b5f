/*
 * Loads the paged order history of a single goods number and hands it to a GoodsHistoryView.
 * Unlike the other request classes, it never calls showDialog or dismissDialog, so the request
 * runs without the loading dialog. The caller-supplied key is passed back unchanged as the third
 * argument of every onApiResult call.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.GoodsHistoryView;
import com.i7391.i7391App.model.GoodsInfoDetailHistoryModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoHistory;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi extends BasePresenter {
    private GoodsHistoryView view;
    private Context context;

    public OrderApi(Context context, GoodsHistoryView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * The URL path is pageIndex/pageSize/goodsNo, so page 1, size 10 and goods "A100" gives
     * ".../orderlistbygoodsno/1/10/A100". goodsNo is appended unencoded.
     */
    public void getOrderListByGoodsNo(int pageIndex, int pageSize, String goodsNo, String key) {
        String url = "https://app.api.shop.example/api/order/orderlistbygoodsno/" + pageIndex + "/" + pageSize + "/" + goodsNo;
        HttpHelper.get(url, new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                // Cached bodies go through onSuccess, so the view may first see cached history and
                // then the network result.
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                view.onApiResult("伺服器不給力", 0, key);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject res = new JSONObject(response.body());
                    // The list is created before the status check, but it is only used when status
                    // is true.
                    List<GoodsInfoHistory> data = new ArrayList<>();
                    if (res.getBoolean("status")) {
                        JSONArray array = res.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject orderObj = array.getJSONObject(i);
                            GoodsInfoHistory orderData = new GoodsInfoHistory(orderObj);
                            data.add(orderData);
                        }
                        // "pagination" is parsed only when at least one order came back.
                        if (data.size() > 0) {
                            Pagination pagination = new Pagination(res.getString("pagination"));
                            GoodsInfoDetailHistoryModel model = new GoodsInfoDetailHistoryModel(data, pagination);
                            view.showGoodsHistory(model);
                        } else {
                            // An empty first page is reported as an empty-result message. An empty
                            // later page produces an empty model with Pagination(pageIndex, 0, 0),
                            // e.g. (4, 0, 0) for page 4, marking the end of the data.
                            if (pageIndex == 1) {
                                view.onApiResult("數据集为空", getErrCode(res), key);
                            } else {
                                view.showGoodsHistory(new GoodsInfoDetailHistoryModel(data, new Pagination(pageIndex, 0,0)));
                            }
                        }
                    } else {
                        AppLog.logError(res.getString("info"));
                        // A false status forwards the server's "info" text and code. A missing
                        // "info" key would throw and fall into the parse-error branch.
                        view.onApiResult(res.getString("info"), getErrCode(res), key);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, key);
                }
            }
        }, true, context, true);
    }
}
