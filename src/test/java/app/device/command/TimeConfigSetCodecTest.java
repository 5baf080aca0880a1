/*
 * Exercises the set-time codec: the single-frame request it builds, the static framing helpers
 * that split data into headed 19-byte blocks and join them back, and how it reads the watch's
 * acknowledgement, error and mismatched replies.
 */
package app.device.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.command2.BaseObj;
import app.device.command2.TimeConfig;

/** The set-time command (3): its request frame and the watch's reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeConfigSetCodecTest {

    @Test
    public void requestIsCodeThenLittleEndianSecondsThenZoneInOneLastFrame() {
        TimeConfig config = new TimeConfig();
        config.timestamp = 0x01020304L;
        config.zoneOffset = -20; // UTC-5 in 15-minute steps

        byte[] frame = new TimeConfigSetCodec().toBytes(config);

        // The frame is header 0x80 (last, sequence 0), code 3, the seconds little-endian as 04 03
        // 02 01, then the zone byte -20.
        assertArrayEquals(new byte[]{(byte) 0x80, 3, 4, 3, 2, 1, (byte) -20}, frame);
    }

    @Test
    public void requestOfAnotherCommandObjectIsRefused() {
        // Any object that is not a TimeConfig gives null instead of a frame.
        assertNull(new TimeConfigSetCodec().toBytes(new BaseObj()));
    }

    @Test
    public void longDataIsSplitInto19ByteBlocksAndOnlyTheLastIsMarked() {
        byte[] data = new byte[40];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }

        byte[] framed = TimeConfigSetCodec.format(data);

        // 40 bytes split as 19 + 19 + 2, each block behind a one-byte header, which makes 43. The
        // headers are 0 and 1 for the sequence and 0x82 for the last block with sequence 2.
        // framed[21] is data[19], which holds 20.
        assertEquals(43, framed.length);
        assertEquals(0, framed[0]);
        assertEquals(1, framed[20]);
        assertEquals((byte) 0x82, framed[40]);
        assertEquals(20, framed[21]);
        assertArrayEquals(data, TimeConfigSetCodec.formatFromReceive(java.util.Arrays.copyOf(framed, 43)));
    }

    @Test
    public void replyAcknowledgesOrCarriesTheWatchErrorCode() {
        TimeConfigSetCodec codec = new TimeConfigSetCodec();

        BaseObj ack = codec.fromBytes(new byte[]{(byte) 0x80, 3});
        assertTrue(ack.ok);
        assertEquals(3, ack.commandCode);

        // Code 0x83 is code 3 with the high bit set, meaning an error, and the next byte, 5, is
        // the error code.
        BaseObj error = codec.fromBytes(new byte[]{(byte) 0x80, (byte) 0x83, 5});
        assertFalse(error.ok);
        assertEquals(5, error.errorCode);

        BaseObj mismatch = codec.fromBytes(new byte[]{(byte) 0x80, 4});
        assertFalse(mismatch.ok);
        // A reply for another code is not ok and carries error code -1.
        assertEquals(-1, mismatch.errorCode);
    }
}
