/*
 * Sign-out click listener. It clears the saved legal documents state, marks the unpair option as
 * sign-out only, opens the remove-watch dialog and dismisses its own dialog.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsSignOutClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final MessageDialog dialog;

    public SettingsSignOutClickListener(SettingsActivity settingsActivity, MessageDialog messageDialog) {
        this.activity = settingsActivity;
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        DialogWrapper dialogWrapper = this.dialog;
        // Version and date become empty and acceptance becomes false. Mode 0 is MODE_PRIVATE, and
        // apply writes the values asynchronously.
        settingsActivity.getSharedPreferences("legal_docs_preferences", 0).edit().putString("legal_docs_version", "").putString("legal_docs_date", "").putBoolean("legal_docs_accepted", false).apply();
        // Set before the remove-watch dialog is opened.
        settingsActivity.unpairOption = SettingsActivity.UnpairOption.OnlySignOut;
        settingsActivity.showRemoveWatchDialog();
        dialogWrapper.dialog.dismiss();
    }
}
