package app.sync;

import android.util.Log;

public final class ActivityTrackingSyncTask implements Runnable {
      public final PreferenceSyncService service;
      public final boolean enabled;

      public ActivityTrackingSyncTask(PreferenceSyncService service, boolean enabled) {
          this.service = service;
          this.enabled = enabled;
      }

      /**
       * Starts an activity-tracking-only sync, but only from Idle. Otherwise it reports failure
       * immediately without touching the running sync. Settings are reset before the flag is set.
       */
      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          boolean enabled = this.enabled;
          if (service.state == PreferenceSyncService.SyncState.Idle) {
              service.syncAll = false;
              service.state = PreferenceSyncService.SyncState.SyncActivityTracking;
              service.settings.reset();
              service.settings.activityTracking = enabled;
              service.handler.post(service.syncRunnable);
          } else {
              Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
              service.notifyResult(false);
          }
      }
}
