/*
 * Opens the screen for one notification item. The item supplies the activity class to start and a
 * category, whose enum constant name is sent as KEY_NOTIFICATION_TYPE along with the navigation
 * flag.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;

public final class NotificationTypeClickListener implements View.OnClickListener {
    public final NotificationActivity activity;
    public final NotificationActivity.NotificationItem target;

    public NotificationTypeClickListener(NotificationActivity notificationActivity, NotificationActivity.NotificationItem notificationItem) {
        this.activity = notificationActivity;
        this.target = notificationItem;
    }

    @Override
    public final void onClick(View view) {
        NotificationActivity activity = this.activity;
        NotificationActivity.NotificationItem item = this.target;
        Intent intent = new Intent();
        intent.setClass(activity, item.targetActivity);
        // name() sends the constant's declared name, so renaming a constant changes the value the
        // target screen receives.
        intent.putExtra("KEY_NOTIFICATION_TYPE", item.category.name());
        // Forwards this screen's isHomeNavigation value unchanged.
        intent.putExtra("NAVIGATION_STRATEGY_HOME", activity.isHomeNavigation);
        // Unlike the back-navigation listeners, this one does not finish the screen, so it stays
        // beneath the new one.
        activity.startActivity(intent);
    }
}
