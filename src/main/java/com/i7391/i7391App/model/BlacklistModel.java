/*
 * One page of blacklist entries: the item list paired with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class BlacklistModel extends BaseModel {

    private Pagination pagination;
    private List<BlacklistItem> data;

    public List<BlacklistItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<BlacklistItem> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Takes pagination first and data second, the reverse of the argument order in
     * ContactSellerModel's constructor.
     */
    public BlacklistModel(Pagination pagination, List<BlacklistItem> data) {
        this.pagination = pagination;
        this.data = data;
    }
}
