/*
 * Handles the device's reply to the last step of a preference sync. It clears the retry count,
 * sets the step to SyncCompleted or SyncFailed, and posts syncRunnable to act on it. A reply that
 * arrives while the service is Idle is dropped without posting.
 */
package app.sync;

import app.device.command2.BaseObj;

public final class SyncFinishTask implements Runnable {
      public final PreferenceSyncService service;
      public final BaseObj result;

      public SyncFinishTask(PreferenceSyncService service, BaseObj result) {
          this.service = service;
          this.result = result;
      }

      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          BaseObj result = this.result;
          PreferenceSyncService.SyncStep completed = PreferenceSyncService.SyncStep.SyncCompleted;
          PreferenceSyncService.SyncStep failed = PreferenceSyncService.SyncStep.SyncFailed;
          service.retryCount = 0;
          if (service.step != PreferenceSyncService.SyncStep.Idle) {
              if (result.ok) {
                  PreferenceSyncService.SyncStep activityGoal = PreferenceSyncService.SyncStep.SyncActivityGoal;
                  // In a full (busy) sync, success also needs the step to equal SyncActivityGoal
                  // after updateSyncStep; any other step is treated as failure. A single-step sync
                  // completes on any success.
                  service.updateSyncStep(false, activityGoal);
                  if (service.busy) {
                      if (service.step == activityGoal) {
                          service.step = completed;
                      } else {
                          service.step = failed;
                      }
                  } else {
                      service.step = completed;
                  }
              } else {
                  service.step = failed;
              }
              service.handler.post(service.syncRunnable);
          }
      }
}
