/*
 * Holder for one goods type choice: a String iID, a canUse flag and a name, set through the
 * three-argument constructor or the setters.
 */
package com.i7391.i7391App.model.sell;

public class ReleaseSellGoodsTypeItem {

    /**
     * Unlike the int ids of the other items, this id is a String, so comparisons need equals
     * rather than ==.
     */
    private String iID;
    private boolean canUse;
    private String name;
    public ReleaseSellGoodsTypeItem() {
        super();
    }
    public String getName() {
        return name;
    }

    public String getiID() {
        return iID;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setiID(String iID) {
        this.iID = iID;
    }

    public ReleaseSellGoodsTypeItem(String iID, boolean canUse, String name) {
        super();
        this.iID = iID;
        this.canUse = canUse;
        this.name = name;
    }

    
}
