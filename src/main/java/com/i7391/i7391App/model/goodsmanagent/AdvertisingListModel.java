/*
 * Pairs one page of AdvertisingListItem entries with the Pagination that describes it, as a
 * BaseModel response. Both are set at creation, since there is no no-argument constructor, and
 * either can be replaced later through its setter.
 */
package com.i7391.i7391App.model.goodsmanagent;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class AdvertisingListModel extends BaseModel {
    private List<AdvertisingListItem> data;
    private Pagination pagination;

    public AdvertisingListModel(List<AdvertisingListItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<AdvertisingListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }


    public void setData(List<AdvertisingListItem> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
