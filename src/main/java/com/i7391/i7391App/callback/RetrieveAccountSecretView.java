package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RetrieveAccountSecretModel;

/**
 * Three separate verification steps report a status flag and a message.
 */
public interface RetrieveAccountSecretView extends ApiCallback {
    // 获取支付密码的验证方式
    void showPasswordReset(boolean success, String s);

    /**
     * Second verification step. The boolean comes before the message, the reverse of the usual
     * order.
     */
    void showFindPasswordRequest(boolean success, String s);

    // 通过验证码验证
    void showAccountSecret(RetrieveAccountSecretModel secretModel);

    void showResetCodeCheck(boolean success, String s);
}
