package app.activitydownload;

import app.ble.callback.EntryListener;
import app.device.command2.BaseObj;

/**
 * A successful response calls cancelStop and queues a Success completion. Any other response only
 * posts its text as the status.
 */
public final class LoginResultListener implements EntryListener {

    public final TimeSetTask controller;
    public LoginResultListener(TimeSetTask controller) { this.controller = controller; }

    @Override
    public final void onReceive(final BaseObj response) {

        RetryTask c = controller;
        if (response.ok) {
            c.cancelStop();
            c.reschedule(new SendCompleteAction(c, c.statusName(RetryTask.TaskStatus.Success)), 0);
        } else { c.postStatus(response.toString()); }
    }
}
