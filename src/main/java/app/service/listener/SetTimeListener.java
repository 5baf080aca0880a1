/*
 * Handles completion of the set-time task on the service's sync task. Each completion first queues
 * a RemoveAction for this listener, then parses the status. The status with ordinal 5 may start a
 * world clock sync and then refreshes listener state; any other status is reported as a command
 * response broadcast. A world clock sync needs the watch enabled, paired, not paused and BLE
 * connected, with world clock enabled in the WatchConfig defaults.
 */
package app.service.listener;

import android.content.Context;
import android.content.Intent;

import app.model.config.WatchConfig;
import app.settings.AppUtils;
import app.activitydownload.RemoveAction;
import app.activitydownload.RetryTask;
import app.worldclock.WorldClockController;
import app.worldclock.service.SyncStartRun;
import app.worldclock.service.WorldClockSyncService;

import com.hp.controller.MainService;
import com.hp.models.dtos.WorldClockDto;

import java.util.List;

public class SetTimeListener extends DefaultProfileListener {

    public MainService service;

    public SetTimeListener(MainService mainService) {
        profileName = "SetTimeListener";
        this.service = mainService;
    }

    @Override
    public void onComplete(String status) {

        RetryTask task = service.getSyncTask();
        // Queued before the status check, so the removal is requested for every outcome.
        task.reschedule(new RemoveAction(task, this), 0);

        // only the status with ordinal 5 starts the world clock sync
        if (RetryTask.parseStatus(status).ordinal() == 5) {
            if (service.isWatchEnabled() && service.isWatchPaired()) {
                MainService mainService = service;
                // If any of these checks fails, no listener is notified and nothing is posted, but
                // refreshListenerState below still runs.
                if (!mainService.isPaused && mainService.isBleConnected() && WatchConfig.defaults.worldClockEnabled) {
                    WorldClockController worldClockController = WorldClockController.getInstance(service);
                    // Listeners are told Syncing before the sync is posted, even when dataService
                    // is null and nothing is posted.
                    for (WorldClockController.SyncListener listener : worldClockController.syncListeners) {
                        listener.onSyncStateChanged(WorldClockController.SyncState.Syncing);
                    }
                    WorldClockSyncService syncService = worldClockController.dataService;
                    if (syncService != null) {
                        // The clock list is read on the calling thread and passed to SyncStartRun,
                        // which runs on the sync service's handler.
                        List<WorldClockDto> worldClocks = syncService.selectAllClocks();
                        // syncTimestamp records when the sync was posted, not when it finished.
                        syncService.syncTimestamp = System.currentTimeMillis();
                        syncService.handler.post(new SyncStartRun(syncService, worldClocks));
                    }
                }
            }
            service.refreshListenerState();
        } else {
            // Any status other than ordinal 5 broadcasts CommandResponseAction with ActionType 2,
            // sent explicitly through AppUtils.
            Context context = service;
            Intent intent = new Intent(context.getApplicationContext().getPackageName() + ".CommandResponseAction");
            int DEFAULT_ZERO = MainService.DEFAULT_ZERO;
            intent.putExtra("ActionType", 2);
            AppUtils.sendExplicitBroadcast(context, intent);
        }

    }


}
