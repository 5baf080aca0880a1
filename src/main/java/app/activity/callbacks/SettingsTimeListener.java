/*
 * Time-picker callback that stores the chosen time as the dnd start and sends the full dnd
 * schedule to the device. Nothing happens while the main service is not bound.
 */
package app.activity.callbacks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.hp.wearable_template_app.activity.SettingsActivity;

import app.model.config.WatchPrefs;
import app.sync.PreferenceSyncService;

public final class SettingsTimeListener
  implements TimePickerDialog.OnTimeSetListener
{
  public final SettingsActivity activity;

  public SettingsTimeListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onTimeSet(TimePicker timePicker, int hour, int min)
  {
    SettingsActivity activity = this.activity;
    if (activity.mainService != null)
    {
      // Reloaded first so the enabled flag and end time that go out with the new start are
      // current.
      activity.settingsStore.loadPreferences();
      WatchPrefs prefs = activity.settingsStore;
      prefs.dndStartHour = hour;
      prefs.dndStartMinute = min;
      PreferenceSyncService syncer = activity.mainService.getDeviceManager();
      prefs = activity.settingsStore;
      // Example: picking 22:30 sends start 22 and 30 together with the stored enabled flag and the
      // unchanged end hour and minute.
      syncer.postStatus(prefs.dndEnabled, prefs.dndStartHour, prefs.dndStartMinute, prefs.dndEndHour, prefs.dndEndMinute);
    }
  }
}
