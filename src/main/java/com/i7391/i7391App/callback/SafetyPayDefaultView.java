/*
 * One callback with the default safety-code payment model, plus inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SafetyPayDefaultModel;

/**
 * 设置安全码支付方式
 */

public interface SafetyPayDefaultView extends ApiCallback {
    void showSafetyPayDefault(SafetyPayDefaultModel payDefaultModel);
}
