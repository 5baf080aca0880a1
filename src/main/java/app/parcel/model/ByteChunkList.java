/*
 * Parcelable pairing an int with a list of ByteChunk. The int is written first and the typed list
 * second, and the Parcel constructor reads them back in that same order through ByteChunk.CREATOR.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ByteChunkList implements Parcelable {
    public int                     count;
    public ArrayList<ByteChunk>    chunks;

    public ByteChunkList(int i, ArrayList<ByteChunk> arrayList) {
        this.count = i;
        this.chunks = arrayList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count);
        // A null list is written as length -1 and comes back as null, not as an empty list. Null
        // ByteChunk elements come back as null entries.
        parcel.writeTypedList(this.chunks);
    }

    public static final Parcelable.Creator<ByteChunkList> CREATOR = new Parcelable.Creator() {

        @Override
        public ByteChunkList createFromParcel(Parcel parcel) {
            return new ByteChunkList(parcel);
        }

        @Override
        public ByteChunkList[] newArray(int i) {
            return new ByteChunkList[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ByteChunkList(Parcel parcel) {
        this.count = parcel.readInt();
        this.chunks = parcel.createTypedArrayList(ByteChunk.CREATOR);
    }
}
