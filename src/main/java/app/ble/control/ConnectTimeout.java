package app.ble.control;

import app.ble.callback.DeviceListener;
import app.status.WatchFailure;

public final class ConnectTimeout implements Runnable {

    public final NormalModeController owner;

    public ConnectTimeout(NormalModeController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        NormalModeController controller = this.owner;
        // State is reset before listeners hear of the timeout. They are notified under
        // mDeviceLock, null entries are skipped, and the code is -1.
        controller.reset();
        synchronized (controller.mDeviceLock) {
            if (controller.mDeviceListeners != null)
                for (DeviceListener listener : controller.mDeviceListeners) {
                    if (listener != null)
                        listener.onDeviceError(WatchFailure.CreateConnectionTimeout, -1);
                }
        }
    }

}
