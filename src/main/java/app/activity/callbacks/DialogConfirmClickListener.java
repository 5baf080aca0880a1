/*
 * Confirm-button handler for a MessageDialog: it cancels the wrapped dialog and then runs the
 * caller's action, such as the onConfirm step that ForgetDeviceRunnable passes in.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class DialogConfirmClickListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final Runnable action;

    public DialogConfirmClickListener(MessageDialog messageDialog, Runnable runnable) {
        this.dialog = messageDialog;
        this.action = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogWrapper wrapper = this.dialog;
        Runnable action = this.action;
        // Cancel comes first, so the dialog is already closed when the action runs.
        wrapper.dialog.cancel();
        action.run();
    }
}
