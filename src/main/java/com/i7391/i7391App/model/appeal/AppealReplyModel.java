/*
 * Groups what an appeal's reply page needs: the appeal's own details in extrainfo, the reply items
 * for the page, and the paging information, on top of BaseModel. Values arrive ready-made through
 * the constructor or setters, so callers must build AppealReply_Extrainfo and each
 * AppealReply_Item from JSON before creating this model.
 */
package com.i7391.i7391App.model.appeal;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class AppealReplyModel extends BaseModel{

    private AppealReply_Extrainfo extrainfo;
    private List<AppealReply_Item> data;
    private Pagination pagination;

    public AppealReplyModel(AppealReply_Extrainfo extrainfo, List<AppealReply_Item> data, Pagination pagination) {
        this.extrainfo = extrainfo;
        this.data = data;
        this.pagination = pagination;
    }

    public List<AppealReply_Item> getData() {
        return data;
    }

    public AppealReply_Extrainfo getExtrainfo() {
        return extrainfo;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<AppealReply_Item> data) {
        this.data = data;
    }

    public void setExtrainfo(AppealReply_Extrainfo extrainfo) {
        this.extrainfo = extrainfo;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

}
