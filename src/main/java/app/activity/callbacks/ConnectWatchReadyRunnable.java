/*
 * Runnable owned by a ConnectWatchRunner that marks a result as pending on the connect-watch
 * activity and then completes it.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.ConnectYourWatchActivity;

public final class ConnectWatchReadyRunnable implements Runnable {
    public final ConnectYourWatchActivity.ConnectWatchRunner owner;

    public ConnectWatchReadyRunnable(ConnectYourWatchActivity.ConnectWatchRunner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ConnectYourWatchActivity activity = this.owner.activity;
        // Set before the call below so completePendingResult already sees the pending flag as
        // true.
        activity.pendingResult = true;
        activity.completePendingResult();
    }
}
