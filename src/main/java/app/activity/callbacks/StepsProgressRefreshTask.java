/*
 * Pushes the activity's current daily step count into the shown progress fragment, reaching the
 * activity through the step count callback that owns this task.
 */
package app.activity.callbacks;

import app.progress.ProgressListener;
import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsProgressRefreshTask implements Runnable {
    public final StepsProgressActivity.StepsCountCallback owner;

    public StepsProgressRefreshTask(StepsProgressActivity.StepsCountCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        StepsProgressActivity activity = owner.activity;
        ProgressListener listener = activity.currentFragment;
        // With no current fragment, the count is not shown and nothing is kept for later.
        if (listener != null) {
            listener.setSteps(activity.dailySteps);
        }
    }
}
