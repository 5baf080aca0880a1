package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.WorldClockListActivity;

/**
 * Closes the world clock dialog after requesting a sync.
 */
public final class WorldClockDismissClickListener implements View.OnClickListener {
    public final WorldClockListActivity activity;

    public WorldClockDismissClickListener(WorldClockListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        WorldClockListActivity activity = this.activity;
        activity.controller.requestSync();
        // messageDialog is still read here, so clearing it must come after this line.
        activity.messageDialog.dialog.dismiss();
        activity.messageDialog = null;
    }
}
