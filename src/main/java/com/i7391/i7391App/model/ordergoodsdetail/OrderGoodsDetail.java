/*
 * Holds the details of one goods listing as strings, nested type objects and image URL lists. An
 * instance is filled from JSON text, from a full argument list, or through setters after the empty
 * constructor. The JSON constructor strips commas from the price, turns empty account-attribute
 * and image fields into null, and flattens each image array into plain URL strings.
 * getSmallImageUrl reads the two image lists and, when both are null or empty, falls back to the
 * Type object, so Type must be set before that call on an instance without images.
 */
package com.i7391.i7391App.model.ordergoodsdetail;

import com.i7391.i7391App.model.goodinfodetail.AccountAttribute;
import com.i7391.i7391App.model.goodinfodetail.GoodType;
import com.i7391.i7391App.model.goodinfodetail.SecurityService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 下架商品详情model
 */
public class OrderGoodsDetail {
	/** 商品别名 */
	private String ncGoodsName;
	/** 商品编号 */
	private String vcGoodsNo;
	/** 商品零售价 */
	private String dcPrice;
	/** 商品剩余总量 */
	private String iRemainNums;
	/** 商品分类 */
	private GoodType Type;
	/** 商品创建时间 */
	private String dCreateTime;
	/** 分配会员ID */
	private String iAssignUserId;
	/** 商品详情描述 */
	private String ncGoodsDesc;
	/** 账号属性 */
	private AccountAttribute AccountAttribute;
	/** 平均价格 */
	private String dcAvgPrice;
	/** 销量 */
	private String mSaleQuantity;
	/** 销量 */
	private String SalesVolume;
	/** 相关保障服务 */
	private SecurityService SecurityService;
	/** 图片 */
	private List<String> imgurl;
	/** 缩略图 */
	private List<String> Smallimgurl;
	/** 卖家会员ID */
	private int SelleriUserID;
	
	/**
	 * Leaves every reference field null and the seller ID 0, so set Type or an image list before
	 * calling getSmallImageUrl.
	 */
	public OrderGoodsDetail() {
	}
	
	public AccountAttribute getAccountAttribute() {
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
	public SecurityService getSecurityService() {
		return SecurityService;
	}
	public int getSelleriUserID() {
		return SelleriUserID;
	}
	
	/**
	 * 获取商品缩率图
	 * @return
	 */
	public String getSmallImageUrl(){
		// Picks the first entry of the thumbnail list before the full-size image list, so a
		// listing with both shows its first thumbnail; an empty list is skipped like null.
		if(Smallimgurl != null && Smallimgurl.size() > 0){
			return Smallimgurl.get(0);
		}else if(imgurl != null && imgurl.size() > 0){
			return imgurl.get(0);
		}else{
			// Reached only when both lists are null or empty; Type and its goods type must then be
			// non-null, or this throws NullPointerException.
			String gct = Type.getGoodsType().getId();
			// For goods type id "04" or "09" the file name uses the card category id; for any
			// other id it uses the game id. For example, type "04" with card category "12" gives a
			// name ending in card_pic_12.jpg.
			if("04".equals(gct) || "09".equals(gct)){
				return "https://pic.gamemall.example/card/card_pic_" + Type.getCardCates().getId() + ".jpg"; // 使用默认点卡缩略图
			}else{
				return "https://pic.gamemall.example/game/game_pic_" + Type.getGameInfo().getId() + ".jpg";
			} 
		}
	}
	public List<String> getSmallimgurl() {
		return Smallimgurl;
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
	public String getmSaleQuantity() {
		return mSaleQuantity;
	}
	public void setAccountAttribute(AccountAttribute accountAttribute) {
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
	public void setNcGoodsDesc(String ncGoodsDesc) {
		this.ncGoodsDesc = ncGoodsDesc;
	}
	public void setNcGoodsName(String ncGoodsName) {
		this.ncGoodsName = ncGoodsName;
	}
	public void setSalesVolume(String salesVolume) {
		SalesVolume = salesVolume;
	}
	public void setSecurityService(SecurityService securityService) {
		SecurityService = securityService;
	}
	public void setSelleriUserID(int selleriUserID) {
		SelleriUserID = selleriUserID;
	}
	public void setSmallimgurl(List<String> smallimgurl) {
		Smallimgurl = smallimgurl;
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
	public void setmSaleQuantity(String mSaleQuantity) {
		this.mSaleQuantity = mSaleQuantity;
	}
	
	
	
	
	/**
	 * Every key read here with getString must be present, or JSONException is thrown and no object
	 * is made. The seller ID is not read here and stays 0.
	 */
	public OrderGoodsDetail(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		this.ncGoodsName = json.getString("ncGoodsName");
		this.vcGoodsNo = json.getString("vcGoodsNo");
		// Trims and then strips every comma, so " 1,299.00 " becomes "1299.00"; the comma has no
		// special meaning in the replaceAll regex.
		this.dcPrice = json.getString("dcPrice").trim();
		if(dcPrice.contains(",")){
			dcPrice = dcPrice.replaceAll(",", ""); // 去掉千位分隔符
		}
		this.iRemainNums = json.getString("iRemainNums");
		// Type is parsed from the nested JSON text, and getSmallImageUrl depends on it when there
		// are no images.
		this.Type = new GoodType(json.getString("Type"));
		this.dCreateTime = json.getString("dCreateTime");
		this.iAssignUserId = json.getString("iAssignUserId");
		this.ncGoodsDesc = json.getString("ncGoodsDesc");
		// An empty string leaves the field null, so callers of getAccountAttribute must handle
		// null.
		if (json.getString("AccountAttribute") != null && !"".equals(json.getString("AccountAttribute"))) {
			this.AccountAttribute = new AccountAttribute(json.getString("AccountAttribute"));
		} else {
			this.AccountAttribute = null;
		}
		this.dcAvgPrice = json.getString("dcAvgPrice");
		this.mSaleQuantity = json.getString("mSaleQuantity");
		this.SalesVolume = json.getString("SalesVolume");
		this.SecurityService = new SecurityService(json.getString("SecurityService"));
		// A non-empty value must be an array of objects that each hold an img key, so
		// [{"img":"a"},{"img":"b"}] becomes ["a","b"] in the same order. An empty string gives
		// null, which getSmallImageUrl skips.
		if (json.getString("imgurl") != null && !"".equals(json.getString("imgurl"))) {
			List<String> imgurl = new ArrayList<String>();
			JSONArray jsonArray = json.getJSONArray("imgurl");
			for (int i = 0; i < jsonArray.length(); i++) {
				imgurl.add(jsonArray.getJSONObject(i).getString("img"));
			}
			this.imgurl = imgurl;
		} else {
			this.imgurl = null;
		}

		// Parsed the same way as imgurl; an empty array gives an empty list, which
		// getSmallImageUrl also skips.
		if (json.getString("Smallimgurl") != null && !"".equals(json.getString("Smallimgurl"))) {
			List<String> Smallimgurl = new ArrayList<String>();
			JSONArray jsonArray = json.getJSONArray("Smallimgurl");
			for (int i = 0; i < jsonArray.length(); i++) {
				Smallimgurl.add(jsonArray.getJSONObject(i).getString("img"));
			}
			this.Smallimgurl = Smallimgurl;
		} else {
			this.Smallimgurl = null;
		}
	}



	/**
	 * Stores every argument as given, with the lists kept by reference, so later changes to those
	 * lists show through the getters. Unlike the JSON constructor, it does not strip commas from
	 * the price.
	 */
	public OrderGoodsDetail(String ncGoodsName, String vcGoodsNo, String dcPrice, String iRemainNums, GoodType type,
			String dCreateTime, String iAssignUserId, String ncGoodsDesc, AccountAttribute accountAttribute,
			String dcAvgPrice, String mSaleQuantity, String salesVolume, SecurityService securityService,
			List<String> imgurl, List<String> smallimgurl, int selleriUserID) {
		super();
		this.ncGoodsName = ncGoodsName;
		this.vcGoodsNo = vcGoodsNo;
		this.dcPrice = dcPrice;
		this.iRemainNums = iRemainNums;
		Type = type;
		this.dCreateTime = dCreateTime;
		this.iAssignUserId = iAssignUserId;
		this.ncGoodsDesc = ncGoodsDesc;
		AccountAttribute = accountAttribute;
		this.dcAvgPrice = dcAvgPrice;
		this.mSaleQuantity = mSaleQuantity;
		SalesVolume = salesVolume;
		SecurityService = securityService;
		this.imgurl = imgurl;
		Smallimgurl = smallimgurl;
		SelleriUserID = selleriUserID;
	}
	
	
	
	
	
}
