/*
 * Wraps the list of top-level complaint types on top of BaseModel. Each entry is an MSubTypeItem
 * that carries its own subtypes, and the list is supplied already built.
 */
package com.i7391.i7391App.model.appeal;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

/**
 * 问题类型选择 模型
 **/
public class AppealTypeModel extends BaseModel{

    private List<MSubTypeItem> data;

    public AppealTypeModel(List<MSubTypeItem> data) {
        this.data = data;
    }

    public List<MSubTypeItem> getData() {
        return data;
    }

    public void setData(List<MSubTypeItem> data) {
        this.data = data;
    }
}
