/*
 * Stops reconnecting: it removes pending reconnect runnables from the reconnect handler and asks
 * the reconnect thread to quit, skipping whichever of the two is null.
 */
package app.ble.control;

public final class ThreadCleanup implements Runnable {

    public final NormalModeController owner;

    public ThreadCleanup(NormalModeController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        NormalModeController controller = this.owner;
        if (controller.mReconnectHandler != null)
            controller.mReconnectHandler.removeCallbacks(controller.mReconnectRunnable);
        if (controller.mReconnectThread != null)
            controller.mReconnectThread.quitSafely();
    }

}
