/*
 * Decodes the device's status reply into a SysStatus. After parse fills ok and commandCode from
 * the raw reply, decode strips the block-index bytes and checks for code 0x01 and at least 3
 * bytes. It then stores a 2-byte flags value read with ByteUtils.readInt at offset 1.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.SysStatus;

public class StatusReadFormatter {
    public BaseObj decode(byte[] responseData) {
        SysStatus status = new SysStatus();
        status.parse(responseData);

        if (status.ok) {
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
            // A wrong code sets error -1 and skips the length test below.
            if (status.commandCode != 0x01) {
                result = false;
                Log.e("CMD.Sys.Status.Read", "getObject.CodeMismatch = " + status.commandCode);
                status.setErrorCode((byte) -1);
            } else if (data.length < 3) {
                result = false;
                Log.e("CMD.Sys.Status.Read", "getObject.InvalidLength = " + data.length);
                status.setErrorCode((byte) 6);
            }
            if (result) {
                int flags = ByteUtils.readInt(data, 1, 2);
                status.flags = flags;
            }
        } else {
            Log.e("CMD.Sys.Status.Read", "getObject.ErrorCode = " + status.errorCode);
        }

        return status;
    }
}
