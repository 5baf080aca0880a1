/*
 * Parcelable pairing an int with a list of ByteBlockList, so the parcel nests three levels:
 * sections, then blocks, then byte payloads. Reading rebuilds each section through
 * ByteBlockList.CREATOR in the order written.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SectionList implements Parcelable {
    public int                        count;
    public ArrayList<ByteBlockList>   sections;

    public SectionList(int i, ArrayList<ByteBlockList> arrayList) {
        this.count = i;
        this.sections = arrayList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count);
        // Each section is written through its own writeToParcel, so a null section list comes back
        // null, and a null block list inside a section does too.
        parcel.writeTypedList(this.sections);
    }

    public static final Parcelable.Creator<SectionList> CREATOR = new Parcelable.Creator() {

        @Override
        public SectionList createFromParcel(Parcel parcel) {
            return new SectionList(parcel);
        }

        @Override
        public SectionList[] newArray(int i) {
            return new SectionList[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public SectionList(Parcel parcel) {
        this.count = parcel.readInt();
        this.sections = parcel.createTypedArrayList(ByteBlockList.CREATOR);
    }
}
