/*
 * Decides whether an activity read may start. It reloads WatchPrefs on every run, then either
 * refuses the request or posts an ActivityReadTask to the helper's handler.
 */
package app.sync;

import android.util.Log;

import app.model.config.WatchPrefs;

/**
 * Starts an activity read when activity tracking is enabled and no read is running.
 */
public final class ReadActivityStarter implements Runnable {
    public final ActivityReadHelper owner;

    public ReadActivityStarter(ActivityReadHelper owner) {
        this.owner = owner;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        ActivityReadHelper helper = owner;
        WatchPrefs prefs = new WatchPrefs(helper.service.getApplicationContext());
        prefs.loadPreferences();
        // Both refusal paths report false and call finishRead, so a refused caller still gets a
        // result.
        if (!prefs.activityTrackingEnabled) {
            Log.e("ReadActivityEntryHelper",
                    "ReadActivityEntryHelper - Activity tracking is disabled. Stop reading and reset state");
            helper.notifyResult(false);
            helper.finishRead();
        } else {
            if (!helper.reading) {
                // The flag is set before posting, so a second run that arrives before the read
                // ends is refused.
                helper.reading = true;
                helper.handler.post(new ActivityReadTask(helper));
            } else {
                Log.e("ReadActivityEntryHelper",
                        "ReadActivityEntryHelper - Read activity already running. Ignore request");
                helper.notifyResult(false);
                helper.finishRead();
            }
        }
    }
}
