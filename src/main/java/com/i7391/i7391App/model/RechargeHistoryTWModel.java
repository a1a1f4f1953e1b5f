/*
 * One page of RechargeHistoryTW records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class RechargeHistoryTWModel extends BaseModel {

    private List<RechargeHistoryTW> data;
    private Pagination pagination;

    public RechargeHistoryTWModel(List<RechargeHistoryTW> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<RechargeHistoryTW> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
