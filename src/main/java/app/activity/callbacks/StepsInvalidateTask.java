/*
 * Re-evaluates the steps screen from the stored settings. It reloads preferences and turns refresh
 * on only when tracking is enabled and BLE is connected. It then redraws the current fragment,
 * enables the goal button to match, and switches to the download-progress view while polling is in
 * progress. Any exception is logged under ProgressActivity and does not leave the runnable.
 */
package app.activity.callbacks;

import android.widget.Button;

import com.hp.controller.MainService;
import com.hp.wearable_template_app.activity.StepsProgressActivity;

import app.progress.DayProgressFragment;
import app.util.Logger;

public final class StepsInvalidateTask implements Runnable {
    public final StepsProgressActivity activity;

    public StepsInvalidateTask(StepsProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StepsProgressActivity activity = this.activity;
        try {
            activity.stepsStore.loadPreferences();
            // Stays true only on the tracking-and-connected path and then sets the goal button's
            // enabled state below.
            boolean refreshState = true;
            // A null service is treated as not connected, so the rest of this pass still runs.
            boolean isTrackingState = activity.stepsStore.activityTrackingEnabled && activity.mainService != null && activity.mainService.isBleConnected();
            if (isTrackingState) {
                activity.refreshEnabled = true;
                activity.invalidateOptionsMenu();
            } else {
                if (activity.mainService != null) {
                    // With a bound service but no connection, last-updated info is refreshed and
                    // the refresh action is turned off; with no service the menu is left as it
                    // was.
                    activity.updateLastUpdated();
                    activity.refreshEnabled = false;
                    activity.invalidateOptionsMenu();
                }
                refreshState = false;
            }
            activity.currentFragment.setSteps(activity.dailySteps);
            DayProgressFragment fragment = activity.dayFragment;
            if (fragment != null) {
                Button btn = fragment.goalButton;
                if (btn != null) {
                    btn.setEnabled(refreshState);
                }
            }
            MainService service = activity.mainService;
            if (service != null && service.getPollingTask().isInProgress()) {
                // Posted through runOnUiThread so the container visibility changes run on the UI
                // thread.
                activity.runOnUiThread(new StepsShowEmptyTask(activity));
            }
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("invalidate.Exception = "), "ProgressActivity");
        }
    }
}
