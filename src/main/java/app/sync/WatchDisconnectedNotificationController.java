/*
 * Cancels the watch-disconnected notification through a lazily created, synchronized singleton.
 * Any exception from the system service is logged instead of thrown.
 */
package app.sync;

import android.app.NotificationManager;
import android.content.Context;

import app.util.Logger;

public class WatchDisconnectedNotificationController {
    public static WatchDisconnectedNotificationController instance;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized WatchDisconnectedNotificationController getInstance() {
        if (instance == null) {
            instance = new WatchDisconnectedNotificationController();
        }
        return instance;
    }

    public void cancelNotification(Context context) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id of the watch-disconnected notification
            mNotificationManager.cancel(391);
        }
        catch (Exception e) {
            Logger.logError(e, Logger.builder("cancelNotification.Exception = "),
                    "WatchDisconnectedNotificationController");
        }

    }
}
