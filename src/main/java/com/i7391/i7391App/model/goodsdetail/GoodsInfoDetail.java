/*
 * Full goods detail decoded from one JSON text: plain fields are read directly, the Type,
 * AccountAttribute and SecurityService entries are handed as text to their own constructors, and
 * the two image keys become lists of img values. Prices and counts stay strings, with commas
 * removed from the price. getSmallImageUrl then picks a thumbnail from the small list, the large
 * list or the goods type, in that order. Being Serializable, an instance serializes only if its
 * GoodType, AccountAttribute and SecurityService objects do too.
 */
package com.i7391.i7391App.model.goodsdetail;

import com.i7391.i7391App.model.goodinfodetail.AccountAttribute;
import com.i7391.i7391App.model.goodinfodetail.GoodType;
import com.i7391.i7391App.model.goodinfodetail.SecurityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoDetail implements Serializable {
    private String ncGoodsName;
    private int iUserID;
    private String vcGoodsNo;
    /**
     * Text rather than a number; the JSON constructor strips commas from it, so 1,299.00 is stored
     * as 1299.00.
     */
    private String dcPrice;
    /**
     * Held as text exactly as received, with no comma stripping, unlike the price.
     */
    private String iRemainNums;
    private GoodType Type;
    private String dCreateTime;
    private String iAssignUserId;
    private boolean isInBlackList;
    private String ncGoodsDesc;
    private AccountAttribute AccountAttribute;
    private String dcAvgPrice;
    private String mSaleQuantity;
    private String SalesVolume;
    private SecurityService SecurityService;
    private int tiSellStatus;
    /**
     * Large image urls in JSON order, or null when the imgurl value was an empty string; the
     * getter hands out this same list object.
     */
    private List<String> imgurl;
    /**
     * Small image urls built the same way from Smallimgurl; when null or empty, getSmallImageUrl
     * moves on to imgurl.
     */
    private List<String> Smallimgurl;


    public GoodsInfoDetail() {
    }

    public com.i7391.i7391App.model.goodinfodetail.AccountAttribute getAccountAttribute() {
        return AccountAttribute;
    }

    public String getDcAvgPrice() {
        return dcAvgPrice;
    }

    public String getDcPrice() {
        return dcPrice;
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

    public String getSalesVolume() {
        return SalesVolume;
    }

    public com.i7391.i7391App.model.goodinfodetail.SecurityService getSecurityService() {
        return SecurityService;
    }

    /**
     * Picks a thumbnail in order: the first small image, then the first large image, then a
     * picture URL built from the goods type. Type must be non-null when both lists are null or
     * empty, or a NullPointerException follows.
     */
    public String getSmallImageUrl(){
        if(Smallimgurl != null && Smallimgurl.size() > 0)
            return Smallimgurl.get(0);
        if(imgurl != null && imgurl.size() > 0)
            return imgurl.get(0);
        // Reached only when both lists are null or empty; the goods type id then chooses which
        // category id is spliced into the fallback url.
        String cgoodstype = Type.getGoodsType().getId();
        String url;
        // card goods types use the card picture, everything else the game picture
        if ("04".equals(cgoodstype) || "09".equals(cgoodstype)) {
            // The id is placed between a fixed prefix and the .jpg suffix exactly as returned,
            // with no escaping.
            url = "https://pic.store.example/card/card_pic_" + Type.getCardCates().getId() + ".jpg";
        } else {
            url = "https://pic.store.example/game/game_pic_" + Type.getGameInfo().getId() + ".jpg";
        }
        return url;
    }
    public List<String> getSmallimgurl() {
        return Smallimgurl;
    }

    public int getTiSellStatus() {
        return tiSellStatus;
    }

    public GoodType getType() {
        return Type;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getiAssignUserId() {
        return iAssignUserId;
    }

    public String getiRemainNums() {
        return iRemainNums;
    }

    public int getiUserID() {
        return iUserID;
    }

    public String getmSaleQuantity() {
        return mSaleQuantity;
    }

    public boolean isInBlackList() {
        return isInBlackList;
    }

    public void setAccountAttribute(com.i7391.i7391App.model.goodinfodetail.AccountAttribute accountAttribute) {
        AccountAttribute = accountAttribute;
    }

    public void setDcAvgPrice(String dcAvgPrice) {
        this.dcAvgPrice = dcAvgPrice;
    }

    public void setDcPrice(String dcPrice) {
        this.dcPrice = dcPrice;
    }

    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public void setInBlackList(boolean inBlackList) {
        isInBlackList = inBlackList;
    }

    public void setNcGoodsDesc(String ncGoodsDesc) {
        this.ncGoodsDesc = ncGoodsDesc;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setSalesVolume(String salesVolume) {
        SalesVolume = salesVolume;
    }

    public void setSecurityService(com.i7391.i7391App.model.goodinfodetail.SecurityService securityService) {
        SecurityService = securityService;
    }

    public void setSmallimgurl(List<String> smallimgurl) {
        Smallimgurl = smallimgurl;
    }

    public void setTiSellStatus(int tiSellStatus) {
        this.tiSellStatus = tiSellStatus;
    }

    public void setType(GoodType type) {
        Type = type;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiAssignUserId(String iAssignUserId) {
        this.iAssignUserId = iAssignUserId;
    }

    public void setiRemainNums(String iRemainNums) {
        this.iRemainNums = iRemainNums;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    public void setmSaleQuantity(String mSaleQuantity) {
        this.mSaleQuantity = mSaleQuantity;
    }

    /**
     * Every key read with getString or getJSONArray here must be present, even those that may hold
     * an empty string; only isInBlackList, iUserID and tiSellStatus may be left out.
     */
    public GoodsInfoDetail(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.ncGoodsName = object.getString("ncGoodsName");
        this.vcGoodsNo = object.getString("vcGoodsNo");
        dcPrice = object.getString("dcPrice");
        // replaceAll takes a regex, but a comma is literal there, so every comma goes: 12,345,678
        // becomes 12345678.
        if (dcPrice.contains(",")) {
            dcPrice = dcPrice.replaceAll(",", "");
        }
        this.iRemainNums = object.getString("iRemainNums");
        // Type is required and parsed by GoodType; getSmallImageUrl relies on it when neither
        // image list has entries.
        this.Type = new GoodType(object.getString("Type"));
        this.dCreateTime = object.getString("dCreateTime");
        this.iAssignUserId = object.getString("iAssignUserId");
        // Absent means not blacklisted; a present value must be a boolean, or getBoolean throws.
        if (object.has("isInBlackList")) {
            this.isInBlackList = object.getBoolean("isInBlackList");
        } else {
            this.isInBlackList = false;
        }
        this.ncGoodsDesc = object.getString("ncGoodsDesc");

        // The key must exist; an empty string stands for no attributes and leaves the field null,
        // while any other text must parse as AccountAttribute's JSON.
        if (object.getString("AccountAttribute") != null && !"".equals(object.getString("AccountAttribute"))) {
            this.AccountAttribute = new com.i7391.i7391App.model.goodinfodetail.AccountAttribute(object.getString("AccountAttribute"));
        } else {
            this.AccountAttribute = null;
        }
        this.dcAvgPrice = object.getString("dcAvgPrice");
        this.mSaleQuantity = object.getString("mSaleQuantity");
        this.SalesVolume = object.getString("SalesVolume");
        // Unlike AccountAttribute there is no empty check, so this text must carry all four keys
        // that SecurityService's constructor reads.
        this.SecurityService = new com.i7391.i7391App.model.goodinfodetail.SecurityService(object.getString("SecurityService"));
        // A missing or non-numeric iUserID becomes 0.
        this.iUserID = object.optInt("iUserID");

        // A missing key gives 0, the same value optInt returns for a present but non-numeric one.
        if (object.has("tiSellStatus")) {
            this.tiSellStatus = object.optInt("tiSellStatus");
        } else {
            this.tiSellStatus = 0;
        }

        // An empty string marks no images and leaves the list null rather than empty; otherwise
        // the value must be an array of objects each holding an img key, collected in order, so
        // [{img:a},{img:b}] gives [a, b].
        if (object.getString("imgurl") != null && !"".equals(object.getString("imgurl"))) {
            List<String> temImageList = new ArrayList<>();
            JSONArray array = object.getJSONArray("imgurl");
            for (int i = 0; i < array.length(); i++) {
                temImageList.add(array.getJSONObject(i).getString("img"));
            }
            this.imgurl = temImageList;
        } else {
            this.imgurl = null;
        }
        // Same rule as the large image list; getSmallImageUrl takes this list first.
        if (object.getString("Smallimgurl") != null && !"".equals(object.getString("Smallimgurl"))) {
            List<String> temImageList = new ArrayList<>();
            JSONArray array = object.getJSONArray("Smallimgurl");
            for (int i = 0; i < array.length(); i++) {
                temImageList.add(array.getJSONObject(i).getString("img"));
            }
            this.Smallimgurl = temImageList;
        } else {
            this.Smallimgurl = null;
        }

    }

    /**
     * Stores every argument as given, including the two list references, so later changes the
     * caller makes to those lists show in this object; dcPrice keeps any commas on this path.
     */
    public GoodsInfoDetail(String ncGoodsName, int iUserID, String vcGoodsNo, String dcPrice, String iRemainNums, GoodType type, String dCreateTime, String iAssignUserId, boolean isInBlackList, String ncGoodsDesc, com.i7391.i7391App.model.goodinfodetail.AccountAttribute accountAttribute, String dcAvgPrice, String mSaleQuantity, String salesVolume, com.i7391.i7391App.model.goodinfodetail.SecurityService securityService, List<String> imgurl, List<String> smallimgurl, int tiSellStatus) {
        this.ncGoodsName = ncGoodsName;
        this.iUserID = iUserID;
        this.vcGoodsNo = vcGoodsNo;
        this.dcPrice = dcPrice;
        this.iRemainNums = iRemainNums;
        Type = type;
        this.dCreateTime = dCreateTime;
        this.iAssignUserId = iAssignUserId;
        this.isInBlackList = isInBlackList;
        this.ncGoodsDesc = ncGoodsDesc;
        AccountAttribute = accountAttribute;
        this.dcAvgPrice = dcAvgPrice;
        this.mSaleQuantity = mSaleQuantity;
        SalesVolume = salesVolume;
        SecurityService = securityService;
        this.imgurl = imgurl;
        this.Smallimgurl = smallimgurl;
        this.tiSellStatus = tiSellStatus;
    }
}
