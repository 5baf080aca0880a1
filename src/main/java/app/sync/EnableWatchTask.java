/*
 * Starts a sync at EnableWatch only when the service is Idle and its inner service is set.
 * Otherwise the request is logged and dropped, so a request made while a sync runs has no effect.
 */
package app.sync;

import android.util.Log;

public final class EnableWatchTask implements Runnable {

  public final SyncAllConfigService service;

  public EnableWatchTask(SyncAllConfigService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    final SyncAllConfigService service = this.service;
    if (service.state != SyncAllConfigService.SyncState.Idle || service.service == null) {
      Log.e("SyncAllConfigService", "Ignore sync request. Sync process is running.");
    } else {
      service.state = SyncAllConfigService.SyncState.EnableWatch;
      service.handler.post(service.syncRunnable);
    }
  }
}
