package app.sync;

import android.util.Log;

public final class BrightnessSyncTask implements Runnable {
      public final PreferenceSyncService service;
      public final int value;

      public BrightnessSyncTask(PreferenceSyncService service, int value) {
          this.service = service;
          this.value = value;
      }

      /**
       * Starts a brightness-only sync, but only from Idle. Otherwise it reports failure at once
       * and leaves the running sync untouched. Settings are reset before the value is set.
       */
      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          int value = this.value;
          if (service.state == PreferenceSyncService.SyncState.Idle) {
              service.syncAll = false;
              service.state = PreferenceSyncService.SyncState.SyncBrightness;
              service.settings.reset();
              service.settings.brightness = value;
              service.handler.post(service.syncRunnable);
          } else {
              Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
              service.notifyResult(false);
          }
      }
}
