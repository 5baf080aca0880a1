/*
 * Shows or clears a firmware-update notification based on the boolean "IsFirmwareUpdateAvailable"
 * extra: true posts it under id 0 and false cancels id 0. The notification opens HomeActivity once
 * and is dismissed when tapped.
 */
package com.hp.wearable_template_app.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

public class NewSoftwareAvailableReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as false, so such a broadcast only removes the notification.
        Boolean updateAvailable = intent.getBooleanExtra("IsFirmwareUpdateAvailable", false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!updateAvailable) {
            notificationManager.cancel(0);
            return;
        }

        Intent openAppIntent = new Intent(context, HomeActivity.class);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "dfu")
                .setSmallIcon(R.drawable.ic_stat)
                .setTicker(context.getString(R.string.firmware_notification_ticket_title))
                .setContentTitle(context.getString(R.string.foreground_service_notification_title))
                .setContentText(context.getString(R.string.firmware_notification_title))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        // ReachGoalReceiver also uses id 0, so each receiver's post replaces the other's
        // notification, and the cancel above removes either one.
        notificationManager.notify(0, notification);
    }
}
