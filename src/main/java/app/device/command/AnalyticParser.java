/*
 * Decodes an analytic-event reply, command 17, into an AnalyticEntry. The entry first parses the
 * raw bytes. If it reports OK, the packet headers are stripped and a fixed header of time, class,
 * code, argument length and age is read and passed to setHeader. The argument bytes the entry then
 * holds are decoded into one body object, chosen by entry.eventKey and stored in a field of its
 * own, so at most one body field is filled per call. Each body is an inner-class instance created
 * through the entry. Every failure here is only logged; this method sets no error code on the
 * entry.
 */
package app.device.command;

import android.util.Log;

import java.util.Arrays;

import app.event.codec.ByteUtils;
import app.device.command2.AnalyticEntry;
import app.device.command2.BaseObj;

public class AnalyticParser {

    public BaseObj parse(byte[] commandData) {
        AnalyticEntry entry = new AnalyticEntry();
        entry.parse(commandData);

        if (entry.isOK()) {
            byte[] payload;
            if (commandData == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
                payload = null;
            } else {
                // Strip the one-byte header at the start of every 20-byte packet
                int packetCount = (int) Math.ceil(commandData.length / 20.0);
                payload = new byte[commandData.length - packetCount * 1];
                int dest = 0;
                for (int src = 0; src < commandData.length; src++) {
                    if (src % 20 == 0) {
                        continue;
                    }
                    payload[dest] = commandData[src];
                    dest++;
                }
            }

            if (entry.getCommandCode() == 17) {
                // Nine bytes cover payload[0], the 4-byte time at 1 to 4, class at 5, code at 6,
                // argument length at 7 and age at 8, for the case with no argument bytes.
                if (payload.length >= 9) {
                    int offset = 1;

                    // Each read advances offset so the next field starts right after it. Once the
                    // length byte is read, offset is 8.
                    long eventTime = ByteUtils.readLong(payload, offset, 4); offset += 4;
                    byte eventClass = payload[offset]; offset++;
                    byte eventCode = payload[offset]; offset++;
                    byte argumentLength = payload[offset]; offset++;

                    // The arguments sit between the length byte and the age byte, so 8 header
                    // bytes, argumentLength bytes and one age byte must all be present. Example: 3
                    // argument bytes need 12 payload bytes, with age at index 11.
                    if (payload.length >= argumentLength + 1 + 8) {
                        // Exactly argumentLength bytes are copied from offset 8. Offset then moves
                        // past them so the next read lands on the age byte.
                        byte[] argumentData = Arrays.copyOfRange(payload, offset, offset + argumentLength); offset += argumentLength;
                        byte age = payload[offset];

                        // eventKey, which the switch below keys on, is never assigned in this
                        // method. Its value comes from the entry's own parsing or from setHeader.
                        entry.setHeader(eventTime, eventClass, eventCode, argumentData, age);

                        // The switch decodes the payload2 that setHeader stored, not the
                        // local copy.
                        argumentData = entry.payload2;
                        // A null or empty argument array skips decoding altogether and leaves
                        // every body field unassigned by this call.
                        if(argumentData == null || argumentData.length == 0) {
                            Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.(null||InvalidLength)");
                        } else {
                            // Each case checks the argument length against its fixed layout first.
                            // A shorter array only logs and stores nothing. Bytes past the layout
                            // are ignored.
                            switch (entry.eventKey) {
                                case "0101": {
                                    if (argumentData.length >= 5) {
                                        int index = 0;
                                        // Single bytes are kept as signed Java bytes throughout
                                        // the switch, so raw values above 127 read as negative
                                        // unless a consumer masks them.
                                        byte connected = argumentData[index]; index++;
                                        // The state byte at index 0 comes first, then a 4-byte
                                        // seconds value at 1 to 4, giving the 5-byte minimum.
                                        long timestamp = ByteUtils.readLong(argumentData, index, 4); index += 4;

                                        AnalyticEntry.ConnectBody body = entry.new ConnectBody();
                                        body.state = connected;
                                        body.seconds = timestamp;

                                        entry.connect = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0102": {
                                    // Two interval bytes at 0 and 1 and a 4-byte duration at 2 to
                                    // 5 need 6 bytes.
                                    if (argumentData.length >= 6) {
                                        int index = 0;
                                        byte fastDelay = argumentData[index]; index++;
                                        byte slowDelay = argumentData[index]; index++;
                                        long fastTime = ByteUtils.readLong(argumentData, index, 4); index += 4;

                                        AnalyticEntry.AdvertiseBody body = entry.new AdvertiseBody();
                                        body.fastInterval = fastDelay;
                                        body.slowInterval = slowDelay;
                                        body.durationSec = fastTime;

                                        entry.advertise = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0201": {
                                    // Three single bytes at 0 to 2 fill key, index and total. The
                                    // seconds value at 3 to 6 brings the minimum to 7.
                                    if (argumentData.length >= 7) {
                                        int index = 0;
                                        byte main = argumentData[index]; index++;
                                        byte sub = argumentData[index]; index++;
                                        byte buttonAction = argumentData[index]; index++;
                                        long timestamp = ByteUtils.readLong(argumentData, index, 4); index += 4;

                                        AnalyticEntry.ButtonPressBody body = entry.new ButtonPressBody();
                                        body.key = main;
                                        body.index = sub;
                                        body.total = buttonAction;
                                        body.seconds = timestamp;

                                        entry.buttonPress = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0202": {
                                    // In this layout the 4-byte time comes first, at 0 to 3, and
                                    // the state byte follows at 4.
                                    if (argumentData.length >= 5) {
                                        int index = 0;
                                        long timestamp = ByteUtils.readLong(argumentData, index, 4); index += 4;
                                        byte screenLocked = argumentData[index]; index++;

                                        AnalyticEntry.ScreenOffBody body = entry.new ScreenOffBody();
                                        body.offSeconds = timestamp;
                                        body.state = screenLocked;

                                        entry.screenOff = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0203": {
                                    // Same start as "0202", but a 2-byte timeout follows at 5 to
                                    // 6, which raises the minimum to 7.
                                    if (argumentData.length >= 7) {
                                        int index = 0;
                                        long timestamp = ByteUtils.readLong(argumentData, index, 4); index += 4;
                                        byte screenLocked = argumentData[index]; index++;
                                        int screenTimeout = ByteUtils.readInt(argumentData, index, 2); index += 2;

                                        AnalyticEntry.ScreenOnBody body = entry.new ScreenOnBody();
                                        body.onSeconds = timestamp;
                                        body.state = screenLocked;
                                        body.timeout = screenTimeout;

                                        entry.screenOn = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0301": {
                                    // Charge state, percent and voltage are single bytes at 0 to
                                    // 2. The interval seconds fill 3 to 6.
                                    if (argumentData.length >= 7) {
                                        int index = 0;
                                        byte batCharged = argumentData[index]; index++;
                                        byte batLevel = argumentData[index]; index++;
                                        byte batVoltage = argumentData[index]; index++;
                                        long intervalSec = ByteUtils.readLong(argumentData, index, 4); index += 4;

                                        AnalyticEntry.BatteryChargeBody body = entry.new BatteryChargeBody();
                                        body.chargeState = batCharged;
                                        body.percent = batLevel;
                                        body.voltage = batVoltage;
                                        body.seconds = intervalSec;

                                        entry.batteryCharge = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0302": {
                                    // Only three single bytes, with no time field. Each is stored
                                    // exactly as read.
                                    if (argumentData.length >= 3) {
                                        int index = 0;
                                        byte probeReason = argumentData[index]; index++;
                                        byte batLevel = argumentData[index]; index++;
                                        byte batVoltage = argumentData[index]; index++;

                                        AnalyticEntry.BatteryProbeBody body = entry.new BatteryProbeBody();
                                        body.source = probeReason;
                                        body.percent = batLevel;
                                        body.voltage = batVoltage;

                                        entry.batteryProbe = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0401": {
                                    // Three bytes at 0 to 2, then exactly 6 bytes at 3 to 8
                                    // decoded as UTF-8 text. Argument bytes past index 8 are
                                    // ignored.
                                    if (argumentData.length >= 9) {
                                        int index = 0;
                                        byte category = argumentData[index]; index++;
                                        byte eventFlag = argumentData[index]; index++;
                                        byte categoryCount = argumentData[index]; index++;
                                        // The copy is always 6 bytes long. The length check above
                                        // guarantees those bytes exist.
                                        byte[] categoryData = Arrays.copyOfRange(argumentData, index, index + 6); index += 6;
                                        String text = ByteUtils.toUtf8String(categoryData);

                                        AnalyticEntry.NotifyRecordBody body = entry.new NotifyRecordBody();
                                        body.listType = category;
                                        body.sequence = eventFlag;
                                        body.variant = categoryCount;
                                        body.text = text;

                                        entry.ancs = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0402": {
                                    // Same layout as "0401". Only the field differs, ans
                                    // instead of ancs.
                                    if (argumentData.length >= 9) {
                                        int index = 0;
                                        byte category = argumentData[index]; index++;
                                        byte eventFlag = argumentData[index]; index++;
                                        byte categoryCount = argumentData[index]; index++;
                                        byte[] categoryData = Arrays.copyOfRange(argumentData, index, index + 6); index += 6;
                                        String text = ByteUtils.toUtf8String(categoryData);

                                        AnalyticEntry.NotifyRecordBody body = entry.new NotifyRecordBody();
                                        body.listType = category;
                                        body.sequence = eventFlag;
                                        body.variant = categoryCount;
                                        body.text = text;

                                        entry.ans = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                case "0403": {
                                    // The whole argument is one 2-byte integer at offset 0, stored
                                    // as minutesBefore. Any further bytes are ignored.
                                    if (argumentData.length >= 2) {
                                        int value = ByteUtils.readInt(argumentData, 0, 2);

                                        AnalyticEntry.NotifyCalendarBody body = entry.new NotifyCalendarBody();
                                        body.minutesBefore = value;

                                        entry.notifyCalendar = body;
                                    } else {
                                        Log.e("CMD.Sys.Analytic", "parseArgumentData.argData.InvalidLength");
                                    }
                                    break;
                                }
                                // A key not listed above leaves all body fields unassigned and
                                // only logs the key.
                                default: {
                                    Log.e("CMD.Sys.Analytic", "UnknownEventCode = " + entry.eventKey);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Both length failures log the same message, so the log alone does not
                        // show whether the header or the argument block was short.
                        Log.e("CMD.Sys.Analytic", "getObject.InvalidLength = " + payload.length);
                    }
                } else {
                    Log.e("CMD.Sys.Analytic", "getObject.InvalidLength = " + payload.length);
                }
            } else {
                Log.e("CMD.Sys.Analytic", "getObject.CodeMismatch = " + entry.getCommandCode());
            }
        } else {
            Log.e("CMD.Sys.Analytic", "getObject.ErrorCode = " + entry.getErrorCode());
        }
        return entry;
    }
}
