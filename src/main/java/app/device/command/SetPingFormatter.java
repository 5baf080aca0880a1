/*
 * Builds the set-ping command (opcode 0x22 followed by the interval count byte) and checks the
 * device's reply. encode accepts only an exact Ping; for anything else it logs and returns null.
 * decode builds a BaseObj from the raw reply and sets error code -1 when its command code is not
 * 0x22. When ok is false it logs the device error code instead.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.Ping;

public class SetPingFormatter {
    public byte[] encode(BaseObj obj) {
        if (obj == null || obj.getClass() != Ping.class) {
            Log.e("CMD.Sys.SetPing", "createCommand.InvalidCommandObject");
            return null;
        }
        Ping ping = (Ping) obj;

        byte[] bArray = new byte[2];
        bArray[0] = 0x22;
        bArray[1] = ping.intervalCount;
        // Split into 19-byte blocks, each led by its index; the last index has the high bit set
        int blockCount = (int) Math.ceil((double) bArray.length / 19.0);
        byte[] command = new byte[bArray.length + blockCount * 1];
        int blockIndex = 0;
        for (int i = 0, oi = 0; i < bArray.length; i++) {
            if (i % 19 == 0) {
                if (blockIndex == (blockCount - 1)) {
                    command[oi] = (byte) (0x80 | (byte) ((blockIndex + 0) & 0x7F));
                } else {
                    command[oi] = (byte) ((blockIndex + 0) & 0x7F);
                }
                oi++;
                blockIndex++;
            }
            command[oi] = bArray[i];
            oi++;
        }
        return command;
    }

    public BaseObj decode(byte[] responseData) {
        BaseObj obj = new BaseObj(responseData);

        if (obj.ok) {
            // Drop the block-index byte that starts every 20-byte block
            byte[] formattedData = responseData;
            if (formattedData == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
                formattedData = null;
            } else {
                // Each 20-byte block loses its index byte. For example, 21 bytes make 2 blocks and
                // 19 payload bytes, and the break below stops at the lone trailing index byte.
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
            // A mismatch is reported through the error code of the object returned to the caller,
            // not by throwing.
            if (obj.commandCode != 0x22) {
                Log.e("CMD.Sys.SetPing", "getObject.CodeMismatch = " + obj.commandCode);
                obj.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.SetPing", "getObject.ErrorCode = " + obj.errorCode);
        }

        return obj;
    }
}
