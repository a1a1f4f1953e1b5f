/*
 * One page of OrderMessages records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.mainmessage;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class OrderMessagesModel extends BaseModel {

    private List<OrderMessages> data;
    private Pagination pagination;

    /**
     * Unlike the goods message models, data comes before pagination here; both are stored as
     * passed, without copies or null checks.
     */
    public OrderMessagesModel(List<OrderMessages> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    /**
     * Returns the constructor's list itself, so edits to it change this page.
     */
    public List<OrderMessages> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
