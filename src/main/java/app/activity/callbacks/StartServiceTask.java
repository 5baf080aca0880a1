/*
 * Runnable that starts the service described by the given intent from the splash activity, using
 * the foreground start from API 26 on.
 */
package app.activity.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.hp.wearable_template_app.activity.SplashActivity;

public final class StartServiceTask implements Runnable {
    public final SplashActivity activity;
    public final Intent intent;

    public StartServiceTask(SplashActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Context activity = this.activity;
        Intent intent = this.intent;
        // From API 26 the start goes through ContextCompat.startForegroundService; below it startService is called directly.
        if (Build.VERSION.SDK_INT >= 26) {
            // Under the platform's rules, a service started this way must call startForeground
            // shortly after it starts.
            ContextCompat.startForegroundService(activity, intent);
        } else {
            activity.startService(intent);
        }
    }
}
