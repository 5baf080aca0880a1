/*
 * Reloads the stored watch settings and copies them into the settings screen's widgets. These are
 * the silence period switch and view, the activity tracking switch, the goal container's
 * visibility, the daily goal button, the clock format button and the brightness button.
 */
package app.activity.callbacks;

import android.view.View;
import app.model.config.WatchConfig;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.SettingsActivity;

import java.text.NumberFormat;
import java.util.Locale;

public final class SettingsRefreshRunnable implements Runnable {
    public final SettingsActivity activity;

    public SettingsRefreshRunnable(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        SettingsActivity settingsActivity = this.activity;
        // Loaded first, so every widget below reads the fresh values.
        settingsActivity.settingsStore.loadPreferences();
        // initialized stays false while the widgets are set from the stored values and is true
        // again only after the last one.
        settingsActivity.initialized = false;
        settingsActivity.silencePeriodSwitch.setChecked(settingsActivity.settingsStore.dndEnabled);
        settingsActivity.updateSilencePeriodView();
        settingsActivity.activityTrackingSwitch.setChecked(settingsActivity.settingsStore.activityTrackingEnabled);
        // The goal container changes only when feature 4 is present; otherwise its visibility is
        // left as it was.
        if (settingsActivity.hasFeature(4)) {
            if (settingsActivity.settingsStore.activityTrackingEnabled) {
                settingsActivity.activityGoalContainer.setVisibility(View.VISIBLE);
            } else {
                settingsActivity.activityGoalContainer.setVisibility(View.GONE);
            }
        }
        // The step count is formatted with US grouping whatever the device locale. For example,
        // 10000 gives "10,000" followed by the steps label.
        settingsActivity.setGoalButton.setText(String.format("%s %s", NumberFormat.getNumberInstance(Locale.US).format(settingsActivity.settingsStore.dailyGoalStep), settingsActivity.getString(R.string.settings_label_steps_text)));
        settingsActivity.dateFormatButton.setText(settingsActivity.getString(settingsActivity.settingsStore.clockFormat24H ? R.string.settings_label_24h_text : R.string.settings_label_12h_text));
        // Only a brightness equal to the default config's maximum shows the high label; any other
        // value shows the low one.
        if (settingsActivity.settingsStore.brightness == WatchConfig.defaults.brightnessMax) {
            settingsActivity.brightnessButton.setText(settingsActivity.getString(R.string.notifications_vibrationstyle_high_itemtext));
        } else {
            settingsActivity.brightnessButton.setText(settingsActivity.getString(R.string.notifications_vibrationstyle_low_itemtext));
        }
        settingsActivity.initialized = true;
    }
}
