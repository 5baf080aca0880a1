/*
 * Run once, it appends a command to the controller's shared queue and only then gives a
 * CommandRunnable for that same command to the controller's executor, so the queue entry already
 * exists when the runnable starts.
 */
package app.ble.control;

public final class CommandEnqueuer implements Runnable {

    public final BleGattController                owner;
    public final BleGattController.CommandObject  command;

    public CommandEnqueuer(BleGattController owner, BleGattController.CommandObject command) {
        this.owner = owner;
        this.command = command;
    }

    @Override
    public final void run() {
        BleGattController controller = this.owner;
        BleGattController.CommandObject queued = this.command;
        controller.commandQueue.add(queued);
        BleGattController.CommandRunnable runnable = controller.new CommandRunnable(queued);
        controller.executor.execute(runnable);
    }

}
