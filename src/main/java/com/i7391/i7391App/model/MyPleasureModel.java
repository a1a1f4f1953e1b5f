/*
 * Wraps one page of MyPleasure records together with its Pagination as a BaseModel subclass; both
 * are held by reference and stay null after the no-arg constructor until set.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class MyPleasureModel extends BaseModel {
    private List<MyPleasure> data;
    private Pagination pagination;

    public MyPleasureModel( List<MyPleasure> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<MyPleasure> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<MyPleasure> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public MyPleasureModel() {

    }
}
