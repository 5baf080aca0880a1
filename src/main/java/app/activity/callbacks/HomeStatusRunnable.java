package app.activity.callbacks;

import com.hp.wearable_template_app.activity.HomeActivity;

/**
 * Runs the home screen's connection check. Resyncs a connected watch before showConnectedStatus;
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
        if (callback.activity.mainService.isBleConnected()) {
            callback.activity.mainService.syncConfigOnAppUpdate();
            HomeActivity.showConnectedStatus(callback.activity);
        } else {
            HomeActivity.hideStatus(callback.activity);
            HomeActivity activity = callback.activity;
            activity.runOnUiThread(new HomeShowDisconnectedTask(activity));
        }
    }
}
