/*
 * Handles clicks on the message dialog's right button. It dismisses the dialog first, then passes
 * the click to the caller's listener if one was given, so a null listener makes the button only
 * close the dialog.
 */
package app.dialog;

import android.view.View;

public final class DialogRightButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final View.OnClickListener clickListener;

    public DialogRightButtonListener(MessageDialog dialog, View.OnClickListener clickListener) {
        this.dialog = dialog;
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(View view) {
        DialogWrapper dialogWrapper = this.dialog;
        View.OnClickListener listener = this.clickListener;

        dialogWrapper.dialog.dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
