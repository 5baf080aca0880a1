/*
 * Runnable that sets the task status to its message, then hands the same message to the listeners
 * as SendProgress, status first.
 */
package app.activitydownload;

public final class SendProgressAction implements Runnable {

    public final RetryTask controller;
    public final String message;

    public SendProgressAction(RetryTask c, String message) { controller = c; this.message = message; }

    @Override
    public final void run() {
        RetryTask c = controller;
        String message = this.message;
        c.setStatus(message);
        c.operateListeners(RetryTask.ListenerOperation.SendProgress, null, message);
    }
}
