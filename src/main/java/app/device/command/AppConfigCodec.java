/*
 * Builds and reads the app-config command, code 5. encode packs a two-byte body of the command
 * code and the AppConfig's index and splits it into packets, each led by a sequence byte. decode
 * lets an AppConfig parse the reply, drops those leading bytes again and stores the index and
 * status bytes through setIndexSwitch. Errors are logged in both directions, and decode also
 * records them with setErrorCode.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.AppConfig;
import app.device.command2.BaseObj;

public class AppConfigCodec {

    public byte[] encode(BaseObj obj) {
        // The class comparison is exact: only an AppConfig itself passes, while a subclass or null
        // falls through to the log and a null return.
        if(obj != null && obj.getClass() == AppConfig.class) {
            AppConfig instance = (AppConfig)obj;
            byte[] payload = new byte[] {
                5,
                instance.index
            };
            // Split into 19-byte chunks, each preceded by a sequence byte; the last one has the high bit set
            int chunkCount = (int) Math.ceil(payload.length / 19.0);
            byte[] packet = new byte[chunkCount * 1 + payload.length];
            int chunkIndex = 0;
            int header = 0;
            int pos = 0;
            for (int i = 0; i < payload.length; i++) {
                if (i % 19 == 0) {
                    if (chunkIndex == chunkCount - 1) {
                        // Once cast to a byte, OR-ing with 0xffffff80 sets bit 7, which marks the
                        // final chunk. Earlier chunks carry only their 7-bit sequence number.
                        packet[pos] = (byte) (header | 0xffffff80);
                    } else {
                        packet[pos] = (byte) header;
                    }
                    pos++;
                    chunkIndex++;
                    // The mask keeps the sequence number within 7 bits, so bit 7 stays free for
                    // the last-chunk mark.
                    header = chunkIndex & 0x7f;
                }
                packet[pos] = payload[i];
                pos++;
            }
            return packet;
        }
        Log.e("CMD.AppConfig.Read", "createCommand.InvalidCommandObject");
        return null;
    }

    public BaseObj decode(byte[] data) {
        AppConfig entry = new AppConfig();
        entry.parse(data);

        if(entry.isOK()) {
            byte[] payload;
            if (data == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
                payload = null;
            } else {
                // Strip the one-byte header at the start of every 20-byte packet
                int packetCount = (int) Math.ceil(data.length / 20.0);
                payload = new byte[data.length - packetCount * 1];
                int dest = 0;
                for (int src = 0; src < data.length; src++) {
                    if (src % 20 == 0) {
                        continue;
                    }
                    payload[dest] = data[src];
                    dest++;
                }
            }

            if(entry.getCommandCode() == 5) {
                // payload[0] is not read. The index sits at 1 and the status at 2, so 3 bytes are
                // required.
                if(payload.length >= 3) {
                    byte index = payload[1];
                    byte status = payload[2];

                    entry.setIndexSwitch(index, status);
                } else {
                    Log.e("CMD.AppConfig.Read", "getObject.InvalidLength = " + payload.length);
                    entry.setErrorCode((byte) 6);
                }
            } else {
                Log.e("CMD.AppConfig.Read", "getObject.CodeMismatch = "  + entry.getCommandCode());
                entry.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.AppConfig.Read", "getObject.ErrorCode = " + entry.getErrorCode());
        }
        return entry;
    }
}
