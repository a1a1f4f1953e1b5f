/*
 * Drives Facebook-based registration: requesting an SMS code, checking it, and registering through
 * one of three variants that differ in fields and endpoint. Each method fills a token parameter
 * map with its own fields, posts it, and reports through a step-specific method on
 * FacebookRegisterView. The dialog is shown before each post and dismissed in both callbacks. No
 * callback parses the body: success wraps the raw text with true, failure wraps the fixed
 * server-failure message with false, so the server's own verdict must be read from the body
 * downstream.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.FacebookRegisterView;
import com.i7391.i7391App.model.facebook.FacebookRegisteHKMOModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteMainlandModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteTWModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSCheckModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class FacebookRegisterApi extends BasePresenter {
    private FacebookRegisterView view;
    private Context context;

    public FacebookRegisterApi(Context context, FacebookRegisterView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }


    /** 中国大陆用户注册FaceBook */
    public void registerMainlandFacebookUser(String openid, String token, String paypwd, String realname,
                                             String countryCode, String mobile, String idcard, String code) {
        showDialog();
        // This variant sends neither agentid nor type, unlike the other two registration calls.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("openid", openid);
        map.put("token", token);
        map.put("paypwd", paypwd);
        map.put("realname", realname);
        map.put("countrycode", countryCode);
        map.put("mobile", mobile);
        map.put("idcard", idcard);
        map.put("code", code);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/fbregos", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showRegisterMainland(new FacebookRegisteMainlandModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError("FaceBook大陸用戶註冊：" + response.body());
                view.showRegisterMainland(new FacebookRegisteMainlandModel(true, response.body()));
            }
        }, false, context, true);
    }

    /** 台灣用戶註冊FaceBook */
    public void registerTaiwanFacebookUser(String openid, String token, String paypwd, String agentid, String realname,
                                             String countryCode, String mobile, String idcard, String code) {
        showDialog();
        // Same fields as the first registration call plus agentid; still no type.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("openid", openid);
        map.put("token", token);
        map.put("paypwd", paypwd);
        map.put("agentid", agentid);
        map.put("realname", realname);
        map.put("countrycode", countryCode);
        map.put("mobile", mobile);
        map.put("idcard", idcard);
        map.put("code", code);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/fbregtw", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showRegisterTW(new FacebookRegisteTWModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError("FaceBook台灣用戶註冊：" + response.body());
                view.showRegisterTW(new FacebookRegisteTWModel(true, response.body()));
            }
        }, false, context, true);
    }

    /** 香港/澳門用戶註冊FaceBook */
    public void registerHongKongMacauFacebookUser(String type, String openid, String token, String paypwd, String agentid,
                                           String realname, String mobile, String countrycode, String idno, String code) {
        showDialog();
        // This is the only registration variant that sends type.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("type", type);
        map.put("openid", openid);
        map.put("token", token);
        map.put("paypwd", paypwd);
        map.put("agentid", agentid);
        map.put("realname", realname);
        // This method takes mobile before countrycode, the reverse of the other two registration
        // methods, so positional callers must pass them in this order.
        map.put("mobile", mobile);
        map.put("countrycode", countrycode);
        // The idno argument is stored under the key "idcard", the same key the other variants use
        // for their idcard argument.
        map.put("idcard", idno);
        map.put("code", code);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/fbreghk", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showRegisterHKMO(new FacebookRegisteHKMOModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError("FaceBook香港用戶註冊：" + response.body());
                view.showRegisterHKMO(new FacebookRegisteHKMOModel(true, response.body()));
            }
        }, false, context, true);
    }

    /** 验证FaceBook用户注册验证码 */
    public void checkFacebookRegisterCode(String openid, String token, String type, String countryCode, String mobile, String code) {
        // The check sends mobile as well as country code, so the same pair used when requesting
        // the code should be passed here.
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("openid", openid);
        map.put("token", token);
        map.put("type", type);
        map.put("countrycode", countryCode);
        map.put("mobile", mobile);
        map.put("code", code);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/checkfbregcode", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The caller's type is echoed into the model on both outcomes so the view gets it
                // back with the result.
                view.showRegisterSmsCheck(new FacebookRegisterCodeSMSCheckModel(false, type, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError("發送綁定FaceBook用戶驗證短信：" + response.body());
                view.showRegisterSmsCheck(new FacebookRegisterCodeSMSCheckModel(true, type, response.body()));
            }
        }, false, context, true);
    }

    /** 发送FaceBook用户注册短信 */
    public void requestFacebookRegisterCode(String countryCode, String phone, String openid, String token) {
        showDialog();
        // Requesting a code reports through showRegisterSms, while checking a code reports through
        // showRegisterSmsCheck; the two must not be swapped in the view.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("countrycode", countryCode);
        map.put("mobile", phone);
        map.put("openid", openid);
        map.put("token", token);
        HttpHelper.post("https://app.api.gamemart.example/api/login/fb/fbrequestregcode", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showRegisterSms(new FacebookRegisterCodeSMSModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showRegisterSms(new FacebookRegisterCodeSMSModel(true, response.body()));
            }
        }, false, context, true);
    }
}
