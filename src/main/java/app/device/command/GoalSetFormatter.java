/*
 * Builds the set-goal command and checks its reply. encode writes opcode 0x12, the goal in 4 bytes
 * and the type byte, then frames them into indexed 19-byte blocks. decode wraps the reply in a
 * BaseObj and flags any echoed code other than 0x12 with error -1. A null argument, or any class
 * other than GoalEntry, makes encode log and return null.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.GoalEntry;

import java.util.Arrays;

public class GoalSetFormatter {
    public byte[] encode(BaseObj obj) {
        if (obj == null || obj.getClass() != GoalEntry.class) {
            Log.e("CMD.Goal.Set", "createCommand.InvalidCommandObject");
            return null;
        }
        GoalEntry entry = (GoalEntry) obj;

        byte[] bArray = new byte[1];
        bArray[0] = 0x12;
        byte[] firstPartData = bArray;
        // Only the first four bytes of ByteUtils.longToBytes(goal) are kept, so the goal fills
        // payload bytes 1 to 4.
        byte[] secondPart = Arrays.copyOfRange(ByteUtils.longToBytes(entry.goal), 0, 4);
        bArray = ByteUtils.concat(firstPartData, secondPart);
        secondPart = new byte[1];
        secondPart[0] = entry.type;
        bArray = ByteUtils.concat(bArray, secondPart);
        byte[] command = bArray;
        if (command == null) {
            Log.e("CMD.FMT", ".formatToSend.NullCommandData");
            command = null;
        } else {
            // Split into 19-byte blocks, each led by its index; the last index has the high bit set
            int blockCount = (int) Math.ceil((double) command.length / 19.0);
            byte[] tmp = new byte[command.length + blockCount * 1];
            int blockIndex = 0;
            for (int i = 0, oi = 0; i < command.length; i++) {
                if (i % 19 == 0) {
                    if (blockIndex == (blockCount - 1)) {
                        tmp[oi] = (byte) (0x80 | (byte) ((blockIndex + 0) & 0x7F));
                    } else {
                        tmp[oi] = (byte) ((blockIndex + 0) & 0x7F);
                    }
                    oi++;
                    blockIndex++;
                }
                tmp[oi] = command[i];
                oi++;
            }
            command = tmp;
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
                // Example: a 20-byte reply is one block and leaves 19 bytes once its index byte is
                // dropped.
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
            // Only the code held in the BaseObj is checked; this formatter reads no other field of
            // the reply.
            if (obj.commandCode != 0x12) {
                Log.e("CMD.Goal.Set", "getObject.CodeMismatch = " + obj.commandCode);
                obj.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Goal.Set", "getObject.ErrorCode = " + obj.errorCode);
        }

        return obj;
    }
}
