/*
 * Runnable that starts the service described by its intent from the application context. It uses a
 * foreground start on API 26 and later and a plain start on earlier versions.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class ServiceStarter implements Runnable {
    public final Context context;
    public final Intent intent;

    public ServiceStarter(Context context, Intent intent) {
        super();
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Context applicationContext = this.context.getApplicationContext();
        // From Android O on the service has to be started as a foreground service
        if (Build.VERSION.SDK_INT >= 26) {
            // A service started this way must call startForeground soon afterward, or the system
            // stops it.
            ContextCompat.startForegroundService(applicationContext, this.intent);
        } else {
            applicationContext.startService(this.intent);
        }
    }
}
