/*
 * Click listener that unchecks the stored item's category on the notification activity.
 * NotificationCheckedChangeListener passes it when it requests a permission with a rationale for
 * that item.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;

public final class NotificationToggleClickListener implements View.OnClickListener {
    public final NotificationActivity activity;
    public final NotificationActivity.NotificationItem item;

    public NotificationToggleClickListener(NotificationActivity notificationActivity, NotificationActivity.NotificationItem notificationItem) {
        this.activity = notificationActivity;
        this.item = notificationItem;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setCategoryUnchecked(this.item.category);
    }
}
