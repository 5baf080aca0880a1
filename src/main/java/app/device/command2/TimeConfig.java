/*
 * Captures a moment in whole seconds and a zone's raw offset in 15-minute units, which toString
 * converts back to hours and minutes.
 */
package app.device.command2;

import app.event.codec.ByteUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeConfig extends BaseObj
{
	public long timestamp;
	// raw zone offset counted in 15-minute steps
	public int zoneOffset;


    public TimeConfig(Calendar time, TimeZone zone)
    {
        long v = (time.getTime().getTime() / 1000);
        // getRawOffset leaves out daylight saving, and the division truncates, so +5:30 (19800000
        // ms) gives 22.
        int offset = (zone.getRawOffset() / 900000);

        timestamp = v;
        zoneOffset = offset;
    }


	@Override
	public String toString()
	{
		String text;

		if (ok) {
            // 22 units are 22 * 15 = 330 minutes, printed as 5 hours and 30 minutes.
            text = String.format("TimeConfig(%d=%s, %d=%s)", timestamp, ByteUtils.formatTimestamp(timestamp * 1000), zoneOffset, String.format("%+02d:%02d", (zoneOffset * 900000 / 60000) / 60, (zoneOffset * 900000 / 60000) % 60));
        } else {
            text = super.toString();
        }

		return text;
	}


    public TimeConfig()
    {
        timestamp = 0;
        zoneOffset = 0;
    }
}
