/*
 * Sets the shared ActivityReadHelper's reading field to false whenever it runs, without checking
 * its current value.
 */
package app.sync;

// Clears the helper's reading flag

public final class FlagResetTask implements Runnable {
    public final ActivityReadHelper tracker;

    @Override
    public final void run() {
        tracker.reading = false;
    }

    public FlagResetTask(ActivityReadHelper tracker) {
        this.tracker = tracker;
    }
}
