/*
 * Closes the message dialog screen on click. It hides the dialog held in MessageDialogActivity's
 * static messageDialog field, rather than dismissing it, and then finishes the activity.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.MessageDialogActivity;

public final class MessageDialogCloseListener implements View.OnClickListener {
    public final MessageDialogActivity activity;

    public MessageDialogCloseListener(MessageDialogActivity messageDialogActivity) {
        this.activity = messageDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        MessageDialogActivity messageDialogActivity = this.activity;
        MessageDialogActivity.messageDialog.dialog.hide();
        messageDialogActivity.finish();
    }
}
