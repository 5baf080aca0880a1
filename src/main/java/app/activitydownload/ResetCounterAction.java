/*
 * Runnable that sets the task's progress back to 0 while holding the task's lock.
 */
package app.activitydownload;

public final class ResetCounterAction implements Runnable {

    public final RetryTask controller;
    public ResetCounterAction(RetryTask controller) { this.controller = controller; }

    @Override
    public final void run() {
        RetryTask c = controller;
        synchronized (c.lock) { c.progress = 0; }
    }
}
