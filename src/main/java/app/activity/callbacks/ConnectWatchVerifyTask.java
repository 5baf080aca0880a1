/*
 * Runnable that reaches the connect-watch activity through its ConnectWatchRunner owner and asks
 * it to show the pairing fragment; it keeps no other state.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.ConnectYourWatchActivity;

public final class ConnectWatchVerifyTask implements Runnable {
    public final ConnectYourWatchActivity.ConnectWatchRunner owner;

    public ConnectWatchVerifyTask(ConnectYourWatchActivity.ConnectWatchRunner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showPairingFragment();
    }
}
