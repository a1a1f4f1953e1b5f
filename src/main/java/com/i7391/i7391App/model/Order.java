/*
 * Represents one trade order, parsed from JSON or assembled from explicit values, plus a picture
 * URL derived from its category. The JSON constructor reads the buyer-side fields as a group only
 * when "iBuyerUserID" is present and otherwise fills fixed defaults; tiDeliverType and
 * iCardSalePower also have fallbacks, while the remaining text and boolean keys are required and
 * throw JSONException when missing. Every path that assigns dcPrice runs it through
 * DecimalFormat("0.00"), so the stored price is two-decimal text. getSmallImageUrl picks a card or
 * game picture by cGoodsCates.
 */
package com.i7391.i7391App.model;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    private boolean bIsBuyerJudged;			//买家是否已评论
    private boolean bIsTakedCardInfo;		//买家是否已阅读密保卡原则
    private boolean bIsCanCancelOrder;		//订单是否可以申请退款
    private boolean bIsServiceIn;			//订单是否在客服接入状态
    private String cGoodsCates;				//商品类型 01:游戏交易， 04:游戏账号加密数据交易， 09：游戏卡密交易
    private String cOrderStatus;			//订单状态 01:待付款，02:待发货，03:待收货，04:待验收，05:待评价，06:已完成，07:已取消，08，已退款
    private int iBuyerUserID;				//买家ID
    private boolean bIsReferCancel;			//订单是否申请仲裁
    private int iSellerUserID;				//卖家ID
    private String vcOrderNo;				//订单编号
    private String ncOrderStateStr;			//订单状态文字描述
    private int tiDeliverType;				//发货方式
    private int iCardCatesId;				//游戏卡分类ID
    private int iGameId;					//商品所属游戏ID
    private String goodsName;
    private String goodDetal;               //商品描述
    private String dcPrice;					//商品价格
    private String dCreateTime;				//订单创建时间
    private String vcGoodNo;				//商品编号
    private String iBuyNums;				//购买数量
    private int tiCancelRole;				//订单 申请仲裁角色 1:申请方是买家 2:申请方是卖家
    private String ncCancelDesc;			//申请仲裁功能描述
    private int tiBuyerCurrency;
    private int tiSellerCurrency;
    private int iCardSalePower;             //是否卡加密数据,1为是，0为否
    private int iNotReadMsgNums;            //新消息数量

    /**
     * All String fields, including dcPrice, stay null until set; getSmallImageUrl still works and
     * takes the game picture path because cGoodsCates is null.
     */
    public Order() {

    }


    public Order(int iBuyerUserID, int tiCancelRole, String ncCancelDesc, boolean bIsTakedCardInfo, boolean bIsCanCancelOrder, int tiBuyerCurrency, int iSellerUserID, String vcOrderNo, String ncOrderStateStr, int tiDeliverType, int iCardCatesId, int iGameId, String cGoodsCates, String goodsName, String goodDetal, String iBuyNums, boolean bIsBuyerJudged, boolean bIsServiceIn, boolean bIsReferCancel, int iNotReadMsgNums, String dcPrice, String dCreateTime, String cOrderStatus, String vcGoodNo, int iCardSalePower, int tiSellerCurrency) {
        this.iBuyerUserID = iBuyerUserID;
        this.tiCancelRole = tiCancelRole;
        this.ncCancelDesc = ncCancelDesc;
        this.bIsTakedCardInfo = bIsTakedCardInfo;
        this.bIsCanCancelOrder = bIsCanCancelOrder;
        this.tiBuyerCurrency = tiBuyerCurrency;
        this.iSellerUserID = iSellerUserID;
        this.vcOrderNo = vcOrderNo;
        this.ncOrderStateStr = ncOrderStateStr;
        this.tiDeliverType = tiDeliverType;
        this.iCardCatesId = iCardCatesId;
        this.iGameId = iGameId;
        this.cGoodsCates = cGoodsCates;
        this.goodsName = goodsName;
        this.goodDetal = goodDetal;
        this.iBuyNums = iBuyNums;
        this.bIsBuyerJudged = bIsBuyerJudged;
        this.bIsServiceIn = bIsServiceIn;
        this.bIsReferCancel = bIsReferCancel;
        this.iNotReadMsgNums = iNotReadMsgNums;
        // The price is parsed with Double.valueOf and printed with two decimals, e.g. "88" becomes
        // "88.00"; unlike the JSON constructor, commas are not stripped first, so "1,088" throws
        // NumberFormatException, and a null price throws NullPointerException.
        DecimalFormat format = new DecimalFormat("0.00");
        this.dcPrice = format.format(Double.valueOf(dcPrice));
        this.dCreateTime = dCreateTime;
        this.cOrderStatus = cOrderStatus;
        this.vcGoodNo = vcGoodNo;
        this.iCardSalePower = iCardSalePower;
        this.tiSellerCurrency = tiSellerCurrency;
    }

    public Order(JSONObject jsonObject) throws JSONException {
        // The buyer-side group is read only when "iBuyerUserID" is present; then ncCancelDesc,
        // bIsTakedCardInfo and bIsCanCancelOrder become required and throw JSONException if
        // missing, while tiCancelRole and tiBuyerCurrency default to 0 through optInt.
        if(jsonObject.has("iBuyerUserID")){
            this.iBuyerUserID = jsonObject.optInt("iBuyerUserID");
            this.tiCancelRole = jsonObject.optInt("tiCancelRole");
            this.ncCancelDesc = jsonObject.getString("ncCancelDesc");
            this.bIsTakedCardInfo = jsonObject.getBoolean("bIsTakedCardInfo");
            this.bIsCanCancelOrder = jsonObject.getBoolean("bIsCanCancelOrder");
            this.tiBuyerCurrency = jsonObject.optInt("tiBuyerCurrency");
        }else{
            // Without the buyer key every buyer field gets a fixed default: ID and currency 0,
            // both flags false, an empty description, and tiCancelRole 8 rather than 0.
            this.iBuyerUserID = 0;
            this.tiCancelRole = 8;
            this.ncCancelDesc = "";
            this.bIsTakedCardInfo = false;
            this.bIsCanCancelOrder = false;
            this.tiBuyerCurrency = 0;
        }
        // A missing tiDeliverType gives 0; when the key exists, optInt still gives 0 for a
        // non-numeric value.
        if(jsonObject.has("tiDeliverType")){
            this.tiDeliverType = jsonObject.optInt("tiDeliverType");
        }else{
            this.tiDeliverType = 0;
        }
        // From here on every getString and getBoolean key is required, while the ID, count and
        // currency ints read with optInt default to 0 when absent.
        this.iSellerUserID = jsonObject.optInt("iSellerUserID");
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
        this.ncOrderStateStr = jsonObject.getString("ncOrderStateStr");
        this.iCardCatesId = jsonObject.optInt("iCardCatesId");
        this.iGameId = jsonObject.optInt("iGameId");
        this.cGoodsCates = jsonObject.getString("cGoodsCates");
        this.goodsName = jsonObject.getString("goodsName");
        this.goodDetal = jsonObject.getString("goodDetal");
        // The purchase quantity is kept as text; nothing here parses or checks it as a number.
        this.iBuyNums = jsonObject.getString("iBuyNums");
        this.bIsBuyerJudged = jsonObject.getBoolean("bIsBuyerJudged");
        this.bIsServiceIn = jsonObject.getBoolean("bIsServiceIn");
        this.bIsReferCancel = jsonObject.getBoolean("bIsReferCancel");
        this.iNotReadMsgNums = jsonObject.optInt("iNotReadMsgNums");
        DecimalFormat format = new DecimalFormat("0.00");
        // Commas are removed before parsing so thousands separators are accepted, e.g. "1,234.567"
        // parses to 1234.567 and is stored as "1234.57"; non-numeric text such as an empty string
        // throws NumberFormatException.
        String tempstr = jsonObject.getString("dcPrice");
        if(tempstr.contains(",")){
            tempstr = tempstr.replaceAll(",","");
        }
        this.dcPrice = format.format(Double.valueOf(tempstr));
        this.dCreateTime = jsonObject.getString("dCreateTime");
        this.cOrderStatus = jsonObject.getString("cOrderStatus");
        this.vcGoodNo = jsonObject.getString("vcGoodNo");
        // isNull is true both for a missing key and for an explicit JSON null, and both give 0;
        // any other value goes through optInt, which also gives 0 when it is not numeric.
        if (jsonObject.isNull("iCardSalePower")) {
            this.iCardSalePower = 0;
        }else{
            this.iCardSalePower = jsonObject.optInt("iCardSalePower");
        }

        this.tiSellerCurrency = jsonObject.optInt("tiSellerCurrency");
    }


    /**
     * Two-decimal text once set, since every assignment path formats it; null after the no-arg
     * constructor.
     */
    public String getDcPrice() {
        return dcPrice;
    }

    public String getGoodDetal() {
        return goodDetal;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getNcCancelDesc() {
        return ncCancelDesc;
    }

    public String getNcOrderStateStr() {
        return ncOrderStateStr;
    }

    /**
     * Goods in category "04" or "09" get a card picture keyed by iCardCatesId; every other
     * category, including a null one, gets a game picture keyed by iGameId. For example, category
     * "09" with iCardCatesId 12 yields card_pic_12.jpg, and category "01" with iGameId 5 yields
     * game_pic_5.jpg. Calling equals on the literal keeps a null cGoodsCates from throwing.
     */
    public String getSmallImageUrl() {
        if("04".equals(cGoodsCates) || "09".equals(cGoodsCates)){
            return "https://pic.gameshop.example/card/card_pic_" + iCardCatesId + ".jpg";
        }
        return "https://pic.gameshop.example/game/game_pic_" + iGameId + ".jpg";
    }

    public int getTiBuyerCurrency() {
        return tiBuyerCurrency;
    }

    /**
     * Returns 8 for orders parsed from JSON that had no buyer data.
     */
    public int getTiCancelRole() {
        return tiCancelRole;
    }

    public int getTiDeliverType() {
        return tiDeliverType;
    }

    public int getTiSellerCurrency() {
        return tiSellerCurrency;
    }

    public String getVcGoodNo() {
        return vcGoodNo;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getcOrderStatus() {
        return cOrderStatus;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getiBuyNums() {
        return iBuyNums;
    }

    public int getiBuyerUserID() {
        return iBuyerUserID;
    }

    public int getiCardCatesId() {
        return iCardCatesId;
    }

    public int getiCardSalePower() {
        return iCardSalePower;
    }

    public int getiGameId() {
        return iGameId;
    }

    public int getiNotReadMsgNums() {
        return iNotReadMsgNums;
    }

    public int getiSellerUserID() {
        return iSellerUserID;
    }

    public boolean isbIsBuyerJudged() {
        return bIsBuyerJudged;
    }

    public boolean isbIsCanCancelOrder() {
        return bIsCanCancelOrder;
    }

    public boolean isbIsReferCancel() {
        return bIsReferCancel;
    }

    public boolean isbIsServiceIn() {
        return bIsServiceIn;
    }

    public boolean isbIsTakedCardInfo() {
        return bIsTakedCardInfo;
    }

    /**
     * Applies the same two-decimal formatting as the constructors, e.g. "7.5" becomes "7.50";
     * commas are not stripped here, so "1,000" throws NumberFormatException and the stored price
     * is left unchanged.
     */
    public void setDcPrice(String dcPrice) {
        DecimalFormat format = new DecimalFormat("0.00");
        this.dcPrice = format.format(Double.valueOf(dcPrice));
    }

    public void setGoodDetal(String goodDetal) {
        this.goodDetal = goodDetal;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setNcCancelDesc(String ncCancelDesc) {
        this.ncCancelDesc = ncCancelDesc;
    }

    public void setNcOrderStateStr(String ncOrderStateStr) {
        this.ncOrderStateStr = ncOrderStateStr;
    }

    public void setTiBuyerCurrency(int tiBuyerCurrency) {
        this.tiBuyerCurrency = tiBuyerCurrency;
    }

    public void setTiCancelRole(int tiCancelRole) {
        this.tiCancelRole = tiCancelRole;
    }

    public void setTiDeliverType(int tiDeliverType) {
        this.tiDeliverType = tiDeliverType;
    }

    public void setTiSellerCurrency(int tiSellerCurrency) {
        this.tiSellerCurrency = tiSellerCurrency;
    }

    public void setVcGoodNo(String vcGoodNo) {
        this.vcGoodNo = vcGoodNo;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setbIsBuyerJudged(boolean bIsBuyerJudged) {
        this.bIsBuyerJudged = bIsBuyerJudged;
    }

    public void setbIsCanCancelOrder(boolean bIsCanCancelOrder) {
        this.bIsCanCancelOrder = bIsCanCancelOrder;
    }

    public void setbIsReferCancel(boolean bIsReferCancel) {
        this.bIsReferCancel = bIsReferCancel;
    }

    public void setbIsServiceIn(boolean bIsServiceIn) {
        this.bIsServiceIn = bIsServiceIn;
    }

    public void setbIsTakedCardInfo(boolean bIsTakedCardInfo) {
        this.bIsTakedCardInfo = bIsTakedCardInfo;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setcOrderStatus(String cOrderStatus) {
        this.cOrderStatus = cOrderStatus;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiBuyNums(String iBuyNums) {
        this.iBuyNums = iBuyNums;
    }

    public void setiBuyerUserID(int iBuyerUserID) {
        this.iBuyerUserID = iBuyerUserID;
    }

    public void setiCardCatesId(int iCardCatesId) {
        this.iCardCatesId = iCardCatesId;
    }

    public void setiCardSalePower(int iCardSalePower) {
        this.iCardSalePower = iCardSalePower;
    }

    public void setiGameId(int iGameId) {
        this.iGameId = iGameId;
    }

    public void setiNotReadMsgNums(int iNotReadMsgNums) {
        this.iNotReadMsgNums = iNotReadMsgNums;
    }

    public void setiSellerUserID(int iSellerUserID) {
        this.iSellerUserID = iSellerUserID;
    }
}
