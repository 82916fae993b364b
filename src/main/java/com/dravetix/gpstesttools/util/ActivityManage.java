package com.dravetix.gpstesttools.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the open activities so the app can close them all at once.
 */
public class ActivityManage {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void exitApp() {
        // Iterates a copy, since a finishing activity may remove itself from the list mid-loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared too, for activities that never remove themselves.
        activities.clear();
    }
}
