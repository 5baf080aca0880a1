/*
 * A CalendarEntry parses the raw reply first. Only when it reports OK are the per-packet header
 * bytes removed and the stamps appended to its valueList. Any length or command-code failure is
 * logged and flagged on the entry with setErrorCode, and the entry is returned either way.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.CalendarEntry;

/**
 * Decodes the calendar-read reply, command 9: a count byte followed by that many 4-byte timestamps.
 */
public class CalendarReadParser {

    public BaseObj parse(byte[] commandData) {
        CalendarEntry entry = new CalendarEntry();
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

            if (entry.getCommandCode() == 9) {
                // Two bytes must exist before the count at index 1 can be read.
                if(payload.length >= 2) {
                    int numOfDateTimeStamps = payload[1] & 0xFF;

                    // The count byte plus 4 bytes per stamp are needed. Example: 3 stamps need 2 +
                    // 12 = 14. The count is read as an unsigned byte, 0 to 255.
                    if(payload.length >= 2 + (numOfDateTimeStamps * 4)) {
                        int offset = 2;
                        // Stamps are read in order from offset 2 and added one by one, so
                        // valueList keeps the device's order. A count of 0 adds nothing and still
                        // succeeds.
                        for (int i = 0; i < numOfDateTimeStamps; i++) {
                            // The value from readLong is boxed into a Long so it can go into the
                            // list.
                            Long dateTimeStamp = ByteUtils.readLong(payload, offset, 4); offset += 4;
                            entry.valueList.add(dateTimeStamp);
                        }
                    } else {
                        Log.e("CMD.Calendar.Set", "getObject.InvalidLength = " + payload.length);
                        entry.setErrorCode((byte) 6);
                    }
                } else {
                    Log.e("CMD.Calendar.Set", "getObject.InvalidLength = " + payload.length);
                    entry.setErrorCode((byte) 6);
                }
            } else {
                Log.e("CMD.Calendar.Set", "getObject.CodeMismatch = " + entry.getCommandCode());
                entry.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Calendar.Set", "getObject.ErrorCode = " + entry.getErrorCode());
        }
        return entry;
    }
}
