/*
 * Fetches the user-center record and reports it through a single ResultView.showResult(text, code,
 * ok) call per request. On success and on server-side failure alike, the text is the body's "data"
 * value. Network and parse failures use fixed messages with code 0.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.ResultView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterApi extends BasePresenter {
    private ResultView view;
    private Context context;

    public UserCenterApi(Context context, ResultView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void getUserCenter() {
        // showDialog here is paired with dismissDialog at the start of both callbacks.
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/usercenter", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showResult("伺服器不給力", 0, false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    // The whole response body is written to the log before parsing, including for
                    // failed replies.
                    AppLog.logError("UserInfo = " + response.body());
                    JSONObject object = new JSONObject(response.body());
                    // Both branches read "data". A failure reply without that key throws and ends
                    // up as the parse-error result rather than a server message.
                    if (object.getBoolean("status")) {
                        view.showResult(object.getString("data"), getErrCode(object), true);
                    } else {
                        view.showResult(object.getString("data"), getErrCode(object), false);
                    }
                } catch (JSONException ex) {
                    // Parse failures are reported as not-ok with code 0, the same shape as a
                    // network error.
                    view.showResult("數據解析錯誤，請聯繫客服", 0, false);
                    ex.printStackTrace();
                }
            }
        }, false, context, true);
    }
}
