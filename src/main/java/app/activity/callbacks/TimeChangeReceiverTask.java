/*
 * Reacts to a system time broadcast held in the intent. Time zone and clock changes recompute the
 * local offset and then refresh the clocks, while a minute tick only refreshes them.
 */
package app.activity.callbacks;

import android.content.Intent;

import com.hp.wearable_template_app.activity.WorldClockListActivity;

public final class TimeChangeReceiverTask implements Runnable {
    public final WorldClockListActivity activity;
    public final Intent intent;

    public TimeChangeReceiverTask(WorldClockListActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        WorldClockListActivity activity = this.activity;
        Intent intent = this.intent;
        String action = intent.getAction();
        action = intent.getAction();
        // Switching on a String throws for a null action, so the intent must carry one.
        switch (action) {
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:

                // No break follows, so these two actions fall through to the tick case and refresh
                // the clocks as well.
                activity.updateLocalOffset();

            case Intent.ACTION_TIME_TICK:

                // Clocks are refreshed only while the list is not being edited, so edits in
                // progress are kept.
                if (! activity.adapter.editMode) {
                    activity.refreshWorldClocks();
                }
                break;

            // Any other action does nothing.
            default:
                break;
        }
    }
}
