/*
 * Carries one notification's six int values through a Parcel. writeToParcel writes the fields in
 * declaration order, and CREATOR rebuilds an instance through the Parcel constructor, which hands
 * six readInt results to the six-argument constructor in that same order.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification event for the watch: id, category, time, priority, importance and unread, in
 * this order in the parcel. NotificationGattServer keeps the low 8 bits of every field but id and
 * time.
 */
public class NotificationSummary implements Parcelable {
    public int id;
    public int category;
    public int time;
    public int priority;
    public int importance;
    public int unread;

    public NotificationSummary(int id, int category, int time, int priority, int importance, int unread) {
        this.id = id;
        this.category = category;
        this.time = time;
        this.priority = priority;
        this.importance = importance;
        this.unread = unread;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.category);
        parcel.writeInt(this.time);
        parcel.writeInt(this.priority);
        parcel.writeInt(this.importance);
        parcel.writeInt(this.unread);
    }

    /**
     * The Parcelable mechanism looks this static field up by name; both methods only delegate, to
     * the Parcel constructor and to a plain array of the requested size.
     */
    public static final Parcelable.Creator<NotificationSummary> CREATOR = new Parcelable.Creator<NotificationSummary>() {

        @Override
        public NotificationSummary createFromParcel(Parcel parcel) {
            return new NotificationSummary(parcel);
        }

        @Override
        public NotificationSummary[] newArray(int i) {
            return new NotificationSummary[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow the write order; reordering
     * either side would silently swap fields, for example time coming back as category.
     */
    public NotificationSummary(Parcel parcel) {
        this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
    }
}
