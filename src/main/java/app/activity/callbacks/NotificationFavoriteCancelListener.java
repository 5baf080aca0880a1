/*
 * Cancel-button handler for a MessageDialog used from the favorite add screen. It only cancels the
 * wrapped dialog and, unlike DialogConfirmClickListener, runs no further action.
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.NotificationFavoriteAddActivity;

public final class NotificationFavoriteCancelListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public NotificationFavoriteCancelListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        DialogWrapper wrapper = this.dialog;
        wrapper.dialog.cancel();
    }
}
