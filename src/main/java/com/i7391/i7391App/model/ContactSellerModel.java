/*
 * One page of ContactSeller records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class ContactSellerModel extends BaseModel {

    private List<ContactSeller> data;
    private Pagination pagination;

    public List<ContactSeller> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<ContactSeller> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * The no-argument constructor leaves data and pagination null until the setters are called.
     */
    public ContactSellerModel() {
    }

    /**
     * Takes data before pagination, the opposite order to BlacklistModel's constructor.
     */
    public ContactSellerModel(List<ContactSeller> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }
}
