package com.hp.wearable_template_app.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live screens, which DecommissionActivity adds on create and removes on destroy, so
 * they can all be closed at once. Used on the main thread only.
 */
public final class ActivityHelper {
    public static final List<Activity> activities = new ArrayList<>();

    /**
     * Finishes every live screen.
     */
    public static void clearTasks() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
