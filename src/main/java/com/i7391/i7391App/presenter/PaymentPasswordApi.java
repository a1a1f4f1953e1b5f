/*
 * Handles recovery of the payment password for a RetrievePaymentPasswordView.
 * sendPaymentPasswordCode posts the phone field to request a verification code.
 * findPaymentPassword posts the type, phone, new payment password and code. Both show the loading
 * dialog, dismiss it in either callback, and forward the raw reply body with true or a fixed
 * server-failure text with false.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RetrievePaymentPasswordView;
import com.i7391.i7391App.model.RetrievePaymentPasswordModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class PaymentPasswordApi extends BasePresenter {
    private Context context;
    private RetrievePaymentPasswordView listener;

    public PaymentPasswordApi(Context context, RetrievePaymentPasswordView listener) {
        this.context = context;
        this.listener = listener;
        initDialog(context);
    }

    public void findPaymentPassword(int type, String phone, String paymentPass, String authCode, String name) {
        showDialog();
        String url = "https://app.api.shopsite.example/api/usercenter/findpaypwd";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // The int type is sent as its decimal string, so 1 becomes "1".
        params.put("type", type + "");
        // The phone argument travels under the nationcode key, the same key that
        // sendPaymentPasswordCode uses.
        params.put("nationcode", phone);
        params.put("paypwd", paymentPass);
        params.put("code", authCode);

        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Wrapped in a RetrievePaymentPasswordModel; true only means the POST completed.
                listener.showPaymentPasswordResult(new RetrievePaymentPasswordModel(true, response.body()));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.showPaymentPasswordResult(new RetrievePaymentPasswordModel(false, "伺服器不給力"));
            }
        }, false, context, true);
    }

    public void sendPaymentPasswordCode(String phone) {
        showDialog();
        String url = "https://app.api.shopsite.example/api/usercenter/sendfindpaypwdverifycode";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("nationcode", phone);

        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Unlike findPaymentPassword, this result goes to showPaymentPasswordStatus as two
                // plain arguments.
                listener.showPaymentPasswordStatus(true, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.showPaymentPasswordStatus(false, "伺服器不給力");
            }
        }, false, context, true);
    }

}
