/*
 * Stops the switch controller's scan by removing its scan listener and then stopping the BLE scan.
 * A null main service skips both steps without setting a result, and exceptions are only logged.
 */
package app.dfu;

import app.util.Logger;

/** @hide Task to stop target DFU device scanning. */
public final class StopSwitchScanTask implements Runnable {
    public final DfuController controller;

    public StopSwitchScanTask(DfuController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        // Stop scanning and release stuff.
        try {
            if(controller.mainService != null) {
                controller.mainService.removeScanResultListener(controller.mScanListener);
                controller.mainService.stopBleScan();
            }
        } catch(Exception e) {
            Logger.logError(e, Logger.builder("stopScanProcess.Exception = "), "DfuCtrl.Switch");
        }
    }

}
