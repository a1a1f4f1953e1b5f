// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not on Maven Central), with the
// method names the app overrides; the stand-in AdView never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void f() {
    }

    public void g(int errorCode) {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void i() {
    }

    public void k() {
    }

    public void l() {
    }
}
