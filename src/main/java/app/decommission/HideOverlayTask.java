/*
 * A Runnable that hides the activity's loading overlay with GONE, so the overlay takes no layout
 * space, and skips the call when no overlay view was found.
 */
package app.decommission;

import android.view.View;
import android.widget.FrameLayout;

public final class HideOverlayTask implements Runnable {
    public final DecommissionActivity activity;

    @Override
    public final void run() {
        FrameLayout frameLayout = activity.loadingOverlay;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
    }

    public HideOverlayTask(DecommissionActivity decommissionActivity) {
        this.activity = decommissionActivity;
    }
}
