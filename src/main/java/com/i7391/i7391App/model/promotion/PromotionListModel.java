/*
 * One page of PromotionListItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.promotion;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

/**
 * Both fields are set once, in the constructor, and have no setters.
 */
public class PromotionListModel extends BaseModel {

    private List<PromotionListItem> data;
    private Pagination pagination;

    /**
     * Argument order is data then pagination; the list is stored without a copy, so the caller's
     * later changes show here.
     */
    public PromotionListModel(List<PromotionListItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<PromotionListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
