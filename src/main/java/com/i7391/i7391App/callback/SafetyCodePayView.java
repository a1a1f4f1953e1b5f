package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SafetyCodePayModel;
import com.i7391.i7391App.model.SafetyCodePayOutTimeModel;

/**
 * 安全码支付
 */

public interface SafetyCodePayView extends ApiCallback {
    // 等待支付安全码的订单
    void showSafetyCodePay(SafetyCodePayModel codePayModel);

    // 等待支付安全码的已超时
    void showSafetyCodeTimeout(SafetyCodePayOutTimeModel payOutTimeModel);
}
