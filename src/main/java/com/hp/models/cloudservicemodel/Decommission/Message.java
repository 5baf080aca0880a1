/*
 * A parcelable text block (title, callout, text, caption and a list of links) that Android can
 * pass between components. writeToParcel and readFromParcel must handle the fields in the same
 * order, because a Parcel is read back by position. CREATOR is the factory the platform uses to
 * rebuild instances.
 */
package com.hp.models.cloudservicemodel.Decommission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Message implements Parcelable {
    private String title;
    private String callout;
    private String text;
    private String caption;
    private List<Link> links;

    public Message() {
        links = new ArrayList<>();
    }

    public Message(Parcel in) {
        // The list must exist before readFromParcel runs, because readList adds the parcelled
        // links into the given list rather than creating a new one.
        links = new ArrayList<>();
        readFromParcel(in);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getCallout() {
        return callout;
    }

    public String getCaption() {
        return caption;
    }

    public List<Link> getLinks() {
        return links;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Calling this on an instance that already has links adds to them instead of replacing them.
     */
    public void readFromParcel(Parcel in) {
        title = in.readString();
        callout = in.readString();
        text = in.readString();
        caption = in.readString();
        in.readList(links, Link.class.getClassLoader());
    }

    public void setCallout(String callout) {
        this.callout = callout;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel exactly: the four strings first, the links
        // last.
        dest.writeString(title);
        dest.writeString(callout);
        dest.writeString(text);
        dest.writeString(caption);
        dest.writeList(links);
    }
}
