/*
 * Runnable that calls StepsProgressActivity.refreshView for the activity of its StepsRefresher
 * owner and has no state of its own.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsRefreshRunnable implements Runnable {
    public final StepsProgressActivity.StepsRefresher owner;

    public StepsRefreshRunnable(StepsProgressActivity.StepsRefresher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StepsProgressActivity.refreshView(this.owner.activity);
    }
}
