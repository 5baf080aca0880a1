/*
 * Checks the clear reply, command 35. A plain BaseObj parses the bytes, and if it is OK only the
 * command code is compared. A mismatch is logged and stored with setErrorCode(-1). A failed parse
 * is only logged. The object is returned in all cases.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;

public class ClearConParser {

    public BaseObj parse(byte[] commandData) {
        BaseObj obj = new BaseObj(commandData);

        if (obj.isOK()) {
            // The payload is extracted but this command does not read it
            if (commandData == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
            } else {
                // Strip the one-byte header at the start of every 20-byte packet
                int packetCount = (int) Math.ceil(commandData.length / 20.0);
                byte[] payload = new byte[commandData.length - packetCount * 1];
                int dest = 0;
                for (int src = 0; src < commandData.length; src++) {
                    if (src % 20 == 0) {
                        continue;
                    }
                    payload[dest] = commandData[src];
                    dest++;
                }
            }

            // Any code other than 35 counts as a mismatch, even when parsing succeeded.
            if (obj.getCommandCode() != 35) {
                Log.e("CMD.Sys.ClearCon", "getObject.CodeMismatch = " + obj.getCommandCode());
                obj.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.ClearCon", "getObject.ErrorCode = " + obj.getErrorCode());
        }
        return obj;
    }
}
