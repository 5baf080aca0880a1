/*
 * When the BLE flag turns false, stops the helper's battery polling and queues a NotAvailable
 * state with level 0 through StateUpdateRunnable.
 */
package app.sync;

import android.os.Handler;

import app.ble.callback.FlagListener;

/**
 * On loss of the flag, stops battery polling and reports the battery as not available.
 */
public final class ConnectivityListener implements FlagListener {
    public final ReadBatteryInfoHelper owner;

    public ConnectivityListener(ReadBatteryInfoHelper owner) {
        this.owner = owner;
    }

    @Override  // app.ble.callback.FlagListener
    public final void onFlag(boolean flag) {
        ReadBatteryInfoHelper helper = owner;
        if (!flag) {
            helper.stopPolling();
            ReadBatteryInfoHelper.BatteryState notAvailable = ReadBatteryInfoHelper.BatteryState.NotAvailable;
            Handler handler = helper.handler;
            // Without a handler the stored state is left as it was; a true flag does nothing at
            // all.
            if (handler != null) {
                handler.post(new StateUpdateRunnable(helper, notAvailable, 0));
            }
        }
    }
}
