/*
 * Parcelable holding an int and a byte array. The parcel carries the int, then the array length,
 * then the bytes. A null or empty array is written as a length of 0 alone and read back as null.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteBlock implements Parcelable {
    public int    flags;
    public byte[] payload;

    public ByteBlock(int i, byte[] bArr) {
        this.flags = i;
        this.payload = bArr;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.flags);
        if(this.payload!=null && this.payload.length>0) {
            parcel.writeInt(this.payload.length);
            parcel.writeByteArray(this.payload);
        }
        else {
            parcel.writeInt(0);
        }
    }

    public static final Parcelable.Creator<ByteBlock>  CREATOR = new Parcelable.Creator() {

        @Override
        public ByteBlock createFromParcel(Parcel parcel) {
            return new ByteBlock(parcel);
        }

        @Override
        public ByteBlock[] newArray(int i) {
            return new ByteBlock[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ByteBlock(Parcel parcel) {
        this.flags = parcel.readInt();
        int sl = parcel.readInt();
        if (sl > 0) {
            this.payload = new byte[sl];
            // writeByteArray also stores its own length, and readByteArray throws if that differs
            // from the buffer's size. The length read above sizes the buffer to match.
            parcel.readByteArray(this.payload);
        }
        else
            this.payload = null;
    }
}
