/*
 * Begins a clock-format sync on the service only from the Idle step: it moves to SyncClockFormat,
 * reloads settings, sets the 24-hour flag and posts syncRunnable. Any other step logs the request
 * as ignored and reports false to the listeners.
 */
package app.sync;

import android.util.Log;

/** Starts syncing the clock format, unless a sync is already running. */
public final class SyncClockFormatTask
  implements Runnable
{
  public final PreferenceSyncService owner;
  public final boolean use24Hour;
  
  @Override
  public final void run() {
    PreferenceSyncService self = this.owner;
    boolean use24h = this.use24Hour;
    // busy is cleared before the step changes, so the new sync starts from a fresh state.
    if (self.step == PreferenceSyncService.SyncStep.Idle) {
      self.busy = false;
      self.step = PreferenceSyncService.SyncStep.SyncClockFormat;
      // Loading comes before the assignment, so the reload cannot overwrite the new flag.
      self.settings.loadPreferences();
      self.settings.clockFormat24H = use24h;
      self.handler.post(self.syncRunnable);
      return;
    }
    Log.e("PreferenceSyncService", "Sync service is running, ignore request.");
    // Listeners hear false rather than waiting for a sync that never starts.
    self.notifyListeners(false);
  }
  
  public SyncClockFormatTask(PreferenceSyncService paramPreferenceSyncService, boolean paramBoolean) {
    this.owner = paramPreferenceSyncService;
    this.use24Hour = paramBoolean;
  }
}
