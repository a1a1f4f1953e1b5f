/*
 * Callback a view implements to receive an MMKok recharge result model.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.twrecharge.RechargeMMKokModel;

public interface MMKokRechargeView extends ApiCallback {

    void onRechargeMmKokResult(RechargeMMKokModel mmKokModel);
}
