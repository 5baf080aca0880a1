/*
 * Parcelable record of one calendar's identity and flags, filled by CalendarReader from cursor
 * columns; the writer and the Parcel constructor use the same field order, with the two flags
 * stored as single bytes.
 */
package app.event;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarInfo implements Parcelable {

    public CalendarInfo() { }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(accountType);
        dest.writeString(displayName);
        dest.writeLong(calendarId);
        dest.writeString(ownerAccount);
        // visible and selected are boxed Booleans that get unboxed here, so both must be set
        // before writing; the no-argument constructor leaves them null.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public CalendarInfo(Parcel in) {
        accountName = in.readString();
        accountType = in.readString();
        displayName = in.readString();
        calendarId = in.readLong();
        ownerAccount = in.readString();
        // Any nonzero byte reads back as true.
        visible = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<CalendarInfo> CREATOR = new Creator<CalendarInfo>() {
        @Override
        public CalendarInfo createFromParcel(Parcel in) {
            return new CalendarInfo(in);
        }

        @Override
        public CalendarInfo[] newArray(int size) {
            return new CalendarInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String accountName;
    public String accountType;
    public String displayName;
    public long calendarId;
    public String ownerAccount;
    public Boolean visible;
    public Boolean selected;
}
