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
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import app.ids.Uuids;
import app.model.config.WatchConfig;
import app.settings.bluetooth.NotificationGattServer;

/**
 * Stand-in for the watch, a device that cannot be had here. It lives on Robolectric's Bluetooth
 * shadows: it advertises the normal-mode service with the vendor id and first model id of the
 * app's config, serves that GATT service (TxRx with its CCCD, pair key), bonds when the pair key
 * is read, subscribes to the phone's notification server once the phone has subscribed to it
 * (keeping the events it sends and reading their attributes as its client), and answers each
 * command frame from its own small state below: Set commands change it, Read commands read it
 * back. Every answer reaches the phone later, through the radio. Told to (command 112), it
 * restarts in an update mode: its radio bootloader speaks Nordic's legacy DFU protocol, its MCU
 * bootloader takes the app's page frames.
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
    /** The time the phone set: seconds since the epoch, zone offset in 15-minute steps. */
    public long time;
    public int zone;
    /** Commands the watch refuses (error 1), as one whose state does not allow them. */
    public final Set<Integer> refused = new HashSet<>();
    /** System events (command 2) the phone has acknowledged. */
    public int eventsAcked;
    /** The phone's notification events as received: 13-byte records (type, id, category, time, ...). */
    public final List<byte[]> phoneNotifications = new ArrayList<>();
    /** Attributes read from the phone: notification id -> attribute id -> value. */
    public final Map<Integer, Map<Integer, String>> phoneAttributes = new HashMap<>();
    /** The data characteristic's notifications not yet read as a whole reply. */
    public final ByteArrayOutputStream phoneData = new ByteArrayOutputStream();
    /** The phone's notification server the watch subscribed to, across the phone's reconnections. */
    public BluetoothGattServer subscribedTo;
    /** Out of range the watch neither advertises nor answers a connection. */
    public boolean inRange = true;
    /** The strength the phone hears the watch with, in dBm. */
    public int rssi = -50;
    /** Whether the user presses the watch's key when it asks to be paired; until then it does not bond. */
    public boolean keyPressed = true;
    /** Whether the watch goes into the update mode it is told to (command 112). */
    public boolean updates = true;
    /** The mode the watch runs in: 0 normal, 1 radio DFU, 2 MCU DFU (command 112 restarts it in one). */
    public int dfuMode = 0;
    public final UUID dfuRadioUuid, dfuRadioControlUuid, dfuRadioPacketUuid, dfuMcuUuid, dfuMcuTxRxUuid;
    /** The version characteristic of Nordic's legacy DFU service, which the config does not name. */
    public static final UUID DFU_RADIO_VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
    /** The radio image as the radio bootloader received it, the size it was told, and its step. */
    public final ByteArrayOutputStream radioImage = new ByteArrayOutputStream();
    public int radioImageSize, radioReceipts, radioPackets;
    public String radioStep = "";
    /** The MCU image pages taken in MCU DFU mode: page number -> 128 bytes. */
    public final Map<Integer, byte[]> mcuPages = new TreeMap<>();

    public BluetoothGatt gatt;
    public Link link;
    public BluetoothGattCharacteristic txRx, controlPoint;
    /** What the phone reads from the watch: characteristic -> value. */
    public final Map<UUID, byte[]> readable = new HashMap<>();
    public final ByteArrayOutputStream request = new ByteArrayOutputStream();

    public Watch(Context context) throws Exception {
        this(context, ADDRESS);
    }

    /** Another watch of the same model, at another address. */
    public Watch(Context context, String address) throws Exception {
        this.context = context;
        JSONObject config = new JSONObject(WatchConfig.defaults.readConfigFile(context));
        serviceUuid = UUID.fromString(config.getString("NormalPrimaryServiceUUID"));
        txRxUuid = UUID.fromString(config.getString("NormalTxRxCharacteristicUUID"));
        pairKeyUuid = UUID.fromString(config.getString("NormalPairKeyCharacteristicUUID"));
        cccdUuid = UUID.fromString(config.getString("ClientCharacteristicConfigDescriptorUUID"));
        notificationServerUuid = UUID.fromString(config.getString("AnsServerServiceUUID"));
        dfuRadioUuid = UUID.fromString(config.getString("DfuBlePrimaryServiceUUID"));
        dfuRadioControlUuid = UUID.fromString(config.getString("DfuBleControlCharacteristicUUUID"));
        dfuRadioPacketUuid = UUID.fromString(config.getString("DfuBlePacketCharacteristicUUID"));
        dfuMcuUuid = UUID.fromString(config.getString("DfuMcuPrimaryServiceUUID"));
        dfuMcuTxRxUuid = UUID.fromString(config.getString("DfuMcuTxRxCharacteristicUUID"));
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
        readable.put(pairKeyUuid, new byte[] {1});
        readable.put(DFU_RADIO_VERSION, new byte[] {6, 0}); // bootloader 0.6: keeps the bond

        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(config.getString("WatchDisplayName"));
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Starts advertising: once a second, every running scan of the phone sees the watch, with the service of its mode. */
    public void advertise() {
        radio.post(new Runnable() {
            @Override
            public void run() {
                UUID uuid = dfuMode == 1 ? dfuRadioUuid : dfuMode == 2 ? dfuMcuUuid : serviceUuid;
                ByteBuffer ad = ByteBuffer.allocate(3 + 2 + 16 + serviceData.length).order(ByteOrder.LITTLE_ENDIAN);
                ad.put(new byte[] {2, 0x01, 0x06});
                ad.put((byte) (1 + 16 + serviceData.length)).put((byte) 0x21);
                ad.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
                ad.put(serviceData);
                ScanRecord record = ScanRecord.parseFromBytes(ad.array());
                ScanResult result = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
                // No scanner while the phone's Bluetooth is off, none hears the watch out of range.
                BluetoothLeScanner scanner = inRange ? adapter.getBluetoothLeScanner() : null;
                for (ScanCallback callback : scanner == null ? Collections.<ScanCallback>emptySet() : shadowOf(scanner).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                radio.postDelayed(this, 1000);
            }
        });
    }

    /** A phone connects: the watch offers its service and accepts the link. */
    public void onConnect(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        gatt = newGatt;
        // In a DFU mode the watch offers that mode's service instead: the radio bootloader its
        // control point, packet and version characteristics, the MCU one TxRx with its CCCD.
        BluetoothGattService service = new BluetoothGattService(dfuMode == 1 ? dfuRadioUuid : dfuMode == 2 ? dfuMcuUuid : serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        txRx = new BluetoothGattCharacteristic(dfuMode == 2 ? dfuMcuTxRxUuid : txRxUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        txRx.addDescriptor(new BluetoothGattDescriptor(cccdUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        controlPoint = new BluetoothGattCharacteristic(dfuRadioControlUuid, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(cccdUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        if (dfuMode == 1) {
            service.addCharacteristic(controlPoint);
            service.addCharacteristic(new BluetoothGattCharacteristic(dfuRadioPacketUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(DFU_RADIO_VERSION, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        } else {
            service.addCharacteristic(txRx);
        }
        if (dfuMode == 0) {
            service.addCharacteristic(new BluetoothGattCharacteristic(pairKeyUuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED));
        }
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(txRx);
        shadowOf(newGatt).allowCharacteristicNotification(controlPoint);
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

    /** As toPhone, to the given client: Android delivers nothing to a client after its close(). */
    public void toPhone(BluetoothGatt client, Runnable event) {
        toPhone(() -> {
            if (!shadowOf(client).isClosed()) {
                event.run();
            }
        });
    }

    /** What the radio hands the phone, seen by the watch on its way. */
    public class Link extends BluetoothGattCallback {
        public final BluetoothGattCallback phone;

        public Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        public Watch watch() {
            return Watch.this;
        }

        public boolean connected;

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The radio reports a change once, and later, never within the phone's own connect or
            // disconnect call.
            if (connected == (newState == BluetoothProfile.STATE_CONNECTED)) {
                return;
            }
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            toPhone(g, () -> phone.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            toPhone(g, () -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            // The pair key is encrypted: reading it bonds the phone, as the phone's OS does, once the
            // user has pressed the watch's key. Until then the read comes back unbonded, a radio
            // round trip later. As on Android, the characteristic holds the value read.
            if (pairKeyUuid.equals(c.getUuid()) && device.getBondState() != BluetoothDevice.BOND_BONDED && keyPressed) {
                bond();
            }
            Runnable read = () -> {
                c.setValue(value);
                phone.onCharacteristicRead(g, c, value, status);
            };
            if (keyPressed) {
                toPhone(g, read);
            } else {
                radio.postDelayed(() -> toPhone(g, read), 100);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // The watch takes the write, a command frame or a step of the radio bootloader, before
            // the phone hears it went out: the watch receives values in the order they were written.
            byte[] value = c.getValue().clone();
            radio.post(() -> {
                if (txRx.getUuid().equals(c.getUuid())) {
                    receive(value);
                } else {
                    bootloader(c.getUuid(), value);
                }
            });
            toPhone(g, () -> phone.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            toPhone(g, () -> phone.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            toPhone(g, () -> phone.onDescriptorWrite(g, d, status));
            radio.post(Watch.this::subscribeToPhone);
        }
    }

    /** The watch leaves the phone's range: the link drops. */
    public void leaveRange() {
        inRange = false;
        restart(dfuMode);
    }

    /** The watch restarts in the given mode: the link drops. */
    public void restart(int mode) {
        dfuMode = mode;
        BluetoothGatt lost = gatt;
        if (lost != null) {
            toPhone(() -> shadowOf(lost).notifyDisconnection(device.getAddress()));
        }
    }

    /** The watch tells the phone of an event (command 2): 1 goal reached, 3 activity available, ... */
    public void event(int type) {
        notifyPhone(txRx, new byte[] {(byte) 0x80, 2, (byte) type});
    }

    /** The watch notifies the phone of a characteristic's new value. */
    public void notifyPhone(BluetoothGattCharacteristic c, byte[] value) {
        toPhone(gatt, () -> {
            c.setValue(value);
            link.phone.onCharacteristicChanged(gatt, c, value);
        });
    }

    /**
     * The radio bootloader (Nordic's legacy DFU) taking a write to its control point or packet
     * characteristic. It answers a step on the control point with [0x10, opcode, 1 (success)]:
     * start (1), the sizes (12 bytes: soft device, bootloader, application), the init packet
     * (2, 0, data, 2, 1), receipts every n packets (8, n), the image (3, data, with [0x11, bytes
     * received] every n packets), validate (4), then activate and reset (5): it restarts in normal
     * mode with the image's version as its radio version.
     */
    public void bootloader(UUID characteristic, byte[] v) {
        ByteBuffer value = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
        if (dfuRadioControlUuid.equals(characteristic)) {
            switch (v[0]) {
                case 1:
                    radioStep = "size";
                    break;
                case 2:
                    radioStep = v[1] == 0 ? "init" : "";
                    if (v[1] == 1) {
                        notifyPhone(controlPoint, new byte[] {0x10, 2, 1});
                    }
                    break;
                case 3:
                    radioStep = "image";
                    radioImage.reset();
                    radioPackets = 0;
                    break;
                case 4:
                    notifyPhone(controlPoint, new byte[] {0x10, 4, (byte) (radioImage.size() == radioImageSize ? 1 : 5)});
                    break;
                case 5:
                    attributes.put(4, versionOf(radioImage.toByteArray()));
                    restart(0);
                    break;
                case 6:
                    restart(0);
                    break;
                case 8:
                    radioReceipts = value.getShort(1) & 0xffff;
                    break;
            }
        } else if (radioStep.equals("size")) {
            radioImageSize = value.getInt(8);
            radioStep = "";
            notifyPhone(controlPoint, new byte[] {0x10, 1, 1});
        } else if (radioStep.equals("image")) {
            radioImage.write(v, 0, v.length);
            if (radioImage.size() >= radioImageSize) {
                notifyPhone(controlPoint, new byte[] {0x10, 3, 1});
            } else if (radioReceipts > 0 && ++radioPackets % radioReceipts == 0) {
                notifyPhone(controlPoint, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(radioImage.size()).array());
            }
        }
    }

    /** The version an image carries: the text it starts with, up to a 0 byte. */
    public static byte[] versionOf(byte[] image) {
        int end = 0;
        while (end < image.length && image[end] != 0) {
            end++;
        }
        return Arrays.copyOf(image, end);
    }

    public void bond() {
        shadowOf(device).setCreatedBond(true); // so that the phone can remove the bond
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Phone.bondState(device, device.getBondState(), BluetoothDevice.BOND_BONDED);
    }

    /**
     * Connects to the phone's notification server and enables every notification it offers, which
     * the watch then reports in its status (flag 128).
     */
    public void subscribeToPhone() {
        if (dfuMode != 0) {
            return; // a bootloader has no notifications to show
        }
        BluetoothGattServer server = NotificationGattServer.gattServer;
        BluetoothGattService service = server == null ? null : server.getService(notificationServerUuid);
        if (service == null) {
            // The phone's server is not up yet: the watch tries again.
            radio.postDelayed(this::subscribeToPhone, 1000);
            return;
        }
        if (server == subscribedTo) {
            return;
        }
        subscribedTo = server;
        ((Air) Shadow.extract(server)).watch = this;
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

    /**
     * Asks the phone's notification server for attributes of a notification it announced: opcode
     * 1, the id, the count and the attribute ids, written to the control point.
     */
    public void readNotificationAttributes(int id, int... attributeIds) {
        ByteBuffer request = ByteBuffer.allocate(6 + attributeIds.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 1).putInt(id).put((byte) attributeIds.length);
        for (int attributeId : attributeIds) {
            request.put((byte) attributeId);
        }
        writeControlPoint(100 + id, request.array());
    }

    /** Writes a command to the control point of the phone's notification server. */
    public void writeControlPoint(int requestId, byte[] request) {
        BluetoothGattServer server = NotificationGattServer.gattServer;
        for (BluetoothGattCharacteristic c : server.getService(notificationServerUuid).getCharacteristics()) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                shadowOf(server).getGattServerCallback().onCharacteristicWriteRequest(device, requestId, c, false, true, 0, request);
            }
        }
    }

    /**
     * A notification of the phone's server: an event record, or a part of a reply on the data
     * characteristic. A read-attributes reply is opcode 1, the id, the count, then each
     * attribute's id, 16-bit length and value.
     */
    public void fromPhone(UUID characteristic, byte[] value) {
        if (Uuids.readId.equals(characteristic)) {
            phoneNotifications.add(value);
            return;
        }
        phoneData.write(value, 0, value.length);
        ByteBuffer reply = ByteBuffer.wrap(phoneData.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (reply.remaining() < 6 || reply.get() != 1) {
            return;
        }
        int id = reply.getInt();
        Map<Integer, String> values = new HashMap<>();
        for (int n = reply.get() & 0xFF; n > 0; n--) {
            if (reply.remaining() < 3 || reply.remaining() < 3 + reply.getShort(reply.position() + 1)) {
                return; // more to come
            }
            int attributeId = reply.get() & 0xFF;
            byte[] data = new byte[reply.getShort()];
            reply.get(data);
            values.put(attributeId, new String(data, StandardCharsets.UTF_8));
        }
        phoneAttributes.put(id, values);
        phoneData.reset();
    }

    /**
     * The air carrying the phone's reads to the watch, which answers with the value it holds,
     * whatever the phone's copy holds. robolectric.properties names it for every test.
     */
    @Implements(BluetoothGatt.class)
    public static class Reads extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt phone;

        @Implementation
        @Override
        protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
            if (!(getGattCallback() instanceof Link) || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return false;
            }
            Link link = (Link) getGattCallback();
            link.onCharacteristicRead(phone, c, link.watch().readable.get(c.getUuid()), BluetoothGatt.GATT_SUCCESS);
            return true;
        }
    }

    /**
     * The air between the phone's GATT server and the watch, which Robolectric leaves out: what
     * the server notifies reaches the subscribed watch, and the server hears it went out.
     * robolectric.properties names it for every test.
     */
    @Implements(BluetoothGattServer.class)
    public static class Air extends ShadowBluetoothGattServer {
        public Watch watch;

        @Implementation
        protected int notifyCharacteristicChanged(BluetoothDevice to, BluetoothGattCharacteristic c, boolean confirm, byte[] value) {
            Watch w = watch;
            if (w == null || !w.device.equals(to)) {
                return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
            }
            UUID uuid = c.getUuid();
            byte[] copy = value.clone();
            w.radio.post(() -> w.fromPhone(uuid, copy));
            w.toPhone(() -> getGattServerCallback().onNotificationSent(to, BluetoothGatt.GATT_SUCCESS));
            return BluetoothStatusCodes.SUCCESS;
        }
    }

    /** Collects the frames of one command (a sequence byte, then up to 19 bytes) and answers it. */
    public void receive(byte[] frame) {
        request.write(frame, 1, frame.length - 1);
        if ((frame[0] & 0x80) == 0) {
            return;
        }
        byte[] command = request.toByteArray();
        request.reset();
        byte[] reply = dfuMode == 2 ? answerMcu(command) : answer(command);
        // The reply goes out in 19-byte blocks, each after its sequence byte, the last one |0x80.
        for (int start = 0, seq = 0; start < reply.length; start += 19, seq++) {
            int end = Math.min(reply.length, start + 19);
            byte[] out = new byte[1 + end - start];
            out[0] = (byte) (end == reply.length ? seq | 0x80 : seq);
            System.arraycopy(reply, start, out, 1, end - start);
            notifyPhone(txRx, out);
        }
    }

    /**
     * The MCU bootloader's reply: to Initialize (0x7A), to a page (0x7B, page, count, 128 bytes)
     * with its number, and to the end (0x7B, FFFF, count, 16-bit sum of the pages' bytes), after
     * which the watch starts the new image; [code | 0x80, error] when the pages don't add up.
     */
    public byte[] answerMcu(byte[] c) {
        if (c[0] == 0x7A) {
            mcuPages.clear();
            return new byte[] {0x7A, 0};
        }
        ByteBuffer command = ByteBuffer.wrap(c).order(ByteOrder.LITTLE_ENDIAN);
        int page = command.getShort(1) & 0xffff, count = command.getShort(3) & 0xffff;
        if (page != 0xffff) {
            mcuPages.put(page, Arrays.copyOfRange(c, 5, 5 + 128));
            return new byte[] {0x7B, 0, c[1], c[2]};
        }
        int sum = 0;
        for (byte[] data : mcuPages.values()) {
            for (byte b : data) {
                sum += b & 0xff;
            }
        }
        if (mcuPages.size() != count || (sum & 0xffff) != (command.getShort(5) & 0xffff)) {
            return new byte[] {(byte) 0xFB, 1};
        }
        attributes.put(3, versionOf(mcuPages.values().iterator().next()));
        radio.postDelayed(() -> restart(0), 500);
        return new byte[] {0x7B, 0, c[1], c[2]};
    }

    /** The reply to one command [code, parameters...]: [code, payload...], or [code | 0x80, error]. */
    public byte[] answer(byte[] c) {
        int code = c[0];
        if (refused.contains(code)) {
            return new byte[] {(byte) (code | 0x80), 1};
        }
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
            case 2: // the phone's acknowledgement of an event: no reply
                eventsAcked++;
                return new byte[0];
            case 3: // SetTimeConfig: seconds, zone
                time = ByteBuffer.wrap(c, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                zone = c[5];
                break;
            case 33: // TriggerBehavior
            case 34: // SetPingCallback
            case 35: // ClearConnection
                break;
            case 112: // SwitchToDfuMode: signature (4 bytes), mode; the watch restarts in it once it acknowledged
                if (updates) {
                    radio.postDelayed(() -> restart(c[5]), 500);
                }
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
