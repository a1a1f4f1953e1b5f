/*
 * Holds delivery details for a prize: the recipient name, phone, address and whether the prize has
 * been sent. It is parsed from the nested object in BonusLuckdrawListItem's JSON constructor or
 * built directly.
 */
package com.i7391.i7391App.model.bonusmodel;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 五元购项目（超级大奖）
* 全民任务
* 兑换流量
* 项目列表项——奖品
* */
public class ItemMallPrize {

    private String ncRealName;
    private String vcPhone;
    private String ncAddress;
    private boolean bIsSend;

    public ItemMallPrize() {
    }

    public String getNcAddress() {
        return ncAddress;
    }

    public String getNcRealName() {
        return ncRealName;
    }

    public String getVcPhone() {
        return vcPhone;
    }

    public boolean isbIsSend() {
        return bIsSend;
    }

    public void setNcAddress(String ncAddress) {
        this.ncAddress = ncAddress;
    }

    public void setNcRealName(String ncRealName) {
        this.ncRealName = ncRealName;
    }

    public void setVcPhone(String vcPhone) {
        this.vcPhone = vcPhone;
    }

    public void setbIsSend(boolean bIsSend) {
        this.bIsSend = bIsSend;
    }

    /**
     * All four keys are required. getString throws JSONException on a missing text key, and
     * getBoolean throws when bIsSend is absent or cannot be read as a boolean, unlike the optInt
     * defaults used by the other models.
     */
    public ItemMallPrize(JSONObject jo) throws JSONException {
        ncRealName = jo.getString("ncRealName");
        vcPhone = jo.getString("vcPhone");
        ncAddress = jo.getString("ncAddress");
        bIsSend = jo.getBoolean("bIsSend");
    }

    public ItemMallPrize(String ncRealName, String vcPhone, String ncAddress, boolean bIsSend) {

        this.ncRealName = ncRealName;
        this.vcPhone = vcPhone;
        this.ncAddress = ncAddress;
        this.bIsSend = bIsSend;
    }
}
