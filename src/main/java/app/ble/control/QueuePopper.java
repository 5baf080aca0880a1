/*
 * Removes the command at the head of the queue and releases one semaphore permit. An empty queue
 * leaves both untouched, so no extra permit is released.
 */
package app.ble.control;

public final class QueuePopper implements Runnable {

    public final BleGattController owner;

    public QueuePopper(BleGattController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BleGattController controller = this.owner;
        if (controller.commandQueue.size() > 0) {
            controller.commandQueue.pop();
            controller.commandSemaphore.release();
        }
    }

}
