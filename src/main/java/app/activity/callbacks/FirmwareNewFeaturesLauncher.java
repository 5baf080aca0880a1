/*
 * Runnable for the home screen that first disposes and clears the activity's refresh controller,
 * if one is set, and then opens the firmware new-features screen, but only when built with
 * launchFeatures true.
 */
package app.activity.callbacks;

import android.content.Intent;

import com.hp.wearable_template_app.activity.FirmwareNewFeaturesActivity;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class FirmwareNewFeaturesLauncher implements Runnable {
    public final HomeActivity activity;
    public final boolean launchFeatures;

    public FirmwareNewFeaturesLauncher(HomeActivity activity, boolean launchFeatures) {
        this.activity = activity;
        this.launchFeatures = launchFeatures;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        boolean launchFeatures = this.launchFeatures;

        if (activity.refreshController != null) {
            activity.refreshController.dispose();
            // Clearing the field after dispose means a second run skips the dispose call rather
            // than disposing the same controller twice.
            activity.refreshController = null;
        }

        // With false, only the cleanup above happens.
        if (launchFeatures) {
            activity.startActivity(
                new Intent(
                    activity,
                    FirmwareNewFeaturesActivity.class
                )
            );
        }
    }
}
