/*
 * Decodes hand-built replies through each parser and codec and checks the fields it yields.
 * Multi-byte numbers are read little-endian. Each test traces one layout with numbers that can be
 * checked by hand.
 */
package app.device.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.command2.ActivityEntry;
import app.device.command2.AnalyticEntry;
import app.device.command2.AppConfig;
import app.device.command2.BatteryInfo;
import app.device.command2.CalendarEntry;
import app.device.command2.GoalEntry;
import app.device.command2.ProdTest;
import app.device.command2.SysAttribute;
import app.device.command2.SysConfig;
import app.device.command2.SysStatus;
import app.device.command2.SystemEvent;
import app.device.command2.WorldClock;

/**
 * Each reply parser on the bytes the watch notifies: [header (0x80 = last, sequence 0)][command]
 * then the fields of the parser's layout, little-endian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyParsersTest {

    /**
     * Each int is cut to its low byte, so values such as 0xE8 or -20 become signed bytes.
     */
    private static byte[] reply(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return data;
    }

    @Test
    public void statusFlagsAreTwoBytesAfterTheCode() {
        // The two bytes 0x80, 0x01 read little-endian give 0x0180, which is 384, or 128 | 256.
        SysStatus status = (SysStatus) new StatusReadFormatter().decode(reply(0x80, 1, 0x80, 0x01));
        assertTrue(status.ok);
        assertEquals(128 | 256, status.flags);
    }

    @Test
    public void systemEventCarriesItsTypeAndAsksForAnAckOnlyWhenKnown() {
        // Type 3 asks for an acknowledgement and type 9 does not, so needsAck depends on the event
        // type.
        SystemEvent event = (SystemEvent) new SystemEventCodec().fromBytes(reply(0x80, 2, 3));
        assertEquals(3, event.eventType);
        assertTrue(event.needsAck);
        assertFalse(((SystemEvent) new SystemEventCodec().fromBytes(reply(0x80, 2, 9))).needsAck);
    }

    @Test
    public void appConfigIsIndexThenSwitch() {
        AppConfig config = (AppConfig) new AppConfigCodec().decode(reply(0x80, 5, 2, 1));
        assertEquals(2, config.index);
        assertEquals(1, config.switchValue);
    }

    @Test
    public void worldClocksSpanTwoFramesAndOffsetsAreQuarterHours() {
        // 30 payload bytes: the first frame carries 19 after its header 0x00, the last 11 after 0x81.
        byte[] reply = reply(0x00, 7, 3, 36, 5, 'T', 'o', 'k', 'y', 'o', -20, 8, 'N', 'e', 'w', ' ', 'Y', 'o', 'r', 'k',
                0x81, 23, 9, 'K', 'a', 't', 'h', 'm', 'a', 'n', 'd', 'u');

        WorldClock clocks = (WorldClock) new WorldClockReadFormatter().decode(reply);

        assertTrue(clocks.ok);
        assertEquals(Arrays.asList("Tokyo", "New York", "Kathmandu"), clocks.names);
        // Each clock is an offset byte, a name length and the name: 36 with 5 letters, -20 with 8
        // and 23 with 9, after a count of 3. The offsets are in 900-second steps: 36·900 = 32400,
        // -20·900 = -18000 and 23·900 = 20700.
        assertEquals(Arrays.asList(32400, -18000, 20700), clocks.offsets);
    }

    @Test
    public void calendarIdsAreCountThenUnsignedFourByteStamps() {
        CalendarEntry ids = (CalendarEntry) new CalendarReadParser().parse(
                reply(0x80, 9, 2, 0x78, 0x56, 0x34, 0x12, 0x01, 0, 0, 0x80));
        // After the count 2, bytes 78 56 34 12 give 0x12345678. Bytes 01 00 00 80 give 0x80000001,
        // which stays positive only because it is read as an unsigned long.
        assertEquals(Arrays.asList(0x12345678L, 0x80000001L), ids.valueList);
    }

    @Test
    public void batteryIsStatusThenLevel() {
        // Status 2, then level 85.
        BatteryInfo info = (BatteryInfo) new BatteryInfoParser().parse(reply(0x80, 14, 2, 85));
        assertEquals(2, info.status);
        assertEquals(85, info.level);
    }

    @Test
    public void doNotDisturbConfigCarriesStartAndEndMinutes() {
        SysConfig config = (SysConfig) new ConfigReadFormatter().decode(
                reply(0x80, 16, 1, 5, 1, 0x28, 0x05, 0xA4, 0x01));
        assertTrue(config.ok);
        assertEquals(1, config.field);
        assertEquals(1, config.value);
        // The start bytes 0x28, 0x05 give 0x0528 = 1320 = 22·60, and the end bytes 0xA4, 0x01 give
        // 0x01A4 = 420 = 7·60.
        assertEquals(22 * 60, config.startMinute);
        assertEquals(7 * 60, config.endMinute);
    }

    @Test
    public void analyticEventIsHeaderArgumentsAndAge() {
        // time 1000 s, class 2, code 3 (screen on), 7 argument bytes: 3600 s, state 1, timeout 15; age 5
        AnalyticEntry entry = (AnalyticEntry) new AnalyticParser().parse(
                reply(0x80, 17, 0xE8, 0x03, 0, 0, 2, 3, 7, 0x10, 0x0E, 0, 0, 1, 15, 0, 5));
        // 0xE8, 0x03, 0, 0 give 1000. Class 2 and code 3 become the key "0203". The 7 argument
        // bytes are 0x10, 0x0E, 0, 0 (3600), state 1 and a two-byte timeout of 15, and the final 5
        // lands in flag.
        assertEquals(1000, entry.timestamp);
        assertEquals("0203", entry.eventKey);
        assertEquals(5, entry.flag);
        assertEquals(3600, entry.screenOn.onSeconds);
        assertEquals(1, entry.screenOn.state);
        assertEquals(15, entry.screenOn.timeout);
    }

    @Test
    public void goalIsFourBytesThenTypeThenFourByteCompletedSteps() {
        GoalEntry goal = (GoalEntry) new GoalReadFormatter().decode(
                reply(0x80, 19, 0x10, 0x27, 0, 0, 0, 0xB1, 0x1C, 0, 0));
        assertTrue(goal.ok);
        // 0x10, 0x27, 0, 0 give 10000. After type 0, the bytes 0xB1, 0x1C, 0, 0 give 0x1CB1 = 7168
        // + 177 = 7345.
        assertEquals(10000, goal.goal);
        // the completed steps land in timestamp, which StepDataManager reads as today's steps
        assertEquals(7345, goal.timestamp);
    }

    @Test
    public void activityIsStampCounterAndStatus() {
        ActivityEntry entry = (ActivityEntry) new ActivityReadParser().parse(
                reply(0x80, 20, 0x00, 0x5E, 0xD0, 0x65, 0x34, 0x12, 5));
        // 00 5E D0 65 give 0x65D05E00, the next two bytes give counter 0x1234, and 5 is the
        // status.
        assertEquals(0x65D05E00L, entry.timestamp);
        assertEquals(0x1234, entry.counter);
        assertEquals(5, entry.status);
    }

    @Test
    public void attributeIsTypeLengthAndValue() {
        SysAttribute attribute = (SysAttribute) new AttributeReadFormatter().decode(
                reply(0x80, 21, 3, 5, '1', '.', '2', '.', '3', 0));
        assertTrue(attribute.ok);
        assertEquals(3, attribute.type);
        // Type 3 and length 5 take exactly "1.2.3", so the trailing 0 is not part of the value.
        assertArrayEquals("1.2.3".getBytes(), attribute.value);
    }

    @Test
    public void batteryDebugAddsRegulatorAndTwoByteRawValue() {
        BatteryInfo info = (BatteryInfo) new BatteryDebugParser().parse(reply(0x80, 114, 1, 90, 2, 0x10, 0x0E));
        assertEquals(1, info.status);
        assertEquals(90, info.level);
        assertEquals(2, info.algorithm);
        // Status 1, level 90, regulator 2, then 0x10, 0x0E give 0x0E10 = 3600.
        assertEquals(3600, info.rawValue);
    }

    @Test
    public void sensorProductionTestIsAxesThenTwoByteSteps() {
        ProdTest test = (ProdTest) new ProdTestCodec().decode(reply(0x80, 126, 4, 1, 2, 3, 0xE8, 0x03));
        assertEquals(4, test.testMode);
        assertEquals(3, test.sensor.accelZ);
        // Mode 4, then the three axis bytes 1, 2, 3 (so Z is 3), then 0xE8, 0x03 give 1000 steps.
        assertEquals(1000, test.sensor.stepCount);
    }
}
