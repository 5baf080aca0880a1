/*
 * Builds an ActivityEntry from a raw reply. The entry first parses the bytes itself. If it reports
 * OK, the per-packet header bytes are removed and the fields of command 20 are read from fixed
 * offsets. A failure is logged and, for a wrong length or command code, recorded on the entry
 * through setErrorCode. The entry is returned in every case.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.ActivityEntry;
import app.device.command2.BaseObj;

public class ActivityReadParser {

    public BaseObj parse(byte[] commandData) {
        ActivityEntry entry = new ActivityEntry();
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

            if (entry.getCommandCode() == 20) {
                // payload[0] is never read. The timestamp fills indexes 1 to 4, the counter 5 to 6
                // and the status byte 7, so 8 bytes is the minimum.
                if(payload.length >= 8) {
                    int offset = 1;
                    int dateTimeStamp = ByteUtils.readInt(payload, offset, 4);
                    offset += 4;
                    int dataCounter = ByteUtils.readInt(payload, offset, 2);
                    offset += 2;
                    // The status is stored as a signed Java byte, so a raw value above 127 reads
                    // as negative.
                    byte dataStatus = payload[offset];

                    entry.timestamp = dateTimeStamp;
                    entry.counter = dataCounter;
                    entry.status = dataStatus;
                } else {
                    Log.e("CMD.Activity.Read", "getObject.InvalidLength = " + payload.length);
                    entry.setErrorCode((byte) 6);
                }
            } else {
                Log.e("CMD.Activity.Read", "getObject.CodeMismatch = "  + entry.getCommandCode());
                entry.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Activity.Read", "getObject.ErrorCode = " + entry.getErrorCode());
        }
        return entry;
    }
}
