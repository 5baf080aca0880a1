/*
 * Runnable that sets the task status to its message, then hands the same message to the listeners
 * as SendComplete, status first.
 */
package app.activitydownload;

public final class SendCompleteAction implements Runnable {

    public final RetryTask controller;
    public final String message;

    public SendCompleteAction(RetryTask controller, String message) { this.controller = controller; this.message = message; }

    @Override
    public final void run() {
        RetryTask c = controller;
        String message = this.message;
        c.setStatus(message);
        c.operateListeners(RetryTask.ListenerOperation.SendComplete, null, message);
    }
}
