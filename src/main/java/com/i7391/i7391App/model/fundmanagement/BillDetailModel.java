/*
 * One page of BillDetail records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.fundmanagement;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class BillDetailModel extends BaseModel {

    private List<BillDetail> data;
    private Pagination pagination;

    public BillDetailModel(List<BillDetail> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<BillDetail> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
