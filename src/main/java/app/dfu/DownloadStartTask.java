/*
 * Puts the master controller into the file-downloading stage and starts its download controller.
 * Without a download controller it reports NullAccess instead.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to setup a Downloader to fetch the required image. */
public final class DownloadStartTask implements Runnable {
    public final MasterController controller;

    public DownloadStartTask(MasterController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        controller.setState(DfuStage.FileDownloading);
        if(controller.downloadController == null) {
            Log.e("DfuCtrl.Master", "startDownloadProcedure.mDfuDownloadController.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            // The download controller follows the same order as the other controllers: setupInit,
            // then launch.
            controller.downloadController.setupInit();
            controller.downloadController.launch();
        }
    }

}
