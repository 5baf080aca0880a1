/*
 * Runnable that calls StepsProgressActivity.refreshView for the activity held by its
 * StepsRefreshHandler owner, so the refresh can be queued as a Runnable.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsDelayedRefresh implements Runnable {
    public final StepsProgressActivity.StepsRefreshHandler owner;

    public StepsDelayedRefresh(StepsProgressActivity.StepsRefreshHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StepsProgressActivity.refreshView(this.owner.activity);
    }
}
