package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

/**
 * Wraps openScreen(2) as a Runnable so the scan can be handed off and run later.
 */
public final class SettingsRestartRunnable implements Runnable {
    public final SettingsActivity activity;

    public SettingsRestartRunnable(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        this.activity.openScreen(2);
    }
}
