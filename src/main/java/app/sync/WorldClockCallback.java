/*
 * Passes world clock connection results to a SyncAllConfigService while it is in SyncWorldClock,
 * cancelling the pending syncRunnable and posting WorldClockSyncDone. Results in other states are
 * ignored.
 */
package app.sync;

import app.worldclock.callback.ConnectionListener;

public final class WorldClockCallback implements ConnectionListener {
      public final SyncAllConfigService owner;

      public WorldClockCallback(SyncAllConfigService owner) {
          this.owner = owner;
      }

      @Override
      public final void onConnectionChanged(boolean success) {
          SyncAllConfigService owner = this.owner;
          if (owner.state == SyncAllConfigService.SyncState.SyncWorldClock) {
              owner.handler.removeCallbacks(owner.syncRunnable);
              owner.handler.post(new WorldClockSyncDone(owner, success));
          }
      }
}
