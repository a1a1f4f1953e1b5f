/*
 * Keeps a static list of live activities, fed by BaseFragmentActivity's onCreate and onDestroy, so
 * the app can finish them all or tell whether only one is open.
 */
package com.i7391.i7391App.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Only calls finish; entries leave the list later through removeActivity in onDestroy.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
    }

    public static void removeActivity(Activity activity) {
        if (null != activities && activities.size() > 0 && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public static boolean isSingleActivity() {
        if (activities.size() < 2) {
            return true;
        }
        return false;
    }
}
