/*
 * Reads one system config field. encode sends opcode 0x10 and the field byte as one indexed block,
 * and decode parses the reply into a SysConfig. After SysConfig.parse sets ok and commandCode from
 * the raw reply, decode strips the block indices and reads a field, a length and a one-byte value,
 * passing field and value to setField. When config.field is 1, two 2-byte numbers at offsets 4 and
 * 6 become startMinute and endMinute. A code mismatch yields error -1; length problems yield 6.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.SysConfig;

public class ConfigReadFormatter {
    public byte[] encode(BaseObj obj) {
        if (obj == null || obj.getClass() != SysConfig.class) {
            Log.e("CMD.Sys.Config.Read", "createCommand.InvalidCommandObject");
            return null;
        }
        SysConfig config = (SysConfig) obj;

        byte[] bArray = new byte[2];
        bArray[0] = 0x10;
        bArray[1] = config.field;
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
        SysConfig config = new SysConfig();
        config.parse(responseData);

        if (config.ok) {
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
            if (config.commandCode != 0x10) {
                result = false;
                Log.e("CMD.Sys.Config.Read", "getObject.CodeMismatch = " + config.commandCode);
                config.setErrorCode((byte) -1);
            } else if (data.length < 3) {
                result = false;
                Log.e("CMD.Sys.Config.Read", "getObject.InvalidLength = " + data.length);
                config.setErrorCode((byte) 6);
            }
            if (result) {
                byte field = data[1];
                byte length = data[2];
                // Besides the declared length, at least 4 bytes are required so that data[3]
                // exists even when the declared length is 0. A negative signed length is refused.
                if (length < 0 || data.length < 3 + (int) length || data.length < 4) {
                    Log.e("CMD.Sys.Config.Read", "getObject.InvalidLength = " + data.length);
                    config.setErrorCode((byte) 6);
                } else {
                    byte value = data[3];
                    config.setField(field, value);
                    // config.field is read after setField, so this branch follows whatever
                    // setField leaves there. The time window needs bytes 4 to 7, so 8 stripped
                    // bytes is the minimum.
                    if (config.field == 1) {
                        if (data.length < 8) {
                            Log.e("CMD.Sys.Config.Read", "getObject.InvalidLength = " + data.length);
                            config.setErrorCode((byte) 6);
                        } else {
                            // ByteUtils.readInt takes two bytes from offset 4 and two more from
                            // offset 6.
                            int start = ByteUtils.readInt(data, 4, 2);
                            int end = ByteUtils.readInt(data, 6, 2);
                            config.startMinute = start;
                            config.endMinute = end;
                        }
                    }
                }
                // This comparison runs whenever the code and minimum-length checks passed, even
                // after an error above. The declared length must also equal config.valueSize, or
                // error 6 is set.
                if (length != config.valueSize) {
                    String.format(".LengthMismatch: %d != %d", length, config.valueSize);
                    config.setErrorCode((byte) 6);
                }
            }
        } else {
            Log.e("CMD.Sys.Config.Read", "getObject.ErrorCode = " + config.errorCode);
        }

        return config;
    }
}
