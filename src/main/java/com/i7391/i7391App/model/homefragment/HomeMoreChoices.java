/*
 * One entry of the home screen's "more" grid: its two icons, whether it is open, its name, the key
 * the click handler switches on and the text shown when it is closed.
 */
package com.i7391.i7391App.model.homefragment;

public class HomeMoreChoices {

    private int imgEnable;
    private int imgUnable;
    private boolean isOpen;
    private String name;
    private int postion;
    private String closedMessage;

    public HomeMoreChoices(int imgEnable, int imgUnable, boolean isOpen, String name, int postion, String closedMessage) {
        this.imgEnable = imgEnable;
        this.imgUnable = imgUnable;
        this.isOpen = isOpen;
        this.name = name;
        this.postion = postion;
        this.closedMessage = closedMessage;
    }

    public int getImgEnable() {
        return imgEnable;
    }

    public int getImgUnable() {
        return imgUnable;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public String getName() {
        return name;
    }

    public int getPostion() {
        return postion;
    }

    public String getClosedMessage() {
        return closedMessage;
    }
}
