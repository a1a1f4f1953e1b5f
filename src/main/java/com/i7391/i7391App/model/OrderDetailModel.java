/*
 * Wraps one parsed OrderDetail.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.model.orderdetail.OrderDetail;

/**
 * Holds whatever OrderDetail reference it is given, null included, and returns it unchanged;
 * nothing here reads or checks its contents.
 */
public class OrderDetailModel extends BaseModel {

    private OrderDetail orderDetail;

    public OrderDetailModel(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }
}
