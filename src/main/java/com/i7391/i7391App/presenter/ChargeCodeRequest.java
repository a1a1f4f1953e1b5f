/*
 * Requests payment-code parameters for an amount, payment type and order number, then either opens
 * a payment web view or reports an error to the PayWebView. A successful body must be JSON whose
 * boolean "status" picks the branch: true wraps the "data" string in PayOrRechargeWebView and then
 * PayOrRechargeWebViewModel, false forwards "info" and an error code. The loading dialog is
 * dismissed before any branch runs, so it also closes on failure.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.PayWebView;
import com.i7391.i7391App.model.PayOrRechargeWebView;
import com.i7391.i7391App.model.PayOrRechargeWebViewModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCodeRequest extends BasePresenter {

    private Context context;
    private PayWebView view;

    public ChargeCodeRequest(Context context, PayWebView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void queryChargeCode(int amount, int paymentType, String orderNo) {
        showDialog();
        // The values go into the query string as given, e.g. amount 500, type 2 and order A1
        // produce paymoney=500&chargetype=2&ordernos=A1.
        HttpHelper.get("https://api.market.example/api/charge/onlinecharge/getchargecodepara.aspx?paymoney=" + amount + "&chargetype=" + paymentType + "&ordernos=" + orderNo, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "繳款異常，請稍後再試");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject ksonObject = new JSONObject(response.body());
                    if (ksonObject.getBoolean("status")) {
                        String payObject = ksonObject.getString("data");
                        // The "data" value is passed on as a string and parsed by
                        // PayOrRechargeWebView, not here.
                        PayOrRechargeWebView payWebView = new PayOrRechargeWebView(payObject);
                        PayOrRechargeWebViewModel webViewModel = new PayOrRechargeWebViewModel(payWebView);
                        view.showPayWebView(webViewModel);


                    } else {
                        // "info" is read once for the log and again for the message; if the key is
                        // missing, a JSONException sends control to the catch branch.
                        AppLog.logError(ksonObject.getString("info"));
                        String errorMessage = ksonObject.getString("info");
                        int errCode = getErrCode(ksonObject);
                        view.onApiResult(errorMessage, errCode, "繳款異常，請稍後再試");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing "status", "data" or "info", ends
                    // here with error code 0 and the parse-error text.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "繳款異常，請稍後再試");
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

}
