/*
 * A Runnable that makes the activity's loading overlay VISIBLE. It reads the field at run time and
 * skips the call when setContentView found no overlay view.
 */
package app.decommission;

import android.view.View;
import android.widget.FrameLayout;

public final class ShowOverlayTask implements Runnable {
    public final DecommissionActivity activity;

    @Override
    public final void run() {
        FrameLayout frameLayout = activity.loadingOverlay;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    public ShowOverlayTask(DecommissionActivity decommissionActivity) {
        this.activity = decommissionActivity;
    }
}
