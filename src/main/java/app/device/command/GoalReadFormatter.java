/*
 * Decodes the device's goal reply into a GoalEntry. parse fills ok and commandCode from the raw
 * bytes. decode then strips the block-index bytes and rejects a code other than 0x13 with error
 * -1, or fewer than 10 bytes with error 6. Otherwise it passes goal, unit and completed count to
 * update.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.GoalEntry;

public class GoalReadFormatter {
    public BaseObj decode(byte[] responseData) {
        GoalEntry entry = new GoalEntry();
        entry.parse(responseData);

        if (entry.ok) {
            // Drop the block-index byte that starts every 20-byte block
            byte[] formattedData = responseData;
            if (formattedData == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
                formattedData = null;
            } else {
                int blockCount = (int) Math.ceil((double) formattedData.length / 20.0);
                formattedData = new byte[formattedData.length - blockCount * 1];
                int n = 0;
                for (int i = 0; i < responseData.length; i++) {
                    if (i % 20 == 0) {
                        i++;
                        if (i >= responseData.length) {
                            break;
                        }
                    }
                    formattedData[n] = responseData[i];
                    n++;
                }
            }
            boolean result = true;
            byte[] data = formattedData;
            if (entry.commandCode != 0x13) {
                result = false;
                Log.e("CMD.Goal.Read", "getObject.CodeMismatch = " + entry.commandCode);
                entry.setErrorCode((byte) -1);
            } else if (data.length < 10) {
                result = false;
                Log.e("CMD.Goal.Read", "getObject.InvalidLength = " + data.length);
                entry.setErrorCode((byte) 6);
            }
            if (result) {
                // Both counts come from ByteUtils.readInt over four bytes each, so they depend on
                // its byte order.
                int goal = ByteUtils.readInt(data, 1, 4);
                byte unit = data[5];
                int completed = ByteUtils.readInt(data, 6, 4);
                entry.update(goal, unit, completed);
            }
        } else {
            Log.e("CMD.Goal.Read", "getObject.ErrorCode = " + entry.errorCode);
        }

        return entry;
    }
}
