/*
 * Receives the banner ad callbacks for a received ad, a failed ad, an impression and a click, and
 * ignores all four because every body is empty.
 */
package com.i7391.i7391App.fragment.main;

import android.view.View;

import com.startapp.android.publish.ads.banner.BannerListener;

class AdBannerListener implements BannerListener {

    @Override
    public void onReceiveAd(View view) {

    }

    @Override
    public void onFailedToReceiveAd(View view) {

    }

    @Override
    public void onImpression(View view) {

    }

    @Override
    public void onClick(View view) {

    }
}
