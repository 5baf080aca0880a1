/*
 * Enters the refreshing stage and picks the next step by BLE link state. A connected device goes
 * straight to the upload procedure. Otherwise the refresh controller is set up and launched. A
 * missing main service or refresh controller ends the step with NullAccess.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to issue DFU list refresh procedure sequence. */
public final class RefreshProcedureTask implements Runnable {
    public final MasterController controller;

    public RefreshProcedureTask(MasterController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        controller.setState(DfuStage.StateRefreshing);
        if(controller.mainService == null) {
            Log.e("DfuCtrl.Master", "startRefreshProcedure.mMainService.null");
            controller.sendResult(ResultCode.NullAccess);
            // Return stops the code below from touching the null service.
            return;
        }
        // Continue if BLE connected.
        if(controller.mainService.isBleConnected()) {
            // No refresh or scan is needed while connected, so the upload plan starts right away.
            controller.startUploadProcedure();
        } else {
            // Setup refresher.
            if(controller.refreshController == null) {
                Log.e("DfuCtrl.Master", "startRefreshProcedure.mDfuRefreshController.null");
                controller.sendResult(ResultCode.NullAccess);
            } else {
                controller.refreshController.setupInit();
                controller.refreshController.launch();
            }
        }
    }

}
