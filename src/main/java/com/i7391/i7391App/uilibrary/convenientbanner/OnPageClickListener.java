package com.i7391.i7391App.uilibrary.convenientbanner;

/**
 * A tap on a banner page.
 */
public interface OnPageClickListener {
    void onItemClick(int position);
}
