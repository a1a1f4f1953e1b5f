/*
 * Wraps one page of card package detail rows together with its Pagination, extending BaseModel.
 * The list and pagination are stored by reference with no copy or null check, so later changes a
 * caller makes to the passed list show through getData.
 */
package com.i7391.i7391App.model.goodsmanagent;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class GoodsManagerCardPackageDetailListModel extends BaseModel {
    private List<GoodsManagerCardPackageDetailListItem> data;

    private Pagination pagination;

    public GoodsManagerCardPackageDetailListModel(List<GoodsManagerCardPackageDetailListItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<GoodsManagerCardPackageDetailListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<GoodsManagerCardPackageDetailListItem> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
