/*
 * Builds one notification setting from a JSON object. The constructor reads the code, the type
 * name, the checked flag and the message type. It then picks an icon from the message type and
 * code, and a fixed prompt sentence from the code alone. Getters expose the results, and no method
 * changes the fields after construction.
 */
package com.i7391.i7391App.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.i7391.i7391App.R;

/**
 * 通知类型设置项
 */
public class ServiceNotice implements Serializable {
	private int messageCode;
	private String typeName;
	private boolean checked;
	private int iconRes;
	private int msgType;
	private String message;
	private String label;
	
	public ServiceNotice(JSONObject jObj) throws JSONException {		
		this.messageCode = jObj.optInt("");
		// getString and getBoolean throw JSONException when their key is missing, so these two
		// fields are required; the optInt reads fall back to 0 instead.
		this.typeName = jObj.getString("ncTypeName");
		this.checked = jObj.getBoolean("bChecked");
		
		msgType = jObj.optInt("iMsgType");
		label = "";
		// -1 marks no icon; it remains when msgType is anything other than 1, 2 or 3, including 0
		// when the key is absent.
		iconRes = -1;
		// For types 1 and 2, one code each gets the gray icon and a cleared type name, and every
		// other code gets the black icon; for type 3, code 41 and a group of four codes get their
		// own icons.
		if(msgType == 1) {
			if(messageCode == 3) {
				typeName = "";
				label = "";
				iconRes = R.drawable.icon_service_notify_gray;
			} else {
				label = "";
				iconRes = R.drawable.icon_service_notify_black;
			}
		} else if(msgType == 2) {
			if(messageCode == 4) {
				typeName = "";
				label = "";
				iconRes = R.drawable.icon_service_notify_gray;
			} else {
				label = "";
				iconRes = R.drawable.icon_service_notify_black;
			}
		} else if(msgType == 3) {
			if(messageCode == 41) {
				label = "";
				iconRes = R.drawable.icon_reward_notify;
			} else if(messageCode == 16 || messageCode == 17 || messageCode == 38 || messageCode == 39) {
				label = "";
				iconRes = R.drawable.icon_service_message_notify;
			} else {
				label = "";
				iconRes = R.drawable.icon_private_notify;
			}
		}
		
		
		// Any code without a case, including an unknown one, leaves message null, so callers of
		// getMessage must cope with null.
		switch(messageCode){
			case 3:
				this.message = "當我刊登的賣場有買家進行提問，請通知我。";
				break;
			case 4:
				this.message = "當賣家回答了我的提問，請通知我。";
				break;
			case 16:
				this.message = "當客服對評價進行修改時，請通知我。";
				break;
			case 17:
				this.message = "當客服發送簡訊給我時，請通知我。";
				break;
			case 19:
				this.message = "當我繳費成功，請通知我。";
				break;
			case 20:
				this.message = "當買家給我留了交易留言，請通知我。";
				break;
			case 21:
				this.message = "當我成為保字會員時，請通知我。";
				break;
			case 25:
				this.message = "當提款失敗，系統退款，請通知我。";
				break;
			case 33:
				this.message = "當賣家為我開設專屬賣場後，請通知我。";
				break;
			case 34:
				this.message = "當買家拒絕了我為其開設的專屬賣場後，請通知我。";
				break;
			case 37:
				this.message = "當客服對我申請的轉帳提款處理完成時，請通知我。";
				break;
			case 38:
				this.message = "當客服發送違規簡訊給我時，請通知我。";
				break;
			case 39:
				this.message = "當客服有推薦商品的相關操作，請通知我。";
				break;
			case 40:
				this.message = "當我的資金被凍結時，請通知我。";
				break;
			case 41:
				this.message = "當我參與的活動獲得獎勵時，請通知我。";
				break;
			case 50:
				this.message = "當賣家給我留了交易留言，請通知我。";
				break;
				
			case 101:
				this.message = "當我訂購的商品需要我付款，請通知我。";
				break;
			case 102:
				this.message = "當我付款商品成功後，請通知我。";
				break;
			case 103:
				this.message = "當賣家確認移交商品成功後，請通知我。";
				break;
			case 105:
				this.message = "交易已完成，請通知我。";
				break;
			case 106:
				this.message = "當需要我處理取消中的交易時，請通知我。";
				break;
			case 107:
				this.message = "交易已取消，請通知我";
				break;
			case 108:
				this.message = "當客服凍結了正在進行的交易時，請通知我。";
				break;
				
			case 202:
				this.message = "當買家付款成功後，請通知我。";
				break;
			case 203:
				this.message = "當我確認移交商品成功後，請通知我。";
				break;
			case 204:
				this.message = "當買家確認收到商品後，請通知我。";
				break;
			case 205:
				this.message = "交易已完成，請通知我。";
				break;
			case 206:
				this.message = "當需要我處理取消中的交易時，請通知我。";
				break;
			case 207:
				this.message = "交易已取消，請通知我。";
				break;
			case 208:
				this.message = "當客服凍結了正在進行的交易時，請通知我。";
				break;
		}
  }
	
	public String getMessage() {
		return message;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getMsgType() {
		return msgType;
	}
	
	public int getMessageCode() {
		return messageCode;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	/**
	 * Leaves every field at its Java default, so iconRes is 0 here, not the -1 that the JSON
	 * constructor uses for no icon.
	 */
	public ServiceNotice() {}

}
