/*
 * Goods listing row read from an already parsed JSONObject or from a full argument list. The JSON
 * constructor splits fields into two groups: every string but vcGoodsImg, the price and bIsRecomm
 * are required and throw JSONException when missing, while every int is read with optInt and
 * quietly becomes 0. vcGoodsImg defaults to the empty string when absent. After construction every
 * field is freely mutable through its setter, and nothing ties the counts or statuses to each
 * other.
 */
package com.i7391.i7391App.model.goodsdetail;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoData {

    //游戏名称
    private String GameName;
    /**
     * Required in the JSON form; getString throws when the GameServer key is absent.
     */
    private String GameServer;
    //商品ID
    private String vcGoodsNo;
    //用户id
    private int iUserID;
    //商品名称
    private String ncGoodsName;
    /**
     * Kept as the raw text of the cGoodsCates key, unlike iGameCates, which is an int defaulting
     * to 0.
     */
    private String cGoodsCates;

    private String cPostType;

    /**
     * Filled from its own tiSellStatus key, separate from goodsSellStatus; either one defaults to
     * 0 when its key is missing.
     */
    private int tiSellStatus;
    //商品状态
    private int goodsSellStatus;
    //总数量
    private int iTotalNums;
    //剩余数量
    private int iRemainNums;
    //单价
    private double dcPrice;
    /**
     * Parsed with getBoolean, so the key must hold a boolean or the text true or false in any
     * letter case.
     */
    private boolean bIsRecomm;
    //商品缩略图
    private String vcGoodsImg;
    /**
     * An int code read with optInt; an absent or non-numeric value gives 0.
     */
    private int tiCurrency;
    //游戏分类ID
    private int iGameCates;
    /**
     * Defaults to 0 when SaleCount is absent, the same value as a real count of zero.
     */
    private int SaleCount;

    public GoodsInfoData() {
    }

    public double getDcPrice() {
        return dcPrice;
    }

    public String getGameName() {
        return GameName;
    }

    public String getGameServer() {
        return GameServer;
    }

    public int getGoodsSellStatus() {
        return goodsSellStatus;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public int getSaleCount() {
        return SaleCount;
    }

    public int getTiCurrency() {
        return tiCurrency;
    }

    public int getTiSellStatus() {
        return tiSellStatus;
    }

    public String getVcGoodsImg() {
        return vcGoodsImg;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public boolean isbIsRecomm() {
        return bIsRecomm;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getcPostType() {
        return cPostType;
    }

    public int getiGameCates() {
        return iGameCates;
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

    public void setDcPrice(double dcPrice) {
        this.dcPrice = dcPrice;
    }

    public void setGameName(String gameName) {
        GameName = gameName;
    }

    public void setGameServer(String gameServer) {
        GameServer = gameServer;
    }

    public void setGoodsSellStatus(int goodsSellStatus) {
        this.goodsSellStatus = goodsSellStatus;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setSaleCount(int saleCount) {
        SaleCount = saleCount;
    }

    public void setTiCurrency(int tiCurrency) {
        this.tiCurrency = tiCurrency;
    }

    public void setTiSellStatus(int tiSellStatus) {
        this.tiSellStatus = tiSellStatus;
    }

    public void setVcGoodsImg(String vcGoodsImg) {
        this.vcGoodsImg = vcGoodsImg;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbIsRecomm(boolean bIsRecomm) {
        this.bIsRecomm = bIsRecomm;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setcPostType(String cPostType) {
        this.cPostType = cPostType;
    }

    public void setiGameCates(int iGameCates) {
        this.iGameCates = iGameCates;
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

    /**
     * Reads keys by the exact field names, case included; the first failing required key aborts
     * construction with JSONException.
     */
    public GoodsInfoData(JSONObject jsonObject) throws JSONException {
        this.GameName = jsonObject.getString("GameName");
        this.GameServer = jsonObject.getString("GameServer");
        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        // optInt never throws: a missing key or a value that is not a number yields 0, so a user
        // id of 0 can mean either.
        this.iUserID = jsonObject.optInt("iUserID");
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        this.cGoodsCates = jsonObject.getString("cGoodsCates");
        this.cPostType = jsonObject.getString("cPostType");
        this.tiSellStatus = jsonObject.optInt("tiSellStatus");
        this.goodsSellStatus = jsonObject.optInt("goodsSellStatus");
        this.iTotalNums = jsonObject.optInt("iTotalNums");
        this.iRemainNums = jsonObject.optInt("iRemainNums");
        // The price must be present and convertible to a double, as a JSON number or numeric text,
        // or JSONException is thrown.
        this.dcPrice = jsonObject.getDouble("dcPrice");
        this.bIsRecomm = jsonObject.getBoolean("bIsRecomm");
        // Only this string is optional: without the key the image becomes the empty string, so
        // this path never leaves it null.
        if (jsonObject.has("vcGoodsImg")) {
            this.vcGoodsImg = jsonObject.getString("vcGoodsImg");
        }else{
            this.vcGoodsImg = "";
        }
        this.tiCurrency = jsonObject.optInt("tiCurrency");
        this.iGameCates = jsonObject.optInt("iGameCates");
        this.SaleCount = jsonObject.optInt("SaleCount");
    }

    /**
     * Copies every stored argument as given with no defaults, so unlike the JSON path vcGoodsImg
     * may be null here.
     */
    public GoodsInfoData(String gameName, String gameServer, String vcGoodsNo, int iUserID, String ncGoodsName, String cGoodsCates, String cPostType, int tiSellStatus, int goodsSellStatus, int iTotalNums, int iRemainNums, double dcPrice, boolean bIsRecomm, String vcGoodsImg, int tiCurrency, int iGameCates, int saleCount, int goodsType, String endTime) {
        GameName = gameName;
        GameServer = gameServer;
        this.vcGoodsNo = vcGoodsNo;
        this.iUserID = iUserID;
        this.ncGoodsName = ncGoodsName;
        this.cGoodsCates = cGoodsCates;
        this.cPostType = cPostType;
        this.tiSellStatus = tiSellStatus;
        this.goodsSellStatus = goodsSellStatus;
        this.iTotalNums = iTotalNums;
        this.iRemainNums = iRemainNums;
        this.dcPrice = dcPrice;
        this.bIsRecomm = bIsRecomm;
        this.vcGoodsImg = vcGoodsImg;
        this.tiCurrency = tiCurrency;
        this.iGameCates = iGameCates;
        SaleCount = saleCount;
    }
}
