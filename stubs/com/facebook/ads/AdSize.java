// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (no ads here).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
