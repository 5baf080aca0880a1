/*
 * Starts a preference sync carrying a do-not-disturb window, but only when the service is idle. It
 * sets the first step, reloads stored preferences, overwrites the five DND fields with the
 * constructor values and queues the service's syncRunnable.
 */
package app.sync;

import android.util.Log;

import app.model.config.WatchPrefs;

public final class StartPreferenceSyncTask implements Runnable {

    public StartPreferenceSyncTask(PreferenceSyncService service, boolean dndEnabled, int dndStartHour, int dndStartMinute, int dndEndHour, int dndEndMinute) {
        this.service = service;
        this.dndEnabled = dndEnabled;
        this.dndStartHour = dndStartHour;
        this.dndStartMinute = dndStartMinute;
        this.dndEndHour = dndEndHour;
        this.dndEndMinute = dndEndMinute;
    }

    public final PreferenceSyncService service;
    public final boolean dndEnabled;
    public final int dndStartHour;
    public final int dndStartMinute;
    public final int dndEndHour;
    public final int dndEndMinute;

    @Override
    public final void run() {
        final PreferenceSyncService service = this.service;
        final boolean dndEnabled = this.dndEnabled;
        final int dndStartHour = this.dndStartHour;
        final int dndStartMinute = this.dndStartMinute;
        final int dndEndHour = this.dndEndHour;
        final int dndEndMinute = this.dndEndMinute;
        // Only an idle service accepts the request. A running one answers it with
        // notifyListeners(false) instead of queueing it.
        if (service.step == PreferenceSyncService.SyncStep.Idle) {
            service.busy = false;
            // The step is set before syncRunnable is posted, so the runnable starts at the
            // do-not-disturb step.
            service.step = PreferenceSyncService.SyncStep.SyncDoNotDisturb;
            // Preferences are reloaded before the DND fields are written, so the reload cannot
            // overwrite the values passed in.
            service.settings.loadPreferences();
            WatchPrefs settings = service.settings;
            settings.dndEnabled = dndEnabled;
            settings.dndStartHour = dndStartHour;
            settings.dndStartMinute = dndStartMinute;
            settings.dndEndHour = dndEndHour;
            settings.dndEndMinute = dndEndMinute;
            service.handler.post(service.syncRunnable);
        }
        else {
            Log.e(PreferenceSyncService.class.getSimpleName(), "Sync service is running, ignore request.");
            service.notifyListeners(false);
        }
    }
}
