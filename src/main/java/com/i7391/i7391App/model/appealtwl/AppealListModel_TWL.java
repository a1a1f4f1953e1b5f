/*
 * One page of AppealListItem_TWL records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.appealtwl;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class AppealListModel_TWL extends BaseModel {

    private List<AppealListItem_TWL> data;
    private Pagination pagination;

    /**
     * Takes the list before the Pagination, the reverse of AppealListModel; the two parameter
     * types differ, so a swapped call fails to compile. Neither field is reassigned afterwards.
     */
    public AppealListModel_TWL(List<AppealListItem_TWL> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<AppealListItem_TWL> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
