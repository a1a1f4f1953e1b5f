/*
 * Carries one goods record for a management list as plain fields, filled in one of three ways: the
 * no-argument constructor plus setters, the all-fields constructor, or a constructor that reads a
 * JSON object whose keys match the field names. The JSON path reads the category string first,
 * then passes it with the nested "Type" object to CatesType, so that nested value depends on an
 * earlier step. Implementing Serializable lets a whole item go through standard Java
 * serialization, which also needs CatesType to be serializable whenever Type is non-null.
 */
package com.i7391.i7391App.model.goodsmanagent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No setter or getter checks its input; counts, prices and flags are stored exactly as given,
 * including negatives and nulls.
 */
public class GoodsManagerGoodsListItem implements Serializable {
    private String vcGoodsNo;//商品编号
    private String cGoodsCates;//商品分类
    private String cGoodsKind;//商品类型
    private int tiSellStatus;//商品状态
    private String ncGoodsName;//商品名称
    private String dCreateTime;//发布时间
    private int iRemainNums;//剩余数量
    private int iTotalNums;//总共数量
    /**
     * Held as a double, unlike the other numeric fields, so fractional prices survive; the JSON
     * constructor reads it with getDouble, which throws on a missing key instead of defaulting.
     */
    private double iPrice;//价格
    private boolean bIsAdvertise;//是否推广
    private boolean bBidOverdue;//是否竞价过期
    private String dBidOverdue;//竞价过期时间
    private int iBidPrice;//竞价价格
    private boolean bIsAssign;// 是否指定
    private int iAssignUserId;//指定用户ID
    private String dOverdue; //过期时间
    private CatesType Type;//分类

    /**
     * Leaves every String and Type null, every number 0 and every flag false until the setters
     * run.
     */
    public GoodsManagerGoodsListItem() {
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public int getTiSellStatus() {
        return tiSellStatus;
    }

    public CatesType getType() {
        return Type;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getcGoodsKind() {
        return cGoodsKind;
    }

    public String getdBidOverdue() {
        return dBidOverdue;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getdOverdue() {
        return dOverdue;
    }

    public int getiAssignUserId() {
        return iAssignUserId;
    }

    public int getiBidPrice() {
        return iBidPrice;
    }

    public double getiPrice() {
        return iPrice;
    }

    public int getiRemainNums() {
        return iRemainNums;
    }

    public int getiTotalNums() {
        return iTotalNums;
    }

    public boolean isbBidOverdue() {
        return bBidOverdue;
    }

    public boolean isbIsAdvertise() {
        return bIsAdvertise;
    }

    public boolean isbIsAssign() {
        return bIsAssign;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setTiSellStatus(int tiSellStatus) {
        this.tiSellStatus = tiSellStatus;
    }

    public void setType(CatesType type) {
        Type = type;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbBidOverdue(boolean bBidOverdue) {
        this.bBidOverdue = bBidOverdue;
    }

    public void setbIsAdvertise(boolean bIsAdvertise) {
        this.bIsAdvertise = bIsAdvertise;
    }

    public void setbIsAssign(boolean bIsAssign) {
        this.bIsAssign = bIsAssign;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setcGoodsKind(String cGoodsKind) {
        this.cGoodsKind = cGoodsKind;
    }

    public void setdBidOverdue(String dBidOverdue) {
        this.dBidOverdue = dBidOverdue;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setdOverdue(String dOverdue) {
        this.dOverdue = dOverdue;
    }

    public void setiAssignUserId(int iAssignUserId) {
        this.iAssignUserId = iAssignUserId;
    }

    public void setiBidPrice(int iBidPrice) {
        this.iBidPrice = iBidPrice;
    }

    public void setiPrice(double iPrice) {
        this.iPrice = iPrice;
    }

    public void setiRemainNums(int iRemainNums) {
        this.iRemainNums = iRemainNums;
    }

    public void setiTotalNums(int iTotalNums) {
        this.iTotalNums = iTotalNums;
    }

    /**
     * Takes the values in the same order the fields are declared; neighbouring parameters of the
     * same type, such as the two counts or the first two booleans, still compile if swapped.
     */
    public GoodsManagerGoodsListItem(String vcGoodsNo, String cGoodsCates, String cGoodsKind, int tiSellStatus, String ncGoodsName, String dCreateTime, int iRemainNums, int iTotalNums, double iPrice, boolean bIsAdvertise, boolean bBidOverdue, String dBidOverdue, int iBidPrice, boolean bIsAssign, int iAssignUserId, String dOverdue, CatesType type) {
        this.vcGoodsNo = vcGoodsNo;
        this.cGoodsCates = cGoodsCates;
        this.cGoodsKind = cGoodsKind;
        this.tiSellStatus = tiSellStatus;
        this.ncGoodsName = ncGoodsName;
        this.dCreateTime = dCreateTime;
        this.iRemainNums = iRemainNums;
        this.iTotalNums = iTotalNums;
        this.iPrice = iPrice;
        this.bIsAdvertise = bIsAdvertise;
        this.bBidOverdue = bBidOverdue;
        this.dBidOverdue = dBidOverdue;
        this.iBidPrice = iBidPrice;
        this.bIsAssign = bIsAssign;
        this.iAssignUserId = iAssignUserId;
        this.dOverdue = dOverdue;
        Type = type;
    }

    /**
     * Throws JSONException if any key read with getString, getBoolean, getDouble or getJSONObject
     * is absent or has an unusable type, so one bad field rejects the whole item.
     */
    public GoodsManagerGoodsListItem(JSONObject jsonObject) throws JSONException {
        vcGoodsNo = jsonObject.getString("vcGoodsNo");
        cGoodsCates = jsonObject.getString("cGoodsCates");
        cGoodsKind = jsonObject.getString("cGoodsKind");
        // optInt does not throw: a missing or non-numeric value becomes 0, and the same holds for
        // the other three optInt reads below.
        tiSellStatus = jsonObject.optInt("tiSellStatus");
        ncGoodsName = jsonObject.getString("ncGoodsName");
        dCreateTime = jsonObject.getString("dCreateTime");
        iRemainNums = jsonObject.optInt("iRemainNums");
        iTotalNums = jsonObject.optInt("iTotalNums");
        iPrice = jsonObject.getDouble("iPrice");
        bIsAdvertise = jsonObject.getBoolean("bIsAdvertise");
        bBidOverdue = jsonObject.getBoolean("bBidOverdue");
        // Read unconditionally, whatever bBidOverdue holds, so this key must be present in every
        // object.
        dBidOverdue = jsonObject.getString("dBidOverdue");
        iBidPrice = jsonObject.optInt("iBidPrice");
        bIsAssign = jsonObject.getBoolean("bIsAssign");
        iAssignUserId = jsonObject.optInt("iAssignUserId");
        dOverdue = jsonObject.getString("dOverdue");
        // Runs last because it passes along the cGoodsCates value already parsed above; a missing
        // or non-object "Type" throws.
        Type = new CatesType(cGoodsCates,jsonObject.getJSONObject("Type"));
    }
}
