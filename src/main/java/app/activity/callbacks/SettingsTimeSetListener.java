/*
 * Time-picker callback for the do-not-disturb end time. It reloads the settings store, writes the
 * picked hour and minute into it, and sends the full DND configuration through the device manager.
 * Nothing is stored or sent while mainService is null.
 */
package app.activity.callbacks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.model.config.WatchPrefs;
import app.sync.PreferenceSyncService;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SettingsActivity activity;

    public SettingsTimeSetListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        SettingsActivity activity = this.activity;
        if (activity.mainService != null) {
            // loadPreferences() runs first, then the picked end time is written over whatever it left.
            activity.settingsStore.loadPreferences();
            WatchPrefs prefs = activity.settingsStore;
            prefs.dndEndHour = hourOfDay;
            prefs.dndEndMinute = minute;
            PreferenceSyncService syncer = activity.mainService.getDeviceManager();
            WatchPrefs current = activity.settingsStore;
            // All five values are sent, so the enabled flag and start time come from the freshly
            // loaded store. For example, picking 07:30 sends the stored start with end 7 and 30.
            syncer.postStatus(current.dndEnabled, current.dndStartHour, current.dndStartMinute, current.dndEndHour, current.dndEndMinute);
        }
    }
}
