/*
 * Holds one goods listing record, filled either from explicit values or from a JSON object. The
 * JSON constructor reads every text field with getString and the compensation flag with
 * getBoolean, so a missing key among those throws JSONException, while the integer fields use
 * optInt and fall back to 0. Only the JSON path turns the price into a two-decimal string; the
 * all-values constructor and setDcPrice store whatever text they receive. The other members are
 * plain accessors that do no checking.
 */
package com.i7391.i7391App.model;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPleasure {
    private String vcGoodsNo;	//商品编号
    //用户ID
    private int iUserID;
    //商品分类名称
    private String ncGoodsCatesName;
    //商品名称
    private String ncGoodsName;
    //商品描述
    private String ncGoodsDesc;
    //商品图片
    private String vcGoodsImg;
    //商品分类
    private String cGoodsCates;
    //投放方式
    private String cPostType;
    //出售方式
    private String tiSellStatus;
    //商品售卖状态
    private String goodsSellStatus;
    //是否赔付
    private boolean bIsCompensate;
    //可售总数
    private int iTotalNums;
    //剩余可售数量
    private int iRemainNums;
    //价格
    private String dcPrice;
    //创建时间
    private String dCreateTime;
    //创建IP
    private String vcCreateIP;
    //分配给谁的ID
    private int iAssignUserId;

    private int tiCurrency;

    /**
     * Leaves every String field null, the counts and IDs at 0 and the compensation flag false
     * until setters are called.
     */
    public MyPleasure() {

    }
    // 补充构造方法
    public MyPleasure(String vcGoodsNo, int iUserID, String ncGoodsCatesName, String ncGoodsName, String ncGoodsDesc,
                      String vcGoodsImg, String cGoodsCates, String cPostType, String tiSellStatus, String goodsSellStatus,
                      boolean bIsCompensate, int iTotalNums, int iRemainNums, String dcPrice, String dCreateTime,
                      String vcCreateIP, int iAssignUserId, int tiCurrency) {
        // Values are stored exactly as passed; dcPrice in particular is not reformatted here, so
        // getDcPrice returns the caller's text rather than the two-decimal form the JSON
        // constructor produces.
        this.vcGoodsNo = vcGoodsNo;
        this.iUserID = iUserID;
        this.ncGoodsCatesName = ncGoodsCatesName;
        this.ncGoodsName = ncGoodsName;
        this.ncGoodsDesc = ncGoodsDesc;
        this.vcGoodsImg = vcGoodsImg;
        this.cGoodsCates = cGoodsCates;
        this.cPostType = cPostType;
        this.tiSellStatus = tiSellStatus;
        this.goodsSellStatus = goodsSellStatus;
        this.bIsCompensate = bIsCompensate;
        this.iTotalNums = iTotalNums;
        this.iRemainNums = iRemainNums;
        this.dcPrice = dcPrice;
        this.dCreateTime = dCreateTime;
        this.vcCreateIP = vcCreateIP;
        this.iAssignUserId = iAssignUserId;
        this.tiCurrency = tiCurrency;
    }
    /**
     * Besides the JSONException from a missing getString or getBoolean key, the price step can
     * throw NumberFormatException, which is unchecked and reaches the caller without being
     * declared.
     */
    public MyPleasure(JSONObject jsonObject) throws JSONException{

        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        // optInt returns 0 for a missing or non-integer value, so an absent user ID parses as 0
        // instead of failing.
        this.iUserID = jsonObject.optInt("iUserID");
        this.ncGoodsCatesName = jsonObject.getString("ncGoodsCatesName");
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        this.ncGoodsDesc = jsonObject.getString("ncGoodsDesc");
        this.vcGoodsImg = jsonObject.getString("vcGoodsImg");
        this.cGoodsCates = jsonObject.getString("cGoodsCates");
        this.cPostType = jsonObject.getString("cPostType");
        this.tiSellStatus = jsonObject.getString("tiSellStatus");
        this.goodsSellStatus = jsonObject.getString("goodsSellStatus");
        this.bIsCompensate = jsonObject.getBoolean("bIsCompensate");
        this.iTotalNums = jsonObject.optInt("iTotalNums");
        this.iRemainNums = jsonObject.optInt("iRemainNums");
        // The price arrives as text that may carry thousands separators; they are removed before
        // parsing because Double.valueOf rejects them, e.g. "1,234.5" becomes "1234.5".
        String dcPrice1 = jsonObject.getString("dcPrice");
        if(dcPrice1.contains(",")){
            dcPrice1 = dcPrice1.replaceAll(",","");
        }
        // An empty or non-numeric string makes Double.valueOf throw NumberFormatException here.
        double tempPrice =  Double.valueOf(dcPrice1);
        // The "0.00" pattern prints exactly two decimals and at least one integer digit, so 1234.5
        // becomes "1234.50" and 0.5 becomes "0.50".
        DecimalFormat format = new DecimalFormat("0.00");
        this.dcPrice = format.format(tempPrice);
        this.dCreateTime = jsonObject.getString("dCreateTime");
        this.vcCreateIP = jsonObject.getString("vcCreateIP");
        this.iAssignUserId = jsonObject.optInt("iAssignUserId");
        this.tiCurrency = jsonObject.optInt("tiCurrency");
    }

    /**
     * Two-decimal text when the object came from JSON; otherwise whatever the constructor or
     * setDcPrice supplied.
     */
    public String getDcPrice() {
        return dcPrice;
    }

    public String getGoodsSellStatus() {
        return goodsSellStatus;
    }

    public String getNcGoodsCatesName() {
        return ncGoodsCatesName;
    }

    public String getNcGoodsDesc() {
        return ncGoodsDesc;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public int getTiCurrency() {
        return tiCurrency;
    }

    public String getTiSellStatus() {
        return tiSellStatus;
    }

    public String getVcCreateIP() {
        return vcCreateIP;
    }

    public String getVcGoodsImg() {
        return vcGoodsImg;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getcPostType() {
        return cPostType;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiAssignUserId() {
        return iAssignUserId;
    }

    public int getiRemainNums() {
        return iRemainNums;
    }

    public int getiTotalNums() {
        return iTotalNums;
    }

    public int getiUserID() {
        return iUserID;
    }

    public boolean isbIsCompensate() {
        return bIsCompensate;
    }

    /**
     * Stores the text unchanged, with no comma removal and no two-decimal formatting.
     */
    public void setDcPrice(String dcPrice) {
        this.dcPrice = dcPrice;
    }

    public void setGoodsSellStatus(String goodsSellStatus) {
        this.goodsSellStatus = goodsSellStatus;
    }

    public void setNcGoodsCatesName(String ncGoodsCatesName) {
        this.ncGoodsCatesName = ncGoodsCatesName;
    }

    public void setNcGoodsDesc(String ncGoodsDesc) {
        this.ncGoodsDesc = ncGoodsDesc;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setTiCurrency(int tiCurrency) {
        this.tiCurrency = tiCurrency;
    }

    public void setTiSellStatus(String tiSellStatus) {
        this.tiSellStatus = tiSellStatus;
    }

    public void setVcCreateIP(String vcCreateIP) {
        this.vcCreateIP = vcCreateIP;
    }

    public void setVcGoodsImg(String vcGoodsImg) {
        this.vcGoodsImg = vcGoodsImg;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbIsCompensate(boolean bIsCompensate) {
        this.bIsCompensate = bIsCompensate;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setcPostType(String cPostType) {
        this.cPostType = cPostType;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiAssignUserId(int iAssignUserId) {
        this.iAssignUserId = iAssignUserId;
    }

    public void setiRemainNums(int iRemainNums) {
        this.iRemainNums = iRemainNums;
    }

    public void setiTotalNums(int iTotalNums) {
        this.iTotalNums = iTotalNums;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }
}
