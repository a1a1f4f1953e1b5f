/*
 * Represents one saved bank entry that carries the bank, branch, route and card number, and
 * supplies its own label when shown in a picker through PickerViewItem. It is built from a
 * JSONObject, from the full constructor or through setters, and is Serializable so it can be
 * passed around whole. getPickerViewText is the only method with logic: it masks the card number
 * in one of two ways, chosen by whether AppUtils.isAlipayChannel returns true for the bank id and
 * branch name.
 */
package com.i7391.i7391App.model.cash;

import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用银行对象
 *
 */
public class Frequentlyusedbank implements Serializable, PickerViewItem {
	private int		iBankId;		//银行id
	private String	ncBankName;		//银行名称
	private int		iBranchId;		//所属分行id
	private String	ncBranchName;	//所属分行名称
	private String	vcBankCardNo;	//银行卡号
	private int		iID;			//常用银行列表主id
	private int		iBankRouteId;	//银行对应渠道
	private String	ncBankRouteName;//银行渠道名称

	public String getNcBankName() {
		return ncBankName;
	}

	public String getNcBankRouteName() {
		return ncBankRouteName;
	}

	public String getNcBranchName() {
		return ncBranchName;
	}

	/**
	 * Requires vcBankCardNo to be set, since its length is read on every path. Example: on the
	 * Alipay path "1234567890" becomes ncBankName, two tabs, then "123****890"; on the other path
	 * "6222000011112222" shows as "****2222". Numbers of at most 6 characters on the Alipay path,
	 * or at most 4 on the other, fall through to the last return and are shown in full.
	 */
	@Override
	public String getPickerViewText() {
		if (AppUtils.isAlipayChannel(iBankId, ncBranchName)) {
			if (vcBankCardNo.length() > 6) {
				return ncBankName + "\t\t" + vcBankCardNo.substring(0, 3) + "****" + vcBankCardNo.substring(vcBankCardNo.length() - 3, vcBankCardNo.length());
			}
		} else {
			if (vcBankCardNo.length() > 4) {
				return ncBankName + "\t\t****" + vcBankCardNo.substring(vcBankCardNo.length() - 4, vcBankCardNo.length());
			}
		}

		return ncBankName + "\t\t" + vcBankCardNo;
	}

	public String getVcBankCardNo() {
		return vcBankCardNo;
	}

	public int getiBankId() {
		return iBankId;
	}

	public int getiBankRouteId() {
		return iBankRouteId;
	}

	public int getiBranchId() {
		return iBranchId;
	}

	public int getiID() {
		return iID;
	}

	public void setNcBankName(String ncBankName) {
		this.ncBankName = ncBankName;
	}

	public void setNcBankRouteName(String ncBankRouteName) {
		this.ncBankRouteName = ncBankRouteName;
	}

	public void setNcBranchName(String ncBranchName) {
		this.ncBranchName = ncBranchName;
	}

	public void setVcBankCardNo(String vcBankCardNo) {
		this.vcBankCardNo = vcBankCardNo;
	}

	public void setiBankId(int iBankId) {
		this.iBankId = iBankId;
	}

	public void setiBankRouteId(int iBankRouteId) {
		this.iBankRouteId = iBankRouteId;
	}

	public void setiBranchId(int iBranchId) {
		this.iBranchId = iBranchId;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}

	public Frequentlyusedbank() {
		super();
	}

	public Frequentlyusedbank(int iID, int iBankId, String ncBankName, int iBranchId, String ncBranchName, String vcBankCardNo, int iBankRouteId, String ncBankRouteName) {
		super();
		this.iID = iID;
		this.iBankId = iBankId;
		this.ncBankName = ncBankName;
		this.iBranchId = iBranchId;
		this.ncBranchName = ncBranchName;
		this.vcBankCardNo = vcBankCardNo;
		this.iBankRouteId = iBankRouteId;
		this.ncBankRouteName = ncBankRouteName;
	}

	/**
	 * The four ids use optInt and become 0 if absent; the four strings use getString and throw
	 * JSONException if their keys are missing.
	 */
	public Frequentlyusedbank(JSONObject json) throws JSONException {
		iID = json.optInt("iID");
		iBankId = json.optInt("iBankId");
		ncBankName = json.getString("ncBankName");
		iBranchId = json.optInt("iBranchId");
		ncBranchName = json.getString("ncBranchName");
		vcBankCardNo = json.getString("vcBankCardNo");
		iBankRouteId = json.optInt("iBankRouteId");
		ncBankRouteName = json.getString("ncBankRouteName");

	}
}
