/*
 * Runs one activity-entry read for ActivityReadHelper after reloading WatchPrefs. When tracking is
 * on, it arms the helper's 10-second timeout, registers the helper's listener for request 20 on
 * the service, and then encodes and sends request 20 over GATT, but only if both the service and
 * the controller report a connection. When tracking is off, it reports failure and finishes the
 * read.
 */
package app.sync;

import android.util.Log;

import app.ble.control.NormalModeController;
import app.event.codec.CommandBuilder;
import app.model.config.WatchPrefs;

import com.hp.controller.MainService;

// Starts reading activity entries when activity tracking is enabled

public final class ActivityReadTask implements Runnable {
    public final ActivityReadHelper tracker;

    @Override
    public final void run() {
        WatchPrefs prefs = new WatchPrefs(tracker.service.getApplicationContext());
        prefs.loadPreferences();
        if (prefs.activityTrackingEnabled) {
            // The timeout is posted before anything is sent, so it still fires when the send below
            // is skipped because the link is down.
            tracker.handler.postDelayed(tracker.timeoutTask, 10000);
            tracker.service.startBleRequest((byte) 20, tracker.activityListener);
            MainService service = tracker.service;
            if (service.bleController != null && service.isBleConnected()) {
                NormalModeController controller = (NormalModeController) service.bleController;
                if (controller.isConnected()) {
                    byte[] command = ((CommandBuilder) controller.mCodec).encode((byte) 20, null);
                    controller.mGattController.sendCommand(command);
                } else {
                    Log.e("NormalModeController", "readActivityEntry.NotConnected");
                }
            } else {
                Log.e("MainService", "readActivityEntry.NotConnected");
            }
            return;
        }
        Log.e("ReadActivityEntryHelper", "ReadActivityEntryHelper - Activity tracking is disabled. Stop reading and reset state.");
        // Listeners hear false before finishRead runs.
        tracker.notifyResult(false);
        tracker.finishRead();
    }

    public ActivityReadTask(ActivityReadHelper tracker) {
        this.tracker = tracker;
    }
}
