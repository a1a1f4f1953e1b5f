/*
 * Holds one shopping-cart entry: goods category, type, name and code, sale status, remaining
 * stock, unit price, quantity, total price, image, and the seller, buyer and assigned user IDs. An
 * item is filled in one of three ways: field by field through the setters, all at once through the
 * full constructor, or from one JSON object whose keys match the field names exactly.
 * ShoppingCartModel keeps a list of these items.
 */
package com.i7391.i7391App.model.shoppingcart;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartItem {
	private String vcGoodsCates;// 商品类别
	private String vcGoodsType;// 商品类型
	
	private String ncGoodsName;// 商品名称
	private String vcGoodsNo;// 商品码
	private int tiSellStatus;
	private int RemainNums;
	private double Price;

	
	/**
	 * TotalPrice is stored as given and is never computed here from Price and GoodsNum, so
	 * changing GoodsNum alone leaves TotalPrice unchanged.
	 */
	private int GoodsNum;
	private double TotalPrice;
	private String GoodsImg;

	
	private int SellerUserID;// 卖家用户ID
	private int BuyerUserID;// 买家用户ID
	private int iAssignUserId;// 指定用户


	public int getBuyerUserID() {
		return BuyerUserID;
	}
	public String getGoodsImg() {
		return GoodsImg;
	}
	public int getGoodsNum() {
		return GoodsNum;
	}
	public String getNcGoodsName() {
		return ncGoodsName;
	}
	public double getPrice() {
		return Price;
	}
	public int getRemainNums() {
		return RemainNums;
	}
	public int getSellerUserID() {
		return SellerUserID;
	}
	public int getTiSellStatus() {
		return tiSellStatus;
	}
	public double getTotalPrice() {
		return TotalPrice;
	}
	public String getVcGoodsCates() {
		return vcGoodsCates;
	}
	public String getVcGoodsNo() {
		return vcGoodsNo;
	}
	public String getVcGoodsType() {
		return vcGoodsType;
	}
	public int getiAssignUserId() {
		return iAssignUserId;
	}
	public void setBuyerUserID(int buyerUserID) {
		BuyerUserID = buyerUserID;
	}
	public void setGoodsImg(String goodsImg) {
		GoodsImg = goodsImg;
	}
	public void setGoodsNum(int goodsNum) {
		GoodsNum = goodsNum;
	}
	public void setNcGoodsName(String ncGoodsName) {
		this.ncGoodsName = ncGoodsName;
	}
	public void setPrice(double price) {
		Price = price;
	}
	public void setRemainNums(int remainNums) {
		RemainNums = remainNums;
	}
	public void setSellerUserID(int sellerUserID) {
		SellerUserID = sellerUserID;
	}
	public void setTiSellStatus(int tiSellStatus) {
		this.tiSellStatus = tiSellStatus;
	}
	public void setTotalPrice(double totalPrice) {
		TotalPrice = totalPrice;
	}
	public void setVcGoodsCates(String vcGoodsCates) {
		this.vcGoodsCates = vcGoodsCates;
	}
	public void setVcGoodsNo(String vcGoodsNo) {
		this.vcGoodsNo = vcGoodsNo;
	}
	public void setVcGoodsType(String vcGoodsType) {
		this.vcGoodsType = vcGoodsType;
	}
	public void setiAssignUserId(int iAssignUserId) {
		this.iAssignUserId = iAssignUserId;
	}
	



	/**
	 * Leaves every field at its Java default (null strings, zero numbers), ready to be filled
	 * through the setters.
	 */
	public ShoppingCartItem() {
		super();
	}



	public ShoppingCartItem(String vcGoodsCates, String vcGoodsType, String ncGoodsName, String vcGoodsNo,
			int tiSellStatus, int remainNums, double price, int goodsNum, double totalPrice, String goodsImg,
			int sellerUserID, int buyerUserID, int iAssignUserId) {
		super();
		this.vcGoodsCates = vcGoodsCates;
		this.vcGoodsType = vcGoodsType;
		this.ncGoodsName = ncGoodsName;
		this.vcGoodsNo = vcGoodsNo;
		this.tiSellStatus = tiSellStatus;
		RemainNums = remainNums;
		Price = price;
		GoodsNum = goodsNum;
		TotalPrice = totalPrice;
		GoodsImg = goodsImg;
		SellerUserID = sellerUserID;
		BuyerUserID = buyerUserID;
		this.iAssignUserId = iAssignUserId;
	}



	/**
	 * Keys are case-sensitive, so "RemainNums", "Price" and "GoodsImg" must keep their capitals.
	 * The five string keys and the two double keys use get calls, so a missing key throws
	 * JSONException and no item is built. The six int keys use optInt, so a missing or
	 * unconvertible value becomes 0 instead.
	 */
	public	ShoppingCartItem(JSONObject jsonObject) throws JSONException {
		this.vcGoodsCates=jsonObject.getString("vcGoodsCates");
		this.vcGoodsType=jsonObject.getString("vcGoodsType");
		this.ncGoodsName=jsonObject.getString("ncGoodsName");
		this.vcGoodsNo=jsonObject.getString("vcGoodsNo");
		this.tiSellStatus= jsonObject.optInt("tiSellStatus");
		// An absent RemainNums gives 0, the same value a real out-of-stock item would have.
		this.RemainNums= jsonObject.optInt("RemainNums");
		this.Price=jsonObject.getDouble("Price");
		this.GoodsNum= jsonObject.optInt("GoodsNum");
		this.TotalPrice=jsonObject.getDouble("TotalPrice");
		this.GoodsImg=jsonObject.getString("GoodsImg");
		this.SellerUserID= jsonObject.optInt("SellerUserID");
		this.BuyerUserID= jsonObject.optInt("BuyerUserID");
		this.iAssignUserId= jsonObject.optInt("iAssignUserId");
	}

	
	
	
}
