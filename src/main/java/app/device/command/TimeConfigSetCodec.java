/*
 * Encodes the time-config set command (code 3) from a TimeConfig and checks its reply. toBytes
 * writes the code, four bytes taken from the timestamp's long encoding and a one-byte zone offset.
 * It then frames them with format into sequence-numbered packets. fromBytes relies on BaseObj and
 * adds only the command-code check.
 */
package app.device.command;

import android.util.Log;

import java.util.Arrays;

import app.device.command2.BaseObj;
import app.device.command2.TimeConfig;
import app.event.codec.ByteUtils;

public class TimeConfigSetCodec {
    public byte[] toBytes(BaseObj command) {
        byte[] bytes = null;
        if (command != null && command.getClass() == TimeConfig.class) {
            TimeConfig config = (TimeConfig) command;

            int headerSize = 1;
            bytes = new byte[headerSize];
            bytes[0] = 3;
            // Only the first 4 of the bytes longToBytes returns are kept, so the timestamp field
            // is fixed at 4 bytes; with the code and zone byte the body is 6 bytes and framing
            // makes it 7.
            bytes = ByteUtils.concat(bytes, Arrays.copyOfRange(ByteUtils.longToBytes(config.timestamp), 0, 4));
            // zoneOffset is cast to one byte, keeping only its low 8 bits.
            bytes = ByteUtils.concat(bytes, new byte[]{(byte) config.zoneOffset});

            bytes = format(bytes);
        } else {
            Log.e("CMD.TimeConfig.Set", "createCommand.InvalidCommandObject");
        }
        return bytes;
    }

    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);
        // A not-ok reply is only logged; a good one whose code is not 3 gets error code -1.
        if (object.ok) {
            data = formatFromReceive(data);
            if (object.commandCode != 3) {
                Log.e("CMD.TimeConfig.Set", "getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.TimeConfig.Set", "getObject.ErrorCode = " + object.errorCode);
        }
        return object;
    }

    public static byte[] format(byte[] data) {
        if (data == null) {
            Log.e("CMD.FMT", ".formatToSend.NullCommandData");
            return null;
        }
        // Here i walks the input and j counts the packets started so far, so each output index is
        // i plus the number of sequence bytes already placed.
        int packetCount = (int) Math.ceil((double) data.length / (double) 19);
        byte[] datas = new byte[data.length + packetCount];
        for (int i = 0, j = 0, sequenceNumber = 0; i < data.length; i++) {
            // 每19字节前添加1字节SequenceNumber
            if (i % 19 == 0) {
                sequenceNumber = j & 0x7F;
                // Only the last packet gets the 0x80 flag; for the 6-byte body packetCount is 1,
                // so the single sequence byte is 0x80.
                if (j == packetCount - 1) {
                    datas[j++ + i] = (byte) (sequenceNumber | 0x80);
                } else {
                    datas[j++ + i] = (byte) sequenceNumber;
                }
            }
            datas[j + i] = data[i];
        }
        return datas;
    }

    public static byte[] formatFromReceive(byte[] data) {
        if (data == null) {
            Log.e("CMD.FMT", ".formatFromReceive.NullCommandData");
            return null;
        }
        // Reverses 20-byte received packets by dropping each packet's first byte, so the result is
        // data.length minus the packet count.
        int packetCount = (int) Math.ceil((double) data.length / (double) 20);
        byte[] datas = new byte[data.length - packetCount];
        for (int i = 0, j = 0; i < data.length; i++) {
            // 每20字节包的首字节为SequenceNumber, 跳过
            if (i % 20 == 0) {
                continue;
            }
            datas[j++] = data[i];
        }
        return datas;
    }

}
