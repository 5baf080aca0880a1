package app.notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

/**
 * This wraps around a StatusBarNotification to make most of the major calls,
 * like Priority and Actions readable.
 * Depends on a supplied statusBarNotification.
 */
public abstract class NotificationWrapper implements NotificationItem {
	public StatusBarNotification statusBarNotification;
	/**
	 * Starts at 1; only setImportance changes it.
	 */
	public int importance = 1;

	//sets up the wrapper.
	public NotificationWrapper(
		StatusBarNotification statusBarNotification
	) {
		this.statusBarNotification = statusBarNotification;
	}

	//maps the priority to 1 (min) up to 5 (max), or 255 if unknown.
	@Override
	public int getPriority() {
		// Any value outside the five PRIORITY_* constants maps to 255. Callers must treat 255 as
		// unknown, not as a rank above 5.
		switch (statusBarNotification.getNotification().priority) {
			case Notification.PRIORITY_MIN:
			return 1;

			case Notification.PRIORITY_LOW:
			return 2;

			case Notification.PRIORITY_DEFAULT:
			return 3;

			case Notification.PRIORITY_HIGH:
			return 4;

			case Notification.PRIORITY_MAX:
			return 5;

			default:
			return 255;
		}
	}

	//reads the actions through reflection, falling back to none.
	@Override
	public NotificationAction[] getActions() {
		Notification.Action[] actions;
		try {
			// getDeclaredField only sees fields declared by the runtime class itself. A subclass
			// that doesn't declare "actions" throws NoSuchFieldException and yields no actions, as
			// does a null field.
			actions = (Notification.Action[]) statusBarNotification.getNotification().getClass().getDeclaredField("actions").get(statusBarNotification.getNotification());
			if (actions == null) {
				actions = new Notification.Action[0];
			}
		} catch (NoSuchFieldException e) {
			actions = new Notification.Action[0];
		} catch (IllegalAccessException e) {
			actions = new Notification.Action[0];
		}

		//wraps each action with its title and intent
		NotificationAction[] actionList = new NotificationAction[actions.length];
		for (int i = 0; i < actions.length; i++) {
			String title;
			try {
				// A missing, inaccessible or null title becomes an empty label, never null.
				Object objectTitle = actions[i].getClass().getDeclaredField("title").get(actions[i]);
				if (objectTitle != null) {
					title = objectTitle.toString();
				} else {
					title = "";
				}
			} catch (NoSuchFieldException e) {
				title = "";
			} catch (IllegalAccessException e) {
				title = "";
			}

			// Stays null when the intent can't be read, and send() then returns false.
			PendingIntent pendingIntent = null;
			try {
				Object objectPendingIntent = actions[i].getClass().getDeclaredField("actionIntent").get(actions[i]);
				if (objectPendingIntent != null) {
					pendingIntent = (PendingIntent)objectPendingIntent;
				}
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}

			// Copied into finals so each anonymous action captures this iteration's values. The
			// index matches the action's position in the returned array.
			final int index = i;
			final String label = title;
			final PendingIntent pendingIntentReverenced = pendingIntent;
			actionList[index] = new NotificationItem.NotificationAction() {
				@Override
				public int getIndex() {
					return index;
				}
				@Override
				public String getLabel() {
					return label;
				}
				@Override
				public boolean send() {
					if (pendingIntentReverenced != null) {
						try {
							pendingIntentReverenced.send();
							return true;
						} catch (PendingIntent.CanceledException e) {
							return false;
						}
					} else {
						return false;
					}
				}
			};
		}

		return actionList;
	}

	@Override
	public int getCount() {
		// Clamped to at least 1, so a number of 0 or below reports 1, as NotificationItem
		// requires.
		return Math.max(statusBarNotification.getNotification().number, 1);
	}

	@Override
	public int getImportance() {
		return importance;
	}

	//returns the notification's when field.
	@Override
	public long getTimestamp() {
		return statusBarNotification.getNotification().when;
	}

	//basically just clicks the default intent.
	@Override
	public boolean performClick() {
		// Returns true only when an intent exists and send() didn't throw CanceledException.
		if (statusBarNotification.getNotification().contentIntent != null) {
			try {
				statusBarNotification.getNotification().contentIntent.send();
			} catch (PendingIntent.CanceledException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public String getPackageName() {
		return statusBarNotification.getPackageName();
	}

	@Override
	public void setImportance(int priority) {
		this.importance = priority;
	}

	/**
	 * Returns the notification extras, or an empty bundle if the field cannot
	 * be read.
	 */
	public Bundle getExtras() {
		try {
			return (Bundle) statusBarNotification.getNotification().getClass().getDeclaredField("extras").get(statusBarNotification.getNotification());
		} catch (NoSuchFieldException e) {
			return new Bundle();
		} catch (IllegalAccessException e) {
			return new Bundle();
		}
	}

	//no big text is read.
	@Override
	public String getBigText() {
		return null;
	}
}
