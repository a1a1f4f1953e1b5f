package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.OrderManagerLastPriceModel;

/**
 * 后台订单管理
 */

public interface OrderManagerView {
    // 卖家上传卡号和密码
    void showCardInfoUpdated(String s, int errCode, boolean success);

    // 买家获取价格失败
    void showPriceDetailError(String s, int errCode);

    // 取消交易：成功时为 "true"
    void showPayOrderCancelled(String s, int errCode);

    // 卖家拒绝取消
    void showCancelRejected(String s, int errCode, boolean success);

    // 买家同意修改价格
    void showPriceChangeAgreed(String s, int errCode, boolean success);

    // 申请取消订单
    void showCancelRequested(String s, int errCode, boolean success);

    // 卖家发货
    void showOrderDelivered(String s, int errCode, boolean success);

    // 卖家对订单评价
    void showOrderEvaluated(String s, int errCode, boolean success);

    // 最高和最低价格
    void showPriceLimits(String s, boolean success);

    // 卖家修改价格
    void showSellerPriceChanged(String s, int errCode, boolean success);

    // 买家拒绝修改价格：成功时为 "true"
    void showPriceChangeRefused(String s, int errCode);

    // 上次售价
    void showLastPrice(OrderManagerLastPriceModel lastPriceModel);

    // 同意取消订单并评价
    void showCancelAgreed(String s, int errCode, boolean success);
}
