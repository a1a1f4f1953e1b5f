/*
 * One page of SystemMessages records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.mainmessage;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class SystemMessagesModel extends BaseModel {

    private List<SystemMessages> data;
    private Pagination pagination;

    /**
     * Data is the first argument and pagination the second; neither is copied or checked for null.
     */
    public SystemMessagesModel(List<SystemMessages> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    /**
     * Hands back the very list the constructor received, or null when null was passed.
     */
    public List<SystemMessages> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
