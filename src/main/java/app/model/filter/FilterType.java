/*
 * Two filter kinds with codes 0 and 1; fromCode returns null for any other code.
 */
package app.model.filter;

public enum FilterType {
    CATEGORY_FILTER(0),
    CALENDAR_FILTER(1);
    public final int code;

    FilterType(int code) {
        this.code = code;
    }

    public static FilterType fromCode(int code) {
        if (code == 0) {
            return CATEGORY_FILTER;
        }
        if (code != 1) {
            return null;
        }
        return CALENDAR_FILTER;
    }
}
