/*
 * Deferred refresh for the favorite contacts screen: it toggles the empty placeholder from the
 * adapter's current item count and then asks the activity to reload favorites.
 */
package app.activity.callbacks;

import android.view.View;
import com.hp.wearable_template_app.activity.NotificationFavoriteContactsActivity;

public final class FavoriteContactsRefreshRunnable implements Runnable {
    public final NotificationFavoriteContactsActivity activity;

    public FavoriteContactsRefreshRunnable(NotificationFavoriteContactsActivity notificationFavoriteContactsActivity) {
        this.activity = notificationFavoriteContactsActivity;
    }

    @Override
    public final void run() {
        NotificationFavoriteContactsActivity activity = this.activity;
        // The empty view shows only when there are no contacts.
        activity.emptyContainer.setVisibility(activity.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        // The visibility check above uses the adapter's data as it was before this reload, not
        // what the reload brings in.
        activity.reloadFavorites();
    }
}
