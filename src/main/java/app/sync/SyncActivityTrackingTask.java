/*
 * Runs after the activity tracking step of the preference sync replies. It clears the owner's
 * retry count and, unless the owner is Idle, picks the next step from the result and posts the
 * sync runnable. A good result also restarts activity reading, or refreshes calendars when
 * tracking is off, but only while the watch is connected.
 */
package app.sync;

import app.device.command2.BaseObj;

public final class SyncActivityTrackingTask implements Runnable {

  public final PreferenceSyncService.ActivitySyncCallback task;
  public final BaseObj result;

  public SyncActivityTrackingTask(PreferenceSyncService.ActivitySyncCallback task, BaseObj result) {
    this.task = task;
    this.result = result;
  }

  @Override
  public final void run() {
    PreferenceSyncService.ActivitySyncCallback localThis = this.task;
    BaseObj result = this.result;
    PreferenceSyncService.SyncStep localState = PreferenceSyncService.SyncStep.SyncFailed;

    // Reset retry
    localThis.owner.retryCount = 0;

    // An Idle owner ignores the reply: no step is set and nothing is posted.
    if (localThis.owner.step != PreferenceSyncService.SyncStep.Idle) {
      if (result.ok) {
        localState = PreferenceSyncService.SyncStep.SyncActivityTracking;
        localThis.owner.updateSyncStep(false, localState);

        if (localThis.owner.service.isBleConnected()) {
          if (localThis.owner.settings.activityTrackingEnabled) {
            ActivityReadHelper localHelper = localThis.owner.service.refreshHelper;
            localHelper.handler.post(new TimerRestartTask(localHelper));
          } else {
            localThis.owner.service.refreshCalendars();
          }
        }

        // While busy, the step advances to SyncActivityGoal only if updateSyncStep left it at
        // SyncActivityTracking, and any other value means failure. When not busy the sync ends as
        // SyncCompleted.
        if (localThis.owner.busy) {
          if (localThis.owner.step == localState) {
            localThis.owner.step = PreferenceSyncService.SyncStep.SyncActivityGoal;
          } else {
            localThis.owner.step = PreferenceSyncService.SyncStep.SyncFailed;
          }
        } else {
          localThis.owner.step = PreferenceSyncService.SyncStep.SyncCompleted;
        }
      } else {
        localThis.owner.step = PreferenceSyncService.SyncStep.SyncFailed;
      }

      localThis.owner.handler.post(localThis.owner.syncRunnable);
    }
  }
}
