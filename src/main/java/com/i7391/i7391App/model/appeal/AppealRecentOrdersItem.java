/*
 * Represents one recent order (goods name, order number and total amount) offered as a choice in a
 * picker. Because it implements PickerViewData, the picker shows the text from getPickerViewText.
 * That text depends on the logged-in user's type, which ShopApplication supplies each time the
 * method runs, so the same item can read differently for different users.
 */
package com.i7391.i7391App.model.appeal;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.uilibrary.picker.model.PickerViewData;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近订单 列表项
 **/
public class AppealRecentOrdersItem implements Serializable, PickerViewData {

    private String ncGoodsName;
    private String vcOrderNo;
    private double dcSumMoney;

    public AppealRecentOrdersItem() {
    }

    public double getDcSumMoney() {
        return dcSumMoney;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    @Override
    public String getPickerViewText() {
        // Always keeps two decimal places; for example 12.5 formats as "12.50". Only types 2 to 4
        // use it.
        DecimalFormat df = new DecimalFormat("0.00");
        // This runs before the try block, so an exception thrown here is not handled by the
        // fallback below.
        int type = ShopApplication.loadUserInfor().getTiUserType();
        String price = "";
        try {
            // Type 1 and any unlisted type cast the amount to int, which truncates toward zero, so
            // 99.9 becomes "99元". Types 2, 3 and 4 keep two decimals and add HKD, RMB or RM.
            switch (type) {
                case 1:
                    price = " 價格：" + (int) dcSumMoney + "元";
                    break;
                case 2:
                    price = " 價格：" + df.format(dcSumMoney) + "HKD";
                    break;
                case 3:
                    price = " 價格：" + df.format(dcSumMoney) + "RMB";
                    break;
                case 4:
                    price = " 價格：" + df.format(dcSumMoney) + "RM";
                    break;
                default:
                    price = " 價格：" + (int) dcSumMoney + "元";
                    break;
            }

            // A non-empty name is put in front of the price. A name longer than 15 characters
            // keeps only its first 15 characters plus "...", so a 20-character name drops its last
            // 5.
            if (ncGoodsName != null && !"".equals(ncGoodsName)) {
                if (ncGoodsName.length() > 15) {
                    price = ncGoodsName.substring(0, 15) + "..." + price;
                } else {
                    price = ncGoodsName + price;
                }
            }
        } catch (Exception e) {
            switch (type) {
                case 1:
                    price = " 價格：" + dcSumMoney + "元";
                    break;
                case 2:
                    price = " 價格：" + dcSumMoney + "HKD";
                    break;
                case 3:
                    price = " 價格：" + dcSumMoney + "RMB";
                    break;
                case 4:
                    price = " 價格：" + dcSumMoney + "MYR";
                    break;
                default:
                    price += " 價格：" + dcSumMoney + "元";
                    break;
            }
            price = ncGoodsName + price;
            e.printStackTrace();
            AppLog.logError("dcSumMoney = " + dcSumMoney);
        }

        return price;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public void setDcSumMoney(double dcSumMoney) {
        this.dcSumMoney = dcSumMoney;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    /**
     * All three keys are required: getString and getDouble throw JSONException when a key is
     * missing.
     */
    public AppealRecentOrdersItem(JSONObject jsonObject) throws JSONException {
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
        this.dcSumMoney = jsonObject.getDouble("dcSumMoney");
    }

    public AppealRecentOrdersItem(String ncGoodsName, String vcOrderNo, double dcSumMoney) {
        this.ncGoodsName = ncGoodsName;
        this.vcOrderNo = vcOrderNo;
        this.dcSumMoney = dcSumMoney;
    }
}
