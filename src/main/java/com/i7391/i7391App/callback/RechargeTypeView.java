/*
 * Callback that delivers an HKD recharge-type result plus a phone string to the view.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RechargeTypeHKDModel;

public interface RechargeTypeView extends ApiCallback {

    void onRechargeHkdResult(RechargeTypeHKDModel rechargeTypeHKDModel, String json);
}
