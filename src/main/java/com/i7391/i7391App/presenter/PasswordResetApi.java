/*
 * Drives the account password recovery calls and reports each outcome to a
 * RetrieveAccountSecretView. Each of the four methods shows the loading dialog and POSTs token
 * parameters plus its own form fields. On reply it dismisses the dialog and passes the raw body
 * with true, or a fixed server-failure text with false. Replies are not parsed here, so any status
 * check is left to the listener. Each call is an independent request, and the code enforces no
 * order among them.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RetrieveAccountSecretView;
import com.i7391.i7391App.model.RetrieveAccountSecretModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class PasswordResetApi extends BasePresenter {
    private RetrieveAccountSecretView listener;
    private Context context;

    public PasswordResetApi(Context context, RetrieveAccountSecretView listener) {
        this.context = context;
        this.listener = listener;
        initDialog(context);
    }

    /**
     * Posts the nation code, user type, lookup type, free-form input and mobile number. The result
     * is wrapped in a RetrieveAccountSecretModel rather than passed as two arguments like the
     * other methods.
     */
    public void findPassword(final String nationCode, final String userType, final String type,
                             final String input, final String mobile) {
        showDialog();
        String url = "https://app.api.shopsite.example/api/reg/findpwd";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // Keys are sent exactly as written; this one is capitalised, unlike the countrycode keys
        // in the other methods.
        params.put("Nationcode", nationCode);
        params.put("usertype", userType);
        params.put("type", type);
        params.put("input", input);
        params.put("mobile", mobile);

        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // true marks a completed request, not a server-side success.
                listener.showAccountSecret(new RetrieveAccountSecretModel(true, response.body()));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.showAccountSecret(new RetrieveAccountSecretModel(false, "伺服器不給力"));
            }
        }, false, context, true);
    }

    /**
     * Submits the new password together with the account's country code, mobile, username and
     * verification code; the result goes to showPasswordReset.
     */
    public void resetPassword(final String countryCode, final String mobile, final String username,
                              final String code, final String newPass) {

        showDialog();
        String url = "https://app.api.shopsite.example/api/reg/resetuserpassword";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("countrycode", countryCode);
        params.put("mobile", mobile);
        params.put("username", username);
        params.put("code", code);
        params.put("newpwd", newPass);

        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                listener.showPasswordReset(true, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.showPasswordReset(false, "伺服器不給力");
            }
        }, false, context, true);
    }

    /**
     * Sends only the country code, mobile and username, with no code, and reports through
     * showFindPasswordRequest.
     */
    public void requestFindPassword(final String countryCode, final String mobile, final String username) {

        showDialog();
        String url = "https://app.api.shopsite.example/api/reg/requestfinduserpwd";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("countrycode", countryCode);
        params.put("mobile", mobile);
        params.put("username", username);

        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                listener.showFindPasswordRequest(true, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.showFindPasswordRequest(false, "伺服器不給力");
            }
        }, false, context, true);
    }

    /**
     * Sends the same three identifying fields as requestFindPassword plus the code, but no new
     * password, and reports through showResetCodeCheck.
     */
    public void checkResetPassword(final String countryCode, final String mobile, final String username,
                              final String code) {

        showDialog();
        String url = "https://app.api.shopsite.example/api/reg/checkresetuserpassword";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("countrycode", countryCode);
        params.put("mobile", mobile);
        params.put("username", username);
        params.put("code", code);

        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                listener.showResetCodeCheck(true, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.showResetCodeCheck(false, "伺服器不給力");
            }
        }, false, context, true);
    }
}
