package app.sync;

import app.model.config.WatchPrefs;

public final class TimerRefreshTask implements Runnable {
      public final StepDataManager.RefreshTimerTask task;

      public TimerRefreshTask(StepDataManager.RefreshTimerTask task) {
          this.task = task;
      }

      /**
       * Reloads preferences on each run. Syncs when sync is enabled and the service is connected;
       * otherwise it schedules another refresh after getRefreshDelay.
       */
      @Override
      public final void run() {
          StepDataManager owner = task.getOwner();
          WatchPrefs prefs = new WatchPrefs(owner.service.getApplicationContext());
          prefs.load();
          if (prefs.syncEnabled && owner.service.isConnected()) {
              owner.service.requestSync();
          } else {
              long delay = owner.getRefreshDelay();
              owner.scheduleRefresh(delay);
          }
      }
}
