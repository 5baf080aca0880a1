/*
 * Decodes a world-clock list from the device into a WorldClock. parse fills ok and commandCode
 * from the raw reply. decode then strips the block-index bytes and reads a count byte followed by
 * that many entries, each a signed offset byte and a length-prefixed UTF-8 name. Names and offsets
 * are gathered in two parallel lists and handed to addEntries together.
 */
package app.device.command;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.device.command2.BaseObj;
import app.device.command2.WorldClock;

import java.util.ArrayList;
import java.util.Arrays;

public class WorldClockReadFormatter {
    public BaseObj decode(byte[] responseData) {
        WorldClock clock = new WorldClock();
        clock.parse(responseData);

        if (clock.ok) {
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
            if (clock.commandCode != 0x07) {
                result = false;
                Log.e("CMD.WorldClock.Read", "getObject.CodeMismatch = " + clock.commandCode);
                clock.setErrorCode((byte) -1);
            }

            // Both lists grow only together, so names.get(i) and offsets.get(i) always describe
            // the same entry.
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Integer> offsets = new ArrayList<>();
            if (result) {
                if (data.length < 2) {
                    Log.e("CMD.WorldClock.Read", "getObject.InvalidLength = " + data.length);
                    clock.setErrorCode((byte) 6);
                } else {
                    // The count is read as an unsigned byte, 0 to 255.
                    int count = data[1] & 0xFF;
                    // This first check allows one byte per entry; the per-entry checks below catch
                    // entries that need more.
                    if (data.length < 2 + count * 1) {
                        Log.e("CMD.WorldClock.Read", "getObject.InvalidLength = " + data.length);
                        clock.setErrorCode((byte) 6);
                    } else {
                        int pos = 2;
                        for (int i = 0; i < count; i++) {
                            if (data.length < pos + 2) {
                                Log.e("CMD.WorldClock.Read", "getObject.InvalidLength = " + data.length);
                                clock.setErrorCode((byte) 6);
                                break;
                            }
                            // Offset is sent in quarter hours
                            int offset = Integer.valueOf((int) data[pos] * 60 * 15);
                            pos++;
                            // The name length is also a signed byte, so a value of 0x80 or more is
                            // negative and refused below.
                            int length = data[pos];
                            pos++;
                            if (length < 0 || data.length < pos + length) {
                                Log.e("CMD.WorldClock.Read", "getObject.InvalidLength = " + data.length);
                                clock.setErrorCode((byte) 6);
                                // Breaking out keeps the entries already read, and they still
                                // reach addEntries.
                                break;
                            } else {
                                byte[] nameData = Arrays.copyOfRange(data, pos, pos + length);
                                pos += length;
                                String name = ByteUtils.toUtf8String(nameData);
                                offsets.add(offset);
                                names.add(name);
                            }
                        }
                    }
                }
                // Runs whenever the code matched, even after a length error, so it can receive
                // empty or partial lists; a count of 0 passes two empty lists.
                clock.addEntries(names, offsets);
            }
        } else {
            Log.e("CMD.WorldClock.Read", "getObject.ErrorCode = " + clock.errorCode);
        }

        return clock;
    }
}
