/*
 * On each broadcast, saves the current maximum step count under lastDaySteps in shared
 * preferences. It then resets the reminder helper's maximum to -1 and its current and daily steps
 * to zero, and finally calls setupMidNightAlarm again.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.data.WearablePrefs;
import app.event.codec.ByteUtils;
import app.sync.StepDataManager;

import app.util.Logger;

import com.hp.controller.MainService;

public class DaySwitchReceiver extends BroadcastReceiver {
    public MainService service;

    public DaySwitchReceiver(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ByteUtils.formatTimestamp(System.currentTimeMillis());
        StepDataManager reminderHelper = service.getReminderHelper();
        long maxSteps = reminderHelper.maxSteps;
        // Walks from the reminder helper through dataService and databaseHolder to the preferences
        // helper. Either null check throws the exception built by Logger.createException, so the
        // resets below happen only after the value is stored.
        WearablePrefs wearablePrefs = reminderHelper.service.dataService.databaseHolder.sharedPreferencesHelper;
        if (wearablePrefs == null) {
            throw Logger.createException("DataService", "DataStorage, setLastDaySteps() mSharedPreferencesHelper is null",
                    "DataService DataStorage, setLastDaySteps() mSharedPreferencesHelper is null");
        }
        SharedPreferences sharedPreferences = wearablePrefs.sharedPreferences;
        if (sharedPreferences == null) {
            throw Logger.createException("DataService", "SharedPreferencesHelper, setLastDaiSteps() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper, setLastDaiSteps() mSharedPreferences is null");
        }
        // The maximum is saved before maxSteps is reset; in the reverse order it would store -1.
        Logger.putLong(sharedPreferences, "lastDaySteps", maxSteps);
        reminderHelper.maxSteps = -1;
        StepDataManager reminderHelper2 = service.getReminderHelper();
        // Both current and daily step counts restart from zero.
        reminderHelper2.currentSteps = 0;
        reminderHelper2.setDailySteps(0);
        service.setupMidNightAlarm();
    }
}
