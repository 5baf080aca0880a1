/*
 * Continues the command at the head of the controller's queue once it has been started. The next
 * frame is written if one is left. A command that needs no acknowledgement is finished through
 * notifyTimeout when its frames run out.
 */
package app.ble.control;

public final class QueuePoller implements Runnable {

    public final BleGattController.GattCallbackHolder owner;

    public QueuePoller(BleGattController.GattCallbackHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BleGattController.GattCallbackHolder callbackHolder = this.owner;
        if (callbackHolder.controller.commandQueue.size() > 0) {
            BleGattController.CommandObject cw = callbackHolder.controller.commandQueue.get(0);
            if (cw != null && cw.completed) {
                byte[] frame = cw.frames.poll();
                if (frame != null)
                    BleGattController.writeFrame(callbackHolder.controller, frame);
                else if (!cw.requiresAck)
                    callbackHolder.controller.notifyTimeout();
            }
        }
    }

}
