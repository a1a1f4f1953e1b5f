/*
 * Handles the Facebook account-binding steps: fetching user info, sending a bind SMS code,
 * checking that code, and binding. Each method shows the dialog, builds a token parameter map
 * where it posts, and sends the request through HttpHelper; both callbacks dismiss the dialog
 * before reporting to the FacebookBindView. Only loadUserInfo parses its response. The other
 * methods wrap the raw body in a model with true, so true means the request completed and any
 * server-side verdict stays in the body. Every failure callback reports the fixed server-failure
 * message with false.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.FacebookBindView;
import com.i7391.i7391App.model.FacebookCodeOutTimeCheckModel;
import com.i7391.i7391App.model.facebook.FacebookBindCodeSMSModel;
import com.i7391.i7391App.model.facebook.FacebookBindModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBindApi extends BasePresenter {
    private FacebookBindView view;
    private Context context;

    public FacebookBindApi(Context context, FacebookBindView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }

    /** 获取用户信息 */
    public void loadUserInfo() {
        showDialog();

        HttpHelper.get("https://app.api.gamemart.example/api/usercenter", new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showResult("伺服器不給力", 0, false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // Parsing starts after dismissDialog, so a malformed body still closes the dialog
                // before the parse-error message is shown.
                try {
                    AppLog.logError("UserInfo = " + response.body());
                    JSONObject object = new JSONObject(response.body());
                    // The "status" field only picks the flag: both branches pass the "data" string
                    // and the error code. A body missing "status" or "data", or that is not a JSON
                    // object, throws JSONException and lands in the catch below.
                    boolean ok = object.getBoolean("status");
                    if (ok) {
                        view.showResult(object.getString("data"), getErrCode(object), true);
                    } else {
                        view.showResult(object.getString("data"), getErrCode(object), false);
                    }
                } catch (JSONException e) {
                    // Error code 0 is used for parse failures, the same value the transport-error
                    // path reports.
                    view.showResult("數據解析錯誤，請聯繫客服", 0, false);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * Posts the Facebook openid and token with the SMS code and type; the success model holds the
     * unparsed body.
     */
    public void bindFacebookUser(String openId, String token, String code, String type) {
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("openid", openId);
        map.put("token", token);
        map.put("code", code);
        map.put("type", type);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/bindfbuser", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showFacebookBind(new FacebookBindModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showFacebookBind(new FacebookBindModel(true, response.body()));
            }
        }, true, context, true);
    }

    /** 验证FaceBook用户绑定验证码是否过期 */
    public void checkFacebookBindCode(String openId, String token, String type, String countrycode, String code) {
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("openid", openId);
        map.put("token", token);
        map.put("type", type);
        map.put("countrycode", countrycode);
        map.put("code", code);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/checkfbbindcode", map, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The caller's type is echoed into the model on both outcomes, so the view
                // receives it together with the result.
                view.showFacebookCodeCheck(new FacebookCodeOutTimeCheckModel(false, type, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showFacebookCodeCheck(new FacebookCodeOutTimeCheckModel(true, type, response.body()));
            }
        }, false, context, true);
    }


    /** 发送FaceBook用户验证短信 */
    public void sendFacebookBindCode(String openid, String token, String countryCode) {
        // Only openid, token and country code are sent here; no mobile number is part of this
        // request.
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("openid", openid);
        map.put("token", token);
        map.put("countrycode", countryCode);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/sendbindfbuserverifycodesms", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showFacebookBindSms(new FacebookBindCodeSMSModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError("發送綁定FaceBook用戶驗證短信：" + response.body());
                view.showFacebookBindSms(new FacebookBindCodeSMSModel(true, response.body()));
            }
        }, false, context, true);
    }
}
