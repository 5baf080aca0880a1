/*
 * Holds one system setting: a field id, its one-byte state and, for field 1, a start minute and an
 * end minute. setField accepts ids 0 to 9 and sets valueSize to 1, or to 5 for field 1. toString
 * names the field and formats the state to suit it, using stateName for the state codes and
 * formatMinutes for the time window.
 */
package app.device.command2;

import android.util.Log;

import app.util.Logger;

public class SysConfig extends BaseObj
{
	public byte field;
	public byte valueSize;
	public byte value;
	public int startMinute;
	public int endMinute;


	public static String stateName(byte b)
	{
		String r = "Unknown";

		switch (b)
		{
            case 0:
                r = "Disable";
                break;

            case 1:
                r = "Enable";
                break;

            case 2:
                r = "DndAuto";
                break;
		}

		return r;
	}

	/**
	 * Minutes since midnight become hours and minutes with no wrap, so 605 gives 10:05 and 1440
	 * gives 24:00.
	 */
	public static String formatMinutes(int m)
	{
		return String.format("%02d:%02d", m / 60, m % 60);
	}


	@Override
	public boolean equals(Object obj)
	{
		boolean r = false;

		if (obj != null) {
            Class<?> type = obj.getClass();
            if (SysConfig.class == type) {
                SysConfig compare = (SysConfig) obj;
                // Every field must match, including valueSize and both minutes.
                r = (field == compare.field && valueSize == compare.valueSize && value == compare.value && startMinute == compare.startMinute && endMinute == compare.endMinute);
            }
		}

		return r;
	}

	public void setField(byte type, byte state)
	{
		boolean seen = false;

		switch (type)
		{
            case 1:
                seen = true;
                break;

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                seen = true;
                break;
		}

		// An id outside 0 to 9 is logged and leaves every field as it was.
		if (seen) {
            // updated the field data
            field = type;
            value = state;
            valueSize = 1;
            // Only field 1 gets size 5; it is also the only field that toString shows with
            // startMinute and endMinute.
            if (type == 1) {
                valueSize = 5;
            }
        }
		else {
            Log.e("CMD.Obj.Sys.Config", "InvalidField = " + type);
        }
	}


	@Override
	public String toString()
	{
		String text;

		if (ok) {
            // Ids 0 and 9 both print as Unspecified, and 9 gets no detail appended because no case
            // below matches it.
            text = String.format("SysCfg(%d=%s, %d)", field, field==1 ? "DoNotDisturb" : field==2 ? "AirplaneMode" : field==3 ? "Brightness" : field==4 ? "DeviceEnable" : field==5 ? "GoalNotification" : field==6 ? "CalendarNotification" : field==7 ? "AnalyticsRecording" : field==8 ? "ClockFormat" : "Unspecified", valueSize);

            switch (field)
            {
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    text = Logger.appendFormatted("(%d=%s)", new Object[]{value, stateName(value)}, Logger.builder(text));
                    break;

                case 1:
                    text = Logger.appendFormatted("(%d=%s, %d=%s, %d=%s)", new Object[]{value, stateName(value), startMinute, formatMinutes(startMinute), endMinute, formatMinutes(endMinute)}, Logger.builder(text));
                    break;

                case 0:
                case 3:
                    text = Logger.appendFormatted("(%d)", new Object[]{value}, Logger.builder(text));
                    break;

                case 8:
                    // Any value other than 0 is shown as 24-hour.
                    text = Logger.appendFormatted("(%d=%s)", new Object[]{value, value == 0 ? "Clock12H":"Clock24H"}, Logger.builder(text));
                    break;
            }
        } else {
            text = super.toString();
        }

		return text;
	}


	public SysConfig(byte type, byte state)
	{
		setField(type, state);
		// setField never writes the minutes, so they are reset here and a new object starts with a
		// 00:00 to 00:00 window.
		startMinute = endMinute = 0;
	}

    public SysConfig()
    {
        setField((byte) 0, (byte) 0);
        startMinute = endMinute = 0;
    }
}
