/*
 * Encodes the switch-to-DFU command (code 112) and validates its reply. toBytes writes the code,
 * the shared DfuSwitch.signature bytes and the requested mode, then frames the result with format
 * into sequence-numbered packets of up to 19 data bytes. formatFromReceive is the matching strip
 * for 20-byte received packets. fromBytes relies on BaseObj for parsing and only adds the
 * command-code check.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.DfuSwitch;
import app.event.codec.ByteUtils;

public class SwitchDfuCodec {
    /**
     * Only an object whose class is exactly DfuSwitch is encoded; otherwise the failure is logged
     * and null is returned.
     */
    public byte[] toBytes(BaseObj command) {
        byte[] bytes = null;
        if(command != null && command.getClass() == DfuSwitch.class){
            DfuSwitch dfu = (DfuSwitch)command;

            int headerSize = 1;
            bytes = new byte[headerSize];
            bytes[0] = 112;
            // The signature comes from a static field, so every command carries the same bytes
            // between the code and the mode, and the mode is always the final byte before framing.
            bytes = ByteUtils.concat(bytes, DfuSwitch.signature);
            bytes = ByteUtils.concat(bytes, new byte[]{dfu.mode});

            bytes = format(bytes);
        }
        else {
            Log.e("CMD.Sys.SwitchDfu","createCommand.InvalidCommandObject");
        }
        return bytes;
    }

    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);

        // A reply already not ok is logged and returned as is; otherwise only a command code other
        // than 112 sets error code -1.
        if(object.ok) {
            data = formatFromReceive(data);
            if (object.commandCode != 112) {
                Log.e("CMD.Sys.SwitchDfu","getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.SwitchDfu","getObject.ErrorCode = " + object.errorCode);
        }

        return object;
    }

    /**
     * If the code, signature and mode total 19 bytes or fewer, the result is one packet whose
     * sequence byte is 0x80, since packet 0 is also the last one.
     */
    public static byte[] format(byte[] data){
        if(data == null){
            Log.e("CMD.FMT",".formatToSend.NullCommandData");
            return null;
        }

        // 此为19字节单位的数据包个数
        int packetCount = (int)Math.ceil((double)data.length / (double)19);
        // 每1包数据有1字节的数据包序列号, 所以包数有多少, 这里就有多少字节的SequenceNumber累赘
        byte[] datas = new byte[data.length + packetCount];

        for(int dataIndex=0,packetIndex=0,sequenceNumber=0; dataIndex<data.length; dataIndex++) {
            // 到达19字节时, 在前方添加上SequenceNumber
            if(dataIndex%19 == 0){
                // 序列号最大是0x7F, 通过&取余
                sequenceNumber = packetIndex & 0x7F;
                // 最后一包的序列号置最高位0x80
                if(packetIndex == packetCount-1) {
                    datas[packetIndex++ + dataIndex] = (byte)(sequenceNumber | 0x80);
                } else {
                    datas[packetIndex++ + dataIndex] = (byte)sequenceNumber;
                }
            }
            datas[packetIndex + dataIndex] = data[dataIndex];
        }
        return datas;
    }

    /**
     * Example: 40 received bytes form 2 packets; indexes 0 and 20 are dropped, leaving 38.
     */
    public static byte[] formatFromReceive(byte[] data){
        if(data == null){
            Log.e("CMD.FMT",".formatFromReceive.NullCommandData");
            return null;
        }

        // 此为20字节单位的数据包个数
        int packetCount = (int)Math.ceil((double)data.length / (double)20);
        // 每1包数据有1字节的数据包序列号, 所以包数有多少, 这里就有多出多少字节的SequenceNumber
        byte[] datas = new byte[data.length - packetCount];

        for(int i=0,j=0; i<data.length; i++) {
            // 每20字节包的首字节为SequenceNumber, 跳过
            if(i%20 == 0) {
                continue;
            }
            datas[j++] = data[i];
        }
        return datas;
    }
}
