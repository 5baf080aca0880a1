package app.activity.callbacks;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import app.dialog.ContentDialog;
import app.json.JsonConverter;
import app.model.config.WatchConfig;
import app.settings.AppUtils;
import app.view.SupportDialogView;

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
        // With a device, the parsed contacts go to SupportContactsCallback. Without one, the
        // dialog is built and shown here.
        if (activity.device != null) {
            activity.showLoading();
            SupportContactsCallback callback = new SupportContactsCallback(activity);
            WatchConfig config = WatchConfig.defaults;
            AssetManager assets = activity.getAssets();
            if (AppUtils.assetExists(assets, config.supportContactsFile)) {
                String json = AppUtils.readAsset(assets, config.supportContactsFile);
                callback.onLoaded(new JsonConverter().fromJson(json, SupportContacts.class));
            } else {
                Log.e("SupportContactService", "Local support contact file doesn't exists");
                // A missing file still reaches the callback, with null contacts.
                callback.onLoaded(null);
            }
        } else {
            WatchConfig config = WatchConfig.defaults;
            AssetManager assets = activity.getAssets();
            if (AppUtils.assetExists(assets, config.supportContactsFile)) {
                String json = AppUtils.readAsset(assets, config.supportContactsFile);
                SupportContacts contacts = new JsonConverter().fromJson(json, SupportContacts.class);
                // Loading is hidden before the dialog opens, in both branches.
                activity.hideLoading();
                new ContentDialog(activity, activity.getString(R.string.customer_support_help_label), new SupportDialogView(activity, contacts)).dialog
                        .show();
            } else {
                Log.e("SupportContactService", "Local support contact file doesn't exists");
                activity.hideLoading();
                // A missing file still opens the dialog, with null contacts.
                new ContentDialog(activity, activity.getString(R.string.customer_support_help_label), new SupportDialogView(activity, null)).dialog.show();
            }
        }
    }
}
