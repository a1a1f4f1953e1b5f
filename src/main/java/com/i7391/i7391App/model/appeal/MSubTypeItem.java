/*
 * A node in the complaint-type tree shown in a picker: an id, a name, whether an order number is
 * required, and the child types in data. The one-argument JSON constructor builds a top-level type
 * and passes its own id to the two-argument constructor for each entry of mSubType. That
 * constructor recurses with the same id, so every descendant stores the top-level id.
 */
package com.i7391.i7391App.model.appeal;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉类型 列表项
 **/
public class MSubTypeItem implements Serializable, PickerViewData {

    /**
     * On nested items this holds the id of the top-level ancestor, not a separate subtype id.
     */
    private int iComplaintTypeId;
    private String vcComplaintName;
    private boolean bIsNeedOrderNo;
    /**
     * Never null after either JSON constructor runs; it is empty when mSubType has no entries.
     */
    private List<MSubTypeItem> data;

    public MSubTypeItem() {
    }

    public List<MSubTypeItem> getData() {
        return data;
    }

    @Override
    public String getPickerViewText() {
        // The picker label is the type name alone.
        return vcComplaintName;
    }

    public String getVcComplaintName() {
        return vcComplaintName;
    }

    public int getiComplaintTypeId() {
        return iComplaintTypeId;
    }

    public boolean isbIsNeedOrderNo() {
        return bIsNeedOrderNo;
    }

    public void setData(List<MSubTypeItem> data) {
        this.data = data;
    }

    public void setVcComplaintName(String vcComplaintName) {
        this.vcComplaintName = vcComplaintName;
    }

    public void setbIsNeedOrderNo(boolean bIsNeedOrderNo) {
        this.bIsNeedOrderNo = bIsNeedOrderNo;
    }

    public void setiComplaintTypeId(int iComplaintTypeId) {
        this.iComplaintTypeId = iComplaintTypeId;
    }

    public MSubTypeItem(JSONObject jsonObject) throws JSONException {
        this.iComplaintTypeId = jsonObject.optInt("iComplaintTypeId");
        this.vcComplaintName = jsonObject.getString("vcComplaintName");
        this.bIsNeedOrderNo = jsonObject.getBoolean("bIsNeedOrderNo");
        // mSubType must be present as an array even when a type has no children, because
        // getJSONArray throws JSONException otherwise.
        JSONArray array = jsonObject.getJSONArray("mSubType");
        data = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                data.add(new MSubTypeItem(object, iComplaintTypeId));
            }
        }
    }

    /**
     * The child JSON's own id key is never read; the id passed in is stored instead. For example,
     * top-level type 5 with child X and grandchild Y gives both X and Y the id 5.
     */
    public MSubTypeItem(JSONObject jsonObject, int iParentId) throws JSONException {
        this.iComplaintTypeId = iParentId;
        this.vcComplaintName = jsonObject.getString("vcComplaintName");
        this.bIsNeedOrderNo = jsonObject.getBoolean("bIsNeedOrderNo");
        JSONArray array = jsonObject.getJSONArray("mSubType");
        data = new ArrayList<>();
        // Under parent id 1 every child keeps an empty data list, so that branch stops one level
        // below the top. Other ids recurse to any depth.
        if (iComplaintTypeId != 1 && array != null && array.length() > 0) {  //类型 1 不加载下级类型
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                data.add(new MSubTypeItem(object, iParentId));
            }
        }
    }

    public MSubTypeItem(int iComplaintTypeId, String vcComplaintName, boolean bIsNeedOrderNo, List<MSubTypeItem> data) {
        this.iComplaintTypeId = iComplaintTypeId;
        this.vcComplaintName = vcComplaintName;
        this.bIsNeedOrderNo = bIsNeedOrderNo;
        this.data = data;
    }

}
