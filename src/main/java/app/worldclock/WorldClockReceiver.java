package app.worldclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link BroadcastReceiver} that forwards received broadcasts of the {@link WorldClockController}
 * to its {@link WorldClockController.WorldClockListener}(s)
 */
public class WorldClockReceiver extends BroadcastReceiver {

    public final WorldClockController controller;

    public WorldClockReceiver(final WorldClockController controller) {
        this.controller = controller;
    }

    /**
     * Called by the Android system when a broadcast intent is received for this object.
     * Passes the intent on to every listener of the controller.
     *
     * @param context context
     * @param intent  intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Walks the controller's live ArrayList. Adding or removing a listener during onBroadcast
        // throws ConcurrentModificationException. The context argument is unused.
        for (final WorldClockController.WorldClockListener listener : controller.listeners) {
            listener.onBroadcast(intent);
        }
    }
}
