package app.notification2;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

/**
 * This extracts the correct details, like SubText and People.
 */
public abstract class MessageNotification extends NotificationWrapper {

	//trivial.
	public MessageNotification(
		StatusBarNotification statusBarNotification
	) {
		super(statusBarNotification);
	}

	//reads the subtext from the extras.
	@Override
	public String getSubText() {
		// Extras are fetched again for each lookup. An absent key gives null.
		return (getExtras().get(Notification.EXTRA_SUB_TEXT) != null
			? getExtras().get(Notification.EXTRA_SUB_TEXT).toString()
			: null
		);
	}

	//reads the text from the extras.
	@Override
	public String getText() {
		return (getExtras().get(Notification.EXTRA_TEXT) != null
			? getExtras().get(Notification.EXTRA_TEXT).toString()
			: null
		);
	}

	//reads the people from the extras.
	@Override
	public String[] getPeople() {
		// People must be stored as a String array, or the cast throws ClassCastException. An
		// absent key gives an empty array, never null.
		return (getExtras().get(Notification.EXTRA_PEOPLE) != null
			? (String[])getExtras().get(Notification.EXTRA_PEOPLE)
			: new String[0]
		);
	}
}
