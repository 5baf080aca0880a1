/*
 * Removes one connection listener from the sync service's list when run. removeListener posts it
 * on the service's main-looper handler, so the removal happens on that thread rather than the
 * caller's. An absent listener or a null list is ignored.
 */
package app.worldclock.service;

import app.worldclock.callback.ConnectionListener;

import java.util.List;

public final class RemoveListenerRun implements Runnable {
    public final WorldClockSyncService service;
    public final ConnectionListener listener;

    @Override
    public final void run() {
        WorldClockSyncService service = this.service;
        ConnectionListener listener = this.listener;
        List<ConnectionListener> listeners = service.listeners;
        if (listeners != null && listeners.contains(listener)) {
            service.listeners.remove(listener);
        }
    }

    public RemoveListenerRun(WorldClockSyncService worldClockSyncService, ConnectionListener connectionListener) {
        this.service = worldClockSyncService;
        this.listener = connectionListener;
    }
}
