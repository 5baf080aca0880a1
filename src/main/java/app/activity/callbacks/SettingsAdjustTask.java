/*
 * Runnable that asks the settings activity to open screen 1; openScreen decides what that index
 * selects.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsAdjustTask implements Runnable {
    public final SettingsActivity activity;

    public SettingsAdjustTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.openScreen(1);
    }
}
