/*
 * Wraps unregistering a calendar sync listener as a postable Runnable.
 */
package app.sync;

public final class RemoveCalendarCallbackTask implements Runnable {
      public final CalendarSyncHelper owner;
      public final CalendarSyncHelper.CalendarSyncListener callback;

      public RemoveCalendarCallbackTask(CalendarSyncHelper owner, CalendarSyncHelper.CalendarSyncListener callback) {
          this.owner = owner;
          this.callback = callback;
      }

      /**
       * Removes the callback from owner.mListeners; the counterpart of AddCalendarCallbackTask.
       */
      @Override
      public final void run() {
          CalendarSyncHelper owner = this.owner;
          CalendarSyncHelper.CalendarSyncListener callback = this.callback;
          // Collection remove drops at most one matching entry, so a callback added twice by
          // AddCalendarCallbackTask needs two removals.
          owner.mListeners.remove(callback);
      }
}
