/*
 * Loads one page of orders, either the user's own or team orders, and delivers them as an
 * OrdersListModel to an OrdersListView. The request is a GET whose path packs the order type, page
 * size, page code and a team flag into one hyphen-separated segment. In the success callback a
 * true status yields parsed Order objects with their pagination. A false status, an empty first
 * page, bad JSON and a network failure each go to onApiResult with the caller's tag. The inherited
 * loading dialog is shown before the request and dismissed at the start of both callbacks.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.OrdersListView;
import com.i7391.i7391App.model.Order;
import com.i7391.i7391App.model.OrdersListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListApi extends BasePresenter {
    private  OrdersListView listener;
    private Context context;

    public OrderListApi(OrdersListView listener, Context context) {
        this.listener = listener;
        this.context = context;
        initDialog(context);
    }

    public void loadOrders(final int orderType, int size, final int pageCode, final String tag, boolean isTeam) {
        showDialog();
        // The segment order is orderType-size-pageCode-flag, so page 2 of type 5 with 10 per page
        // for a team gives 5-10-2-2.
        String url = "https://app.api.shopsite.example/api/usercenter/orderlist/"+orderType+"-"+size+"-"+pageCode;
        // Team requests append 2; all others append 1.
        url = url + "-" + (isTeam ? 2 : 1);
        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // A null response only dismisses the dialog, and the listener hears nothing in
                // that case.
                if (response != null) {
                    try {
                        // With %s a null body becomes the text "null", which JSONObject rejects,
                        // so it is reported as a parse error below.
                        String result = String.format(Locale.US, "%s", response.body());
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")) {
                            List<Order> orders = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject order = jsonArray.getJSONObject(i);
                                orders.add(new Order(order));
                            }
                            if (orders.size() > 0) {
                                Pagination pagination = new Pagination(jsonObject.getString("pagination"));
                                OrdersListModel model = new OrdersListModel(orders, pagination);
                                listener.showOrders(model);
                            }
                            else {
                                // An empty page past the first still reaches showOrders, with
                                // Pagination(pageCode, 0, 0) as its paging data; only an empty
                                // first page is reported as an empty data set.
                                if (pageCode != 1) {
                                    listener.showOrders(new OrdersListModel(orders, new Pagination(pageCode, 0, 0)));
                                } else {
                                    listener.onApiResult("數据集为空", 0, tag);
                                }
                            }
                        }
                        else {
                            // The info text is also logged after the listener has been told.
                            listener.onApiResult(jsonObject.getString("info"), getErrCode(jsonObject), tag);
                            AppLog.logError(jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        listener.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.onApiResult("伺服器不給力", 0, tag);
            }
        }, false, context, true);
    }

}
