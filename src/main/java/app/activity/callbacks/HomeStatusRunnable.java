package app.activity.callbacks;

import com.hp.wearable_template_app.activity.HomeActivity;

/**
 * Runs the home screen's connection check. Refreshes a connected device before onWatchConnected;
 * when disconnected, also posts the disconnected view update to the UI thread.
 */
public final class HomeStatusRunnable implements Runnable {
    public final HomeActivity.ConnectionCallback state;

    public HomeStatusRunnable(HomeActivity.ConnectionCallback connectionCallback) {
        this.state = connectionCallback;
    }

    @Override
    public final void run() {
        HomeActivity.ConnectionCallback callback = this.state;
        if (callback.this$0.device.isConnected()) {
            callback.this$0.device.refreshState();
            HomeActivity.onWatchConnected(callback.this$0);
        } else {
            HomeActivity.onWatchDisconnected(callback.this$0);
            HomeActivity activity = callback.this$0;
            activity.runOnUiThread(new HomeDisconnectedRunnable(activity));
        }
    }
}
