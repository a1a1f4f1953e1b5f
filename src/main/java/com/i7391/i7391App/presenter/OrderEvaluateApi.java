/*
 * Submits an order evaluation together with address, recipient and other order fields, and passes
 * the result to an OrderReceiveView. Success wraps the raw body in an OrderReceiveModel without
 * checking it; failure reports a fixed server-failure message with code 0. The constructor takes
 * the view before the context, the reverse of the other presenters here.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.OrderReceiveView;
import com.i7391.i7391App.model.OrderReceiveModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class OrderEvaluateApi extends BasePresenter {

    private OrderReceiveView view;
    private Context context;

    public OrderEvaluateApi(OrderReceiveView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(this.context);
    }

    public void evaluateOrder(String rankcontent, String rankset, String address, String realname, String posttype,
                              String iscorp, String cropno, String mobilebarcode, String orderno) {
        showDialog();

        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("rankcontent", rankcontent);
        map.put("rankset", rankset);
        map.put("address", address);
        map.put("realname", realname);
        map.put("posttype", posttype);
        map.put("iscorp", iscorp);
        map.put("cropno", cropno);
        map.put("mobilebarcode", mobilebarcode);
        map.put("orderno", orderno);
        HttpHelper.post("https://app.api.gamemart.example/api/order/evaluateorder", map, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The third argument is a fixed failure text here, not a caller-supplied tag as in
                // the list-loading presenters.
                view.onApiResult("伺服器不給力", 0, "提交評價失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The body is logged before the dialog is dismissed; the model below is built from
                // the same unparsed text.
                AppLog.logError("gamemart--error" + body);

                dismissDialog();
                view.showOrderReceive(new OrderReceiveModel(response.body()));
            }
        }, false, context, true);
    }
}
