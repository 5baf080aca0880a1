/*
 * Requests a one-step sync of the activity tracking setting. It runs only when the
 * PreferenceSyncService step is Idle. Otherwise the request is dropped, and listeners hear a
 * failure.
 */
package app.sync;

import android.util.Log;

public final class ActivityTrackingSyncTask implements Runnable {
      public final PreferenceSyncService service;
      public final boolean enabled;

      public ActivityTrackingSyncTask(PreferenceSyncService service, boolean enabled) {
          this.service = service;
          this.enabled = enabled;
      }

      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          boolean enabled = this.enabled;
          if (service.step == PreferenceSyncService.SyncStep.Idle) {
              // busy false makes this a single-preference sync. The new value is set after
              // loadPreferences, so the load cannot replace it.
              service.busy = false;
              service.step = PreferenceSyncService.SyncStep.SyncActivityTracking;
              service.settings.loadPreferences();
              service.settings.activityTrackingEnabled = enabled;
              service.handler.post(service.syncRunnable);
          } else {
              Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
              service.notifyListeners(false);
          }
      }
}
