/*
 * The recommended cards of the home banner, with the success flag of the request.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.model.homefragment.RecommCardsItem;
import java.util.List;

public class MainGamesBannerModel extends BaseModel {

    private boolean isSuccess;
    private List<RecommCardsItem> data;

    public MainGamesBannerModel(boolean isSuccess, List<RecommCardsItem> data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public List<RecommCardsItem> getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
