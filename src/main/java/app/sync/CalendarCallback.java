/*
 * Forwards calendar sync results to a SyncAllConfigService, acting only while it is in the
 * SyncCalendar state. Results that arrive in any other state are ignored.
 */
package app.sync;

public final class CalendarCallback implements CalendarSyncHelper.CalendarSyncListener {
      public final SyncAllConfigService owner;

      public CalendarCallback(SyncAllConfigService owner) {
          this.owner = owner;
      }

      @Override
      public final void onSyncChanged(boolean success) {
          SyncAllConfigService owner = this.owner;
          if (owner.state == SyncAllConfigService.SyncState.SyncCalendar) {
              owner.handler.removeCallbacks(owner.syncRunnable);
              owner.handler.post(new CalendarSyncTask(owner, success));
          }
      }
}
