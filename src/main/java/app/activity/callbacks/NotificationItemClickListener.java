/*
 * Click listener bound to one event category that asks the notification activity to uncheck that
 * category. The clicked view is ignored, so the same result follows whichever view it is set on.
 */
package app.activity.callbacks;

import android.view.View;

import app.model.filter.EventCategory;

import com.hp.wearable_template_app.activity.NotificationActivity;

public final class NotificationItemClickListener implements View.OnClickListener {
    public final NotificationActivity activity;
    public final EventCategory type;

    public NotificationItemClickListener(NotificationActivity notificationActivity, EventCategory eventCategory) {
        this.activity = notificationActivity;
        this.type = eventCategory;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setCategoryUnchecked(this.type);
    }
}
