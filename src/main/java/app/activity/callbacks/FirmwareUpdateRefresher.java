/*
 * Decides which firmware update views the home screen shows. For the brand Movado it first copies
 * the version set that matches the paired watch's region into the shared default WatchConfig. It
 * then compares the watch's reported MCU and radio versions with that config, and the charging
 * state picks between the two update containers. A list height adjustment is posted 100 ms later,
 * and any exception is logged rather than thrown.
 */
package app.activity.callbacks;

import android.os.Handler;
import android.view.View;

import app.device.command2.Region;
import app.util.Logger;
import app.model.config.WatchConfig;
import com.hp.wearable_template_app.activity.HomeActivity;

/**
 * Shows or hides the firmware update views from the watch firmware versions and the charging
 * state.
 */
public final class FirmwareUpdateRefresher implements Runnable {
    public final HomeActivity activity;

    public FirmwareUpdateRefresher(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        try {

            // The field writes below go to WatchConfig.defaults itself, so they remain after this
            // run ends.
            WatchConfig watchConfig = WatchConfig.defaults;
            if (watchConfig.brand.equals("Movado")) {
                // The region is chosen by ordinal: 1, 2 and 4 select the l1, l2 and t2 sets, and
                // any other ordinal leaves the current versions unchanged.
                int type = Region.fromCode(activity.mainService.getPairedWatchModelId()).ordinal();
                if (type == 1)
                {
                    watchConfig.mcuVersion = watchConfig.l1McuVersion;
                    watchConfig.radioVersion = watchConfig.l1RadioVersion;
                    watchConfig.firmwareFilePaths = watchConfig.l1FirmwareFilePaths;
                }
                else if (type == 2)
                {
                    watchConfig.mcuVersion = watchConfig.l2McuVersion;
                    watchConfig.radioVersion = watchConfig.l2RadioVersion;
                    watchConfig.firmwareFilePaths = watchConfig.l2FirmwareFilePaths;
                }
                else if (type == 4)
                {
                    watchConfig.mcuVersion = watchConfig.t2McuVersion;
                    watchConfig.radioVersion = watchConfig.t2RadioVersion;
                    watchConfig.firmwareFilePaths = watchConfig.t2FirmwareFilePaths;
                }
            }

            boolean refreshAvailable;
            String watchId = activity.mainService.getSystemAttributeThree();
            String releaseChannel = activity.mainService.getSystemAttributeFour();

            // No refresh only when both the watch's MCU and radio versions match the config; one
            // mismatch is enough to offer it.
            if (watchId.equals(watchConfig.mcuVersion)
                && releaseChannel.equals(watchConfig.radioVersion))
            {
                refreshAvailable = false;

            } else {
                refreshAvailable = true;
            }

            boolean isCharging = activity.batteryMonitor.isCharging();

            // the formatted message is not used
            String.format("refreshFirmwareUpdateAvailable@(%s && %s)",
                refreshAvailable,
                isCharging);

            // Update offered and charging shows the button container; offered but not charging
            // shows the other container instead; no update hides both.
            if (refreshAvailable) {
                if (isCharging) {
                    activity.firmwareUpdateContainer.setVisibility(View.GONE);
                    activity.firmwareUpdateButtonContainer.setVisibility(View.VISIBLE);
                } else {
                    activity.firmwareUpdateButtonContainer.setVisibility(View.GONE);
                    activity.firmwareUpdateContainer.setVisibility(View.VISIBLE);
                }
            } else {
                activity.firmwareUpdateButtonContainer.setVisibility(View.GONE);
                activity.firmwareUpdateContainer.setVisibility(View.GONE);
            }
            // The adjustment is posted 100 ms later on the calling thread's looper, after the
            // visibility changes above; if anything earlier throws, nothing is posted.
            new Handler()
                .postDelayed(
                    new ListItemHeightAdjuster(activity),
                    100);

        } catch (Exception e) {
            // Errors are only logged under the tag HOM010(MainHome). This includes a null system
            // attribute, which fails at the equals call above.
            Logger.logError(e, Logger.builder("refreshFirmwareUpdateAvailable.Exception = "), "HOM010(MainHome)");
        }
    }
}
