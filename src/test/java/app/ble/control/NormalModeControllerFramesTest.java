/*
 * Feeds notified frames straight into NormalModeController's GATT listener, with no connection,
 * and checks what reaches the command listeners. Each frame's first byte is a header: 0x80 marks
 * the last frame and the low bits carry the sequence number. The world-clock test joins a
 * sequence-0 frame with a last, sequence-1 frame, drops an out-of-order frame between them, and
 * delivers the parsed reply only to the listener for code 7. The system-event test checks that
 * code 2 reaches its listener and that an acknowledgement command is queued on the GATT
 * controller.
 */
package app.ble.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ble.callback.BleListener;
import app.ble.callback.GoalEntryListener;
import app.ble.callback.WorldClockListener;
import app.device.command2.GoalEntry;
import app.device.command2.SystemEvent;
import app.device.command2.WorldClock;

/**
 * Notified frames are joined into one reply and handed, parsed, to the listeners registered for its
 * command as MainService.startBleRequest registers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NormalModeControllerFramesTest {

    /**
     * JUnit makes a fresh instance for each test, so each test gets its own controller and
     * listeners.
     */
    private final NormalModeController controller = new NormalModeController(RuntimeEnvironment.getApplication());

    /**
     * Each int is cut to its low byte, so 0x80 and 0x81 become negative bytes and -20 stays -20.
     */
    private static byte[] frame(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return data;
    }

    @Test
    public void framesInSequenceAreJoinedAndOnlyTheCommandsListenerGetsTheReply() {
        List<WorldClock> clocks = new ArrayList<>();
        List<GoalEntry> goals = new ArrayList<>();
        // Listeners are registered under the command code byte: 7 for world clocks, 19 for goals.
        controller.addCommandListener((byte) 7, new WorldClockListener() {
            @Override
            public void onWorldClock(WorldClock entry) {
                clocks.add(entry);
            }
        });
        controller.addCommandListener((byte) 19, new GoalEntryListener() {
            @Override
            public void onGoalEntry(GoalEntry entry) {
                goals.add(entry);
            }
        });

        // Header 0x00 is sequence 0 and not the last frame, so the reply is held back; the empty
        // list below checks that.
        controller.mBleGattListener.onCharacteristicChanged(frame(0x00, 7, 3, 36, 5, 'T', 'o', 'k', 'y', 'o',
                -20, 8, 'N', 'e', 'w', ' ', 'Y', 'o', 'r', 'k'));
        assertTrue(clocks.isEmpty());
        // a frame out of sequence is not joined
        controller.mBleGattListener.onCharacteristicChanged(frame(0x05, 'x', 'x'));
        // Header 0x81 is the last frame with sequence 1, the number after 0. The bytes after this
        // header continue the payload without repeating the code.
        controller.mBleGattListener.onCharacteristicChanged(frame(0x81, 23, 9, 'K', 'a', 't', 'h', 'm', 'a', 'n', 'd', 'u'));

        assertEquals(1, clocks.size());
        assertTrue(clocks.get(0).ok);
        assertEquals(Arrays.asList("Tokyo", "New York", "Kathmandu"), clocks.get(0).names);
        // The goal listener for code 19 receives nothing from a code-7 reply.
        assertTrue(goals.isEmpty());
    }

    @Test
    public void aSystemEventReachesItsListenerAndIsAcknowledgedToTheWatch() {
        List<SystemEvent> events = new ArrayList<>();
        controller.addCommandListener((byte) 2, new BleListener() {
            @Override
            public void onSysEvent(SystemEvent event) {
                events.add(event);
            }
        });

        // Header 0x80 makes this a single last frame: code 2 with event type 1.
        controller.mBleGattListener.onCharacteristicChanged(frame(0x80, 2, 1));
        // Runs queued main-looper work before the checks; the assertions below expect the event
        // delivered and the acknowledgement queued once it has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(1, events.get(0).eventType);
        // peek reads the head of the queue without removing it. The acknowledgement carries the
        // event's code 2 and does not itself wait for an acknowledgement.
        BleGattController.CommandObject ack = controller.mGattController.commandQueue.peek();
        assertEquals(2, ack.commandCode);
        assertFalse(ack.requiresAck);
    }
}
