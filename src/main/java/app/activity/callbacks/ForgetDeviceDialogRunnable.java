/*
 * Builds and shows the forget-device dialog on the settings activity. The title always comes from
 * a string resource. The stored title string becomes the dialog message, and the stored message
 * string labels the first button. That button runs the unpair action through
 * SettingsEraseClickListener and then dismisses the dialog. The OK button gets a
 * SettingsSignOutToggleListener.
 */
package app.activity.callbacks;

import app.dialog.MessageDialog;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.SettingsActivity;

public final class ForgetDeviceDialogRunnable implements Runnable {
    public final SettingsActivity activity;
    public final String title;
    public final String message;

    public ForgetDeviceDialogRunnable(SettingsActivity settingsActivity, String str, String str2) {
        this.activity = settingsActivity;
        this.title = str;
        this.message = str2;
    }

    @Override
    public final void run() {
        SettingsActivity settingsActivity = this.activity;
        String str = this.title;
        String str2 = this.message;
        MessageDialog messageDialog = new MessageDialog(settingsActivity);
        messageDialog.setTitle(settingsActivity.getString(R.string.forget_device_title));
        messageDialog.setMessage(str);
        // Both listeners receive this dialog, so they can dismiss it.
        messageDialog.setButtons(str2, new SettingsEraseClickListener(settingsActivity, messageDialog), settingsActivity.getString(R.string.btn_OK), new SettingsSignOutToggleListener(settingsActivity, messageDialog));
        messageDialog.show();
    }
}
