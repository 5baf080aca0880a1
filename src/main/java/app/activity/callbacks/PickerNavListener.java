/*
 * Click handler that leaves the notification picker for NotificationActivity. It carries the
 * picker's navigateHome flag as the NAVIGATION_STRATEGY_HOME extra, then finishes the picker so
 * that back does not return to it.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;
import com.hp.wearable_template_app.activity.NotificationPickerActivity;

public final class PickerNavListener implements View.OnClickListener {
    public final NotificationPickerActivity activity;

    public PickerNavListener(NotificationPickerActivity notificationPickerActivity) {
        this.activity = notificationPickerActivity;
    }

    @Override
    public final void onClick(View view) {
        NotificationPickerActivity activity = this.activity;
        Intent intent = new Intent(activity, NotificationActivity.class);
        intent.putExtra("NAVIGATION_STRATEGY_HOME", activity.navigateHome);
        activity.startActivity(intent);
        // The picker is finished only after the new screen has been requested.
        activity.finish();
    }
}
