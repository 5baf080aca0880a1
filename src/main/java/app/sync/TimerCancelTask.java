/*
 * Cancels the shared ActivityReadHelper's Timer if one is set, then nulls the field. When no timer
 * is set, it only writes null.
 */
package app.sync;

import java.util.Timer;

// Cancel existing timer

public final class TimerCancelTask implements Runnable {
    public final ActivityReadHelper tracker;

    @Override
    public final void run() {
        Timer timer = tracker.timer;
        if (timer != null) {
            timer.cancel();
        }
        tracker.timer = null;
    }

    public TimerCancelTask(ActivityReadHelper tracker) {
        this.tracker = tracker;
    }
}
