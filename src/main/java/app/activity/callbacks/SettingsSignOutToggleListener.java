/*
 * Dialog button handler that moves the settings screen's unpair option to a release variant, runs
 * the unpair action with it, and then dismisses the dialog.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsSignOutToggleListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final MessageDialog dialog;

    public SettingsSignOutToggleListener(SettingsActivity settingsActivity, MessageDialog messageDialog) {
        this.activity = settingsActivity;
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.activity;
        DialogWrapper wrapper = this.dialog;
        // OnlySignOut becomes SignOutAndRelease; every other value, including SignOutAndRelease
        // itself, becomes OnlyRelease.
        if (activity.unpairOption == SettingsActivity.UnpairOption.OnlySignOut) {
            activity.unpairOption = SettingsActivity.UnpairOption.SignOutAndRelease;
        } else {
            activity.unpairOption = SettingsActivity.UnpairOption.OnlyRelease;
        }
        // The option is set before performUnpairAction so that the action sees the new value.
        activity.performUnpairAction();
        wrapper.dialog.dismiss();
    }
}
