// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (not on Maven Central).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize f = new AdSize();
}
