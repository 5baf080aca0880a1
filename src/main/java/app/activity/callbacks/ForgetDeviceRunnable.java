/*
 * Builds and shows the confirmation dialog for removing the watch in settings. It uses the
 * caller's title and a description picked by the current unpair option. Its single OK button
 * cancels the dialog and runs the caller's onConfirm action.
 */
package app.activity.callbacks;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.SettingsActivity;

import app.dialog.MessageDialog;

public final class ForgetDeviceRunnable implements Runnable {
    public final SettingsActivity activity;
    public final String title;
    public final Runnable onConfirm;

    public ForgetDeviceRunnable(SettingsActivity settingsActivity, String str, Runnable runnable) {
        this.activity = settingsActivity;
        this.title = str;
        this.onConfirm = runnable;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        String title = this.title;
        Runnable onConfirm = this.onConfirm;
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(title);
        // OnlySignOut gets the signed-out text; every other unpair option gets the forget-device
        // text.
        dialog.setMessage(activity.getString(activity.unpairOption == SettingsActivity.UnpairOption.OnlySignOut ? R.string.signed_out_description : R.string.forget_device_description));
        // Both second-button arguments are null, so the dialog has only the OK button.
        dialog.setButtons(activity.getString(R.string.btn_OK), new DialogConfirmClickListener(dialog, onConfirm), null, null);
        dialog.show();
    }
}
