/*
 * Posts a goal-reached notification on "CHANNEL_ACTIVITY" with default sound, vibration and
 * lights. It opens StepsProgressActivity and is dismissed when tapped.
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
import com.hp.wearable_template_app.activity.StepsProgressActivity;

public class ReachGoalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_ACTIVITY")
                .setSmallIcon(R.drawable.ic_stat)
                .setContentTitle(context.getString(R.string.activity_reach_goal_notification_title))
                .setContentText(context.getString(R.string.activity_reach_goal_notification_message))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        //to set the launch Intent Activity
        Intent openAppIntent = new Intent(context, StepsProgressActivity.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent, so only the one
        // from the latest broadcast can still be sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification newNotification = notificationBuilder.build();
        // Sets the auto-cancel bit directly on the built notification, in addition to setting it
        // through the builder.
        newNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // NewSoftwareAvailableReceiver shares id 0, so this post replaces a firmware notification
        // and the reverse.
        notificationManager.notify(0, newNotification);
    }
}
