package app.sync;

import app.device.command2.BaseObj;

public final class SyncFinishTask implements Runnable {
      public final PreferenceSyncService service;
      public final BaseObj result;

      public SyncFinishTask(PreferenceSyncService service, BaseObj result) {
          this.service = service;
          this.result = result;
      }

      /**
       * Handles the activity goal reply. When Idle, the reply is dropped. A success records the
       * step. A full sync completes only if it was at SyncActivityGoal and is otherwise marked
       * failed. A failure always marks it failed.
       */
      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          BaseObj result = this.result;
          PreferenceSyncService.SyncState completed = PreferenceSyncService.SyncState.SyncCompleted;
          PreferenceSyncService.SyncState failed = PreferenceSyncService.SyncState.SyncFailed;
          service.retryCount = 0;
          if (service.state != PreferenceSyncService.SyncState.Idle) {
              if (result.success) {
                  PreferenceSyncService.SyncState activityGoal = PreferenceSyncService.SyncState.SyncActivityGoal;
                  service.recordStep(false, activityGoal);
                  if (service.syncAll) {
                      if (service.state == activityGoal) {
                          service.state = completed;
                      } else {
                          service.state = failed;
                      }
                  } else {
                      service.state = completed;
                  }
              } else {
                  service.state = failed;
              }
              service.handler.post(service.syncRunnable);
          }
      }
}
