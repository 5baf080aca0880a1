/*
 * Requests a sync of only the brightness setting with the given value, starting from Idle. A
 * request made while another sync runs is logged and reported to listeners as a failure.
 */
package app.sync;

import android.util.Log;

public final class BrightnessSyncTask implements Runnable {
      public final PreferenceSyncService service;
      public final int value;

      public BrightnessSyncTask(PreferenceSyncService service, int value) {
          this.service = service;
          this.value = value;
      }

      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          int value = this.value;
          if (service.step == PreferenceSyncService.SyncStep.Idle) {
              // busy false stops the chain after brightness. Setting the value after
              // loadPreferences keeps the requested value from being overwritten.
              service.busy = false;
              service.step = PreferenceSyncService.SyncStep.SyncBrightness;
              service.settings.loadPreferences();
              service.settings.brightness = value;
              service.handler.post(service.syncRunnable);
          } else {
              Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
              service.notifyListeners(false);
          }
      }
}
