/*
 * Loads an order's details and its message count by order number for an OrderDetailView. Each call
 * shows the loading dialog, sends a GET with the order number as the final path segment, and
 * dismisses the dialog first in both callbacks. Details are built from the "data" field when
 * "status" is true. Otherwise showOrderDetailCode receives either the server's "info" and error
 * code, or a fixed message with code 0 for parse and network failures. The message count is not
 * parsed here: the raw body goes to the view inside a model flagged true.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.model.OrderDetailModel;
import com.i7391.i7391App.model.OrderDetailMsgCountModel;
import com.i7391.i7391App.model.orderdetail.OrderDetail;
import com.i7391.i7391App.callback.OrderDetailView;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailPresenter extends BasePresenter {
    private Context context;
    private OrderDetailView view;

    public OrderDetailPresenter(OrderDetailView view, Context context) {
        this.context = context;
        this.view = view;
        //创建Dialog
        initDialog(context);
    }

    /**
     * 根据订单号加载订单详情
     */
    public void loadOrderDetail(String orderNo) {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/order/" + orderNo;

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        // "data" is read as text and parsed by the OrderDetail constructor;
                        // getString returns a nested object as its JSON string.
                        String data = json.getString("data");
                        OrderDetail orderDetail = new OrderDetail(data);
                        OrderDetailModel model = new OrderDetailModel(orderDetail);
                        view.showOrderDetail(model);
                    } else {
                        view.showOrderDetailCode(json.getString("info"), getErrCode(json));
                    }
                } catch (JSONException e) {
                    // Code 0 marks failures detected on the device, as opposed to the
                    // server-supplied code obtained through getErrCode.
                    view.showOrderDetailCode("數據解析錯誤，請聯繫客服", 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showOrderDetailCode("伺服器不給力", 0);
            }
        }, false, context, true);
    }

    public void loadOrderMsgCount(String orderNo) {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/order/getordermsgcountbyorderno/" + orderNo;

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The flag only means the HTTP call succeeded; the model holds the unparsed body,
                // which the view must read itself.
                view.showOrderMsgCount(new OrderDetailMsgCountModel(true, response.body()));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // On a network error the same model type carries false and a fixed message in
                // place of the body.
                view.showOrderMsgCount(new OrderDetailMsgCountModel(false, "伺服器不給力"));
            }
        }, false, context, true);
    }
}
