/*
 * One callback with the TW recharge history model, beside onApiResult from ApiCallback.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RechargeHistoryTWModel;

/**
 * 台币充值历史信息
 */

public interface RechargeHistoryTWView extends ApiCallback {
    void showRechargeHistoryTW(RechargeHistoryTWModel historyTWModel);
}
