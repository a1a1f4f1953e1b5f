/*
 * One callback with the game-point recharge history model, plus inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.TWLRechargeHistoryModel;

/**
 * 获取游戏点充值历史
 */

public interface TWLRechargeHistoryView extends ApiCallback {
    void showTWLHistory(TWLRechargeHistoryModel historyModel);
}
