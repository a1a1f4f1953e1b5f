/*
 * Submits a recharge-code request for this channel and always reports back through
 * onRechargeMmKokResult, never through onApiResult. The loading dialog is shown before the post
 * and dismissed in both callbacks, and the reply is wrapped in a RechargeMMKokModel.
 */
package com.i7391.i7391App.presenter.twrecharge;

import android.content.Context;

import com.i7391.i7391App.callback.MMKokRechargeView;
import com.i7391.i7391App.model.twrecharge.RechargeMMKokModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.presenter.BasePresenter;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class MMKokRechargePresenter extends BasePresenter {
    private MMKokRechargeView rechargeView;
    private Context context;

    public MMKokRechargePresenter(Context context, MMKokRechargeView rechargeView) {
        this.context = context;
        this.rechargeView = rechargeView;

        this.initDialog(context);
    }

    /**
     * payMoney goes under "ispayment" and chargeMoney under "amount". payMoney is final so both
     * callbacks can put it in the model, next to either true with the raw body or false with a
     * fixed message.
     */
    public void submitMMKokCharge(final String payMoney, String chargeMoney, String orderNo) {
        this.showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("ispayment", payMoney);
        params.put("amount", chargeMoney);
        params.put("orderno", orderNo);

        HttpHelper.post("https://app.api.tradeshop.example/api/charge/onlinecharge/mmkchargeoper", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                rechargeView.onRechargeMmKokResult(new RechargeMMKokModel(true, response.body(), payMoney));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                rechargeView.onRechargeMmKokResult(new RechargeMMKokModel(false, "伺服器不給力", payMoney));
            }
        }, false, context, true);
    }
}
