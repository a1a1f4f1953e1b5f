/*
 * Fetches the last invoice details the user sent and passes the raw reply text to InvoiceView,
 * with true for a server reply and false plus a fixed message on a network error. The loading
 * dialog shown at the start is dismissed in both callbacks. On success the body is logged and then
 * passed on unparsed.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.InvoiceView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class InvoicePresenter extends BasePresenter {
    private Context context;
    private InvoiceView view;

    public InvoicePresenter(Context context, InvoiceView view){
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void loadInvoiceInfo(){
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/order/getlastoperinvoiceusersendinfoV2",new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onLastInvoiceLoaded("伺服器不給力",false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                dismissDialog();
                view.onLastInvoiceLoaded(response.body(),true);
            }
        },false,context,true);
    }
}
