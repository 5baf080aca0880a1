/*
 * On each broadcast, registers a one-shot listener with the reminder helper and posts a
 * RefreshScheduleTask to the helper's handler. When a value arrives, the listener stores it as
 * currentSteps and removes itself.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.codec.ByteUtils;
import app.sync.DurationListener;
import app.sync.RefreshScheduleTask;
import app.sync.StepDataManager;

import com.hp.controller.MainService;

public class StepCountReceiver extends BroadcastReceiver {

    public MainService service;
    /**
     * Removes itself on its first value, so one broadcast leads to at most one update from this
     * listener.
     */
    public DurationListener stepListener = new DurationListener() {

        @Override
        public void onValue(long value) {
            service.getReminderHelper().currentSteps = value;
            service.getReminderHelper().removeListener(stepListener);
        }
    };

    public StepCountReceiver(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ByteUtils.formatTimestamp(System.currentTimeMillis());
        // Added before the check below, so if no task is posted the listener stays registered
        // until some later value arrives.
        service.getReminderHelper().addListener(stepListener);
        StepDataManager reminderHelper = service.getReminderHelper();
        // The refresh is posted only when the helper has a service.
        if (reminderHelper.service != null) {
            reminderHelper.handler.post(new RefreshScheduleTask(reminderHelper));
        }
    }
}
