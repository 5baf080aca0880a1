/*
 * On each time or zone change, starts a sync if enabled, re-arms the hourly, midnight and steps
 * alarms, and clears the reminder helper's valuesByKey map.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sync.StepDataManager;

import com.hp.controller.MainService;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeChangeReceiver extends BroadcastReceiver {

    public MainService service;

    public TimeChangeReceiver(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String.format("MainService - mTimeChangeReceiver(%s, %s)", Calendar.getInstance().getTime().toString(), TimeZone.getDefault().getDisplayName());
        service.startSyncIfEnabled();
        service.setupHourlyAlarm();
        service.setupMidNightAlarm();
        service.setupStepsAlarm();
        StepDataManager reminderHelper = service.getReminderHelper();
        // A null helper or an empty map is skipped.
        if (reminderHelper != null && !reminderHelper.valuesByKey.isEmpty()) {
            reminderHelper.valuesByKey.clear();
        }
    }
}
