/*
 * Opens customer support contacts from the home screen. The contacts come from the JSON asset
 * named by WatchConfig.defaults.supportInfoOfflineUrl and are parsed with Gson, and a missing
 * asset logs an error and gives null contacts. With mainService set, the result goes to
 * SupportContactsHandler; otherwise a ContentDialog holding a SupportDialogView is shown here.
 */
package app.activity.callbacks;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import app.dialog.ContentDialog;
import app.model.config.WatchConfig;
import app.settings.AppUtils;
import app.view.SupportDialogView;

import com.google.gson.Gson;
import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class SupportContactClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public SupportContactClickListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.activity;
        // With the service bound, the parsed contacts go to SupportContactsHandler. Without it,
        // the dialog is built and shown here.
        if (activity.mainService != null) {
            // Only this branch shows the loading overlay; the other branch hides it without
            // showing it first.
            activity.showLoadingOverlay();
            SupportContactsHandler callback = new SupportContactsHandler(activity);
            WatchConfig config = WatchConfig.defaults;
            AssetManager assets = activity.getAssets();
            if (AppUtils.assetExists(assets, config.supportInfoOfflineUrl)) {
                String json = AppUtils.readAssetText(assets, config.supportInfoOfflineUrl);
                // Both outcomes reach the handler, with null standing for a missing file, so every
                // click produces one handler call.
                callback.showSupportContacts(new Gson().fromJson(json, SupportContacts.class));
            } else {
                Log.e("SupportContactService", "Local support contact file doesn't exists");
                // The handler receives null instead of being skipped, so it still runs after the
                // overlay was shown.
                callback.showSupportContacts(null);
            }
        } else {
            WatchConfig config = WatchConfig.defaults;
            AssetManager assets = activity.getAssets();
            if (AppUtils.assetExists(assets, config.supportInfoOfflineUrl)) {
                String json = AppUtils.readAssetText(assets, config.supportInfoOfflineUrl);
                // Gson's fromJson returns null for empty JSON text, and the dialog then receives
                // null contacts, as it does for a missing file.
                SupportContacts contacts = new Gson().fromJson(json, SupportContacts.class);
                activity.hideLoadingOverlay();
                new ContentDialog(activity, activity.getString(R.string.customer_support_help_label), new SupportDialogView(activity, contacts)).dialog
                        .show();
            } else {
                Log.e("SupportContactService", "Local support contact file doesn't exists");
                activity.hideLoadingOverlay();
                // A missing file still opens the dialog, with null contacts.
                new ContentDialog(activity, activity.getString(R.string.customer_support_help_label), new SupportDialogView(activity, null)).dialog.show();
            }
        }
    }
}
