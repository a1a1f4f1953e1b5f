/*
 * One page of MyGoodsLeaveMessageItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.goodsmsg;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

/**
 * Read-only after construction: the fields have no setters.
 */
public class MyGoodsLeaveMessageModel extends BaseModel {

    private Pagination pagination;
    private List<MyGoodsLeaveMessageItem> data;

    /**
     * Pagination is the first argument; both references are kept as given, so getData hands back
     * the caller's list, or null if null was passed.
     */
    public MyGoodsLeaveMessageModel(Pagination pagination, List<MyGoodsLeaveMessageItem> data) {
        this.pagination = pagination;
        this.data = data;
    }

    public List<MyGoodsLeaveMessageItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
