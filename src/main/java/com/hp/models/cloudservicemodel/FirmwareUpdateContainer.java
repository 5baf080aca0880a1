/*
 * Parcelable container for a firmware update reference and its list of Update entries. Each entry
 * has a token, scope, an Asset and a Support block, all behind getters only. writeToParcel and
 * CREATOR handle the reference first and then the list, in that order.
 */
package com.hp.models.cloudservicemodel;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateContainer implements Parcelable
{
    private String mReference; // Reference ID to this list of updates
    private List<Update> mUpdates;

    public static class Asset extends Binder
    {
        private String mData;

        private int mSize;
        private String mIsOpen;

        /*
        Getters
         */
        public String getData()
        {
            return mData;
        }

        public int getSize()
        {
            return mSize;
        }

        public boolean isOpen()
        {
            // Counts as open only when the text equals "true" exactly, case included; null gives
            // false.
            return "true".equals(mIsOpen);
        }

    }

    public static class Support extends Binder
    {
        private String mTitle;
        private String mDescription;
        private String mOperation;


        /*
        Getters
         */
        public String getTitle()
        {
            return mTitle;
        }

        public String getDescription()
        {
            return mDescription;
        }

        public String getOperation()
        {
            return mOperation;
        }
    }

    /**
     * Extends Binder rather than implementing Serializable, so it crosses a Parcel as a binder
     * reference, not as a copy of its fields.
     */
    public static class Update extends Binder
    {
        private String mToken;
        private String mScope;
        private Asset mAsset;
        private Support mSupport;


        /*
        Getters
         */
        public String getToken()
        {
            return mToken;
        }

        public String getScope()
        {
            return mScope;
        }

        public Asset getAsset()
        {
            return mAsset;
        }

        public Support getSupport()
        {
            return mSupport;
        }

    }

    /*
    Getters
     */
    public String getReference()
    {
        return mReference;
    }

    public List<Update> getUpdates()
    {
        return mUpdates;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null reference becomes an empty string on the way out, so the reader sees "" instead
        // of null.
        dest.writeString(mReference == null ? "" : mReference);
        // writeList writes each Update as a binder object because it extends Binder. A null list
        // is sent as an empty one.
        dest.writeList(null == mUpdates ? new ArrayList<Update>() : mUpdates);
    }

    public static final Parcelable.Creator<FirmwareUpdateContainer> CREATOR = new Parcelable.Creator<FirmwareUpdateContainer>()
    {
        @Override
        public FirmwareUpdateContainer createFromParcel(Parcel source)
        {
            FirmwareUpdateContainer item = new FirmwareUpdateContainer();
            item.mReference = source.readString();
            // readList fills the list passed in, so the list is created before reading.
            item.mUpdates = new ArrayList<>();
            source.readList(item.mUpdates, Update.class.getClassLoader());
            return item;
        }

        @Override
        public FirmwareUpdateContainer[] newArray(int size)
        {
            return new FirmwareUpdateContainer[size];
        }
    };
}
