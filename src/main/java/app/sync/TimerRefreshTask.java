package app.sync;

import app.model.config.WatchPrefs;

public final class TimerRefreshTask implements Runnable {
      public final StepDataManager.RefreshTimerTask task;

      public TimerRefreshTask(StepDataManager.RefreshTimerTask task) {
          this.task = task;
      }

      /**
       * Reloads preferences on each run. Reads the step count when tracking is on and connected;
       * otherwise it schedules another refresh after getRefreshDelay.
       */
      @Override
      public final void run() {
          StepDataManager owner = task.getOwner();
          WatchPrefs prefs = new WatchPrefs(owner.service.getApplicationContext());
          prefs.loadPreferences();
          if (prefs.activityTrackingEnabled && owner.service.isBleConnected()) {
              owner.service.readGoalEntry();
          } else {
              long delay = owner.getRefreshDelay();
              owner.scheduleRefresh(delay);
          }
      }
}
