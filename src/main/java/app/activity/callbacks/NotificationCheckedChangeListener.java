/*
 * Handles a notification category switch being flipped. It first saves, under the item's category,
 * the switch paired with a NotificationToggleUpdateRunnable that applies the new state. When the
 * switch is turned on and the category needs permissions that are not all granted, it queues those
 * permissions. It then asks for the first one with a rationale, passing a listener that unchecks
 * the category. In every other case it calls runCategoryCallback for the category straight away.
 */
package app.activity.callbacks;

import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.Pair;

import c.d.i.permission.AppPermission;
import app.permission.PermissionHelper;
import app.permission.PermissionQueue;

import com.hp.wearable_template_app.activity.NotificationActivity;

import java.util.List;

public final class NotificationCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationActivity activity;
    public final NotificationActivity.NotificationItem item;
    public final SwitchCompat toggle;
    public final TextView statusText;

    public NotificationCheckedChangeListener(NotificationActivity notificationActivity, NotificationActivity.NotificationItem notificationItem, SwitchCompat switchCompat, TextView textView) {
        this.activity = notificationActivity;
        this.item = notificationItem;
        this.toggle = switchCompat;
        this.statusText = textView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        NotificationActivity notificationActivity = this.activity;
        NotificationActivity.NotificationItem notificationItem = this.item;
        SwitchCompat switchCompat = this.toggle;
        TextView textView = this.statusText;
        // Saved before any permission check, so the pending update for this category exists on
        // both paths below.
        notificationActivity.notificationCallbacks.put(notificationItem.category, new Pair<>(switchCompat, new NotificationToggleUpdateRunnable(notificationActivity, textView, z, switchCompat, notificationItem)));
        List permissionsFor = AppPermission.permissionsFor(notificationItem.category);
        // Turning a switch off, a category with no permissions, or permissions that are all
        // granted all skip the request.
        if (z && !permissionsFor.isEmpty() && !AppPermission.areAllGranted(notificationActivity, (AppPermission[]) permissionsFor.toArray(new AppPermission[0]))) {
            notificationActivity.permissionRequest = new PermissionQueue((AppPermission[]) permissionsFor.toArray(new AppPermission[0]));
            AppPermission next = notificationActivity.permissionRequest.next();
            // If the queue yields no permission, control falls through and the callback runs
            // directly.
            if (next != null) {
                PermissionHelper.requestPermissionWithRationale(notificationActivity, new NotificationToggleClickListener(notificationActivity, notificationItem), next);
                return;
            }
        }
        notificationActivity.runCategoryCallback(notificationItem.category);
    }
}
