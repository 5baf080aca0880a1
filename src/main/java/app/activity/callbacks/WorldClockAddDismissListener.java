/*
 * Dialog button handler on the world clock add screen that dismisses the dialog and then finishes
 * the activity.
 */
package app.activity.callbacks;

import android.app.Activity;
import android.view.View;

import app.dialog.DialogWrapper;
import app.dialog.MessageDialog;

import com.hp.wearable_template_app.activity.WorldClockAddActivity;

public final class WorldClockAddDismissListener implements View.OnClickListener {
    public final WorldClockAddActivity activity;
    public final MessageDialog dialog;

    public WorldClockAddDismissListener(WorldClockAddActivity worldClockAddActivity, MessageDialog messageDialog) {
        this.activity = worldClockAddActivity;
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        DialogWrapper wrapper = this.dialog;
        // Dismissing before finish keeps the dialog from outliving the activity's window, which
        // Android reports as a leaked window.
        wrapper.dialog.dismiss();
        activity.finish();
    }
}
