/*
 * Turns a command code and an optional parameter object into the bytes to send. Codes without
 * parameters are framed inline as a one-byte payload. Codes that carry data go to a per-command
 * codec or formatter, and its output is returned unchanged. Codes the switch passes over, unknown
 * codes and a codec that throws all end with null.
 */
package app.event.codec;

import android.util.Log;

import app.device.command.AppConfigCodec;
import app.device.command.AppConfigSetFormatter;
import app.device.command.AttributeReadFormatter;
import app.device.command.AttributeWriteCodec;
import app.device.command.CalendarSetFormatter;
import app.device.command.ConfigReadFormatter;
import app.device.command.GoalSetFormatter;
import app.device.command.ProdTestCodec;
import app.device.command.SetPingFormatter;
import app.device.command.SwitchDfuCodec;
import app.device.command.SysConfigSetCodec;
import app.device.command.TimeConfigSetCodec;
import app.device.command.TriggerCodec;
import app.device.command.WorldClockSetCodec;
import app.device.command2.BaseObj;

public class CommandBuilder implements Command {

    /**
     * Shared instance created when the class loads; creating it also sets the static tables field.
     */
    public static CommandBuilder INSTANCE = new CommandBuilder();


    /**
     * The field is static, yet the constructor replaces it each time a CommandBuilder is made, so
     * each new instance discards the previous table.
     */
    public static CommandTable tables;
    public CommandBuilder() {
        // tables starts with two empty maps, and encode never reads them.
        tables = new CommandTable();
    }


    /**
     * command is a signed byte, so codes 112 to 126 fit but anything above 127 arrives negative
     * and reaches the default branch. The inline-framed codes ignore cmdObj, so it may be null for
     * them.
     */
    public byte[] encode(byte command, BaseObj cmdObj) {
        byte[] data = null;

        try {
            // Commands without parameters are framed like longer payloads: every 19-byte packet
            // starts with its index, and the index of the last packet has the high bit set.
            switch (command) {
                case 1: {
                    // The payload is the command byte alone, so the frame built below is one
                    // header byte followed by that byte.
                    byte[] payload = { command };
                    // Dividing by 19.0 rather than 19 keeps the fraction for ceil; a 1-byte
                    // payload gives 1 packet, and a 40-byte payload would give 3.
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    // One header byte per packet plus the payload, here 1 + 1 = 2 bytes.
                    data = new byte[packetCount + payload.length];
                    // packetIndex counts the headers already written, and header holds the byte
                    // for the next packet, starting at index 0.
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        // A header goes before payload bytes 0, 19, 38 and so on.
                        if (k % 19 == 0) {
                            // With a single packet, packetIndex 0 equals packetCount - 1, so the
                            // header is 0 | 0x80 and the frame is {0x80, 0x01}; with 3 packets the
                            // headers would be 0x00, 0x01 and 0x82.
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            // Masking with 0x7f keeps the index off the high bit that marks the
                            // last packet, so the index wraps after 127.
                            header = packetIndex & 0x7f;
                        }
                        // Payload bytes follow their packet's header, so a longer payload would
                        // alternate headers with 19-byte chunks.
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 2: {
                    // Same framing as case 1; the only byte carried is 2, giving {0x80, 0x02}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 3:
                    // TimeConfigSetCodec produces the whole frame, and this method adds no header
                    // bytes around it.
                    data = new TimeConfigSetCodec().toBytes(cmdObj);
                    break;
                case 4:
                    // AppConfigSetFormatter builds the frame from cmdObj, returned as is.
                    data = new AppConfigSetFormatter().encode(cmdObj);
                    break;
                case 5:
                    // AppConfigCodec output is returned as is.
                    data = new AppConfigCodec().encode(cmdObj);
                    break;
                case 6:
                    // WorldClockSetCodec output is returned as is.
                    data = new WorldClockSetCodec().toBytes(cmdObj);
                    break;
                case 7: {
                    // Same framing as case 1, giving {0x80, 0x07}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 8:
                    // CalendarSetFormatter builds this frame from cmdObj, and no extra bytes are
                    // added here.
                    data = new CalendarSetFormatter().encode(cmdObj);
                    break;
                case 9: {
                    // Same framing as case 1, giving {0x80, 0x09}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                // These codes end at a bare break, so data stays null and, unlike the default
                // branch, nothing is logged.
                case 10:
                case 11:
                case 12:
                case 13:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    break;
                case 14: {
                    // Same framing as case 1, giving {0x80, 0x0E}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 15:
                    // SysConfigSetCodec output is returned as is.
                    data = new SysConfigSetCodec().toBytes(cmdObj);
                    break;
                case 16:
                    // ConfigReadFormatter output is returned as is.
                    data = new ConfigReadFormatter().encode(cmdObj);
                    break;
                case 17: {
                    // Same framing as case 1, giving {0x80, 0x11}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 18:
                    // GoalSetFormatter output is returned as is.
                    data = new GoalSetFormatter().encode(cmdObj);
                    break;
                case 19: {
                    // Same framing as case 1, giving {0x80, 0x13}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 20: {
                    // Same framing as case 1, giving {0x80, 0x14}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 21:
                    // AttributeReadFormatter output is returned as is.
                    data = new AttributeReadFormatter().encode(cmdObj);
                    break;
                case 22:
                    // AttributeWriteCodec output is returned as is.
                    data = new AttributeWriteCodec().toBytes(cmdObj);
                    break;
                case 33:
                    // TriggerCodec output is returned as is.
                    data = new TriggerCodec().toBytes(cmdObj);
                    break;
                case 34:
                    // SetPingFormatter output is returned as is.
                    data = new SetPingFormatter().encode(cmdObj);
                    break;
                case 35: {
                    // Same framing as case 1, giving {0x80, 0x23}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 112:
                    // SwitchDfuCodec output is returned as is.
                    data = new SwitchDfuCodec().toBytes(cmdObj);
                    break;
                case 113: {
                    // Same framing as case 1, giving {0x80, 0x71}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 114: {
                    // Same framing as case 1, giving {0x80, 0x72}.
                    byte[] payload = { command };
                    int packetCount = (int) Math.ceil(payload.length / 19.0);
                    data = new byte[packetCount + payload.length];
                    int packetIndex = 0;
                    int header = 0;
                    int pos = 0;
                    for (int k = 0; k < payload.length; k++) {
                        if (k % 19 == 0) {
                            data[pos++] = (byte) (packetIndex == packetCount - 1 ? header | 0x80 : header);
                            packetIndex++;
                            header = packetIndex & 0x7f;
                        }
                        data[pos++] = payload[k];
                    }
                    break;
                }
                case 126:
                    // ProdTestCodec output is returned as is.
                    data = new ProdTestCodec().encode(cmdObj);
                    break;
                default:
                    // Unlisted codes, including any negative byte, are logged and give null.
                    Log.e("CMD.Builder.Base", "UnknownCommand = " + command);
                    break;
            }

        } catch (Exception ex) {
            // The exception is printed and swallowed, so callers get whatever data held, which is
            // null when a codec threw before assignment; they must check for null.
            ex.printStackTrace();
        }

        String.format("CommandCode:%d, CommandName:%s, CommandObject:%s, Data:%s",
                command,
                BaseObj.commandName(command),
                cmdObj == null ? "null" : cmdObj.toString(),
                ByteUtils.toHex(data)
        );

        // Null means nothing was encoded, for any of the reasons above.
        return data;
    }
}
