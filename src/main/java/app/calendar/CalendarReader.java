/*
 * Turns rows of a calendar cursor into CalendarInfo objects, reading columns by position and
 * closing the cursor afterwards; the constructor builds a ResolverCalendarAccess from the given
 * Context.
 */
package app.calendar;

import android.content.Context;
import android.database.Cursor;

import app.calendar.access.ResolverCalendarAccess;
import app.calendar.access2.CalendarAccess;
import app.event.CalendarInfo;
import app.util.Logger;

import java.util.LinkedList;
import java.util.List;

public class CalendarReader {
    public CalendarAccess mCalendarAccess;

    public CalendarReader(Context context) {
        this.mCalendarAccess = new ResolverCalendarAccess(context);
        Logger.builder("initialize.mCalendarAccess = ")
                .append(this.mCalendarAccess)
                .toString();
    }

    /**
     * Reading starts at the cursor's current row and never moves to the first row, so the caller
     * must put it there first. Columns 0 to 5 must follow the order of
     * ResolverCalendarAccess.CALENDAR_PROJECTION. A null or empty cursor gives an empty list.
     */
    public final List<CalendarInfo> readCalendars(Cursor cursor, Boolean selected) {
        LinkedList<CalendarInfo> calendars = new LinkedList<>();
        if (cursor != null && cursor.getCount() != 0) {
            int i = 0;

            while(i < cursor.getCount()) {
                CalendarInfo c = new CalendarInfo();
                c.selected = selected;
                c.calendarId = cursor.getLong(0);
                c.accountName = cursor.getString(1);
                c.accountType = cursor.getString(2);
                c.displayName = cursor.getString(3);
                c.ownerAccount = cursor.getString(4);
                c.visible = cursor.getInt(5) != 0;
                calendars.add(c);
                cursor.moveToNext();
                ++i;
            }
        }

        // The method closes the cursor it was given, empty or not, so callers must not use it
        // afterwards.
        if (cursor != null) {
            cursor.close();
        }

        return calendars;
    }
}
