/*
 * One page of Order records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class OrdersListModel extends BaseModel {

    private List<Order> data;
    private Pagination pagination;

    public OrdersListModel(List<Order> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<Order> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
