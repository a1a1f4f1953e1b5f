// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not on Maven Central): records
// nothing. ShopApplication may create one with new Tracker().
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
