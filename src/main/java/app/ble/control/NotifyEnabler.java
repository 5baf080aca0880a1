/*
 * Turns on notifications from the watch once the link is up, choosing a path by the ordinal of the
 * GATT controller's sink mode. For the first two modes it calls the controller's own
 * enableNotification, delayed by 3000 ms on the callback handler when the device is already
 * bonded. For the next two it finds the notify characteristic, enables local notifications and
 * writes the enable value to its descriptor. A missing characteristic, descriptor or controller
 * part is logged, not thrown.
 */
package app.ble.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import app.ids.Uuids;
import app.status.WorkMode;

import java.util.UUID;

public final class NotifyEnabler implements Runnable {

    public final NormalModeController owner;

    public NotifyEnabler(NormalModeController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        NormalModeController controller = this.owner;
        // With no GATT controller or a link that is down, nothing happens and nothing is logged.
        if (controller.mGattController != null && controller.mConnected) {

            WorkMode sinkType = controller.mGattController.sink;
            if (sinkType != null
                    && controller.mGattController.bluetoothAdapter != null
                    && controller.mGattController.gatt != null) {

                // The first two sink types go through the controller, the next two enable notifications directly
                int ordinal = sinkType.ordinal();
                // Ordinals above 3 match neither branch and do nothing.
                if (ordinal == 0 || ordinal == 1) {
                    if (controller.mGattController.gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED)
                        controller.mGattController.callbackHandler.postDelayed(controller.mGattController.enableNotificationTask, 3000L);
                    else
                        controller.mGattController.enableNotification();
                }
                else if (ordinal == 2 || ordinal == 3) {
                    BluetoothGattCharacteristic characteristic = controller.mGattController.findCharacteristic(
                            controller.mGattController.notifyCharUuid);
                    if (characteristic == null)
                        Log.e("BLEGatt", "setCharacteristicNotification() --> GattCharacteristic UUID is not supported by watch");
                    else {
                        // Write type 0x1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE.
                        characteristic.setWriteType(0x1);
                        controller.mGattController.gatt.setCharacteristicNotification(characteristic, true);
                        // setCharacteristicNotification only changes delivery on this side. The
                        // peer is asked to notify by writing ENABLE_NOTIFICATION_VALUE to the
                        // descriptor below.
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                                Uuids.descriptorId);
                        if (descriptor == null)
                            Log.e("BLEGatt", "setCharacteristicNotification() --> GattDescriptor UUID is not supported by watch");
                        else {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            controller.mGattController.gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
            else
                Log.e("BLEGatt", "setCharacteristicNotification() --> BleGattController not initialized");
        }
    }

}
