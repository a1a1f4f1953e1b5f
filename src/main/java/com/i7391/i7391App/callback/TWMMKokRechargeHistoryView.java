/*
 * One callback with the MM Kok history model from the twrecharge package, plus onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.twrecharge.TWMMKokRechargeHistoryModel;

/**
 * MM Kok 充值记录
 */

public interface TWMMKokRechargeHistoryView extends ApiCallback {
    void showMMKokHistory(TWMMKokRechargeHistoryModel historyModel);
}
