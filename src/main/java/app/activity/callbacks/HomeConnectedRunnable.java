/*
 * Switches the home status area to connected while battery data is still pending. The connection
 * label reads connected, the help label is hidden and the status container loses its click
 * handler. The battery label and charging icon are hidden, and the spinner is shown until a
 * battery task replaces it.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class HomeConnectedRunnable implements Runnable {
    public final HomeActivity activity;

    public HomeConnectedRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        TextView statusLabel = activity.connectionStatusLabel;
        if (statusLabel != null) {
            statusLabel.setVisibility(View.VISIBLE);
            activity.connectionStatusLabel.setText(R.string.home_connected_label);
            // The help label and status container have no null checks, so they must exist whenever
            // statusLabel does.
            activity.connectionHelpLabel.setVisibility(View.GONE);
            // Passing null removes any click action set on the container earlier.
            activity.batteryBluetoothStatusContainer.setOnClickListener(null);
        }
        TextView batteryText = activity.batteryStatusLabel;
        if (batteryText != null) {
            // The old battery text is hidden so a stale reading is not shown next to the spinner.
            batteryText.setVisibility(View.GONE);
        }
        ImageView chargingIcon = activity.batteryChargingImage;
        if (chargingIcon != null) {
            chargingIcon.setVisibility(View.GONE);
        }
        ProgressBar batteryProgress = activity.batteryProgress;
        if (batteryProgress != null) {
            // HomeBatteryStatusRunnable, and HomeBatteryUnavailableRunnable while BLE is
            // connected, hide this spinner again when they run.
            batteryProgress.setVisibility(View.VISIBLE);
        }
    }
}
