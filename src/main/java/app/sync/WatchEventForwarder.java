/*
 * Forwards every BLE entry to the preference sync: it cancels the pending syncRunnable and queues
 * SyncResultTask with the entry on the service's handler.
 */
package app.sync;

import app.ble.callback.EntryListener;
import app.device.command2.BaseObj;

public final class WatchEventForwarder implements EntryListener {

    public final PreferenceSyncService service;

    public WatchEventForwarder(PreferenceSyncService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final BaseObj baseObj) {
        final PreferenceSyncService service = this.service;
        service.handler.removeCallbacks(service.syncRunnable);
        service.handler.post(new SyncResultTask(service, baseObj));
    }
}
