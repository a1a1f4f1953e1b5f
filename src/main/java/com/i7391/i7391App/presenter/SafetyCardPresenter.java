/*
 * Loads the user's security card for a SafetyCardView. loadSafetyCard shows the loading dialog,
 * requests the card with a GET, and dismisses the dialog at the start of either callback before it
 * reports. When "status" is true, the "data" string becomes a SafetyCard wrapped in a
 * SafetyCardModel and goes to showSafetyCard.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.model.SafetyCard;
import com.i7391.i7391App.model.SafetyCardModel;
import com.i7391.i7391App.callback.SafetyCardView;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保密卡
 */

public class SafetyCardPresenter extends BasePresenter {
    private Context context;
    private SafetyCardView view;

    public SafetyCardPresenter(Context context, SafetyCardView view) {
        this.context = context;
        this.view = view;
        //创建Dialog
        initDialog(context);
    }

    /**
     * Loads the secret card data. A server failure goes to showSafetyCardServerError, while parse and
     * network failures go to showSafetyCardRequestFailed with code 0.
     */
    public void loadSafetyCard() {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/charge/CardNum";
        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        // "data" is fetched as text and parsed by the SafetyCard constructor; if
                        // the field is missing, getString throws and the parse-failure branch
                        // runs.
                        String data = json.getString("data");
                        SafetyCard safetyCard = new SafetyCard(data);
                        SafetyCardModel model = new SafetyCardModel(safetyCard);
                        view.showSafetyCard(model);
                    } else {
                        // The server's "info" text is sent with the code from getErrCode; if
                        // "info" is absent, the call throws before the view is reached, and
                        // showSafetyCardRequestFailed is called instead.
                        view.showSafetyCardServerError(json.getString("info"), getErrCode(json));
                    }
                } catch (JSONException e) {
                    view.showSafetyCardRequestFailed("數據解析錯誤，請聯繫客服", 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showSafetyCardRequestFailed("伺服器不給力", 0);
            }
        }, false, context, true);
    }
}
