/*
 * Posts a battery notification whose text depends on the "BatteryLevel" int extra: below 100 gives
 * the level subtitle, 100 or more gives the charged subtitle. Tapping the notification opens
 * HomeActivity in a fresh task.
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

public class BatteryLevelNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so it yields the level message. A value of 99 also gives the
        // level message, and 100 gives the charged one.
        int batteryLevel = intent.getIntExtra("BatteryLevel", 0);
        String message;
        if (batteryLevel < 100) {
            message = context.getString(R.string.notification_battery_level_ticket_subtitle);
        } else {
            message = context.getString(R.string.notification_battery_charged_ticket_subtitle);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent openAppIntent = new Intent(context, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. Combined with
        // CLEAR_TASK, the task is emptied before HomeActivity starts.
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_WATCH")
                .setSmallIcon(R.drawable.ic_stat)
                .setTicker(message)
                .setContentTitle(context.getString(R.string.foreground_service_notification_title))
                .setContentText(message)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Posting again with id 390 replaces the previous battery notification instead of adding a
        // second one.
        notificationManager.notify(390, notification);
    }
}
