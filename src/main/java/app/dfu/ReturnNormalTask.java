/*
 * Takes the device out of DFU and back to normal operation. It enters the node-registering stage,
 * restarts the refresh check, unpauses the main service, enables pairing mode, posts watch
 * enabling to the sync manager, and reports SuccessComplete.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;
import app.sync.EnableWatchTask;
import app.sync.SyncAllConfigService;

/** @hide Task to return back to the normal radio status. */
public final class ReturnNormalTask implements Runnable {
    public final MasterController controller;

    public ReturnNormalTask(MasterController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        controller.setState(DfuStage.NodeRegistering);
        if(controller.mainService == null) {
            Log.e("DfuCtrl.Master", "startReturnNormalProcedure.mMainService.NullInstance");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            controller.mainService.launchRefreshCheck(true, false);
            controller.mainService.isPaused = false;
            controller.mainService.setPairingMode(true);
            final SyncAllConfigService syncManager = controller.mainService.getSyncManager();
            // EnableWatchTask runs later on the sync manager's handler, so success below may be
            // reported before it runs.
            syncManager.handler.post(new EnableWatchTask(syncManager));
            controller.sendResult(ResultCode.SuccessComplete);
        }
    }
}
