/*
 * Stands in for a notification with no content: getters return fixed null, empty or constant
 * values, and only importance changes, through setImportance.
 */
package app.notification2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A placeholder notification that holds no data.
 */
public class NullNotification implements NotificationItem, Parcelable {
	/**
	 * Starts at 0, unlike the wrappers' default of 1, since it has no initializer.
	 */
	public int importance;

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String getKey() {
		// Evaluates to the constant null00, so all instances share one key.
		return "null0" + String.valueOf(0);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public NotificationItem.NotificationAction[] getActions() {
		return new NotificationItem.NotificationAction[0];
	}

	@Override
	public String getSubText() {
		return null;
	}

	@Override
	public int getImportance() {
		return importance;
	}

	@Override
	public void setImportance(int importance) {
		this.importance = importance;
	}

	@Override
	public boolean isDismissible() {
		return true;
	}

	@Override
	public long getTimestamp() {
		return 0;
	}

	@Override
	public boolean performClick() {
		// Reports a click as performed although nothing is sent.
		return true;
	}

	@Override
	public int getCategoryId() {
		return 0;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public String[] getPeople() {
		return new String[0];
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public int getVisibility() {
		return 1;
	}

	@Override
	public String getBigText() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes five null strings, a zero long and two zero ints regardless of instance state, so
		// importance is not kept.
		parcel.writeString(null);
		parcel.writeString(null);
		parcel.writeString(null);
		parcel.writeString(null);
		parcel.writeString(null);
		parcel.writeLong(0);
		parcel.writeInt(0);
		parcel.writeInt(0);
	}
}
