/*
 * Runs after the switch controller has moved the device into the mode for the current task entry.
 * It idles the switch controller, reads the current entry's code and file path under the lock, and
 * picks the next stage. Code 1 starts a BLE update and code 2 an MCU update, each after a
 * one-second delay. Code 0 clears both DFU mode flags and advances the switch procedure. An
 * exhausted list goes to attribute refresh.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to setup the appropriate DFU task. */
public final class SwitchCompleteTask implements Runnable {
    public final MasterController controller;
    public final String deviceAddress;

    public SwitchCompleteTask(MasterController aController, String aDeviceAddress) {
        super();
        controller = aController;
        deviceAddress = aDeviceAddress;
    }

    @Override
    public final void run() {
        onSwitchComplete(deviceAddress);
    }

    void onSwitchComplete(String deviceAddress) {
        final int type;
        final String filename;
        final int index;
        final int size;

        // Shutdown the switch controller.
        if(controller.switchController == null) {
            Log.e("DfuCtrl.Master", "onSwitchComplete.mDfuSwitchController.null");
            // The NullAccess report does not stop the task-list handling below.
            controller.sendResult(ResultCode.NullAccess);
        } else {
            controller.switchController
                    .setTaskMode(DfuController.TaskMode.Nothing);
        }

        // Prepare next stage.
        if(controller.taskList == null || controller.taskIndex >= controller.taskList.size()) {
            controller.startAttributeRefresh();
            return ;
        }
        // Index, size, code and path are taken together under the lock so they all come from one
        // entry.
        synchronized(controller.lock) {
            index = controller.taskIndex;
            size = controller.taskList.size();
            type = controller.taskList.get(controller.taskIndex).code;
            filename = controller.taskList.get(controller.taskIndex).message;
        }
        String.format("onSwitchComplete.Accept %s for (Index=%d/%d, Type=%d)", deviceAddress, index, size, type);
        // Start the next stage.
        if(controller.mainService == null) {
            Log.e("DfuCtrl.Master", "onSwitchComplete.mMainService.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            // An unknown code is only logged, and no next stage is started from here.
            switch(type) {
                default:
                    Log.e("DfuCtrl.Master", "onSwitchComplete.UnknownType = " + type);
                    break;

                case 1: // BLE
                    // Set and start the appropriate stage.
                    controller.mainService.setRadioDfuModeStatus(true);
                    if(controller.workHandler == null) {
                        Log.e("DfuCtrl.Master", "startBleFirmwareUpdate.mWorkHandler.null");
                        controller.sendResult(ResultCode.NullAccess);
                    } else {
                        // The update task runs one second later with the switched device's address
                        // and the entry's file path.
                        controller.workHandler.postDelayed(new BleUpdateTask(controller, deviceAddress, filename), 1000);
                    }
                    break;

                case 2: // MCU
                    // Set and start the appropriate stage.
                    controller.mainService.setMcuDfuModeStatus(true);
                    if(controller.workHandler == null) {
                        Log.e("DfuCtrl.Master", "startMcuFirmwareUpdate.mWorkHandler.null");
                        controller.sendResult(ResultCode.NullAccess);
                    } else {
                        controller.workHandler.postDelayed(new McuUpdateTask(controller, deviceAddress, filename), 1000);
                    }
                    break;

                // Code 0 entries are the separators that UploadPlanTask places after each file, so
                // ending one cycle moves on to the next file entry.
                case 0: // No chip
                    // End current cycle.
                    controller.mainService.setMcuDfuModeStatus(false);
                    controller.mainService.setRadioDfuModeStatus(false);
                    // Move on to the next task.
                    controller.startSwitchProcedure(true);
                    break;
            }
        }
    }

}
