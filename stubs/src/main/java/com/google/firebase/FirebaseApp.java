package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for FirebaseApp (com.google.firebase:firebase-common). The served artifact needs the
 * other Firebase parts, which are not served here, so this keeps only the call the app makes: it
 * holds the application context of the one default app.
 */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app on the first call and returns it on later calls. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }
}
