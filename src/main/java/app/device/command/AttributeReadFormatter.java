/*
 * Reads one system attribute. encode sends opcode 0x15 and the requested type byte in a single
 * indexed block, and decode turns the reply into a SysAttribute. SysAttribute.parse first fills
 * ok, commandCode and errorCode from the raw reply. decode then strips the block-index bytes and
 * reads a type, a length byte and that many value bytes, handing type and value to setAttribute. A
 * wrong code sets error code -1, and a short or inconsistent length sets 6.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysAttribute;

import java.util.Arrays;

public class AttributeReadFormatter {
    public byte[] encode(BaseObj obj) {
        // Only an exact SysAttribute passes; a subclass is rejected with null, just as a null
        // argument is.
        if (obj == null || obj.getClass().equals(SysAttribute.class) == false) {
            Log.e("CMD.Sys.Attribute.Read", "createCommand.InvalidCommandObject");
            return null;
        }
        SysAttribute attr = (SysAttribute) obj;

        byte[] bArray = new byte[2];
        bArray[0] = 0x15;
        bArray[1] = attr.type;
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
        SysAttribute attr = new SysAttribute();
        attr.parse(responseData);

        if (attr.ok) {
            // Drop the block-index byte that starts every 20-byte block
            byte[] formattedData = responseData;
            if (formattedData == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
                formattedData = null;
            } else {
                // Receive blocks are 20 bytes, one index byte plus 19 payload bytes, the same
                // shape encode produces.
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
            if (attr.commandCode != 0x15) {
                result = false;
                Log.e("CMD.Sys.Attribute.Read", "getObject.CodeMismatch = " + attr.commandCode);
                attr.setErrorCode((byte) -1);
            } else if (data.length < 3) {
                result = false;
                Log.e("CMD.Sys.Attribute.Read", "getObject.InvalidLength = " + data.length);
                attr.setErrorCode((byte) 6);
            }
            if (result) {
                byte type = data[1];
                byte length = data[2];
                // The length byte is signed, so a value of 0x80 or more reads negative and is
                // refused instead of being used as a copy bound. Example: with 7 stripped bytes,
                // length 4 copies bytes 3 to 6, while length 5 needs 8 bytes and sets error 6.
                if (length < 0 || data.length < 3 + (int) length) {
                    Log.e("CMD.Sys.Attribute.Read", "getObject.InvalidLength = " + data.length);
                    attr.setErrorCode((byte) 6);
                } else {
                    byte[] value = Arrays.copyOfRange(data, 3, 3 + (int) length);
                    attr.setAttribute(type, value);
                }
            }
        } else {
            Log.e("CMD.Sys.Attribute.Read", "getObject.ErrorCode = " + attr.errorCode);
        }

        return attr;
    }
}
