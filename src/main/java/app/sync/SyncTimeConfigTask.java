/*
 * Starts a full configuration sync at SetTimeConfig when the SyncAllConfigService is Idle and has
 * a service. Otherwise it only logs, and unlike the PreferenceSyncService tasks, no listener is
 * told of the refusal.
 */
package app.sync;

import android.util.Log;

public final class SyncTimeConfigTask implements Runnable {
      public final SyncAllConfigService owner;

      public SyncTimeConfigTask(SyncAllConfigService owner) {
          this.owner = owner;
      }

      @Override
      public final void run() {
          SyncAllConfigService owner = this.owner;
          if (owner.state == SyncAllConfigService.SyncState.Idle && owner.service != null) {
              owner.state = SyncAllConfigService.SyncState.SetTimeConfig;
              owner.handler.post(owner.syncRunnable);
          } else {
              Log.e("SyncAllConfigService", "Ignore sync request. Sync process is running.");
          }
      }
}
