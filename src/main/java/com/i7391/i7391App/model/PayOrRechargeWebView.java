/*
 * Carries the named parameters for a payment page, filled either from a JSON string or from one
 * long positional constructor. All 29 fields are Strings, including the amount, timestamp and
 * expiry date, so values pass through exactly as received and nothing is parsed, validated or
 * combined here. The class implements Serializable, so a whole instance can be written and
 * restored by Java serialization. The getters and setters only read or replace single fields.
 */
package com.i7391.i7391App.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrRechargeWebView implements Serializable {
	/**
	 * Each field's name equals the JSON key that the String constructor reads for it. When adding
	 * or renaming a field, keep the key string in step by hand, because the compiler does not
	 * check those literals.
	 */
	private String Action ;
	private String MerchantID;
	private String RespondType;
	private String CheckValue;
	private String TimeStamp;
	private String Version;
	private String LangType;
	private String MerchantOrderNo;
	/**
	 * The amount is held as text, so no numeric range or format check happens here; "100" and
	 * "100.00" are both stored exactly as given.
	 */
	private String Amt;
	private String ItemDesc;
	private String ExpireDate;
	private String ReturnURL;
	private String NotifyURL;//支付完成 返回商店网址
	private String CustomerURL;//支付取消 返回商店网址
	private String ClientBackURL;//付款完成后，顯示付款資訊的「返回商店」連結網址
	private String Email;//付款人電⼦郵件
	private String EmailModify;//付款人電⼦郵件 是否開放修改
	private String LoginType;
	private String OrderComment;//商店備註
	/**
	 * CREDIT through CUSTOM, with InstFlag among them, are stored as plain Strings. This class
	 * gives none of them a default or any special meaning.
	 */
	private String CREDIT;
	private String InstFlag;// 分期期數
	private String UNIONPAY;
	private String WEBATM;
	private String VACC;
	private String CVS;
	private String BARCODE;
	private String ALIPAY;
	private String TENPAY;
	private String CUSTOM;
	/**
	 * Leaves all 29 fields null until setters fill them.
	 */
	public PayOrRechargeWebView() {
		super();
	}
	public String getALIPAY() {
		return ALIPAY;
	}
	public String getAction() {
		return Action;
	}
	public String getAmt() {
		return Amt;
	}
	public String getBARCODE() {
		return BARCODE;
	}
	public String getCREDIT() {
		return CREDIT;
	}
	public String getCUSTOM() {
		return CUSTOM;
	}
	public String getCVS() {
		return CVS;
	}
	public String getCheckValue() {
		return CheckValue;
	}
	public String getClientBackURL() {
		return ClientBackURL;
	}
	public String getCustomerURL() {
		return CustomerURL;
	}
	public String getEmail() {
		return Email;
	}
	public String getEmailModify() {
		return EmailModify;
	}
	public String getExpireDate() {
		return ExpireDate;
	}
	public String getInstFlag() {
		return InstFlag;
	}
	public String getItemDesc() {
		return ItemDesc;
	}
	public String getLangType() {
		return LangType;
	}
	public String getLoginType() {
		return LoginType;
	}
	public String getMerchantID() {
		return MerchantID;
	}
	public String getMerchantOrderNo() {
		return MerchantOrderNo;
	}
	public String getNotifyURL() {
		return NotifyURL;
	}
	public String getOrderComment() {
		return OrderComment;
	}
	public String getRespondType() {
		return RespondType;
	}
	public String getReturnURL() {
		return ReturnURL;
	}
	public String getTENPAY() {
		return TENPAY;
	}
	public String getTimeStamp() {
		return TimeStamp;
	}
	public String getUNIONPAY() {
		return UNIONPAY;
	}
	public String getVACC() {
		return VACC;
	}
	public String getVersion() {
		return Version;
	}
	public String getWEBATM() {
		return WEBATM;
	}
	public void setALIPAY(String aLIPAY) {
		ALIPAY = aLIPAY;
	}
	public void setAction(String action) {
		Action = action;
	}
	public void setAmt(String amt) {
		Amt = amt;
	}
	public void setBARCODE(String bARCODE) {
		BARCODE = bARCODE;
	}
	public void setCREDIT(String cREDIT) {
		CREDIT = cREDIT;
	}
	public void setCUSTOM(String cUSTOM) {
		CUSTOM = cUSTOM;
	}
	public void setCVS(String cVS) {
		CVS = cVS;
	}
	public void setCheckValue(String checkValue) {
		CheckValue = checkValue;
	}
	public void setClientBackURL(String clientBackURL) {
		ClientBackURL = clientBackURL;
	}
	public void setCustomerURL(String customerURL) {
		CustomerURL = customerURL;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public void setEmailModify(String emailModify) {
		EmailModify = emailModify;
	}
	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}
	public void setInstFlag(String instFlag) {
		InstFlag = instFlag;
	}
	public void setItemDesc(String itemDesc) {
		ItemDesc = itemDesc;
	}
	public void setLangType(String langType) {
		LangType = langType;
	}
	public void setLoginType(String loginType) {
		LoginType = loginType;
	}
	public void setMerchantID(String merchantID) {
		MerchantID = merchantID;
	}
	public void setMerchantOrderNo(String merchantOrderNo) {
		MerchantOrderNo = merchantOrderNo;
	}
	public void setNotifyURL(String notifyURL) {
		NotifyURL = notifyURL;
	}
	public void setOrderComment(String orderComment) {
		OrderComment = orderComment;
	}
	public void setRespondType(String respondType) {
		RespondType = respondType;
	}
	public void setReturnURL(String returnURL) {
		ReturnURL = returnURL;
	}
	public void setTENPAY(String tENPAY) {
		TENPAY = tENPAY;
	}
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	public void setUNIONPAY(String uNIONPAY) {
		UNIONPAY = uNIONPAY;
	}
	public void setVACC(String vACC) {
		VACC = vACC;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public void setWEBATM(String wEBATM) {
		WEBATM = wEBATM;
	}
	/**
	 * Parses str itself, so text that is not valid JSON throws JSONException from new JSONObject
	 * before any field is set. Every key is then read with getString, so the JSON must contain all
	 * 29 keys, including ones that look optional such as OrderComment and InstFlag. If the last
	 * key read, CUSTOM, is missing, the constructor throws after the other 28 fields were
	 * assigned, and the half-filled object never reaches the caller.
	 */
	public PayOrRechargeWebView(String str) throws JSONException{
		JSONObject jo = new JSONObject(str);
		this.Action = jo.getString("Action");
		this.MerchantID = jo.getString("MerchantID");
		this.RespondType = jo.getString("RespondType");
		this.CheckValue= jo.getString("CheckValue");
		this.TimeStamp = jo.getString("TimeStamp");
		this.Version = jo.getString("Version");
		this.LangType = jo.getString("LangType");
		this.MerchantOrderNo = jo.getString("MerchantOrderNo");
		this.Amt = jo.getString("Amt");
		this.ItemDesc = jo.getString("ItemDesc");
		this.ExpireDate = jo.getString("ExpireDate");
		this.ReturnURL = jo.getString("ReturnURL");
		this.NotifyURL = jo.getString("NotifyURL");
		this.CustomerURL = jo.getString("CustomerURL");
		this.ClientBackURL = jo.getString("ClientBackURL");
		this.Email = jo.getString("Email");
		this.EmailModify = jo.getString("EmailModify");
		this.LoginType = jo.getString("LoginType");
		this.OrderComment = jo.getString("OrderComment");
		this.CREDIT = jo.getString("CREDIT");
		this.InstFlag = jo.getString("InstFlag");
		this.UNIONPAY = jo.getString("UNIONPAY");
		this.WEBATM = jo.getString("WEBATM");
		this.VACC = jo.getString("VACC");
		this.CVS = jo.getString("CVS");
		this.BARCODE = jo.getString("BARCODE");
		this.ALIPAY = jo.getString("ALIPAY");
		this.TENPAY = jo.getString("TENPAY");
		this.CUSTOM = jo.getString("CUSTOM"); 
	}
	/**
	 * Takes the 29 values in field declaration order. Because every parameter is a String,
	 * swapping two of them (say NotifyURL and CustomerURL) still compiles and stores each value in
	 * the other's field. The parameter names shadow the fields, so the this. prefix on every
	 * assignment is what writes the field instead of reassigning the parameter.
	 */
	public PayOrRechargeWebView(String Action, String MerchantID, String RespondType, String CheckValue, String TimeStamp,
			String Version, String LangType, String MerchantOrderNo, String Amt, String ItemDesc,
			String ExpireDate, String ReturnURL, String NotifyURL, String CustomerURL,
			String ClientBackURL, String Email, String EmailModify, String LoginType,
			String OrderComment, String CREDIT, String InstFlag, String UNIONPAY,String WEBATM, String VACC,
			String CVS, String BARCODE, String ALIPAY, String TENPAY, String CUSTOM) {
		super();
		this.Action = Action;
		this.MerchantID = MerchantID;
		this.RespondType = RespondType;
		this.CheckValue = CheckValue;
		this.TimeStamp = TimeStamp;
		this.Version = Version;
		this.LangType = LangType;
		this.MerchantOrderNo = MerchantOrderNo;
		this.Amt = Amt;
		this.ItemDesc = ItemDesc;
		this.ExpireDate = ExpireDate;
		this.ReturnURL = ReturnURL;
		this.NotifyURL = NotifyURL;
		this.CustomerURL = CustomerURL;
		this.ClientBackURL = ClientBackURL;
		this.Email = Email;
		this.EmailModify = EmailModify;
		this.LoginType = LoginType;
		this.OrderComment = OrderComment;
		this.CREDIT = CREDIT;
		this.InstFlag = InstFlag;
		this.UNIONPAY = UNIONPAY;
		this.WEBATM = WEBATM;
		this.VACC = VACC;
		this.CVS = CVS;
		this.BARCODE = BARCODE;
		this.ALIPAY = ALIPAY;
		this.TENPAY = TENPAY;
		this.CUSTOM = CUSTOM;
	}
	
	

	
}
