/*
 * Encodes a calendar command for the device and checks its reply. encode writes opcode 0x08, a
 * 4-byte entry id and the action byte. For any action other than 4 it adds length-prefixed title
 * and location strings, a 4-byte time and, unless the entry's commandCode is 0x03, a 2-byte limit.
 * The bytes are then cut into indexed 19-byte blocks. decode wraps the reply in a BaseObj and sets
 * error code -1 when the echoed code is not 0x08.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.CalendarEntry;

import java.util.Arrays;

public class CalendarSetFormatter {
    public byte[] encode(BaseObj obj) {
        if (obj == null || obj.getClass() != CalendarEntry.class) {
            Log.e("CMD.Calendar.Set", "createCommand.InvalidCommandObject");
            return null;
        }
        CalendarEntry entry = (CalendarEntry) obj;

        byte[] bArray = new byte[1];
        bArray[0] = 0x08;
        byte[] firstPartData = bArray;
        // Only the first four of the bytes returned by ByteUtils.longToBytes are sent, so the id
        // takes 4 bytes; the time below is cut the same way.
        byte[] secondPart = Arrays.copyOfRange(ByteUtils.longToBytes(entry.entryId), 0, 4);
        bArray = ByteUtils.concat(firstPartData, secondPart);
        secondPart = new byte[1];
        secondPart[0] = entry.action;
        bArray = ByteUtils.concat(bArray, secondPart);

        // With action 4 the message ends after the action byte: 6 payload bytes, sent as 7 with
        // the 0x80 block index.
        if (entry.action != 4) {
            // Each string is preceded by one length byte; the cast keeps only the low 8 bits of
            // the byte count.
            bArray = ByteUtils.concat(bArray, new byte[] {
                    (byte) entry.title.getBytes().length
            });
            bArray = ByteUtils.concat(bArray, ByteUtils.toUtf8Bytes(entry.title));
            bArray = ByteUtils.concat(bArray, new byte[] {
                    (byte) entry.location.getBytes().length
            });
            bArray = ByteUtils.concat(bArray, ByteUtils.toUtf8Bytes(entry.location));
            bArray = ByteUtils.concat(bArray, Arrays.copyOfRange(ByteUtils.longToBytes(entry.time), 0, 4));
            if (entry.commandCode != 0x03) {
                // The limit takes two bytes from ByteUtils.intToBytes. Example: a 3-byte title, an
                // empty location and a limit give 1+4+1+1+3+1+0+4+2 = 17 payload bytes.
                bArray = ByteUtils.concat(bArray, ByteUtils.intToBytes(entry.limit, 2));
            }
        }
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
                // Stripping undoes the framing above by dropping one byte at each multiple of 20.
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
            if (obj.commandCode != 0x08) {
                Log.e("CMD.Calendar.Set", "getObject.CodeMismatch = " + obj.commandCode);
                obj.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Calendar.Set", "getObject.ErrorCode = " + obj.errorCode);
        }

        return obj;
    }
}
