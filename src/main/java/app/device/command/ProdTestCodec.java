/*
 * Builds and reads the production-test command, code 126. encode sends the command code and the
 * ProdTest's testMode as one packet with a leading sequence byte. decode lets a ProdTest parse the
 * reply, strips the per-packet header bytes and reads a result whose layout depends on the mode
 * byte. Modes 1, 2, 3, 6 and 7 carry one result byte, mode 4 carries sensor values and mode 5
 * carries battery values. Every failure in decode is only logged; no error code is set on the
 * entry.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.ProdTest;

public class ProdTestCodec {

    public byte[] encode(BaseObj obj) {
        // equals on a Class object is an identity check, so only the exact ProdTest class passes.
        // Anything else logs and returns null.
        if(obj != null && obj.getClass().equals(ProdTest.class)) {
            ProdTest instance = (ProdTest)obj;
            byte[] payload = new byte[] {
                126,
                instance.testMode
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
                        // OR-ing with 0xffffff80 sets bit 7 of the header byte to mark the last
                        // chunk.
                        packet[pos] = (byte) (header | 0xffffff80);
                    } else {
                        packet[pos] = (byte) header;
                    }
                    pos++;
                    chunkIndex++;
                    header = chunkIndex & 0x7f;
                }
                packet[pos] = payload[i];
                pos++;
            }
            return packet;
        }
        Log.e("CMD.Sys.ProdTest", "createCommand.InvalidCommandObject");
        return null;
    }

    public BaseObj decode(byte[] data) {
        ProdTest entry = new ProdTest();
        entry.parse(data);

        if (entry.isOK()) {
            byte[] payload;
            if (data == null) {
                Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
                payload = null;
            } else {
                // Strip the one-byte header at the start of every 20-byte packet
                int packetCount = (int) Math.ceil(data.length / 20.0);
                // Example: 21 received bytes are 2 packets, so indexes 0 and 20 are dropped,
                // leaving 19.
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

            if (entry.getCommandCode() == 126) {
                if (payload.length >= 2) {
                    int offset = 1;
                    byte testMode = payload[offset]; offset++;
                    // testMode is written to the entry only inside a case whose length check
                    // passes. An unknown mode or a short reply therefore leaves testMode and the
                    // result fields unassigned by this method.
                    switch (testMode) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 7: {
                            // The single result byte sits at index 2, right after the mode byte.
                            if (payload.length >= 3) {
                                byte testResult = payload[offset]; offset++;

                                entry.testMode = testMode;
                                entry.testResult = testResult;
                            } else {
                                Log.e("CMD.Sys.ProdTest", "getObject.InvalidLength = " + payload.length);
                            }
                            break;
                        }
                        case 4: {
                            // Mode at 1, x, y and z at 2 to 4, and a 2-byte step count at 5 to 6
                            // need 7 bytes. testResult is set to 0 because this reply has no
                            // result byte.
                            if (payload.length >= 7) {
                                byte x = payload[offset]; offset++;
                                byte y = payload[offset]; offset++;
                                byte z = payload[offset]; offset++;
                                int step = ByteUtils.readInt(payload, offset, 2); offset += 2;

                                entry.testMode = testMode;
                                entry.testResult = 0;
                                entry.sensor.accelX = x;
                                entry.sensor.accelY = y;
                                entry.sensor.accelZ = z;
                                entry.sensor.stepCount = step;
                            } else {
                                Log.e("CMD.Sys.ProdTest", "getObject.InvalidLength = " + payload.length);
                            }
                            break;
                        }
                        case 5: {
                            // Mode at 1, a 2-byte count at 2 to 3, then charge at 4 and power at
                            // 5, so 6 bytes.
                            if (payload.length >= 6) {
                                int batCount = ByteUtils.readInt(payload, offset, 2); offset += 2;
                                byte batCharge = payload[offset]; offset++;
                                byte batPower = payload[offset]; offset++;

                                entry.testMode = testMode;
                                // As in mode 4, testResult is set to 0 because the battery layout
                                // has no result byte.
                                entry.testResult = 0;
                                entry.battery.count = batCount;
                                entry.battery.charge = batCharge;
                                entry.battery.power = batPower;
                            } else {
                                Log.e("CMD.Sys.ProdTest", "getObject.InvalidLength = " + payload.length);
                            }
                            break;
                        }
                        default: {
                            Log.e("CMD.Sys.ProdTest", "getObject.InvalidMode = " + testMode);
                            break;
                        }
                    }
                } else {
                    Log.e("CMD.Sys.ProdTest", "getObject.InvalidLength = " + payload.length);
                }
            } else {
                // A mismatched code is only logged, so the returned entry carries whatever state
                // its own parse left.
                Log.e("CMD.Sys.ProdTest", "getObject.CodeMismatch = " + entry.getCommandCode());
            }
        } else {
            Log.e("CMD.Sys.ProdTest", "getObject.ErrorCode = " + entry.getErrorCode());
        }
        return entry;
    }
}
