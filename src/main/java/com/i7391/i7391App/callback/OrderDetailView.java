package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.OrderDetailModel;
import com.i7391.i7391App.model.OrderDetailMsgCountModel;

/**
 * The code callback passes a failure message and the server's error code.
 */
public interface OrderDetailView extends ApiCallback {

    // 点击查看订单和确认收货界面返回订单内容
    void showOrderDetail(OrderDetailModel model);

    // 点击查看订单和确认收货界面-查看代码
    void showOrderDetailCode(String message, int errCode);

    // 未读消息
    void showOrderMsgCount(OrderDetailMsgCountModel msgCountModel);
}
