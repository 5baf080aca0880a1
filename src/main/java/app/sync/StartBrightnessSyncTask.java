package app.sync;

import android.util.Log;

public final class StartBrightnessSyncTask implements Runnable {
      public final PreferenceSyncService service;

      public StartBrightnessSyncTask(PreferenceSyncService service) {
          this.service = service;
      }

      /**
       * Starts a full sync from Idle. With syncAll set, each success advances through brightness,
       * clock format, do-not-disturb and activity tracking. Otherwise it reports failure.
       */
      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          if (service.state == PreferenceSyncService.SyncState.Idle) {
              // sync all preferences, starting with brightness
              service.syncAll = true;
              service.state = PreferenceSyncService.SyncState.SyncBrightness;
              service.settings.reset();
              service.handler.post(service.syncRunnable);
          } else {
              Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
              service.notifyResult(false);
          }
      }
}
