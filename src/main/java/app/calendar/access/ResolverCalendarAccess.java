/*
 * Holds the ContentResolver taken from a Context and three fixed column-name arrays for calendar,
 * event and reminder queries, built once in a static initializer.
 */
package app.calendar.access;

import android.content.ContentResolver;
import android.content.Context;

import app.calendar.access2.CalendarAccess;
import app.util.Logger;

public class ResolverCalendarAccess implements CalendarAccess {

    public ResolverCalendarAccess(Context context) {
        resolver = context.getContentResolver();
        Logger.builder("initialize.mCalendarResolver = ")
                .append(resolver).toString();
    }

    public ContentResolver resolver;
    public static final String[] CALENDAR_PROJECTION;
    public static final String[] EVENT_PROJECTION;
    public static final String[] REMINDER_PROJECTION;

    static {
        // Positions matter: CalendarReader.readCalendars reads these six columns by index, with 0
        // as _id through 5 as visible, which it treats as true when nonzero.
        CALENDAR_PROJECTION = new String[] {
                "_id",
                "account_name",
                "account_type",
                "calendar_displayName",
                "ownerAccount",
                "visible"
        };
        // Eleven columns, with both "_id" and "event_id" present, so code that reads by index must
        // tell them apart by position.
        EVENT_PROJECTION = new String[] {
                "_id",
                "eventStatus",
                "begin",
                "end",
                "event_id",
                "title",
                "eventLocation",
                "eventTimezone",
                "description",
                "calendar_id",
                "calendar_displayName"
        };
        REMINDER_PROJECTION = new String[] {
                "event_id",
                "minutes",
                "method"
        };
    }
}
