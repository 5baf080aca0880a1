/*
 * A click handler for a home tile that picks its action by HomeMenuItem ordinal. It opens the
 * shop, steps progress, notifications, world clock or settings screen and logs a "Screen_Access"
 * Firebase Analytics event naming that screen. The host must be a HomeActivity because it is cast
 * to start activities, and any other ordinal does nothing.
 */
package app.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.activity.callbacks.ShopRedirectDialogRunnable;
import app.menu.HomeMenuItem;
import app.model.config.WatchConfig;
import app.settings.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;
import com.hp.wearable_template_app.activity.NotificationActivity;
import com.hp.wearable_template_app.activity.SettingsActivity;
import com.hp.wearable_template_app.activity.StepsProgressActivity;
import com.hp.wearable_template_app.activity.WorldClockListActivity;

public final class HomeTileClickListener implements View.OnClickListener {
    public final HomeTilesAdapter.HomeTileActionListener host;
    public final HomeMenuItem tile;

    @Override
    public final void onClick(View view) {
        HomeActivity activity = (HomeActivity) this.host;
        // The ordinal order must match HomeTilesAdapter's bindMenuItem, so a tile runs the action
        // of its label: 0 shop, 1 activity, 2 notifications, 3 world clock, 4 settings.
        int ordinal = this.tile.ordinal();
        if (ordinal == 0) {
            WatchConfig config = WatchConfig.defaults;
            // For this brand name a shop dialog is posted to the UI thread instead of opening
            // brandUrl.
            if (config.brand.equals("Example Brand")) {
                activity.runOnUiThread(new ShopRedirectDialogRunnable(activity));
            } else {
                // Opens brandUrl in whichever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(config.brandUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A null package leaves the intent unrestricted, so the system chooses the
                // handler.
                intent.setPackage(null);
                try {
                    // The shop event is logged only after startActivity succeeds. When no app can
                    // open the URL, ActivityNotFoundException skips the logging and a centered
                    // toast is shown instead.
                    activity.startActivity(intent);
                    Bundle bundle = new Bundle();
                    bundle.putString("description", "Shop");
                    FirebaseAnalytics.getInstance(activity).logEvent("Screen_Access", bundle);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showCenteredToast(activity.getApplicationContext(),
                            activity.getApplicationContext().getString(R.string.no_browser_configured));
                }
            }
        } else if (ordinal == 1) {
            activity.startActivity(new Intent(activity, StepsProgressActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString("description", "Activity");
            FirebaseAnalytics.getInstance(activity).logEvent("Screen_Access", bundle);
        } else if (ordinal == 2) {
            Intent intent = new Intent(activity, NotificationActivity.class);
            intent.putExtra("NAVIGATION_STRATEGY_HOME", true);
            activity.startActivity(intent);
            Bundle bundle = new Bundle();
            bundle.putString("description", "Notification");
            FirebaseAnalytics.getInstance(activity).logEvent("Screen_Access", bundle);
        } else if (ordinal == 3) {
            activity.startActivity(new Intent(activity, WorldClockListActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString("description", "World_Clock");
            FirebaseAnalytics.getInstance(activity).logEvent("Screen_Access", bundle);
        } else if (ordinal == 4) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString("description", "Settings");
            FirebaseAnalytics.getInstance(activity).logEvent("Screen_Access", bundle);
        }
    }

    public HomeTileClickListener(HomeTilesAdapter.HomeTileActionListener homeTileActionListener, HomeMenuItem menuItem) {
        this.host = homeTileActionListener;
        this.tile = menuItem;
    }
}
