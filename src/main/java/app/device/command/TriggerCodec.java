/*
 * Encodes the trigger command (code 33) from a SysTrigger and checks its reply. toBytes turns the
 * hex strings triggerCode and triggerArg into two bytes each and frames the 5-byte body into
 * sequence-numbered packets with format. fromBytes lets BaseObj parse the reply and marks a wrong
 * command code with error code -1. formatFromReceive strips the sequence bytes from 20-byte
 * received packets.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysTrigger;
import app.event.codec.ByteUtils;

public class TriggerCodec {
    public byte[] toBytes(BaseObj command) {
        byte[] bytes = null;
        // Only an object whose class is exactly SysTrigger is encoded; null or any other type is
        // logged and null is returned.
        if(command != null && command.getClass() == SysTrigger.class){
            SysTrigger trigger = (SysTrigger)command;

            int headerSize = 1;
            bytes = new byte[headerSize];
            bytes[0] = 33;

            // triggerCode is read as hex. A null result, or one that is not exactly 2 bytes, is
            // replaced by two zero bytes.
            byte[] trigBytes = ByteUtils.fromHex(trigger.triggerCode);
            if(trigBytes == null || trigBytes.length != 2){
                trigBytes = new byte[2];
            }
            bytes = ByteUtils.concat(bytes, trigBytes);

            // The argument gets the same fallback as the trigger code, so the body is always 1 + 2
            // + 2 = 5 bytes.
            byte[] argBytes = ByteUtils.fromHex(trigger.triggerArg);
            if(argBytes == null || argBytes.length != 2){
                argBytes = new byte[2];
            }
            bytes = ByteUtils.concat(bytes, argBytes);

            // Five bytes fit in one packet, so the frame is 6 bytes: 0x80 (sequence 0 flagged as
            // last), then 33 and the four decoded bytes.
            bytes = format(bytes);
        }
        else {
            Log.e("CMD.Sys.Trigger","createCommand.InvalidCommandObject");
        }
        return bytes;
    }

    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);

        // A reply already not ok is logged and returned unchanged; a good reply with a code other
        // than 33 gets error code -1.
        if(object.ok) {
            data = formatFromReceive(data);
            if (object.commandCode != 33) {
                Log.e("CMD.Sys.Trigger","getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.Trigger","getObject.ErrorCode = " + object.errorCode);
        }

        return object;
    }

    /**
     * Send framing uses ceil(length / 19) packets, each led by its index masked to 7 bits, with
     * 0x80 added on the last; 20 input bytes give 2 packets and 22 output bytes.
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
     * Drops raw indexes 0, 20, 40 and so on; an empty input gives an empty result.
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
