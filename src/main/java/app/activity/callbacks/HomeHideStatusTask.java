/*
 * Runnable that hides the home screen's battery status label.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.TextView;

import com.hp.wearable_template_app.activity.HomeActivity;

public final class HomeHideStatusTask implements Runnable {
    public final HomeActivity activity;

    public HomeHideStatusTask(HomeActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        TextView label = this.activity.batteryStatusLabel;
        // The null check lets the task run without effect when the label is not bound yet.
        if (label != null) {
            label.setVisibility(View.GONE);
        }
    }
}
