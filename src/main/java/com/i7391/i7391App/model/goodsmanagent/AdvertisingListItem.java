/*
 * Holds one advertising bid on a goods listing: the goods it belongs to, the bid status, whether
 * it continues, its display position, its title, its times and its bid price. Instances are built
 * from one JSON object of a list response or from explicit values, and the time fields stay as raw
 * text. equals, hashCode and toString all leave out iBidPrice, so two items that differ only in
 * bid price count as equal.
 */
package com.i7391.i7391App.model.goodsmanagent;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingListItem implements Serializable{

    private int iID;
    private String vcGoodsNo;
    private String ncGoodsName;
    private String cGoodsCates;
    private int tiBidStatus;
    private boolean IsContinue;
    private int iShowIndex;
    private String ncBidTitle;
    private String dBidingTime;
    private String dOverdue;
    private int iBidPrice;
    private String dGoodsOverdue;

    /**
     * iID, tiBidStatus, iShowIndex and iBidPrice become 0 when missing or not numeric. Every
     * string and the IsContinue flag are required keys and throw JSONException when absent.
     * Example: an entry without dGoodsOverdue fails to parse, while one without iBidPrice parses
     * with a price of 0.
     */
    public AdvertisingListItem(JSONObject jsonObject) throws JSONException {
        this.iID = jsonObject.optInt("iID");
        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        this.cGoodsCates = jsonObject.getString("cGoodsCates");
        this.tiBidStatus = jsonObject.optInt("tiBidStatus");
        this.IsContinue = jsonObject.getBoolean("IsContinue");
        this.iShowIndex = jsonObject.optInt("iShowIndex");
        this.ncBidTitle = jsonObject.getString("ncBidTitle");
        this.dBidingTime = jsonObject.getString("dBidingTime");
        this.dOverdue = jsonObject.getString("dOverdue");
        this.iBidPrice = jsonObject.optInt("iBidPrice");
        this.dGoodsOverdue = jsonObject.getString("dGoodsOverdue");
    }

    /**
     * Needs API 19 because java.util.Objects is available on Android only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        // The exact runtime class must match, so a subclass instance never equals this one.
        if(obj == null || AdvertisingListItem.class != obj.getClass()){
            return false;
        }
        AdvertisingListItem target = (AdvertisingListItem) obj;
        // The int and boolean fields are checked first, then the seven strings through
        // Objects.equals, where two nulls match. iBidPrice is never compared.
        if(iID != target.iID || tiBidStatus != target.tiBidStatus || IsContinue != target.IsContinue || iShowIndex != target.iShowIndex){
            return false;
        }
        else if(!Objects.equals(vcGoodsNo,target.vcGoodsNo)){
            return false;
        }
        else if(!Objects.equals(ncGoodsName,target.ncGoodsName)){
            return false;
        }
        else if(!Objects.equals(cGoodsCates,target.cGoodsCates)){
            return false;
        }
        else if(!Objects.equals(ncBidTitle,target.ncBidTitle)){
            return false;
        }
        else if(!Objects.equals(dBidingTime,target.dBidingTime)){
            return false;
        }
        else if(!Objects.equals(dOverdue,target.dOverdue)){
            return false;
        }
        else if(!Objects.equals(dGoodsOverdue,target.dGoodsOverdue)){
            return false;
        }
        else {
            return true;
        }
    }


    public String getNcBidTitle() {
        return ncBidTitle;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public int getTiBidStatus() {
        return tiBidStatus;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getdBidingTime() {
        return dBidingTime;
    }

    public String getdGoodsOverdue() {
        return dGoodsOverdue;

    }

    public String getdOverdue() {
        return dOverdue;
    }

    public int getiBidPrice() {
        return iBidPrice;
    }

    public int getiID() {
        return iID;
    }

    public int getiShowIndex() {
        return iShowIndex;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares and leaves out iBidPrice, which keeps
        // equal items on equal hashes.
        return Objects.hash(iID,vcGoodsNo,ncGoodsName,cGoodsCates,tiBidStatus,IsContinue,iShowIndex,ncBidTitle,
                dBidingTime,dOverdue,dGoodsOverdue);
    }

    public boolean isContinue() {
        return IsContinue;
    }

    public void setContinue(boolean aContinue) {
        IsContinue = aContinue;
    }

    public void setNcBidTitle(String ncBidTitle) {
        this.ncBidTitle = ncBidTitle;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setTiBidStatus(int tiBidStatus) {
        this.tiBidStatus = tiBidStatus;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setdBidingTime(String dBidingTime) {
        this.dBidingTime = dBidingTime;
    }

    public void setdGoodsOverdue(String dGoodsOverdue) {
        this.dGoodsOverdue = dGoodsOverdue;
    }

    public void setdOverdue(String dOverdue) {
        this.dOverdue = dOverdue;
    }

    public void setiBidPrice(int iBidPrice) {
        this.iBidPrice = iBidPrice;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public void setiShowIndex(int iShowIndex) {
        this.iShowIndex = iShowIndex;
    }

    @Override
    public String toString() {
        // Lists every field except iBidPrice, the same set that equals uses.
        return "AdvertisingListItem{" +
                "iID=" + iID +
                ", vcGoodsNo='" + vcGoodsNo + '\'' +
                ", ncGoodsName='" + ncGoodsName + '\'' +
                ", cGoodsCates='" + cGoodsCates + '\'' +
                ", tiBidStatus=" + tiBidStatus +
                ", IsContinue=" + IsContinue +
                ", iShowIndex=" + iShowIndex +
                ", ncBidTitle='" + ncBidTitle + '\'' +
                ", dBidingTime='" + dBidingTime + '\'' +
                ", dOverdue='" + dOverdue + '\'' +
                ", dGoodsOverdue='" + dGoodsOverdue + '\'' +
                '}';
    }

    public AdvertisingListItem(int iID, String vcGoodsNo, String ncGoodsName, String cGoodsCates, int tiBidStatus, boolean isContinue, int iShowIndex, String ncBidTitle, String dBidingTime, String dOverdue, int iBidPrice, String dGoodsOverdue) {
        this.iID = iID;
        this.vcGoodsNo = vcGoodsNo;
        this.ncGoodsName = ncGoodsName;
        this.cGoodsCates = cGoodsCates;
        this.tiBidStatus = tiBidStatus;
        IsContinue = isContinue;
        this.iShowIndex = iShowIndex;
        this.ncBidTitle = ncBidTitle;
        this.dBidingTime = dBidingTime;
        this.dOverdue = dOverdue;
        this.iBidPrice = iBidPrice;
        this.dGoodsOverdue = dGoodsOverdue;
    }

    public AdvertisingListItem() {
    }
}
