/*
 * Parses an event sent by the device into a SystemEvent. fromBytes lets SystemEvent.parse read the
 * raw bytes and strips the per-packet sequence bytes with format. It then checks that the command
 * code is 2 and reads the event type from the second payload byte. Types 0 to 8 are stored and
 * flagged as needing an acknowledgement. The event is returned in every case, with any error
 * recorded on it.
 */
package app.device.command;

import android.util.Log;

import app.device.command2.BaseObj;
import app.device.command2.SystemEvent;

public class SystemEventCodec {
    public BaseObj fromBytes(byte[] data) {
        SystemEvent event = new SystemEvent();

        event.parse(data);

        if(event.ok) {
            data = format(data);

            if(event.commandCode == 2){
                // At least two payload bytes are needed because the type is at index 1; a shorter
                // payload gets error code 6.
                if (data.length >= 2) {
                    byte eventType = data[1];

                    // An event type outside 0 to 8 is only logged: eventType and needsAck are not
                    // set here and no error code is recorded.
                    switch (eventType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            event.eventType = eventType;
                            event.needsAck = true;
                            break;
                        default:
                            Log.e("CMD.Obj.Sys.Event", "SystemEvent.setEventCode.Invalid");
                            break;
                    }
                } else {
                    Log.e("CMD.Sys.Event","getObject.InvalidLength = " + data.length);
                    event.setErrorCode((byte) 6);
                }
            } else {
                Log.e("CMD.Sys.Event","getObject.CodeMismatch = " + event.commandCode);
                event.setErrorCode((byte) -1);
            }
        } else {
            Log.e("CMD.Sys.Event","getObject.ErrorCode = " + event.errorCode);
        }

        return event;
    }

    /**
     * Example: a 20-byte packet loses its sequence byte at index 0, so payload index 1 is raw
     * index 2.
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
