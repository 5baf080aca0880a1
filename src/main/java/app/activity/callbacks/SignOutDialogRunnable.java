/*
 * Builds and shows the sign-out confirmation dialog in settings. Cancel is wired to
 * SettingsDismissClickListener and OK to SettingsSignOutClickListener, and both listeners hold the
 * activity and this dialog.
 */
package app.activity.callbacks;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.SettingsActivity;

import app.dialog.MessageDialog;

public final class SignOutDialogRunnable implements Runnable {
    public final SettingsActivity activity;

    public SignOutDialogRunnable(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(activity.getString(R.string.preferences_sign_out));
        dialog.setMessage(activity.getString(R.string.preferences_log_dialog_content));
        dialog.setButtons(activity.getString(R.string.btn_cancel), new SettingsDismissClickListener(activity, dialog),
                activity.getString(R.string.btn_OK), new SettingsSignOutClickListener(activity, dialog));
        // The dialog is shown only after both buttons and their listeners are set.
        dialog.show();
    }
}
