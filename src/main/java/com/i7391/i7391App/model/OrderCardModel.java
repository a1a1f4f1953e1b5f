/*
 * Carries a list of OrderCardInfo as a BaseModel subclass; the list is held by reference and stays
 * null after the no-arg constructor until setData is called.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class OrderCardModel extends BaseModel {
    private List<OrderCardInfo> data;

    public OrderCardModel() {

    }

    public List<OrderCardInfo> getData() {
        return data;
    }

    public void setData(List<OrderCardInfo> data) {
        this.data = data;
    }

    public OrderCardModel(List<OrderCardInfo> data) {
        this.data = data;
    }
}
