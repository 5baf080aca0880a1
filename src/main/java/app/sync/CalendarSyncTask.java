/*
 * Runs when the calendar step of the sync finishes. A failed result is only logged, and the
 * service still moves to SyncWorldClock, calls setListening(false) for the calendar step and posts
 * its sync runnable.
 */
package app.sync;

import android.util.Log;

public final class CalendarSyncTask implements Runnable {

  public final SyncAllConfigService service;
  public final boolean succeeded;

  public CalendarSyncTask(SyncAllConfigService service, boolean succeeded) {
    this.service = service;
    this.succeeded = succeeded;
  }

  @Override
  public final void run() {
    final SyncAllConfigService service = this.service;
    final boolean succeeded = this.succeeded;
    // A failure does not stop the sequence, because the state advances below in both cases.
    if (!succeeded) {
      Log.e("SyncAllConfigService", "Calendar sync failed. Ignore this task.");
    }
    service.state = SyncAllConfigService.SyncState.SyncWorldClock;
    service.setListening(false, SyncAllConfigService.SyncState.SyncCalendar);
    service.handler.post(service.syncRunnable);
  }
}
