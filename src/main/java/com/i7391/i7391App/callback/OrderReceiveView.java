/*
 * One callback with the order receive model, besides the inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.OrderReceiveModel;

public interface OrderReceiveView extends ApiCallback {
    void showOrderReceive(OrderReceiveModel orderReceiveModel);
}
