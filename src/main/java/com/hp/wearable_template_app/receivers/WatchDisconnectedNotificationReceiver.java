/*
 * Posts a watch-disconnected notification under id 391 that opens HomeActivity in a cleared task;
 * the same string serves as both ticker and body.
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

public class WatchDisconnectedNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent openAppIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK, and it empties the task before
        // HomeActivity starts.
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This intent equals the one in BatteryLevelNotificationReceiver and both use request code
        // 0, so they share one PendingIntent. FLAG_UPDATE_CURRENT keeps that PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_WATCH")
                .setSmallIcon(R.drawable.ic_stat)
                .setTicker(context.getString(R.string.connection_disabled))
                .setContentTitle(context.getString(R.string.foreground_service_notification_title))
                .setContentText(context.getString(R.string.connection_disabled))
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Posting again with id 391 replaces the earlier disconnect notice.
        notificationManager.notify(391, notification);
    }
}
