/*
 * Switches the steps screen to its progress content. The progress container becomes visible, both
 * download containers are hidden, refresh is turned on and the options menu is rebuilt. This is
 * the opposite of the state StepsShowContentRunnable sets.
 */
package app.activity.callbacks;

import android.view.View;
import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsShowProgressRunnable implements Runnable {
    public final StepsProgressActivity activity;

    public StepsShowProgressRunnable(StepsProgressActivity stepsProgressActivity) {
        this.activity = stepsProgressActivity;
    }

    @Override
    public final void run() {
        StepsProgressActivity stepsProgressActivity = this.activity;
        stepsProgressActivity.progressContainer.setVisibility(View.VISIBLE);
        stepsProgressActivity.downloadProgressContainer.setVisibility(View.GONE);
        stepsProgressActivity.downloadFailedContainer.setVisibility(View.GONE);
        stepsProgressActivity.refreshEnabled = true;
        stepsProgressActivity.invalidateOptionsMenu();
    }
}
