/*
 * Empty interface that ResolverCalendarAccess implements; CalendarReader holds its access object
 * by this type.
 */
package app.calendar.access2;

public interface CalendarAccess {
}
