package app.ble.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.status.WorkMode;

/**
 * Commands go to the watch one at a time, each in its 20-byte frames; the next starts when the
 * watch's last reply frame comes, or 5 s after the start when none comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleGattControllerQueueTest {

    private static final String SERVICE = "0000fe00-0000-1000-8000-00805f9b34fb";
    private static final String TX_RX = "0000fe01-0000-1000-8000-00805f9b34fb";

    private final List<byte[]> written = new ArrayList<>();
    private BleGattController controller;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic txRx;

    @Before
    public void connectToTheWatch() {
        controller = new BleGattController(RuntimeEnvironment.getApplication(), SERVICE, TX_RX,
                "0000fe02-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb", new BleGattListener() {
                    public void onCharacteristicChanged(byte[] frame) { }
                    public void onServicesDiscovered(boolean status) { }
                    public void onConnectionStateChange(int gattStatus, int state, boolean bonded) { }
                    public void onPairKeyCharacteristicReadResult(boolean success, boolean bonded) { }
                    public void onBondStateChanged(boolean bonded) { }
                    public void onSubscribeRetry() { }
                    public void onSubscribeResult(boolean ready) { }
                }, WorkMode.NormalTigerMode);
        controller.connect("00:11:22:33:44:55");
        gatt = controller.gatt;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        txRx = new BluetoothGattCharacteristic(UUID.fromString(TX_RX),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(txRx);
        shadowOf(gatt).addDiscoverableService(service);
        // The radio: every write succeeds; the bytes are recorded before the controller hears of it.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                controller.callbackHolder.onCharacteristicWrite(g, c, status);
            }
        });
        gatt.discoverServices();
    }

    @After
    public void stop() {
        controller.disconnectAll();
    }

    /** Lets the command thread and the main looper run (no time passes on the clock). */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void watchReplies(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        txRx.setValue(frame);
        controller.callbackHolder.onCharacteristicChanged(gatt, txRx);
    }

    @Test
    public void theNextCommandWaitsForTheReplyToTheCurrentOneThenForItsTimeout() throws Exception {
        byte[] worldClock = new byte[25];
        worldClock[1] = 6;
        worldClock[20] = (byte) 0x81;
        controller.sendCommand(worldClock);
        controller.sendCommand(new byte[]{(byte) 0x80, 1});
        settle();

        // both frames of the first command, and nothing of the second before the watch replies
        assertEquals(2, written.size());
        assertEquals(20, written.get(0).length);
        assertArrayEquals(new byte[]{(byte) 0x81, 0, 0, 0, 0}, written.get(1));

        // a system event from the watch ends nothing
        watchReplies(0x80, 2, 1);
        settle();
        assertEquals(2, written.size());

        watchReplies(0x80, 6);
        settle();
        assertEquals(3, written.size());
        assertArrayEquals(new byte[]{(byte) 0x80, 1}, written.get(2));

        // the status read gets no reply: the battery read starts only once its 5 s are up
        controller.sendCommand(new byte[]{(byte) 0x80, 14});
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        settle();
        assertEquals(3, written.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        assertEquals(4, written.size());
        assertArrayEquals(new byte[]{(byte) 0x80, 14}, written.get(3));
    }
}
