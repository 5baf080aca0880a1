/*
 * On each broadcast, posts a terms-and-conditions notification that opens LegalDocumentsActivity.
 * When the static WearableTemplateApplication.onLoginScreen flag is false, it also tries to open
 * that screen directly. If QuotaTracker reports its limit reached, the direct launch is skipped
 * and the intent is stored in WearableTemplateApplication.launchIntent instead.
 */
package com.hp.wearable_template_app.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.location.QuotaTracker;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.WearableTemplateApplication;
import com.hp.wearable_template_app.activity.LegalDocumentsActivity;

public class NewTermsAndConditionsAvailableReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This block only decides between launching now and storing the intent; the notification
        // below is posted whatever it decides, including on the login screen.
        if (!WearableTemplateApplication.onLoginScreen) {
            Intent openAppIntent = new Intent(context, LegalDocumentsActivity.class);
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!QuotaTracker.getInstance().isLimitReached()) {
                // CLEAR_TOP with SINGLE_TOP reuses a LegalDocumentsActivity already at the top of
                // the stack instead of stacking a second copy. The stored intent carries only
                // NEW_TASK.
                openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(openAppIntent);
            } else {
                WearableTemplateApplication.launchIntent = openAppIntent;
            }
        }

        // Declaring openAppIntent again is legal because the earlier one is scoped to the if
        // block. This one clears the task, so the notification opens the screen fresh.
        Intent openAppIntent = new Intent(context, LegalDocumentsActivity.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_UPDATES")
                .setSmallIcon(R.drawable.ic_stat)
                .setTicker(context.getString(R.string.terms_and_conditions_notifications_tickets_title))
                .setContentTitle(context.getString(R.string.foreground_service_notification_title))
                .setContentText(context.getString(R.string.terms_and_conditions_notifications_tickets_subtitle_change))
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Id 389 replaces any previous terms notification.
        notificationManager.notify(389, notification);
    }
}
