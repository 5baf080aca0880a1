/*
 * When run, sets the settings activity's unpair option back to None. This clears any choice made
 * earlier, such as the OnlySignOut that SettingsSignOutClickListener sets.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsResetRunnable implements Runnable {
    public final SettingsActivity activity;

    public SettingsResetRunnable(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        this.activity.unpairOption = SettingsActivity.UnpairOption.None;
    }
}
