/*
 * Switches the home screen to its disconnected look. It shows the not-connected status and the
 * reconnect-help text, makes the battery and Bluetooth container clickable, and hides the battery
 * text, progress bar and charging image. Each group is guarded by a null check on one view, so the
 * task can run before the layout is bound.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HomeActivity;

public final class HomeShowDisconnectedTask implements Runnable {
    public final HomeActivity activity;

    public HomeShowDisconnectedTask(HomeActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        HomeActivity activity = this.activity;
 
        TextView label = activity.connectionStatusLabel;
        if (label != null)
        {
            label.setVisibility(View.VISIBLE);
            label.setText(R.string.home_not_connected_label);
            // Only the status label is null-checked; the help label and the container are assumed
            // bound whenever it is.
            activity.connectionHelpLabel.setVisibility(View.VISIBLE);
            activity.connectionHelpLabel.setText(R.string.tap_for_help_reconnecting);
            // From here on, a tap anywhere on the container reaches the activity's shared click
            // listener.
            activity.batteryBluetoothStatusContainer.setOnClickListener(activity.clickListener);
        }

        label = activity.batteryStatusLabel;
        if (label != null)
        {
            label.setVisibility(View.GONE);
            // Text is cleared as well as hidden, so an old battery value does not reappear if the
            // label is shown again before new data arrives.
            activity.batteryStatusLabel.setText("");
            ProgressBar progress = activity.batteryProgress;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
        ImageView chargingImage = activity.batteryChargingImage;
        if (chargingImage != null) {
            chargingImage.setVisibility(View.GONE);
        }
    }
}
