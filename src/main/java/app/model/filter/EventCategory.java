/*
 * Lists notification categories, each with a fixed numeric code equal to its position, and maps
 * codes back to constants and constants to display names.
 */
package app.model.filter;

public enum EventCategory {
    CALL(0),
    CALENDAR(1),
    EMAIL(2),
    MESSAGING(3),
    OTHERS(4),
    SOCIAL(5),
    FAVORITES(6),
    STYLE_CONTENT(7);
    public final int code;

    EventCategory(int code) {
        this.code = code;
    }

    /**
     * Codes 0 to 7 return the matching constant; any other code returns null, so callers need a
     * null check.
     */
    public static EventCategory fromCode(int code) {
        switch (code) {
            case 0:
                return CALL;
            case 1:
                return CALENDAR;
            case 2:
                return EMAIL;
            case 3:
                return MESSAGING;
            case 4:
                return OTHERS;
            case 5:
                return SOCIAL;
            case 6:
                return FAVORITES;
            case 7:
                return STYLE_CONTENT;
        }
        return null;
    }

    /**
     * Display names differ from the constant names in places: OTHERS prints Other and FAVORITES
     * prints Favorite.
     */
    @Override
    public String toString() {
        switch (this) {
            case CALL:
                return "Call";
            case CALENDAR:
                return "Calendar";
            case EMAIL:
                return "Email";
            case MESSAGING:
                return "Messaging";
            case OTHERS:
                return "Other";
            case SOCIAL:
                return "Social";
            case FAVORITES:
                return "Favorite";
            default:
                return null;
        }
    }
}
