/*
 * Plain mutable holder of an int code and two strings, set through the three-argument constructor
 * or setters; nothing here parses or validates them, and the no-argument form leaves 0 and nulls.
 */
package com.i7391.i7391App.model.goodsdetail;

public class CurrencyTypeItem {
    private int curreny;
    private String name;
    private String type;

    public CurrencyTypeItem(int curreny, String name, String type) {
        this.curreny = curreny;
        this.name = name;
        this.type = type;
    }

    public int getCurreny() {
        return curreny;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setCurreny(int curreny) {
        this.curreny = curreny;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CurrencyTypeItem() {
    }
}
