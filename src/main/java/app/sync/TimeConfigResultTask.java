/*
 * Applies the watch's reply to the time-config step of SyncAllConfigService on that service's
 * handler, then re-enters its state machine. On success it moves the state to SetTimeConfig, stops
 * the EnableWatch listening and tells MainService the sync succeeded; on failure it sets
 * SyncFailed.
 */
package app.sync;

import app.device.command2.BaseObj;

import com.hp.controller.MainService;

public final class TimeConfigResultTask implements Runnable {
    public final SyncAllConfigService.TimeConfigListener owner;
    public final BaseObj result;

    @Override
    public final void run() {
        SyncAllConfigService.TimeConfigListener owner = this.owner;
        BaseObj result = this.result;
        SyncAllConfigService syncAllConfigService = owner.syncAll;
        // Reset before either outcome, so the next step or a later sync starts counting retries
        // from zero.
        syncAllConfigService.retryCount = 0;
        if (result.ok) {
            syncAllConfigService.state = SyncAllConfigService.SyncState.SetTimeConfig;
            syncAllConfigService.setListening(false, SyncAllConfigService.SyncState.EnableWatch);
            MainService mainService = owner.syncAll.service;
            if (mainService != null) {
                mainService.handleSyncState(true);
            }
        } else {
            syncAllConfigService.state = SyncAllConfigService.SyncState.SyncFailed;
        }
        // Posted in both cases, so the state set above decides what syncRunnable does next.
        syncAllConfigService.handler.post(syncAllConfigService.syncRunnable);
    }

    public TimeConfigResultTask(final SyncAllConfigService.TimeConfigListener owner, final BaseObj result) {
        this.owner = owner;
        this.result = result;
    }
}
