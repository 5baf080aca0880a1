/*
 * Click listener for a reconnect prompt: on click it cancels the held message dialog, then sends
 * the reconnect activity on to its connect-watch screen.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;
import com.hp.wearable_template_app.activity.ReconnectWatchActivity;

public final class CancelReconnectClickListener implements View.OnClickListener{
    public final ReconnectWatchActivity activity;
    public final MessageDialog task;

    public CancelReconnectClickListener(ReconnectWatchActivity activity, MessageDialog task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        ReconnectWatchActivity activity = this.activity;
        DialogWrapper task = this.task;
        // The dialog is cancelled before navigating, so it is closed before the activity moves on.
        task.dialog.cancel();
        activity.navigateToConnectWatch();
    }
}
