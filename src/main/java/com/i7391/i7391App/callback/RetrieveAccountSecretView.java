package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RetrieveAccountSecretModel;

/**
 * Three separate verification steps report a status flag and a message.
 */
public interface RetrieveAccountSecretView extends ApiCallback {
    // the new password saved (reg/resetuserpassword)
    void showPasswordReset(boolean success, String s);

    /**
     * First step: the account asks to reset its password. The boolean comes before the message, the reverse of the usual
     * order.
     */
    void showFindPasswordRequest(boolean success, String s);

    // 通过验证码验证
    void showAccountSecret(RetrieveAccountSecretModel secretModel);

    void showResetCodeCheck(boolean success, String s);
}
