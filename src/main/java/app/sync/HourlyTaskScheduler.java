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
            // For example, 23:40 becomes 00:00:00.000 of the next day; add rolls over the month and
            // year.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 23) {
                calendar.set(Calendar.HOUR_OF_DAY, hour + 1);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            }
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            ActivityReadHelper.ActivityReadTimerTask task = helper.new ActivityReadTimerTask();
            helper.timer.schedule(task, calendar.getTime());
        }
    }
}
