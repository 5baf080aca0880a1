/*
 * Click listener for a settings dialog button. It posts a UI update on the settings activity and
 * then dismisses the dialog. The update is requested before the dismiss, and the clicked view is
 * not used.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsDismissClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final MessageDialog dialog;

    public SettingsDismissClickListener(SettingsActivity settingsActivity, MessageDialog messageDialog) {
        this.activity = settingsActivity;
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        DialogWrapper dialogWrapper = this.dialog;
        settingsActivity.postUiUpdate();
        dialogWrapper.dialog.dismiss();
    }
}
