/*
 * Wraps one Android GATT connection: its events arrive through gattCallback and go to a
 * GattEventListener, and outgoing commands pass through a chunked write queue. queueSend splits a
 * command with ChunkSplitter and appends the pieces to writeQueue under lock. If the queue was
 * empty, it sends the first piece, and each onCharacteristicWrite callback then sends the next, so
 * the queue drains one write at a time. onServicesDiscovered looks up the configured service,
 * characteristic and descriptor, and queueSend relies on that characteristic. The connected,
 * servicesReady and operationOk flags are updated from the callbacks.
 */
package app.ble.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import app.chunks.ChunkSplitter;
import app.event.codec.ByteUtils;
import app.util.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BleGatt {

    public String address;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattService service;
    public BluetoothGattCharacteristic characteristic;
    public BluetoothGattDescriptor descriptor;
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public UUID descriptorUuid;
    /**
     * Set true only by a successful connect callback; any other connection state change clears all
     * three of these flags.
     */
    public boolean connected;
    public boolean servicesReady;
    /**
     * Holds the status of the last characteristic write or descriptor read or write;
     * characteristic reads do not change it.
     */
    public boolean operationOk;
    public Context context;
    /**
     * Guards writeQueue, which queueSend fills on the caller's thread while sendNext drains it
     * from write callbacks.
     */
    public final Object lock = new Object();
    public LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            // Notification values go straight to listener.onData; listener is used without a null
            // check here and in the other callbacks, so it must be set before the connection
            // reports events.
            listener.onData(bluetoothGattCharacteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            boolean ok = status == BluetoothGatt.GATT_SUCCESS;
            String value = ByteUtils.toHex(bluetoothGattCharacteristic.getValue());
            if (!ok) Log.e("DFU.BleGatt", String.format("***** onCharacteristicRead(Status=%d, UUID=%s, Value=%s) *****", status, bluetoothGattCharacteristic.getUuid(), value));
            listener.onCharacteristicRead(ok, ok);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            operationOk = status == BluetoothGatt.GATT_SUCCESS;
            String value = ByteUtils.toHex(bluetoothGattCharacteristic.getValue());
            if (!operationOk) Log.e("DFU.BleGatt", String.format("***** onCharacteristicWrite(Status=%d, UUID=%s, Value=%s) *****", status, bluetoothGattCharacteristic.getUuid(), value));
            // With the delay on, the callback thread sleeps writeDelayMs (25 by default) before
            // the next chunk; an interrupt is only logged and the next chunk is still sent.
            if (writeDelayEnabled) {
                try {
                    Thread.sleep(writeDelayMs);
                } catch(InterruptedException e) {
                    Log.e("DFU.BleGatt", Logger.builder("InterruptedException = ").append(e.getMessage()).toString());
                }
            }
            // Continues the chain with the connection and characteristic from this callback; when
            // the queue is empty sendNext returns false and the chain stops until queueSend starts
            // it again.
            sendNext(bluetoothGatt, bluetoothGattCharacteristic);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            boolean bonded = bluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
            String value = String.format("***** onConnectionStateChange(Status=%d, State=%d, Bond=%s) *****", status, newState, bonded);
            // For example, status GATT_SUCCESS with STATE_CONNECTED sets connected; a disconnect,
            // or a failure status even with STATE_CONNECTED, leaves it false and resets the
            // readiness flags below.
            connected = (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED);
            if (!connected) {
                connected = false;
                servicesReady = false;
                operationOk = false;
            }
            listener.onConnectionStateChanged(status, newState, bonded);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            operationOk = status == BluetoothGatt.GATT_SUCCESS;
            String value = ByteUtils.toHex(bluetoothGattDescriptor.getValue());
            if (!operationOk) Log.e("DFU.BleGatt", String.format("***** onDescriptorRead(Status=%d, UUID=%s, Value=%s) *****", status, bluetoothGattDescriptor.getUuid(), value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            operationOk = status == BluetoothGatt.GATT_SUCCESS;
            String value = ByteUtils.toHex(bluetoothGattDescriptor.getValue());
            if (!operationOk) Log.e("DFU.BleGatt", String.format("***** onDescriptorWrite(Status=%d, UUID=%s, Value=%s) *****", status, bluetoothGattDescriptor.getUuid(), value));
            listener.onDescriptorWritten(operationOk);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            boolean ok = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only a successful discovery triggers the lookup, and ok stays false unless all
                // three objects are found.
                ok = reloadChannel(gatt);
            }
            String value = String.format("***** onServicesDiscovered(%d) *****", status);
            // servicesReady follows the status alone, so it can be true while the listener is told
            // false because a UUID was not present.
            servicesReady = status == BluetoothGatt.GATT_SUCCESS;
            listener.onServicesDiscovered(ok);
        }
    };
    public GattEventListener listener;
    public boolean writeDelayEnabled = false;
    public int writeDelayMs = 25;

    /**
     * If context is null or an id is not a valid UUID string, the exception is logged and the
     * remaining assignments in the try are skipped, leaving those fields null; reloadChannel later
     * reports null UUIDs as a failure.
     */
    public BleGatt(Context context, String serviceId, String characteristicId, String descriptorId, GattEventListener eventListener) {
        try {
            this.context = context.getApplicationContext();
            this.serviceUuid = UUID.fromString(serviceId);
            this.characteristicUuid = UUID.fromString(characteristicId);
            this.descriptorUuid = UUID.fromString(descriptorId);
            this.listener = eventListener;
        } catch(Exception e) {
            Logger.logError(e, Logger.builder("construct.Exception = "), "DFU.BleGatt");
        }
        if (this.context != null) {
            UUID serviceUuid = this.serviceUuid;
        }
        // The flags start false whatever happened in the try.
        this.connected = false;
        this.servicesReady = false;
        this.operationOk = false;
    }

    /**
     * Calls disconnect before close and clears all channel references, so the lookups must be
     * redone after a new discovery; writeQueue and the flags are left as they are, and the result
     * is always true.
     */
    public boolean close() {
        descriptor = null;
        characteristic = null;
        service = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        device = null;

        return true;
    }

    // Looks up the service, characteristic and descriptor on the stored connection.
    private boolean reloadChannel(BluetoothGatt gatt) {
        boolean ok = true;

        if (gatt == null) {
            Log.e("DFU.BleGatt", "reloadChannel.NullBleGatt");
            ok = false;
        } else if (serviceUuid == null || characteristicUuid == null || descriptorUuid == null) {
            Log.e("DFU.BleGatt", "reloadChannel.NullUUID");
            ok = false;
        } else {
            try {
                // A missing service or characteristic yields null and the next dereference throws;
                // the exception is caught and the check below turns it into false.
                service = this.gatt.getService(serviceUuid);
                characteristic = service.getCharacteristic(characteristicUuid);
                descriptor = characteristic.getDescriptor(descriptorUuid);
            } catch(Exception e) {
                Logger.logError(e, Logger.builder("reloadChannel.Exception = "), "DFU.BleGatt");
            }
            ok = service != null && characteristic != null && descriptor != null;
        }

        return ok;
    }

    /**
     * Sends at most one queued chunk per call and returns whether a write was started; the
     * null-argument path polls nothing and leaves the queue as it is.
     */
    public final boolean sendNext(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean ok = true;

        if (gatt == null || characteristic == null) {
            Log.e("DFU.BleGatt", "pollSendTo.aGatt|aChara.Null");
            ok = false;
        } else {

            byte[] command = null;
            try {
                synchronized(lock) {
                    command = writeQueue.poll();
                }
            } catch(Exception e) {
                Logger.logError(e, Logger.builder("pollSendTo.Exception = "), "DFU.BleGatt");
                return false;
            }
            if (command == null || command.length == 0) {
                ok = false;
            } else {
                try {
                    // Every chunk is written as write-without-response; if setValue returns false
                    // the write is skipped and counts as a failure.
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    ok = characteristic.setValue(command);
                    if (ok) ok = gatt.writeCharacteristic(characteristic);
                } catch(Exception e) {
                    Logger.logError(e, Logger.builder("pollSendTo.Exception = "), "DFU.BleGatt");
                    ok = false;
                }
                // A failed write gets no callback, so the rest of the queue is dropped to let
                // queueSend start a new chain.
                if (!ok) {
                    synchronized(lock) {
                        writeQueue.clear();
                    }
                }
            }
        }

        return ok;
    }

    /**
     * Null or empty commands return false with nothing queued. Example: a command split into three
     * chunks on an empty queue sends chunk one here, the next two follow from two
     * onCharacteristicWrite callbacks, and the third callback finds the queue empty.
     */
    public boolean queueSend(byte[] aCommand) {
        boolean ok = true;

        if (aCommand == null || aCommand.length == 0) { Log.e("DFU.BleGatt", "queueSend.aCommand.Invalid"); ok = false; }

        if (ok) {

            Queue chunks = ChunkSplitter.splitIntoChunks(aCommand);
            boolean wasEmpty = false;

            try {
                synchronized (lock) {
                    // wasEmpty is read under the same lock as the appends, so among concurrent
                    // queueSend calls only the one that found the queue empty starts sending; the
                    // others just append and rely on the running chain.
                    wasEmpty = writeQueue.isEmpty();
                    while (!chunks.isEmpty()) {
                        byte[] chunk = (byte[]) chunks.poll();
                        writeQueue.add(chunk);
                    }
                }
            } catch(Exception e) {
                Logger.logError(e, Logger.builder("queueSend.Exception = "), "DFU.BleGatt");
            }

            // Nothing was in flight: start sending the first chunk
            if (wasEmpty) ok = sendNext(gatt, characteristic);
        }

        // True when chunks were appended behind pending ones or when the first write was started.
        return ok;
    }
}
