package app.notification2;

/**
 * A notification that is made of pure data (such as incoming calls).
 */
public class SimpleNotification implements NotificationItem {
	public String packageName;
	public String phoneNumber;
	public String title;
	public String text;
	public long timestamp;
	public int count;
	public int priority;
	public NotificationItem.NotificationAction[] actions;
	/**
	 * Starts at 1, like NotificationWrapper, until setImportance changes it.
	 */
	public int importance = 1;

	/**
	 * Sets up the simple notification with straight up handled data.
	 */
	public SimpleNotification(
		String packageName,
		String phoneNumber,
		String title,
		String text,
		long timestamp,
		int count,
		int priority,
		NotificationItem.NotificationAction[] actions
	) {
		this.packageName = packageName;
		this.phoneNumber = phoneNumber;
		this.title = title;
		this.text = text;
		this.timestamp = timestamp;
		this.count = count;
		this.priority = priority;
		this.actions = actions;
	}

	/**
	 * Returns the value of the priority field from the original instruction.
	 */
	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the value of the text field from the original instruction.
	 */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * Returns the given actions, or an empty array if none were given.
	 */
	@Override
	public NotificationItem.NotificationAction[] getActions() {
		// Builds a new empty array on each call when actions is null, so callers never get null. A
		// non-null array is returned as is.
		if (actions == null) {
			return new NotificationItem.NotificationAction[0];
		} else {
			return actions;
		}
	}

	/**
	 * Constructs a unique key for the notification replicating phone and actual
	 * ids, as with incoming calls.
	 */
	@Override
	public String getKey() {
		// Incoming calls leave out the timestamp, so items for the same call with different
		// timestamps share one key. For example, package "ans_incoming_call", count 2 and number
		// "555" give "ans_incoming_call2555". A null packageName throws NullPointerException here.
		return this.packageName +
			this.count +
			this.phoneNumber +
			(this.packageName.equals("ans_incoming_call") ? "" : this.timestamp);
	}

	/**
	 * Always returns null.
	 */
	@Override
	public String getSubText() {
		return null;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public String getBigText() {
		return null;
	}

	/**
	 * Returns the value of the title field from the original instruction.
	 */
	@Override
	public String getTitle() {
		return this.title;
	}

	/**
	 * Always returns true.
	 */
	@Override
	public boolean isDismissible() {
		return true;
	}

	/**
	 * Always returns 1.
	 */
	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * Always returns android.app.Notification.VISIBILITY_PUBLIC.
	 */
	@Override
	public int getVisibility() {
		return android.app.Notification.VISIBILITY_PUBLIC;
	}

	/**
	 * Returns the importance set by setImportance; starts at 1.
	 */
	@Override
	public int getImportance() {
		return importance;
	}

	/**
	 * Returns the value of the timestamp field from the original instruction.
	 */
	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	//always returns false
	@Override
	public boolean performClick() {
		return false;
	}

	/**
	 * Returns the value of the category ID field from the original
	 * instruction.
	 */
	@Override
	public int getCategoryId() {
		// The count field doubles as the category ID. getCount still always returns 1.
		return this.count;
	}

	/**
	 * Turns the phone number into a single tel: URI.
	 */
	@Override
	public String[] getPeople() {
		// A null phone number yields "tel:null".
		return new String[] {
			"tel:" + this.phoneNumber
		};
	}

	@Override
	public String getPackageName() {
		return this.packageName;
	}

	@Override
	public void setImportance(int priority) {
		this.importance = priority;
	}
}
