/*
 * Begins an activity-goal sync on the service only from the Idle step: it moves to
 * SyncActivityGoal, reloads settings, writes the timestamp field's value to dailyGoalStep and
 * posts syncRunnable. Otherwise it logs and reports false to the listeners.
 */
package app.sync;

import android.util.Log;

// Starts syncing the activity goal, unless a sync is already running.


public final class SyncGoalTask
  implements Runnable
{
  public final long timestamp;
  public final PreferenceSyncService owner;
  
  @Override
  public final void run() {
    PreferenceSyncService self = this.owner;
    long newGoal = this.timestamp;
    if (self.step == PreferenceSyncService.SyncStep.Idle) {
      // busy is cleared before the step changes, as in the clock-format task.
      self.busy = false;
      self.step = PreferenceSyncService.SyncStep.SyncActivityGoal;
      // Reload first, so stored values do not replace the new goal.
      self.settings.loadPreferences();
      self.settings.dailyGoalStep = newGoal;
      self.handler.post(self.syncRunnable);
    } else {
        Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
      // A rejected request still reaches the listeners as false.
      self.notifyListeners(false);
      return;
    }
  }
  
  public SyncGoalTask(PreferenceSyncService paramPreferenceSyncService, long paramLong) {
    this.owner = paramPreferenceSyncService;
    this.timestamp = paramLong;
  }
}
