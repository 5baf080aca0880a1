/*
 * Decodes the battery debug reply, command 114, into a BatteryInfo. The object parses the raw
 * bytes first. If it is OK, the packet headers are removed and four values are copied in: status
 * and level through setters, and a regulator byte and a 2-byte voltage value directly into fields.
 * A wrong length or command code is logged and recorded with setErrorCode.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.BatteryInfo;

public class BatteryDebugParser {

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

            if (info.getCommandCode() == 114) {
                // Status at 1, level at 2, regulator at 3 and the 2-byte value at 4 to 5 make 6
                // bytes. payload[0] is skipped.
                if(payload.length >= 6) {
                    int offset = 1;
                    byte batStatus = payload[offset]; offset++;
                    byte batLevel = payload[offset]; offset++;
                    byte voltageRegulator = payload[offset]; offset++;
                    int voltageValue = ByteUtils.readInt(payload, offset, 2);

                    info.setStatus(batStatus);
                    info.setLevel(batLevel);
                    info.algorithm = voltageRegulator;
                    // rawValue keeps the 2-byte value as read; no conversion is applied here.
                    info.rawValue = voltageValue;
                } else {
                    Log.e("CMD.BatteryDebug.Read", "getObject.InvalidLength = " + payload.length);
                    info.setErrorCode((byte) 6);
                }
            } else {
                Log.e("CMD.BatteryDebug.Read", "getObject.CodeMismatch = "  + info.getCommandCode());
                info.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.BatteryDebug.Read", "getObject.ErrorCode = " + info.getErrorCode());
        }
        return info;
    }
}
