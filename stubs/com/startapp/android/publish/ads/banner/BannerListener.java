// Stand-in for StartApp's BannerListener (not on Maven Central). No banner is ever shown, so nothing calls it.
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
