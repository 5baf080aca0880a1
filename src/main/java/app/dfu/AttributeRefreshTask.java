package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to perform attribute reading of peripheral device. */
public final class AttributeRefreshTask implements Runnable {
    public final MasterController controller;

    public AttributeRefreshTask(MasterController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        // This step runs once the task list is exhausted. Results go to scanCallback, and 10000
        // and 6 are passed unchanged to startup.
        controller.setState(DfuStage.AttributeRefreshing);
        if(controller.workerManager == null) {
            Log.e("DfuCtrl.Master", "startRefreshSystemAttribute.mReadSysAttHelper.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            controller.workerManager.startup(controller.mainService,
                    controller.scanCallback, 10000, 6);
        }
    }
}
