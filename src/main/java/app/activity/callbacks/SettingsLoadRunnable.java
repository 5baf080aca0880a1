/*
 * When run, asks the settings activity to open screen 1; openScreen decides what that number
 * selects.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsLoadRunnable implements Runnable {
    public final SettingsActivity activity;

    public SettingsLoadRunnable(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        this.activity.openScreen(1);
    }
}
