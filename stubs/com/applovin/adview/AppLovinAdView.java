// Stand-in for AppLovin's com.applovin.adview.AppLovinAdView (not on Maven Central): a view that shows
// no ad and takes no room; its calls do nothing.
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

    /** No ad is ever loaded, so the view takes no room, as an ad view without an ad does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
