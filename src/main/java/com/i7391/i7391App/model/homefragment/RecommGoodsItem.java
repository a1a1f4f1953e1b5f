/*
 * Represents one recommended goods entry, built from JSON or from sixteen explicit arguments. It
 * holds names, three price strings, currency and status codes, two timestamps, an iBouns value and
 * an order value. The JSON constructor requires every text key and treats numeric keys as
 * optional, with iBouns handled by an explicit presence check. Prices stay as the text the JSON
 * carried, so any arithmetic or formatting first needs parsing.
 */
package com.i7391.i7391App.model.homefragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommGoodsItem {
    private String vcGoodsNo;
    private String cGoodsCates;
    private String ncGoodsName;
    private String ncGoodsSubtitle;
    private String ImgUrl;
    private String ncGameName;
    private String ncGameServer;
    /**
     * Each price is held as text, so a value such as "100.50" keeps its exact digits and no
     * rounding happens in this class.
     */
    private String PriceTWD;
    private String PriceHKD;
    private String PriceRMB;
    private int tiCurrency;
    private int iBouns;
    private int tiStatus;
    private String dCreateTime;
    private String dUpdateTime;
    private int iOrder;

    /**
     * Every field starts null or 0 until a setter runs.
     */
    public RecommGoodsItem() {
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getNcGameName() {
        return ncGameName;
    }

    public String getNcGameServer() {
        return ncGameServer;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public String getNcGoodsSubtitle() {
        return ncGoodsSubtitle;
    }

    public String getPriceHKD() {
        return PriceHKD;
    }

    public String getPriceRMB() {
        return PriceRMB;
    }

    public String getPriceTWD() {
        return PriceTWD;
    }

    public int getTiCurrency() {
        return tiCurrency;
    }

    public int getTiStatus() {
        return tiStatus;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getdUpdateTime() {
        return dUpdateTime;
    }

    public int getiBouns() {
        return iBouns;
    }

    public int getiOrder() {
        return iOrder;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public void setNcGameName(String ncGameName) {
        this.ncGameName = ncGameName;
    }

    public void setNcGameServer(String ncGameServer) {
        this.ncGameServer = ncGameServer;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setNcGoodsSubtitle(String ncGoodsSubtitle) {
        this.ncGoodsSubtitle = ncGoodsSubtitle;
    }

    public void setPriceHKD(String priceHKD) {
        PriceHKD = priceHKD;
    }

    public void setPriceRMB(String priceRMB) {
        PriceRMB = priceRMB;
    }

    public void setPriceTWD(String priceTWD) {
        PriceTWD = priceTWD;
    }

    public void setTiCurrency(int tiCurrency) {
        this.tiCurrency = tiCurrency;
    }

    public void setTiStatus(int tiStatus) {
        this.tiStatus = tiStatus;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setdUpdateTime(String dUpdateTime) {
        this.dUpdateTime = dUpdateTime;
    }

    public void setiBouns(int iBouns) {
        this.iBouns = iBouns;
    }

    public void setiOrder(int iOrder) {
        this.iOrder = iOrder;
    }

    /**
     * Ten text keys go through getString, so a missing image address, price or timestamp throws
     * JSONException and no item is built. The order of the reads decides only which missing key is
     * reported first.
     */
    public RecommGoodsItem(JSONObject json) throws JSONException {
        this.vcGoodsNo = json.getString("vcGoodsNo");
        this.cGoodsCates = json.getString("cGoodsCates");
        this.ncGoodsName = json.getString("ncGoodsName");
        this.ncGoodsSubtitle = json.getString("ncGoodsSubtitle");
        this.ImgUrl =json.getString("ImgUrl");
        this.ncGameName = json.getString("ncGameName");
        this.ncGameServer = json.getString("ncGameServer");
        this.PriceTWD =json.getString("PriceTWD");
        this.PriceHKD =json.getString("PriceHKD");
        this.PriceRMB =json.getString("PriceRMB");
        // tiCurrency, tiStatus and iOrder use optInt and become 0 when absent or non-numeric. For
        // example, {"tiStatus":"3"} gives 3, while a missing tiStatus gives 0.
        this.tiCurrency =json.optInt("tiCurrency");
        // When the key is absent, iBouns is set to 0 explicitly. When it is present, optInt
        // converts it and still yields 0 for a non-numeric value, so both paths end with the same
        // fallback.
        if(json.has("iBouns")){
            this.iBouns =json.optInt("iBouns");
        }else {
            this.iBouns=0;
        }

        this.tiStatus =json.optInt("tiStatus");
        this.dCreateTime =json.getString("dCreateTime");
        this.dUpdateTime =json.getString("dUpdateTime");
        this.iOrder =json.optInt("iOrder");
    }

    /**
     * Arguments follow field declaration order, with imgUrl fifth and iBouns twelfth. Nothing is
     * validated or defaulted, so passing null prices stores null.
     */
    public RecommGoodsItem(String vcGoodsNo, String cGoodsCates, String ncGoodsName, String ncGoodsSubtitle, String imgUrl, String ncGameName, String ncGameServer, String priceTWD, String priceHKD, String priceRMB, int tiCurrency, int iBouns, int tiStatus, String dCreateTime, String dUpdateTime, int iOrder) {
        this.vcGoodsNo = vcGoodsNo;
        this.cGoodsCates = cGoodsCates;
        this.ncGoodsName = ncGoodsName;
        this.ncGoodsSubtitle = ncGoodsSubtitle;
        ImgUrl = imgUrl;
        this.ncGameName = ncGameName;
        this.ncGameServer = ncGameServer;
        PriceTWD = priceTWD;
        PriceHKD = priceHKD;
        PriceRMB = priceRMB;
        this.tiCurrency = tiCurrency;
        this.iBouns = iBouns;
        this.tiStatus = tiStatus;
        this.dCreateTime = dCreateTime;
        this.dUpdateTime = dUpdateTime;
        this.iOrder = iOrder;
    }
}
