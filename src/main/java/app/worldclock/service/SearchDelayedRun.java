/*
 * Debounces a city search: when run, it drops any queued search, stores the new query and
 * schedules the shared search runnable after the given delay in milliseconds, so only the last
 * query within that delay runs.
 */
package app.worldclock.service;

public final class SearchDelayedRun implements Runnable {
    public final WorldClockSearcher searcher;
    public final String query;
    public final long delay;

    @Override
    public final void run() {
        WorldClockSearcher searcher = this.searcher;
        String query = this.query;
        long delay = this.delay;
        searcher.cancelPending();
        searcher.query = query;
        searcher.handler.postDelayed(searcher.searchRunnable, delay);
    }

    public SearchDelayedRun(WorldClockSearcher worldClockSearcher, String str, long j) {
        this.searcher = worldClockSearcher;
        this.query = str;
        this.delay = j;
    }
}
