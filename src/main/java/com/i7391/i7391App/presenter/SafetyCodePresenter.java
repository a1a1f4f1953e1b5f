/*
 * Sends and checks the safety code used for a charge payment, reporting to a SafetyCodePayView.
 * Sending puts the order number in the path and wraps the raw reply in a SafetyCodePayModel for
 * showSafetyCodePay. Network errors go to onApiResult under a fixed tag. Checking posts the code
 * and wraps the outcome in a SafetyCodePayOutTimeModel for showSafetyCodeTimeout. That model's
 * flag is true for any server reply and false for a network error.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.SafetyCodePayView;
import com.i7391.i7391App.model.SafetyCodePayModel;
import com.i7391.i7391App.model.SafetyCodePayOutTimeModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class SafetyCodePresenter extends BasePresenter{
    private SafetyCodePayView safetyCodeView;
    private Context context;

    public SafetyCodePresenter(Context context,SafetyCodePayView safetyCodeView){
        this.context = context;
        this.safetyCodeView = safetyCodeView;
        initDialog(context);
    }

    public void sendCode(String orderNumber)
    {
        showDialog();

        // A fixed 0 segment comes before the order number, so order A100 requests
        // sendchargecode/0/A100.
        HttpHelper.get("https://app.api.tradehub.example/api/charge/sendchargecode/0/" + orderNumber, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The model is built from the raw body, so any parsing is done by
                // SafetyCodePayModel rather than here.
                SafetyCodePayModel safetyCodeModel = new SafetyCodePayModel(response.body());

                safetyCodeView.showSafetyCodePay(safetyCodeModel);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                safetyCodeView.onApiResult("伺服器不給力",0,"register get code false");
            }
        },false, context,true);
    }

    public void checkCode(String orderID,String safetyCode){
        showDialog();

        Map<String,String> params = buildTokenParams("order","evaluation");

        // orderID is sent under the countrycode key and the entered code under code, on top of the
        // token parameters.
        params.put("countrycode",orderID);
        params.put("code",safetyCode);

        HttpHelper.post("https://app.api.tradehub.example/api/charge/checkreceivecode", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                safetyCodeView.showSafetyCodeTimeout(new SafetyCodePayOutTimeModel(false,"伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // true only means a reply arrived; the body is passed on for the view to
                // interpret.
                safetyCodeView.showSafetyCodeTimeout(new SafetyCodePayOutTimeModel(true,response.body()));
            }
        },false, context,true);
    }
}
