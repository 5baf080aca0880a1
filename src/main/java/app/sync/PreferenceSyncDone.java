/*
 * Runs when the preference sync reports done and moves the all-config sync to SyncCompleted. It
 * then removes the preference listener and reposts the driver runnable.
 */
package app.sync;

import android.util.Log;

public final class PreferenceSyncDone implements Runnable {

    public final SyncAllConfigService owner;
    public final boolean success;

    public PreferenceSyncDone(SyncAllConfigService owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        final SyncAllConfigService owner = this.owner;
        final boolean success = this.success;
        // A failed preference sync is only logged. The overall run still ends as completed, not
        // SyncFailed.
        if (!success) {
            Log.e(SyncAllConfigService.class.getSimpleName(), "Preference sync failed. Ignore this task.");
        }
        owner.state = SyncAllConfigService.SyncState.SyncCompleted;
        owner.setListening(false, SyncAllConfigService.SyncState.SyncPreference);
        owner.handler.post(owner.syncRunnable);
    }
}
