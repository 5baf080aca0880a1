package app.notification2;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

/**
 * Completes most items that can be extracted from the actual notification.
 */
public class FullNotification extends MessageNotification {

	//trivial.
	public FullNotification(
		StatusBarNotification statusBarNotification
	) {
		super(statusBarNotification);
	}

	//returns the status bar notification's key.
	@Override
	public String getKey() {
		// Uses the platform's key, unlike SimpleNotification, which builds its own.
		return statusBarNotification.getKey();
	}

	//extracts title from its extras.
	@Override
	public String getTitle() {
		return (getExtras().get(Notification.EXTRA_TITLE) != null
			? getExtras().get(Notification.EXTRA_TITLE).toString()
			: null
		);
	}

	//maps the visibility to 1 (public), 2 (private), 3 (secret) or 255.
	@Override
	public int getVisibility() {
		// Any visibility other than the three VISIBILITY_* constants maps to 255.
		switch (statusBarNotification.getNotification().visibility) {
			case Notification.VISIBILITY_PUBLIC:
			return 1;

			case Notification.VISIBILITY_PRIVATE:
			return 2;

			case Notification.VISIBILITY_SECRET:
			return 3;

			default:
			return 255;
		}
	}

	//maps the category string to an ID, or 255 if unknown.
	@Override
	public int getCategoryId() {
		// Checked first because switching on a null String throws NullPointerException.
		if (statusBarNotification.getNotification().category == null) {
			return 255;
		}
		switch (statusBarNotification.getNotification().category) {
			// IDs 1 to 14 follow these cases, e.g. CATEGORY_MESSAGE is 6. OverriddenNotification
			// uses these numbers as override keys, so renumbering changes which override applies.
			case Notification.CATEGORY_ALARM:
			return 1;

			case Notification.CATEGORY_CALL:
			return 2;

			case Notification.CATEGORY_EMAIL:
			return 3;

			case Notification.CATEGORY_ERROR:
			return 4;

			case Notification.CATEGORY_EVENT:
			return 5;

			case Notification.CATEGORY_MESSAGE:
			return 6;

			case Notification.CATEGORY_PROGRESS:
			return 7;

			case Notification.CATEGORY_PROMO:
			return 8;

			case Notification.CATEGORY_RECOMMENDATION:
			return 9;

			case Notification.CATEGORY_SERVICE:
			return 10;

			case Notification.CATEGORY_SOCIAL:
			return 11;

			case Notification.CATEGORY_STATUS:
			return 12;

			case Notification.CATEGORY_SYSTEM:
			return 13;

			case Notification.CATEGORY_TRANSPORT:
			return 14;

			default:
			return 255;
		}
	}

	//always returns false.
	@Override
	public boolean isDismissible() {
		// Never dismissible, unlike SimpleNotification and NullNotification.
		return false;
	}
}
