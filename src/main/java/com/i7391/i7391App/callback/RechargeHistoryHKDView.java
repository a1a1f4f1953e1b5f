/*
 * One callback with the HKD recharge history model, beside onApiResult from ApiCallback.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RechargeHistoryHKDModel;

/**
 * 港币充值历史
 */

public interface RechargeHistoryHKDView extends ApiCallback {
    void showRechargeHistoryHKD(RechargeHistoryHKDModel historyHKDModel);
}
