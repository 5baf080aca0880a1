/*
 * Reports a DFU progress value. It marks the controller's result as in progress, stops any retry
 * and passes the value to the listener. It then schedules the controller's retry runnable, but
 * only if the retry settings are valid and no retry is pending or counted.
 */
package app.ble.control;

import android.util.Log;

import app.status.ResultCode;

public final class ProgressSender implements Runnable {

    public final DfuBaseController owner;
    public final int               progress;

    public ProgressSender(DfuBaseController owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        DfuBaseController controller = this.owner;
        int progress = this.progress;
        boolean flag;
        synchronized (controller.lock) {
            controller.result = ResultCode.WorkingInProgress;
        }
        controller.stopRetry();
        if (controller.listener == null)
            Log.e(controller.getLogTag(), "sendProgress.mDfuListener.null");
        else
            controller.listener.onProgress(progress);
        synchronized (controller.lock) {
            // Retry is armed only with an interval of 1000 to 600000 ms, a limit of 1 to 100, a
            // work handler, no pending retry and a retry count of zero. For example, an interval
            // of 500 never schedules one, and neither does a second progress call while the first
            // retry is pending.
            if (controller.retryInterval >= 1000 && controller.retryInterval <= 600000
                    && controller.retryLimit >= 1 && controller.retryLimit <= 100
                    && controller.workHandler != null && !controller.retryPending
                    && controller.retryCount == 0)
                flag = true;
            else flag = false;
        }
        if (flag) {
            if (controller.workHandler != null)
                controller.workHandler.postDelayed(controller.retryRunnable, (long)controller.retryInterval);
            else
                Log.e(controller.getLogTag(), "startRetry.mWorkHandler.null");
            // retryPending is set even when the handler was null and nothing was posted, which
            // blocks later progress calls from arming a retry.
            synchronized (controller.lock) {
                controller.retryPending = true;
            }
        }
    }

}
