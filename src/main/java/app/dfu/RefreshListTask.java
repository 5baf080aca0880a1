/*
 * Replaces the master controller's upload file list with the given files. It then posts the
 * refresh procedure on the work handler, or reports NullAccess if there is no handler.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;

import java.util.ArrayList;
import java.util.List;

/** @hide Task to issue DFU list refresh procedure sequence. */
public final class RefreshListTask implements Runnable {
    public final MasterController controller;
    public final List files;

    public RefreshListTask(MasterController aController, List aFiles) {
        super();
        controller = aController;
        files = aFiles;
    }

    @Override
    public final void run() {
        // The old list is emptied before it is replaced, so any other holder of that list also
        // sees it cleared. The new list is a separate copy of the files passed in.
        if(controller.uploadFiles != null) { controller.uploadFiles.clear(); }
        controller.uploadFiles = new ArrayList();
        controller.uploadFiles.addAll(this.files);
        if(controller.workHandler == null) {
            Log.e("DfuCtrl.Master", "startRefreshProcedure.mWorkHandler.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            // The refresh step runs later on the work handler thread, not inline.
            controller.workHandler.post(new RefreshProcedureTask(controller));
        }
    }
}
