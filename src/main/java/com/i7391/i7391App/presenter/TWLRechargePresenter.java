/*
 * Submits an online payment request for a chosen pay type and passes the server's reply to a
 * RechargeTWLView. submitOnlineCharge shows the loading dialog and posts the type, price and order
 * number along with the token parameters. It dismisses the dialog in either callback before
 * reporting.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RechargeTWLView;
import com.i7391.i7391App.model.RechargeTWLModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class TWLRechargePresenter extends BasePresenter {
    private RechargeTWLView rechargeView;
    private Context context;

    public TWLRechargePresenter(Context context, RechargeTWLView rechargeView) {
        this.context = context;
        this.rechargeView = rechargeView;

        this.initDialog(context);
    }

    /**
     * payType is final so the success callback can pair it with the raw body in a
     * RechargeTWLModel, telling the view which pay type the reply belongs to. On HTTP error only a
     * fixed message with code 0 reaches onApiResult.
     */
    public void submitOnlineCharge(final String payType, String payMoney, String orderNo) {
        this.showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("type", payType);
        params.put("price", payMoney);
        params.put("orderno", orderNo);

        HttpHelper.post("https://app.api.tradeshop.example/api/charge/onlinecharge/openpaychargeoper", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                rechargeView.showRechargeTWL(new RechargeTWLModel(response.body(), payType));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                rechargeView.onApiResult("伺服器不給力", 0, "獲取繳款碼失敗");
            }
        }, false, context, true);
    }
}
