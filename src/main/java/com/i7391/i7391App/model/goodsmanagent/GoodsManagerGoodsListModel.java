/*
 * Bundles one list of goods items with a Pagination and extends BaseModel; the constructor and
 * setters store the references they receive without copying, so later changes to the passed list
 * show through getData.
 */
package com.i7391.i7391App.model.goodsmanagent;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class GoodsManagerGoodsListModel extends BaseModel {
    private List<GoodsManagerGoodsListItem> data;
    private Pagination pagination;

    public GoodsManagerGoodsListModel(List<GoodsManagerGoodsListItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<GoodsManagerGoodsListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<GoodsManagerGoodsListItem> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
