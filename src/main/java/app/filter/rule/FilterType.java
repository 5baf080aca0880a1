package app.filter.rule;

/**
 * Each constant carries a fixed, distinct label that names its filter list.
 */
public enum FilterType {
	PACKAGE("package_filter"),

	CONTACT("contact_filter"),

	CATEGORY("category_filter"),

	PRIORITY("priority_filter");

	/**
	 * The label of the filter list.
	 */
	public final String label;

	private FilterType(String label) {
		this.label = label;
	}
}
