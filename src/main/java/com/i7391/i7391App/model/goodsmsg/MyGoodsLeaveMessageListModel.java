/*
 * One page of MyGoodsLeaveMessageListItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.goodsmsg;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

/**
 * Its fields are set only in the constructor and have no setters.
 */
public class MyGoodsLeaveMessageListModel extends BaseModel {

    private Pagination pagination;
    private List<MyGoodsLeaveMessageListItem> data;

    /**
     * Takes pagination before data; the list reference is stored as given, without copying or a
     * null check, so getData returns the caller's own list.
     */
    public MyGoodsLeaveMessageListModel(Pagination pagination, List<MyGoodsLeaveMessageListItem> data) {
        this.pagination = pagination;
        this.data = data;
    }

    public List<MyGoodsLeaveMessageListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
