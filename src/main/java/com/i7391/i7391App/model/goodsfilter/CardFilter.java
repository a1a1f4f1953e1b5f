/*
 * One entry of a goods list filter: the id the filter sends and the name it shows.
 */
package com.i7391.i7391App.model.goodsfilter;

public class CardFilter {

    private int filterId;
    private String name;

    public CardFilter(int filterId, String name) {
        this.filterId = filterId;
        this.name = name;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }
}
