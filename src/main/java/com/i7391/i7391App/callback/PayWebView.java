/*
 * Hands the pay-or-recharge web view model to the screen; onApiResult is inherited.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.PayOrRechargeWebViewModel;

/**
 * 跳转到网页版支付时
 */

public interface PayWebView extends ApiCallback {
    void showPayWebView(PayOrRechargeWebViewModel webViewModel);
}
