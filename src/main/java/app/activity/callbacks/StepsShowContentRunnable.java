/*
 * Switches the steps screen into its download-failed state. It hides the progress and
 * download-progress containers, shows the failure container, turns refresh off and calls
 * invalidateOptionsMenu so the menu is rebuilt after refreshEnabled changes.
 */
package app.activity.callbacks;

import android.view.View;
import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsShowContentRunnable implements Runnable {
    public final StepsProgressActivity activity;

    public StepsShowContentRunnable(StepsProgressActivity stepsProgressActivity) {
        this.activity = stepsProgressActivity;
    }

    @Override
    public final void run() {
        StepsProgressActivity stepsProgressActivity = this.activity;
        stepsProgressActivity.progressContainer.setVisibility(View.GONE);
        stepsProgressActivity.downloadProgressContainer.setVisibility(View.GONE);
        stepsProgressActivity.downloadFailedContainer.setVisibility(View.VISIBLE);
        stepsProgressActivity.refreshEnabled = false;
        stepsProgressActivity.invalidateOptionsMenu();
    }
}
