/*
 * Refreshes the firmware "what's new" screen. It first decides whether the download button may be
 * enabled, from the main service and update controller state. It then fills the version label from
 * the default watch config, shows the two-part description, hides the features list and applies
 * that flag. The two steps sit in separate try blocks, so a failure in the readiness check leaves
 * the flag false but the views are still filled. Errors in either block are logged under the same
 * tag and swallowed.
 */
package app.activity.callbacks;

import android.view.View;
import app.util.Logger;
import app.model.config.WatchConfig;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.FirmwareNewFeaturesActivity;

import java.util.ArrayList;

public final class FirmwareNewFeaturesRefreshRunnable implements Runnable {
    public final FirmwareNewFeaturesActivity activity;

    public FirmwareNewFeaturesRefreshRunnable(FirmwareNewFeaturesActivity firmwareNewFeaturesActivity) {
        this.activity = firmwareNewFeaturesActivity;
    }

    @Override
    public final void run() {
        FirmwareNewFeaturesActivity firmwareNewFeaturesActivity = this.activity;
        new ArrayList<>();
        // Starts false, so the button stays disabled when the check throws or when the service or
        // controller is null.
        boolean z = false;
        try {
            // True when both objects exist and either the controller is ready or the service is in
            // MCU or radio DFU mode. For example, not ready but in MCU DFU mode gives true.
            if (!(firmwareNewFeaturesActivity.mainService == null || firmwareNewFeaturesActivity.updateController == null || ((!firmwareNewFeaturesActivity.updateController.isReadyForFirmwareUpdate() && !firmwareNewFeaturesActivity.mainService.isMcuDfuMode()) && !firmwareNewFeaturesActivity.mainService.isRadioDfuMode()))) {
                z = true;
            }
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("refreshFirmwareNewFeatureView.Exception : "), "FRW010(WhatsNew)");
        }
        try {
            WatchConfig watchConfig = WatchConfig.defaults;
            // Equal names are shown once. Otherwise both are shown, e.g. mcuVersion "A" and
            // radioVersion "B" give "<label> A/B".
            String format = watchConfig.radioVersion.equals(watchConfig.mcuVersion) ? String.format("%s %s", firmwareNewFeaturesActivity.getString(R.string.firmware_new_feature_version_text), watchConfig.mcuVersion) : String.format("%s %s", firmwareNewFeaturesActivity.getString(R.string.firmware_new_feature_version_text), watchConfig.mcuVersion + "/" + watchConfig.radioVersion);
            firmwareNewFeaturesActivity.versionView.setText(format);
            String string3 = firmwareNewFeaturesActivity.getString(R.string.firmware_top_message);
            // The top and bottom messages are joined with two newlines, which leaves one blank
            // line between them.
            String str2 = string3 + "\n" + "\n" + firmwareNewFeaturesActivity.getString(R.string.firmware_bottom_message);
            firmwareNewFeaturesActivity.descriptionLabel.setVisibility(View.VISIBLE);
            firmwareNewFeaturesActivity.descriptionLabel.setText(str2);
            firmwareNewFeaturesActivity.newFeaturesList.setVisibility(View.GONE);
            // Uses the flag from the first try block, which stays false if that block failed.
            firmwareNewFeaturesActivity.downloadButton.setEnabled(z);
        } catch (Exception e2) {
            Logger.logError(e2, Logger.builder("refreshFirmwareNewFeatureView.Exception : "), "FRW010(WhatsNew)");
        }
    }
}
