/*
 * One page of RechargeHistoryHKD records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class RechargeHistoryHKDModel extends BaseModel {

    private List<RechargeHistoryHKD> data;
    private Pagination pagination;

    public RechargeHistoryHKDModel(List<RechargeHistoryHKD> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<RechargeHistoryHKD> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
