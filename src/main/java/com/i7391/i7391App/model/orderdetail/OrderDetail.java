/*
 * Holds the details of one order (buyer, seller, goods, prices, states and times), filled in one
 * of three ways: from JSON text by the string constructor, from explicit values by the long
 * constructor, or one field at a time through setters after the empty constructor. The JSON path
 * reads the buyer-side keys as a group only when iBuyerUserID is present, demands most string,
 * boolean and double keys, and lets integer keys fall back to 0. The buyer price is kept as
 * two-decimal text and the seller price as a raw double. getSmallImageUrl builds a picture address
 * on demand from the attached GoodType, so Type must be set before it is called.
 */
package com.i7391.i7391App.model.orderdetail;

import com.i7391.i7391App.model.goodinfodetail.GoodType;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail {

	/**
	 * This and the next seven fields are the buyer-side group: the JSON constructor reads them
	 * only when the text has an iBuyerUserID key and otherwise gives them fixed defaults.
	 */
	private int iBuyerUserID;
	private int iSellerUserID;
	/**
	 * Set to 8 by the JSON constructor when the buyer-side group is absent; when the group is
	 * present, a missing or non-integer key gives 0.
	 */
	private int tiCancelRole;
	private String ncCancelDesc;
	private boolean bIsCanCancelOrder;
	private boolean bIsTakedCardInfo;
	private int tiBuyerCurrency;
	private int BuyerIsOnline;
	private String vcOrderState;
	private String ncGoodsName;
	private String cGoodsCates;
	/**
	 * Kept as text. The JSON constructor and setDcPrice(double) store it with exactly two
	 * decimals, but setDcPrice(String) and the long constructor store whatever text they are
	 * given, so its format depends on which path set it.
	 */
	private String dcPrice;
	private String sellerncRealName;
	private String ncAccountRoleName;
	private int iAccountRoleLevel;
	private String ncAccountRoleMemo;
	private boolean bIsServiceIn;
	private boolean bIsBuyerJudged;
	private boolean bIsReferCancel;
	private int iPayState;
	private String vcGoodsNo;
	/**
	 * Unlike dcPrice, this is kept as the raw double with no rounding or formatting.
	 */
	private double dcSellerPrice;
	private boolean sellerbIsValidateMobile;
	/**
	 * Null after the empty constructor until setType is called; getSmallImageUrl reads through it
	 * without a null check.
	 */
	private GoodType Type;
	private int iBuyNums;
	/**
	 * Only the JSON constructor and setiBonus set this; the long constructor has no parameter for
	 * it, so it stays 0 on that path.
	 */
	private int iBonus;
	private String dChargeTime;
	private String ncRoleName;
	private int siRank;
	private boolean bIsBindSafeCard;
	private String ncProfession;
	/**
	 * Read from its own JSON key and set independently of iSellerUserID; nothing in this class
	 * keeps the two equal.
	 */
	private int SellerUserID;
	private int SellerbIsBailValid;
	private String SellerbIsValidateIDCard;
	private int SellerbIsOnline;
	private String dCreateTime;
	private int iCardSalePower;
	private String SellervcMobile;
	private int tiSellerCurrency;
	private int tiDeliverType;
	private String ncOrderStateStr;
	
	/**
	 * Leaves every int at 0, every boolean false, and every String and Type null, so callers must
	 * fill it through setters before use.
	 */
	public OrderDetail(){
	}
	
	public int getBuyerIsOnline(){
		return this.BuyerIsOnline;
	}
	
	public String getDcPrice(){
		return this.dcPrice;
	}
	
	public double getDcSellerPrice(){
		return this.dcSellerPrice;
	}
	
	public String getNcAccountRoleMemo(){
		return this.ncAccountRoleMemo;
	}
	
	public String getNcAccountRoleName(){
		return this.ncAccountRoleName;
	}
	
	public String getNcCancelDesc(){
		return this.ncCancelDesc;
	}
	
	public String getNcGoodsName(){
		return this.ncGoodsName;
	}
	
	public String getNcOrderStateStr(){
		return this.ncOrderStateStr;
	}
	
	public String getNcProfession(){
		return this.ncProfession;
	}
	
	public String getNcRoleName(){
		return this.ncRoleName;
	}
	
	public int getSellerUserID(){
		return this.SellerUserID;
	}
	
	public int getSellerbIsBailValid(){
		return this.SellerbIsBailValid;
	}
	
	public int getSellerbIsOnline(){
		return this.SellerbIsOnline;
	}
	
	public String getSellerbIsValidateIDCard(){
		return this.SellerbIsValidateIDCard;
	}
	
	public String getSellerncRealName(){
		return this.sellerncRealName;
	}
	
	public String getSellervcMobile(){
		return this.SellervcMobile;
	}
	
	public int getSiRank(){
		return this.siRank;
	}
	
	/**
	 * Picks one of two picture paths by goods type id and appends the id of either the card
	 * category or the game, then ".jpg". For example, goods type "09" with card category id "12"
	 * gives a name ending in card_pic_12.jpg, while goods type "01" with game id "5" gives one
	 * ending in game_pic_5.jpg.
	 */
	public String getSmallImageUrl(){
		String strImageUrl;
		// Throws NullPointerException if Type is null or its goods type is null.
		String strGoodTypeId = this.Type.getGoodsType().getId();
		// Putting the literal first means a null id does not throw here and simply takes the game
		// branch.
		if(("04".equals(strGoodTypeId)) || ("09".equals(strGoodTypeId))){
			strImageUrl = "https://pic.shop.example/card/card_pic_" + this.Type.getCardCates().getId() + ".jpg";
		}
		else
		{
			// Every id other than "04" and "09" lands here, so this branch needs a game info
			// object on Type.
			strImageUrl = "https://pic.shop.example/game/game_pic_" + this.Type.getGameInfo().getId() + ".jpg";
		}
		return strImageUrl;
	}
	
	public int getTiBuyerCurrency(){
		return this.tiBuyerCurrency;
	}
	
	public int getTiCancelRole(){
		return this.tiCancelRole;
	}
	
	public int getTiDeliverType(){
		return this.tiDeliverType;
	}
	
	public int getTiSellerCurrency(){
		return this.tiSellerCurrency;
	}
	
	public GoodType getType(){
		return this.Type;
	}
	
	public String getVcGoodsNo(){
		return this.vcGoodsNo;
	}
	
	public String getVcOrderState(){
		return this.vcOrderState;
	}
	
	public String getcGoodsCates(){
		return this.cGoodsCates;
	}
	
	public String getdChargeTime(){
		return this.dChargeTime;
	}
	
	public String getdCreateTime(){
		return this.dCreateTime;
	}
	
	public int getiAccountRoleLevel(){
		return this.iAccountRoleLevel;
	}
	
	public int getiBuyNums(){
		return this.iBuyNums;
	}

	public int getiBonus(){
		return this.iBonus;
	}
	
	public int getiBuyerUserID(){
		return this.iBuyerUserID;
	}
	
	public int getiCardSalePower(){
		return this.iCardSalePower;
	}
	
	public int getiPayState(){
		return this.iPayState;
	}
	
	public int getiSellerUserID(){
		return this.iSellerUserID;
	}
	
	public boolean isSellerbIsValidateMobile(){
		return this.sellerbIsValidateMobile;
	}
	
	public boolean isbIsBindSafeCard(){
		return this.bIsBindSafeCard;
	}
	
	public boolean isbIsBuyerJudged(){
		return this.bIsBuyerJudged;
	}
	
	public boolean isbIsCanCancelOrder(){
		return this.bIsCanCancelOrder;
	}
	
	public boolean isbIsReferCancel(){
		return this.bIsReferCancel;
	}
	
	public boolean isbIsServiceIn(){
		return this.bIsServiceIn;
	}
	
	public boolean isbIsTakedCardInfo(){
		return this.bIsTakedCardInfo;
	}
	
	public void setBuyerIsOnline(int BuyerIsOnline){
		this.BuyerIsOnline = BuyerIsOnline;
	}
	
	public void setDcPrice(String dcPrice){
		this.dcPrice = dcPrice;
	}
	
	public void setDcSellerPrice(double dcSellerPrice){
		this.dcSellerPrice = dcSellerPrice;
	}
	
	public void setNcAccountRoleMemo(String ncAccountRoleMemo){
		this.ncAccountRoleMemo = ncAccountRoleMemo;
	}
	
	public void setNcAccountRoleName(String ncAccountRoleName){
		this.ncAccountRoleName = ncAccountRoleName;
	}
	
	public void setNcCancelDesc(String ncCancelDesc){
		this.ncCancelDesc = ncCancelDesc;
	}
	
	public void setNcGoodsName(String ncGoodsName){
		this.ncGoodsName = ncGoodsName;
	}
	
	public void setNcOrderStateStr(String ncOrderStateStr){
		this.ncOrderStateStr = ncOrderStateStr;
	}
	
	public void setNcProfession(String ncProfession){
		this.ncProfession = ncProfession;
	}
	
	public void setNcRoleName(String ncRoleName){
		this.ncRoleName = ncRoleName;
	}
	
	public void setSellerUserID(int SellerUserID){
		this.SellerUserID = SellerUserID;
	}
	
	public void setSellerbIsBailValid(int SellerbIsBailValid){
		this.SellerbIsBailValid = SellerbIsBailValid;
	}
	
	public void setSellerbIsOnline(int SellerbIsOnline){
		this.SellerbIsOnline = SellerbIsOnline;
	}
	
	public void setSellerbIsValidateIDCard(String SellerbIsValidateIDCard){
		this.SellerbIsValidateIDCard = SellerbIsValidateIDCard;
	}
	
	public void setSellerbIsValidateMobile(boolean sellerbIsValidateMobile){
		this.sellerbIsValidateMobile = sellerbIsValidateMobile;
	}
	
	public void setSellerncRealName(String sellerncRealName){
		this.sellerncRealName = sellerncRealName;
	}
	
	public void setSellervcMobile(String SellervcMobile){
		this.SellervcMobile = SellervcMobile;
	}
	
	public void setSiRank(int siRank){
		this.siRank = siRank;
	}
	
	public void setTiBuyerCurrency(int tiBuyerCurrency){
		this.tiBuyerCurrency = tiBuyerCurrency;
	}
	
	public void setTiCancelRole(int tiCancelRole){
		this.tiCancelRole = tiCancelRole;
	}
	
	public void setTiDeliverType(int tiDeliverType){
		this.tiDeliverType = tiDeliverType;
	}
	
	public void setTiSellerCurrency(int tiSellerCurrency){
		this.tiSellerCurrency = tiSellerCurrency;
	}
	
	public void setType(GoodType Type){
		this.Type = Type;
	}
	
	public void setVcGoodsNo(String vcGoodsNo){
		this.vcGoodsNo = vcGoodsNo;
	}
	
	public void setVcOrderState(String vcOrderState){
		this.vcOrderState = vcOrderState;
	}
	
	public void setbIsBindSafeCard(boolean bIsBindSafeCard){
		this.bIsBindSafeCard = bIsBindSafeCard;
	}
	
	public void setbIsBuyerJudged(boolean bIsBuyerJudged){
		this.bIsBuyerJudged = bIsBuyerJudged;
	}
	
	public void setbIsCanCancelOrder(boolean bIsCanCancelOrder){
		this.bIsCanCancelOrder = bIsCanCancelOrder;
	}
	
	public void setbIsReferCancel(boolean bIsReferCancel){
		this.bIsReferCancel = bIsReferCancel;
	}
	
	public void setbIsServiceIn(boolean bIsServiceIn){
		this.bIsServiceIn = bIsServiceIn;
	}
	
	public void setbIsTakedCardInfo(boolean bIsTakedCardInfo){
		this.bIsTakedCardInfo = bIsTakedCardInfo;
	}
	
	public void setcGoodsCates(String cGoodsCates){
		this.cGoodsCates = cGoodsCates;
	}
	
	public void setdChargeTime(String dChargeTime){
		this.dChargeTime = dChargeTime;
	}
	
	public void setdCreateTime(String dCreateTime){
		this.dCreateTime = dCreateTime;
	}
	
	public void setiAccountRoleLevel(int iAccountRoleLevel){
		this.iAccountRoleLevel = iAccountRoleLevel;
	}
	
	public void setiBuyNums(int iBuyNums){
		this.iBuyNums = iBuyNums;
	}
	
	public void setiBonus(int iBonus){
		this.iBonus = iBonus;
	}
	
	public void setiBuyerUserID(int iBuyerUserID){
		this.iBuyerUserID = iBuyerUserID;
	}
	
	public void setiCardSalePower(int iCardSalePower){
		this.iCardSalePower = iCardSalePower;
	}
	
	public void setiPayState(int iPayState){
		this.iPayState = iPayState;
	}
	
	public void setiSellerUserID(int iSellerUserID){
		this.iSellerUserID = iSellerUserID;
	}
	
	/**
	 * Parses one order from JSON text. The buyer-side group is optional, as are tiDeliverType and
	 * ncOrderStateStr. Every other key read with getString, getBoolean or getDouble must be
	 * present with a matching type, or a JSONException is thrown and no object is created. Integer
	 * keys read with optInt become 0 when missing or not numeric.
	 */
	public OrderDetail(String strOrderDetail) throws JSONException{
		// Text that is not a valid JSON object throws JSONException here, before any field is set.
		JSONObject jsonObjectAll = new JSONObject(strOrderDetail);
		// Only iBuyerUserID is tested. If it is present, ncCancelDesc, bIsCanCancelOrder and
		// bIsTakedCardInfo are also required, and getString or getBoolean throws when any of them
		// is missing.
		if(jsonObjectAll.has("iBuyerUserID")){
			this.iBuyerUserID = jsonObjectAll.optInt("iBuyerUserID");
			this.iSellerUserID = jsonObjectAll.optInt("iSellerUserID");
			this.tiCancelRole = jsonObjectAll.optInt("tiCancelRole");
			this.ncCancelDesc = jsonObjectAll.getString("ncCancelDesc");
			this.bIsCanCancelOrder = jsonObjectAll.getBoolean("bIsCanCancelOrder");
			this.bIsTakedCardInfo = jsonObjectAll.getBoolean("bIsTakedCardInfo");
			this.tiBuyerCurrency = jsonObjectAll.optInt("tiBuyerCurrency");
			this.BuyerIsOnline = jsonObjectAll.optInt("BuyerIsOnline");
		}
		else{
			// Defaults used when the buyer-side group is absent. They match the zero values Java
			// would give, except for tiCancelRole and the empty (not null) ncCancelDesc.
			this.iBuyerUserID = 0;
			this.iSellerUserID = 0;
			this.tiCancelRole = 8;
			this.ncCancelDesc = "";
			this.bIsCanCancelOrder = false;
			this.bIsTakedCardInfo = false;
			this.tiBuyerCurrency = 0;
			this.BuyerIsOnline = 0;
		}
		
		// From here on, string, boolean and double keys are required in every JSON text, whichever
		// branch above ran.
		this.vcOrderState = jsonObjectAll.getString("vcOrderState");
		this.ncGoodsName = jsonObjectAll.getString("ncGoodsName");
		this.cGoodsCates = jsonObjectAll.getString("cGoodsCates");
		DecimalFormat df = new DecimalFormat("0.00");
		// Formats with pattern "0.00": 12.5 becomes "12.50" and 7 becomes "7.00". DecimalFormat
		// built from a pattern uses the default locale's symbols, so the decimal separator can
		// differ by locale.
		this.dcPrice = df.format(jsonObjectAll.getDouble("dcPrice"));
		this.sellerncRealName = jsonObjectAll.getString("sellerncRealName");
		this.ncAccountRoleName = jsonObjectAll.getString("ncAccountRoleName");
		this.iAccountRoleLevel = jsonObjectAll.optInt("iAccountRoleLevel");
		this.ncAccountRoleMemo = jsonObjectAll.getString("ncAccountRoleMemo");
		this.bIsServiceIn = jsonObjectAll.getBoolean("bIsServiceIn");
		this.bIsBuyerJudged = jsonObjectAll.getBoolean("bIsBuyerJudged");
		this.bIsReferCancel = jsonObjectAll.getBoolean("bIsReferCancel");
		this.iPayState = jsonObjectAll.optInt("iPayState");
		this.vcGoodsNo = jsonObjectAll.getString("vcGoodsNo");
		// Stored as parsed, without the two-decimal formatting applied to dcPrice.
		this.dcSellerPrice = jsonObjectAll.getDouble("dcSellerPrice");
		this.sellerbIsValidateMobile = jsonObjectAll.getBoolean("sellerbIsValidateMobile");
		// The "Type" value must be a string (for example, nested JSON sent as text); a nested
		// object under that key makes getString throw.
		this.Type = new GoodType(jsonObjectAll.getString("Type"));
		this.iBuyNums = jsonObjectAll.optInt("iBuyNums");
		this.iBonus = jsonObjectAll.optInt("iBonus");
		this.dChargeTime = jsonObjectAll.getString("dChargeTime");
		this.ncRoleName = jsonObjectAll.getString("ncRoleName");
		this.siRank = jsonObjectAll.optInt("siRank");
		this.bIsBindSafeCard = jsonObjectAll.getBoolean("bIsBindSafeCard");
		this.ncProfession = jsonObjectAll.getString("ncProfession");
		// Integer keys such as this one never throw; a missing key silently gives 0.
		this.SellerUserID = jsonObjectAll.optInt("SellerUserID");
		this.SellerbIsBailValid = jsonObjectAll.optInt("SellerbIsBailValid");
		this.SellerbIsValidateIDCard = jsonObjectAll.getString("SellerbIsValidateIDCard");
		this.SellerbIsOnline = jsonObjectAll.optInt("SellerbIsOnline");
		this.dCreateTime = jsonObjectAll.getString("dCreateTime");
		this.iCardSalePower = jsonObjectAll.optInt("iCardSalePower");
		this.SellervcMobile = jsonObjectAll.getString("SellervcMobile");
		this.tiSellerCurrency = jsonObjectAll.optInt("tiSellerCurrency");
		// has is checked first so that an absent key gives an explicit 0; optInt alone would also
		// give 0 when the key is missing.
		if(jsonObjectAll.has("tiDeliverType")){
			this.tiDeliverType = jsonObjectAll.optInt("tiDeliverType");
		}
		else{
			this.tiDeliverType = 0;
		}
		
		// Without this check, getString would throw on a missing key. This way an older response
		// without the field still parses, and the field is "" rather than null.
		if(jsonObjectAll.has("ncOrderStateStr")){
			this.ncOrderStateStr = jsonObjectAll.getString("ncOrderStateStr");
		}
		else{
			this.ncOrderStateStr = "";
		}
	}
	
	/**
	 * Same two-decimal formatting as the JSON constructor, for callers that hold a numeric price;
	 * setDcPrice(String) stores text unchanged instead.
	 */
	public void setDcPrice(double fPrice){
		DecimalFormat df = new DecimalFormat("0.00");
		this.dcPrice = df.format(fPrice);
	}
	
	/**
	 * Copies every argument straight into its field with no parsing, defaults or null checks. The
	 * arguments are in field order except that iBonus is not taken, so iBonus is left at 0.
	 * Passing a null Type makes getSmallImageUrl throw later.
	 */
	public OrderDetail(int iBuyerUserID, int iSellerUserID, int tiCancelRole, String ncCancelDesc, boolean bIsCanCancelOrder, 
			boolean bIsTakedCardInfo, int tiBuyerCurrency, int BuyerIsOnline, String vcOrderState, String ncGoodsName,
			String cGoodsCates, String dcPrice, String sellerncRealName, String ncAccountRoleName, int iAccountRoleLevel,
			String ncAccountRoleMemo, boolean bIsServiceIn, boolean bIsBuyerJudged, boolean bIsReferCancel, int iPayState,
			String vcGoodsNo, double dcSellerPrice, boolean sellerbIsValidateMobile, GoodType Type, int iBuyNums, String dChargeTime,
			String ncRoleName, int siRank, boolean bIsBindSafeCard, String ncProfession, int SellerUserID, int SellerbIsBailValid, 
			String SellerbIsValidateIDCard, int SellerbIsOnline, String dCreateTime, int iCardSalePower, String SellervcMobile,
			int tiSellerCurrency, int tiDeliverType, String ncOrderStateStr){
		this.iBuyerUserID = iBuyerUserID;
		this.iSellerUserID = iSellerUserID;
		this.tiCancelRole = tiCancelRole;
		this.ncCancelDesc = ncCancelDesc;
		this.bIsCanCancelOrder = bIsCanCancelOrder;
		this.bIsTakedCardInfo = bIsTakedCardInfo;
		this.tiBuyerCurrency = tiBuyerCurrency;
		this.BuyerIsOnline = BuyerIsOnline;
		this.vcOrderState = vcOrderState;
		this.ncGoodsName = ncGoodsName;
		this.cGoodsCates = cGoodsCates;
		// the price arrives already as text, so it is stored as given
		this.dcPrice = dcPrice;
		this.sellerncRealName = sellerncRealName;
		this.ncAccountRoleName = ncAccountRoleName;
		this.iAccountRoleLevel = iAccountRoleLevel;
		this.ncAccountRoleMemo = ncAccountRoleMemo;
		this.bIsServiceIn = bIsServiceIn;
		this.bIsBuyerJudged = bIsBuyerJudged;
		this.bIsReferCancel = bIsReferCancel;
		this.iPayState = iPayState;
		this.vcGoodsNo = vcGoodsNo;
		this.dcSellerPrice = dcSellerPrice;
		this.sellerbIsValidateMobile = sellerbIsValidateMobile;
		this.Type = Type;
		// No iBonus assignment sits between these two, unlike the JSON constructor, which reads it
		// at this point in the sequence.
		this.iBuyNums = iBuyNums;
		this.dChargeTime = dChargeTime;
		this.ncRoleName = ncRoleName;
		this.siRank = siRank;
		this.bIsBindSafeCard = bIsBindSafeCard;
		this.ncProfession = ncProfession;
		this.SellerUserID = SellerUserID;
		this.SellerbIsBailValid = SellerbIsBailValid;
		this.SellerbIsValidateIDCard = SellerbIsValidateIDCard;
		this.SellerbIsOnline = SellerbIsOnline;
		this.dCreateTime = dCreateTime;
		this.iCardSalePower = iCardSalePower;
		this.SellervcMobile = SellervcMobile;
		this.tiSellerCurrency = tiSellerCurrency;
		this.tiDeliverType = tiDeliverType;
		this.ncOrderStateStr = ncOrderStateStr;
	}
}
