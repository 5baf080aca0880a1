/*
 * Watches Bluetooth state during a firmware update and shows the failure state on the updating
 * activity when the flag is false. A true value is ignored, so turning Bluetooth back on does not
 * undo the failure.
 */
package app.activity.callbacks;

import app.ble.control.BluetoothStateMonitor;

import com.hp.wearable_template_app.activity.FirmwareUpdatingActivity;

public final class FirmwareUpdatingBluetoothListener implements BluetoothStateMonitor.StateListener {
    public final FirmwareUpdatingActivity activity;

    public FirmwareUpdatingBluetoothListener(FirmwareUpdatingActivity firmwareUpdatingActivity) {
        this.activity = firmwareUpdatingActivity;
    }

    @Override
    public final void onStateChanged(boolean z) {
        FirmwareUpdatingActivity firmwareUpdatingActivity = this.activity;
        if (!z) {
            firmwareUpdatingActivity.showFailure();
        }
    }
}
