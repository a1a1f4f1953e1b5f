/*
 * Fetches the charge rate from the server behind a progress dialog and passes the view either the
 * raw response text or a fixed error message, with a flag saying which.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class RateChargePresenter extends BasePresenter {
    private Context context;
    private GoodsFlagView view;

    public RateChargePresenter(Context context, GoodsFlagView view) {
        this.context = context;
        this.view = view;
        // Prepares the dialog that loadRate later shows and dismisses.
        initDialog(context);
    }

    public void loadRate() {
        showDialog();
        HttpHelper.get("https://app.api.example/api/charge/rate", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed on both outcomes, so it never stays open after a reply.
                dismissDialog();
                // The body is passed unparsed; true marks it as rate data.
                view.showGoodsFlag(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // False tells the view this text is an error message.
                view.showGoodsFlag("伺服器不給力", false);

            }
        }, false, context, true);
    }
}
