/*
 * Runnable for the activity download listener that hands StepsShowProgressRunnable to the UI
 * thread and then calls showStatus with 0.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsProgressTask implements Runnable {
    public final StepsProgressActivity.ActivityDownloadListener owner;

    public StepsProgressTask(final StepsProgressActivity.ActivityDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        StepsProgressActivity.ActivityDownloadListener listener = owner;
        StepsProgressActivity activity = listener.activity;
        // runOnUiThread runs the runnable at once when already on the UI thread; otherwise it is
        // queued and may run after showStatus.
        activity.runOnUiThread(
            new StepsShowProgressRunnable(activity)
        );
        StepsProgressActivity.showStatus(listener.activity, 0);
    }
}
