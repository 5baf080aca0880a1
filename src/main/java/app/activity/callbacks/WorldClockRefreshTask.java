/*
 * Updates the add button state from the controller's current world clock list, then invalidates
 * the options menu so it is rebuilt.
 */
package app.activity.callbacks;

import app.worldclock.WorldClockController;
import com.hp.wearable_template_app.activity.WorldClockListActivity;

public final class WorldClockRefreshTask implements Runnable {
    public final WorldClockListActivity activity;

    public WorldClockRefreshTask(WorldClockListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // update world clocks in current list
        WorldClockListActivity activity = this.activity;
        WorldClockController controller = activity.controller;
        // A null controller passes null in place of the list.
        activity.updateAddButtonState(controller != null ? controller.getWorldClocks() : null);
        activity.invalidateOptionsMenu();
    }
}
