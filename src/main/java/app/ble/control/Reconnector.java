package app.ble.control;

import android.os.Handler;
import android.os.HandlerThread;

public final class Reconnector implements Runnable {

    public final NormalModeController owner;
    public final boolean              forceReconnect;
    public final String               reason;

    public Reconnector(NormalModeController owner, boolean forceReconnect, String reason) {
        this.owner = owner;
        this.forceReconnect = forceReconnect;
        this.reason = reason;
    }

    @Override
    public final void run() {
        NormalModeController controller = this.owner;
        boolean force = this.forceReconnect;
        String reason = this.reason;
        // Does nothing while connected unless forced. Forcing also marks services as not
        // discovered.
        if (!controller.isConnected() || force) {
            controller.reconnectReason = reason;
            if (force) controller.servicesDiscovered = false;
            // Any pending run and the old thread are dropped first, so only one reconnect thread
            // and runnable exist at a time.
            if (controller.reconnectHandler != null)
                controller.reconnectHandler.removeCallbacks(controller.reconnectRunnable);
            if (controller.reconnectThread != null)
                controller.reconnectThread.quitSafely();
            controller.reconnectThread = new HandlerThread("ReconnectThread");
            controller.reconnectThread.start();
            controller.reconnectHandler = new Handler(controller.reconnectThread.getLooper());
            // The timestamp is taken just before the first post.
            controller.lastReconnectTime = System.currentTimeMillis();
            controller.reconnectHandler.post(controller.reconnectRunnable);
        }
    }

}
