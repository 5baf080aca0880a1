/*
 * Starts a BLE scan for the refresh controller. It registers the controller's scan listener with
 * the main service, clears the scanner filter and runs the scanner. StopScanTask undoes these
 * steps. Exceptions are logged and do not set a result.
 */
package app.dfu;

import android.util.Log;

import app.ble.BaseBleScanner;
import app.status.ResultCode;
import app.util.Logger;

/** @hide Task to perform target DFU device scanning. */
public final class StartScanTask implements Runnable {
    public final RefreshController controller;

    public StartScanTask(RefreshController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        // Safely perform scanning.
        try {
            if(controller.mainService == null) {
                Log.e("DfuCtrl.Refresh", "startScanProcess.mMainService.null");
                controller.setResult(ResultCode.NullAccess);
            } else {
                // The listener is added before the scanner starts so that no early result is lost.
                controller.mainService.addScanResultListener(controller.scanListener);
                // Start BLE scanner.
                final BaseBleScanner scanner = controller.mainService.scanManager;
                if(scanner == null) {
                    // A missing scanner is only logged; no result is set and the listener stays
                    // registered.
                    Log.e("MainService", "startBleScan Failed");
                } else {
                    // A null filter and a zero short remove any filter left by an earlier scan.
                    scanner.setFilter(null, (short) 0);
                    scanner.runScannerCore(true, true);
                }
            }
        } catch(Exception e) {
            Logger.logError(e, Logger.builder("startScanProcess.Exception = "), "DfuCtrl.Refresh");
        }
        String.format("startScanProcess()@(%s, %s)", controller.deviceAddress, controller.deviceIdentifier);
    }
}
