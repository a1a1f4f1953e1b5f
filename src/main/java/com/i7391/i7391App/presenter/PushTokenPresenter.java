/*
 * Asks the server to remove the app's push token. removePushToken shows the loading dialog and
 * posts the token parameters plus a type value. It then hands the ToggleView the raw reply with
 * true, or a fixed network-error message with false, dismissing the dialog in both cases.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.ToggleView;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

/**
 * 刪除推送配置
 */

public class PushTokenPresenter extends BasePresenter {

    private Context context;
    private ToggleView view;

    public PushTokenPresenter(Context context, ToggleView view) {
        this.context = context;
        this.view = view;

        initDialog(context);
    }


    /**
     * 刪除推送配置
     */
    public void removePushToken() {

        showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        // type is the fixed string "2"; callers cannot choose another value.
        params.put("type", "2");

        HttpHelper.post("https://app.api.shop.example/api/message/removeapppushtoken", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showToggle(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showToggle("伺服器不給力", false);
            }
        }, false, context, true);
    }
}
