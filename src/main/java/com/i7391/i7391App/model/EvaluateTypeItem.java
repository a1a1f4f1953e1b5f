/*
 * Plain holder for one evaluation type: an id, a display name, an int image value and two rank
 * strings. Nothing here parses JSON, so instances come only from the constructors or the setters.
 */
package com.i7391.i7391App.model;

public class EvaluateTypeItem {
    private int iID;
    private String name;
    private int leftImg;
    private String rankset;
    private String rankcontent;

    public EvaluateTypeItem(int iID, String name, int leftImg, String rankset, String rankcontent) {
        this.iID = iID;
        this.name = name;
        this.leftImg = leftImg;
        this.rankset = rankset;
        this.rankcontent = rankcontent;
    }

    public int getLeftImg() {
        return leftImg;
    }

    public String getName() {
        return name;
    }

    public String getRankcontent() {
        return rankcontent;
    }

    public String getRankset() {
        return rankset;
    }

    public int getiID() {
        return iID;
    }

    public void setLeftImg(int leftImg) {
        this.leftImg = leftImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRankcontent(String rankcontent) {
        this.rankcontent = rankcontent;
    }

    public void setRankset(String rankset) {
        this.rankset = rankset;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    /**
     * The empty constructor leaves name, rankset and rankcontent null and iID and leftImg at 0.
     */
    public EvaluateTypeItem() {
    }
}
