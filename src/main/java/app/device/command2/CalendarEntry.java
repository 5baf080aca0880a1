/*
 * Holds one calendar entry command: an entry id, an action code, a title, a location, a time in
 * seconds and a limit, plus a list of ids used for the ReadList action. Every constructor goes
 * through update, which caps the title at 16 bytes and the location at 64 bytes of their
 * default-charset encoding, and caps limit at 65535. toString names the action and adds only the
 * fields that action uses.
 */
package app.device.command2;

import app.event.codec.ByteUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CalendarEntry extends BaseObj
{
	public long entryId;
	public byte action;
	public String title;
	public String location;
    public long time;
    public int limit;

    // entry ids listed for the ReadList action
    public List<Long> valueList = new ArrayList<>();


	/**
	 * Text is shortened one character at a time until getBytes() fits, so a 20-byte single-byte
	 * title loses its last 4 characters. Null or empty text becomes an empty string. alert only
	 * gets an upper bound, so a negative value is kept.
	 */
	public void update(long id, byte who, String name, String place, long stamp, int alert)
	{
		entryId = id;
		action = who;

		if (name != null && name.length()>0) {
            while (name.getBytes().length > 16) {
                name = name.substring(0, name.length() - 1);
            }
            title = name;
        } else {
            title = "";
        }

        if (place != null && place.length()>0) {
            while (place.getBytes().length > 64) {
                place = place.substring(0, place.length() - 1);
            }
            location = place;
        } else {
            location = "";
        }

        time = stamp;
        limit = Math.min(alert, 65535);
	}


	/**
	 * Only entryId is compared, and the class must be exactly CalendarEntry, so subclasses never
	 * match.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean r = false;

		if (obj != null) {
            Class<?> type = obj.getClass();
			if (CalendarEntry.class == type) {
                CalendarEntry c = (CalendarEntry) obj;
                r = (entryId == c.entryId);
			}
		}

		return r;
	}

	@Override
	public String toString()
	{
		String text;

		if (ok) {
			text = String.format("CalEntry[%d=%s]", action, action==1 ? "AddNew" : action==2 ? "Update" : action==3 ? "Invite" : action==4 ? "Delete" : action==0 ? "ReadList" : "Unknown");

            switch (action)
            {
                case 1:
                case 2:
                case 3:
                    // time is held in seconds, so it is scaled back to milliseconds for
                    // formatting.
                    text = Logger.appendFormatted("(#%d, %s @ %s, %d=%s @ %d)", new Object[]{entryId, title, location, time, ByteUtils.formatTimestamp(time * 1000L), limit}, Logger.builder(text));
                    break;

                case 4:
                    text = Logger.appendFormatted("(#%d)", new Object[]{entryId}, Logger.builder(text));
                    break;

                case 0:
                    String array = "";
                    if (valueList != null && valueList.size()>0)
                        for (Long item : valueList)
                            array = Logger.builder(array).append(item.toString()).append(" ").toString();
                    text = Logger.appendFormatted("(%s)", new Object[]{array}, Logger.builder(text));
                    break;
            }

            // Newlines from the title or location are escaped so the text stays on one line.
            text = text.replace("\n", "\\n");
		}
		else {
			text = super.toString();
		}

		return text;
	}


	public CalendarEntry()
	{
		update(0, (byte) 0, "", "", 0, 0);
	}

    public CalendarEntry(long id, byte action)
    {
        update(id, action, "", "", 0, 0);
    }

    /**
     * timestamp arrives in milliseconds and is stored in whole seconds, e.g. 90500 becomes 90.
     */
    public CalendarEntry(long id, byte action, String title, String location, long timestamp, int slot)
    {
        update(id, action, title, location, (timestamp / 1000), slot);
    }
}
