package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
 * here. It has only the members the app calls. There is no analytics backend: each event, user
 * property, user id and session setting is written to the log under the tag "FirebaseAnalytics".
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** One instance per process, as in the library. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.i(TAG, "session timeout " + milliseconds + " ms");
    }
}
