/*
 * One callback with the order card model, besides the inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.OrderCardModel;

public interface OrderCardView extends ApiCallback {
    // 卖家卡密界面返回订单内容
    void showOrderCard(OrderCardModel orderCardModel);
}
