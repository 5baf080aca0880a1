package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to setup the BLE DFU controller and start updating an image. */
public final class BleUpdateTask implements Runnable {
    public final MasterController controller;
    public final String address;
    public final String file;

    public BleUpdateTask(MasterController aController, String aAddress, String aFile) {
        super();
        controller = aController;
        address = aAddress;
        file = aFile;

    }

    @Override
    public final void run() {
        // The state is set before the null check, so a missing BLE controller still reports
        // UpdatingBLEDFU before finishing with NullAccess.
        controller.setState(DfuStage.UpdatingBLEDFU);
        if(controller.bleController == null) {
            Log.e("DfuCtrl.Master", "startBleFirmwareUpdate.mDfuBleController.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            controller.bleController.setAddress(address);
            controller.bleController.setFile(file);
            // The target is set first, then setupInit and launch, the start order every
            // controller in this package follows. A failed setup reports its stored result.
            if (controller.bleController.setupInit()) {
                controller.bleController.launch();
            } else {
                controller.sendResult(controller.bleController.result);
            }
        }
    }
}
