/*
 * Shows the "battery too low" dialog for a firmware update. The battery callback's activity
 * supplies the context and both strings.
 */
package app.activity.callbacks;

import app.settings.AppUtils;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.FirmwareNewFeaturesActivity;

public final class FirmwareBatteryLowRunnable implements Runnable {
    public final FirmwareNewFeaturesActivity.BatteryCallback owner;

    public FirmwareBatteryLowRunnable(FirmwareNewFeaturesActivity.BatteryCallback batteryCallback) {
        this.owner = batteryCallback;
    }

    @Override
    public final void run() {
        FirmwareNewFeaturesActivity.BatteryCallback batteryCallback = this.owner;
        // The message and title come from string resources, and the last argument is passed as
        // null.
        AppUtils.showMessageDialog(batteryCallback.activity, batteryCallback.activity.getString(R.string.firmware_battery_too_low_message), batteryCallback.activity.getString(R.string.firmware_battery_too_low_title), null);
    }
}
