/*
 * Fetches share text for a take number and passes the "data" string to the ShareView. Errors go to
 * onApiResult with one fixed hint. No loading dialog is shown, although the constructor prepares
 * one.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.ShareView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeNumInfoRequest extends BasePresenter {

    private ShareView view;
    private Context context;

    public TakeNumInfoRequest(ShareView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    public void queryTakeNumInfo(String takeNum) {
        // The take number is appended as the last path segment.
        HttpHelper.get("https://api.market.example/api/charge/onlinecharge/GetTakedNumInfoByOrder/" + takeNum, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // Every failure path, including a network error, pairs its message with the same
                // hint asking the user to wait because too few paying accounts are available.
                view.onApiResult("伺服器不給力", 0, "代付帐號不足,請等待!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The raw body is logged before parsing, so it appears in the log even when it
                    // is not valid JSON.
                    AppLog.logError("gsUserInfo = " + response.body());
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getBoolean("status")) {
                        // getString returns "data" as text; if the value is a JSON object, the
                        // view receives its serialized form.
                        String data = jsonObject.getString("data");
                        view.showShareMessage(data);
                    } else {
                        AppLog.logError(jsonObject.getString("info"));
                        String errorMessage = jsonObject.getString("info");
                        int errCode = getErrCode(jsonObject);
                        view.onApiResult(errorMessage, errCode, "代付帐號不足,請等待!");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing "status", "data" or "info", ends
                    // here with code 0.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "代付帐號不足,請等待!");
                    e.printStackTrace();
                }
            }
        }, true, context, true);
    }

}
