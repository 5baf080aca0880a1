/*
 * Fallback posted 5 seconds after onConnected starts a status request. It stops that request and,
 * if the BLE link is up, starts a full sync, which covers the case where onSysSts never arrives.
 */
package app.service.listener;

import com.hp.controller.MainService;

public final class ReconnectCheckRunnable implements Runnable {
    public final ConnectionStatusListener connection;

    @Override
    public final void run() {
        MainService mainService = connection.service;
        mainService.stopBleRequest((byte) 1, connection.connectListener);
        if (connection.service.isBleConnected()) {
            connection.service.getSyncManager().startSync();
        }
    }

    public ReconnectCheckRunnable(ConnectionStatusListener connection) {
        this.connection = connection;
    }
}
