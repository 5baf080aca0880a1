/*
 * Updates the home screen's battery area with a reported level. It shows the supplied text
 * right-aligned and coloured by level, hides the loading spinner, and shows the charging icon only
 * while charging. Each view is checked for null first, and a null view is skipped.
 */
package app.activity.callbacks;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class HomeBatteryStatusRunnable implements Runnable {
    public final HomeActivity activity;
    public final int level;
    public final boolean charging;
    public final String text;

    public HomeBatteryStatusRunnable(HomeActivity homeActivity, String str, int i, boolean z) {
        this.activity = homeActivity;
        this.text = str;
        this.level = i;
        this.charging = z;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        String text = this.text;
        int level = this.level;
        boolean charging = this.charging;
        TextView batteryText = activity.batteryStatusLabel;
        // The spinner is hidden only when the label exists; if the label is null, the spinner
        // keeps its state.
        if (batteryText != null) {
            batteryText.setVisibility(View.VISIBLE);
            activity.batteryStatusLabel.setGravity(Gravity.END);
            activity.batteryStatusLabel.setText(text);
            // Levels above 10 use the secondary font colour and 10 or below use the low-battery
            // colour, e.g. 11 shows normal and 10 shows low.
            if (level > 10) {
                activity.batteryStatusLabel.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.font_secondary_type));
            } else {
                activity.batteryStatusLabel.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.font_low_battery));
            }
            ProgressBar batteryProgress = activity.batteryProgress;
            if (batteryProgress != null) {
                batteryProgress.setVisibility(View.GONE);
            }
        }
        // The charging icon is updated whether or not the label exists.
        ImageView chargingIcon = activity.batteryChargingImage;
        if (chargingIcon != null) {
            // Shown only while charging.
            chargingIcon.setVisibility(charging ? View.VISIBLE : View.GONE);
        }
    }
}
