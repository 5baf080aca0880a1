/*
 * Returns a SyncAllConfigService to Idle with its retry count cleared, so the Idle check in
 * SyncTimeConfigTask can pass again.
 */
package app.sync;

public final class ResetStateTask implements Runnable {
      public final SyncAllConfigService owner;

      public ResetStateTask(SyncAllConfigService owner) {
          this.owner = owner;
      }

      @Override
      public final void run() {
          SyncAllConfigService owner = this.owner;
          owner.retryCount = 0;
          owner.state = SyncAllConfigService.SyncState.Idle;
      }
}
