/*
 * Parcelable holding an int and a byte array, laid out as the int, an array length and then the
 * bytes.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteChunk implements Parcelable {
    public int    size;
    public byte[] data;

    public ByteChunk(int i, byte[] bArr) {
        this.size = i;
        this.data = bArr;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.size);
        // A null or empty array writes just a zero length, so the reader skips the bytes and sets
        // the array to null. For example, new byte[0] comes back as null.
        if(this.data!=null && this.data.length>0) {
            parcel.writeInt(this.data.length);
            parcel.writeByteArray(this.data);
        }
        else {
            parcel.writeInt(0);
        }
    }

    public static final Parcelable.Creator<ByteChunk>  CREATOR = new Parcelable.Creator() {

        @Override
        public ByteChunk createFromParcel(Parcel parcel) {
            return new ByteChunk(parcel);
        }

        @Override
        public ByteChunk[] newArray(int i) {
            return new ByteChunk[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ByteChunk(Parcel parcel) {
        this.size = parcel.readInt();
        int sl = parcel.readInt();
        // The length read here sizes the buffer that readByteArray fills, and that call throws if
        // the stored length differs.
        if (sl > 0) {
            this.data = new byte[sl];
            parcel.readByteArray(this.data);
        }
        else
            this.data = null;
    }
}
