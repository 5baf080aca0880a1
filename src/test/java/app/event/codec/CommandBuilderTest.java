/*
 * Checks the path from a command object to BLE writes. CommandBuilder.encode turns a code and its
 * parameters into frames, each a header byte followed by up to 19 payload bytes.
 * ChunkSplitter.splitIntoChunks then cuts that output into writes of at most 20 bytes. In the
 * asserted headers the high bit marks the last frame and the low bits number the frame, so a
 * two-frame message starts 0x00 and then 0x81.
 */
package app.event.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.chunks.ChunkSplitter;
import app.device.command2.WorldClock;

/** The request side: a command object encoded by code, framed and cut into 20-byte BLE writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandBuilderTest {

    @Test
    public void worldClockSetIsFramedIn19ByteBlocksAndWrittenIn20ByteChunks() {
        // Offsets are seconds east of UTC and are sent as quarter hours: 32400/900 = 36,
        // -18000/900 = -20 and 20700/900 = 23.
        WorldClock clocks = new WorldClock(Arrays.asList("Tokyo", "New York", "Kathmandu"),
                Arrays.asList(32400, -18000, 20700));

        Queue<byte[]> chunks = ChunkSplitter.splitIntoChunks(new CommandBuilder().encode((byte) 6, clocks));

        // 30 payload bytes: code, count, then per clock its quarter hours, name length and name.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(6);
        expected.write(3);
        for (Object[] clock : new Object[][]{{36, "Tokyo"}, {-20, "New York"}, {23, "Kathmandu"}}) {
            byte[] name = ((String) clock[1]).getBytes();
            // write(int) keeps only the low byte, so -20 goes in as 0xEC, the two's-complement
            // byte the encoder must also produce.
            expected.write((Integer) clock[0]);
            expected.write(name.length);
            expected.write(name, 0, name.length);
        }
        assertEquals(2, chunks.size());
        byte[] first = chunks.poll();
        byte[] last = chunks.poll();
        assertEquals(20, first.length);
        assertEquals(12, last.length);
        assertEquals(0x00, first[0]);
        assertEquals((byte) 0x81, last[0]);
        // 30 = 2 + (2+5) + (2+8) + (2+9). The first frame carries 19 of these bytes and the last
        // frame the other 11, each after its header byte.
        byte[] payload = new byte[30];
        System.arraycopy(first, 1, payload, 0, 19);
        System.arraycopy(last, 1, payload, 19, 11);
        assertArrayEquals(expected.toByteArray(), payload);
    }

    @Test
    public void commandsWithoutParametersAreOneLastFrameAndCodesWithoutEncoderGiveNothing() {
        CommandBuilder builder = new CommandBuilder();

        // A code without parameters is a single last frame: header 0x80, frame number 0, then the
        // code itself.
        assertArrayEquals(new byte[]{(byte) 0x80, 14}, builder.encode((byte) 14, null));
        assertArrayEquals(new byte[]{(byte) 0x80, 35}, builder.encode((byte) 35, null));
        assertNull(builder.encode((byte) 10, null));
        assertNull(builder.encode((byte) 99, null));
        // Empty input gives null here, not an empty queue.
        assertNull(ChunkSplitter.splitIntoChunks(new byte[0]));
    }
}
