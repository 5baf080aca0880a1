/*
 * Delayed check that onFlag posts 60 seconds after a connected flag arrives without a BLE link. It
 * restarts the connection only if the watch is ready and the link is still down.
 */
package app.service.listener;

public final class DisconnectCheckRunnable implements Runnable {
    public final ConnectionStatusListener connection;

    @Override
    public final void run() {
        String.format("mDisconnectRunnable(isConnected=%s, isConnectionAvailable=%s)", connection.service.isWatchReady(), connection.service.isBleConnected());
        if (connection.service.isWatchReady() && !connection.service.isBleConnected()) {
            connection.service.restartConnection();
        }
    }

    public DisconnectCheckRunnable(ConnectionStatusListener connection) {
        this.connection = connection;
    }
}
