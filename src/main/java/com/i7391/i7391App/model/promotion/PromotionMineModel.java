/*
 * One page of PromotionMineItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.promotion;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class PromotionMineModel extends BaseModel {

    private List<PromotionMineItem> data;
    private Pagination pagination;

    /**
     * Takes data first, then pagination, and keeps both references as given, without copying or
     * null checks.
     */
    public PromotionMineModel(List<PromotionMineItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    /**
     * Null only when the constructor was given null; otherwise the caller's own list.
     */
    public List<PromotionMineItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
