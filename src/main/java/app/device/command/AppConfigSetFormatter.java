/*
 * Builds the set-app-config command (opcode 0x04, then the config's index and switch bytes) framed
 * into indexed blocks, and checks the device's reply. encode rejects null or any class other than
 * AppConfig by logging and returning null. decode wraps the raw reply in a BaseObj and takes ok
 * and the echoed command code from it. It marks a code other than 0x04 with error code -1 and logs
 * the device error code when ok is false.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.AppConfig;
import app.device.command2.BaseObj;

public class AppConfigSetFormatter {
    public byte[] encode(BaseObj obj) {
        if (obj == null || obj.getClass() != AppConfig.class) {
            Log.e("CMD.AppConfig.Set", "createCommand.InvalidCommandObject");
            return null;
        }
        AppConfig config = (AppConfig) obj;

        byte[] bArray = new byte[3];
        bArray[0] = 0x04;
        bArray[1] = config.index;
        bArray[2] = config.switchValue;
        // Split into 19-byte blocks, each led by its index; the last index has the high bit set
        int blockCount = (int) Math.ceil((double) bArray.length / 19.0);
        byte[] command = new byte[bArray.length + blockCount * 1];
        int blockIndex = 0;
        for (int i = 0, oi = 0; i < bArray.length; i++) {
            if (i % 19 == 0) {
                if (blockIndex == (blockCount - 1)) {
                    // A block is last when blockIndex equals blockCount - 1, so with a single
                    // block its only index byte is 0x80.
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
                // Example: a 25-byte reply spans ceil(25/20) = 2 blocks, so 23 bytes remain after
                // the index bytes at 0 and 20 are dropped.
                int blockCount = (int) Math.ceil((double) formattedData.length / 20.0);
                formattedData = new byte[formattedData.length - blockCount * 1];
                int n = 0;
                for (int i = 0; i < responseData.length; i++) {
                    if (i % 20 == 0) {
                        // Stepping i past the index byte lets the copy below take the block's
                        // first payload byte. The break covers a reply whose final block holds
                        // only its index byte.
                        i++;
                        if (i >= responseData.length) {
                            break;
                        }
                    }
                    formattedData[n] = responseData[i];
                    n++;
                }
            }
            // The code is read from the BaseObj built from the raw reply, not from the stripped
            // bytes.
            if (obj.commandCode != 0x04) {
                Log.e("CMD.AppConfig.Set", "getObject.CodeMismatch = " + obj.commandCode);
                obj.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.AppConfig.Set", "getObject.ErrorCode = " + obj.errorCode);
        }

        return obj;
    }
}
