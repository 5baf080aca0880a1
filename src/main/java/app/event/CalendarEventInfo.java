/*
 * Value holder for one calendar event occurrence that can travel in a Parcel and be compared field
 * by field. writeToParcel and the Parcel constructor form a pair that must write and read the same
 * fields in the same order, and CREATOR connects that constructor to Android's unmarshalling.
 * equals compares every field except eventInstanceId, and toString gives a one-line summary.
 */
package app.event;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarEventInfo implements Parcelable {

    /**
     * Numbers start at zero and strings start empty, so a new object has no null strings until a
     * caller assigns one.
     */
    public CalendarEventInfo() {
        this.calendarId = 0;
        this.accountName = "";
        this.eventId = 0;
        this.eventInstanceId = 0;

        this.status = 0;
        this.startTime = 0;
        this.endTime = 0;

        this.alertMinutes = 0;
        this.title = "";
        this.note = "";
        this.timeZone = "";
        this.place = "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (CalendarEventInfo.class != o.getClass())
            return false;

        CalendarEventInfo oe = (CalendarEventInfo) o;

        // eventInstanceId is left out, so two objects that differ only in that field are equal.
        boolean b =
                status == oe.status &&
                eventId == oe.eventId &&
                calendarId == oe.calendarId &&

                startTime == oe.startTime &&
                endTime == oe.endTime &&
                alertMinutes == oe.alertMinutes &&

                equalsNullSafe(accountName, oe.accountName) &&
                equalsNullSafe(title, oe.title) &&
                equalsNullSafe(note, oe.note) &&
                equalsNullSafe(timeZone, oe.timeZone) &&
                equalsNullSafe(place, oe.place);

        return b;
    }

    /**
     * Two nulls count as equal and a single null as unequal; for example (null, null) gives true
     * and ("a", null) gives false.
     */
    public static boolean equalsNullSafe(String a, String b) {

        if (a == null && b == null) {
            return true;
        }
        else if ((a != null && b == null) || (a == null && b != null)) {
            return false;
        }

        return a.equals(b);
    }

    @Override
    public String toString() {
        String s = String.format(
                "%s(Event=%d/%d, Source=%d=%s, Status=%d, Start=%d, End=%d, Alert=%d, Title=%s, Place=%s, Note=%s, TimeZone=%s)",
                "CalEventInfo",
                eventId, eventInstanceId,
                calendarId, accountName,
                status,
                startTime, endTime, alertMinutes,
                title, place, note, timeZone);

        // Newlines inside the text fields become the two characters backslash and n, which keeps
        // the result on a single line.
        return s.replace("\n", "\\n");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match CalendarEventInfo(Parcel) exactly.
        dest.writeInt(status);

        dest.writeLong(eventId);
        dest.writeLong(calendarId);
        dest.writeLong(eventInstanceId);

        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(alertMinutes);

        dest.writeString(accountName);

        dest.writeString(title);
        dest.writeString(note);
        dest.writeString(timeZone);
        dest.writeString(place);
    }

    /**
     * readString can return null where null was written, so strings read here may be null even
     * though the default constructor never leaves them null.
     */
    public CalendarEventInfo(Parcel in) {
        status = in.readInt();

        eventId = in.readLong();
        calendarId = in.readLong();
        eventInstanceId = in.readLong();

        startTime = in.readLong();
        endTime = in.readLong();
        alertMinutes = in.readInt();

        accountName = in.readString();

        title = in.readString();
        note = in.readString();
        timeZone = in.readString();
        place = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild objects from a Parcel; newArray must
     * return an array of the requested size.
     */
    public static final Creator<CalendarEventInfo> CREATOR = new Creator<CalendarEventInfo>() {
        @Override
        public CalendarEventInfo createFromParcel(Parcel in) {
            return new CalendarEventInfo(in);
        }

        @Override
        public CalendarEventInfo[] newArray(int size) {
            return new CalendarEventInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String accountName;
    public long calendarId;
    public long eventId;
    public long eventInstanceId;

    public int status;
    public long startTime;
    public long endTime;

    public int alertMinutes;
    public String title;
    public String note;
    public String timeZone;
    public String place;
}
