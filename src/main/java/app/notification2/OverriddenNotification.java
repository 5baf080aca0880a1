package app.notification2;

import app.notification.DataManager;
import app.filter.rule.OverrideType;

/**
 * Provides an override handle for the notification, extracting the correct
 * values for call method executions.
 */
public class OverriddenNotification implements NotificationItem {
	public DataManager overrideStore;
	public NotificationItem delegate;

	//similar, but simply trivial constructor.
	public OverriddenNotification(
		NotificationItem delegate,
		DataManager overrideStore
	) {
		this.delegate = delegate;
		this.overrideStore = overrideStore;
	}

	//looks up the priority override, keeping the delegate's on a bad value
	@Override
	public int getPriority() {
		try {
			// The delegate's priority as a string is looked up under its package name, with "255"
			// as the last argument. A null or non-numeric result makes Integer.valueOf throw
			// NumberFormatException, falling back to the delegate's priority. For example,
			// delegate priority 3 with a stored "5" returns 5.
			return Integer.valueOf(
				this.overrideStore.get(
					OverrideType.PRIORITY,
					this.delegate.getPackageName(),
					String.valueOf(this.delegate.getPriority()),
					String.valueOf(255)
				)
			);
		} catch (NumberFormatException e) {
			return this.delegate.getPriority();
		}
	}

	//delegates
	@Override
	public String getKey() {
		return this.delegate.getKey();
	}

	//delegates
	@Override
	public String getTitle() {
		return this.delegate.getTitle();
	}

	//delegates
	@Override
	public String getText() {
		return this.delegate.getText();
	}

	//delegates
	@Override
	public NotificationItem.NotificationAction[] getActions() {
		return this.delegate.getActions();
	}

	//delegates
	@Override
	public String getSubText() {
		return delegate.getSubText();
	}

	//always null
	@Override
	public String getBigText() {
		// Returns null rather than delegating, so the delegate's big text is never exposed.
		return null;
	}

	//delegates
	@Override
	public int getImportance() {
		return this.delegate.getImportance();
	}

	//delegates
	@Override
	public void setImportance(int priority) {
		// Importance lives on the delegate, so setting it here changes the delegate's value too.
		this.delegate.setImportance(priority);
	}

	//delegates
	@Override
	public boolean isDismissible() {
		return this.delegate.isDismissible();
	}

	//delegates
	@Override
	public long getTimestamp() {
		return delegate.getTimestamp();
	}

	//delegates
	@Override
	public boolean performClick() {
		return this.delegate.performClick();
	}

	//looks up the category override, keeping the delegate's on a bad value
	@Override
	public int getCategoryId() {
		try {
			// Same lookup as getPriority, keyed by the delegate's category ID. For example,
			// category 6 looks up "6", and a null or non-numeric result keeps 6.
			return Integer.valueOf(
				this.overrideStore.get(
					OverrideType.CATEGORY,
					this.delegate.getPackageName(),
					String.valueOf(this.delegate.getCategoryId()),
					String.valueOf(255)
				)
			);
		} catch (NumberFormatException e) {
			return this.delegate.getCategoryId();
		}
	}

	//delegates
	@Override
	public int getCount() {
		return delegate.getCount();
	}

	//delegates
	@Override
	public String[] getPeople() {
		return this.delegate.getPeople();
	}

	//delegates
	@Override
	public String getPackageName() {
		return this.delegate.getPackageName();
	}

	//delegates
	@Override
	public int getVisibility() {
		return delegate.getVisibility();
	}
}
