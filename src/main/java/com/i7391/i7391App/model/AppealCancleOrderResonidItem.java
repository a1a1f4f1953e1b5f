/*
 * One selectable reason, a numeric id plus a description, read from JSON or built directly and
 * shown as a picker row through PickerViewData; it is Serializable so it can be passed as a whole
 * object.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealCancleOrderResonidItem implements Serializable, PickerViewData {

    private int iReasonID;
    private String ncReasonDesc;

    public AppealCancleOrderResonidItem() {
    }

    public String getNcReasonDesc() {
        return ncReasonDesc;
    }

    /**
     * Returns the description, or an empty string when it is null or empty, so the picker never
     * receives null.
     */
    @Override
    public String getPickerViewText() {
        if (ncReasonDesc != null && !"".equals(ncReasonDesc)) {
            return ncReasonDesc;
        }
        return "";
    }

    public int getiReasonID() {
        return iReasonID;
    }

    public void setNcReasonDesc(String ncReasonDesc) {
        this.ncReasonDesc = ncReasonDesc;
    }

    public void setiReasonID(int iReasonID) {
        this.iReasonID = iReasonID;
    }

    /**
     * A missing iReasonID falls back to 0 through optInt, but a missing ncReasonDesc makes
     * getString throw JSONException and the item is not built.
     */
    public AppealCancleOrderResonidItem(JSONObject jsonObject) throws JSONException {
        this.iReasonID = jsonObject.optInt("iReasonID");
        this.ncReasonDesc = jsonObject.getString("ncReasonDesc");
    }

    public AppealCancleOrderResonidItem(int iReasonID, String ncReasonDesc) {
        this.iReasonID = iReasonID;
        this.ncReasonDesc = ncReasonDesc;
    }
}
