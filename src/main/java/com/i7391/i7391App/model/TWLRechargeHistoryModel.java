/*
 * One page of TWLRechargeHistoryDetail records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class TWLRechargeHistoryModel extends BaseModel {

    private List<TWLRechargeHistoryDetail> data;
    private Pagination pagination;

    public TWLRechargeHistoryModel(List<TWLRechargeHistoryDetail> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<TWLRechargeHistoryDetail> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
