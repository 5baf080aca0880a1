/*
 * Registers as a TimeOutHelper listener for the firmware updating screen. It declares nothing
 * beyond the constructor, so it only keeps a reference to the activity.
 */
package app.activity.callbacks;

import app.location.TimeOutHelper;

import com.hp.wearable_template_app.activity.FirmwareUpdatingActivity;

public final class FirmwareUpdatingCallbackHolder implements TimeOutHelper.Listener {
    public final FirmwareUpdatingActivity activity;

    public FirmwareUpdatingCallbackHolder(FirmwareUpdatingActivity firmwareUpdatingActivity) {
        this.activity = firmwareUpdatingActivity;
    }
}
