/*
 * Describes one banner entry with a kind, a type code, titles, two data strings, an image address
 * and an order value. It is built from a JSON object or from explicit values and exposed through
 * plain getters and setters.
 */
package com.i7391.i7391App.model.homefragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    private String Kind;
    private int Type;
    private String ncTitle;
    private String SubTitle;
    private String Data1;
    private String Data2;
    private String ImgUrl;
    private int iOrder;

    /**
     * With this constructor all strings stay null, and Type and iOrder stay 0 until set.
     */
    public Banner() {
    }

    public String getData1() {
        return Data1;
    }

    public String getData2() {
        return Data2;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getKind() {
        return Kind;
    }

    public String getNcTitle() {
        return ncTitle;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public int getType() {
        return Type;
    }

    public int getiOrder() {
        return iOrder;
    }

    public void setData1(String data1) {
        Data1 = data1;
    }

    public void setData2(String data2) {
        Data2 = data2;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public void setKind(String kind) {
        Kind = kind;
    }

    public void setNcTitle(String ncTitle) {
        this.ncTitle = ncTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setiOrder(int iOrder) {
        this.iOrder = iOrder;
    }

    /**
     * Six text keys are read with getString and throw JSONException when absent, so a banner
     * missing ImgUrl or Data2 is rejected outright. Type and iOrder use optInt and become 0 when
     * missing or non-numeric.
     */
    public Banner(JSONObject json) throws JSONException {
        this.Kind = json.getString("Kind");
        this.Type = json.optInt("Type");
        this.ncTitle = json.getString("ncTitle");
        this.SubTitle = json.getString("SubTitle");
        this.Data1 =json.getString("Data1");
        this.Data2 = json.getString("Data2");
        this.ImgUrl = json.getString("ImgUrl");
        this.iOrder = json.optInt("iOrder");
    }

    /**
     * Arguments arrive in the same order the JSON constructor reads keys, Kind first and iOrder
     * last. No value is checked or defaulted.
     */
    public Banner(String kind, int type, String ncTitle, String subTitle, String data1, String data2, String imgUrl, int iOrder) {
        Kind = kind;
        Type = type;
        this.ncTitle = ncTitle;
        SubTitle = subTitle;
        Data1 = data1;
        Data2 = data2;
        ImgUrl = imgUrl;
        this.iOrder = iOrder;
    }
}
