/*
 * Puts the steps screen into its downloading state. Only the download-progress container stays
 * visible, the refresh flag is turned off, and invalidateOptionsMenu makes the options menu
 * rebuild with that flag.
 */
package app.activity.callbacks;

import android.view.View;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsShowEmptyTask implements Runnable {
    public final StepsProgressActivity activity;

    public StepsShowEmptyTask(StepsProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StepsProgressActivity activity = this.activity;
        activity.progressContainer.setVisibility(View.GONE);
        activity.downloadProgressContainer.setVisibility(View.VISIBLE);
        activity.downloadFailedContainer.setVisibility(View.GONE);
        activity.refreshEnabled = false;
        activity.invalidateOptionsMenu();
    }
}
