/*
 * Starts a step-data download on the main service's polling task. If a download is already in
 * progress, the request is dropped.
 */
package app.activity.callbacks;

import app.activitydownload.ActivityDownloadController;

import com.hp.models.cloudservicemodel.ProfileConstant;
import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsDataRefreshRunnable implements Runnable {
    public final StepsProgressActivity activity;

    public StepsDataRefreshRunnable(StepsProgressActivity stepsProgressActivity) {
        this.activity = stepsProgressActivity;
    }

    @Override
    public final void run() {
        ActivityDownloadController pollingTask = this.activity.mainService.getPollingTask();
        ProfileConstant.DataScope dataScope = ProfileConstant.DataScope.ActivityStep;
        if (!pollingTask.isInProgress()) {
            // Turns the ActivityStep scope into the string form that the task stores as its scope.
            String scope = ProfileConstant.parseDataScope(dataScope);
            // Replace the pending request with a step-only request before starting
            synchronized (pollingTask.lock) {
                pollingTask.device = null;
                pollingTask.scope = scope;
                pollingTask.key = null;
            }
            // Launched only after the fields are set, so the start uses the step-only request.
            pollingTask.launchStart("", 0L);
        }
    }
}
