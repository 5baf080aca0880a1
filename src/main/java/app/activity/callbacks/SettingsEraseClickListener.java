/*
 * Click listener for the forget-device dialog's first button, which ForgetDeviceDialogRunnable
 * wires up. It runs the settings activity's unpair action and then dismisses the dialog, so the
 * dialog stays open until performUnpairAction returns.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsEraseClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final MessageDialog dialog;

    public SettingsEraseClickListener(SettingsActivity settingsActivity, MessageDialog messageDialog) {
        this.activity = settingsActivity;
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        DialogWrapper dialogWrapper = this.dialog;
        settingsActivity.performUnpairAction();
        dialogWrapper.dialog.dismiss();
    }
}
