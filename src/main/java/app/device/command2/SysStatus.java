/*
 * Decodes a status bitmask: FLAG_BITS and FLAG_NAMES are parallel arrays, so index i pairs a bit
 * with its name.
 */
package app.device.command2;

import app.util.Logger;

public class SysStatus extends BaseObj
{
	public static final int[] FLAG_BITS = new int[] { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
	public static final String[] FLAG_NAMES = new String[] { "LowMemory", "FirmwareError", "EmptyCalendar", "InvalidTime", "GoalCompleted", "ActivityAvailable", "AnalyticsAvailable", "NotificationSubscribed", "SystemReset" };

	public int flags = 0;


	public static boolean hasFlag(int bits, int mask)
	{
		return (bits & mask) == mask;
	}


	@Override
	public String toString()
	{
		String text;

		if (!ok) {
            return super.toString();
        }

        // Each set bit among the nine listed adds its name, and higher bits show only in the
        // binary string. For example, flags 20 sets 4 and 16 and lists EmptyCalendar and
        // GoalCompleted, while 0 gives Nothing.
        int bits = flags;
        text = "";
        for ( int i=0; i<FLAG_BITS.length; i++ )
            if ( hasFlag(bits, FLAG_BITS[i]) )
                text = Logger.appendTwo(Logger.builder(text), FLAG_NAMES[i], " ");

        text = (text.equals("") ? "Nothing" : Logger.concat("{", text, "}"));
        text = String.format("SysStatus(%s=%s)", Integer.toBinaryString(flags), text);

        return text;
	}


	public SysStatus() { }
}
