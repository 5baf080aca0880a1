/*
 * Stops the refresh controller's BLE scan and unregisters its scan listener. A missing main
 * service sets NullAccess, and exceptions are logged.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;
import app.util.Logger;

/** @hide Task to stop target DFU device scanning. */
public final class StopScanTask implements Runnable {
    public final RefreshController controller;

    public StopScanTask(RefreshController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        // Safely stop scanning and release stuff.
        try {
            if(controller.mainService == null) {
                Log.e("DfuCtrl.Refresh", "stopScanProcess.mMainService.null");
                controller.setResult(ResultCode.NullAccess);
            } else {
                // The scan is stopped before the listener is removed.
                controller.mainService.stopBleScan();
                controller.mainService.removeScanResultListener(controller.scanListener);
            }
        } catch(Exception e) {
            // An exception after stopBleScan can leave the listener still registered.
            Logger.logError(e, Logger.builder("stopScanProcess.Exception = "), "DfuCtrl.Refresh");
        }
        String.format("stopScanProcess()@(%s, %s)", controller.deviceAddress, controller.deviceIdentifier);
    }
}
