/*
 * Hands the Hi Life recharge model over; that model sits in the twrecharge package.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.twrecharge.RechargeHiLifeModel;

/**
 * Hi Life 充值
 */

public interface RechargeHiLifeView extends ApiCallback {
    void showRechargeHiLife(RechargeHiLifeModel hiLifeModel);
}
