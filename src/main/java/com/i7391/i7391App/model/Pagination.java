/*
 * Paging state of one page of a list: page index, total number of records and page size. Built
 * from the JSON text of the server's "pagination" object, or by the app itself.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagination {

    private int page;
    private int total;
    private int pageSize;

    public Pagination(int page, int total, int pageSize) {
        this.page = page;
        this.total = total;
        this.pageSize = pageSize;
    }

    /**
     * Expects {"page":1,"pagesize":20,"total":57}; "total" must be present.
     */
    public Pagination(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        this.page = jsonObject.optInt("page");
        this.total = jsonObject.getInt("total");
        this.pageSize = jsonObject.optInt("pagesize");
    }

    public int getTotal() {
        return total;
    }
}
