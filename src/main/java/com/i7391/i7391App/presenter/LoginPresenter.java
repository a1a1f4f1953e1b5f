/*
 * Sends the login-screen requests and reports each outcome to a LoginView. Most request methods
 * follow one sequence: show the shared loading dialog, build a map from buildTokenParams plus
 * their own fields, and post it to one endpoint. Both callbacks then dismiss the dialog and hand
 * the view either the raw response body or a fixed failure message. The body is never parsed here,
 * so reading any server-side status in it is left to the view. loadVerifyCode stands apart: it
 * fetches an image with no dialog and writes the result directly into the ImageView it is given.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.callback.LoginView;
import com.i7391.i7391App.model.facebook.FacebookIsBindModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class LoginPresenter extends BasePresenter {
    /**
     * Passed to every HttpHelper.post call made by this presenter.
     */
    protected Context context = null;

    private LoginView loginView;

    /**
     * initDialog runs once, here, so it has already happened before any request method calls
     * showDialog or dismissDialog.
     */
    public LoginPresenter(Context context, LoginView loginView) {
        this.context = context;
        this.loginView = loginView;

        this.initDialog(context);
    }

    /**
     * Each outcome leaves the ImageView showing something: the downloaded bitmap on success, the
     * bundled placeholder on error. The parameter is final so the anonymous callback can capture
     * it, and the view must still be usable when the callback fires.
     */
    public void loadVerifyCode(final ImageView imageView) {
        HttpHelper.getBitmap("https://app.api.tradeshop.example/VerifyCode2.axd", new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                imageView.setImageBitmap(response.body());
            }

            @Override
            public void onError(Response<Bitmap> response) {
                imageView.setImageResource(R.mipmap.img_verify_code_place_holder);
            }
        }, false);
    }

    /**
     * The password is sent as given, under the key "pwd". An HTTP success forwards the raw body to
     * onLoginSuccess whatever it contains. An HTTP error reports a fixed message with code 0
     * through onApiResult.
     */
    public void login(String username, String password, String code, String operatingSystem, String browserType, String language) {
        this.showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("name", username);
        params.put("pwd", password);
        params.put("code", code);
        params.put("os", operatingSystem);
        params.put("browser", browserType);
        params.put("language", language);

        HttpHelper.post("https://app.api.tradeshop.example/api/appLogin", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                loginView.onLoginSuccess(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                loginView.onApiResult("伺服器不給力", 0, "登陸失敗");
            }
        }, false, context, false);
    }

    /**
     * Posts to the same endpoint as login with the same callbacks, adding the machinecode, appver
     * and ostype keys. The view therefore cannot tell which of the two methods produced a result.
     */
    public void loginWithDeviceInfo(String username, String password, String code, String operatingSystem, String browserType, String language, String machineCode, String appVersion, String phoneOSType) {
        this.showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("name", username);
        params.put("pwd", password);
        params.put("code", code);
        params.put("browser", browserType);
        params.put("language", language);
        params.put("os", operatingSystem);
        params.put("machinecode", machineCode);
        params.put("appver", appVersion);
        params.put("ostype", phoneOSType);

        HttpHelper.post("https://app.api.tradeshop.example/api/appLogin", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                loginView.onLoginSuccess(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                loginView.onApiResult("伺服器不給力", 0, "登陸失敗");
            }
        }, false, context, false);
    }

    /**
     * The image code goes under "code", the old password under "pwd" and smsCode under
     * "nationcode". Both outcomes arrive through onVerifyResult: true with the raw body on HTTP
     * success, false with a fixed message on error.
     */
    public void checkMachineChangeCode(String machineCode, String phoneOSType, String sysVersion, String appVersion, String operatingSystem, String browserType, String language, String imageCode, String username, String oldPassword, String smsCode) {
        this.showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("machinecode", machineCode);
        params.put("ostype", phoneOSType);
        params.put("sysversion", sysVersion);
        params.put("appver", appVersion);
        params.put("os", operatingSystem);
        params.put("browser", browserType);
        params.put("language", language);
        params.put("code", imageCode);
        params.put("name", username);
        params.put("pwd", oldPassword);
        params.put("nationcode", smsCode);

        HttpHelper.post("https://app.api.tradeshop.example/api/login/checkmachinechangecode", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                loginView.onVerifyResult(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                loginView.onVerifyResult("伺服器不給力", false);
            }
        }, false, context, false);
    }

    /**
     * Both outcomes are wrapped in a FacebookIsBindModel, whose flag is true with the raw body or
     * false with a fixed message. The view therefore receives a model through onFacebookBindCheck,
     * never a call to onApiResult.
     */
    public void facebookLogin(String loginId, String token) {
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("openid", loginId);
        params.put("token", token);

        HttpHelper.post("https://app.api.tradeshop.example/api/login/fb/fblogin", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                loginView.onFacebookBindCheck(new FacebookIsBindModel(true, response.body()));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                loginView.onFacebookBindCheck(new FacebookIsBindModel(false, "伺服器不給力"));
            }
        }, false, context, false);
    }

    /**
     * smsCode is sent under "nationcode", as in checkMachineChangeCode. The result goes to
     * onNoticeShown as the raw body with true, or a fixed message with false.
     */
    public void requestMachineChangeCode(String username, String password, String smsCode) {
        this.showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("name", username);
        params.put("pwd", password);
        params.put("nationcode", smsCode);

        HttpHelper.post("https://app.api.tradeshop.example/api/login/requestmachinechangedcode", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                loginView.onNoticeShown(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                loginView.onNoticeShown("伺服器不給力", false);
            }
        }, false, context, false);
    }

    /**
     * Only forwards the flag to the view's openRegister; it does not touch this presenter's dialog.
     */
    public void setLoading(boolean isLoading) {
        loginView.openRegister(isLoading);
    }
}
