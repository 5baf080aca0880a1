/*
 * Puts the home battery area into a no-data state. While BLE is connected, it shows the
 * unavailable string in the secondary colour and hides the spinner. The charging icon is hidden
 * whether or not BLE is connected.
 */
package app.activity.callbacks;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class HomeBatteryUnavailableRunnable implements Runnable {
    public final HomeActivity activity;

    public HomeBatteryUnavailableRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        // When BLE is not connected, the label and spinner keep whatever state they had, and only
        // the charging icon changes below.
        if (activity.mainService.isBleConnected()) {
            TextView batteryText = activity.batteryStatusLabel;
            if (batteryText != null) {
                // The colour is set here because HomeBatteryStatusRunnable may have left the label
                // in the low-battery colour.
                batteryText.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.font_secondary_type));
                activity.batteryStatusLabel.setVisibility(View.VISIBLE);
                activity.batteryStatusLabel.setGravity(Gravity.END);
                activity.batteryStatusLabel.setText(R.string.home_battery_status_unavailable);
                ProgressBar batteryProgress = activity.batteryProgress;
                if (batteryProgress != null) {
                    batteryProgress.setVisibility(View.GONE);
                }
            }
        }
        ImageView chargingIcon = activity.batteryChargingImage;
        if (chargingIcon != null) {
            chargingIcon.setVisibility(View.GONE);
        }
    }
}
