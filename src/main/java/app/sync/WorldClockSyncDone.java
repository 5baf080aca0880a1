/*
 * Runs when the world clock sync finishes and moves the all-config sync on to SyncPreference. It
 * then removes the world clock listener and reposts the driver runnable.
 */
package app.sync;

import android.util.Log;

public final class WorldClockSyncDone implements Runnable {

    public final SyncAllConfigService owner;
    public final boolean success;

    public WorldClockSyncDone(SyncAllConfigService owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        final SyncAllConfigService owner = this.owner;
        final boolean success = this.success;
        // A failure is only logged; the remaining steps still run.
        if (!success) {
            Log.e(SyncAllConfigService.class.getSimpleName(), "World Clock sync failed. Ignore this task.");
        }
        owner.state = SyncAllConfigService.SyncState.SyncPreference;
        owner.setListening(false, SyncAllConfigService.SyncState.SyncWorldClock);
        owner.handler.post(owner.syncRunnable);
    }
}
