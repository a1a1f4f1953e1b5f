/*
 * Requests the payment channel for an order and checks the secure-IP status, forwarding raw
 * response bodies to a CodeResultView. The view is obtained by casting the Context, so the Context
 * passed in must implement CodeResultView, or the constructor throws ClassCastException. Neither
 * request calls showDialog.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.CodeResultView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class ChargeChannelPresenter extends BasePresenter {
    private Context context;
    private CodeResultView view;

    public ChargeChannelPresenter(Context context) {
        this.context = context;
        this.view = (CodeResultView) context;
        //创建Dialog
        initDialog(context);
    }

    /**
     * 加载支付渠道信息
     */
    public void loadChargeChannel(String orderNo, final int resultType, final String failMessage) {
        String api = "https://app.api.example/api/charge/getchargechannel";

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("orderno", orderNo);

        HttpHelper.post(api, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // resultType is passed through unchanged so the view can tell which flow this body
                // belongs to; failMessage is used only on the network-error path.
                view.showCodeResult(response.body(), resultType);
            }

            @Override
            public void onError(Response<String> response) {
                view.onApiResult("伺服器不給力", 0, failMessage);
            }
        }, false, context, true);
    }

    public void checkSecureIp() {
        String api = "https://app.api.example/api/charge/getsecurestatus";

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("CheckSecureIpPresenter 檢查ip是否綁定结果：" + response.body());
                // Success and failure both go through showMessageText, the failure as a fixed
                // string, so the view tells them apart only by content.
                view.showMessageText(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                AppLog.logError("檢查ip是否綁定失敗");
                view.showMessageText("伺服器不給力");
            }
        }, false, context, true);
    }
}
