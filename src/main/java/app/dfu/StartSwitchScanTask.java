package app.dfu;

import android.util.Log;

import app.ble.BaseBleScanner;
import app.util.Logger;

import java.util.UUID;

/** @hide Task to perform target DFU device scanning. */
public final class StartSwitchScanTask implements Runnable {
    public final DfuController controller;

    public StartSwitchScanTask(DfuController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        // Register and start scanning.
        try {
            // With no main service nothing happens, and no result code is set. Exceptions are only
            // logged.
            if(controller.mainService != null) {
                controller.mainService.addScanResultListener(controller.mScanListener);
                final UUID taskUuid = controller.myTaskUuid;
                final BaseBleScanner scanner = controller.mainService.scanManager;
                if(scanner == null) {
                    Log.e("MainService", "startBleScan Failed");
                } else {
                    // The scanner filter fields are set directly: the task UUID, with the vendor id reset to
                    // 0 and the device filter to null.
                    scanner.filterUuid = taskUuid;
                    scanner.vendorId = 0;
                    scanner.deviceFilter = null;
                    scanner.runScannerCore(true, true);
                }
            }
        } catch(Exception e) {
            Logger.logError(e, Logger.builder("startScanProcess.Exception = "), "DfuCtrl.Switch");
        }
    }
}
