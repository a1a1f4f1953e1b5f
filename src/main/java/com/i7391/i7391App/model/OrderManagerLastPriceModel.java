/*
 * Wraps a single OrderManagerLastPrice as the payload of a BaseModel subclass; data stays null
 * after the no-arg constructor until setData is called.
 */
package com.i7391.i7391App.model;

public class OrderManagerLastPriceModel extends BaseModel {
    private OrderManagerLastPrice data;

    public OrderManagerLastPriceModel(OrderManagerLastPrice data) {
        this.data = data;
    }

    public OrderManagerLastPrice getData() {
        return data;
    }

    public void setData(OrderManagerLastPrice data) {
        this.data = data;
    }

    public OrderManagerLastPriceModel() {

    }
}
