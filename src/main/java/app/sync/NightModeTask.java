/*
 * Runs only while the watch is connected and paired. Between 20:00 and 22:00, a value in rssi
 * below batteryLevelToNotify cancels the notification, broadcasts the value and clears the
 * controller's enabled flag, so later runs that evening do nothing. Runs outside that window set
 * enabled again, re-arming the check for the next evening.
 */
package app.sync;

import com.hp.controller.MainService;

import app.settings.AppUtils;
import app.model.config.WatchConfig;

import java.util.Calendar;

// Between 20:00 and 22:00, compares the value against the configured threshold once per evening

public final class NightModeTask implements Runnable {
    public final MainService service;
    public final int rssi;

    @Override 
    public final void run() {
        BatteryNotificationController notif = BatteryNotificationController.getInstance();
        if (service.isBleConnected() && service.isWatchPaired()) {
            Calendar scheduler = Calendar.getInstance();
            // Hours 20 and 21 fall inside the window; 22:00 is already outside.
            if (scheduler.get(Calendar.HOUR_OF_DAY) >= 20
                    && scheduler.get(Calendar.HOUR_OF_DAY) < 22) {
                if (notif.enabled) {
                    int thresholdValue = WatchConfig.defaults.batteryLevelToNotify;
                    if (rssi < thresholdValue) {
                        notif.cancelNotification(service.getApplicationContext());
                        AppUtils.sendBatteryLevelBroadcast(service.getApplicationContext(), rssi);
                        notif.enabled = false;
                    } else {
                        if (rssi >= thresholdValue) {
                            notif.cancelNotification(service.getApplicationContext());
                        }
                    }
                }
            } else {
                notif.enabled = true;
            }
        }
    }

    public NightModeTask(MainService service, int rssi) {
        this.service = service;
        this.rssi = rssi;
    }
}
