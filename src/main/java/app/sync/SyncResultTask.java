package app.sync;

import app.device.command2.BaseObj;

public final class SyncResultTask implements Runnable {
      public final PreferenceSyncService service;
      public final BaseObj result;

      public SyncResultTask(PreferenceSyncService service, BaseObj result) {
          this.service = service;
          this.result = result;
      }

      /**
       * Any reply resets retryCount. When Idle, the reply is dropped and nothing is posted. A
       * failure ends the run as SyncFailed. A success ends a single-item sync as SyncCompleted. In
       * a full sync, a success advances brightness, then clock format, then do-not-disturb, then
       * activity tracking. Other states stay unchanged and syncRunnable repeats them.
       */
      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          BaseObj result = this.result;
          PreferenceSyncService.SyncState doNotDisturb = PreferenceSyncService.SyncState.SyncDoNotDisturb;
          PreferenceSyncService.SyncState clockFormat = PreferenceSyncService.SyncState.SyncClockFormat;
          service.retryCount = 0;
          PreferenceSyncService.SyncState state = service.state;
          if (state != PreferenceSyncService.SyncState.Idle) {
              if (result.success) {
                  if (service.syncAll) {
                      // move on to the next preference
                      switch (state) {
                          case SyncBrightness:
                              service.recordStep(false, PreferenceSyncService.SyncState.SyncBrightness);
                              service.state = clockFormat;
                              break;
                          case SyncClockFormat:
                              service.recordStep(false, clockFormat);
                              service.state = doNotDisturb;
                              break;
                          case SyncDoNotDisturb:
                              service.recordStep(false, doNotDisturb);
                              service.state = PreferenceSyncService.SyncState.SyncActivityTracking;
                              break;
                          default:
                              break;
                      }
                  } else {
                      service.state = PreferenceSyncService.SyncState.SyncCompleted;
                  }
              } else {
                  service.state = PreferenceSyncService.SyncState.SyncFailed;
              }
              service.handler.post(service.syncRunnable);
          }
      }
}
