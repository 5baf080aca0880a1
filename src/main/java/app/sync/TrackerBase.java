package app.sync;

public class TrackerBase {

    /**
     * No-op by default.
     */
    public void start() { }
}
