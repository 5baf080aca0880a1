/*
 * Starts a reconnect attempt when the link is down or a reconnect is forced. It records the target
 * address and replaces the reconnect HandlerThread and its Handler with fresh ones. It then stamps
 * the disconnect time and posts the reconnect runnable there.
 */
package app.ble.control;

import android.os.Handler;
import android.os.HandlerThread;

public final class Reconnector implements Runnable {

    public final NormalModeController owner;
    public final boolean              forceReconnect;
    public final String               address;

    public Reconnector(NormalModeController owner, boolean forceReconnect, String address) {
        this.owner = owner;
        this.forceReconnect = forceReconnect;
        this.address = address;
    }

    @Override
    public final void run() {
        NormalModeController controller = this.owner;
        boolean force = this.forceReconnect;
        String address = this.address;
        if (!controller.isConnected() || force) {
            controller.mDeviceAddress = address;
            // Only a forced reconnect clears mServiceDiscovered; a reconnect from a dropped link
            // keeps its value.
            if (force) controller.mServiceDiscovered = false;
            // Pending reconnect posts are dropped and the old thread is told to quit before its
            // replacement starts.
            if (controller.mReconnectHandler != null)
                controller.mReconnectHandler.removeCallbacks(controller.mReconnectRunnable);
            if (controller.mReconnectThread != null)
                controller.mReconnectThread.quitSafely();
            controller.mReconnectThread = new HandlerThread("ReconnectThread");
            controller.mReconnectThread.start();
            controller.mReconnectHandler = new Handler(controller.mReconnectThread.getLooper());
            controller.mLastBleDisconnectTime = System.currentTimeMillis();
            controller.mReconnectHandler.post(controller.mReconnectRunnable);
        }
    }

}
