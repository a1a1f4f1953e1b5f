/*
 * Sends one check request with no parameters of its own, logs the reply, and passes it unparsed to
 * an ErrorMessageView; network failures go to onApiResult.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.ErrorMessageView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class TaiwanPhonePresenter extends BasePresenter{
    private ErrorMessageView taiwanPhoneView;
    private Context context;

    public TaiwanPhonePresenter(Context context,ErrorMessageView taiwanPhoneView){
        this.context = context;
        this.taiwanPhoneView = taiwanPhoneView;
        initDialog(context);
    }

    public void checkTaiwanPhone()
    {
        showDialog();

        HttpHelper.get("https://app.api.tradehub.example/api/charge/checktwtel", new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Every reply goes to showErrorMessage, whatever it reports. Only a network
                // failure goes to onApiResult, with code 0 and a fixed tag.
                taiwanPhoneView.showErrorMessage(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                taiwanPhoneView.onApiResult("伺服器不給力",0,"台灣餘額支付電話驗證");
            }
        },false, context,true);
    }
}
