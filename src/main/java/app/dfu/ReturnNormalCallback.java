/*
 * Callback for the system attribute read that ends a DFU run. Success posts ReturnNormalTask on
 * the master's work handler. Failure reports CommandError.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;
import app.sync.ReadSysAttHelper;

/** @hide Returns to the normal status once the attribute reading succeeded. */
public final class ReturnNormalCallback implements ReadSysAttHelper.Callback {
    public final MasterController controller;

    public ReturnNormalCallback(MasterController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void onResult(boolean aResult) {
        // A failed read never reaches the normal-return step.
        if(aResult) {
            if(controller.workHandler == null) {
                Log.e("DfuCtrl.Master", "startReturnNormalProcedure.mWorkHandler.null");
                controller.sendResult(ResultCode.NullAccess);
            } else {
                controller.workHandler.post(new ReturnNormalTask(controller));
            }
        } else {
            controller.sendResult(ResultCode.CommandError);
        }
    }

}
