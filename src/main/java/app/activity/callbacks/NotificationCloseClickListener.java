/*
 * Closes the notification settings screen on click by finishing the activity. The clicked view is
 * not used.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;

public final class NotificationCloseClickListener implements View.OnClickListener {
    public final NotificationActivity activity;

    public NotificationCloseClickListener(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
