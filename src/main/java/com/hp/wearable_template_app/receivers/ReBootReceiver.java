/*
 * Prepares a start intent for MainService with the action "com.hp.action.startforeground" and
 * three prebuilt notifications as extras: connected, not connected and Bluetooth off. The first
 * two open SplashActivity and the third opens the system Bluetooth settings. The intent is handed
 * to ServiceStarter through a Handler 500 ms later rather than used at once.
 */
package com.hp.wearable_template_app.receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.service.ServiceStarter;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.SplashActivity;

/**
 * Start service when the phone restarts
 *
 */
public class ReBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MainService.class);
        serviceIntent.setAction("com.hp.action.startforeground");

        // Notification is Parcelable, so each built notification travels inside the intent as an
        // extra under its own key.
        Notification notificationConnected = buildNotification(context, context.getApplicationContext().getString(R.string.foreground_service_notification_title), context.getApplicationContext().getString(R.string.foreground_service_notification_connected));
        serviceIntent.putExtra("foreground_service_notification_connected", notificationConnected);

        Notification notificationDisconnected = buildNotification(context, context.getApplicationContext().getString(R.string.foreground_service_notification_title), context.getApplicationContext().getString(R.string.foreground_service_notification_not_connected));
        serviceIntent.putExtra("foreground_service_notification_not_connected", notificationDisconnected);

        String title = context.getApplicationContext().getString(R.string.foreground_service_notification_title);
        String subtitle = context.getApplicationContext().getString(R.string.foreground_service_notification_bluetooth_off);
        Intent notificationIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The Bluetooth-off notification is built inline rather than through buildNotification
        // because its tap opens the system Bluetooth settings instead of SplashActivity.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_WATCH")
                .setSmallIcon(R.drawable.ic_stat)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0));

        Notification notificationBluetoothOut = notificationBuilder.build();
        serviceIntent.putExtra("foreground_service_notification_bluetooth_off", notificationBluetoothOut);

        // new Handler() with no argument binds to the calling thread's Looper. onReceive runs on
        // the main thread, so the ServiceStarter runnable runs there after 500 ms.
        new Handler().postDelayed(new ServiceStarter(context, serviceIntent), 500);
    }

    /**
     * Builds a notification on "CHANNEL_WATCH" whose tap opens SplashActivity. Both calls from
     * onReceive pass identical intents with request code 0, so they get the same PendingIntent.
     */
    public final Notification buildNotification(Context context, String title, String subtitle) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_WATCH")
                .setSmallIcon(R.drawable.ic_stat)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, defaultFlags));
        return notificationBuilder.build();
    }

    /**
     * Passed as the PendingIntent flags in buildNotification; 0 requests no update, cancel or
     * one-shot behaviour.
     */
    public static final int defaultFlags = 0;
}
