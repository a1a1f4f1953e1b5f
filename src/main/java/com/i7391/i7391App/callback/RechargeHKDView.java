/*
 * One callback with the HKD recharge model, plus inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RechargeHKDModel;

/**
 * 港币充值
 */

public interface RechargeHKDView extends ApiCallback {
    void showRechargeHKD(RechargeHKDModel hkdModel);
}
