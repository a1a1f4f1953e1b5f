package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RetrievePaymentPasswordModel;

/**
 * 找回支付密码
 */

public interface RetrievePaymentPasswordView extends ApiCallback {
    // 找回支付密码 验证验证码
    void showPaymentPasswordStatus(boolean success, String s);

    // 支付密码
    void showPaymentPasswordResult(RetrievePaymentPasswordModel model);
}
