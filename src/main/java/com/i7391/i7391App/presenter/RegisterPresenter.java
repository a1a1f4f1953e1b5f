/*
 * Drives phone-number registration: requesting a code, checking a code, and submitting a
 * registration form to one of five endpoints, with each result going to a RegisterView. Every
 * method shows the inherited loading dialog and posts a form built on the token parameter map. In
 * both callbacks it dismisses the dialog, then wraps either the raw reply body or a fixed failure
 * message in a model with a success flag. Reading the reply bodies is left to the model classes.
 * No state is kept between calls, so the order of steps across screens is set by the view.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RegisterView;
import com.i7391.i7391App.model.register.RegisterModel1;
import com.i7391.i7391App.model.register.RegisterModel2;
import com.i7391.i7391App.model.register.RegisterResultModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class RegisterPresenter extends BasePresenter{

    private Context context;
    private RegisterView view;

    public RegisterPresenter(Context context, RegisterView view){
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * The type argument is sent to the server and also copied into RegisterModel2 in both
     * callbacks, which is why it is final. This lets the view tell which check a reply answers.
     */
    public void checkRegCode(final String type, String countrycode, String mobile, String code){
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("type", type);
        map.put("countrycode", countrycode);
        map.put("mobile", mobile);
        map.put("code", code);
        // Unlike the appeal and message presenters, these posts pass false as the last argument to
        // HttpHelper.post.
        HttpHelper.post("https://app.api.shop.example/api/reg/checkregcode", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The true flag only means the onSuccess callback ran. A rejection from the server
                // still takes this path, inside the body handed to RegisterModel2.
                view.onVerifyResult(new RegisterModel2(response.body(), type ,true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The fixed failure message replaces the body, but type is kept so the view still
                // knows which check failed.
                view.onVerifyResult(new RegisterModel2("伺服器不給力", type,false));
            }
        }, false, context, false);
    }

    /**
     * Sends only the country code and mobile number, and the outcome arrives as RegisterModel1
     * through onSendCodeResult.
     */
    public void requestRegCode(String countrycode, String mobile){
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("countrycode", countrycode);
        map.put("mobile", mobile);
        HttpHelper.post("https://app.api.shop.example/api/reg/requestregcode", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.onSendCodeResult(new RegisterModel1(response.body(), true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // Both outcomes use RegisterModel1 with a flag: true when onSuccess runs, false
                // when onError runs.
                view.onSendCodeResult(new RegisterModel1("伺服器不給力", false));
            }
        }, false, context, false);
    }

    /**
     * resultId is never sent. The callbacks hold it and return it in RegisterResultModel, so the
     * view can match a result to the form that asked for it. appRegOs, appRegMas and appRegTw
     * share this fifteen-parameter signature and differ only in endpoint.
     */
    public void appRegHk(final Integer resultId, String msgtype, String username, String pwd, String paypwd, String agentid, String realname, String mobile, String countrycode,
                         String idcard, String code, String machinecode, String systype, String sysversion, String appversion){
        showDialog();
        // Each parameter goes into the map under a key equal to its own name, fourteen fields in
        // all, added to whatever buildTokenParams supplies.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgtype", msgtype);
        map.put("username", username);
        map.put("pwd", pwd);
        map.put("paypwd", paypwd);
        map.put("agentid", agentid);
        map.put("realname", realname);
        map.put("mobile", mobile);
        map.put("countrycode", countrycode);
        map.put("idcard", idcard);
        map.put("code", code);
        map.put("machinecode", machinecode);
        map.put("systype", systype);
        map.put("sysversion", sysversion);
        map.put("appversion", appversion);
        HttpHelper.post("https://app.api.shop.example/api/reg/appreghk", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // All five registration methods report through onRegisterResult, so apart from the
                // body, resultId is what the view has to tell their answers apart.
                view.onRegisterResult(new RegisterResultModel(response.body(), resultId, true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // A failure keeps the resultId, so the form that sent the request still gets an
                // answer, with a false flag and a fixed message.
                view.onRegisterResult(new RegisterResultModel("伺服器不給力", resultId, false));
            }
        }, false, context, false);
    }

    /**
     * Same fields and handling as appRegHk, posted to the appregos endpoint.
     */
    public void appRegOs(final Integer resultId, String msgtype, String username, String pwd, String paypwd, String agentid, String realname, String mobile, String countrycode,
                         String idcard, String code, String machinecode, String systype, String sysversion, String appversion){
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgtype", msgtype);
        map.put("username", username);
        map.put("pwd", pwd);
        map.put("paypwd", paypwd);
        map.put("agentid", agentid);
        map.put("realname", realname);
        map.put("mobile", mobile);
        map.put("countrycode", countrycode);
        map.put("idcard", idcard);
        map.put("code", code);
        map.put("machinecode", machinecode);
        map.put("systype", systype);
        map.put("sysversion", sysversion);
        map.put("appversion", appversion);
        HttpHelper.post("https://app.api.shop.example/api/reg/appregos", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.onRegisterResult(new RegisterResultModel(response.body(), resultId, true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onRegisterResult(new RegisterResultModel("伺服器不給力", resultId, false));
            }
        }, false, context, false);
    }

    /**
     * Same as appRegHk apart from the appregmas endpoint.
     */
    public void appRegMas(final Integer resultId, String msgtype, String username, String pwd, String paypwd, String agentid, String realname, String mobile, String countrycode,
                          String idcard, String code, String machinecode, String systype, String sysversion, String appversion){
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgtype", msgtype);
        map.put("username", username);
        map.put("pwd", pwd);
        map.put("paypwd", paypwd);
        map.put("agentid", agentid);
        map.put("realname", realname);
        map.put("mobile", mobile);
        map.put("countrycode", countrycode);
        map.put("idcard", idcard);
        map.put("code", code);
        map.put("machinecode", machinecode);
        map.put("systype", systype);
        map.put("sysversion", sysversion);
        map.put("appversion", appversion);
        HttpHelper.post("https://app.api.shop.example/api/reg/appregmas", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.onRegisterResult(new RegisterResultModel(response.body(), resultId, true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onRegisterResult(new RegisterResultModel("伺服器不給力", resultId, false));
            }
        }, false, context, false);
    }

    /**
     * Same as appRegHk apart from the appregtw endpoint.
     */
    public void appRegTw(final Integer resultId, String msgtype, String username, String pwd, String paypwd, String agentid, String realname, String mobile, String countrycode,
                         String idcard, String code, String machinecode, String systype, String sysversion, String appversion){
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgtype", msgtype);
        map.put("username", username);
        map.put("pwd", pwd);
        map.put("paypwd", paypwd);
        map.put("agentid", agentid);
        map.put("realname", realname);
        map.put("mobile", mobile);
        map.put("countrycode", countrycode);
        map.put("idcard", idcard);
        map.put("code", code);
        map.put("machinecode", machinecode);
        map.put("systype", systype);
        map.put("sysversion", sysversion);
        map.put("appversion", appversion);
        HttpHelper.post("https://app.api.shop.example/api/reg/appregtw", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.onRegisterResult(new RegisterResultModel(response.body(), resultId, true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onRegisterResult(new RegisterResultModel("伺服器不給力", resultId, false));
            }
        }, false, context, false);
    }

    /**
     * Drops msgtype, agentid and countrycode and adds cropname and cropno, which leaves thirteen
     * values besides resultId.
     */
    public void appRegTwCrop(final Integer resultId, String username, String pwd, String paypwd, String realname, String mobile, String idcard, String code, String cropname,
                             String cropno, String machinecode, String systype, String sysversion, String appversion){
        showDialog();
        // Keys again match parameter names, and with countrycode absent only the mobile number
        // itself is sent.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("username", username);
        map.put("pwd", pwd);
        map.put("paypwd", paypwd);
        map.put("realname", realname);
        map.put("mobile", mobile);
        map.put("idcard", idcard);
        map.put("code", code);
        map.put("cropname", cropname);
        map.put("cropno", cropno);
        map.put("machinecode", machinecode);
        map.put("systype", systype);
        map.put("sysversion", sysversion);
        map.put("appversion", appversion);
        HttpHelper.post("https://app.api.shop.example/api/reg/appregtwcrop", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Replies go to the same onRegisterResult as the other four registration methods,
                // keyed by resultId.
                view.onRegisterResult(new RegisterResultModel(response.body(), resultId, true));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onRegisterResult(new RegisterResultModel("伺服器不給力", resultId, false));
            }
        }, false, context, false);
    }
}
