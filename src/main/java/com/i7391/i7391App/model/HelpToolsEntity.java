/*
 * Plain holder for one help-tool entry with an id, a name, an int image value and an open flag. It
 * is filled only through its constructors or setters.
 */
package com.i7391.i7391App.model;

public class HelpToolsEntity {
    private int iID;
    private String nameStr;
    private int img;
    private boolean isOpen;

    /**
     * Empty constructor: nameStr is null, iID and img are 0, and isOpen is false.
     */
    public HelpToolsEntity() {
    }

    public int getImg() {
        return img;
    }

    public String getNameStr() {
        return nameStr;
    }

    public int getiID() {
        return iID;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public HelpToolsEntity(int iID, String nameStr, int img, boolean isOpen) {
        this.iID = iID;
        this.nameStr = nameStr;
        this.img = img;
        this.isOpen = isOpen;
    }
}
