/*
 * Parcelable pairing an int with a list of PageEntry. The int is written first and the typed list
 * second, and the Parcel constructor rebuilds each entry through PageEntry.CREATOR in that order.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageEntryList implements Parcelable {
    public int                   count;
    public ArrayList<PageEntry>  entries;

    public PageEntryList(int i, ArrayList<PageEntry> arrayList) {
        this.count = i;
        this.entries = arrayList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count);
        // A null list is written as length -1 and read back as null, not as an empty list. Null
        // entries come back as null elements.
        parcel.writeTypedList(this.entries);
    }

    public static final Parcelable.Creator<PageEntryList> CREATOR = new Parcelable.Creator() {

        @Override
        public PageEntryList createFromParcel(Parcel parcel) {
            return new PageEntryList(parcel);
        }

        @Override
        public PageEntryList[] newArray(int i) {
            return new PageEntryList[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public PageEntryList(Parcel parcel) {
        this.count = parcel.readInt();
        this.entries = parcel.createTypedArrayList(PageEntry.CREATOR);
    }
}
