package app.activity.callbacks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.model.config.WatchPrefs;
import app.sync.PreferenceSyncer;

import com.hp.wearable_template_app.activity.SettingsActivity;

public final class SettingsTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SettingsActivity activity;

    public SettingsTimeSetListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        SettingsActivity activity = this.activity;
        // Without a watch service the picked time is dropped.
        if (activity.watchService != null) {
            // reset() runs first, then the picked end time is written over whatever it left.
            activity.watchPrefs.reset();
            WatchPrefs prefs = activity.watchPrefs;
            prefs.endHour = hourOfDay;
            prefs.endMinute = minute;
            PreferenceSyncer syncer = activity.watchService.getPreferenceSyncer();
            WatchPrefs current = activity.watchPrefs;
            // Sends the whole schedule, not just the new end time.
            syncer.updateSchedule(current.enabled, current.startHour, current.startMinute, current.endHour, current.endMinute);
        }
    }
}
