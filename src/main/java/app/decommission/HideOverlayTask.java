package app.decommission;

import android.widget.FrameLayout;

public final class HideOverlayTask implements Runnable {
    public final DecommissionActivity activity;

    @Override
    public final void run() {
        FrameLayout frameLayout = activity.loadingOverlay;
        // Null when setContentView has not run or the layout lacks loading_overlay; 8 means GONE.
        if (frameLayout != null) {
            frameLayout.setVisibility(8);
        }
    }

    public HideOverlayTask(DecommissionActivity decommissionActivity) {
        this.activity = decommissionActivity;
    }
}
