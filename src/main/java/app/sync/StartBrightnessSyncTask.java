package app.sync;

import android.util.Log;

public final class StartBrightnessSyncTask implements Runnable {
      public final PreferenceSyncService service;

      public StartBrightnessSyncTask(PreferenceSyncService service) {
          this.service = service;
      }

      /**
       * Starts a full sync from Idle. With busy set, each success advances through brightness,
       * clock format, do-not-disturb and activity tracking. Otherwise it reports failure.
       */
      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          if (service.step == PreferenceSyncService.SyncStep.Idle) {
              // sync all preferences, starting with brightness
              service.busy = true;
              service.step = PreferenceSyncService.SyncStep.SyncBrightness;
              service.settings.loadPreferences();
              service.handler.post(service.syncRunnable);
          } else {
              Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
              service.notifyListeners(false);
          }
      }
}
