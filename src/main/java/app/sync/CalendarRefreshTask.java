/*
 * Resets the calendar helper's state, then tells its listeners the sync did not succeed.
 */
package app.sync;

public final class CalendarRefreshTask implements Runnable {
      public final CalendarSyncHelper owner;

      public CalendarRefreshTask(CalendarSyncHelper owner) {
          this.owner = owner;
      }

      @Override
      public final void run() {
          CalendarSyncHelper owner = this.owner;
          owner.resetState();
          owner.notifyListeners(false);
      }
}
