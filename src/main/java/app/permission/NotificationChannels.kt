/*
 * Creates an Android notification channel for one of four known channel ids, takes its
 * user-visible name from string resources and registers it with NotificationManager. Any other id
 * throws IllegalStateException before anything is registered.
 */
package app.permission

import android.app.Notification.VISIBILITY_PUBLIC
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.graphics.Color

import com.hp.wearable.tommy.R

import java.util.Locale

object NotificationChannels {


    fun createChannel(context: Context, channelId: String, importance: Int) {
        // The "dfu" name is lower-cased and then has its first character title-cased, so a
        // resource reading "FIRMWARE UPDATE" would become "Firmware update".
        val channelName = when (channelId) {
            "CHANNEL_UPDATES" -> context.getString(R.string.notification_category_updates)
            "CHANNEL_ACTIVITY" -> context.getString(R.string.notification_category_activity)
            "CHANNEL_WATCH" -> context.getString(R.string.notification_category_watch)
            "dfu" -> context.getString(R.string.firmware_update)
                .toLowerCase().replaceFirstChar { it.titlecase(Locale.getDefault()) }
            else -> throw IllegalStateException(
                "Notification Channel doesn't have string associated with it"
            )
        }
        val channel = NotificationChannel(channelId, channelName, importance).apply {
            lightColor = Color.BLUE
            lockscreenVisibility = VISIBILITY_PUBLIC
        }


        // NotificationChannel requires API 26. Registering an id that already exists does not add
        // a second channel.
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
