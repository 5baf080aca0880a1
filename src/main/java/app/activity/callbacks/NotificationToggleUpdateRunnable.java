/*
 * Applies a notification category switch change. It updates the status text, disables the switch,
 * logs a feature-toggle analytics event and starts or stops the category's work through
 * AppListManager. It then schedules the toggle, runs refreshes specific to some categories, marks
 * the watch preferences as changed and starts a profile sync. SwitchEnableRunnable re-enables the
 * switch 300 ms later, so it cannot be flipped again while this work is being queued.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.AnalyticsEvent;

import app.model.config.WatchPrefs;
import app.model.filter.EventCategory;
import app.sync.AppListManager;
import app.sync.ControllerCommandTask;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.wearable_template_app.activity.NotificationActivity;

public final class NotificationToggleUpdateRunnable implements Runnable {
    public final NotificationActivity activity;
    public final TextView statusText;
    public final boolean enabled;
    public final SwitchCompat toggle;
    public final NotificationActivity.NotificationItem item;

    public NotificationToggleUpdateRunnable(NotificationActivity notificationActivity, TextView textView, boolean z, SwitchCompat switchCompat, NotificationActivity.NotificationItem notificationItem) {
        this.activity = notificationActivity;
        this.statusText = textView;
        this.enabled = z;
        this.toggle = switchCompat;
        this.item = notificationItem;
    }

    @Override
    public final void run() {
        AnalyticsEvent analyticsEvent;
        NotificationActivity notificationActivity = this.activity;
        TextView textView = this.statusText;
        boolean z = this.enabled;
        SwitchCompat switchCompat = this.toggle;
        NotificationActivity.NotificationItem notificationItem = this.item;
        textView.setEnabled(z);
        switchCompat.setEnabled(false);
        // Maps the category's enum position to an event: 0 calls, 1 calendar, 2 email, 3
        // messaging, 4 other, 5 social. Any other position logs nothing, and reordering
        // EventCategory's constants changes this mapping.
        int ordinal = notificationItem.category.ordinal();
        if (ordinal == 0) {
            analyticsEvent = AnalyticsEvent.FEATURE_NOTIFICATION_CALLS;
        } else if (ordinal == 1) {
            analyticsEvent = AnalyticsEvent.FEATURE_NOTIFICATION_CALENDAR;
        } else if (ordinal == 2) {
            analyticsEvent = AnalyticsEvent.FEATURE_NOTIFICATION_EMAIL;
        } else if (ordinal == 3) {
            analyticsEvent = AnalyticsEvent.FEATURE_NOTIFICATION_MESSAGING;
        } else if (ordinal == 4) {
            analyticsEvent = AnalyticsEvent.FEATURE_NOTIFICATION_OTHER;
        } else if (ordinal != 5) {
            analyticsEvent = null;
        } else {
            analyticsEvent = AnalyticsEvent.FEATURE_NOTIFICATION_SOCIAL;
        }
        if (analyticsEvent != null) {
            // A non-toggle event throws IllegalArgumentException, which ends run before the
            // service work below.
            if (analyticsEvent.getCategory() != analytics.EventCategory.FEATURE_TOGGLE) {
                throw new IllegalArgumentException("This event should be a feature toggle one: " + analyticsEvent);
            }
            // The bundle's key is the event name and its value is "On" or "Off". It is logged
            // under the event category's name; for example, enabling email logs "On" under
            // FEATURE_NOTIFICATION_EMAIL's name.
            String value = z ? "On" : "Off";
            Bundle bundle = new Bundle();
            bundle.putString(analyticsEvent.getEventName(), value);
            FirebaseAnalytics.getInstance(notificationActivity).logEvent(analyticsEvent.getCategory().getCategoryName(), bundle);
        }
        // Enabling queues a ControllerCommandTask on the manager's executor, while disabling calls
        // runInBackground instead.
        if (z) {
            AppListManager appListManager = AppListManager.getInstance(notificationActivity);
            MainService mainService = notificationActivity.mainService;
            EventCategory category = notificationItem.category;
            appListManager.executor.execute(new ControllerCommandTask(mainService, category));
        } else {
            AppListManager.getInstance(notificationActivity).runInBackground(notificationActivity.mainService, notificationItem.category);
        }
        EventCategory eventCategory = notificationItem.category;
        // Scheduled in both cases, with the new state.
        AppListManager.getInstance(notificationActivity).scheduleToggle(notificationActivity.mainService, eventCategory, z);
        if (eventCategory == EventCategory.CALENDAR) {
            // A calendar change asks the service to refresh its listener, whether the switch was
            // turned on or off.
            notificationActivity.mainService.scheduleListenerRefresh();
        }
        // Only turning messaging on sends the local SMS observation broadcast; turning it off
        // sends nothing.
        if (eventCategory == EventCategory.MESSAGING && z) {
            Intent intent = new Intent("ACTION_START_SMS_OBSERVATION");
            LocalBroadcastManager.getInstance(notificationActivity).sendBroadcast(intent);
        }
        // Loads the stored prefs first, so only hasUploaded and lastChangeTime change when they
        // are saved again before the sync starts.
        WatchPrefs watchPrefs = new WatchPrefs(notificationActivity.getApplicationContext());
        watchPrefs.loadPreferences();
        watchPrefs.hasUploaded = false;
        watchPrefs.lastChangeTime = System.currentTimeMillis();
        watchPrefs.savePreferences();
        notificationActivity.mainService.startProfileSync();
        // new Handler() binds to the current thread's looper, so run must be called on a thread
        // that has a looper, such as the UI thread.
        new Handler().postDelayed(new SwitchEnableRunnable(switchCompat), 300L);
    }
}
