/*
 * Fires from the alarm that ConnectionStatusListener sets a day after a drop. It cancels the
 * watch-disconnected notification and then broadcasts the WatchDisconnectedNotification action,
 * both through the application context and explicitly.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.AppUtils;
import app.event.codec.ByteUtils;
import app.sync.WatchDisconnectedNotificationController;

import java.util.Calendar;

public class WatchDisconnectAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ByteUtils.formatTimestamp(Calendar.getInstance().getTimeInMillis());
        // Cancelled first, so whatever handles the broadcast below starts with no notification
        // showing.
        WatchDisconnectedNotificationController.getInstance().cancelNotification(context);
        Intent intent2 = new Intent(context.getApplicationContext().getPackageName() + ".WatchDisconnectedNotification");
        context.getApplicationContext().sendBroadcast(intent2);
        AppUtils.sendExplicitBroadcast(context, intent2);
    }
}
