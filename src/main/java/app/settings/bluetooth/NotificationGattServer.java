package app.settings.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ids.Uuids;
import app.notification.NotificationSourceManager;
import app.parcel.model.ByteBlock;
import app.parcel.model.ByteBlockList;
import app.parcel.model.ByteChunk;
import app.parcel.model.ByteChunkList;
import app.parcel.model.NotificationSummary;
import app.parcel.model.PageEntry;
import app.parcel.model.PageEntryList;
import app.parcel.model.SectionList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the GATT server to pass along any notifications received to the respective host.
 */
public class NotificationGattServer {
    // Server turn-on and shut-down runnables
    public static Runnable startTask = new StartServerTask(),
            stopTask = new StopServerTask();
    // Application context used by the server
    public static Context context;
    // Bluetooth components necessary for server's operation
    public static BluetoothManager bluetoothManager;
    /**
     * Null whenever the server is not running.
     */
    public static BluetoothGattServer gattServer;
    public static BluetoothGattService service;
    /**
     * The write callback identifies characteristics by reference, so these must be the objects
     * added to the service.
     */
    public static BluetoothGattCharacteristic
            notificationCharacteristic,
            controlCharacteristic,
            updateCharacteristic;
    public static BluetoothGattDescriptor
            listDescriptor,
            controlDescriptor,
            updateDescriptor;
    // Helper classes which handle their respective functions
    public static ServerCommandReceiver commandReceiver; // Local broadcast receiver
    public static BluetoothStateReceiver stateReceiver; // BT state broadcast receiver
    public static NotificationSender notificationSender; // Send response/notification messages
    // Thread objects for processing server-related work
    public static HandlerThread workerThread, callbackThread;
    // Maps which describe various states of client devices
    public static Map<BluetoothDevice, Boolean>
            notificationsEnabled = new ConcurrentHashMap<>();
    public static Map<BluetoothDevice, Boolean>
            updatesEnabled = new ConcurrentHashMap<>();
    /**
     * Keys double as the set of connected devices. Values are the chunk size used by sendChunk.
     */
    public static Map<BluetoothDevice, Integer>
            mtuSizes = new ConcurrentHashMap<>();
    // Running state of server
    public static boolean serverRunning;
    // Ready state of server
    public static boolean serverReady;

    /**
     * Handles write requests to the server's characteristics and descriptors, and keeps track
     * of the connected clients
     */
    public static class GattServerCallback extends BluetoothGattServerCallback {
        public static final String TAG = GattServerCallback.class.getSimpleName();

        /**
         * Responds to a write request
         */
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                 int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite,
                                                 boolean responseNeeded,
                                                 int offset,
                                                 byte[] value) {

            // A request that parses gets no GATT response here. Its request id travels in the
            // broadcast, and ServerCommandReceiver answers it once the NS replies. Every rejected
            // request is answered before returning. 129 is used for every malformed length, 128
            // for an unknown opcode and 131 for an unknown action id.
            super.onCharacteristicWriteRequest(
                    device, requestId, characteristic,
                    preparedWrite, responseNeeded, offset, value
            );

            // Bail immediately if not bonded and/or we receive a write request via a different
            // characteristic than we offer
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // The bond check runs first, so an unbonded device gets the authentication error
                // even when it writes to the wrong characteristic.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION, 0, null);
                return;
            } else if (characteristic != controlCharacteristic) {
                // This compares by reference, so only the object built in StartServerTask matches.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, 0, null);
                return;
            }

            // Prep the result of passing a code to the status variable
            int status;
            // Check that the value array is valid; act on value depending on opcode
            if (value != null && value.length > 0) {
                // Find the action byte we're looking for
                switch (value[0]) {
                    // Handle a read attributes request
                    case 1:
                        // Wrap the value buffer as an Android ByteBuffer,
                        // indicating it uses little-endian byte order
                        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                        // Advance past the opcode
                        buffer.position(1);
                        // Check that it's potentially a valid payload
                        if (buffer.remaining() >= 5) {
                            // Extract the notification ID and attribute number
                            int notificationId = buffer.getInt();
                            // The count is unsigned, 0 to 255. Example: {1, 0x2A,0,0,0, 2, 0, 3}
                            // is 8 bytes and gives id 42 with attributes [0, 3]. The minimum is 6
                            // bytes: opcode, id and a zero count.
                            int numAttributes = buffer.get() & 0xFF;

                            // Sanity check the bytes we have remaining
                            if (buffer.remaining() == numAttributes) {
                                // Create and populate an array with the attribute IDs
                                int[] attributes = new int[buffer.remaining()];
                                // remaining equals numAttributes at this point, so the array is
                                // exactly filled.
                                for (int i = 0; i < numAttributes; i++) {
                                    attributes[i] = buffer.get() & 0xFF;
                                }

                                // Send the parsed read attributes request to the NS
                                LocalBroadcastManager.getInstance(context).sendBroadcast(
                                        new Intent("com.hp.android.notificationserver.listener.ACTION_READ_ATTRIBUTES")
                                                .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                                .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                                .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                                                .putExtra("com.hp.android.notificationserver.listener.EXTRA_ATTRIBUTES", attributes)
                                );
                            } else {
                                // Send a failure response to the center if there is a mismatch
                                // between the number of bytes we have and the number we expect
                                status = 129;
                                gattServer.sendResponse(device, requestId, status, 0, null);
                                return;
                            }
                        } else {
                            // Send an error response to the center if the data isn't of the expected format
                            status = 129;
                            gattServer.sendResponse(device, requestId, status, 0, null);
                            return;
                        }
                        break;

                    // Layout is the opcode then a little-endian int32 id, exactly 5 bytes. {2,
                    // 7,0,0,0} asks for the actions of notification 7.
                    case 2:
                        // Wrap the value buffer as an Android ByteBuffer,
                        // indicating it uses little-endian byte order
                        buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                        // Advance past the opcode
                        buffer.position(1);
                        // If the length is right, pass the parsed info to the NS
                        if (buffer.remaining() == 4) {
                            int notificationId = buffer.getInt();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(
                                    new Intent("com.hp.android.notificationserver.listener.ACTION_READ_ACTIONS")
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                            );
                        } else {
                            status = 129;
                            gattServer.sendResponse(device, requestId, status, 0, null);
                            return;
                        }
                        break;

                    // 6 bytes carry opcode, id and action: 1 dismisses and 2 opens. For example,
                    // {3, 10,0,0,0, 2} opens notification 10. The 7-byte form carries action 255
                    // plus a custom action byte.
                    case 3:
                        // Wrap the value buffer as an Android ByteBuffer,
                        // indicating it uses little-endian byte order
                        buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                        // Advance past the opcode
                        buffer.position(1);

                        // If the length is right, pass the parsed info to the NS
                        if (buffer.remaining() == 5) {
                            int notificationId = buffer.getInt();
                            int actionId = buffer.get() & 0xFF;
                            switch (actionId) {
                                case 1:
                                    // Send the dismiss trigger action to the NS
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                                            new Intent("com.hp.android.notificationserver.listener.ACTION_TRIGGER_DISMISS")
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                                    );
                                    break;

                                case 2:
                                    // Send the open trigger action to the NS
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                                            new Intent("com.hp.android.notificationserver.listener.ACTION_TRIGGER_OPEN")
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                                    );
                                    break;

                                default:
                                    // Send a failure response to the center if the action isn't one
                                    // of the defined commands
                                    status = 131;
                                    gattServer.sendResponse(device, requestId, status, 0, null);
                                    return;
                            }
                        } else if (buffer.remaining() == 6){
                            // The custom id is only honoured with action 255. Any other action in
                            // this 7-byte form is answered with 131.
                            int notificationId = buffer.getInt();
                            int actionId = buffer.get() & 0xFF;
                            int customId = buffer.get() & 0xFF;
                            switch(actionId) {
                                case 255:
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                                            new Intent("com.hp.android.notificationserver.listener.ACTION_TRIGGER_CUSTOM")
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_ACTION", customId)
                                    );
                                    break;
                                default:
                                    // Send a failure response to the center if the action isn't one
                                    // of the defined commands
                                    status = 131;
                                    gattServer.sendResponse(device, requestId, status, 0, null);
                                    return;
                            }
                        } else {
                            status = 129;
                            gattServer.sendResponse(device, requestId, status, 0, null);
                            return;
                        }
                        break;

                    // Same 5-byte layout as opcode 2.
                    case 4:
                        // Wrap the value buffer as an Android ByteBuffer,
                        // indicating it uses little-endian byte order
                        buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                        // Advance past the opcode
                        buffer.position(1);

                        // If the length is right, pass the parsed info to the NS
                        if(buffer.remaining() == 4) {
                            int notificationId = buffer.getInt();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(
                                    new Intent("com.hp.android.notificationserver.listener.LIST_EXTEDNED_ATTRIBUTES")
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                            );
                        } else {
                            status = 129;
                            gattServer.sendResponse(device, requestId, status, 0, null);
                            return;
                        }
                        break;

                    case 5:
                        String.format("%s:%d - Read extended attributes command", device.getAddress(), requestId);
                        // Wrap the value buffer as an Android ByteBuffer,
                        // indicating it uses little-endian byte order
                        buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                        // Advance past the opcode
                        buffer.position(1);
                        // The value must be exactly 9 bytes. Only the first four bytes after the
                        // opcode, the notification id, are read.
                        if (buffer.remaining() == 8) {
                            int notificationId = buffer.getInt();
                            String.format("sendBroadcast(action:%s, notificationId:%d, device:%s, requestId:%d)", "com.hp.android.notificationserver.listener.READ_EXTENDED_ATTRIBUTES", notificationId, device, requestId);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(
                                    new Intent("com.hp.android.notificationserver.listener.READ_EXTENDED_ATTRIBUTES")
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_NOTIFICATION_ID", notificationId)
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device)
                                            .putExtra("com.hp.android.notificationserver.listener.EXTRA_REQUEST_ID", requestId)
                            );
                        } else {
                            status = 129;
                            gattServer.sendResponse(device, requestId, status, 0, null);
                            return;
                        }
                        break;
                    // An unknown opcode gets 128, distinct from the 129 used for bad lengths.
                    default:
                        // Send a failure response to the center if the command is unknown
                        status = 128;
                        gattServer.sendResponse(device, requestId, status, 0, null);
                        return;
                }
            } else {
                // Send a failure response to the center if the value array doesn't check out
                status = 129;
                // A null or empty value is treated like a bad length.
                gattServer.sendResponse(device, requestId, status, 0, null);
                return;
            }
        }

        /**
         * Keeps track of client connection state and updates relevant maps
         */
        @Override
        public void onConnectionStateChange(BluetoothDevice device,
                                            int status,
                                            int newState) {

            super.onConnectionStateChange(device, status, newState);

            // Prep various states of a connected device
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    notificationsEnabled.put(device, false);
                    updatesEnabled.put(device, false);
                    // 20 is the notification payload of the default 23-byte ATT MTU, less the
                    // 3-byte header. mtuSizes keys also serve as the set of connected devices for
                    // isConnected and for broadcasts to all devices. All six maps gain and lose a
                    // device together.
                    mtuSizes.put(device, 20);
                    notificationSender.addressByDevice.put(device, device.getAddress());
                    notificationSender.pendingQueues.put(device, new ArrayDeque<>());
                    notificationSender.writeInProgress.put(device, false);
                    break;

                // A disconnect drops the device's queue and any unsent bytes with it. Other
                // states, such as connecting and disconnecting, change nothing.
                case BluetoothProfile.STATE_DISCONNECTED:
                    notificationsEnabled.remove(device);
                    updatesEnabled.remove(device);
                    mtuSizes.remove(device);
                    notificationSender.addressByDevice.remove(device);
                    notificationSender.pendingQueues.remove(device);
                    notificationSender.writeInProgress.remove(device);
                    break;
            }
        }

        /**
         * Allows client to enable notifications individually
         */
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device,
                                             int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite,
                                             boolean responseNeeded,
                                             int offset,
                                             byte[] value) {

            super.onDescriptorWriteRequest(
                    device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);

            // Bail immediately if not bonded
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION, 0, null);
                return;
            }

            // Prep the result of passing a code to the status variable
            int status;
            // Accept requests to enable notifications on the notification or update characteristic
            if (descriptor == listDescriptor) {
                // Only the exact enable value is accepted. Any other value, including the disable
                // value, is refused, and the flag keeps its old value.
                if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    // The flag is set before ACTION_LIST goes out. Otherwise the notifications
                    // listed in reply would fail isSubscribed and be dropped by the sender.
                    notificationsEnabled.put(device, true);
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                    // Force notification service to re-list its notifications
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.hp.android.notificationserver.listener.ACTION_LIST")
                                    .putExtra("com.hp.android.notificationserver.listener.EXTRA_BLUETOOTH_DEVICE", device));
                } else {
                    status = BluetoothGatt.GATT_FAILURE;
                    gattServer.sendResponse(device, requestId, status, 0, null);
                }
            } else if (descriptor == updateDescriptor) {
                if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    updatesEnabled.put(device, true);
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                } else {
                    status = BluetoothGatt.GATT_FAILURE;
                    gattServer.sendResponse(device, requestId, status, 0, null);
                }
            } else {
                // This branch also covers controlDescriptor, which is created with no permissions.
                status = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                gattServer.sendResponse(device, requestId, status, 0, null);
            }
        }

        /**
         * Keeps track of MTU size changes and stores them for later use
         */
        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            super.onMtuChanged(device, mtu);
            // The negotiated value less the 3-byte header is stored, and sendChunk uses it directly
            // as the chunk length.
            mtuSizes.put(device, mtu - 3);
        }

        /**
         * Marks the notification sender's write task as completed, allowing it to continue
         * with any remaining queue items.
         */
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);

            // Failure and success advance the queue the same way. The buffer position has already
            // moved past the chunk, so a failed chunk is not resent.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    notificationSender.requestQueueProcessing(device);
                    break;
                default:
                    notificationSender.requestQueueProcessing(device);
                    break;
            }

        }
    }

    /**
     * The local broadcast receiver for handling commands sent by the NS
     */
    public static class ServerCommandReceiver extends BroadcastReceiver {
        public static final String TAG = ServerCommandReceiver.class.getSimpleName();

        public ServerCommandReceiver() {}

        /**
         * Responses use type 2, so they go out on updateCharacteristic. They reach only devices
         * that enabled updates.
         */
        public static void sendResponse(byte[] payload, BluetoothDevice device) {
            notificationSender.queueNotification(payload, device, 2);
        }

        /**
         * Event payload is 13 bytes, little-endian: type (1 posted, 2 updated, 3 removed), int32
         * id, category byte, int32 time, then priority, importance and unread bytes. Byte fields
         * keep only their low 8 bits. Nothing is sent when the summary extra is absent.
         */
        public static void sendNotificationEvent(Bundle extras, int type) {
            if (extras != null && extras.get("com.hp.android.notificationserver.gatt.EXTRA_NOTIFICATION_SUMMARY") != null) {
                Parcelable btDevice = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                NotificationSummary summary = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_NOTIFICATION_SUMMARY");

                // Prepare a byte buffer to hold the notification payload
                ByteBuffer buffer = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                        .put((byte) type)
                        .putInt(summary.id)
                        .put((byte) summary.category)
                        .putInt(summary.time)
                        .put((byte) summary.priority)
                        .put((byte) summary.importance)
                        .put((byte) summary.unread);

                // Grab the byte array and queue it for sending in the notification sender
                byte[] notification = buffer.array();

                // If there's a specific device to address, use it; otherwise, send to all connected
                // devices
                if (btDevice != null) {
                    BluetoothDevice device = (BluetoothDevice) btDevice;
                    notificationSender.queueNotification(notification, device, 1);
                } else {
                    // Without a target device, the payload goes to every device with an MTU entry,
                    // meaning every connected one. The sender then drops it for devices not
                    // subscribed to type 1.
                    for (Map.Entry<BluetoothDevice, Integer> entry : mtuSizes.entrySet()) {
                        BluetoothDevice entryDevice = entry.getKey();
                        notificationSender.queueNotification(notification, entryDevice, 1);
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Bundle extras = intent.getExtras();
                BluetoothDevice device;
                // Every response starts with a 6-byte header: opcode byte, int32 count and an
                // entry-count byte. The field is reset for each broadcast because it is a local.
                int requestId, payloadSize = 6;
                switch (intent.getAction()) {
                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_POSTED":
                        // Send a newly posted notification
                        sendNotificationEvent(extras, 1);
                        break;

                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_UPDATED":
                        // Send an updated notification
                        sendNotificationEvent(extras, 2);
                        break;

                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_REMOVED":
                        // Send a notification to be removed
                        sendNotificationEvent(extras, 3);
                        break;

                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_ATTRIBUTES_READ":
                        // Check the validity of the response
                        if (extras != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_NOTIFICATION_ATTRIBUTES") != null) {
                            // Grab the device
                            device = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                            // Grab the request ID
                            requestId = extras.getInt("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID");
                            // Grab the attributes parcel from the extras
                            ByteChunkList attributes = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_NOTIFICATION_ATTRIBUTES");

                            // Send a success response to the connected device
                            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

                            // Prep a byte buffer for the eventual response payload
                            for (ByteChunk chunk : attributes.chunks) {
                                // Each chunk adds a size byte, a 16-bit length and its data. For
                                // example, chunks of 5 bytes and null data give 6 + 8 + 3 = 17
                                // bytes.
                                payloadSize += (chunk.data != null ? chunk.data.length : 0) + 3;
                            }
                            ByteBuffer buffer = ByteBuffer.allocate(payloadSize).order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte)1)
                                    .putInt(attributes.count)
                                    .put((byte)attributes.chunks.size());
                            for (ByteChunk chunk : attributes.chunks) {
                                buffer.put((byte)chunk.size);
                                if (chunk.data != null && chunk.data.length > 0) {
                                    // The length is written as a little-endian 16-bit value. Null
                                    // and empty data both write a zero length.
                                    buffer.putShort((short)chunk.data.length).put(chunk.data);
                                } else {
                                    buffer.putShort((short)0);
                                }
                            }

                            // Send the attribute response to the notification sender
                            sendResponse(buffer.array(), device);
                        }
                        break;

                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_ACTIONS_READ":
                        // Check the validity of the response
                        if (extras != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_NOTIFICATION_ACTIONS") != null) {
                            // Grab the device
                            device = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                            // Grab the request ID
                            requestId = extras.getInt("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID");
                            // Grab the actions parcel from the extras
                            PageEntryList actions = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_NOTIFICATION_ACTIONS");

                            // Send a success response to the connected device
                            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

                            // Prep a byte buffer for the eventual response payload
                            for (PageEntry action : actions.entries) {
                                // Each entry adds a number byte, a one-byte length and its encoded
                                // text. getBytes uses the platform default charset, which is UTF-8
                                // on Android. For example, "Reply" and a null text give 6 + 7 + 2
                                // = 15 bytes.
                                payloadSize += (action.text != null ? action.text.getBytes().length : 0) + 2;
                            }
                            ByteBuffer buffer = ByteBuffer.allocate(payloadSize).order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte)2)
                                    .putInt(actions.count)
                                    .put((byte)actions.entries.size());
                            for (PageEntry action : actions.entries) {
                                buffer.put((byte)action.number);
                                if (action.text != null && action.text.length() > 0) {
                                    // Length prefix counts encoded bytes, not characters
                                    byte[] text = action.text.getBytes();
                                    buffer.put((byte)text.length).put(text);
                                } else {
                                    buffer.put((byte)0);
                                }
                            }

                            // Send the actions response to the notification sender
                            sendResponse(buffer.array(), device);
                        }
                        break;

                    // The list reply has the read reply's layout, with the list command's opcode 4.
                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_LIST_EXTENDED_ATTRIBUTES":
                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_EXTENDED_ATTRIBUTES_READ":
                        // Check the validity of the response
                        if (extras != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID") != null) {
                            // Grab the device
                            device = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                            // Grab the request ID
                            requestId = extras.getInt("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID");
                            // Grab the extended attributes parcel from the extras
                            SectionList extendedAttributes = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_EXTENDED_ATTRIBUTES");

                            // Send a success response to the connected device
                            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

                            // Nothing more to send without extended attribute data
                            if (extendedAttributes == null) {
                                // Success has already been sent, so a missing parcel ends the
                                // exchange with no payload.
                                break;
                            }

                            // Prep a byte buffer for the eventual response payload
                            for (ByteBlockList section : extendedAttributes.sections) {
                                // Each section adds a count byte and a block-count byte. Each
                                // block adds a flags byte, a 16-bit length and its payload. For
                                // example, one section with blocks of 4 and 0 bytes gives 6 + 2 +
                                // 7 + 3 = 18 bytes.
                                payloadSize += 2;
                                for (ByteBlock block : section.blocks) {
                                    payloadSize += (block.payload != null ? block.payload.length : 0) + 3;
                                }
                            }
                            // Opcode 5 or 4 in the response header matches the read- or
                            // list-extended-attributes command.
                            ByteBuffer buffer = ByteBuffer.allocate(payloadSize).order(ByteOrder.LITTLE_ENDIAN)
                                    .put((byte)(intent.getAction().endsWith("_READ") ? 5 : 4))
                                    .putInt(extendedAttributes.count)
                                    .put((byte)extendedAttributes.sections.size());

                            for (ByteBlockList section : extendedAttributes.sections) {
                                buffer.put((byte)section.count)
                                        .put((byte)section.blocks.size());
                                for (ByteBlock block : section.blocks) {
                                    buffer.put((byte)block.flags);
                                    if (block.payload != null && block.payload.length > 0) {
                                        buffer.putShort((short)block.payload.length).put(block.payload);
                                    } else {
                                        buffer.putShort((short)0);
                                    }
                                }
                            }

                            // Send the extended attribute response to the notification sender
                            sendResponse(buffer.array(), device);
                        }
                        break;

                    // 130 is sent only from here, as a reply to a request that parsed.
                    case "com.hp.android.notificationserver.gatt.ACTION_INVALID_NOTIFICATION_ID":
                        // Check the validity of the response
                        if (extras != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID") != null) {
                            // Grab the device
                            device = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                            // Grab the request ID
                            requestId = extras.getInt("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID");

                            // Send an error response to the connected device
                            gattServer.sendResponse(device, requestId, 130, 0, null);
                        }
                        break;

                    // 131 is the same code the control write uses for an unknown action id.
                    case "com.hp.android.notificationserver.gatt.ACTION_INVALID_ACTION":
                        // Check the validity of the response
                        if (extras != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID") != null) {
                            // Grab the device
                            device = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                            // Grab the request ID
                            requestId = extras.getInt("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID");

                            // Send an error response to the connected device
                            gattServer.sendResponse(device, requestId, 131, 0, null);
                        }
                        break;

                    // A triggered action is confirmed with a bare success and no payload.
                    case "com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_ACTION_TRIGGERED":
                        // Check the validity of the response
                        if (extras != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE") != null
                                && extras.get("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID") != null) {
                            // Grab the device
                            device = extras.getParcelable("com.hp.android.notificationserver.gatt.EXTRA_BLUETOOTH_DEVICE");
                            // Grab the request ID
                            requestId = extras.getInt("com.hp.android.notificationserver.gatt.EXTRA_REQUEST_ID");

                            // Send a success response to the connected device
                            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                        }
                        break;
                }
            }
        }
    }

    /**
     * For sending notification byte payload data to connected host(s). Extends Handler to
     * allow for operation in a separate thread.
     */
    public static class NotificationSender extends Handler {
        /**
         * Message codes are: 1 for a new payload, 2 after onNotificationSent, 3 for the send-delay
         * timer. All queue handling runs on the looper given to the constructor.
         */
        public static final String TAG = NotificationSender.class.getSimpleName();

        // Some maps to create associations between the device and...
        // ...its address...
        public Map<BluetoothDevice, String> addressByDevice;
        // ...its queue of pending notifications...
        public Map<BluetoothDevice, Queue<Pair<ByteBuffer, Integer>>> pendingQueues;
        // ...and its state of pending operations
        public Map<BluetoothDevice, Boolean> writeInProgress;

        /**
         * The looper decides which thread handles messages and queue changes.
         */
        public NotificationSender(Looper looper) {
            super(looper);
            addressByDevice = new ConcurrentHashMap<>();
            pendingQueues = new ConcurrentHashMap<>();
            writeInProgress = new ConcurrentHashMap<>();
        }

        /**
         * A device counts as connected only while it has an mtuSizes entry.
         */
        public final boolean isConnected(BluetoothDevice device) {
            for (Map.Entry<BluetoothDevice, Integer> entry : mtuSizes.entrySet()) {
                if (device.equals(entry.getKey())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Type 1 maps to notificationsEnabled and notificationCharacteristic. Type 2 maps to
         * updatesEnabled and updateCharacteristic. Any other type is never subscribed.
         */
        public final boolean isSubscribed(BluetoothDevice device, Integer type) {
            switch (type) {
                case 1: return hasSubscription(device, notificationsEnabled);
                case 2: return hasSubscription(device, updatesEnabled);
            }
            return false;
        }

        /**
         * The map values are only ever set to true or false, so unboxing here cannot meet null.
         */
        public final boolean hasSubscription(BluetoothDevice device, Map<BluetoothDevice, Boolean> deviceMap) {
            for (Map.Entry<BluetoothDevice, Boolean> entry : deviceMap.entrySet()) {
                if (device.equals(entry.getKey()) && entry.getValue()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends a chunk of bytes from the provided buffer, to the specified device, using the
         * specified characteristic.
         *
         * @param buffer        the buffer containing bytes to send
         * @param device        the device to send
         * @param characteristic the characteristic to use
         */
        public final void sendChunk(ByteBuffer buffer,
                               BluetoothDevice device,
                               BluetoothGattCharacteristic characteristic) {
            // Any exception is printed and swallowed. When that happens, no follow-up timer is
            // scheduled for this chunk.
            try {
                // Get the stored MTU size for the device or what remains in the buffer
                int mtuSize = Math.min(mtuSizes.get(device), buffer.remaining());

                // Create the payload array and slice it into the buffer
                byte[] payload = new byte[mtuSize];
                buffer.get(payload);

                // Assign the payload to the characteristic and tell the server to push it
                characteristic.setValue(payload);
                // The false flag sends a notification, not an indication, so no client
                // confirmation is awaited.
                gattServer.notifyCharacteristicChanged(device, characteristic, false);

                // Schedule the buffer to be checked against the queue
                Message message = obtainMessage(3, addressByDevice.get(device));
                Bundle data = new Bundle();
                data.putParcelable("device", device);
                message.setData(data);
                sendMessageDelayed(message, 100);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the next chunk of payload data from the provided buffer, to the specified device,
         * using the characteristic that matches the type.
         *
         * @param buffer        the buffer containing bytes to send
         * @param device        the device to send to
         * @param type          the type of data (1 for notification events, 2 for responses)
         */
        public final void sendNext(ByteBuffer buffer, BluetoothDevice device, Integer type) {
            // An unknown type sends nothing and schedules no timer.
            switch (type) {
                case 1:
                    sendChunk(buffer, device, notificationCharacteristic);
                    break;
                case 2:
                    sendChunk(buffer, device, updateCharacteristic);
                    break;
            }
        }

        /**
         * Queues up a payload for sending to the specified device.
         *
         * @param payload       the payload to be sent along
         * @param device        target device
         * @param type          the type of notification
         */
        public final void queueNotification(byte[] payload, BluetoothDevice device, int type) {
            // The payload is handed to the handler's thread. Queue changes happen only in
            // handleMessage.
            Message message = obtainMessage(1, addressByDevice.get(device));
            Bundle data = new Bundle();
            data.putByteArray("payload", payload);
            data.putParcelable("device", device);
            data.putInt("type", type);
            message.setData(data);
            sendMessage(message);
        }

        /**
         * Requests that the queue for the specified device be checked.
         *
         * @param device        the device whose queue needs to be checked
         */
        public void requestQueueProcessing(BluetoothDevice device) {
            Message message = obtainMessage(2, addressByDevice.get(device));
            Bundle data = new Bundle();
            data.putParcelable("device", device);
            message.setData(data);
            sendMessage(message);
        }

        /**
         * Processes the queue of bytes for the depicted device. If more bytes remain to be sent,
         * dequeue the next bytes and make a request to send them.
         *
         * @param data          Bundle provided by the calling message
         */
        public final void processQueue(Bundle data) {
            // The device may have disconnected between sending the message and handling it. In
            // that case nothing happens.
            if (data != null && data.getParcelable("device") != null) {
                // Find the device and check if it's still connected
                BluetoothDevice device = data.getParcelable("device");
                // Each message carries the device's address String from addressByDevice as its
                // obj. Handler.removeMessages matches obj by reference, so this only cancels
                // timers queued with that same stored String instance. A device must not be
                // re-keyed to a new String while timers are pending.
                Queue<Pair<ByteBuffer, Integer>> queue = pendingQueues.get(device);
                if (isConnected(device) && queue != null) {
                    // Remove any messages of this type and this device until later
                    removeMessages(3, addressByDevice.get(device));
                    // Look at the head of this device's queue
                    Pair<ByteBuffer, Integer> nextPair = queue.peek();
                    // This skips heads that are fully sent, or whose type the device no longer
                    // subscribes to. A payload for an unsubscribed type is discarded, not held
                    // back.
                    while (nextPair != null) {
                        // If this buffer has remaining bytes and the device is still subscribed to the
                        // type, break out
                        if (nextPair.first.hasRemaining() && isSubscribed(device, nextPair.second)) {
                            break;
                        } else {
                            // Remove the table from the head of the queue
                            queue.poll();
                            // Grab the next table
                            nextPair = queue.peek();
                        }
                    }

                    // If the returned table isn't null, send it
                    if (nextPair != null) {
                        sendNext(nextPair.first, device, nextPair.second);
                    } else {
                        // With nothing left, the next new payload (what 1) starts sending
                        // immediately instead of waiting on a callback.
                        writeInProgress.put(device, false);
                    }
                }
            }
        }

        /**
         * Accepts messages and data bundles sent to the handler from other components.
         *
         * @param message the message to be handled
         */
        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }

            Bundle data;
            switch (message.what) {
                case 3: // Write next chunk (after the send delay)
                    data = message.getData();
                    processQueue(data);
                    break;
                case 2: // Write next change (onNotificationSent callback received)
                    data = message.getData();
                    processQueue(data);
                    break;
                case 1: // New payload
                    data = message.getData();
                    if (data != null && data.getByteArray("payload") != null && data.getParcelable("device") != null) {
                        // Set up any data we need before sending things along
                        ByteBuffer buffer = ByteBuffer.wrap(data.getByteArray("payload"));
                        // Payloads for disconnected or unsubscribed devices are dropped here, not
                        // queued.
                        BluetoothDevice device = data.getParcelable("device");
                        // A missing type reads as 0. 0 fails isSubscribed, so the payload is
                        // dropped.
                        Integer type = data.getInt("type");

                        // Only proceed if the device has already enabled notifications of the type
                        Queue<Pair<ByteBuffer, Integer>> queue = pendingQueues.get(device);
                        Boolean inProgress = writeInProgress.get(device);
                        if (isConnected(device) && isSubscribed(device, type)
                                && queue != null && inProgress != null) {
                            // The head of a device's queue is always the buffer currently being
                            // sent. It stays there until processQueue sees it exhausted. While
                            // writeInProgress is false the queue is empty, so the buffer added
                            // here is the head that later chunks continue from.
                            queue.add(new Pair<>(buffer, type));
                            // The writeInProgress entry was checked above; the connect callback
                            // creates it together with the MTU entry.
                            if (!inProgress) {
                                sendNext(buffer, device, type);
                                writeInProgress.put(device, true);
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Listens for Bluetooth state changes so the server can be started and stopped as
     * necessary
     */
    public static class BluetoothStateReceiver extends BroadcastReceiver {
        public static final String TAG = BluetoothStateReceiver.class.getSimpleName();

        public boolean bluetoothEnabled;
        public Handler handler;

        /**
         * The static context must be set before construction. The initial flag reflects whether
         * the adapter was on at that moment.
         */
        public BluetoothStateReceiver(Looper looper) {
            handler = new Handler(looper);
            bluetoothEnabled = context.getSystemService(Context.BLUETOOTH_SERVICE) != null
                    && ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() != null
                    && ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled();
        }

        /**
         * Pending start and stop tasks are cleared first, so at most one is queued. The start
         * lands 5000 to 9999 ms after this call.
         */
        public final void scheduleStart() {
            if (bluetoothEnabled) {
                handler.removeCallbacks(startTask);
                handler.removeCallbacks(stopTask);

                String serviceUuid = NotificationSourceManager.getInstance().getServiceUuid(context);
                if (serviceUuid == null) {
                    serviceUuid = Uuids.serviceId.toString();
                }
                SecureRandom random = new SecureRandom();
                random.setSeed(serviceUuid.hashCode());

                handler.postDelayed(startTask, 5000 + random.nextInt(5000));
            }
        }

        /**
         * A stop is posted without delay. It only runs while Bluetooth is marked off.
         */
        public final void scheduleStop() {
            if (!bluetoothEnabled) {
                handler.removeCallbacks(startTask);
                handler.removeCallbacks(stopTask);

                handler.post(stopTask);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // A missing state extra reads as ERROR. ERROR and the turning-on and turning-off
                // states all count as off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Any state other than on counts as off
                if (state != BluetoothAdapter.STATE_ON) {
                    // The flag only flips on a change, so repeated broadcasts for the same state
                    // do not reschedule anything.
                    if (bluetoothEnabled) {
                        bluetoothEnabled = false;
                        scheduleStop();
                    }
                } else if (!bluetoothEnabled) {
                    bluetoothEnabled = true;
                    scheduleStart();
                }
            }
        }
    }

    /**
     * Responsible for starting the server and its helper objects
     */
    public static class StartServerTask implements Runnable {
        @Override
        public void run() {
            // Do nothing if the server's already running
            if (!serverRunning) {
                // Try to start the GATT server
                bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                // openGattServer returns null when the server cannot be opened. That case is
                // handled below.
                gattServer = bluetoothManager.openGattServer(context, new GattServerCallback());

                // If the server cannot be opened, a later attempt is scheduled. That only happens
                // while stateReceiver still marks Bluetooth as on.
                if (gattServer == null) {
                    // Bail if the server couldn't be started, and schedule another attempt
                    bluetoothManager = null;
                    stateReceiver.scheduleStart();
                    return;
                }

                // Set up our characteristics and descriptors that will be offered by the
                // service
                notificationCharacteristic = new BluetoothGattCharacteristic(
                        Uuids.readId,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        0
                );
                // All three descriptors share one UUID. The write callback tells them apart only
                // by object reference.
                listDescriptor = new BluetoothGattDescriptor(
                        Uuids.descriptorId,
                        BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED
                );
                notificationCharacteristic.addDescriptor(listDescriptor);

                controlCharacteristic = new BluetoothGattCharacteristic(
                        Uuids.writeId,
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED
                );
                // With no permissions, client writes here are answered as not permitted.
                controlDescriptor = new BluetoothGattDescriptor(
                        Uuids.descriptorId,
                        0
                );
                controlCharacteristic.addDescriptor(controlDescriptor);

                // Both notify characteristics have no read or write permission. Data reaches
                // clients only through notifications.
                updateCharacteristic = new BluetoothGattCharacteristic(
                        Uuids.notifyId,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        0
                );
                updateDescriptor = new BluetoothGattDescriptor(
                        Uuids.descriptorId,
                        BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED
                );
                updateCharacteristic.addDescriptor(updateDescriptor);

                // Set up our service
                String serviceUuid = NotificationSourceManager.getInstance().getServiceUuid(context);
                // The same service UUID also seeds the start delay in scheduleStart.
                // UUID.fromString throws on a malformed string.
                if (serviceUuid == null) {
                    serviceUuid = Uuids.serviceId.toString();
                }
                service = new BluetoothGattService(
                        UUID.fromString(serviceUuid),
                        BluetoothGattService.SERVICE_TYPE_PRIMARY
                );

                // Add all three characteristics to the service
                service.addCharacteristic(notificationCharacteristic);
                service.addCharacteristic(controlCharacteristic);
                service.addCharacteristic(updateCharacteristic);

                // Register the service with the server
                gattServer.addService(service);

                // Create the local broadcast receiver for handling server commands
                commandReceiver = new ServerCommandReceiver();
                // Set up the intent filter for said receiver
                IntentFilter ancsFilter = new IntentFilter();
                // These actions must match the cases in ServerCommandReceiver.onReceive to be
                // handled.
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_POSTED");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_UPDATED");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_REMOVED");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_ATTRIBUTES_READ");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_ACTIONS_READ");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_ACTION_TRIGGERED");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_EXTENDED_ATTRIBUTES_READ");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_NOTIFICATION_LIST_EXTENDED_ATTRIBUTES");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_INVALID_NOTIFICATION_ID");
                ancsFilter.addAction("com.hp.android.notificationserver.gatt.ACTION_INVALID_ACTION");
                // Register it!
                LocalBroadcastManager.getInstance(context).registerReceiver(commandReceiver, ancsFilter);

                // Set the running states
                serverRunning = true;
                // Announce availability to the local app broadcast receiver...
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.hp.android.notificationserver.gatt.STARTED"));
                // ...as well as through a regular broadcast
                context.sendBroadcast(new Intent("com.hp.android.notificationserver.gatt.STARTED"));
            }
        }
    }

    /**
     * Responsible for stopping the server and its helper objects
     */
    public static class StopServerTask implements Runnable {
        @Override
        public void run() {
            // STOPPED is announced before anything is torn down. The guard makes a second stop a
            // no-op.
            if (serverRunning) {
                // Announce unavailability to the local app broadcast receiver...
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.hp.android.notificationserver.gatt.STOPPED"));
                // ...as well as through a regular broadcast
                context.sendBroadcast(new Intent("com.hp.android.notificationserver.gatt.STOPPED"));
                // Set the running states
                serverRunning = false;
                // Unregister the command receiver
                LocalBroadcastManager.getInstance(context).unregisterReceiver(commandReceiver);
                // The receiver is unregistered before the server closes, so NS replies no longer
                // reach a closed server.
                commandReceiver = null;

                // Clean up the server objects
                bluetoothManager = null;
                if (gattServer != null) {
                    gattServer.close();
                    gattServer = null;
                }

                // Clean up the notification sender
                notificationSender.removeMessages(1);
                // removeMessages without an object clears every device's pending messages.
                // notificationSender is used without a null check, so it must exist before the
                // server runs.
                notificationSender.removeMessages(2);
                notificationSender.removeMessages(3);
                // Clearing these and the maps below makes every device count as disconnected.
                // Payloads queued after this are dropped.
                notificationSender.addressByDevice.clear();
                notificationSender.pendingQueues.clear();
                notificationSender.writeInProgress.clear();

                // Clean up the service object
                service = null;
                // Nulling these means later reference comparisons in the callbacks match nothing.
                notificationCharacteristic = null;
                controlCharacteristic = null;
                updateCharacteristic = null;
                listDescriptor = null;
                controlDescriptor = null;
                updateDescriptor = null;
                // Clean up the maps that are used to communicate with GATT clients
                notificationsEnabled.clear();
                updatesEnabled.clear();
                mtuSizes.clear();
            }
        }
    }

}
