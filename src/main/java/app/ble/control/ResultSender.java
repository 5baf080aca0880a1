/*
 * Delivers a final DFU result. It stores the result, then under the controller lock stops
 * retrying, hands the stored result to the listener and resets the controller, so the reset always
 * follows the callback.
 */
package app.ble.control;

import android.util.Log;

import app.status.ResultCode;

public final class ResultSender implements Runnable {

    public final DfuBaseController owner;
    public final ResultCode        result;

    public ResultSender(DfuBaseController owner, ResultCode result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        DfuBaseController controller = this.owner;
        controller.setResult(this.result);
        synchronized (controller.lock) {
            controller.stopRetry();
            if (controller.listener == null)
                Log.e(controller.getLogTag(), "sendResult.mDfuListener.null");
            else
                controller.listener.onResult(controller.result);
            controller.reset();
        }
    }

}
