package app.sync;

import java.util.Timer;

// Replaces the helper's timer with a new one and posts the scheduler

public final class TimerRestartTask implements Runnable {
    public final ActivityReadHelper tracker;

    @Override
    public final void run() {
        if (tracker.timer != null) {
            // Cancelling first discards tasks still scheduled on the old timer, so only the new
            // one runs them.
            tracker.timer.cancel();
        }
        tracker.timer = new Timer();
        tracker.handler.post(new HourlyTaskScheduler(tracker));
    }

    public TimerRestartTask(ActivityReadHelper tracker) {
        this.tracker = tracker;
    }
}
