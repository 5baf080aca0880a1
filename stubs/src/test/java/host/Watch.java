package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.model.config.WatchConfig;
import app.settings.bluetooth.NotificationGattServer;

/**
 * Stand-in for the watch, a device that cannot be had here. It lives on Robolectric's Bluetooth
 * shadows: it advertises the normal-mode service with the vendor id and first model id of the
 * app's config, serves that GATT service (TxRx with its CCCD, pair key), bonds when the pair key
 * is read, subscribes to the phone's notification server once the phone has subscribed to it,
 * and answers each command frame from its own small state below: Set commands change it, Read
 * commands read it back.
 */
public class Watch {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";

    public final Context context;
    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    public final UUID serviceUuid, txRxUuid, pairKeyUuid, cccdUuid, notificationServerUuid;
    /** The first model id of the config, and the advertised service data: vendor id, then model id, both little-endian. */
    public final short modelId;
    public final byte[] serviceData;
    public final Handler radio = new Handler(Looper.getMainLooper());

    // The watch's state.
    public int statusFlags = 0;
    public int batteryStatus = 0;
    public int batteryLevel = 80;
    public int goal = 10000;
    public int goalUnit = 0;
    public int steps = 0;
    /** Activity entries not yet read: {timestamp in seconds, step count}. */
    public final Deque<int[]> activity = new ArrayDeque<>();
    /** Attribute type -> value. */
    public final Map<Integer, byte[]> attributes = new HashMap<>();
    /** System config field -> [field, size, value(, start, end)] as the phone set it. */
    public final Map<Integer, byte[]> sysConfig = new HashMap<>();
    public final Map<Integer, Integer> appConfig = new HashMap<>();
    /** World clocks as the phone set them: count, then offset, name length and name each. */
    public byte[] worldClocks = {0};
    public final List<Long> calendarIds = new ArrayList<>();

    public BluetoothGatt gatt;
    public Link link;
    public BluetoothGattCharacteristic txRx;
    public final ByteArrayOutputStream request = new ByteArrayOutputStream();

    public Watch(Context context) throws Exception {
        this.context = context;
        JSONObject config = new JSONObject(WatchConfig.defaults.readConfigFile(context));
        serviceUuid = UUID.fromString(config.getString("NormalPrimaryServiceUUID"));
        txRxUuid = UUID.fromString(config.getString("NormalTxRxCharacteristicUUID"));
        pairKeyUuid = UUID.fromString(config.getString("NormalPairKeyCharacteristicUUID"));
        cccdUuid = UUID.fromString(config.getString("ClientCharacteristicConfigDescriptorUUID"));
        notificationServerUuid = UUID.fromString(config.getString("AnsServerServiceUUID"));
        int vendorId = Integer.parseInt(config.getString("VendorId"), 16);
        modelId = (short) Integer.parseInt(config.getJSONArray("WatchModels").getJSONObject(0).getString("ModelId"), 16);
        serviceData = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) vendorId).putShort(modelId).array();
        attributes.put(1, "SN0001".getBytes());
        attributes.put(2, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        attributes.put(3, config.getString("McuVersion").getBytes());
        attributes.put(4, config.getString("RadioVersion").getBytes());
        attributes.put(5, serviceData);
        attributes.put(6, new byte[] {1});
        attributes.put(7, "A".getBytes());

        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(config.getString("WatchDisplayName"));
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Starts advertising: once a second, every running scan of the phone sees the watch. */
    public void advertise() {
        ByteBuffer ad = ByteBuffer.allocate(3 + 2 + 16 + serviceData.length).order(ByteOrder.LITTLE_ENDIAN);
        ad.put(new byte[] {2, 0x01, 0x06});
        ad.put((byte) (1 + 16 + serviceData.length)).put((byte) 0x21);
        ad.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        ad.put(serviceData);
        ScanRecord record = ScanRecord.parseFromBytes(ad.array());
        radio.post(new Runnable() {
            @Override
            public void run() {
                ScanResult result = new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos());
                // No scanner while the phone's Bluetooth is off.
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                for (ScanCallback callback : scanner == null ? Collections.<ScanCallback>emptySet() : shadowOf(scanner).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                radio.postDelayed(this, 1000);
            }
        });
    }

    /** A phone connects: the watch offers its service and accepts the link. */
    public void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        txRx = new BluetoothGattCharacteristic(txRxUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        txRx.addDescriptor(new BluetoothGattDescriptor(cccdUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic pairKey = new BluetoothGattCharacteristic(pairKeyUuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED);
        pairKey.setValue(new byte[] {1});
        service.addCharacteristic(txRx);
        service.addCharacteristic(pairKey);
        shadowOf(newGatt).addDiscoverableService(service);
        link = new Link(shadowOf(newGatt).getGattCallback());
        shadowOf(newGatt).setGattCallback(link);
        toPhone(newGatt::connect);
    }

    /**
     * Hands a radio event to the phone's GATT callback. As over Android's one-way binder calls, an
     * exception thrown by the callback is logged and goes no further.
     */
    public void toPhone(Runnable event) {
        radio.post(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                Log.w("Binder", "Caught a RuntimeException from the binder stub implementation.", e);
            }
        });
    }

    /** What the radio hands the phone, seen by the watch on its way. */
    public class Link extends BluetoothGattCallback {
        public final BluetoothGattCallback phone;

        public Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            // The pair key is encrypted: reading it bonds the phone, as the phone's OS does.
            if (pairKeyUuid.equals(c.getUuid()) && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                bond();
            }
            phone.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicWrite(g, c, status);
            if (txRxUuid.equals(c.getUuid())) {
                receive(c.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
            radio.post(Watch.this::subscribeToPhone);
        }
    }

    public void bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }

    /**
     * Connects to the phone's notification server and enables every notification it offers, which
     * the watch then reports in its status (flag 128).
     */
    public void subscribeToPhone() {
        BluetoothGattServer server = NotificationGattServer.gattServer;
        BluetoothGattService service = server == null ? null : server.getService(notificationServerUuid);
        if (service == null) {
            // The phone's server is not up yet: the watch tries again.
            radio.postDelayed(this::subscribeToPhone, 1000);
            return;
        }
        BluetoothGattServerCallback callback = shadowOf(server).getGattServerCallback();
        callback.onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        int requestId = 0;
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            BluetoothGattDescriptor cccd = c.getDescriptor(cccdUuid);
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && cccd != null) {
                callback.onDescriptorWriteRequest(device, ++requestId, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        }
        statusFlags |= 128; // NotificationSubscribed
    }

    /** Collects the frames of one command (a sequence byte, then up to 19 bytes) and answers it. */
    public void receive(byte[] frame) {
        request.write(frame, 1, frame.length - 1);
        if ((frame[0] & 0x80) == 0) {
            return;
        }
        byte[] command = request.toByteArray();
        request.reset();
        byte[] reply = answer(command);
        // The reply goes out in 19-byte blocks, each after its sequence byte, the last one |0x80.
        for (int start = 0, seq = 0; start < reply.length; start += 19, seq++) {
            int end = Math.min(reply.length, start + 19);
            byte[] out = new byte[1 + end - start];
            out[0] = (byte) (end == reply.length ? seq | 0x80 : seq);
            System.arraycopy(reply, start, out, 1, end - start);
            toPhone(() -> {
                txRx.setValue(out);
                link.phone.onCharacteristicChanged(gatt, txRx, out);
            });
        }
    }

    /** The reply to one command [code, parameters...]: [code, payload...], or [code | 0x80, error]. */
    public byte[] answer(byte[] c) {
        int code = c[0];
        ByteBuffer r = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN).put((byte) code);
        switch (code) {
            case 1: // ReadSystemStatus
                r.putShort((short) statusFlags);
                break;
            case 4: // SetAppConfig: index, switch
                appConfig.put((int) c[1], (int) c[2]);
                break;
            case 5: // ReadAppConfig: index
                r.put(c[1]).put((byte) (int) appConfig.getOrDefault((int) c[1], 0));
                break;
            case 6: // SetWorldClock
                worldClocks = Arrays.copyOfRange(c, 1, c.length);
                break;
            case 7: // ReadWorldClock
                r.put(worldClocks);
                break;
            case 8: { // SetCalendarEntry: id, action (4 = delete), ...
                long id = ByteBuffer.wrap(c, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                calendarIds.remove(id);
                if (c[5] != 4) {
                    calendarIds.add(id);
                }
                break;
            }
            case 9: // ReadCalendarEntry
                r.put((byte) calendarIds.size());
                for (long id : calendarIds) {
                    r.putInt((int) id);
                }
                break;
            case 14: // ReadBatteryInfo
                r.put((byte) batteryStatus).put((byte) batteryLevel);
                break;
            case 15: // SetSystemConfig: field, size, value(, start, end)
                sysConfig.put((int) c[1], Arrays.copyOfRange(c, 1, c.length));
                break;
            case 16: { // ReadSystemConfig: field
                byte[] unset = c[1] == 1 ? new byte[] {1, 5, 0, 0, 0, 0, 0} : new byte[] {c[1], 1, 0};
                r.put(sysConfig.getOrDefault((int) c[1], unset));
                break;
            }
            case 18: // SetGoalEntry: goal, unit
                goal = ByteBuffer.wrap(c, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                goalUnit = c[5];
                break;
            case 19: // ReadGoalEntry
                r.putInt(goal).put((byte) goalUnit).putInt(steps);
                break;
            case 20: { // ReadActivityEntry: the oldest entry; status 0 when it was the last
                int[] entry = activity.poll();
                if (entry == null) {
                    return new byte[] {(byte) (code | 0x80), 5};
                }
                r.putInt(entry[0]).putShort((short) entry[1]).put((byte) (activity.isEmpty() ? 0 : 1));
                break;
            }
            case 21: { // ReadSystemAttribute: type
                byte[] value = attributes.getOrDefault((int) c[1], new byte[0]);
                r.put(c[1]).put((byte) value.length).put(value);
                break;
            }
            case 22: // WriteSystemAttribute: type, length, value
                attributes.put((int) c[1], Arrays.copyOfRange(c, 3, 3 + c[2]));
                break;
            case 3: // SetTimeConfig
            case 33: // TriggerBehavior
            case 34: // SetPingCallback
            case 35: // ClearConnection
            case 112: // SwitchToDfuMode
                break;
            default:
                return new byte[] {(byte) (code | 0x80), 1};
        }
        if (r.position() == 1) {
            r.put((byte) 0); // an acknowledgement: error code 0
        }
        return Arrays.copyOf(r.array(), r.position());
    }
}
