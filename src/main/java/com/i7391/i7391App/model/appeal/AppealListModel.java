/*
 * One page of AppealListItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.appeal;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class AppealListModel extends BaseModel {

    private Pagination pagination;
    private List<AppealListItem> data;

    public AppealListModel(Pagination pagination, List<AppealListItem> data) {
        this.pagination = pagination;
        this.data = data;
    }

    public List<AppealListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
