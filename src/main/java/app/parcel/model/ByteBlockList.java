/*
 * Parcelable pairing an int with a list of ByteBlock. It is written as the int followed by a typed
 * list, and read back in that order with ByteBlock.CREATOR.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ByteBlockList implements Parcelable {
    public int count;
    public ArrayList<ByteBlock> blocks;

    public ByteBlockList(int i, ArrayList<ByteBlock> arrayList) {
        this.count = i;
        this.blocks = arrayList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count);
        // writeTypedList writes -1 for a null list, which createTypedArrayList reads back as null.
        // Null elements also come back as null entries.
        parcel.writeTypedList(this.blocks);
    }

    public static final Parcelable.Creator<ByteBlockList> CREATOR = new Parcelable.Creator() {

        @Override
        public ByteBlockList createFromParcel(Parcel parcel) {
            return new ByteBlockList(parcel);
        }

        @Override
        public ByteBlockList[] newArray(int i) {
            return new ByteBlockList[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ByteBlockList(Parcel parcel) {
        this.count = parcel.readInt();
        this.blocks = parcel.createTypedArrayList(ByteBlock.CREATOR);
    }
}
