/*
 * Advances through the master's task list and configures the switch controller for the current
 * entry. Under the lock it may step taskIndex and checks whether the list is done; a finished list
 * hands over to attribute refresh. Otherwise the entry's code picks the stage and the task mode,
 * and the switch controller is set up and launched.
 */
package app.dfu;

import android.util.Log;

import app.status.ResultCode;

/** @hide Task to switch the DFU mode described by the next DfuTask entry. */
public final class SwitchStartTask implements Runnable {
    public final MasterController controller;
    public final boolean isMoveNext;

    public SwitchStartTask(MasterController aController, boolean aIsMoveNext) {
        super();
        controller = aController;
        isMoveNext = aIsMoveNext;
    }

    @Override
    public final void run() {
        final boolean shouldSwitchComplete;
        final int type;
        final int index;

        // Calculate stuff.
        synchronized(controller.lock) {
            // False keeps the current entry, as on the first call after planning. True steps past
            // the entry just handled.
            controller.taskIndex = isMoveNext?controller.taskIndex + 1:controller.taskIndex;
            // A null list, an empty list and an index at or past the end all end the cycle. For
            // example, a list of size 4 with index 4 completes.
            shouldSwitchComplete = controller.taskList == null || controller.taskList.size() <= 0 || controller.taskIndex >= controller.taskList.size();
        }
        // End cycle if necessary.
        if(shouldSwitchComplete) {
            controller.startAttributeRefresh();
            return;
        }
        synchronized(controller.lock) {
            index = controller.taskIndex;
            // The code is read under a second lock, so the list could change between the check
            // above and this read.
            type = controller.taskList.get(index).code;
        }
        String.format("(Index=%d, Type=%d)", index, type);
        // Make choice.
        if(controller.switchController == null) {
            Log.e("DfuCtrl.Master", "startSwitchProcedure.mDfuSwitchController.null");
            controller.sendResult(ResultCode.NullAccess);
        } else {
            switch(type) {
                // An unknown code sets no stage, but the controller is still set up and launched
                // with mode Nothing.
                default:
                    controller.switchController
                            .setTaskMode(DfuController.TaskMode.Nothing);
                    break;

                case 1: // BLE
                    controller.setState(DfuStage.SwitchingBLEDFU);
                    controller.switchController
                            .setTaskMode(DfuController.TaskMode.DfuBle);
                    break;

                case 2: // MCU
                    controller.setState(DfuStage.SwitchingMCUDFU);
                    controller.switchController
                            .setTaskMode(DfuController.TaskMode.DfuMcu);
                    break;

                // Code 0 reconnects in normal mode between updates.
                case 0: // No chip
                    controller.setState(DfuStage.ReconnectingNormal);
                    controller.switchController
                            .setTaskMode(DfuController.TaskMode.Normal);
                    break;
            }
            // setupInit runs after the mode is chosen so that setup sees the new mode, and its
            // return value is not checked.
            controller.switchController.setupInit();
            controller.switchController.launch();
        }
    }
}
