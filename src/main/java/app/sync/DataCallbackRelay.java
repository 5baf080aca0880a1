package app.sync;

import app.ble.callback.EntryListener;
import app.device.command2.BaseObj;

/** Cancels the pending sync step and posts the received result for finishing. */

public final class DataCallbackRelay
  implements EntryListener
{
  public final PreferenceSyncService owner;
  
  @Override
  public final void onReceive(BaseObj paramBaseResult) {
    PreferenceSyncService self = this.owner;
    // The pending sync step is removed first, so it cannot run after the result has arrived.
    self.handler.removeCallbacks(self.syncRunnable);
    self.handler.post(new SyncFinishTask(self, paramBaseResult));
  }
  
  public DataCallbackRelay(PreferenceSyncService paramPreferenceSyncService) {
    this.owner = paramPreferenceSyncService;
  }
}
