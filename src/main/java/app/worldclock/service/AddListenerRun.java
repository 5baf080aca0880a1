/*
 * Adds one connection listener to the sync service's list when run. It skips a listener that is
 * already present, so each listener is notified once per outcome, and does nothing when the list
 * is null because the service's constructor returned early.
 */
package app.worldclock.service;

import app.worldclock.callback.ConnectionListener;

import java.util.List;

public final class AddListenerRun implements Runnable {
    public final WorldClockSyncService service;
    public final ConnectionListener listener;

    @Override
    public final void run() {
        WorldClockSyncService service = this.service;
        ConnectionListener listener = this.listener;
        List<ConnectionListener> listeners = service.listeners;
        if (listeners != null && !listeners.contains(listener)) {
            service.listeners.add(listener);
        }
    }

    public AddListenerRun(WorldClockSyncService worldClockSyncService, ConnectionListener connectionListener) {
        this.service = worldClockSyncService;
        this.listener = connectionListener;
    }
}
