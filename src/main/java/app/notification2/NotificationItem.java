package app.notification2;

/**
 * This represents a notification item of any type.
 */
public interface NotificationItem {
	/**
	 * Returns an (ideally) unique key to the notification.
	 */
	public String getKey();

	/**
	 * Returns the notification title.
	 * Can return null if no title exists.
	 */
	public String getTitle();

	/**
	 * Returns the notification text.
	 * Can return null if no notification content exists.
	 */
	public String getText();

	/**
	 * Returns the notification subtext.
	 * Can return null if no notification subtext exists.
	 */
	public String getSubText();

	/**
	 * Returns the notification (maximum) expanded message.
	 * Can return null if this is not implemented.
	 */
	public String getBigText();

	/**
	 * Returns the visibility of the notification on the lock screen,
	 * mapped to 1 (public), 2 (private), 3 (secret) or 255 if unknown.
	 */
	public int getVisibility();

	/**
	 * Returns the priority of the notification, mapped from
	 * Notification.PRIORITY_* to 1 (min) up to 5 (max), or 255 if unknown.
	 */
	public int getPriority();

	/**
	 * Returns the importance of the notification, as last set by
	 * setImportance.
	 */
	public int getImportance();

	/**
	 * Returns the notification's timestamp.
	 */
	public long getTimestamp();

	/**
	 * A function to trigger when the notification is tapped on.
	 * Returns true if a click event did occur, false otherwise.
	 */
	public boolean performClick();

	/**
	 * Returns the notification's category ID, mapped from
	 * Notification.CATEGORY_*, or 255 if unknown.
	 */
	public int getCategoryId();

	/**
	 * Returns the names of those involved in communication.
	 * Returns an empty list if none exist.
	 */
	public String[] getPeople();

	/**
	 * Returns how many notifications the object represents (at least 1).
	 */
	public int getCount();

	/**
	 * Returns whether the notification may be dismissed.
	 */
	public boolean isDismissible();

	/**
	 * Returns the package name (unique group identifier) of the notification.
	 */
	public String getPackageName();

	/**
	 * Sets the notification's calculated importance.
	 */
	public void setImportance(int priority);

	/**
	 * Returns the notification's actions.
	 */
	public NotificationAction[] getActions();

	/**
	 * The interface callback that implements a wrapper for a single action.
	 */
	public interface NotificationAction {
		/**
		 * Sends the action.
		 * Returns true if it was sent, false otherwise.
		 */
		public boolean send();

		/**
		 * Returns the action's label.
		 */
		public String getLabel();

		/**
		 * Returns the action's index.
		 */
		public int getIndex();
	}
}
