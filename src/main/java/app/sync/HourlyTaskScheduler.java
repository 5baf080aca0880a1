package app.sync;

import java.util.Calendar;

/**
 * Schedules the next {@link ActivityReadHelper.ActivityReadTimerTask} at the start of the next hour.
 */
public final class HourlyTaskScheduler implements Runnable {
    public final ActivityReadHelper owner;

    public HourlyTaskScheduler(ActivityReadHelper owner) {
        this.owner = owner;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        ActivityReadHelper helper = owner;
        // Does nothing once the timer is gone.
        if (helper.timer != null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 11, 5, 12, 13 and 14 are HOUR_OF_DAY, DAY_OF_MONTH, MINUTE, SECOND
            // and MILLISECOND. For example, 23:40 becomes 00:00:00.000 of the next day; add rolls
            // over the month and year.
            int hour = calendar.get(11);
            if (hour < 23) {
                calendar.set(11, hour + 1);
            } else {
                calendar.add(5, 1);
                calendar.set(11, 0);
            }
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            ActivityReadHelper.ActivityReadTimerTask task = helper.new ActivityReadTimerTask();
            helper.timer.schedule(task, calendar.getTime());
        }
    }
}
