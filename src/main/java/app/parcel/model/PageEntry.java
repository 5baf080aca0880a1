/*
 * Parcelable holding an int and a String, written and read back in that order.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PageEntry implements Parcelable {
    public int    number;
    public String text;

    public PageEntry(int i, String str) {
        this.number = i;
        this.text = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.number);
        // writeString accepts null, and readString returns null for it, so a null text survives
        // the round trip.
        parcel.writeString(this.text);
    }

    public static final Parcelable.Creator<PageEntry> CREATOR = new Parcelable.Creator() {

        @Override
        public PageEntry createFromParcel(Parcel parcel) {
            return new PageEntry(parcel);
        }

        @Override
        public PageEntry[] newArray(int i) {
            return new PageEntry[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel wrote them. Changing one order without the other
     * misreads the parcel.
     */
    public PageEntry(Parcel parcel) {
        this.number = parcel.readInt();
        this.text = parcel.readString();
    }
}
