package app.activity.callbacks;

import com.hp.wearable_template_app.activity.ReconnectWatchActivity;

/**
 * Disconnects, hides the loading overlay, then asks to forget the device, in that order.
 */
public final class ReconnectRefreshTask implements Runnable {
    public final ReconnectWatchActivity activity;

    public ReconnectRefreshTask(ReconnectWatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.disconnectWatch();
        this.activity.hideLoadingOverlay();
        this.activity.showForgetDeviceDialog();
    }
}
