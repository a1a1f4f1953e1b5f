// Stand-in for StartApp's banner listener, named com.startapp.android.publish.ads.banner.a_2 by the app
// (not on Maven Central). No banner is ever shown, so nothing calls it.
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface a_2 {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
