/*
 * Runnable that calls the main service's reminder helper with scheduleRefresh(10000L), ten seconds
 * in milliseconds; mainService must be non-null when it runs.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsDelayedUpdate implements Runnable {
    public final StepsProgressActivity.StepsRefresher owner;

    public StepsDelayedUpdate(StepsProgressActivity.StepsRefresher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.mainService.getReminderHelper().scheduleRefresh(10000L);
    }
}
