/*
 * Hands the cancel-reason model over; implementers also provide the inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.AppealCancleOrderResonidModel;

public interface AppealCancelView extends ApiCallback {
    // 可申诉 的理由类型
    void showCancelReason(AppealCancleOrderResonidModel model);
}
