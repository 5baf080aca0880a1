package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.WorldClockListActivity;

public final class WorldClockListDismissListener implements View.OnClickListener {
    public final WorldClockListActivity activity;

    public WorldClockListDismissListener(WorldClockListActivity worldClockListActivity) {
        this.activity = worldClockListActivity;
    }

    @Override
    public final void onClick(View view) {
        WorldClockListActivity activity = this.activity;
        // The controller reloads the stored clocks, dropping the unsent changes, before the dialog
        // closes, and the field is cleared after dismissing.
        activity.controller.reload();
        activity.messageDialog.dialog.dismiss();
        activity.messageDialog = null;
    }
}
