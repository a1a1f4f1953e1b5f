/*
 * One callback with the Hi Life history model from the twrecharge package, plus inherited
 * onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryModel;

public interface TWHiLifeRechargeHistoryView extends ApiCallback {

    // Hi Life 记录
    void showHiLifeHistory(TWHiLifeRechargeHistoryModel hiLifeHistoryModel);
}
