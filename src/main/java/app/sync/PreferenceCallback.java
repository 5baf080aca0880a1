/*
 * Forwards PreferenceSyncService state changes to a SyncAllConfigService, but only while it is in
 * SyncPreference. The pending syncRunnable is then removed, and PreferenceSyncDone is posted with
 * the result.
 */
package app.sync;

public final class PreferenceCallback implements ServiceStateListener {
      public final SyncAllConfigService owner;

      public PreferenceCallback(SyncAllConfigService owner) {
          this.owner = owner;
      }

      @Override
      public final void onStateChanged(boolean success) {
          SyncAllConfigService owner = this.owner;
          if (owner.state == SyncAllConfigService.SyncState.SyncPreference) {
              owner.handler.removeCallbacks(owner.syncRunnable);
              owner.handler.post(new PreferenceSyncDone(owner, success));
          }
      }
}
