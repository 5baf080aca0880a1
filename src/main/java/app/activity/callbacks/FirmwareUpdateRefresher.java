package app.activity.callbacks;

import android.os.Handler;
import android.view.View;

import app.device.command2.Region;
import app.util.Logger;
import app.model.config.WatchConfig;
import app.settings.AppUtils;
import com.hp.wearable_template_app.activity.HomeActivity;

/**
 * Shows or hides the firmware update views from the watch serial, release channel and charging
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

            // Writes into the shared defaults object, so the change is seen by every reader of
            // WatchConfig.defaults.
            WatchConfig watchConfig = WatchConfig.defaults;
            if (watchConfig.firmwareVersion.equals("Movado")) {
                // Only ordinals 1, 2 and 4 remap the fields; any other region keeps the current
                // values.
                int type = Region.fromCode(activity.mainService.getRegionCode()).ordinal();
                if (type == 1)
                {
                    watchConfig.notificationText = watchConfig.countryCode;
                    watchConfig.bluetoothName = watchConfig.brandName;
                    watchConfig.calendarEventTypes = watchConfig.notificationList;
                }
                else if (type == 2)
                {
                    watchConfig.notificationText = watchConfig.buildNumber;
                    watchConfig.bluetoothName = watchConfig.localeName;
                    watchConfig.calendarEventTypes = watchConfig.tagList;
                }
                else if (type == 4)
                {
                    watchConfig.notificationText = watchConfig.paymentToken;
                    watchConfig.bluetoothName = watchConfig.refreshToken;
                    watchConfig.calendarEventTypes = watchConfig.watchAppList;
                }
            }

            boolean refreshAvailable;
            String watchId = activity.mainService.getWatchSerial();
            String releaseChannel = AppUtils.releaseChannel;

            // No refresh only when both the serial and the channel match; one mismatch is enough
            // to offer it.
            if (watchId.equals(watchConfig.notificationText)
                && releaseChannel.equals(watchConfig.bluetoothName))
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

            // Charging shows the button container, otherwise the other container; with no refresh
            // both are hidden.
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
            // The Handler binds to the calling thread's looper, and the tile heights are adjusted
            // 100 ms later.
            new Handler()
                .postDelayed(
                    new ListItemHeightAdjuster(activity),
                    100);

        } catch (Exception e) {
            // Any failure is logged and dropped, so views set before it stay as they are.
            Logger.logError(e, Logger.builder("refreshFirmwareUpdateAvailable.Exception = "), "HOM010(MainHome)");
        }
    }
}
