package app.ble.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import app.ble.BaseBleScanner;
import app.chunks.ChunkSplitter;
import app.status.WorkMode;
import app.util.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * The normal-mode GATT client. It connects to the watch, reports discovery, the pair-key read and
 * the notification subscription to its BleGattListener, and sends commands one at a time: each
 * command is split into 20-byte frames written to the TxRx characteristic, and the next command
 * waits until the watch has answered the current one or CommandTimeout has given up on it.
 */
public class BleGattController {

    public Context context;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    /**
     * True once the adapter and every UUID are known; nothing is connected or read before.
     */
    public boolean initialized = false;
    public UUID serviceUuid;
    public UUID notifyCharUuid;
    public UUID pairKeyCharacteristicId;
    public UUID descriptorUuid;
    public WorkMode sink;
    public BleGattListener gattListener;
    public BaseBleScanner scanner;
    /**
     * Model id of the watch being paired, set by MainService.setPairedWatchModelId.
     */
    public short passCode;
    public boolean receiverRegistered = false;
    /**
     * Registered by connect and unregistered by NormalModeController.disconnect. It reports the
     * end of a bond attempt on the connected watch.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            BluetoothGatt connection = gatt;
            if (device == null || connection == null || !device.getAddress().equals(connection.getDevice().getAddress())) {
                return;
            }
            if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {
                gattListener.onBondStateChanged(state == BluetoothDevice.BOND_BONDED);
            }
        }
    };

    /**
     * Runs the queue steps (CommandEnqueuer, CommandStarter, QueuePoller, QueuePopper) one after
     * another on the main thread, so commandQueue is only touched there.
     */
    public Handler callbackHandler = new Handler(Looper.getMainLooper());
    public Runnable enableNotificationTask = new Runnable() {
        @Override
        public void run() {
            enableNotification();
        }
    };
    public HandlerThread timeoutThread;
    public Handler timeoutHandler;
    public Runnable timeoutTask = new CommandTimeout(this);
    public LinkedList<CommandObject> commandQueue = new LinkedList<>();
    /**
     * A single thread waits on commandSemaphore, so commands start in the order they were sent.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Semaphore commandSemaphore = new Semaphore(1);
    public GattCallbackHolder callbackHolder = new GattCallbackHolder(this);

    /**
     * One command on its way to the watch: its frames still to be written, whether the first one
     * has gone out, and whether a reply is awaited.
     */
    public static class CommandObject {
        public byte commandCode;
        public Queue<byte[]> frames;
        /**
         * Set by CommandStarter once the first frame is written.
         */
        public boolean completed = false;
        /**
         * False for the command-2 acknowledgement, which the watch does not answer.
         */
        public boolean requiresAck;

        public CommandObject(byte commandCode, Queue<byte[]> frames, boolean requiresAck) {
            this.commandCode = commandCode;
            this.frames = frames;
            this.requiresAck = requiresAck;
        }
    }

    /**
     * Waits until the previous command is done, then starts this one on the callback handler.
     */
    public class CommandRunnable implements Runnable {
        public final CommandObject command;
        public final BleGattController controller;

        public CommandRunnable(CommandObject command) {
            this.command = command;
            this.controller = BleGattController.this;
        }

        @Override
        public void run() {
            try {
                controller.commandSemaphore.acquire();
            } catch (InterruptedException e) {
                // disconnectAll stops the executor; the command is dropped.
                return;
            }
            controller.callbackHandler.post(new CommandStarter(this));
        }
    }

    public static class GattCallbackHolder extends BluetoothGattCallback {
        public final BleGattController controller;

        public GattCallbackHolder(BleGattController controller) {
            this.controller = controller;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            boolean bonded = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
            String.format("onConnectionStateChange(Status=%d, State=%d, Bond=%s)", status, newState, bonded);
            controller.gattListener.onConnectionStateChange(status, newState, bonded);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery only counts when the watch offers the normal-mode service.
            boolean ok = status == BluetoothGatt.GATT_SUCCESS && gatt.getService(controller.serviceUuid) != null;
            controller.gattListener.onServicesDiscovered(ok);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (controller.pairKeyCharacteristicId.equals(characteristic.getUuid())) {
                boolean bonded = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
                controller.gattListener.onPairKeyCharacteristicReadResult(status == BluetoothGatt.GATT_SUCCESS, bonded);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("BLEGatt", "onCharacteristicWrite() --> Status = " + status);
            }
            controller.callbackHandler.post(new QueuePoller(this));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] frame = characteristic.getValue();
            // The last frame of a reply (header bit 7) ends the command at the head of the queue.
            // System events (command 2) come from the watch unasked and end nothing.
            if (frame != null && frame.length >= 2 && (frame[0] & 0x80) != 0 && (frame[1] & 0x7f) != 2) {
                Handler handler = controller.timeoutHandler;
                if (handler != null) {
                    handler.removeCallbacks(controller.timeoutTask);
                }
                controller.callbackHandler.post(new QueuePopper(controller));
            }
            controller.gattListener.onCharacteristicChanged(frame);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            controller.gattListener.onSubscribeResult(status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    public BleGattController(Context context, String serviceId, String txRxCharacteristicId, String pairKeyCharacteristicId, String descriptorId, BleGattListener listener, WorkMode mode) {
        this.context = context;
        this.gattListener = listener;
        this.sink = mode;
        // A missing or malformed UUID leaves the controller uninitialized; it then logs instead of
        // connecting.
        try {
            this.serviceUuid = UUID.fromString(serviceId);
            this.notifyCharUuid = UUID.fromString(txRxCharacteristicId);
            this.pairKeyCharacteristicId = UUID.fromString(pairKeyCharacteristicId);
            this.descriptorUuid = UUID.fromString(descriptorId);
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            this.bluetoothAdapter = manager == null ? null : manager.getAdapter();
            this.initialized = this.bluetoothAdapter != null;
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("construct.Exception = "), "BLEGatt");
        }
    }

    public void connect(String address) {
        if (!initialized || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e("BLEGatt", "connect() --> BleGattController not initialized or invalid address = " + address);
            return;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        gatt = device.connectGatt(context, false, callbackHolder);
        if (!receiverRegistered) {
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            receiverRegistered = true;
        }
    }

    /**
     * Starts bonding with the watch and connects to it, so that the pair-key reads can follow the
     * bond.
     */
    public void createBond(String address) {
        if (!initialized || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e("BLEGatt", "createBond() --> BleGattController not initialized or invalid address = " + address);
            return;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();
        }
        connect(address);
    }

    /**
     * Drops every queued command and stops the command threads. The controller sends nothing
     * afterwards; NormalModeController.reset replaces it.
     */
    public void disconnectAll() {
        callbackHandler.removeCallbacksAndMessages(null);
        commandQueue.clear();
        executor.shutdownNow();
        if (commandSemaphore.availablePermits() == 0) {
            commandSemaphore.release();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        if (timeoutThread != null) {
            timeoutThread.quitSafely();
        }
    }

    /**
     * Queues one framed command (from CommandBuilder.encode); byte 1 of the frame is its command
     * code.
     */
    public void sendCommand(byte[] command) {
        Queue<byte[]> frames = ChunkSplitter.splitIntoChunks(command);
        if (frames == null || command.length < 2) {
            Log.e("BLEGatt", "sendCommand() --> Invalid command");
            return;
        }
        byte code = (byte) (command[1] & 0x7f);
        callbackHandler.post(new CommandEnqueuer(this, new CommandObject(code, frames, code != 2)));
    }

    public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    /**
     * Subscribes to the TxRx characteristic: local routing first, then ENABLE written to its
     * CCCD. onDescriptorWrite reports the result; a refused write asks for a retry.
     */
    public void enableNotification() {
        BluetoothGattCharacteristic characteristic = findCharacteristic(notifyCharUuid);
        if (characteristic == null) {
            Log.e("BLEGatt", "setCharacteristicNotification() --> GattCharacteristic UUID is not supported by watch");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            Log.e("BLEGatt", "setCharacteristicNotification() --> GattDescriptor UUID is not supported by watch");
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            gattListener.onSubscribeRetry();
        }
    }

    /**
     * Ends the command at the head of the queue, whether it was answered late, not at all, or
     * needs no answer.
     */
    public void notifyTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        callbackHandler.post(new QueuePopper(this));
    }

    public static void writeFrame(BleGattController controller, byte[] frame) {
        BluetoothGattCharacteristic characteristic = controller.findCharacteristic(controller.notifyCharUuid);
        if (frame == null || characteristic == null) {
            Log.e("BLEGatt", "writeCharacteristic() --> Frame or GattCharacteristic missing");
            return;
        }
        characteristic.setValue(frame);
        controller.gatt.writeCharacteristic(characteristic);
    }
}
