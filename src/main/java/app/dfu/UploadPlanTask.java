/*
 * Builds the master's DFU task list from the upload files and starts the switch procedure at index
 * 0. Each file is classed by name as BLE (1), MCU (2) or unknown (0). Each file adds two entries:
 * the file itself, then a normal-reconnect entry with code 0. Files that match the current DFU
 * mode go first. The rest follow in their original order, after which task offsets are computed.
 */
package app.dfu;

import android.util.Log;

import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/** @hide Task to calculate an upload plan based on the firmware files. */
public final class UploadPlanTask implements Runnable {
    public final MasterController controller;

    public UploadPlanTask(MasterController aController) {
        super();
        controller = aController;
    }

    @Override
    public final void run() {
        // Reads the main service without a null check, so the service must be set before this task
        // runs.
        final boolean mcuMode = controller.mainService.isMcuDfuMode(), bleMode = controller.mainService.isRadioDfuMode();
        final LinkedList briefTemp = new LinkedList();
        controller.taskList = new ArrayList();
        for(final File file: controller.uploadFiles) {
            final int type;
            final String filepath;
            final String filename = file.getName().toLowerCase();
            // Obtain type.
            int token = Integer.MIN_VALUE;
            // indexOf > 0 ignores an identifier that starts at position 0 of the name. When
            // several identifiers match, the result is still 1.
            for(final String identifier: MasterController.firmwareList) {
                if(filename.indexOf(identifier) > 0) { token = 1; } // BLE
            }
            if(token == Integer.MIN_VALUE) {
                // The MCU check runs only when no BLE identifier matched, so BLE wins when both
                // match.
                if(filename.indexOf(MasterController.firmwareRoot) > 0) { token = 2; } // MCU
            }
            if(token == Integer.MIN_VALUE) {
                Log.e("DfuCtrl.Master", Logger.builder("startupUploadProcedure.UnknownFile: ").append(file.getAbsolutePath()).toString());
                type = 0;
            } else {
                type = token;
            }
            // Obtain path.
            filepath = file.getAbsolutePath();
            // Prepare.
            if((mcuMode && type != 2) || (bleMode && type != 1)) {
                briefTemp.add(new DfuTask(type, filepath));
                // Each file adds a code 0 entry after it, which SwitchStartTask and
                // SwitchCompleteTask use to return to normal mode before the next file.
                briefTemp.add(new DfuTask(0, ""));
            } else {
                synchronized(controller.lock) {
                    controller.taskList.add(new DfuTask(type, filepath));
                    controller.taskList.add(new DfuTask(0, ""));
                }
            }
        }
        // Append the tasks not matching the current DFU mode at the end.
        synchronized(controller.lock) { controller.taskList.addAll(briefTemp); }
        // Offsets are computed only after the deferred entries are appended, so they match the
        // final order.
        controller.computeTaskOffsets();
        synchronized(controller.lock) { controller.taskIndex = 0; }
        // False starts at entry 0 without advancing the index.
        controller.startSwitchProcedure(false);
    }
}
