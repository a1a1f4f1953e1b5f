/*
 * Holds the full detail of one goods listing: prices and discounts, stock and creation data, an
 * optional account attribute, a sale quantity and currency unit, three image URL lists, rank
 * settings, and game or card category ids and names. Instances come from the all-arguments
 * constructor or from the JSON constructor. The JSON constructor decides per field whether a key
 * is required, optional with a default of 0, or marked absent by an empty string.
 * formatFloatNumber is public and static, so it can format other amounts to two decimals as well.
 */
package com.i7391.i7391App.model.goodsmanagent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerGoodsDetail {
    private String ncGoodsName;//     商品标题,
    private String vcGoodsNo;//     商品编号,
    /**
     * Prices and both wholesale discounts are required doubles, since getDouble throws
     * JSONException when a key is missing.
     */
    private double dcPrice;//   国内价格,
    private double dcOSPrice;//   国外价格,
    private double dcWholeSaleTW;//   数量折扣（国内）,
    private double dcWholeSaleOS;//   数量折扣（国外）,
    /**
     * Counts and ids read with optInt default to 0 when their key is absent or not numeric.
     */
    private int iRemainNums;
    private String dCreateTime;//     创建时间,
    private int iAssignUserId;
    private String ncGoodsDesc;//     商品描述,
    /**
     * Null when the JSON value is an empty string, otherwise parsed from a nested object.
     */
    private Account AccountAttribute;  //账号属性
    private String dcAvgPrice;//   平均价值,
    /**
     * When filled by the JSON constructor, this holds text produced by formatFloatNumber rather
     * than the raw number.
     */
    private String mSaleQuantity;//   转让数量,
    private String UnitName;//     货币单位名称,
    private int iGameUnitID;//     游戏币兑换单位ID,
    /**
     * Each of the three image lists is either null, when the JSON value is an empty string, or the
     * img strings of the array elements in their original order.
     */
    private List<String> imgurl;//    图片详情,
    private List<String> Smallimgurl;//   图片详情(小图),
    private List<String> OriginUrl;//   图片详情（原图）,
    private int iRankSet;
    private boolean bIsAutoRank;
    private String ncRankSetDesc;
    private int tiDeliverType;//   卡种配送方式
    private int iCardCatesId;
    private int iCardPointsId;
    private int iGameId;
    private int iServerId;
    private String vcServerName;
    private String vcGameName;
    private String vcCardCatesName;
    private String vcCardPointsName;
    /**
     * Zero when the JSON object has no vcServerName key, and in that case the four name fields are
     * empty.
     */
    private int tiSellStatus;

    public GoodsManagerGoodsDetail() {
    }

    /**
     * Formats an amount to exactly two decimals. Values of 1 or more use a pattern with no
     * required integer digits, which still works because the integer part is nonzero. Values
     * strictly between 0 and 1 use "0.00" so that a leading zero appears: 0.5 gives "0.50" rather
     * than ".50". Zero, negatives and NaN all fall to the last branch, so -3 gives "0.00".
     * DecimalFormat takes its symbols from the default locale and rounds half-even.
     */
    public static String formatFloatNumber(double value) {
        if (value >= 1) {
            DecimalFormat df = new DecimalFormat("########.00");
            return df.format(value);
        } else if (value > 0 && value < 1) {
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(value);
        } else {
            return "0.00";
        }
    }

    public Account getAccountAttribute() {
        return AccountAttribute;
    }

    public String getDcAvgPrice() {
        return dcAvgPrice;
    }

    public double getDcOSPrice() {
        return dcOSPrice;
    }

    public double getDcPrice() {
        return dcPrice;
    }

    public double getDcWholeSaleOS() {
        return dcWholeSaleOS;
    }

    public double getDcWholeSaleTW() {
        return dcWholeSaleTW;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public String getNcGoodsDesc() {
        return ncGoodsDesc;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public String getNcRankSetDesc() {
        return ncRankSetDesc;
    }

    public List<String> getOriginUrl() {
        return OriginUrl;
    }

    public List<String> getSmallimgurl() {
        return Smallimgurl;
    }

    public int getTiDeliverType() {
        return tiDeliverType;
    }

    public int getTiSellStatus() {
        return tiSellStatus;
    }

    public String getUnitName() {
        return UnitName;
    }

    public String getVcCardCatesName() {
        return vcCardCatesName;
    }

    public String getVcCardPointsName() {
        return vcCardPointsName;
    }

    public String getVcGameName() {
        return vcGameName;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getVcServerName() {
        return vcServerName;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiAssignUserId() {
        return iAssignUserId;
    }

    public int getiCardCatesId() {
        return iCardCatesId;
    }

    public int getiCardPointsId() {
        return iCardPointsId;
    }

    public int getiGameId() {
        return iGameId;
    }

    public int getiGameUnitID() {
        return iGameUnitID;
    }

    public int getiRankSet() {
        return iRankSet;
    }

    public int getiRemainNums() {
        return iRemainNums;
    }

    public int getiServerId() {
        return iServerId;
    }

    public String getmSaleQuantity() {
        return mSaleQuantity;
    }

    public boolean isbIsAutoRank() {
        return bIsAutoRank;
    }

    public void setAccountAttribute(Account accountAttribute) {
        AccountAttribute = accountAttribute;
    }

    public void setDcAvgPrice(String dcAvgPrice) {
        this.dcAvgPrice = dcAvgPrice;
    }

    public void setDcOSPrice(double dcOSPrice) {
        this.dcOSPrice = dcOSPrice;
    }

    public void setDcPrice(double dcPrice) {
        this.dcPrice = dcPrice;
    }

    public void setDcWholeSaleOS(double dcWholeSaleOS) {
        this.dcWholeSaleOS = dcWholeSaleOS;
    }

    public void setDcWholeSaleTW(double dcWholeSaleTW) {
        this.dcWholeSaleTW = dcWholeSaleTW;
    }

    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public void setNcGoodsDesc(String ncGoodsDesc) {
        this.ncGoodsDesc = ncGoodsDesc;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setNcRankSetDesc(String ncRankSetDesc) {
        this.ncRankSetDesc = ncRankSetDesc;
    }

    public void setOriginUrl(List<String> originUrl) {
        OriginUrl = originUrl;
    }

    public void setSmallimgurl(List<String> smallimgurl) {
        Smallimgurl = smallimgurl;
    }

    public void setTiDeliverType(int tiDeliverType) {
        this.tiDeliverType = tiDeliverType;
    }

    public void setTiSellStatus(int tiSellStatus) {
        this.tiSellStatus = tiSellStatus;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public void setVcCardCatesName(String vcCardCatesName) {
        this.vcCardCatesName = vcCardCatesName;
    }

    public void setVcCardPointsName(String vcCardPointsName) {
        this.vcCardPointsName = vcCardPointsName;
    }

    public void setVcGameName(String vcGameName) {
        this.vcGameName = vcGameName;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setVcServerName(String vcServerName) {
        this.vcServerName = vcServerName;
    }

    public void setbIsAutoRank(boolean bIsAutoRank) {
        this.bIsAutoRank = bIsAutoRank;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiAssignUserId(int iAssignUserId) {
        this.iAssignUserId = iAssignUserId;
    }

    public void setiCardCatesId(int iCardCatesId) {
        this.iCardCatesId = iCardCatesId;
    }

    public void setiCardPointsId(int iCardPointsId) {
        this.iCardPointsId = iCardPointsId;
    }

    public void setiGameId(int iGameId) {
        this.iGameId = iGameId;
    }

    public void setiGameUnitID(int iGameUnitID) {
        this.iGameUnitID = iGameUnitID;
    }

    public void setiRankSet(int iRankSet) {
        this.iRankSet = iRankSet;
    }

    public void setiRemainNums(int iRemainNums) {
        this.iRemainNums = iRemainNums;
    }

    public void setiServerId(int iServerId) {
        this.iServerId = iServerId;
    }

    public void setmSaleQuantity(String mSaleQuantity) {
        this.mSaleQuantity = mSaleQuantity;
    }

    /**
     * Assigns every argument directly, keeping the given lists and Account by reference. It skips
     * the formatting and empty-string rules that the JSON constructor applies.
     */
    public GoodsManagerGoodsDetail(String ncGoodsName, String vcGoodsNo, double dcPrice, double dcOSPrice, double dcWholeSaleTW, double dcWholeSaleOS, int iRemainNums, String dCreateTime, int iAssignUserId, String ncGoodsDesc, Account accountAttribute, String dcAvgPrice, String mSaleQuantity, String unitName, int iGameUnitID, List<String> imgurl, List<String> smallimgurl, List<String> originUrl, int iRankSet, boolean bIsAutoRank, String ncRankSetDesc, int tiDeliverType, int iCardCatesId, int iCardPointsId, int iGameId, int iServerId, String vcServerName, String vcGameName, String vcCardCatesName, String vcCardPointsName, int tiSellStatus) {
        this.ncGoodsName = ncGoodsName;
        this.vcGoodsNo = vcGoodsNo;
        this.dcPrice = dcPrice;
        this.dcOSPrice = dcOSPrice;
        this.dcWholeSaleTW = dcWholeSaleTW;
        this.dcWholeSaleOS = dcWholeSaleOS;
        this.iRemainNums = iRemainNums;
        this.dCreateTime = dCreateTime;
        this.iAssignUserId = iAssignUserId;
        this.ncGoodsDesc = ncGoodsDesc;
        AccountAttribute = accountAttribute;
        this.dcAvgPrice = dcAvgPrice;
        this.mSaleQuantity = mSaleQuantity;
        UnitName = unitName;
        this.iGameUnitID = iGameUnitID;
        this.imgurl = imgurl;
        Smallimgurl = smallimgurl;
        OriginUrl = originUrl;
        this.iRankSet = iRankSet;
        this.bIsAutoRank = bIsAutoRank;
        this.ncRankSetDesc = ncRankSetDesc;
        this.tiDeliverType = tiDeliverType;
        this.iCardCatesId = iCardCatesId;
        this.iCardPointsId = iCardPointsId;
        this.iGameId = iGameId;
        this.iServerId = iServerId;
        this.vcServerName = vcServerName;
        this.vcGameName = vcGameName;
        this.vcCardCatesName = vcCardCatesName;
        this.vcCardPointsName = vcCardPointsName;
        this.tiSellStatus = tiSellStatus;
    }

    /**
     * Keys read with getString, getDouble or getBoolean are required and throw JSONException when
     * missing, which fails the whole detail. Keys read with optInt are optional and default to 0.
     */
    public GoodsManagerGoodsDetail(JSONObject jo) throws JSONException{
        this.ncGoodsName = jo.getString("ncGoodsName");
        this.vcGoodsNo = jo.getString("vcGoodsNo");
        this.dcPrice = jo.getDouble("dcPrice");
        this.dcOSPrice = jo.getDouble("dcOSPrice");
        this.dcWholeSaleTW = jo.getDouble("dcWholeSaleTW");
        this.dcWholeSaleOS = jo.getDouble("dcWholeSaleOS");
        this.iRemainNums = jo.optInt("iRemainNums");
        this.dCreateTime = jo.getString("dCreateTime");
        this.iAssignUserId = jo.optInt("iAssignUserId");
        this.ncGoodsDesc = jo.getString("ncGoodsDesc");
        // The account attribute key must exist. An empty string marks no attribute and leaves the
        // field null; any other value is read again as a nested object and passed to Account, so a
        // non-empty value that is not an object throws.
        String strAccountAttribute = jo.getString("AccountAttribute");
        if("".equals(strAccountAttribute) || strAccountAttribute == null){
            this.AccountAttribute = null;
        }else{
            this.AccountAttribute = new Account(jo.getJSONObject("AccountAttribute"));
        }
        this.dcAvgPrice = jo.getString("dcAvgPrice");
        // The quantity is read as a double and turned into two-decimal text, so 12 becomes "12.00"
        // and 0.25 becomes "0.25".
        this.mSaleQuantity = String.valueOf(formatFloatNumber(jo.getDouble("mSaleQuantity")));
        // Removing commas after formatting means the stored text holds no comma characters,
        // whatever the DecimalFormat output contained.
        if(mSaleQuantity.contains(",")){
            mSaleQuantity = mSaleQuantity.replace(",","");
        }
        this.UnitName = jo.getString("UnitName");
        this.iGameUnitID = jo.optInt("iGameUnitID");
        this.iRankSet = jo.optInt("iRankSet");
        this.bIsAutoRank = jo.getBoolean("bIsAutoRank");
        this.ncRankSetDesc = jo.getString("ncRankSetDesc");
        // Each image key must be present. An empty string leaves the list null; otherwise the
        // value is read as an array of objects with an img key. For example,
        // [{"img":"a"},{"img":"b"}] yields ["a","b"], while an element lacking img throws
        // JSONException.
        List<String> imgUrls = new ArrayList<>();
        if(jo.getString("imgurl") == null || "".equals(jo.getString("imgurl"))){
            this.imgurl = null;
        } else {
            JSONArray ja = jo.getJSONArray("imgurl");
            for (int i = 0; i < ja.length(); i++) {
                imgUrls.add(ja.getJSONObject(i).getString("img"));
            }
            this.imgurl = imgUrls;
        }
        // Small images follow the same rule. The three lists are parsed independently, so they may
        // differ in length, or one may be null while the others are not.
        List<String> smallImgUrls = new ArrayList<>();
        if(jo.getString("Smallimgurl") == null || "".equals(jo.getString("Smallimgurl"))){
            this.Smallimgurl = null;
        } else {
            JSONArray ja = jo.getJSONArray("Smallimgurl");
            for (int i = 0; i < ja.length(); i++) {
                smallImgUrls.add(ja.getJSONObject(i).getString("img"));
            }
            this.Smallimgurl = smallImgUrls;
        }
        // Original-size images follow the same rule, and nothing here checks that the three lists
        // line up index by index.
        List<String> originUrls = new ArrayList<>();
        if(jo.getString("OriginUrl") == null || "".equals(jo.getString("OriginUrl"))){
            this.OriginUrl = null;
        } else {
            JSONArray ja = jo.getJSONArray("OriginUrl");
            for (int i = 0; i < ja.length(); i++) {
                originUrls.add(ja.getJSONObject(i).getString("img"));
            }
            this.OriginUrl = originUrls;
        }
        // These five ids use optInt, so a detail without iServerId, for instance, reports server
        // 0.
        this.tiDeliverType = jo.optInt("tiDeliverType");
        this.iCardCatesId = jo.optInt("iCardCatesId");
        this.iCardPointsId = jo.optInt("iCardPointsId");
        this.iGameId = jo.optInt("iGameId");
        this.iServerId = jo.optInt("iServerId");
        // vcServerName acts as a marker. When it is present, the other three names must also be
        // present, since getString throws otherwise, and tiSellStatus is read with optInt. When it
        // is absent, all four names become empty strings rather than null and tiSellStatus becomes
        // 0, so callers can use the names without a null check.
        if(jo.has("vcServerName")){
            this.vcServerName = jo.getString("vcServerName");
            this.vcGameName = jo.getString("vcGameName");
            this.vcCardCatesName = jo.getString("vcCardCatesName");
            this.vcCardPointsName = jo.getString("vcCardPointsName");
            this.tiSellStatus = jo.optInt("tiSellStatus");
        }else{
            this.vcServerName = "";
            this.vcGameName = "";
            this.vcCardCatesName = "";
            this.vcCardPointsName = "";
            this.tiSellStatus = 0;
        }
    }
}
