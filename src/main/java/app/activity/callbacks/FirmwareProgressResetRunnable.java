/*
 * Moves the firmware updating screen to its finished layout. It hides the description text and
 * shows the done button container. INVISIBLE keeps the description's space in the layout, and each
 * view is skipped when it is null.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.wearable_template_app.activity.FirmwareUpdatingActivity;

public final class FirmwareProgressResetRunnable implements Runnable {
    public final FirmwareUpdatingActivity activity;

    public FirmwareProgressResetRunnable(FirmwareUpdatingActivity firmwareUpdatingActivity) {
        this.activity = firmwareUpdatingActivity;
    }

    @Override
    public final void run() {
        FirmwareUpdatingActivity firmwareUpdatingActivity = this.activity;
        TextView textView = firmwareUpdatingActivity.descriptionView;
        if (textView != null) {
            textView.setVisibility(View.INVISIBLE);
        }
        LinearLayout linearLayout = firmwareUpdatingActivity.doneButtonContainer;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
}
