/*
 * Posts a payment request for an order and reports to a SafetyPayDefaultView. The dialog is shown
 * before the post and dismissed in both callbacks. Success wraps the raw body in a
 * SafetyPayDefaultModel flagged true without inspecting it; failure reports the fixed
 * server-failure message with code 0 and a fixed failure tag.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.SafetyPayDefaultView;
import com.i7391.i7391App.model.SafetyPayDefaultModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class PaymentApi extends BasePresenter {
    private SafetyPayDefaultView view;
    private Context context;

    public PaymentApi(Context context, SafetyPayDefaultView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }

    public void pay(int payFlag, String choosetype, String paypwd, String orderno, String pnum1, String pnum2, String verifyCode, String phone) {
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        // payFlag is sent as decimal text, e.g. 2 becomes "2".
        map.put("payflag", payFlag + "");
        map.put("choosetype", choosetype);
        // The password and verification code go under the keys "pwd_paypwd" and "vcVerifyCode",
        // which differ from the parameter names.
        map.put("pwd_paypwd", paypwd);
        map.put("orderno", orderno);
        map.put("pnum1", pnum1);
        map.put("pnum2", pnum2);
        map.put("vcVerifyCode", verifyCode);
        map.put("phone", phone);

        HttpHelper.post("https://app.api.gamemart.example/api/charge", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "付款失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // True only means the request completed; whether the payment went through is left
                // in the body for the model or view.
                view.showSafetyPayDefault(new SafetyPayDefaultModel(true, response.body()));
            }
        }, false, context, true);
    }
}
