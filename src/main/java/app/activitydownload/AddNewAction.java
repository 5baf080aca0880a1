/*
 * Runnable that, when run, adds its one TaskListener to the RetryTask through operateListeners
 * with AddNew.
 */
package app.activitydownload;

public final class AddNewAction implements Runnable {

    public final RetryTask controller;
    public final TaskListener target;
    public AddNewAction(RetryTask controller, TaskListener target) { this.controller = controller; this.target = target;}

    @Override
    public final void run() {
        RetryTask c = controller;
        c.operateListeners(RetryTask.ListenerOperation.AddNew, target, null);
    }
}
