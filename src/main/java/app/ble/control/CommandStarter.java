/*
 * Starts sending a queued command. It makes sure the controller's timeout HandlerThread is running
 * and marks the command started. It then writes the command's first frame and, for a command that
 * needs an acknowledgement, posts the controller's timeout task on that thread.
 */
package app.ble.control;

import android.os.Handler;
import android.os.HandlerThread;

public final class CommandStarter implements Runnable {

    public final BleGattController.CommandRunnable owner;

    public CommandStarter(BleGattController.CommandRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BleGattController.CommandRunnable runnable = this.owner;
        String.format("%02X", runnable.command.commandCode);
        BleGattController controller = runnable.controller;
        if (controller.timeoutThread == null)
            controller.timeoutThread = new HandlerThread("BleCommandTimeoutThread");
        // A thread that was never started is started here. One that has ended cannot be started
        // again, so a new thread replaces it.
        if (controller.timeoutThread.getState().equals(Thread.State.NEW))
            controller.timeoutThread.start();
        else if (controller.timeoutThread.getState().equals(Thread.State.TERMINATED)) {
            controller.timeoutThread.quitSafely();
            controller.timeoutThread = new HandlerThread("BleCommandTimeoutThread");
            controller.timeoutThread.start();
        }
        // QueuePoller writes further frames only for a head command with completed set, so this
        // flag must be set before the first write.
        runnable.command.completed = true;
        byte[] frame = runnable.command.frames.poll();
        BleGattController.writeFrame(controller, frame);
        if (runnable.command.requiresAck) {
            controller.timeoutHandler = new Handler(controller.timeoutThread.getLooper());
            controller.timeoutHandler.postDelayed(controller.timeoutTask, 5000L);
        }
    }

}
