/*
 * Click handler that closes a MessageDialog by hiding its underlying dialog and then cancelling
 * it.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.HomeActivity;

public final class DialogHideListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public DialogHideListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        DialogWrapper wrapper = this.dialog;
        // On Android, hide() alone only makes the dialog invisible; the cancel() that follows ends
        // it.
        wrapper.dialog.hide();
        wrapper.dialog.cancel();
    }
}
