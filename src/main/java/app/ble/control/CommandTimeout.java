/*
 * Logs that a sent command timed out and hands the handling to the controller's notifyTimeout.
 */
package app.ble.control;

import android.util.Log;

public final class CommandTimeout implements Runnable {

    public final BleGattController owner;

    public CommandTimeout(BleGattController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BleGattController controller = this.owner;
        Log.e("BLEGatt", "Sent command timeout reached. Dequeue command");
        controller.notifyTimeout();
    }

}
