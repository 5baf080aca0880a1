package app.filter.rule;

/**
 * Override kinds looked up by OverriddenNotification. Each label names its override list.
 */
public enum OverrideType {
	CATEGORY("category_override"),

	PRIORITY("priority_override");

	/**
	 * The label of the override list.
	 */
	public final String label;

	private OverrideType(String label) {
		this.label = label;
	}
}
