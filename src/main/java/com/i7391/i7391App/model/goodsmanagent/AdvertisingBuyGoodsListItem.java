/*
 * Represents one goods entry offered in a picker, with its number, its name and a price already
 * turned into display text. The JSON constructor formats that price according to the logged-in
 * user's type. getPickerViewText joins a possibly shortened name with that price text.
 */
package com.i7391.i7391App.model.goodsmanagent;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.uilibrary.picker.model.PickerItem;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingBuyGoodsListItem implements Serializable, PickerItem {

    private String vcGoodsNo;
    private String ncGoodsName;
    private String iPrice;

    public AdvertisingBuyGoodsListItem(String vcGoodsNo, String ncGoodsName, String iPrice) {
        this.vcGoodsNo = vcGoodsNo;
        this.ncGoodsName = ncGoodsName;
        this.iPrice = iPrice;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    @Override
    public String getPickerViewText() {
        // Names of up to 15 characters are shown whole, and longer ones are cut to their first 15
        // characters plus "...". Example: a 20-character name gives its first 15 characters, then
        // "... 價格：", then the price text.
        return ncGoodsName.length()<=15?(ncGoodsName+" 價格："+iPrice):(ncGoodsName.substring(0,15)+"... 價格："+iPrice);
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getiPrice() {
        return iPrice;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setiPrice(String iPrice) {
        this.iPrice = iPrice;
    }

    public AdvertisingBuyGoodsListItem(JSONObject jsonObject) throws JSONException {
        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        double money = jsonObject.getDouble("iPrice");
        DecimalFormat formatMoney = new DecimalFormat("0.00");
        // Without loaded user info the constructor stops here, leaving iPrice null even though the
        // goods number and name are already set.
        if(ShopApplication.loadUserInfor()==null || "".equals(ShopApplication.loadUserInfor())){
            return;
        }
        // price text depends on the logged-in user's type
        switch (ShopApplication.loadUserInfor().getTiUserType()) {
            case 1:
                // Casting to int drops the fraction, so 12.99 shows as "12元".
                this.iPrice= (int)money+"元";
                break;
            case 2:         //HK
                // The "0.00" pattern always gives two decimals, so 12.5 shows as "12.50HKD".
                this.iPrice= formatMoney.format(money)+"HKD";
                break;
            case 3:
                this.iPrice= formatMoney.format(money)+"RMB";
                break;
            default:
                // Any other user type is formatted the same way as type 1.
                this.iPrice= (int)money+"元";
        }
    }

    public AdvertisingBuyGoodsListItem() {
    }
}
