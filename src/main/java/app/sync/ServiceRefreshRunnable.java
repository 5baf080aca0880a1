/*
 * Queued by AppListManager.runInBackground, it adds the category's code to filter 0 and then
 * applies that filter's changes, in that order, on the manager's background thread.
 */
package app.sync;

import app.model.filter.EventCategory;

import com.hp.controller.MainService;

public final class ServiceRefreshRunnable implements Runnable {
    public final MainService service;
    public final EventCategory source;

    public ServiceRefreshRunnable(MainService service, EventCategory source) {
        this.service = service;
        this.source = source;
    }

    @Override  // java.lang.Runnable
    public final void run() {

        MainService svc = service;
        svc.addFilter(0, source.code);
        svc.applyFilterChanges(0);
    }
}
