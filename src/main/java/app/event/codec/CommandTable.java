/*
 * Holds two Byte-to-Integer maps, commandLengths and commandCodes, each created empty in the
 * constructor.
 */
package app.event.codec;

import java.util.HashMap;
import java.util.Map;

public class CommandTable {
    public Map<Byte, Integer> commandLengths;
    public Map<Byte, Integer> commandCodes;

    public CommandTable() {
        this.commandLengths = new HashMap<>();
        this.commandCodes = new HashMap<>();
    }
}
