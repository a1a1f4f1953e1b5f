/*
 * Submits a recharge record for the HKD flow, carrying a date, time, money, bank id, bank account
 * and a base64 image string, and wraps the raw reply in a RechargeHKDModel for the view. The
 * dialog shown before posting is dismissed in both callbacks. This class does not check the
 * reply's status itself.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RechargeHKDView;
import com.i7391.i7391App.model.RechargeHKDModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class RechargeHKDPresenter extends BasePresenter {

    private RechargeHKDView view;
    private Context context;

    public RechargeHKDPresenter(RechargeHKDView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    /**
     * The int arguments are sent as decimal strings, so accounttype 2 becomes "2". The string
     * arguments are added unchanged to the token parameters from buildTokenParams.
     */
    public void submitRecharge(int accounttype, String date, String time, String money, int bankid, String bankAccount, String imgbase64str) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("accounttype", accounttype + "");
        params.put("date", date);
        params.put("time", time);
        params.put("money", money);
        params.put("bankid", bankid + "");
        params.put("bankAccount", bankAccount);
        params.put("imgbase64str", imgbase64str);
        HttpHelper.post("https://app.api.shop.example/api/charge/onlinecharge/rechargehk", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // This error callback passes the Context as its third argument, where the history
                // presenters pass a title or tag string.
                view.onApiResult("伺服器不給力", 0, context);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showRechargeHKD(new RechargeHKDModel(response.body()));
            }
        }, false, context, true);
    }
}
