package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsRefreshRunnable2 implements Runnable {
    public final SettingsActivity activity;

    public SettingsRefreshRunnable2(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        // Refreshes watch info first, then preferences, in one deferred step.
        activity.refreshWatchInfo();
        activity.refreshPreferences();
    }
}
