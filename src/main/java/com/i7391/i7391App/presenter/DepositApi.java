/*
 * Sends two deposit-related requests for the current user and reports each outcome to a FlagView
 * as a text plus a success flag. Each call shows the progress dialog first and dismisses it in
 * both callbacks, so the dialog closes whichever way the request ends. On success the raw response
 * body is passed through unparsed; on failure a fixed server-failure message with false is sent
 * instead.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.FlagView;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class DepositApi extends BasePresenter {

    private FlagView view;
    private Context context;

    public DepositApi(Context context, FlagView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }

    /** 验证交易密码 */
    public void verifyDepositPassword(String  chargepwd) {
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        // Appending "" turns a null password into the text "null" instead of putting a null value
        // in the map.
        map.put("chargepwd", chargepwd + "");

        HttpHelper.post("https://app.api.gamemart.example/api/usercenter/cashdepositrefer", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showDepositApplied("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // True here only means the request completed; whether the password was accepted is
                // left in the body for the view to read.
                view.showDepositApplied(response.body(), true);
            }
        }, false, context, true);
    }

    /** 保證金 */
    public void loadBailDeposit() {
        showDialog();

        HttpHelper.get("https://app.api.gamemart.example/api/usercenter/getuserbaildeposit", new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                // Cached responses are routed into the same success path, so the dialog is
                // dismissed and the view receives the cached text flagged as success.
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showBailDeposit("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showBailDeposit(response.body(), true);
            }
        }, true, context, true);
    }
}
