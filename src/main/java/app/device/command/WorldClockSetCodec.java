/*
 * Encodes the world-clock set command (code 6) from a WorldClock holding parallel lists of UTC
 * offsets and names, and checks its reply. toBytes writes the code and the entry count. For each
 * entry it adds the offset in 15-minute steps, the name length and the name bytes. format then
 * frames the whole body into sequence-numbered packets of 19 data bytes. fromBytes relies on
 * BaseObj and only adds the command-code check.
 */
package app.device.command;

import android.util.Log;

import java.util.List;

import app.device.command2.BaseObj;
import app.device.command2.WorldClock;
import app.event.codec.ByteUtils;

public class WorldClockSetCodec {
    public byte[] toBytes(BaseObj command) {
        byte[] bytes = null;
        if(command != null && command.getClass() == WorldClock.class){
            WorldClock worldClock = (WorldClock)command;
            List<Integer> offsets = worldClock.offsets;
            List<String> names = worldClock.names;
            // The entry count comes from offsets, so names must have at least as many elements or
            // names.get throws; the count is stored in a single byte.
            int len = offsets.size();

            bytes = new byte[2];
            bytes[0] = 6;
            bytes[1] = (byte)len;

            for(int i=0; i<len; i++) {

                Integer singleTimezone = offsets.get(i);
                String value = names.get(i);

                // 除以900, 把秒数换算为以15分钟为单位的时区
                byte noNameCount = (byte)(singleTimezone / 900);
                // Example: offset 28800 with name ABC gives the body 6, 1, 32, 3 and the three
                // name bytes, 7 bytes, framed into 8 with a 0x80 sequence byte.
                byte utf8Length = (byte)value.getBytes().length;

                byte[] tmpBytes = new byte[2];
                // 1字节:单字节时区, 相对UTC的时区数, 以15分钟为单位
                tmpBytes[0] = noNameCount;
                // 1字节:该时区名称的字节数
                tmpBytes[1] = utf8Length;

                // 单个完整的时区: 时区数, 名称长度, 名称字节
                bytes = ByteUtils.concat(ByteUtils.concat(bytes, tmpBytes), ByteUtils.toUtf8Bytes(value));
            }

            // Bodies longer than 19 bytes are split: a 30-byte body becomes 2 packets with
            // sequence bytes 0x00 and 0x81, 32 bytes in all.
            bytes = format(bytes);
        } else {
            Log.e("CMD.WorldClock.Set","createCommand.InvalidCommandObject");
        }
        return bytes;
    }

    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);

        // A not-ok reply is only logged; a good reply whose code is not 6 gets error code -1.
        if(object.ok) {
            data = formatFromReceive(data);
            if (object.commandCode != 6) {
                Log.e("CMD.WorldClock.Set","getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.WorldClock.Set","getObject.ErrorCode = " + object.errorCode);
        }
        return object;
    }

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
     * Received packets are 20 bytes with the sequence byte first, so a 30-byte reply keeps 28
     * bytes.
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
