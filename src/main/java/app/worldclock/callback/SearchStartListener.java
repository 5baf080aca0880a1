/*
 * Notified on the search thread just before each non-empty query runs.
 */
package app.worldclock.callback;

public interface SearchStartListener {
    void onSearchStart();
}
