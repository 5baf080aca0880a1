/*
 * Ranks calendar events by startTime less alertMinutes, each value used as stored, through one
 * shared stateless instance.
 */
package app.sync;

import app.event.CalendarEventInfo;

import java.util.Comparator;

/** Orders events by their start time minus the alert offset. */
public final class ActivityComparator
  implements Comparator<CalendarEventInfo>
{
  public static final ActivityComparator INSTANCE = new ActivityComparator();
  
  @Override
  public final int compare(CalendarEventInfo paramActivityInfo1, CalendarEventInfo paramActivityInfo2)
  {
    // Example: A with startTime 1000 and alertMinutes 10 against B with 1000 and 5 gives 990 minus
    // 995 = -5, so A sorts before B.
    return (int)(paramActivityInfo1.startTime - paramActivityInfo1.alertMinutes - (paramActivityInfo2.startTime - paramActivityInfo2.alertMinutes));
  }
}
