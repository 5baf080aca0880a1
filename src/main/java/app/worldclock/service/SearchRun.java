/*
 * Replaces any queued city search with one for the given query, posted to run at once on the
 * searcher's background thread; a search already running is not stopped.
 */
package app.worldclock.service;

public final class SearchRun implements Runnable {
    public final WorldClockSearcher searcher;
    public final String query;

    @Override
    public final void run() {
        WorldClockSearcher searcher = this.searcher;
        String query = this.query;
        searcher.cancelPending();
        searcher.query = query;
        searcher.handler.post(searcher.searchRunnable);
    }

    public SearchRun(WorldClockSearcher worldClockSearcher, String str) {
        this.searcher = worldClockSearcher;
        this.query = str;
    }
}
