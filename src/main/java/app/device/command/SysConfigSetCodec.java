/*
 * Encodes the system-config set command (code 15) from a SysConfig and checks its reply. toBytes
 * writes a fixed 4-byte body of code, field, value size and value. When the field is 1 it appends
 * a start and an end minute. It then splits the bytes into sequence-numbered packets of 19 data
 * bytes through format. fromBytes lets BaseObj parse the reply and marks a wrong command code with
 * error code -1.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SysConfig;
import app.event.codec.ByteUtils;

public class SysConfigSetCodec {
    public byte[] toBytes(BaseObj command) {
        byte[] bytes = null;
        // The class must be exactly SysConfig; null or any other type is logged and returns null.
        if(command != null && command.getClass() == SysConfig.class){
            SysConfig config = (SysConfig)command;

            bytes = new byte[4];
            bytes[0] = 15;
            bytes[1] = config.field;
            bytes[2] = config.valueSize;
            bytes[3] = config.value;

            // 字段为1时附带起止分钟, 各2字节
            if(config.field == 1){
                bytes = ByteUtils.concat(bytes, ByteUtils.intToBytes(config.startMinute,2));
                bytes = ByteUtils.concat(bytes, ByteUtils.intToBytes(config.endMinute, 2));
            }

            bytes = format(bytes);

        } else {
            Log.e("CMD.Sys.Config.Set","createCommand.InvalidCommandObject");
        }
        return bytes;
    }

    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);

        // A not-ok reply is only logged; a good reply with a code other than 15 gets error code
        // -1.
        if(object.ok) {
            data = formatFromReceive(data);
            if (object.commandCode != 15) {
                Log.e("CMD.Sys.Config.Set","getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.Config.Set","getObject.ErrorCode = " + object.errorCode);
        }
        return object;
    }

    /**
     * Sequence numbers wrap back to 0 after 127 because of the 0x7F mask, and only the last packet
     * carries the 0x80 flag.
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
                i++;
            }
            datas[j++] = data[i];
        }
        return datas;
    }

}
