/*
 * Runnable run for a SettingsEntryListener. It first removes the activity's pending
 * release-timeout task from the handler, so that timeout cannot fire during the work that follows,
 * then refreshes the device and handles the unpair choice, in that order.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsRefreshTask implements Runnable {
    public final SettingsActivity.SettingsEntryListener owner;

    public SettingsRefreshTask(SettingsActivity.SettingsEntryListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SettingsActivity activity = this.owner.activity;
        activity.handler.removeCallbacks(activity.releaseTimeoutTask);
        this.owner.activity.refreshDevice();
        this.owner.activity.handleUnpairChoice();
    }
}
