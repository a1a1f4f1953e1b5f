/*
 * One page of MainCardFragmentCardInfo records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class MainCardFragmentModel extends BaseModel {

    private List<MainCardFragmentCardInfo> data;
    private Pagination pagination;

    public MainCardFragmentModel(List<MainCardFragmentCardInfo> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<MainCardFragmentCardInfo> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
