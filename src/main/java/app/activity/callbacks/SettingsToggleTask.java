/*
 * Runnable holding a flag fixed at construction. When run, it enables or disables the settings
 * activity's controls through its SettingsDeviceListener owner.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsToggleTask implements Runnable {
    public final boolean enabled;
    public final SettingsActivity.SettingsDeviceListener owner;

    public SettingsToggleTask(SettingsActivity.SettingsDeviceListener owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        this.owner.activity.setControlsEnabled(this.enabled);
    }
}
