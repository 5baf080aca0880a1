/*
 * Runnable that reaches the connect-watch activity through its ConnectWatchRunner owner and calls
 * finishSetup with false.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.ConnectYourWatchActivity;

public final class ConnectWatchResetTask implements Runnable {
    public final ConnectYourWatchActivity.ConnectWatchRunner owner;

    public ConnectWatchResetTask(ConnectYourWatchActivity.ConnectWatchRunner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.finishSetup(false);
    }
}
