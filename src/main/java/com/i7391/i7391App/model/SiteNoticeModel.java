/*
 * One page of SiteNoticeItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class SiteNoticeModel extends BaseModel {

    private List<SiteNoticeItem> data;
    private Pagination pagination;

    public SiteNoticeModel(List<SiteNoticeItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<SiteNoticeItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
