package app.sync;

import app.model.config.WatchPrefs;

public final class RefreshScheduleTask implements Runnable {
      public final StepDataManager owner;

      public RefreshScheduleTask(StepDataManager owner) {
          this.owner = owner;
      }

      /**
       * Reloads preferences on each run. Reads the step count when tracking is on and connected;
       * otherwise it schedules another refresh after getRefreshDelay.
       */
      @Override
      public final void run() {
          StepDataManager owner = this.owner;
          WatchPrefs prefs = new WatchPrefs(owner.service.getApplicationContext());
          prefs.loadPreferences();
          if (prefs.activityTrackingEnabled && owner.service.isBleConnected()) {
              owner.service.readGoalEntry();
          } else {
              owner.scheduleRefresh(owner.getRefreshDelay());
          }
      }
}
