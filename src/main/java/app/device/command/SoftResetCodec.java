/*
 * Checks a soft-reset reply: BaseObj parses the raw bytes, and a good reply whose command code is
 * not 113 is given error code -1, while a not-ok reply is only logged. format strips the leading
 * sequence byte from each 20-byte received packet.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;

public class SoftResetCodec {
    public BaseObj fromBytes(byte[] data) {
        BaseObj object = new BaseObj(data);

        if(object.ok) {

            data = format(data);

            if (object.commandCode != 113) {
                Log.e("CMD.Sys.SoftReset","getObject.CodeMismatch = " + object.commandCode);
                object.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.SoftReset","getObject.ErrorCode = " + object.errorCode);
        }

        return object;
    }

    /**
     * The output is the input length minus one byte per started packet; for 21 bytes that is 21 -
     * 2 = 19, dropping indexes 0 and 20.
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
