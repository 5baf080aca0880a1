package app.sync;

public class TrackerBase {

    /**
     * No-op by default.
     */
    public void start() { }

    /**
     * Nothing to release by default.
     */
    public void dispose() { }
}
