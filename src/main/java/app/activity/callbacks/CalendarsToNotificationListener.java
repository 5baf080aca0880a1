/*
 * Click handler that leaves the calendar notification screen for NotificationActivity. It passes
 * along the screen's navigateHome flag under the NAVIGATION_STRATEGY_HOME extra, then finishes the
 * calendar screen so that back does not return to it.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;
import com.hp.wearable_template_app.activity.NotificationCalendarsActivity;

public final class CalendarsToNotificationListener implements View.OnClickListener {
    public final NotificationCalendarsActivity activity;

    public CalendarsToNotificationListener(NotificationCalendarsActivity notificationCalendarsActivity) {
        this.activity = notificationCalendarsActivity;
    }

    @Override
    public final void onClick(View view) {
        NotificationCalendarsActivity activity = this.activity;
        Intent intent = new Intent(activity, NotificationActivity.class);
        // navigateHome is read when the click happens, not when the listener is built.
        intent.putExtra("NAVIGATION_STRATEGY_HOME", activity.navigateHome);
        activity.startActivity(intent);
        activity.finish();
    }
}
