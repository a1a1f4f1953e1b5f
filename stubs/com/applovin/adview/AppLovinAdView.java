// Stand-in for AppLovin's com.applovin.adview.AppLovinAdView (not on Maven Central): a view that shows
// no ad; its calls do nothing.
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AppLovinAdView extends View {
    public AppLovinAdView(Context context) {
        super(context);
    }

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void c() {
    }

    public void e() {
    }

    public void g() {
    }
}
