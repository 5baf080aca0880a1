/*
 * Models a parsed firmware update listing: a reference plus a list of Update entries. Each entry
 * holds a token, scope and revision, an Asset (data, size, open flag) and a Support block (title,
 * description, operation), all behind getters only. It moves between Android components as a
 * Parcelable: writeToParcel writes the reference and then the list, and CREATOR reads them back in
 * that same order into a new instance.
 */
package com.hp.models.cloudservicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FirmwareCheckJSON implements Parcelable
{
    private String reference; // Reference ID to this list of updates
    private List<Update> updates = null;


    public static class Support implements Serializable
    {
        private String title;
        private String description;
        private String operation;

        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getOperation() { return operation; }

        @Override
        public String toString()
        {
            return String.format("Support(Title=%s, Desc=%s, Opera=%s)", title, description, operation);
        }
    }

    public static class Asset implements Serializable
    {
        private String data;
        private int size;
        private String isopen;

        public String getData() { return data; }
        public int getSize() { return size; }
        /**
         * The open flag is stored as text and counts as open only when it equals "true" exactly.
         * Null, "TRUE" or "yes" all give false.
         */
        public boolean isOpen() { return "true".equals(isopen); }

        @Override
        public String toString()
        {
            return String.format("Asset(Data=%s, Size=%d, Open=%s)", data, size, isopen);
        }
    }


    public static class Update implements Serializable
    {
        private String token;
        private String scope;
        private String revision;
        private Asset asset;
        private Support support;


        public String getToken() { return token; }
        public String getScope() { return scope; }
        public String getRevision() { return revision; }
        public Asset getAsset() { return asset; }
        public Support getSupport() { return support; }

        @Override
        public String toString()
        {
            return String.format("Update(Token=%s, Scope=%s, Rev=%s, Asset=%s, Support=%s)", token, scope, revision, asset == null ? "" : asset.toString(), support == null ? "" : support.toString());
        }
    }



    /*
    Getters
     */
    public String getReference() { return reference; }
    public List<Update> getUpdates() { return updates; }

    @Override
    public String toString()
    {
        // Shows only the list size, with 0 when the list is null.
        return String.format("DfuJson(Ref=%s, List=%d)", reference, updates == null ? 0 : updates.size() );
    }


    // Parcelable requirement
    @Override
    public int describeContents()
    {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null reference is written as an empty string, so it reads back as "" rather than null.
        dest.writeString(reference == null ? "" : reference);
        // Update is Serializable, so writeList stores each entry as serialized data, with its
        // Asset and Support. A null list is written as an empty one.
        dest.writeList(null == updates ? new ArrayList<Update>() : updates);
    }

    public static final Parcelable.Creator<FirmwareCheckJSON> CREATOR = new Parcelable.Creator<FirmwareCheckJSON>()
    {
        @Override
        public FirmwareCheckJSON createFromParcel(Parcel source)
        {
            FirmwareCheckJSON item = new FirmwareCheckJSON();
            item.reference = source.readString();
            // readList adds into the list it is given, so the list is created first.
            item.updates = new ArrayList<>();
            source.readList( item.updates, Update.class.getClassLoader() );
            return item;
        }

        @Override
        public FirmwareCheckJSON[] newArray(int size)
        {
            return new FirmwareCheckJSON[size];
        }
    };
}
