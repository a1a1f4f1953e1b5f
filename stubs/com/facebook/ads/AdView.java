// Stand-in for Facebook Audience Network's com.facebook.ads.AdView (no ads here): a view that shows no ad and takes no room;
// loading does nothing and the listener is never called.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** No ad is ever loaded, so the view takes no room, as an ad view without an ad does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
