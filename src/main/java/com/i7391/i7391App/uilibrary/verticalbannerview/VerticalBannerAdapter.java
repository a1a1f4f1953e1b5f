package com.i7391.i7391App.uilibrary.verticalbannerview;

import android.view.View;

import java.util.List;

/**
 * The items of a VerticalBannerView: subclasses make a row view and fill it with an item.
 */
public abstract class VerticalBannerAdapter<T> {

    private List<T> data;

    private VerticalBannerView bannerView;

    public VerticalBannerAdapter(List<T> data) {
        this.data = data;
    }

    /** Replaces the items; the banner starts again from the first one. */
    public void setData(List<T> data) {
        this.data = data;
        if (bannerView != null) {
            bannerView.reset();
        }
    }

    public abstract View createView(VerticalBannerView parent);

    public abstract void bindView(View view, T item);

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void setBannerView(VerticalBannerView bannerView) {
        this.bannerView = bannerView;
    }
}
