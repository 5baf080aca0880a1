/*
 * Mirrors Bluetooth on/off changes into MainService. It records the disabled flag and refreshes
 * the foreground notification. It then either schedules a ServiceStartTask on the main looper or
 * restarts the connection.
 */
package app.sync;

import android.os.Handler;

import app.ble.control.BluetoothStateMonitor;

import com.hp.controller.MainService;

// Respond to BT state change

public final class BtStatusListener implements BluetoothStateMonitor.StateListener {
    public final MainService service;

    @Override
    public final void onStateChanged(boolean isOn) {
        service.bluetoothDisabled = !isOn;
        service.updateForegroundNotification();

        String.format(
                "MainService, mBtStatusListener.onStatusChange(%s) = %s",
                new Object[]{
                        Boolean.valueOf(isOn),
                        Boolean.valueOf(service.isBleConnected())
                }
        );
        if (isOn) {
            // On power-on, a ServiceStartTask runs 3000 ms later on the main thread, not at once.
            new Handler(service.getMainLooper()).postDelayed(
                    new ServiceStartTask(service),
                    3000
                    );
        } else {
            // On power-off, the connection is restarted immediately.
            service.restartConnection();
        }
    }

    public BtStatusListener(MainService service) {
        this.service = service;
    }
}
