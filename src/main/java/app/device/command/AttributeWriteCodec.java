/*
 * Builds the outgoing attribute-write frame (command code 22) from a SysAttribute and checks
 * replies to it. toBytes lays out the command bytes and then splits them into packets of 19 data
 * bytes, each led by one sequence byte. fromBytes hands the raw reply to BaseObj and flags it when
 * its command code is not 22. format undoes that split for 20-byte received packets.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysAttribute;
import app.event.codec.ByteUtils;

public class AttributeWriteCodec {
    /**
     * Accepts only an object whose runtime class is exactly SysAttribute, so subclasses are
     * rejected; anything else, null included, is logged and yields null.
     */
    public byte[] toBytes(BaseObj command) {
        byte[] bytes = null;
        if(command != null && command.getClass().equals(SysAttribute.class)){
            SysAttribute attribute = (SysAttribute)command;

            int headerSize = 1;
            bytes = new byte[headerSize + 1 + 1];
            bytes[0] = 22;
            bytes[1] = attribute.type;
            // Example: type 5 and a 3-byte value give 22, 5, 3 and the three value bytes, 6 bytes
            // in all, which framing turns into 7 with a leading 0x80.
            bytes[2] = (byte) attribute.value.length;
            bytes = ByteUtils.concat(bytes, attribute.value);

            bytes = formatToSend(bytes);
        } else {
            Log.e("CMD.Sys.Attribute.Write","createCommand.InvalidCommandObject");
        }
        return bytes;
    }

    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);
        // A reply BaseObj already marked not ok is logged and returned unchanged; otherwise only a
        // command code other than 22 sets error code -1.
        if(object.ok) {
            data = format(data);
            if (object.commandCode != 22) {
                Log.e("CMD.Sys.Attribute.Write","getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.Attribute.Write","getObject.ErrorCode = " + object.errorCode);
        }
        return object;
    }

    /**
     * Example: 40 bytes give ceil(40/19) = 3 packets and a 43-byte result, with sequence bytes at
     * output indexes 0, 20 and 40; the last one is 2 | 0x80 = 0x82. Empty input gives an empty
     * array.
     */
    public static byte[] formatToSend(byte[] data){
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
            // packetIndex has already been advanced past this packet's sequence byte, so each data
            // byte lands packetIndex places after its input index.
            datas[packetIndex + dataIndex] = data[dataIndex];
        }
        return datas;
    }

    /**
     * Example: 45 received bytes make 3 packets, and the 42 bytes left are the input without
     * indexes 0, 20 and 40.
     */
    public static byte[] format(byte[] data){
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
