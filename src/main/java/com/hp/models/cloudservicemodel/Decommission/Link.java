/*
 * Rebuilds and writes a link as three strings, tag, text and url, in that fixed order. The Parcel
 * constructor is the only code that fills the fields, and the getters only read them.
 */
package com.hp.models.cloudservicemodel.Decommission;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link of a decommission message, with the fields of TermsAndConditionsJSON.Link. Parcelable
 * because Message writes its links with writeList.
 */
public class Link implements Parcelable {
    private String tag;
    private String text;
    private String url;

    /**
     * The read order must match writeToParcel exactly; a null written by writeString comes back
     * here as null.
     */
    public Link(Parcel in) {
        tag = in.readString();
        text = in.readString();
        url = in.readString();
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(text);
        dest.writeString(url);
    }
}
