/*
 * Click handler that leaves the favorite contacts notification screen for NotificationActivity. It
 * forwards this screen's navigateHome flag as the NAVIGATION_STRATEGY_HOME extra, then finishes
 * the favorites screen so that back does not return to it.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.view.View;

import com.hp.wearable_template_app.activity.NotificationActivity;
import com.hp.wearable_template_app.activity.NotificationFavoriteContactsActivity;

public final class FavoriteContactsNavListener implements View.OnClickListener {
    public final NotificationFavoriteContactsActivity activity;

    public FavoriteContactsNavListener(NotificationFavoriteContactsActivity notificationFavoriteContactsActivity) {
        this.activity = notificationFavoriteContactsActivity;
    }

    @Override
    public final void onClick(View view) {
        NotificationFavoriteContactsActivity activity = this.activity;
        Intent intent = new Intent(activity, NotificationActivity.class);
        intent.putExtra("NAVIGATION_STRATEGY_HOME", activity.navigateHome);
        activity.startActivity(intent);
        // Finishing after startActivity removes this screen once the new one is launched.
        activity.finish();
    }
}
