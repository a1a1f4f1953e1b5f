package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.OrdersListModel;

/**
 * 显示 买家订单 和 卖家订单列表
 */

public interface OrdersListView extends ApiCallback {
    /**
     * Shared by buyer and seller order lists.
     */
    void showOrders(OrdersListModel listModel);
}
