/*
 * Submits a recharge record for the MAS flow, using the same parameters, view type and
 * RechargeHKDModel reply wrapper as RechargeHKDPresenter; only the endpoint differs. The dialog
 * shown before posting is dismissed in both callbacks, and the raw body is logged and wrapped
 * without a status check here.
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

public class RechargeMASPresenter extends BasePresenter {
    private RechargeHKDView view;
    private Context context;

    public RechargeMASPresenter(RechargeHKDView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    /**
     * Ints are sent as decimal text, so bankid 7 becomes "7". The strings, including the base64
     * image, are added unchanged to the token parameters from buildTokenParams.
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
        HttpHelper.post("https://app.api.shop.example/api/charge/onlinecharge/rechargemas", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The Context is passed as the third argument, matching RechargeHKDView's error
                // method as it is used in the HKD presenter.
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
