/*
 * Lazily created singleton whose one action removes the notification posted under id 390, logging
 * instead of throwing when that fails.
 */
package app.sync;

import android.app.NotificationManager;
import android.content.Context;

import app.util.Logger;

public final class BatteryNotificationController {
    public static BatteryNotificationController instance;

    public boolean enabled = true;

    /**
     * Synchronized, so threads racing on the first call still end up sharing one instance.
     */
    public static synchronized BatteryNotificationController getInstance() {
        if (instance == null) {
            instance = new BatteryNotificationController();
        }
        return instance;
    }

    public void cancelNotification(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancel matches by id, so this id must equal the one the notification was posted
            // with.
            manager.cancel(390);
        } catch (Exception e) {
            // Exceptions, such as a null manager, are logged and swallowed here.
            Logger.logError(e, Logger.builder("cancelNotification.Exception = "), "BatteryLevelNotificationController");
        }
    }

}
