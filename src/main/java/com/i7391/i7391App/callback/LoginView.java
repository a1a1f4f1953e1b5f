/*
 * Callback set a login screen implements to receive a verify key with an enabled flag, a Facebook
 * binding check, login success, notice text, and a request to open registration.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.facebook.FacebookIsBindModel;

public interface LoginView extends ApiCallback {

    void onVerifyResult(String body, boolean success);

    void onFacebookBindCheck(FacebookIsBindModel facebookIsBindModel);

    void onLoginSuccess(String account);

    void onNoticeShown(String noticeStr, boolean isSuccess);

    void openRegister(boolean isFacebookBind);
}
