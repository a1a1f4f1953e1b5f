/*
 * One commonly used game role of a user. It is Serializable and can serve as a picker entry, with
 * its label built from the role name and level. It is built empty, from nine values, or from a
 * JSON object. Getters and setters store values unchanged, and only getPickerViewText derives
 * anything.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommUsedRoleItem implements Serializable, PickerViewItem{
    private int iRoleID;
    private int iUserID;
    private String nvRoleName;
    private String vcRoleLevel;
    private int iServerID;
    private String vcCreateIP;
    private String dUpdateTime;
    private String vcUpdateIP;
    private String nvRoleCharacter;

    public UserCommUsedRoleItem() {
    }

    public String getNvRoleCharacter() {
        return nvRoleCharacter;
    }

    public String getNvRoleName() {
        return nvRoleName;
    }

    @Override
    public String getPickerViewText() {
        // The name part is added only when the name is non-null and non-empty. A name over 15
        // characters is cut to its first 15 plus "... ", and a shorter one gets a single trailing
        // space.
        String roleName = "";
        if (null != nvRoleName && !"".equals(nvRoleName)) {
            if (nvRoleName.length() > 15) {
                roleName += nvRoleName.substring(0,15) + "... ";
            } else {
                roleName += nvRoleName + " ";
            }
        }

        // The level, when non-empty, is added with its own leading space. So name "Knight" and
        // level "30" give "Knight  30" with two spaces, a null name with level "30" gives " 30",
        // and both empty give "".
        return roleName +
                ((null != vcRoleLevel && !"".equals(vcRoleLevel)) ? " " + vcRoleLevel : "");
    }

    public String getVcCreateIP() {
        return vcCreateIP;
    }

    public String getVcRoleLevel() {
        return vcRoleLevel;
    }

    public String getVcUpdateIP() {
        return vcUpdateIP;
    }

    public String getdUpdateTime() {
        return dUpdateTime;
    }

    public int getiRoleID() {
        return iRoleID;
    }

    public int getiServerID() {
        return iServerID;
    }

    public int getiUserID() {
        return iUserID;
    }

    public void setNvRoleCharacter(String nvRoleCharacter) {
        this.nvRoleCharacter = nvRoleCharacter;
    }

    public void setNvRoleName(String nvRoleName) {
        this.nvRoleName = nvRoleName;
    }

    public void setVcCreateIP(String vcCreateIP) {
        this.vcCreateIP = vcCreateIP;
    }

    public void setVcRoleLevel(String vcRoleLevel) {
        this.vcRoleLevel = vcRoleLevel;
    }

    public void setVcUpdateIP(String vcUpdateIP) {
        this.vcUpdateIP = vcUpdateIP;
    }

    public void setdUpdateTime(String dUpdateTime) {
        this.dUpdateTime = dUpdateTime;
    }

    public void setiRoleID(int iRoleID) {
        this.iRoleID = iRoleID;
    }

    public void setiServerID(int iServerID) {
        this.iServerID = iServerID;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    public UserCommUsedRoleItem(int iRoleID, int iUserID, String nvRoleName, String vcRoleLevel, int iServerID, String vcCreateIP, String dUpdateTime, String vcUpdateIP, String nvRoleCharacter) {
        this.iRoleID = iRoleID;
        this.iUserID = iUserID;
        this.nvRoleName = nvRoleName;
        this.vcRoleLevel = vcRoleLevel;
        this.iServerID = iServerID;
        this.vcCreateIP = vcCreateIP;
        this.dUpdateTime = dUpdateTime;
        this.vcUpdateIP = vcUpdateIP;
        this.nvRoleCharacter = nvRoleCharacter;
    }

    public UserCommUsedRoleItem(JSONObject json) throws JSONException {
        // The three int fields use optInt and fall back to 0 when missing. The six string fields
        // use getString, which throws JSONException when a key is absent.
        iRoleID = json.optInt("iRoleID");
        iUserID = json.optInt("iUserID");
        nvRoleName  = json.getString("nvRoleName");
        vcRoleLevel = json.getString("vcRoleLevel");
        iServerID = json.optInt("iServerID");
        vcCreateIP = json.getString("vcCreateIP");
        dUpdateTime = json.getString("dUpdateTime");
        vcUpdateIP = json.getString("vcUpdateIP");
        nvRoleCharacter = json.getString("nvRoleCharacter");
    }
}
