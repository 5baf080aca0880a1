/*
 * Runnable that applies a new step value to the steps screen. It shows the value formatted on the
 * day fragment's goal button and redraws the fragment with its current daily steps. It then
 * registers the activity's connection listener for sync events and queues a SyncGoalTask with the
 * value on the device manager's handler.
 */
package app.activity.callbacks;

import android.widget.Button;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

import app.progress.DayProgressFragment;
import app.sync.PreferenceSyncService;
import app.sync.SyncGoalTask;

import java.text.NumberFormat;
import java.util.Locale;

public final class StepsCountDisplayTask implements Runnable {
    public final int count;
    public final StepsProgressActivity activity;

    public StepsCountDisplayTask(StepsProgressActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        StepsProgressActivity activity = this.activity;
        int steps = this.count;
        DayProgressFragment fragment = activity.dayFragment;
        // US grouping is used whatever the device locale, so 12500 shows as "12,500".
        String stepsText = NumberFormat.getNumberInstance(Locale.US).format((long) steps);
        Button btn = fragment.goalButton;
        if (btn != null) {
            btn.setText(stepsText);
        }
        fragment.setSteps(fragment.dailySteps);
        // Registered before the goal task is posted, so the listener is in place when that sync
        // runs.
        activity.mainService.getDeviceManager().addSyncListener(activity.connectionListener);
        PreferenceSyncService dev = activity.mainService.getDeviceManager();
        dev.handler.post(new SyncGoalTask(dev, (long) steps));
    }
}
