package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to setup the MCU DFU controller and start updating an image. */
public final class McuUpdateTask implements Runnable {
    public final MasterController controller;
    public final String address;
    public final String file;

    public McuUpdateTask(MasterController aController, String aAddress, String aFile) {
        super();
        controller = aController;
        address = aAddress;
        file = aFile;
    }

    @Override
    public final void run() {
        // The state is set before the null check, so a missing MCU controller still reports
        // UpdatingMCUDFU before finishing with NullAccess.
        controller.setState(DfuStage.UpdatingMCUDFU);
        if(controller.mcuController == null) {
            Log.e("DfuCtrl.Master", "startMcuFirmwareUpdate.mDfuMcuController.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            controller.mcuController.setAddress(address);
            controller.mcuController.setFile(file);
            // The target is set first, then setupInit and launch, the start order every
            // controller in this package follows. A failed setup reports its stored result.
            if (controller.mcuController.setupInit()) {
                controller.mcuController.launch();
            } else {
                controller.sendResult(controller.mcuController.result);
            }
        }
    }

}
