/*
 * Wraps registering a calendar sync listener as a Runnable, so the add can be posted and run as a
 * task.
 */
package app.sync;

public final class AddCalendarCallbackTask implements Runnable {
      public final CalendarSyncHelper owner;
      public final CalendarSyncHelper.CalendarSyncListener callback;

      public AddCalendarCallbackTask(CalendarSyncHelper owner, CalendarSyncHelper.CalendarSyncListener callback) {
          this.owner = owner;
          this.callback = callback;
      }

      /**
       * Adds the callback to owner.mListeners. Unlike AddListenerTask, there is no duplicate check
       * here.
       */
      @Override
      public final void run() {
          CalendarSyncHelper owner = this.owner;
          CalendarSyncHelper.CalendarSyncListener callback = this.callback;
          // Repeated runs with the same callback leave it in the list more than once.
          owner.mListeners.add(callback);
      }
}
