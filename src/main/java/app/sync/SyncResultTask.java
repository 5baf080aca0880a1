/*
 * Handles the device's reply to one preference write during a PreferenceSyncService sync. After
 * clearing the retry count it picks the next step and posts syncRunnable, and it ignores replies
 * that arrive while Idle. A single-step sync finishes on success, and any failure ends with
 * SyncFailed.
 */
package app.sync;

import app.device.command2.BaseObj;

public final class SyncResultTask implements Runnable {
      public final PreferenceSyncService service;
      public final BaseObj result;

      public SyncResultTask(PreferenceSyncService service, BaseObj result) {
          this.service = service;
          this.result = result;
      }

      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          BaseObj result = this.result;
          PreferenceSyncService.SyncStep doNotDisturb = PreferenceSyncService.SyncStep.SyncDoNotDisturb;
          PreferenceSyncService.SyncStep clockFormat = PreferenceSyncService.SyncStep.SyncClockFormat;
          service.retryCount = 0;
          PreferenceSyncService.SyncStep state = service.step;
          if (state != PreferenceSyncService.SyncStep.Idle) {
              if (result.ok) {
                  // In a full sync, each success records the finished step through updateSyncStep
                  // and moves on: brightness, clock format, do not disturb, then activity
                  // tracking. For any other step, syncRunnable is posted with the step unchanged.
                  if (service.busy) {
                      // move on to the next preference
                      switch (state) {
                          case SyncBrightness:
                              service.updateSyncStep(false, PreferenceSyncService.SyncStep.SyncBrightness);
                              service.step = clockFormat;
                              break;
                          case SyncClockFormat:
                              service.updateSyncStep(false, clockFormat);
                              service.step = doNotDisturb;
                              break;
                          case SyncDoNotDisturb:
                              service.updateSyncStep(false, doNotDisturb);
                              service.step = PreferenceSyncService.SyncStep.SyncActivityTracking;
                              break;
                          default:
                              break;
                      }
                  } else {
                      service.step = PreferenceSyncService.SyncStep.SyncCompleted;
                  }
              } else {
                  service.step = PreferenceSyncService.SyncStep.SyncFailed;
              }
              service.handler.post(service.syncRunnable);
          }
      }
}
