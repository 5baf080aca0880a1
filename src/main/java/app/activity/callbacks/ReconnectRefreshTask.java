package app.activity.callbacks;

import com.hp.wearable_template_app.activity.ReconnectWatchActivity;

/**
 * Disconnects, closes the current dialog, then asks to forget the device, in that order.
 */
public final class ReconnectRefreshTask implements Runnable {
    public final ReconnectWatchActivity activity;

    public ReconnectRefreshTask(ReconnectWatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.disconnectWatch();
        this.activity.dismissDialog();
        this.activity.showForgetDeviceDialog();
    }
}
