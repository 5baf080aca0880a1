/*
 * Runnable that, when run, removes its one TaskListener from the RetryTask through
 * operateListeners with Remove.
 */
package app.activitydownload;

public final class RemoveAction implements Runnable {

    public final RetryTask controller;
    public final TaskListener target;
    public RemoveAction(RetryTask controller, TaskListener target) { this.controller = controller; this.target = target;}

    @Override
    public final void run() {
        RetryTask c = controller;
        c.operateListeners(RetryTask.ListenerOperation.Remove, target, null);
    }
}
