/*
 * Reads the battery-info reply, command 14, into a BatteryInfo. After the object parses the bytes
 * and reports OK, the per-packet header bytes are removed and a status byte and a level byte are
 * passed to its setters. A wrong length or command code is logged and stored with setErrorCode.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.BatteryInfo;

public class BatteryInfoParser {

    public BaseObj parse(byte[] commandData) {
        BatteryInfo info = new BatteryInfo();
        info.parse(commandData);

        if (info.isOK()) {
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

            if (info.getCommandCode() == 14) {
                // Status at 1 and level at 2 need 3 bytes. payload[0] is not read.
                if(payload.length >= 3) {
                    int offset = 1;
                    byte batStatus = payload[offset]; offset++;
                    byte batLevel = payload[offset];

                    info.setStatus(batStatus);
                    info.setLevel(batLevel);
                } else {
                    Log.e("CMD.BatteryInfo.Read", "getObject.InvalidLength = " + payload.length);
                    info.setErrorCode((byte) 6);
                }
            } else {
                Log.e("CMD.BatteryInfo.Read", "getObject.CodeMismatch = "  + info.getCommandCode());
                info.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.BatteryInfo.Read", "getObject.ErrorCode = " + info.getErrorCode());
        }
        return info;
    }
}
