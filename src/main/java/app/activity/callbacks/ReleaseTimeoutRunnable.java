package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class ReleaseTimeoutRunnable implements Runnable {
    public final SettingsActivity activity;

    public ReleaseTimeoutRunnable(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        // Refreshes the device first, then handles the unpair choice, in one deferred step, as the
        // reply path SettingsRefreshTask does.
        activity.refreshDevice();
        activity.handleUnpairChoice();
    }
}
