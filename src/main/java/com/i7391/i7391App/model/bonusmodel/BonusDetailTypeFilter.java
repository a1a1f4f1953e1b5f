/*
 * Pairs a display name with a numeric bonus type code and an int image resource ID. The values are
 * supplied through the three-argument constructor or set one at a time through the setters.
 */
package com.i7391.i7391App.model.bonusmodel;

/*
* 积分交易类型
* */
public class BonusDetailTypeFilter {
    private String iBonusTypeName;
    private int iBonusType;
    private int iBonusTypeImg;

    public BonusDetailTypeFilter() {
    }

    public int getiBonusType() {
        return iBonusType;
    }

    public int getiBonusTypeImg() {
        return iBonusTypeImg;
    }

    public String getiBonusTypeName() {
        return iBonusTypeName;
    }

    public void setiBonusType(int iBonusType) {
        this.iBonusType = iBonusType;
    }

    public void setiBonusTypeImg(int iBonusTypeImg) {
        this.iBonusTypeImg = iBonusTypeImg;
    }

    public void setiBonusTypeName(String iBonusTypeName) {
        this.iBonusTypeName = iBonusTypeName;
    }

    /**
     * The argument order is name, type code, then image, and the two ints share a type, so
     * swapping them still compiles without any error.
     */
    public BonusDetailTypeFilter(String iBonusTypeName, int iBonusType, int iBonusTypeImg) {

        this.iBonusTypeName = iBonusTypeName;
        this.iBonusType = iBonusType;
        this.iBonusTypeImg = iBonusTypeImg;
    }
}
